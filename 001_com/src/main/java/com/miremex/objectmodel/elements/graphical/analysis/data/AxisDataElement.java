package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A data element with values along axes, each maybe kept as a time stamp.
 */
public abstract class AxisDataElement extends AbstractDataElement implements OMAxisDataElement {

	@Property("Horizontal Axis Expression")
	private String horizontalAxisExpression;

	@Property("Vertical Axis Expression")
	private String verticalAxisExpression;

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
