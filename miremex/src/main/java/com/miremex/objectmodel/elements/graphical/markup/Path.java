/*
 * Models a network path: a 3D point list, a source and a target end, and display and movement
 * properties, each fired as a change event under its @Property name. setSource and setTarget keep
 * the ends' connection lists in step by unregistering the path from the old end before registering
 * it at the new one. The path also keeps its own incoming and outgoing lists, so other connections
 * can end at it. Segments and length are computed from the current point list on each call, and
 * getNetwork reports the parent only when that parent is a network.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.ui.RoadSegment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A path of a network: a polyline from (x, y, z), its points relative to that origin, that leads
 * from a source to a target (nodes or other paths). Setting an end registers the path with the
 * element there and forgets it at the old one.
 */
@BadHierarchyElementClassWhichHasElementSubclass
public class Path extends AbstractMarkup implements OMPath, IConnectionEnd, ISegmentModel {

	/**
	 * The event fired by setPointList uses this same name, and a new list replaces the object
	 * rather than editing its points.
	 */
	@Property("pointlist changed")
	private OMPointList<OMPoint3D> pointList = new GPointList3D(new double[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 50, 0, 0, 50, 0, 0 });

	/**
	 * Null when unset. Any IConnectable is allowed, but only ends that are IConnectionEnd record
	 * the path.
	 */
	@Property("Connection Source")
	private IConnectable source;

	@Property("Connection Target")
	private IConnectable target;

	/**
	 * Holds connections whose source or target is this path; filled only when they call
	 * connect(IConnection, ...) on it.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	/**
	 * Starts true, so a new path can be used in both directions; the code form is stored
	 * separately through getCode/setCode.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.PATH_BIDIRECTION)
	@Property("Path bidirection")
	private boolean bidirectional = true;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Path bidirection")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CONROL_POINTS)
	@Property("Conrol Points")
	private boolean controlPoints;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Conrol Points")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LIMIT_NUMBER_OF_TRANSPORTERS)
	@Property("Limit Number Of Transporters")
	private boolean limitNumberOfTransporters;

	/**
	 * Starts at 1 and keeps its value when the limit flag is turned off; no setter here ties the
	 * two together.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Limit Number Of Transporters")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Hide(conditions = @Condition(propertyName = "Limit Number Of Transporters", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.LIMIT_NUMBER_OF_TRANSPORTERS_VALUE)
	@Property("Limit Number Of Transporters Value")
	private int limitNumberOfTransportersValue = 1;

	/** dodger blue, the engine's colour of network markup ({@code ColorConstants.markupDefaultNetwork}) */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor = 0xFF1E90FF;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	/**
	 * Has no unit, unlike width, which carries LengthUnits and starts at 1.0 METER.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Material")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LINE_WIDTH)
	@Property("Line Width")
	private double lineWidth = 1;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Limit Number Of Transporters Value")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.PATH_TYPE)
	@Property("Path Type")
	private PathTypeEnum pathType = PathTypeEnum.line;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Path Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SPEED_LIMIT)
	@Property("Speed Limit")
	private boolean speedLimit;

	/**
	 * Null until set; setSpeedLimit(true) does not create a value.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Speed Limit")
	@Widget(WidgetType.CODE_UNIT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Speed Limit", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.SPEED_LIMIT_VALUE)
	@Property("Speed Limit Value")
	private ICodeUnitValue<?, SpeedUnits> speedLimitValue;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private IUnitValue<Double, LengthUnits> width = new UnitValue<>(1.0, LengthUnits.METER);

	public Path() {
		super();
	}

	public Path(String name) {
		super(name);
	}

	@Override
	public OMPointList<OMPoint3D> getPointList() {
		return pointList;
	}

	/**
	 * @throws IllegalArgumentException for a list of fewer than two points
	 */
	@Override
	public void setPointList(OMPointList<OMPoint3D> pointList) {
		// Null counts as too short. A list of one point throws and leaves the current list in
		// place; two points is the smallest list accepted, and lists set through setPointList3D
		// pass the same test.
		if (pointList == null || pointList.size() < 2) {
			throw new IllegalArgumentException("A path needs at least two points");
		}
		OMPointList<OMPoint3D> old = this.pointList;
		this.pointList = pointList;
		// Fired only after the check passes and the field is replaced, so no event goes out for a
		// rejected list.
		firePropertyChange("pointlist changed", old, pointList);
	}

