/*
 * Reads and writes width and height as whole numbers.
 */
package com.miremex.objectmodel.elements.geometry;

public interface OMDimension {
	int getWidthInt();

	int getHeightInt();

	void setHeight(int value);

	void setWidth(int value);
}
