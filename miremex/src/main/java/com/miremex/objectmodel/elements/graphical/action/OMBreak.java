package com.miremex.objectmodel.elements.graphical.action;

/**
 * Represents a "break" or "continue" instruction.
 */
public interface OMBreak extends OMAbstractActionElement
{
	/**
	 * One type covers both break and continue, and this flag chooses between them.
	 */
	public boolean isContinue();

	public void setContinue(boolean _continue);
}
