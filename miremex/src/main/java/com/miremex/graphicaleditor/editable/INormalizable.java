package com.miremex.graphicaleditor.editable;

/**
 * Elements that adjust their model after an edit.
 */
public interface INormalizable
{
	/**
	 * Correct model change if necessary. Setting model x,y is already done
	 * @param revertible
	 */
	public void normalize(IEditable revertible);
}
