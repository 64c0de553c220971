/*
 * A progress bar element built on Control rather than ControlWithText, so it has no font or text
 * colour. Its bounds, orientation and progress-string flag are fields with change events. Its
 * determinate, progress-string and value code live in the inherited code store, each under its own
 * key. Orientation starts as HORIZONTAL, and isVertical is derived from it rather than stored.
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
 * A progress bar that shows a value within its range.
 */
public class ProgressBar extends Control implements OMProgressBar {

	/**
	 * The bounds are code strings stored as given; nothing here compares the minimum with the
	 * maximum.
	 */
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

	/**
	 * Defaults to HORIZONTAL, so a new bar reports isVertical as false.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Min Value")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ORIENTATION)
	@Property("Orientation")
	private OrientationEnum orientation = OrientationEnum.HORIZONTAL;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Orientation")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SHOW_PROGRESS_STRING)
	@Property("Show Progress String")
	private boolean showProgressString;


	public ProgressBar() {
		super();
	}

	@Override
	public String getDeterminateCode() {
		return getCode("Determinate Code");
	}

	@Override
	public void setDeterminateCode(String determinateCode) {
		setCode("Determinate Code", determinateCode);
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

	/**
	 * No separate vertical flag exists, so only this setter changes what isVertical returns, and
	 * the event fired is 'Orientation'.
	 */
	@Override
	public void setOrientation(OrientationEnum orientation) {
		OrientationEnum old = this.orientation;
		this.orientation = orientation;
		firePropertyChange("Orientation", old, orientation);
	}

	/**
	 * The progress-string code is kept apart from the Show Progress String flag; setting one
	 * leaves the other unchanged.
	 */
	@Override
	public String getProgressStringCode() {
		return getCode("Progress String Code");
	}

	@Override
	public void setProgressStringCode(String progressStringCode) {
		setCode("Progress String Code", progressStringCode);
	}

	@Override
	public String getValueCode() {
		return getCode("Value Code");
	}

	@Override
	public void setValueCode(String valueCode) {
		setCode("Value Code", valueCode);
	}

	@Override
	public boolean isShowProgressString() {
		return showProgressString;
	}

	@Override
	public void setShowProgressString(boolean showProgressString) {
		boolean old = this.showProgressString;
		this.showProgressString = showProgressString;
		firePropertyChange("Show Progress String", old, showProgressString);
	}

	/**
	 * True only for VERTICAL: HORIZONTAL gives false, and so does a null orientation set through
	 * setOrientation.
	 */
	@Override
	public boolean isVertical() {
		return orientation == OrientationEnum.VERTICAL;
	}
}
