package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A combo box of its values, maybe editable.
 */
public class ComboBox extends ListOfValuesControl implements OMComboBox {

	private boolean editable;

	public ComboBox() {
		super();
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	@Override
	public void setEditable(boolean editable) {
		boolean old = this.editable;
		this.editable = editable;
		firePropertyChange("Editable", old, editable);
	}
}
