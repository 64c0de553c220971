package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMRobotLink;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.List;

/**
 * A robot arm: it picks items within its reach and places them.
 */
public class Robot extends AbstractMarkup implements OMRobot, IMarkupWithBlockedZone {

	private double blockedZoneAngle;

	private double blockedZoneStartAngle;

	private Integer endEffectorColor;

	private double initialEndEffectorX;

	private double initialEndEffectorY;

	private double initialEndEffectorZ;

	private OMLibraryElementController libraryController;

	private Integer linksColor;

	private List<OMRobotLink> linksLength;

	private IUnitValue<Double, LengthUnits> maximumArmReach = new UnitValue<>(2.0, LengthUnits.METER);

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
		double old = this.blockedZoneAngle;
		this.blockedZoneAngle = blockedZoneAngle;
		firePropertyChange("Blocked Zone Angle", old, blockedZoneAngle);
	}

	@Override
	public double getBlockedZoneStartAngle() {
		return blockedZoneStartAngle;
	}

	@Override
	public void setBlockedZoneStartAngle(double blockedZoneStartAngle) {
		double old = this.blockedZoneStartAngle;
		this.blockedZoneStartAngle = blockedZoneStartAngle;
		firePropertyChange("Blocked Zone Start Angle", old, blockedZoneStartAngle);
	}

	@Override
	public String getEndEffectorColorCode() {
		return getCode("End Effector Color Code");
	}

	@Override
	public void setEndEffectorColorCode(String endEffectorColorCode) {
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
		firePropertyChange("Initial End Effector X", old, initialEndEffectorX);
	}

	@Override
	public double getInitialEndEffectorY() {
		return initialEndEffectorY;
	}

	@Override
	public void setInitialEndEffectorY(double initialEndEffectorY) {
		double old = this.initialEndEffectorY;
		this.initialEndEffectorY = initialEndEffectorY;
		firePropertyChange("Initial End Effector Y", old, initialEndEffectorY);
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
		firePropertyChange("Links Color", old, linksColor);
	}

	@Override
	public List<OMRobotLink> getLinksLength() {
		return linksLength;
	}

	@Override
	public void setLinksLength(List<OMRobotLink> linksLength) {
		List<OMRobotLink> old = this.linksLength;
		this.linksLength = linksLength;
		firePropertyChange("Links Length", old, linksLength);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getMaximumArmReach() {
		return maximumArmReach;
	}

	@Override
	public void setMaximumArmReach(IUnitValue<Double, LengthUnits> maximumArmReach) {
		IUnitValue<Double, LengthUnits> old = this.maximumArmReach;
		this.maximumArmReach = maximumArmReach;
		firePropertyChange("Maximum Arm Reach", old, maximumArmReach);
	}

	@Override
	public boolean isBlockedZoneEnabled() {
		return blockedZoneEnabled;
	}

	@Override
	public void setBlockedZoneEnabled(boolean blockedZoneEnabled) {
		boolean old = this.blockedZoneEnabled;
		this.blockedZoneEnabled = blockedZoneEnabled;
		firePropertyChange("Blocked Zone Enabled", old, blockedZoneEnabled);
	}

	@Override
	public String getFullLibraryClassName() {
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
		return libraryController != null ? List.of(libraryController) : List.of();
	}
}
