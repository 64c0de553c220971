package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose x, y position can be changed.
 */
public interface IMovable extends IXY {
	void setX(double x);

	void setY(double y);
}
