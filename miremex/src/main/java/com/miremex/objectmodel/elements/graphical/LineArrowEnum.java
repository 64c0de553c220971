/*
 * Lists line arrow styles: none, thin or filled.
 */
package com.miremex.objectmodel.elements.graphical;

public enum LineArrowEnum {
	NONE,
	THIN,
	FILLED
}
