package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose rotation may be given by dynamic code.
 */
public interface IRotationCode {
	String getRotationCode();

	void setRotationCode(String rotationCode);
}
