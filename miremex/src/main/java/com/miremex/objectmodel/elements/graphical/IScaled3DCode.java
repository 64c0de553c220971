package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose z scale may be given by dynamic code as well.
 */
public interface IScaled3DCode extends IScaledCode {
	String getScaleZCode();

	void setScaleZCode(String scaleZCode);
}
