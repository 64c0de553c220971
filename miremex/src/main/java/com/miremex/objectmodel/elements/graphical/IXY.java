package com.miremex.objectmodel.elements.graphical;

/**
 * An element placed at an x, y position.
 */
public interface IXY {
	double getX();

	double getY();
}
