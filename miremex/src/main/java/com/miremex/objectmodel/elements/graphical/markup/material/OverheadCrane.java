/*
 * Holds an overhead crane markup element: its runway, bridge, height and color settings, plus an
 * ordered collection of bridge children. Each setting has a getter and a setter that fires a
 * change named by the field's @Property string. Some of these names differ from the field names
 * (Width, Length, CRANE_STYLE). Child management goes through an OrderedChildren store. Adding
 * passes through insertBefore together with the acceptAsChild test, and removing and moving go to
 * the store directly. getChildren, getAnimationLayerElements and getBridges all return the same
 * stored list, and the library controller is not among the children.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.Collection;
import java.util.List;

/**
 * An overhead crane: a runway of a length along which its bridges (with their trolleys) move.
 */
public class OverheadCrane extends AbstractMarkup implements OMOverheadCrane {

	/**
	 * The only store of bridges. getChildren, getAnimationLayerElements, getBridges and
	 * getNumberOfBridges all read children.list(), so they agree on the members and their order.
	 */
	private final OrderedChildren<OMOverheadCraneBridge> children = new OrderedChildren<>(this, OMOverheadCraneBridge.class);

	/**
	 * Starts at 1 m. It heads the general section's TopAdjacent chain, which then runs through
	 * BRIDGE_WIDTH, Crane Height, Width, GIRDER_TYPE, Length and CRANE_STYLE down to the Usd path
	 * fields.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.BRIDGE_SAFETY_GAP)
	@Property("BRIDGE_SAFETY_GAP")
	private IUnitValue<Double, LengthUnits> bridgeSafetyGap = new UnitValue<>(1.0, LengthUnits.METER);

	/**
	 * Starts at 2 m.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("BRIDGE_SAFETY_GAP")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.BRIDGE_WIDTH)
	@Property("BRIDGE_WIDTH")
	private IUnitValue<Double, LengthUnits> bridgeWidth = new UnitValue<>(2.0, LengthUnits.METER);

	/**
	 * Fired under CRANE_COLOR_PROP, the same string that Crane and OverheadCraneBridge use.
	 * trolleyColor's TopAdjacent refers to it.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.COLOR)
	@Property("CRANE_COLOR_PROP")
	private Integer color;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("BRIDGE_WIDTH")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.CRANE_HEIGHT)
	@Property("Crane Height")
	private IUnitValue<Double, LengthUnits> craneHeight = new UnitValue<>(10.0, LengthUnits.METER);

	/**
	 * Its property string is Width, not a crane-specific name. setCraneWidth fires Width, and
	 * girderType's TopAdjacent points here through that string. Starts at 20 m.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Crane Height")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.CRANE_WIDTH)
	@Property("Width")
	private IUnitValue<Double, LengthUnits> craneWidth = new UnitValue<>(20.0, LengthUnits.METER);

	/**
	 * Starts as singleFlat and is chosen in a combo editor.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Width")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.GIRDER_TYPE)
	@Property("GIRDER_TYPE")
	private OverheadCraneGirderType girderType = OverheadCraneGirderType.singleFlat;

	private OMLibraryElementController libraryController;

	/**
	 * A float edited in degrees, placed in the position section after Z.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.ANGLE_EDITOR_SINGLE_FLOAT)
	@Label(LabelsRepo.ROTATION)
	@Property("Rotation")
	private float rotation;

	/**
	 * Its property string is Length, and setRunwayLength fires that name. type's TopAdjacent
	 * refers to it. Starts at 40 m.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("GIRDER_TYPE")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.LENGTH)
	@Property("Length")
	private IUnitValue<Double, LengthUnits> runwayLength = new UnitValue<>(40.0, LengthUnits.METER);

	/**
	 * A boxed Integer that starts null. Its code string is kept under Trolley Color Code.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("CRANE_COLOR_PROP")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.TROLLEY_COLOR)
	@Property("CRANE_TROLLEY_COLOR_PROP")
	private Integer trolleyColor;

	/**
	 * Its property string is CRANE_STYLE, which setType fires. Starts as bridge.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Length")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TYPE)
	@Property("CRANE_STYLE")
	private OverheadCraneType type = OverheadCraneType.bridge;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("CRANE_STYLE")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.USD_BRIDGE_PATH)
	@Property("Usd Bridge Path")
	private String usdBridgePath;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Usd Bridge Path")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.USD_HOOK_PATH)
	@Property("Usd Hook Path")
	private String usdHookPath;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Usd Hook Path")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.USD_TROLLEY_PATH)
	@Property("Usd Trolley Path")
	private String usdTrolleyPath;

	public OverheadCrane() {
		super();
	}

	public OverheadCrane(String name) {
		super(name);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getBridgeSafetyGap() {
		return bridgeSafetyGap;
	}

	@Override
	public void setBridgeSafetyGap(IUnitValue<Double, LengthUnits> bridgeSafetyGap) {
		IUnitValue<Double, LengthUnits> old = this.bridgeSafetyGap;
		this.bridgeSafetyGap = bridgeSafetyGap;
		firePropertyChange("BRIDGE_SAFETY_GAP", old, bridgeSafetyGap);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getBridgeWidth() {
		return bridgeWidth;
	}

	@Override
	public void setBridgeWidth(IUnitValue<Double, LengthUnits> bridgeWidth) {
		IUnitValue<Double, LengthUnits> old = this.bridgeWidth;
		this.bridgeWidth = bridgeWidth;
		firePropertyChange("BRIDGE_WIDTH", old, bridgeWidth);
	}

	@Override
	public String getColorCode() {
		return getCode("Color Code");
	}

	@Override
	public void setColorCode(String colorCode) {
		setCode("Color Code", colorCode);
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("CRANE_COLOR_PROP", old, color);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getCraneHeight() {
		return craneHeight;
	}

	@Override
	public void setCraneHeight(IUnitValue<Double, LengthUnits> craneHeight) {
		IUnitValue<Double, LengthUnits> old = this.craneHeight;
		this.craneHeight = craneHeight;
		firePropertyChange("Crane Height", old, craneHeight);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getCraneWidth() {
		return craneWidth;
	}

	@Override
	public void setCraneWidth(IUnitValue<Double, LengthUnits> craneWidth) {
		IUnitValue<Double, LengthUnits> old = this.craneWidth;
		this.craneWidth = craneWidth;
		// Fires Width, the property string of the craneWidth field.
		firePropertyChange("Width", old, craneWidth);
	}

	@Override
	public OverheadCraneGirderType getGirderType() {
		return girderType;
	}

	@Override
	public void setGirderType(OverheadCraneGirderType girderType) {
		OverheadCraneGirderType old = this.girderType;
		this.girderType = girderType;
		firePropertyChange("GIRDER_TYPE", old, girderType);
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
	public IUnitValue<Double, LengthUnits> getRunwayLength() {
		return runwayLength;
	}

	@Override
	public void setRunwayLength(IUnitValue<Double, LengthUnits> runwayLength) {
		IUnitValue<Double, LengthUnits> old = this.runwayLength;
		this.runwayLength = runwayLength;
		firePropertyChange("Length", old, runwayLength);
	}

	@Override
	public String getTrolleyColorCode() {
		return getCode("Trolley Color Code");
	}

	@Override
	public void setTrolleyColorCode(String trolleyColorCode) {
		setCode("Trolley Color Code", trolleyColorCode);
	}

	@Override
	public Integer getTrolleyColor() {
		return trolleyColor;
	}

	@Override
	public void setTrolleyColor(Integer trolleyColor) {
		Integer old = this.trolleyColor;
		this.trolleyColor = trolleyColor;
		firePropertyChange("CRANE_TROLLEY_COLOR_PROP", old, trolleyColor);
	}

	@Override
	public OverheadCraneType getType() {
		return type;
	}

	@Override
	public void setType(OverheadCraneType type) {
		OverheadCraneType old = this.type;
		this.type = type;
		firePropertyChange("CRANE_STYLE", old, type);
	}

	@Override
	public String getUsdBridgePath() {
		return usdBridgePath;
	}

	@Override
	public void setUsdBridgePath(String usdBridgePath) {
		String old = this.usdBridgePath;
		this.usdBridgePath = usdBridgePath;
		firePropertyChange("Usd Bridge Path", old, usdBridgePath);
	}

	@Override
	public String getUsdHookPath() {
		return usdHookPath;
	}

	@Override
	public void setUsdHookPath(String usdHookPath) {
		String old = this.usdHookPath;
		this.usdHookPath = usdHookPath;
		firePropertyChange("Usd Hook Path", old, usdHookPath);
	}

	@Override
	public String getUsdTrolleyPath() {
		return usdTrolleyPath;
	}

	@Override
	public void setUsdTrolleyPath(String usdTrolleyPath) {
		String old = this.usdTrolleyPath;
		this.usdTrolleyPath = usdTrolleyPath;
		firePropertyChange("Usd Trolley Path", old, usdTrolleyPath);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Accepts only OMOverheadCraneBridge instances, so any other element type is refused.
		return element instanceof OMOverheadCraneBridge;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// Routes through insertBefore with a null anchor, so the acceptAsChild result also goes
		// with every plain add.
		insertBefore(element, null);
	}

	@Override
	public List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements() {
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
		// Passes whether the element is a bridge to the store as the third argument, together with
		// the anchor.
		children.insertBefore(element, beforeThis, acceptAsChild(element));
	}

	@Override
	public void moveBefore(OMAbstractModelElement element, OMAbstractModelElement beforeThis) {
		// Unlike insertBefore, this does not compute acceptAsChild. The move goes straight to the
		// store.
		children.moveBefore(element, beforeThis);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// Returns the store's own result for the removal.
		return children.remove(element);
	}

	@Override
	public String getFullLibraryClassName() {
		return "com.miremex.libraries.material_handling.OverheadCraneDescriptor";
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
	public List<OMOverheadCraneBridge> getBridges() {
		return children.list();
	}

	@Override
	public int getNumberOfBridges() {
		// Counts the current list. For example, after two bridges are added and one is removed, it
		// returns 1.
		return children.list().size();
	}
}
