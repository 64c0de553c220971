package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.references.VariableReference;

/**
 * A slider within a numeric range, maybe linked to a variable.
 */
public class Slider extends Control implements OMSlider {

	private OMVariableReference link;

	private String maxValue;

	private String minValue;

	private OrientationEnum orientation = OrientationEnum.HORIZONTAL;

	private String step;

	private boolean linkTo;


	public Slider() {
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

	@Override
	public boolean isVertical() {
		return orientation == OrientationEnum.VERTICAL;
	}
}
