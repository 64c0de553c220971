/*
 * Holds a lift markup element's size, colors, materials, platform drawing type and rotation, each
 * with a getter and a setter that fires a property change named as in its @Property string.
 * Besides these, the lift keeps two lists of connections, incoming and outgoing. connect is the
 * only method here that changes these lists. The read methods return either live read-only views
 * of the lists or a fresh combined copy. The optional library controller is the only child, and
 * getFullLibraryClassName names the descriptor for the library block.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A lift of a conveyor network: a platform that carries items between the conveyors that end at it
 * on different heights.
 */
public class Lift extends AbstractMaterialMarkup implements OMLift, IConnectionEnd {

	/**
	 * Final and owned by the lift. Changes arrive through connect, and the getters hand out
	 * read-only views of this list and of outgoing.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	/**
	 * Starts at 2 m. Together with width, also 2 m, this gives a 2 by 2 m footprint by default.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.DEPTH)
	@Property("Depth")
	private IUnitValue<Double, LengthUnits> depth = new UnitValue<>(2.0, LengthUnits.METER);

	/**
	 * A boxed Integer, so it starts as null. Its code string is kept under Fill Color Code through
	 * getCode and setCode.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.FILL_MATERIAL)
	@Property("Fill Material")
	private MaterialEnum fillMaterial;

	private OMLibraryElementController libraryController;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Material")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	/**
	 * Starts as FLAT and is chosen in a combo editor of the general section.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Offset")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.PLATFORM_TYPE)
	@Property("Platform Type")
	private LiftPlatformDrawingTypeEnum platformType = LiftPlatformDrawingTypeEnum.FLAT;

	/**
	 * A float edited in degrees by a single angle editor, and fired under Rotation.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Depth")
	@Widget(WidgetType.ANGLE_EDITOR_SINGLE_FLOAT)
	@Label(LabelsRepo.ROTATION)
	@Property("Rotation")
	private float rotation;

	/**
	 * Starts at 2 m, placed in the editor after Rotation.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private IUnitValue<Double, LengthUnits> width = new UnitValue<>(2.0, LengthUnits.METER);

	public Lift() {
		super();
	}

	public Lift(String name) {
		super(name);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getDepth() {
		return depth;
	}

	@Override
	public void setDepth(IUnitValue<Double, LengthUnits> depth) {
		IUnitValue<Double, LengthUnits> old = this.depth;
		this.depth = depth;
		firePropertyChange("Depth", old, depth);
	}

	@Override
	public String getFillColorCode() {
		return getCode("Fill Color Code");
	}

	@Override
	public void setFillColorCode(String fillColorCode) {
		setCode("Fill Color Code", fillColorCode);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	@Override
	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	@Override
	public void setFillMaterial(MaterialEnum fillMaterial) {
		MaterialEnum old = this.fillMaterial;
		this.fillMaterial = fillMaterial;
		firePropertyChange("Fill Material", old, fillMaterial);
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
	public LiftPlatformDrawingTypeEnum getPlatformType() {
		return platformType;
	}

	@Override
	public void setPlatformType(LiftPlatformDrawingTypeEnum platformType) {
		LiftPlatformDrawingTypeEnum old = this.platformType;
		this.platformType = platformType;
		firePropertyChange("Platform Type", old, platformType);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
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
	public Collection<IConnection> getIncomingConnections() {
		// unmodifiableList returns a live view. Later connect calls show through it, but an add or
		// remove by the caller throws UnsupportedOperationException.
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		// in true selects the incoming list, false the outgoing one. The add flag goes unchanged
		// to IConnectionEnd.update along with that list.
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}

	@Override
	public String getFullLibraryClassName() {
		return "com.miremex.libraries.material_handling.LiftDescriptor";
	}

	@Override
	public String getInputGenericParameterName() {
		return null;
	}

	@Override
	public String getOutputGenericParameterName() {
		return null;
	}

	/**
	 * @return the library controller, its only child
	 */
	@Override
	public List<OMAbstractModelElement> getChildren() {
		// List.of rejects null, so a lift without a controller returns an empty list.
		return libraryController != null ? List.of(libraryController) : List.of();
	}

	@Override
	public Collection<IConnection> getConnections() {
		// Builds a new list each call, with incoming connections first and then outgoing ones. For
		// example, 2 incoming and 1 outgoing give 3 entries in that order. A connection held in
		// both lists appears twice, and changes to the copy do not reach the lift.
		List<IConnection> connections = new ArrayList<>(incoming);
		connections.addAll(outgoing);
		return connections;
	}
}
