package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose position may be given by dynamic code.
 */
public interface IXYCode {
	String getXCode();

	void setXCode(String xCode);

	String getYCode();

	void setYCode(String yCode);
}
