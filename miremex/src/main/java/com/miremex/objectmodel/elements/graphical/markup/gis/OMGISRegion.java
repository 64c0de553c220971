/*
 * Describes a filled GIS area whose outline is the inherited OMPoint2D point list. It adds a fill
 * color, a color code and a fill material, and exposes incoming and outgoing connections through
 * getters only. Like OMGISPoint it is Serializable and connectable as a GIS node.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import java.io.Serializable;
import java.util.Collection;

public interface OMGISRegion extends IFillable, IConnectableGISNode,
		OMAbstractPointableGIS, IFillMaterialEnabled, Serializable {

	Integer getFillColor();

	void setFillColor(Integer fillColor);

	String getFillColorCode();

	void setFillColorCode(String fillColorCode);

	MaterialEnum getFillMaterial();

	void setFillMaterial(MaterialEnum fillMaterial);

	Collection<IConnection> getIncomingConnections();

	Collection<IConnection> getOutgoingConnections();

}
