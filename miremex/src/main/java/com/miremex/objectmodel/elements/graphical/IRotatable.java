package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a rotation angle.
 */
public interface IRotatable extends IRotationCode {
	float getRotation();

	void setRotation(float rotation);
}
