package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a fill colour, which may be given by dynamic code.
 */
public interface IFillable extends IFillableStatic {
	String getFillColorCode();

	void setFillColorCode(String fillColorCode);
}
