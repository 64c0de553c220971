package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;

/**
 * A path inside a junction linking a source lane to a target lane. Junction and road are read only
 * here. As a traffic light line, a light can control it.
 */
public interface OMLaneConnector extends IPolylineModel<OMPoint3D>, IConnection, OMAbstractMarkup, ITrafficLightLine, IControlPoints {
	// Region Fields
	/** Identifies whether the lane connector path has control points. **/
	boolean isControlPoints();

	void setControlPoints(boolean controlPoints);

	/** If selected, the custom set of coordinates is defined for the lane connector. **/
	boolean isCustomPoints();

	/**
	 * When set, the point list holds the custom coordinates.
	 */
	void setCustomPoints(boolean customPoints);

	/** The junction this connector belongs to. **/
	OMRoadJunction getJunction();

	/** The set of 3D points. **/
	OMPointList<OMPoint3D> getPointList();

	void setPointList(OMPointList<OMPoint3D> pointList);

	/** The road the lane connector is assigned to. **/
	OMRoad getRoad();

	/** Source connection point. **/
	IConnectable getSource();

	void setSource(IConnectable source);

	/** Source lane number. **/
	int getSourceLane();

	/**
	 * The number refers to lanes of the source, so change it together with setSource.
	 */
	void setSourceLane(int sourceLane);

	/** Target connection point. **/
	IConnectable getTarget();

	void setTarget(IConnectable target);

	/** Target lane number. **/
	int getTargetLane();

	/**
	 * The number refers to lanes of the target, so change it together with setTarget.
	 */
	void setTargetLane(int targetLane);
	// Endregion
}
