package com.miremex.graphicaleditor.editable;

/**
 * Elements which has Label {@link EditableLabel}
 *
 */
public interface ILabeled
{
	/**
	 * Gives access to the element's label and to its text and visibility.
	 */
	public EditableLabel getLabel();
	public void setLabel(EditableLabel label);

	public String getLabelText();
	public boolean isLabelVisible();
}
