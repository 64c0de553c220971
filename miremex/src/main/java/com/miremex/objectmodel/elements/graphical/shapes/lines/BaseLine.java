/*
 * Adds arrow ends to a line-styled shape: a style and a size for the start and for the end. Each
 * is an int with its own change event. Three code texts are also kept, under the keys "DX Code",
 * "DY Code" and "DZ Code". Line and Polyline extend this class. Both constructors clear the fill
 * colour after the superclass is built, so a new line starts without one.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.shapes.AbstractLineStyledShape;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The base of the lines: an outline with an arrow style and size at each end.
 */
public abstract class BaseLine extends AbstractLineStyledShape implements OMBaseLine {

	/**
	 * Both ends default to style 0 and size 1. Any int is stored; there is no range check.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Material")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.BEGIN_ARROW_STYLE)
	@Property("Begin Arrow Style")
	private int beginArrowStyle;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Begin Arrow Style")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.BEGIN_ARROW_SIZE)
	@Property("Begin Arrow Size")
	private int beginArrowSize = 1;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Begin Arrow Size")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.END_ARROW_STYLE)
	@Property("End Arrow Style")
	private int endArrowStyle;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("End Arrow Style")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.END_ARROW_SIZE)
	@Property("End Arrow Size")
	private int endArrowSize = 1;

	public BaseLine() {
		super();
		// Runs after super(), so it overrides whatever fill colour the superclass constructor set.
		setFillColor(null);
	}

	public BaseLine(String name) {
		super(name);
		setFillColor(null);
	}

	@Override
	public int getBeginArrowStyle() {
		return beginArrowStyle;
	}

	@Override
	public void setBeginArrowStyle(int value) {
		// The old value is read before assignment so the event can carry both values. In all four
		// arrow setters, the event name matches the @Property string of its field.
		int old = beginArrowStyle;
		beginArrowStyle = value;
		firePropertyChange("Begin Arrow Style", old, value);
	}

	@Override
	public int getBeginArrowSize() {
		return beginArrowSize;
	}

	@Override
	public void setBeginArrowSize(int value) {
		int old = beginArrowSize;
		beginArrowSize = value;
		firePropertyChange("Begin Arrow Size", old, value);
	}

	@Override
	public int getEndArrowStyle() {
		return endArrowStyle;
	}

	@Override
	public void setEndArrowStyle(int value) {
		int old = endArrowStyle;
		endArrowStyle = value;
		firePropertyChange("End Arrow Style", old, value);
	}

	@Override
	public int getEndArrowSize() {
		return endArrowSize;
	}

	@Override
	public void setEndArrowSize(int value) {
		int old = endArrowSize;
		endArrowSize = value;
		firePropertyChange("End Arrow Size", old, value);
	}

	/**
	 * Only a code text is kept here for each offset; the numeric dx, dy and dz live in subclasses
	 * such as Line.
	 */
	public String getDXCode() {
		return getCode("DX Code");
	}

	public void setDXCode(String value) {
		setCode("DX Code", value);
	}

	public String getDYCode() {
		return getCode("DY Code");
	}

	public void setDYCode(String value) {
		setCode("DY Code", value);
	}

	public String getDZCode() {
		return getCode("DZ Code");
	}

	public void setDZCode(String value) {
		setCode("DZ Code", value);
	}
}
