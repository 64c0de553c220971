/*
 * Keeps the horizontal and vertical label positions, each DEFAULT until set, and a text colour
 * that is null until set. The setters assign directly and notify no listener, unlike the
 * expression classes, which fire property changes.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;

/**
 * Where and how the value labels of a chart are shown.
 */
public class Labels extends AbstractPropertyPart implements OMLabels {

	private LabelsPositionEnum horLabelsPosition = LabelsPositionEnum.DEFAULT;


	/**
	 * Nullable, so an unset colour can be told apart from any stored colour value.
	 */
	private Integer textColor;

	private LabelsPositionEnum verLabelsPosition = LabelsPositionEnum.DEFAULT;

	public Labels(OMAbstractChart parent) {
		super(parent);
	}

	@Override
	public LabelsPositionEnum getHorLabelsPosition() {
		return horLabelsPosition;
	}

	@Override
	public void setHorLabelsPosition(LabelsPositionEnum horLabelsPosition) {
		this.horLabelsPosition = horLabelsPosition;
	}

	@Override
	public Integer getTextColor() {
		return textColor;
	}

	@Override
	public void setTextColor(Integer textColor) {
		this.textColor = textColor;
	}

	@Override
	public LabelsPositionEnum getVerLabelsPosition() {
		return verLabelsPosition;
	}

	@Override
	public void setVerLabelsPosition(LabelsPositionEnum verLabelsPosition) {
		this.verLabelsPosition = verLabelsPosition;
	}
}
