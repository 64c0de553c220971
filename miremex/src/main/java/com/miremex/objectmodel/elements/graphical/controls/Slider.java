/*
 * Keeps the editable settings of a slider control: its range and step as code text, its
 * orientation, and an optional link to a variable. Each setter stores the new value, then reports
 * the old and new values under the name in the field's @Property annotation. The @TopAdjacent and
 * @Hide annotations also refer to those names, so they must stay in step. The default value code
 * has no field here and goes through the inherited code store instead.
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
 * A slider within a numeric range, maybe linked to a variable.
 */
public class Slider extends Control implements OMSlider {

	/**
	 * Hidden in the editor while the "Link To" checkbox is false. setLink does not change linkTo,
	 * so the two values are kept apart.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Link To")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Link To", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.LINK)
	@Property("Link")
	private OMVariableReference link;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enabled")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.MAX_VALUE)
	@Property("Max Value")
	private String maxValue;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Max Value")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.MIN_VALUE)
	@Property("Min Value")
	private String minValue;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Min Value")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ORIENTATION)
	@Property("Orientation")
	private OrientationEnum orientation = OrientationEnum.HORIZONTAL;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Orientation")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.STEP)
	@Property("Step")
	private String step;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Step")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LINK_TO)
	@Property("Link To")
	private boolean linkTo;


	public Slider() {
		super();
	}

	/**
	 * Stored under the key "Default Value Code" through the inherited getCode/setCode rather than
	 * in a field.
	 */
	@Override
	public String getDefaultValueCode() {
		return getCode("Default Value Code");
	}

	@Override
	public void setDefaultValueCode(String defaultValueCode) {
		setCode("Default Value Code", defaultValueCode);
	}

	/**
	 * The cast expects the stored link to be a VariableReference or null; any other
	 * OMVariableReference kind throws ClassCastException.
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
	public String getMaxValue() {
		return maxValue;
	}

	@Override
	public void setMaxValue(String maxValue) {
		String old = this.maxValue;
		this.maxValue = maxValue;
		firePropertyChange("Max Value", old, maxValue);
	}

	@Override
	public String getMinValue() {
		return minValue;
	}

	@Override
	public void setMinValue(String minValue) {
		String old = this.minValue;
		this.minValue = minValue;
		firePropertyChange("Min Value", old, minValue);
	}

	@Override
	public OrientationEnum getOrientation() {
		return orientation;
	}

	@Override
	public void setOrientation(OrientationEnum orientation) {
		OrientationEnum old = this.orientation;
		this.orientation = orientation;
		firePropertyChange("Orientation", old, orientation);
	}

	@Override
	public String getStep() {
		return step;
	}

	@Override
	public void setStep(String step) {
		String old = this.step;
		this.step = step;
		firePropertyChange("Step", old, step);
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

	/**
	 * Orientation defaults to HORIZONTAL, so a new slider returns false.
	 */
	@Override
	public boolean isVertical() {
		return orientation == OrientationEnum.VERTICAL;
	}
}
