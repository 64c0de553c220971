/*
 * Describes a single GIS location given by latitude and longitude, drawn with an int radius and a
 * fill color next to the inherited line settings. It can be flagged as a fake node, and it exposes
 * incoming and outgoing connections through getters only. Being Serializable, implementations need
 * serializable state for serialization to succeed.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.IFakeableNode;

import java.io.Serializable;
import java.util.Collection;

public interface OMGISPoint extends IFillable, IFakeableNode, IConnectableGISNode,
		OMAbstractGISMarkup, Serializable {

	boolean isFakeNode();

	void setFakeNode(boolean fakeNode);

	Integer getFillColor();

	void setFillColor(Integer fillColor);

	String getFillColorCode();

	void setFillColorCode(String fillColorCode);

	Collection<IConnection> getIncomingConnections();

	/**
	 * Latitude and longitude are separate double properties rather than a point object, so each is
	 * set on its own.
	 */
	double getLatitude();

	void setLatitude(double latitude);

	double getLongitude();

	void setLongitude(double longitude);

	Collection<IConnection> getOutgoingConnections();

	int getRadius();

	void setRadius(int nodeRadius);

	String getRadiusCode();

	void setRadiusCode(String radiusCode);
}
