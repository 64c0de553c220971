package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A markup element drawn as a line of some colour on its level: the base of the walls.
 */
public abstract class AbstractLevelLineElement extends AbstractMarkup implements OMAbstractLevelLineElement {

	private Integer lineColor = 0xFF808080;

	public AbstractLevelLineElement() {
		super();
	}

	public AbstractLevelLineElement(String name) {
		super(name);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public String getLineColorCode() {
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
	}
}
