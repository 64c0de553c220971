package com.miremex.graphicaleditor.editable;

/**
 * Marks elements that can belong to a grouping.
 */
public interface IGroupable {
	
	/**
	 * Returns whether the element is part of a grouping.
	 */
	boolean isGrouped();
	
}
