/*
 * Holds a GIS region's fill styling and two lists of routes that end at it: one for routes
 * arriving, one for routes leaving. Setters store the value, then fire a change event named after
 * the property. The fill colour code is kept under a string key through getCode and setCode, not
 * in a field. GISRoute's setSource and setTarget reach this region through IConnectionEnd.connect.
 * Within this class only connect changes the lists, and the getters hand out read-only views of
 * them.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A region of a GIS map: a polygon of longitude and latitude points; GIS routes may begin and end at it.
 */
public class GISRegion extends AbstractPointableGIS implements OMGISRegion, IConnectionEnd {

	/**
	 * Routes that name this region as their target; only connect, called with in set to true,
	 * changes it.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	/**
	 * Routes that name this region as their source; only connect, called with in set to false,
	 * changes it.
	 */
	private final List<IConnection> outgoing = new ArrayList<>();

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Width")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.FILL_MATERIAL)
	@Property("Fill Material")
	private MaterialEnum fillMaterial;

	public GISRegion() {
		super();
	}

	public GISRegion(String name) {
		super(name);
	}

	@Override
	public String getFillColorCode() {
		return getCode("Fill Color Code");
	}

	@Override
	public void setFillColorCode(String fillColorCode) {
		setCode("Fill Color Code", fillColorCode);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	@Override
	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	@Override
	public void setFillMaterial(MaterialEnum fillMaterial) {
		MaterialEnum old = this.fillMaterial;
		this.fillMaterial = fillMaterial;
		firePropertyChange("Fill Material", old, fillMaterial);
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		// A read-only view that still reflects later changes to the list, so callers cannot add or
		// remove routes here and must go through connect.
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		// The in flag picks the list, true for incoming and false for outgoing; adding, removing
		// and any duplicate handling are left to IConnectionEnd.update.
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}
}
