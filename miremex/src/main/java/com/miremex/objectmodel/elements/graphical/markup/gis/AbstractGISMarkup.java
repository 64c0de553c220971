/*
 * Adds the shared drawing and identity properties of GIS markup: line colour, material, style and
 * width, a search id, a title and a read-only flag. Each is held in a field whose setter fires a
 * property change named after its @Property string. Colour, style, width and visibility also have
 * code strings, kept by key in the inherited code store rather than in fields. Two lookups tie an
 * element to its surroundings. getGISMap asks the inherited findUp for a GISMap, and getNetwork
 * looks only at the direct parent.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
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
 * Markup on a GIS map (points, regions, routes), placed by latitude and longitude; it may come from
 * a map search (its OpenStreetMap id) and be read-only.
 */
public abstract class AbstractGISMarkup extends AbstractMarkup implements OMAbstractGISMarkup {

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	/**
	 * Defaults to SOLID, while colour and material start null and width starts at 0.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Material")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_STYLE)
	@Property("Line Style")
	private EnumLineStyle lineStyle = EnumLineStyle.SOLID;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Style")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LINE_WIDTH)
	@Property("Line Width")
	private double lineWidth;

	/**
	 * Boxed Long, null until set, so "no id" can be told apart from any number.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.OSM_ID)
	@Property("Osm Id")
	private Long osmId;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Osm Id")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.TITLE)
	@Property("Title")
	private String title;

	/**
	 * Only stored and announced here; none of this class's setters consult it.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Title")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.READ_ONLY)
	@Property("Read Only")
	private boolean readOnly;

	public AbstractGISMarkup() {
		super();
	}

	public AbstractGISMarkup(String name) {
		super(name);
	}

	@Override
	public String getLineColorCode() {
		// The key string must stay identical to the one in setLineColorCode, or reads will miss
		// what was written. Fluid markup uses the same key.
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

	@Override
	public String getLineStyleCode() {
		// Read from the code store under "Line Style Code", the same key setLineStyleCode writes.
		return getCode("Line Style Code");
	}

	@Override
	public void setLineStyleCode(String lineStyleCode) {
		setCode("Line Style Code", lineStyleCode);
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
	public String getLineWidthCode() {
		return getCode("Line Width Code");
	}

	@Override
	public void setLineWidthCode(String lineWidthCode) {
		setCode("Line Width Code", lineWidthCode);
	}

	@Override
	public double getLineWidth() {
		return lineWidth;
	}

	@Override
	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	@Override
	public Long getOsmId() {
		return osmId;
	}

	@Override
	public void setOsmId(Long osmId) {
		Long old = this.osmId;
		this.osmId = osmId;
		firePropertyChange("Osm Id", old, osmId);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Title", old, title);
	}

	@Override
	public String getVisibleCode() {
		// Visibility exists only as a code string under "Visible Code"; this class has no matching
		// field or change event.
		return getCode("Visible Code");
	}

	@Override
	public void setVisibleCode(String visibleCode) {
		setCode("Visible Code", visibleCode);
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		boolean old = this.readOnly;
		this.readOnly = readOnly;
		firePropertyChange("Read Only", old, readOnly);
	}

	@Override
	public GISMap getGISMap() {
		// Unlike getNetwork, this lookup is not limited to the direct parent; the search is left
		// to findUp.
		return findUp(GISMap.class);
	}

	@Override
	public OMGISNetwork getNetwork() {
		// Only the immediate parent is tested. If it is not an OMGISNetwork, the result is null,
		// and a missing parent also gives null because instanceof is false for null.
		return getParent() instanceof OMGISNetwork network ? network : null;
	}
}
