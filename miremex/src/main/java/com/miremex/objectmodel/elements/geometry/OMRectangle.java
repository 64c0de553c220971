/*
 * A rectangle held as int x, y, width and height, with deprecated double accessors for each of the
 * four values.
 */
package com.miremex.objectmodel.elements.geometry;

public interface OMRectangle {

	int getHeight();

	void setHeight(int height);

	void setWidth(int width);

	void setX(int x);

	void setY(int y);

	int getWidth();

	int getX();

	int getY();

	@Deprecated
	double preciseY();
	@Deprecated
	double preciseX();
	@Deprecated
	double preciseWidth();
	@Deprecated
	double preciseHeight();
}
