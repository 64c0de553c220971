/*
 * Adds one flag, Editable, to the list-of-values control; it starts false, and each change fires
 * 'Editable' with the old and new values. Values, link and default-value code come from
 * ListOfValuesControl.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A combo box of its values, maybe editable.
 */
public class ComboBox extends ListOfValuesControl implements OMComboBox {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Link To")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.EDITABLE)
	@Property("Editable")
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
