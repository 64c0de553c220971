package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose inspection window may be placed beside it in the graphical editor.
 */
public interface IElementWithInspectionWindow {

	/**
	 * @return the element's window, whose parent is the element
	 */
	OMInspectionWindow getInspectionWindow();
}
