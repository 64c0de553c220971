/*
 * Keeps a shape's outline and fill settings. Colour, material, style and width are fields whose
 * setters report changes through firePropertyChange. The code alternatives for line colour, style,
 * width and fill colour are stored through the inherited getCode and setCode under string keys.
 * Each dualWith name in a Widget annotation is the same string as the key its code accessors use,
 * such as Line Color Code, so the two must change together.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A shape drawn with an outline: its colour, material, style and width, each also given by code.
 */
public abstract class AbstractLineStyledShape extends AbstractShape implements OMAbstractLineStyledShape {

	/**
	 * Starts non-null, while fillColor starts null. It is an Integer rather than an int, so null
	 * can be stored and reported.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(value = WidgetType.COLOR_EDITOR_DUAL, dualWith = "Line Color Code")
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor = 0xFF000000;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	/**
	 * Line Style and Line Width carry no TopAdjacent. Line Material does, and it names Line Color.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(value = WidgetType.COMBO, dualWith = "Line Style Code")
	@Label(LabelsRepo.LINE_STYLE)
	@Property("Line Style")
	private EnumLineStyle lineStyle = EnumLineStyle.SOLID;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Line Width Code")
	@Label(LabelsRepo.LINE_WIDTH)
	@Property("Line Width")
	private double lineWidth = 1;

	public AbstractLineStyledShape() {
		super();
	}

	public AbstractLineStyledShape(String name) {
		super(name);
	}

	/**
	 * @return the line colour as ARGB, {@code null} for no line
	 */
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
		// The colour code has its own key and does not change lineColor, so the colour and its
		// code are kept side by side.
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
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

	@Override
	public EnumLineStyle getLineStyle() {
		return lineStyle;
	}

	@Override
	public void setLineStyle(EnumLineStyle lineStyle) {
		EnumLineStyle old = this.lineStyle;
		this.lineStyle = lineStyle;
		firePropertyChange("Line Style", old, lineStyle);
	}

	@Override
	public String getLineStyleCode() {
		return getCode("Line Style Code");
	}

	@Override
	public void setLineStyleCode(String lineStyleCode) {
		setCode("Line Style Code", lineStyleCode);
	}

	@Override
	public double getLineWidth() {
		return lineWidth;
	}

	/**
	 * There is no range check: zero or negative widths are stored and reported as given.
	 */
	@Override
	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	@Override
	public String getLineWidthCode() {
		return getCode("Line Width Code");
	}

	@Override
	public void setLineWidthCode(String lineWidthCode) {
		setCode("Line Width Code", lineWidthCode);
	}

	/**
	 * Fill colour and material, for the subclasses that are filled.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(value = WidgetType.COLOR_EDITOR_DUAL, dualWith = "Fill Color Code")
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.FILL_MATERIAL)
	@Property("Fill Material")
	private MaterialEnum fillMaterial;

	/**
	 * Starts null, and null is stored and reported by setFillColor like any other value.
	 */
	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	/**
	 * Stored under the key Fill Color Code, which is the dualWith name on fillColor's widget.
	 */
	public String getFillColorCode() {
		return getCode("Fill Color Code");
	}

	public void setFillColorCode(String fillColorCode) {
		setCode("Fill Color Code", fillColorCode);
	}

	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	public void setFillMaterial(MaterialEnum fillMaterial) {
		MaterialEnum old = this.fillMaterial;
		this.fillMaterial = fillMaterial;
		firePropertyChange("Fill Material", old, fillMaterial);
	}
}
