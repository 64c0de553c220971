package com.miremex.objectmodel.elements.graphical;

/**
 * An element that may be marked read-only, e.g. markup imported from a map that the user may not
 * change.
 */
public interface IReadOnly {
	boolean isReadOnly();
	void setReadOnly(boolean readOnly);
}
