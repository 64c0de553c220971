/*
 * Holds the display settings shared by a road network's markup: the colors and styles of the lines
 * between lanes and between directions, the road background color and material, lane width,
 * driving side and two visibility switches. Every setter keeps the old value, stores the new one
 * and fires a change event named after the property. getTrafficLights keeps no list of its own. It
 * scans the network's parent container on each call and keeps the lights whose getRoadNetwork,
 * derived from their junction's parent, is this network.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.ArrayList;
import java.util.List;

/**
 * A road network: the roads, junctions and their markup, with the look of its lanes and the driving
 * side. The traffic lights of its junctions stand beside it in the same presentation.
 */
public class RoadNetwork extends AbstractMarkupAggregator<OMAbstractMarkup> implements OMRoadNetwork {

	/**
	 * Null until set, as are the other Integer colors and the background material.
	 */
	private Integer directionsDelimitingLineColor;

	/**
	 * Style of the line that separates the two driving directions, double by default.
	 */
	private RoadLineStyleEnum directionsDelimitingLineStyle = RoadLineStyleEnum.DOUBLE;

	/**
	 * Right-hand traffic unless changed.
	 */
	private RoadDrivingDirectionEnum drivingDirection = RoadDrivingDirectionEnum.RIGHT_HAND;

	/**
	 * Default lane width of 3.5 meters, held together with its unit.
	 */
	private IUnitValue<Double, LengthUnits> laneWidth = new UnitValue<>(3.5, LengthUnits.METER);

	private Integer lanesDelimitingLineColor;

	/**
	 * A single dashed line between lanes of the same direction by default.
	 */
	private RoadLineStyleEnum lanesDelimitingLineStyle = RoadLineStyleEnum.SINGLE_DASHED;

	private Integer roadBackgroundColor;

	private MaterialEnum roadBackgroundMaterial;

	/**
	 * This flag and signalStateAnimationVisible both start false.
	 */
	private boolean showLaneConnectors;

	private boolean signalStateAnimationVisible;

	public RoadNetwork() {
		// Default name for a network created without one.
		this("roadNetwork");
	}

	public RoadNetwork(String name) {
		// The aggregator is given OMAbstractMarkup as its element type, matching the class's
		// generic parameter.
		super(OMAbstractMarkup.class, name);
	}

	@Override
	public Integer getDirectionsDelimitingLineColor() {
		return directionsDelimitingLineColor;
	}

	@Override
	public void setDirectionsDelimitingLineColor(Integer directionsDelimitingLineColor) {
		// Each setter reads the old value, assigns, then fires with old and new, so listeners are
		// told only after the field already holds the new value.
		Integer old = this.directionsDelimitingLineColor;
		this.directionsDelimitingLineColor = directionsDelimitingLineColor;
		firePropertyChange("Directions Delimiting Line Color", old, directionsDelimitingLineColor);
	}

	@Override
	public RoadLineStyleEnum getDirectionsDelimitingLineStyle() {
		return directionsDelimitingLineStyle;
	}

	@Override
	public void setDirectionsDelimitingLineStyle(RoadLineStyleEnum directionsDelimitingLineStyle) {
		RoadLineStyleEnum old = this.directionsDelimitingLineStyle;
		this.directionsDelimitingLineStyle = directionsDelimitingLineStyle;
		firePropertyChange("Directions Delimiting Line Style", old, directionsDelimitingLineStyle);
	}

	@Override
	public RoadDrivingDirectionEnum getDrivingDirection() {
		return drivingDirection;
	}

	@Override
	public void setDrivingDirection(RoadDrivingDirectionEnum drivingDirection) {
		RoadDrivingDirectionEnum old = this.drivingDirection;
		this.drivingDirection = drivingDirection;
		firePropertyChange("Driving Direction", old, drivingDirection);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getLaneWidth() {
		return laneWidth;
	}

	@Override
	public void setLaneWidth(IUnitValue<Double, LengthUnits> laneWidth) {
		// The unit value object is stored as given, and the event carries the previous object.
		IUnitValue<Double, LengthUnits> old = this.laneWidth;
		this.laneWidth = laneWidth;
		firePropertyChange("Lane Width", old, laneWidth);
	}

	@Override
	public Integer getLanesDelimitingLineColor() {
		return lanesDelimitingLineColor;
	}

	@Override
	public void setLanesDelimitingLineColor(Integer lanesDelimitingLineColor) {
		Integer old = this.lanesDelimitingLineColor;
		this.lanesDelimitingLineColor = lanesDelimitingLineColor;
		firePropertyChange("Lanes Delimiting Line Color", old, lanesDelimitingLineColor);
	}

	@Override
	public RoadLineStyleEnum getLanesDelimitingLineStyle() {
		return lanesDelimitingLineStyle;
	}

	@Override
	public void setLanesDelimitingLineStyle(RoadLineStyleEnum lanesDelimitingLineStyle) {
		RoadLineStyleEnum old = this.lanesDelimitingLineStyle;
		this.lanesDelimitingLineStyle = lanesDelimitingLineStyle;
		firePropertyChange("Lanes Delimiting Line Style", old, lanesDelimitingLineStyle);
	}

	@Override
	public Integer getRoadBackgroundColor() {
		return roadBackgroundColor;
	}

	@Override
	public void setRoadBackgroundColor(Integer roadBackgroundColor) {
		Integer old = this.roadBackgroundColor;
		this.roadBackgroundColor = roadBackgroundColor;
		firePropertyChange("Road Background Color", old, roadBackgroundColor);
	}

	@Override
	public MaterialEnum getRoadBackgroundMaterial() {
		return roadBackgroundMaterial;
	}

	@Override
	public void setRoadBackgroundMaterial(MaterialEnum roadBackgroundMaterial) {
		MaterialEnum old = this.roadBackgroundMaterial;
		this.roadBackgroundMaterial = roadBackgroundMaterial;
		firePropertyChange("Road Background Material", old, roadBackgroundMaterial);
	}

	@Override
	public boolean isShowLaneConnectors() {
		return showLaneConnectors;
	}

	@Override
	public void setShowLaneConnectors(boolean showLaneConnectors) {
		boolean old = this.showLaneConnectors;
		this.showLaneConnectors = showLaneConnectors;
		firePropertyChange("Show Lane Connectors", old, showLaneConnectors);
	}

	@Override
	public boolean isSignalStateAnimationVisible() {
		return signalStateAnimationVisible;
	}

	@Override
	public void setSignalStateAnimationVisible(boolean signalStateAnimationVisible) {
		boolean old = this.signalStateAnimationVisible;
		this.signalStateAnimationVisible = signalStateAnimationVisible;
		firePropertyChange("Signal State Animation Visible", old, signalStateAnimationVisible);
	}

	@Override
	public List<OMTrafficLight> getTrafficLights() {
		// Built fresh on each call; it is empty when there is no parent or the parent is not a
		// readable container.
		List<OMTrafficLight> lights = new ArrayList<>();
		if (getParent() instanceof IReadContainer container) {
			for (OMAbstractModelElement element : container.getChildren()) {
				// A light counts only if it sits beside this network in the same parent and its
				// junction's parent is this very network, checked by identity. A light with no
				// junction gets null from getRoadNetwork and is skipped.
				if (element instanceof OMTrafficLight light && light.getRoadNetwork() == this) {
					lights.add(light);
				}
			}
		}
		return lights;
	}
}
