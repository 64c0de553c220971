/*
 * Describes a GIS route as a connection whose path is the inherited 2D point list, with settable
 * source and target endpoints and a bidirectional flag.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

public interface OMGISRoute extends IConnection, OMAbstractPointableGIS {

	boolean isBidirectional();

	void setBidirectional(boolean bidirectional);

	IConnectable getSource();

	void setSource(IConnectable source);

	IConnectable getTarget();

	void setTarget(IConnectable target);

}
