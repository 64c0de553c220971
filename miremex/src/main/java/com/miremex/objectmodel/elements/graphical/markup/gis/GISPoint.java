/*
 * Represents one GIS point by latitude, longitude, radius, fill colour and a fake-node flag. Each
 * of these has a setter that fires a property change, and fill colour and radius also have code
 * strings in the inherited code store. The point also serves as a connection end. Two private
 * lists hold incoming and outgoing connections; they change only through connect and are exposed
 * as read-only views. getCoordinatesKey joins latitude and longitude into one string.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;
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
 * A point on a GIS map at a latitude and longitude, drawn as a circle; GIS routes begin and end at it.
 */
public class GISPoint extends AbstractGISMarkup implements OMGISPoint, IConnectionEnd {

	/**
	 * Owned by this point and mutated only in connect. Callers get unmodifiable views, so they
	 * cannot add or remove directly.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Width")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	/**
	 * Latitude and longitude start at 0 and are stored as given, with no range check on set.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LATITUDE)
	@Property("Latitude")
	private double latitude;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Latitude")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LONGITUDE)
	@Property("Longitude")
	private double longitude;

	/**
	 * Defaults to 5, while the coordinates start at 0. The setter accepts any int, including zero
	 * or negative.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Longitude")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.RADIUS)
	@Property("Radius")
	private int radius = 5;

	/**
	 * Starts false; it is only stored and announced here.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Read Only")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.FAKE_NODE)
	@Property("Fake node")
	private boolean fakeNode;

	public GISPoint() {
		super();
	}

	public GISPoint(String name) {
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
	public double getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(double latitude) {
		double old = this.latitude;
		this.latitude = latitude;
		firePropertyChange("Latitude", old, latitude);
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(double longitude) {
		double old = this.longitude;
		this.longitude = longitude;
		firePropertyChange("Longitude", old, longitude);
	}

	@Override
	public String getRadiusCode() {
		return getCode("Radius Code");
	}

	@Override
	public void setRadiusCode(String radiusCode) {
		setCode("Radius Code", radiusCode);
	}

	@Override
	public int getRadius() {
		return radius;
	}

	@Override
	public void setRadius(int radius) {
		int old = this.radius;
		this.radius = radius;
		firePropertyChange("Radius", old, radius);
	}

	@Override
	public boolean isFakeNode() {
		return fakeNode;
	}

	@Override
	public void setFakeNode(boolean fakeNode) {
		boolean old = this.fakeNode;
		this.fakeNode = fakeNode;
		firePropertyChange("Fake node", old, fakeNode);
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		// Collections.unmodifiableList wraps rather than copies, so a view obtained earlier also
		// shows later connect changes.
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		// in picks the list: true for incoming, false for outgoing. The chosen list, the
		// connection and the add flag are passed to IConnectionEnd.update.
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}

	/**
	 * @return "latitude,longitude"
	 */
	@Override
	public String getCoordinatesKey() {
		// Uses Java's double-to-string. For example, 51.5 and -0.1 give "51.5,-0.1", and whole
		// values keep ".0", so 10 and 20 give "10.0,20.0".
		return latitude + "," + longitude;
	}
}
