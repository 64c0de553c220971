package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a width and a height.
 */
public interface IResizable {
	double getWidth();

	void setWidth(double width);

	double getHeight();

	void setHeight(double height);
}
