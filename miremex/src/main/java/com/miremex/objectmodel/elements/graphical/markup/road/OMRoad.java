package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.Collection;
import java.util.List;

/**
 * A road is both a connection with a source and a target, and a connectable that other connections
 * can attach to. Its stop lines are an ordered list with no setter.
 */
public interface OMRoad extends IOrderableContainer, IPolylineModel3D, IConnectable, IConnection, OMAbstractMarkup, IRoadElement, IControlPoints {
	// Region Animation
	/** The elements assigned to the animation layer. **/
	List<OMAbstractMarkup> getAnimationLayerElements();
	// Endregion
	
	// Region Appearance
	/** The number of lanes in the opposite direction. **/
	int getBackwardLanesCount();

	/**
	 * Counts lanes running opposite to the road direction. Set it together with the bidirectional
	 * flag, which says whether that direction exists.
	 */
	void setBackwardLanesCount(int backwardLanesCount);

	/** Whether both directions exist. **/
	boolean isBidirectional();

	void setBidirectional(boolean bidirectional);
	// Endregion
	
	// Region Connections
	/** The set of all children of this object. **/
	Collection<OMAbstractMarkup> getChildren();

	/** Identifies whether the road path has control points. **/
	boolean isControlPoints();

	void setControlPoints(boolean controlPoints);

	/** The width of the road's central delimiter line. **/
	IUnitValue<Double, LengthUnits> getDelimiterWidth();

	/**
	 * The width carries its own units, so convert before comparing.
	 */
	void setDelimiterWidth(IUnitValue<Double, LengthUnits> delimiterWidth);

	/** The number of lanes in the direction of the road element. **/
	int getForwardLanesCount();

	/**
	 * Stop lines and lane connectors store lane numbers of this road, so check them after changing
	 * either lane count.
	 */
	void setForwardLanesCount(int forwardLanesCount);

	/** The set of all incoming connections: target = this object **/
	Collection<IConnection> getIncomingConnections();

	/** The set of all outgoing connections: source = this object **/
	Collection<IConnection> getOutgoingConnections();

	/** The set of 3D points. **/
	OMPointList<OMPoint3D> getPointList();

	void setPointList(OMPointList<OMPoint3D> pointList);

	/** The color of road delimiter strip. **/
	Integer getRoadDelimiterColor();

	void setRoadDelimiterColor(Integer roadDelimiterColor);

	/** The material of the road delimiter strip. **/
	MaterialEnum getRoadDelimiterMaterial();

	void setRoadDelimiterMaterial(MaterialEnum roadDelimiterMaterial);

	/** Source connection point. **/
	IConnectable getSource();

	void setSource(IConnectable source);

	/** The ordered collection of all stop lines of this road. **/
	List<OMRoadStopline> getStopLines();

	/** Target connection point. **/
	IConnectable getTarget();

	void setTarget(IConnectable target);
	// Endregion
}
