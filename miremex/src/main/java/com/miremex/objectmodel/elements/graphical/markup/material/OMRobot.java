package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMRobotLink;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.List;

/**
 * Robot arm markup: link lengths, maximum reach, link and end effector colors, the initial end
 * effector point and a blocked zone used in trajectory planning. It is driven through a library
 * element controller.
 */
public interface OMRobot extends ILibraryControlledElement, OMAbstractMarkup  {
	/**
	 * Lengths links for each element of the robot arm.
	 */
	List<OMRobotLink> getLinksLength();
	/**
	 * Lengths links for each element of the robot arm.
	 */
	void setLinksLength(List<OMRobotLink> linksLength);
	/**
	 * Maximum reach of the robot arm.
	 */
	IUnitValue<Double, LengthUnits> getMaximumArmReach();
	/**
	 * Maximum reach of the robot arm.
	 */
	void setMaximumArmReach(IUnitValue<Double, LengthUnits> maximumArmReach);
	
	
	/**
	 * Gets the color of the robot's link.
	 * This property represents the color used for drawing the robot's link in 3D mode.
	 */
    Integer getLinksColor();

    /**
     * Sets the color of the robot's link.
     * This property represents the color used for drawing the robot's link in 3D mode.
     */
    void setLinksColor(Integer linksColor);

    /**
     * Gets the color code of the robot's link.
     * Color Code is an alternative way to assign the color used for drawing the robot's link in 3D mode.
     */
    String getLinksColorCode();
    /**
     * Sets the color code of the robot's link.
     */
    void setLinksColorCode(String colorCode);
    
    /**
     * End effector color as an Integer. The string code below is its alternative, the same way the
     * link color has a color code.
     */
    Integer getEndEffectorColor();
    void setEndEffectorColor(Integer value);
    
    /**
     * String color code for the end effector, paired with the Integer value above.
     */
    String getEndEffectorColorCode();
    void setEndEffectorColorCode(String value);
    
    /**
     * Initial X of the end effector is a plain double, unlike arm reach, so no length unit travels
     * with the value.
     */
    double getInitialEndEffectorX();
    void setInitialEndEffectorX(double value);
    
    /**
     * Initial Y, a plain double like X, with no unit attached.
     */
    double getInitialEndEffectorY();
    void setInitialEndEffectorY(double value);
    
    /**
     * Initial Z, a plain double like X and Y, with no unit attached.
     */
    double getInitialEndEffectorZ();
    void setInitialEndEffectorZ(double value);
    
    /**
     * Getting the value indicating whether the blocked zone is enabled in the simulation.
     * 
     * If the value is true, the blocked zone will be considered when planning the trajectory.
     * If the value is false, the blocked zone will be ignored when planning the trajectory.
     *
     * @return A boolean value indicating whether the blocked zone is enabled. 
     */
    boolean isBlockedZoneEnabled();

    /**
     * Setting the value indicating whether the blocked zone is enabled in the simulation.
     * 
     * If the value is set to true, the blocked zone will be considered when planning the trajectory.
     * If the value is set to false, the blocked zone will be ignored when planning the trajectory.
     *
     * @param enabled - A boolean value indicating whether the blocked zone should be enabled. 
     */
    void setBlockedZoneEnabled(boolean enabled);

    /**
     * Get the angle of the starting point of the arc used to define the blocked zone.
     * The start angle defines the starting point of the arc and is given in degrees or radians measured to the positive x-axis. 
     * If the start angle is greater than the zone angle, the blocked zone will represent an exterior angle.
     *
     * @return The start angle of the arc defining the blocked zone. 
     */
    double getBlockedZoneStartAngle();

    /**
     * Sets the angle of the starting point of the arc used to define the blocked zone.
     * The start angle defines the starting point of the arc and is given in degrees or radians measured to the positive x-axis. 
     * If the start angle is greater than the zone angle, the blocked zone will represent an exterior angle.
     * 
     * @param startAngle angle of the starting point of the arc, either in degrees or radians, represents the starting point of the arc measured 
     * counterclockwise to the positive x-axis
     */
    void setBlockedZoneStartAngle(double startAngle);

    /**
     * Get the angle of the arc used to define the blocked zone.
     * The angle represents the central angle of the arc defining the blocked zone. 
     * When an interior angle, clockwise orientation is supported, and when an exterior angle, 
     * only counterclockwise orientation is supported.
     * 
     * @return The angle of the arc defining the blocked zone. 
     */
    double getBlockedZoneAngle();
    /**
     * Sets the angle of the arc used to define the blocked zone.
     * The angle represents the central angle of the arc defining the blocked zone. 
     * When an interior angle, clockwise orientation is supported, and when an exterior angle, 
     * only counterclockwise orientation is supported.
     * 
     * @param blockedZoneAngle - A double value indicating the angle of the blocked zone in degrees or radians depending on the unit of measure used to measure angles.
     */
    void setBlockedZoneAngle(double blockedZoneAngle);

    /** Get Library Controller. Markup will refer to the libraryElementController for obtaining
     *  generic parameter values.*/
    OMLibraryElementController getLibraryController();
    /**
     * Deprecated, while the getter above stays in normal use.
     */
    @Deprecated
	void setLibraryController(OMLibraryElementController libraryElementController);
    
    /** Get generic input parameter name*/
    String getInputGenericParameterName();
   
    /** Get controlling library class name */
	String getFullLibraryClassName();
}
