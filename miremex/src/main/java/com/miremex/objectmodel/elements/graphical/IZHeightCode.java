package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose z height may be given by dynamic code.
 */
public interface IZHeightCode {
	String getZHeightCode();

	void setZHeightCode(String zHeightCode);
}
