/*
 * Adds DX and DY offsets to the coordinates inherited from IXY.
 */
package com.miremex.objectmodel.elements.graphical;

public interface IDifference extends IXY{
	double getDX();
	void setDX(double dx);
	
	double getDY();
	void setDY(double dy);
}
