package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.List;

/**
 * Network-wide road appearance. Lane width is set only here, not on single roads. Traffic lights
 * are marked as calculated and have no setter.
 */
public interface OMRoadNetwork extends MarkupAggregator, OMAbstractMarkupAggregator<OMAbstractMarkup> {
	// Region Appearance
	/** The color for center delimiting line. **/
	Integer getDirectionsDelimitingLineColor();

	void setDirectionsDelimitingLineColor(Integer directionsDelimitingLineColor);

	/** Defines how the delimiting line through all the lanes is drawn. **/
	RoadLineStyleEnum getDirectionsDelimitingLineStyle();

	void setDirectionsDelimitingLineStyle(RoadLineStyleEnum directionsDelimitingLineStyle);

	/** The driving direction for the road. **/
	RoadDrivingDirectionEnum getDrivingDirection();

	/**
	 * RIGHT_HAND or LEFT_HAND holds for the whole network, since no road has its own setting.
	 */
	void setDrivingDirection(RoadDrivingDirectionEnum drivingDirection);

	/** The width of a lane. **/
	IUnitValue<Double, LengthUnits> getLaneWidth();

	void setLaneWidth(IUnitValue<Double, LengthUnits> laneWidth);

	/** The color of lines that delimits lanes. **/
	Integer getLanesDelimitingLineColor();

	void setLanesDelimitingLineColor(Integer lanesDelimitingLineColor);

	/** Defines how the delimiting line between lanes is drawn. **/
	RoadLineStyleEnum getLanesDelimitingLineStyle();

	void setLanesDelimitingLineStyle(RoadLineStyleEnum lanesDelimitingLineStyle);

	/** The color of road surface. **/
	Integer getRoadBackgroundColor();

	void setRoadBackgroundColor(Integer roadBackgroundColor);

	/** The material of road's surface. **/
	MaterialEnum getRoadBackgroundMaterial();

	void setRoadBackgroundMaterial(MaterialEnum roadBackgroundMaterial);

	/** Defines whether lane connectors with traffic light lines are visible in animation. **/
	boolean isShowLaneConnectors();

	void setShowLaneConnectors(boolean showLaneConnectors);

	/**
	 * Defines whether traffic lights signals state is visualized on the road by means of arrows colored as the traffic signal
	 * state.
	 **/
	boolean isSignalStateAnimationVisible();

	/**
	 * This only affects animation, not the traffic light states themselves.
	 */
	void setSignalStateAnimationVisible(boolean signalStateAnimationVisible);
	// Endregion
	
	// Region Connections
	/** The collection of all traffic lights assigned to this road network. **/
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	List<OMTrafficLight> getTrafficLights();
	// Endregion
}
