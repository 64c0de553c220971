package com.miremex.objectmodel.metadata.util;

/**
 * The sections of the property sheet.
 */
public enum SectionName {
	GENERAL_SECTION,
	POSITION_AND_SIZE_SECTION,
	SHAPE_LINE_COLOR_SECTION,
	/** No section: the property is not shown. */
	NONE
}
