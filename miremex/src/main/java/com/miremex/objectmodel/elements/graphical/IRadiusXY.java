/*
 * Holds separate X and Y radii, plus a flag that marks the shape as a circle.
 */
package com.miremex.objectmodel.elements.graphical;

public interface IRadiusXY {
	double getRadiusX();
	void setRadiusX(double radiusX);
	
	double getRadiusY();
	void setRadiusY(double radiusY);
	
	boolean isCircle();
	void setCircle(boolean circle) ;	
}
