package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A point on a GIS map at a latitude and longitude, drawn as a circle; GIS routes begin and end at it.
 */
public class GISPoint extends AbstractGISMarkup implements OMGISPoint, IConnectionEnd {

	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	private Integer fillColor;

	private double latitude;

	private double longitude;

	private int radius = 5;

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
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}

	/**
	 * @return "latitude,longitude"
	 */
	@Override
	public String getCoordinatesKey() {
		return latitude + "," + longitude;
	}
}
