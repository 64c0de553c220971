/*
 * A button element that keeps its label text in a field and fires 'Label Text' when it changes.
 * Its label code is not a field: it is kept through the inherited getCode and setCode under the
 * key 'Label Code'. Action code, font, colours and size all come from ControlWithText and Control.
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
 * A button that runs its action code when pressed.
 */
public class Button extends ControlWithText implements OMButton {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enabled")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.LABEL_TEXT)
	@Property("Label Text")
	private String labelText;

	public Button() {
		super();
	}

	/**
	 * The key string here must match the one setLabelCode writes, or the code set will not be read
	 * back.
	 */
	@Override
	public String getLabelCode() {
		return getCode("Label Code");
	}

	@Override
	public void setLabelCode(String labelCode) {
		setCode("Label Code", labelCode);
	}

	@Override
	public String getLabelText() {
		return labelText;
	}

	@Override
	public void setLabelText(String labelText) {
		String old = this.labelText;
		this.labelText = labelText;
		firePropertyChange("Label Text", old, labelText);
	}
}
