package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

/**
 * Markup of the fluid library: tanks, pipes and bulk conveyor belts.
 */
public abstract class AbstractFluidMarkup extends AbstractMarkup implements OMAbstractFluidMarkup {

	private Integer lineColor;

	private MaterialEnum lineMaterial;

	public AbstractFluidMarkup() {
		super();
	}

	public AbstractFluidMarkup(String name) {
		super(name);
	}

	@Override
	public String getLineColorCode() {
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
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
	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	@Override
	public void setLineMaterial(MaterialEnum lineMaterial) {
		MaterialEnum old = this.lineMaterial;
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}
}
