/*
 * Adds one flag, Multiple Selection, to the list-of-values control; it starts false, and each
 * change fires 'Multiple Selection' with the old and new values.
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
 * A list box of its values, maybe with multiple selection.
 */
public class ListBox extends ListOfValuesControl implements OMListBox {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Link To")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.MULTIPLE_SELECTION)
	@Property("Multiple Selection")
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
