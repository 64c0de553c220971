/*
 * Abstract base for data elements that sample along two axes: it stores a horizontal and a
 * vertical axis expression as code text, plus a flag that freezes the X axis. Each setter fires a
 * property change under the same name as the field's @Property. The annotations put the three
 * entries in the general section, with the @TopAdjacent values chaining them in order after
 * "Logging". DataSet and Histogram2DData continue that chain from "Freeze XAxis".
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A data element with values along axes, each maybe kept as a time stamp.
 */
public abstract class AxisDataElement extends AbstractDataElement implements OMAxisDataElement {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Logging")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.HORIZONTAL_AXIS_EXPRESSION)
	@Property("Horizontal Axis Expression")
	private String horizontalAxisExpression;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Horizontal Axis Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.VERTICAL_AXIS_EXPRESSION)
	@Property("Vertical Axis Expression")
	private String verticalAxisExpression;

	/**
	 * A boolean that is false until set, edited through a checkbox.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Vertical Axis Expression")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.FREEZE_XAXIS)
	@Property("Freeze XAxis")
	private boolean freezeXAxis;

	public AxisDataElement() {
		super();
	}

	@Override
	public String getHorizontalAxisExpression() {
		return horizontalAxisExpression;
	}

	@Override
	public void setHorizontalAxisExpression(String horizontalAxisExpression) {
		String old = this.horizontalAxisExpression;
		this.horizontalAxisExpression = horizontalAxisExpression;
		firePropertyChange("Horizontal Axis Expression", old, horizontalAxisExpression);
	}

	@Override
	public String getVerticalAxisExpression() {
		return verticalAxisExpression;
	}

	@Override
	public void setVerticalAxisExpression(String verticalAxisExpression) {
		String old = this.verticalAxisExpression;
		this.verticalAxisExpression = verticalAxisExpression;
		firePropertyChange("Vertical Axis Expression", old, verticalAxisExpression);
	}

	@Override
	public boolean isFreezeXAxis() {
		return freezeXAxis;
	}

	@Override
	public void setFreezeXAxis(boolean freezeXAxis) {
		boolean old = this.freezeXAxis;
		this.freezeXAxis = freezeXAxis;
		firePropertyChange("Freeze XAxis", old, freezeXAxis);
	}
}
