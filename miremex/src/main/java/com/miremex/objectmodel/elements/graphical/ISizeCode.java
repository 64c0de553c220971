package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose width and height may be given by dynamic code.
 */
public interface ISizeCode {
	String getWidthCode();

	void setWidthCode(String widthCode);

	String getHeightCode();

	void setHeightCode(String heightCode);
}
