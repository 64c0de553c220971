/*
 * A check box element whose label text, link flag and linked variable are fields with change
 * events. Its default-value code and label code live in the inherited code store under 'Default
 * Value Code' and 'Label Code'. The link flag and the link are separate: setting the flag neither
 * sets nor clears the reference, and the reference stays stored while the flag is off.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A check box, maybe linked to a variable.
 */
public class CheckBox extends ControlWithText implements OMCheckBox {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enabled")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.LABEL_TEXT)
	@Property("Label Text")
	private String labelText;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Link To")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Link To", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.LINK)
	@Property("Link")
	private OMVariableReference link;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Label Text")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LINK_TO)
	@Property("Link To")
	private boolean linkTo;

	public CheckBox() {
		super();
	}

	@Override
	public String getDefaultValueCode() {
		return getCode("Default Value Code");
	}

	@Override
	public void setDefaultValueCode(String defaultValueCode) {
		setCode("Default Value Code", defaultValueCode);
	}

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

	/**
	 * Casts the stored reference to VariableReference: null passes through, but any other
	 * OMVariableReference kind stored through setLink makes this throw ClassCastException.
	 */
	@Override
	public VariableReference getLink() {
		return (VariableReference) link;
	}

	@Override
	public void setLink(OMVariableReference link) {
		OMVariableReference old = this.link;
		this.link = link;
		firePropertyChange("Link", old, link);
	}

	@Override
	public boolean isLinkTo() {
		return linkTo;
	}

	/**
	 * Only the flag changes; the link field is left as it was, so turning the flag back on shows
	 * the earlier link again.
	 */
	@Override
	public void setLinkTo(boolean linkTo) {
		boolean old = this.linkTo;
		this.linkTo = linkTo;
		firePropertyChange("Link To", old, linkTo);
	}
}
