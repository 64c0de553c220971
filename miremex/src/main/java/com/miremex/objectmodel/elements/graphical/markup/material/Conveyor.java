/*
 * Holds a conveyor's geometry, styling, two ends, ordered children and library controller, and
 * derives segments, length and direction from them. Changing the source or target works as in
 * GISRoute: detach from the old end, attach to the new one through IConnectionEnd.connect, then
 * fire the event. A conveyor can also be an end itself, through connect and its own incoming and
 * outgoing lists. Children are kept by an OrderedChildren, and every insert carries the
 * acceptAsChild verdict. Segments and length come from SegmentModelImpl over the current point
 * list, and the bidirectional flag is read from the controller's parameters.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.SegmentModelImpl;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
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
 * A conveyor: a polyline in space (points relative to (x, y, z)) of a width, from a source to a
 * target (conveyor nodes or other conveyors). It holds the stations, spurs and positions placed
 * along it; its library block (the conveyor path) says whether it runs both ways.
 */
public class Conveyor extends AbstractMaterialMarkup implements OMConveyor, IConnectionEnd, ISegmentModel {

	/**
	 * Connections, such as other conveyors, whose target is this conveyor; only connect changes
	 * it.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	/**
	 * Ordered children, which also serve as the animation layer elements; getFollowingElement
	 * walks this order, so insert position matters.
	 */
	private final OrderedChildren<OMAbstractMarkup> children = new OrderedChildren<>(this, OMAbstractMarkup.class);

	private OMLibraryElementController libraryController;

	/** purple, the engine's colour of material handling markup ({@code ColorConstants.markupDefaultMaterialHandling}) */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor = 0xFF800080;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	/**
	 * The default is a GPointList3D built from a flat array of doubles; getPointList casts to
	 * GPointList, so any list given to setPointList must be a GPointList.
	 */
	@Property("pointlist changed")
	private OMPointList<OMPoint3D> pointList = new GPointList3D(new double[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 50, 0, 0, 50, 0, 0 });

	/**
	 * Changed only through setSource, which keeps both ends' connection lists in step.
	 */
	private IConnectable source;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Offset")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.STANDS_LEVEL)
	@Property("Stands Level")
	private double standsLevel;

	private IConnectable target;

	/**
	 * Defaults to 1.0 metres; getWidth returns this object itself.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private IUnitValue<Double, LengthUnits> width = new UnitValue<>(1.0, LengthUnits.METER);

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Stands Level")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CONROL_POINTS)
	@Property("Conrol Points")
	private boolean controlPoints;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Conrol Points")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.DRAW_STANDS)
	@Property("Draw Stands")
	private boolean drawStands;

	public Conveyor() {
		super();
	}

	public Conveyor(String name) {
		super(name);
	}

	@Override
	public OMLibraryElementController getLibraryController() {
		return libraryController;
	}

	@Override
	public void setLibraryController(OMLibraryElementController libraryController) {
		OMLibraryElementController old = this.libraryController;
		this.libraryController = libraryController;
		firePropertyChange("Library Controller", old, libraryController);
	}

	@Override
	public String getLineColorCode() {
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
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
	public GPointList<OMPoint3D> getPointList() {
		// An unchecked cast that throws ClassCastException if the stored list is not a GPointList.
		return (GPointList<OMPoint3D>) pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint3D> pointList) {
		OMPointList<OMPoint3D> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		// Detach from the old source before storing the new one, with in set to false because a
		// source lists this conveyor as outgoing; the event fires last, after both ends are
		// updated.
		IConnectionEnd.connect(old, this, false, false);
		this.source = source;
		IConnectionEnd.connect(source, this, false, true);
		firePropertyChange("Connection Source", old, source);
	}

	@Override
	public double getStandsLevel() {
		return standsLevel;
	}

	@Override
	public void setStandsLevel(double standsLevel) {
		double old = this.standsLevel;
		this.standsLevel = standsLevel;
		firePropertyChange("Stands Level", old, standsLevel);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		// Same order as setSource, with in set to true because a target lists this conveyor as
		// incoming.
		IConnectionEnd.connect(old, this, true, false);
		this.target = target;
		IConnectionEnd.connect(target, this, true, true);
		firePropertyChange("Connection Target", old, target);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getWidth() {
		return width;
	}

	@Override
	public void setWidth(IUnitValue<Double, LengthUnits> width) {
		IUnitValue<Double, LengthUnits> old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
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
	public boolean isDrawStands() {
		return drawStands;
	}

	@Override
	public void setDrawStands(boolean drawStands) {
		boolean old = this.drawStands;
		this.drawStands = drawStands;
		firePropertyChange("Draw Stands", old, drawStands);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Material markup and spurs may be children; this result is handed to OrderedChildren on
		// every insert.
		return element instanceof OMAbstractMaterialMarkup || element instanceof OMConveyorSpur;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// Passes no element to insert before, so the new child's place is left to how
		// OrderedChildren treats a null anchor.
		insertBefore(element, null);
	}

	@Override
	public List<OMAbstractMarkup> getAnimationLayerElements() {
		return children.list();
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return children.list();
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		return children.following(element);
	}

	@Override
	public void insertBefore(OMAbstractModelElement element, OMAbstractModelElement beforeThis) {
		// The acceptAsChild result travels with the element, so the check covers direct inserts as
		// well as addModelElement.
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

	@Override
	public String getFullLibraryClassName() {
		// Kept as plain text, so the compiler does not catch a rename of that class.
		return "com.miremex.libraries.material_handling.ConveyorPathDescriptor";
	}

	@Override
	public String getInputGenericParameterName() {
		return null;
	}

	@Override
	public String getOutputGenericParameterName() {
		return null;
	}

	@Override
	public boolean isBidirectional() {
		if (libraryController != null) {
			// Only the first parameter with the reversible name is read; any later one of the same
			// name is ignored.
			for (OMParamNameValue value : libraryController.getParamNameValues()) {
				if (REVERSIBLE_PARAMETER_NAME.equals(value.getName())) {
					// True only for a non-null value whose code is exactly "true"; a code of
					// "TRUE" or "1" gives false.
					return value.getValue() != null && "true".equals(value.getValue().getCode());
				}
			}
		}
		// Reached with no controller or no reversible parameter, so a conveyor is one-way by
		// default.
		return false;
	}

	@Override
	public List<RoadSegment> getSegments() {
		// Derived from the current point list on each call, so a new point list needs nothing else
		// reset.
		return SegmentModelImpl.segmentsOf(pointList);
	}

	/**
	 * @return the length along the points
	 */
	public double getLength() {
		return SegmentModelImpl.lengthOf(pointList);
	}

	public void setPointList3D(PointList3D pointList) {
		// Converts, then goes through setPointList, so the "pointlist changed" event fires as for
		// any other point list change.
		setPointList(toPointList(pointList));
	}

	/**
	 * Sets a property named as in the change events, through its setter.
	 *
	 * @throws IllegalArgumentException if the conveyor has no such property
	 */
	public void setPropertyValue(String propertyName, Object value) {
		ModelUtilities.setPropertyValue(this, propertyName, value);
	}
}
