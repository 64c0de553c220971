package com.miremex.dxf;

/**
 * The kinds of drawing items read from a CAD file that the converter turns into markup.
 */
public enum DrawType {
	POLYLINE, CLOSED_POLYLINE, POINT
}
