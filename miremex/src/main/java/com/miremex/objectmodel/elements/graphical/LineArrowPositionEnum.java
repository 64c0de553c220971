/*
 * Places a line's arrow either at its center or at its end.
 */
package com.miremex.objectmodel.elements.graphical;

public enum LineArrowPositionEnum {
	CENTER,
	END
}
