/*
 * Gives every fluid markup a line colour and a line material. Each is held in a field, and its
 * setter fires a property change named after the field's @Property string. The line-colour code
 * string is not held in a field. It is read and written through the inherited getCode/setCode
 * under the key "Line Color Code". Subclasses add their own geometry on top of these shared line
 * properties.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * Markup of the fluid library: tanks, pipes and bulk conveyor belts.
 */
public abstract class AbstractFluidMarkup extends AbstractMarkup implements OMAbstractFluidMarkup {

	/**
	 * Boxed, so it can be null, and it starts null until setLineColor is called.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor;

	/**
	 * Starts null; the setter stores any enum value or null.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	public AbstractFluidMarkup() {
		super();
	}

	public AbstractFluidMarkup(String name) {
		super(name);
	}

	@Override
	public String getLineColorCode() {
		// The text comes from the inherited code store, not from a field. It is found only under
		// this exact key, which setLineColorCode writes with the same string.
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
		// The previous value is captured before the write so the event reports both values. The
		// event name is the same string as the field's @Property annotation.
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
		// Same pattern as setLineColor: read the old value, store the new one, then fire under the
		// "Line Material" name.
		MaterialEnum old = this.lineMaterial;
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}
}
