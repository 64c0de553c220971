package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a fixed fill colour.
 */
public interface IFillableStatic {
	Integer getFillColor();

	void setFillColor(Integer fillColor);
}
