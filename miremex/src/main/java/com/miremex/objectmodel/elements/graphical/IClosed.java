package com.miremex.objectmodel.elements.graphical;

/**
 * A line that may be closed into a loop.
 */
public interface IClosed {
	boolean isClosed();

	void setClosed(boolean closed);
}
