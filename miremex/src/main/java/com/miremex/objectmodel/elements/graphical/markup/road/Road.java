/*
 * A road that is both a connection between a source and a target and a connection end for other
 * connections. It carries lane counts, a delimiter, a point list and ordered child markup.
 * Changing the source or target calls IConnectionEnd.connect to detach the road from the old end
 * and then attach it to the new one, with the in flag false for the source and true for the
 * target. Children sit in one ordered list that also forms the animation layer, and stop lines and
 * segments are derived from that list and from the point list on each call.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.SegmentModelImpl;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.ui.RoadSegment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A road of a road network: a polyline (points relative to (x, y)) with lanes forward and backward,
 * from a source to a target (junctions or other roads). It holds the stop lines, bus stops and
 * parking lots placed along it.
 */
public class Road extends AbstractRoadMarkup implements OMRoad, IConnectionEnd, ISegmentModel {

	/**
	 * Filled only through connect when other connections end at this road, and exposed as
	 * unmodifiable views.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	/**
	 * This single list backs getChildren, getAnimationLayerElements, getFollowingElement and
	 * getStopLines.
	 */
	private final OrderedChildren<OMAbstractMarkup> children = new OrderedChildren<>(this, OMAbstractMarkup.class);

	/**
	 * Both lane counts start at 1, and their setters accept any int, zero or negative included.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Forward Side")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.BACKWARD_LANES_COUNT)
	@Property("Backward Lanes Count")
	private int backwardLanesCount = 1;

	/**
	 * Each road gets its own 0.5-meter UnitValue.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Backward Lanes Count")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.DELIMITER_WIDTH)
	@Property("Delimiter Width")
	private IUnitValue<Double, LengthUnits> delimiterWidth = new UnitValue<>(0.5, LengthUnits.METER);

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Delimiter Width")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.FORWARD_LANES_COUNT)
	@Property("Forward Lanes Count")
	private int forwardLanesCount = 1;

	/**
	 * Starts from the same literal array as LaneConnector and is replaced whole by setPointList,
	 * which fires this property string.
	 */
	@Property("pointlist changed")
	private OMPointList<OMPoint3D> pointList = new GPointList3D(new double[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 50, 0, 0, 50, 0, 0 });

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.ROAD_DELIMITER_COLOR)
	@Property("Road Delimiter Color")
	private Integer roadDelimiterColor;

	/**
	 * The delimiter color and material both start null until set.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Road Delimiter Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ROAD_DELIMITER_MATERIAL)
	@Property("Road Delimiter Material")
	private MaterialEnum roadDelimiterMaterial;

	/**
	 * Set only through setSource and setTarget, which also call IConnectionEnd.connect on the old
	 * and new ends.
	 */
	private IConnectable source;

	private IConnectable target;

	/**
	 * Defaults to true; setBidirectional fires the property string "Path bidirection".
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Forward Lanes Count")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.PATH_BIDIRECTION)
	@Property("Path bidirection")
	private boolean bidirectional = true;

	/**
	 * The property string is spelled "Conrol Points", the same string that setControlPoints fires
	 * and that LaneConnector uses.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Path bidirection")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CONROL_POINTS)
	@Property("Conrol Points")
	private boolean controlPoints;

	public Road() {
		super();
	}

	public Road(String name) {
		super(name);
	}

	@Override
	public int getBackwardLanesCount() {
		return backwardLanesCount;
	}

	@Override
	public void setBackwardLanesCount(int backwardLanesCount) {
		int old = this.backwardLanesCount;
		this.backwardLanesCount = backwardLanesCount;
		firePropertyChange("Backward Lanes Count", old, backwardLanesCount);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getDelimiterWidth() {
		return delimiterWidth;
	}

	@Override
	public void setDelimiterWidth(IUnitValue<Double, LengthUnits> delimiterWidth) {
		IUnitValue<Double, LengthUnits> old = this.delimiterWidth;
		this.delimiterWidth = delimiterWidth;
		firePropertyChange("Delimiter Width", old, delimiterWidth);
	}

	@Override
	public int getForwardLanesCount() {
		return forwardLanesCount;
	}

	@Override
	public void setForwardLanesCount(int forwardLanesCount) {
		int old = this.forwardLanesCount;
		this.forwardLanesCount = forwardLanesCount;
		firePropertyChange("Forward Lanes Count", old, forwardLanesCount);
	}

	@Override
	public OMPointList<OMPoint3D> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint3D> pointList) {
		OMPointList<OMPoint3D> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public Integer getRoadDelimiterColor() {
		return roadDelimiterColor;
	}

	@Override
	public void setRoadDelimiterColor(Integer roadDelimiterColor) {
		Integer old = this.roadDelimiterColor;
		this.roadDelimiterColor = roadDelimiterColor;
		firePropertyChange("Road Delimiter Color", old, roadDelimiterColor);
	}

	@Override
	public MaterialEnum getRoadDelimiterMaterial() {
		return roadDelimiterMaterial;
	}

	@Override
	public void setRoadDelimiterMaterial(MaterialEnum roadDelimiterMaterial) {
		MaterialEnum old = this.roadDelimiterMaterial;
		this.roadDelimiterMaterial = roadDelimiterMaterial;
		firePropertyChange("Road Delimiter Material", old, roadDelimiterMaterial);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		// Detaches from the old end with in=false and add=false before the field changes. Because
		// the removal runs before the addition, setting the same source again ends with an add,
		// not a removal.
		IConnectionEnd.connect(old, this, false, false);
		this.source = source;
		// The new end gets this road with the same in=false flag used when detaching, so attach
		// and detach address the same side.
		IConnectionEnd.connect(source, this, false, true);
		firePropertyChange("Connection Source", old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		// Mirrors setSource but with in=true, so the source and target ends receive opposite in
		// flags.
		IConnectionEnd.connect(old, this, true, false);
		this.target = target;
		IConnectionEnd.connect(target, this, true, true);
		firePropertyChange("Connection Target", old, target);
	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;
	}

	@Override
	public void setBidirectional(boolean bidirectional) {
		boolean old = this.bidirectional;
		this.bidirectional = bidirectional;
		firePropertyChange("Path bidirection", old, bidirectional);
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	@Override
	public void setControlPoints(boolean controlPoints) {
		boolean old = this.controlPoints;
		this.controlPoints = controlPoints;
		firePropertyChange("Conrol Points", old, controlPoints);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Any road markup subtype passes, and every other kind fails this check on insert.
		return element instanceof OMAbstractRoadMarkup;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// A null anchor routes adding through insertBefore, so the acceptAsChild check applies
		// here too.
		insertBefore(element, null);
	}

	@Override
	public List<OMAbstractMarkup> getAnimationLayerElements() {
		// The same list instance as getChildren.
		return children.list();
	}

	@Override
	public Collection<OMAbstractMarkup> getChildren() {
		return children.list();
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		return children.following(element);
	}

	@Override
	public void insertBefore(OMAbstractModelElement element, OMAbstractModelElement beforeThis) {
		children.insertBefore(element, beforeThis, acceptAsChild(element));
	}

	@Override
	public void moveBefore(OMAbstractModelElement element, OMAbstractModelElement beforeThis) {
		children.moveBefore(element, beforeThis);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return children.remove(element);
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		// Read-only views: they reflect later connect calls but throw on modification.
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		// The in flag picks incoming or outgoing and add is passed on, so one call serves both
		// attaching and detaching.
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}

	@Override
	public List<OMRoadStopline> getStopLines() {
		// A new list is built on each call, in child order, with only the stop-line children; for
		// example, children [bus stop, stop line, parking lot] give one entry.
		List<OMRoadStopline> stopLines = new ArrayList<>();
		for (OMAbstractMarkup child : children.list()) {
			if (child instanceof OMRoadStopline stopLine) {
				stopLines.add(stopLine);
			}
		}
		return stopLines;
	}

	@Override
	public List<RoadSegment> getSegments() {
		// Segments are rebuilt from the current point list each time, and nothing is cached here.
		return SegmentModelImpl.segmentsOf(pointList);
	}
}
