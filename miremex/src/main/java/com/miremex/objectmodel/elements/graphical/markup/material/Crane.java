/*
 * Holds the editable settings of a crane markup element in annotated fields, each read by a getter
 * and replaced by a setter that then fires a property change. The @Section, @Widget, @Label and
 * @Property annotations place each field in an editor, and @TopAdjacent and @Hide refer to other
 * fields by their @Property strings. Color codes are not fields: they go through the inherited
 * getCode and setCode under string keys. The library controller is the only element that
 * getChildren returns, and getFullLibraryClassName gives a fixed descriptor class name for the
 * library block.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;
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

import java.util.List;

/**
 * A jib crane: an arm that turns about its place and carries items within its reach.
 */
public class Crane extends AbstractMarkup implements OMCrane, IMarkupWithBlockedZone {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Hide(conditions = @Condition(propertyName = "CRANE_BLOCKED_ZONE_ENABLED", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.BLOCKED_ZONE_ANGLE)
	@Property("CRANE_BLOCKED_ZONE_ANGLE")
	private double blockedZoneAngle;

	/**
	 * Carries the same Hide condition as blockedZoneAngle, so both angle editors depend on the one
	 * CRANE_BLOCKED_ZONE_ENABLED checkbox.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("CRANE_BLOCKED_ZONE_ANGLE")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Hide(conditions = @Condition(propertyName = "CRANE_BLOCKED_ZONE_ENABLED", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.BLOCKED_ZONE_START_ANGLE)
	@Property("CRANE_BLOCKED_ZONE_START_ANGLE")
	private double blockedZoneStartAngle;

	/**
	 * A boxed Integer, so it starts as null and may be set back to null. Its code string is kept
	 * under the Cabin Color Code key, not in this field.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.CABIN_COLOR)
	@Property("Cabin Color")
	private Integer cabinColor;

	/**
	 * Uses the property string CRANE_COLOR_PROP, which OverheadCrane and OverheadCraneBridge also
	 * fire for their colors.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Cabin Color")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.COLOR)
	@Property("CRANE_COLOR_PROP")
	private Integer color;

	/**
	 * Starts at 10 m. The setter swaps the whole unit value object rather than changing its
	 * number, so listeners get the old and new objects.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("CRANE_BLOCKED_ZONE_START_ANGLE")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.CRANE_HEIGHT)
	@Property("Crane Height")
	private IUnitValue<Double, LengthUnits> craneHeight = new UnitValue<>(10.0, LengthUnits.METER);

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Crane Height")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.JIB_ANGLE)
	@Property("CRANE_JIB_ANGLE")
	private double jibAngle;

	/**
	 * Starts at 10 m, the same default as craneHeight.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("CRANE_JIB_ANGLE")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.JIB_LENGTH)
	@Property("CRANE_JIB_LENGTH")
	private IUnitValue<Double, LengthUnits> jibLength = new UnitValue<>(10.0, LengthUnits.METER);

	private OMLibraryElementController libraryController;

	/**
	 * Starts at 5 m, half the default 10 m jib length. setTrolleyLocation does not compare the
	 * value with jibLength.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("CRANE_JIB_LENGTH")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.TROLLEY_LOCATION)
	@Property("TROLLEY_LOCATION")
	private IUnitValue<Double, LengthUnits> trolleyLocation = new UnitValue<>(5.0, LengthUnits.METER);

	/**
	 * Starts as industrial and is picked from a combo editor.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("TROLLEY_LOCATION")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TYPE)
	@Property("Type")
	private JibCraneType type = JibCraneType.industrial;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Type")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.USD_HOOK_PATH)
	@Property("Usd Hook Path")
	private String usdHookPath;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Usd Hook Path")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.USD_JIB_PATH)
	@Property("Usd Jib Path")
	private String usdJibPath;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Usd Jib Path")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.USD_TROLLEY_PATH)
	@Property("Usd Trolley Path")
	private String usdTrolleyPath;

	/**
	 * Starts false, which is the value that the Hide conditions on both blocked-zone angle fields
	 * test for.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Usd Trolley Path")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.BLOCKED_ZONE_ENABLED)
	@Property("CRANE_BLOCKED_ZONE_ENABLED")
	private boolean blockedZoneEnabled;

	public Crane() {
		super();
	}

	public Crane(String name) {
		super(name);
	}

	@Override
	public double getBlockedZoneAngle() {
		return blockedZoneAngle;
	}

	@Override
	public void setBlockedZoneAngle(double blockedZoneAngle) {
		// The old value is read before the assignment so that the event carries both values. Every
		// setter here follows this read, assign, fire order and uses its field's @Property string
		// as the event name.
		double old = this.blockedZoneAngle;
		this.blockedZoneAngle = blockedZoneAngle;
		firePropertyChange("CRANE_BLOCKED_ZONE_ANGLE", old, blockedZoneAngle);
	}

	@Override
	public double getBlockedZoneStartAngle() {
		return blockedZoneStartAngle;
	}

	@Override
	public void setBlockedZoneStartAngle(double blockedZoneStartAngle) {
		double old = this.blockedZoneStartAngle;
		this.blockedZoneStartAngle = blockedZoneStartAngle;
		firePropertyChange("CRANE_BLOCKED_ZONE_START_ANGLE", old, blockedZoneStartAngle);
	}

	@Override
	public String getCabinColorCode() {
		// The code is stored under its own key in the inherited code store, apart from the
		// cabinColor field and its Cabin Color event.
		return getCode("Cabin Color Code");
	}

	@Override
	public void setCabinColorCode(String cabinColorCode) {
		setCode("Cabin Color Code", cabinColorCode);
	}

	@Override
	public Integer getCabinColor() {
		return cabinColor;
	}

	@Override
	public void setCabinColor(Integer cabinColor) {
		Integer old = this.cabinColor;
		this.cabinColor = cabinColor;
		firePropertyChange("Cabin Color", old, cabinColor);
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
	public double getJibAngle() {
		return jibAngle;
	}

	@Override
	public void setJibAngle(double jibAngle) {
		double old = this.jibAngle;
		this.jibAngle = jibAngle;
		firePropertyChange("CRANE_JIB_ANGLE", old, jibAngle);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getJibLength() {
		return jibLength;
	}

	@Override
	public void setJibLength(IUnitValue<Double, LengthUnits> jibLength) {
		IUnitValue<Double, LengthUnits> old = this.jibLength;
		this.jibLength = jibLength;
		firePropertyChange("CRANE_JIB_LENGTH", old, jibLength);
	}

	@Override
	public OMLibraryElementController getLibraryController() {
		return libraryController;
	}

	@Override
	public void setLibraryController(OMLibraryElementController libraryController) {
		OMLibraryElementController old = this.libraryController;
		this.libraryController = libraryController;
		// Fires Library Controller even though the field has no @Property annotation, so listeners
		// still see a controller being swapped.
		firePropertyChange("Library Controller", old, libraryController);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getTrolleyLocation() {
		return trolleyLocation;
	}

	@Override
	public void setTrolleyLocation(IUnitValue<Double, LengthUnits> trolleyLocation) {
		IUnitValue<Double, LengthUnits> old = this.trolleyLocation;
		this.trolleyLocation = trolleyLocation;
		firePropertyChange("TROLLEY_LOCATION", old, trolleyLocation);
	}

	@Override
	public JibCraneType getType() {
		return type;
	}

	@Override
	public void setType(JibCraneType type) {
		JibCraneType old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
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
	public String getUsdJibPath() {
		return usdJibPath;
	}

	@Override
	public void setUsdJibPath(String usdJibPath) {
		String old = this.usdJibPath;
		this.usdJibPath = usdJibPath;
		firePropertyChange("Usd Jib Path", old, usdJibPath);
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
	public boolean isBlockedZoneEnabled() {
		return blockedZoneEnabled;
	}

	@Override
	public void setBlockedZoneEnabled(boolean blockedZoneEnabled) {
		boolean old = this.blockedZoneEnabled;
		this.blockedZoneEnabled = blockedZoneEnabled;
		firePropertyChange("CRANE_BLOCKED_ZONE_ENABLED", old, blockedZoneEnabled);
	}

	@Override
	public String getFullLibraryClassName() {
		// A fixed descriptor class name. Both generic parameter name getters below return null for
		// this element.
		return "com.miremex.libraries.material_handling.JibCraneDescriptor";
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
		// The null check is needed because List.of throws NullPointerException on a null element.
		// Both branches give immutable lists, so callers cannot add children through the result.
		return libraryController != null ? List.of(libraryController) : List.of();
	}
}
