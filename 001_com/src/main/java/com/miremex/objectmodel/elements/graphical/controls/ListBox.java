package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A list box of its values, maybe with multiple selection.
 */
public class ListBox extends ListOfValuesControl implements OMListBox {

	private boolean multipleSelection;

	public ListBox() {
		super();
	}

	@Override
	public boolean isMultipleSelection() {
		return multipleSelection;
	}

	@Override
	public void setMultipleSelection(boolean multipleSelection) {
		boolean old = this.multipleSelection;
		this.multipleSelection = multipleSelection;
		firePropertyChange("Multiple Selection", old, multipleSelection);
	}
}
