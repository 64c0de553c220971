/*
 * Bean-style model element for a robot arm. Each field has a getter and a setter; the setter
 * captures the old value, assigns the new one, then calls firePropertyChange with the same key
 * string the field's @Property declares. The general fields form one chain in which each
 * @TopAdjacent names the key of the field before it: from "Obstacle" through the blocked-zone
 * angles, the initial end-effector X, Y and Z, and the arm reach, to the blocked-zone switch. Each
 * of the two colors pairs an Integer field with a separate code string kept through the inherited
 * getCode/setCode. The library controller, when set, is the element's only child.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMRobotLink;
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
 * A robot arm: it picks items within its reach and places them.
 */
public class Robot extends AbstractMarkup implements OMRobot, IMarkupWithBlockedZone {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Hide(conditions = @Condition(propertyName = "CRANE_BLOCKED_ZONE_ENABLED", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.BLOCKED_ZONE_ANGLE)
	@Property("CRANE_BLOCKED_ZONE_ANGLE")
	private double blockedZoneAngle;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("CRANE_BLOCKED_ZONE_ANGLE")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Hide(conditions = @Condition(propertyName = "CRANE_BLOCKED_ZONE_ENABLED", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.BLOCKED_ZONE_START_ANGLE)
	@Property("CRANE_BLOCKED_ZONE_START_ANGLE")
	private double blockedZoneStartAngle;

	/**
	 * Null until set; the color's code text is not stored in this field but under the separate key
	 * "End Effector Color Code" through getCode/setCode.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.END_EFFECTOR_COLOR)
	@Property("End Effector Color")
	private Integer endEffectorColor;

	/**
	 * First of the three initial end-effector coordinates, all of which start at 0.0.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("CRANE_BLOCKED_ZONE_START_ANGLE")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.INITIAL_END_EFFECTOR_X)
	@Property("ROBOT_INITIAL_END_EFFECTOR_X")
	private double initialEndEffectorX;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("ROBOT_INITIAL_END_EFFECTOR_X")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.INITIAL_END_EFFECTOR_Y)
	@Property("ROBOT_INITIAL_END_EFFECTOR_Y")
	private double initialEndEffectorY;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("ROBOT_INITIAL_END_EFFECTOR_Y")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.INITIAL_END_EFFECTOR_Z)
	@Property("Initial End Effector Z")
	private double initialEndEffectorZ;

	private OMLibraryElementController libraryController;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("End Effector Color")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINKS_COLOR)
	@Property("ROBOT_LINKS_COLOR")
	private Integer linksColor;

	@Property("LINKS_LENGTH")
	private List<OMRobotLink> linksLength;

	/**
	 * The field initializer creates a new 2.0-meter UnitValue for each instance, so robots do not
	 * share one default object.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Initial End Effector Z")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.MAXIMUM_ARM_REACH)
	@Property("MAXIMUM_ARM_REACH")
	private IUnitValue<Double, LengthUnits> maximumArmReach = new UnitValue<>(2.0, LengthUnits.METER);

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("MAXIMUM_ARM_REACH")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.BLOCKED_ZONE_ENABLED)
	@Property("CRANE_BLOCKED_ZONE_ENABLED")
	private boolean blockedZoneEnabled;

	public Robot() {
		super();
	}

	public Robot(String name) {
		super(name);
	}

	@Override
	public double getBlockedZoneAngle() {
		return blockedZoneAngle;
	}

	@Override
	public void setBlockedZoneAngle(double blockedZoneAngle) {
		// The old value is read before the assignment so firePropertyChange gets the previous and
		// the new angle; every setter in this class keeps this order.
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
	public String getEndEffectorColorCode() {
		// Reads the code text under "End Effector Color Code", a key distinct from the Integer
		// field's "End Effector Color".
		return getCode("End Effector Color Code");
	}

	@Override
	public void setEndEffectorColorCode(String endEffectorColorCode) {
		// This method calls no firePropertyChange itself; it only hands the text to the inherited
		// setCode.
		setCode("End Effector Color Code", endEffectorColorCode);
	}

	@Override
	public Integer getEndEffectorColor() {
		return endEffectorColor;
	}

	@Override
	public void setEndEffectorColor(Integer endEffectorColor) {
		Integer old = this.endEffectorColor;
		this.endEffectorColor = endEffectorColor;
		firePropertyChange("End Effector Color", old, endEffectorColor);
	}

	@Override
	public double getInitialEndEffectorX() {
		return initialEndEffectorX;
	}

	@Override
	public void setInitialEndEffectorX(double initialEndEffectorX) {
		double old = this.initialEndEffectorX;
		this.initialEndEffectorX = initialEndEffectorX;
		firePropertyChange("ROBOT_INITIAL_END_EFFECTOR_X", old, initialEndEffectorX);
	}

	@Override
	public double getInitialEndEffectorY() {
		return initialEndEffectorY;
	}

	@Override
	public void setInitialEndEffectorY(double initialEndEffectorY) {
		double old = this.initialEndEffectorY;
		this.initialEndEffectorY = initialEndEffectorY;
		firePropertyChange("ROBOT_INITIAL_END_EFFECTOR_Y", old, initialEndEffectorY);
	}

	@Override
	public double getInitialEndEffectorZ() {
		return initialEndEffectorZ;
	}

	@Override
	public void setInitialEndEffectorZ(double initialEndEffectorZ) {
		double old = this.initialEndEffectorZ;
		this.initialEndEffectorZ = initialEndEffectorZ;
		firePropertyChange("Initial End Effector Z", old, initialEndEffectorZ);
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
	public String getLinksColorCode() {
		return getCode("Links Color Code");
	}

	@Override
	public void setLinksColorCode(String linksColorCode) {
		setCode("Links Color Code", linksColorCode);
	}

	@Override
	public Integer getLinksColor() {
		return linksColor;
	}

	@Override
	public void setLinksColor(Integer linksColor) {
		Integer old = this.linksColor;
		this.linksColor = linksColor;
		firePropertyChange("ROBOT_LINKS_COLOR", old, linksColor);
	}

	@Override
	public List<OMRobotLink> getLinksLength() {
		return linksLength;
	}

	@Override
	public void setLinksLength(List<OMRobotLink> linksLength) {
		List<OMRobotLink> old = this.linksLength;
		// The list reference is stored as given, so later edits made to that same list do not pass
		// through this setter.
		this.linksLength = linksLength;
		firePropertyChange("LINKS_LENGTH", old, linksLength);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getMaximumArmReach() {
		return maximumArmReach;
	}

	@Override
	public void setMaximumArmReach(IUnitValue<Double, LengthUnits> maximumArmReach) {
		IUnitValue<Double, LengthUnits> old = this.maximumArmReach;
		this.maximumArmReach = maximumArmReach;
		firePropertyChange("MAXIMUM_ARM_REACH", old, maximumArmReach);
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
		// The descriptor is named by a string literal, so the compiler does not check that the
		// class exists.
		return "com.miremex.libraries.material_handling.RobotDescriptor";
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
		// List.of rejects null, hence the check; with no controller the child list is empty, and
		// either list is unmodifiable.
		return libraryController != null ? List.of(libraryController) : List.of();
	}
}
