package com.miremex.objectmodel.elements.graphical;

/**
 * Marks an element placed at an offset from another one; the editor does not move it on its own.
 */
public interface IOffset {
	/** The distance along the element it is placed on. */
	double getOffset();

	void setOffset(double offset);
}
