package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A mark of a causal loop in a system dynamics diagram: its kind and direction.
 */
public class CausalLoop extends AbstractGraphicalElement implements OMCausalLoop {

	private Integer color;

	@Property("Text")
	private String text;

	private String type;

	private boolean clockwise;

	public CausalLoop() {
		super();
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		String old = this.text;
		this.text = text;
		firePropertyChange("Text", old, text);
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		String old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	@Override
	public boolean isClockwise() {
		return clockwise;
	}

	@Override
	public void setClockwise(boolean clockwise) {
		boolean old = this.clockwise;
		this.clockwise = clockwise;
		firePropertyChange("Clockwise", old, clockwise);
	}
}
