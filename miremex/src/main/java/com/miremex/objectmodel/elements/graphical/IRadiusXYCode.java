/*
 * Extends IRadiusXY with a String code alongside each of the two radii.
 */
package com.miremex.objectmodel.elements.graphical;

public interface IRadiusXYCode extends IRadiusXY {
    String getRadiusXCode();
	void setRadiusXCode(String radiusXCode);
	
	String getRadiusYCode();
	void setRadiusYCode(String radiusYCode);	
}
