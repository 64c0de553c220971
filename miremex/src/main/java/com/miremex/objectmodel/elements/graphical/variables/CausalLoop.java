/*
 * Holds the editable properties of a causal loop mark: a color, a label text, a loop type string
 * and a direction flag. Each setter stores the new value and then fires a property change under
 * the name in the field's @Property annotation, passing the old and new values, so listeners of
 * the base class see each edit. The @TopAdjacent annotations chain the general fields in order:
 * text after "Show label", type after "Text", clockwise after "Type".
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A mark of a causal loop in a system dynamics diagram: its kind and direction.
 */
public class CausalLoop extends AbstractGraphicalElement implements OMCausalLoop {

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.COLOR)
	@Property("Color")
	private Integer color;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.TEXT)
	@Property("Text")
	private String text;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Text")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.TYPE)
	@Property("Type")
	private String type;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CLOCKWISE)
	@Property("Clockwise")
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
		// The old value is read before the assignment because the event carries both; reading it
		// afterwards would report the new value as the old one.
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