	/**
	 * @return the length along the points
	 */
	public double getLength() {
		// Worked out on each call from the current list, so there is no cached value to go stale
		// after setPointList.
		return SegmentModelImpl.lengthOf(pointList);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		// A path is listed at its source as an outgoing connection, so in is false at both calls,
		// and unregistering first stops the old end from still listing it. For example, moving the
		// source from node A to node B takes the path out of A's outgoing list and adds it to B's.
		// Setting the same end again removes and re-adds it, leaving one copy.
		// IConnectionEnd.connect skips a null end or one that is not an IConnectionEnd.
		connect(old, false, false);
		this.source = source;
		connect(source, false, true);
		// Fired after both ends' lists are updated, so a listener already sees the new
		// registration in place.
		firePropertyChange("Connection Source", old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		// The target lists the path as incoming, so in is true here; the same remove-then-add
		// order as in setSource applies.
		connect(old, true, false);
		this.target = target;
		connect(target, true, true);
		firePropertyChange("Connection Target", old, target);
	}

	/**
	 * Adds this path to (or removes it from) the incoming or outgoing connections of an end.
	 */
	private void connect(IConnectable end, boolean in, boolean add) {
		// Passes this path as the connection; the static helper does nothing for an end that keeps
		// no connection lists.
		IConnectionEnd.connect(end, this, in, add);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		// This overload is the one that other connections call when this path is their end; it
		// does not touch this path's own source or target.
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		// A read-only view: later connects still show through it, but callers cannot add or remove
		// entries.
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;
	}

	@Override
	public void setBidirectional(boolean bidirectional) {
		boolean old = this.bidirectional;
		this.bidirectional = bidirectional;
		// The event name differs from the field name, so listeners must match "Path bidirection".
		firePropertyChange("Path bidirection", old, bidirectional);
	}

	@Override
	public String getBidirectionalCodeValue() {
		return getCode("Bidirectional Code");
	}

	@Override
	public void setBidirectionalCodeValue(String bidirectionalCodeValue) {
		setCode("Bidirectional Code", bidirectionalCodeValue);
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	@Override
	public void setControlPoints(boolean controlPoints) {
		boolean old = this.controlPoints;
		this.controlPoints = controlPoints;
		// The event name is "Conrol Points", the same string as the field's @Property, and a
		// listener must match it exactly.
		firePropertyChange("Conrol Points", old, controlPoints);
	}

	@Override
	public boolean isLimitNumberOfTransporters() {
		return limitNumberOfTransporters;
	}

	@Override
	public void setLimitNumberOfTransporters(boolean limitNumberOfTransporters) {
		boolean old = this.limitNumberOfTransporters;
		this.limitNumberOfTransporters = limitNumberOfTransporters;
		firePropertyChange("Limit Number Of Transporters", old, limitNumberOfTransporters);
	}

	@Override
	public String getLimitNumberOfTransportersCodeValue() {
		return getCode("Limit Number Of Transporters Code");
	}

	@Override
	public void setLimitNumberOfTransportersCodeValue(String limitNumberOfTransportersCodeValue) {
		setCode("Limit Number Of Transporters Code", limitNumberOfTransportersCodeValue);
	}

	@Override
	public int getLimitNumberOfTransportersValue() {
		return limitNumberOfTransportersValue;
	}

	@Override
	public void setLimitNumberOfTransportersValue(int limitNumberOfTransportersValue) {
		int old = this.limitNumberOfTransportersValue;
		this.limitNumberOfTransportersValue = limitNumberOfTransportersValue;
		firePropertyChange("Limit Number Of Transporters Value", old, limitNumberOfTransportersValue);
	}

	@Override
	public Integer getLineColor() {
		// Boxed, so the setter also accepts null.
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public String getLineColorCode() {
		// The colour given as code is kept under its own key, separate from the Integer field.
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
	}

	@Override
	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	@Override
	public void setLineMaterial(MaterialEnum lineMaterial) {
		MaterialEnum old = this.lineMaterial;
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}

	@Override
	public double getLineWidth() {
		return lineWidth;
	}

	@Override
	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	@Override
	public String getLineWidthCode() {
		return getCode("Line Width Code");
	}

	@Override
	public void setLineWidthCode(String lineWidthCode) {
		setCode("Line Width Code", lineWidthCode);
	}

	@Override
	public PathTypeEnum getPathType() {
		return pathType;
	}

	@Override
	public void setPathType(PathTypeEnum pathType) {
		PathTypeEnum old = this.pathType;
		this.pathType = pathType;
		firePropertyChange("Path Type", old, pathType);
	}

	@Override
	public boolean isSpeedLimit() {
		return speedLimit;
	}

	@Override
	public void setSpeedLimit(boolean speedLimit) {
		boolean old = this.speedLimit;
		this.speedLimit = speedLimit;
		firePropertyChange("Speed Limit", old, speedLimit);
	}

	@Override
	public ICodeUnitValue<?, SpeedUnits> getSpeedLimitValue() {
		return speedLimitValue;
	}

	@Override
	public void setSpeedLimitValue(ICodeUnitValue<?, SpeedUnits> speedLimitValue) {
		ICodeUnitValue<?, SpeedUnits> old = this.speedLimitValue;
		this.speedLimitValue = speedLimitValue;
		firePropertyChange("Speed Limit Value", old, speedLimitValue);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getWidth() {
		return width;
	}

	@Override
	public void setWidth(IUnitValue<Double, LengthUnits> width) {
		IUnitValue<Double, LengthUnits> old = this.width;
		this.width = width;
		// Accepts any value object, null included, and fires an event with the old and new
		// objects.
		firePropertyChange("Width", old, width);
	}

	@Override
	public List<RoadSegment> getSegments() {
		// Built on each call from getPointList; nothing is cached here.
		return SegmentModelImpl.segmentsOf(getPointList());
	}

	/**
	 * @return the network the element lies in, or {@code null}
	 */
	@Override
	public OMNetwork getNetwork() {
		// Any parent that is not an OMNetwork, or no parent at all, gives null.
		return getParent() instanceof OMNetwork network ? network : null;
	}

	public void setPointList3D(PointList3D pointList) {
		// Goes through setPointList rather than writing the field, so the two-point check and the
		// change event also apply to 3D input.
		setPointList(toPointList(pointList));
	}
}
