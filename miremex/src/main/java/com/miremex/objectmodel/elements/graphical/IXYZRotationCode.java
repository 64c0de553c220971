package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose rotations about the x and y axes may be given by dynamic code.
 */
public interface IXYZRotationCode {
	String getRotationXCode();

	void setRotationXCode(String rotationXCode);

	String getRotationYCode();

	void setRotationYCode(String rotationYCode);
}
