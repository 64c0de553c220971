/*
 * Says whether a presentation's scale is calculated automatically or defined explicitly.
 */
package com.miremex.objectmodel.elements.graphical;

public enum EoPresentationScaleTypeEnum {
	AUTOMATICALLY_CALCULATED,
	DEFINED_EXPLICITLY;
}
