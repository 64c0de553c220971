package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose x and y scale may be given by dynamic code.
 */
public interface IScaledCode {
	String getScaleXCode();

	void setScaleXCode(String scaleXCode);

	String getScaleYCode();

	void setScaleYCode(String scaleYCode);
}
