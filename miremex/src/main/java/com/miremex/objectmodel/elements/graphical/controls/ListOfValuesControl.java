/*
 * Base of the controls that offer values. It stores the value array, a link flag and a linked
 * variable, and keeps the default-value code in the inherited code store under 'Default Value
 * Code'. ComboBox and ListBox each add one flag on top. The link and the flag are independent
 * fields, and setting one never changes the other.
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
 * A control that offers a list of values, maybe linked to a variable.
 */
public abstract class ListOfValuesControl extends ControlWithText implements OMListOfValuesControl {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Link To")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Link To", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.LINK)
	@Property("Link")
	private OMVariableReference link;

	/**
	 * Starts as an empty array, not null, and carries no property annotations; setValues still
	 * fires a 'Values' event.
	 */
	private String[] values = new String[0];

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enabled")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LINK_TO)
	@Property("Link To")
	private boolean linkTo;

	public ListOfValuesControl() {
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

	/**
	 * Null passes through the cast; a reference of another OMVariableReference kind throws
	 * ClassCastException.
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

	/**
	 * Returns the stored array itself, so writing into it changes this control without any event.
	 */
	@Override
	public String[] getValues() {
		return values;
	}

	/**
	 * Stores the given array without copying it, null included, and fires with the old and new
	 * array objects.
	 */
	@Override
	public void setValues(String[] values) {
		String[] old = this.values;
		this.values = values;
		firePropertyChange("Values", old, values);
	}

	@Override
	public boolean isLinkTo() {
		return linkTo;
	}

	@Override
	public void setLinkTo(boolean linkTo) {
		boolean old = this.linkTo;
		this.linkTo = linkTo;
		firePropertyChange("Link To", old, linkTo);
	}
}
