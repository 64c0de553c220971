/*
 * Describes a jib crane by type, jib angle and length, trolley location and crane height. The
 * lengths are Double values with LengthUnits, while the angles are plain doubles. Color and cabin
 * color each come as an Integer with a String code. A blocked zone is set by an enabled flag, a
 * start angle and an angle, and three Usd path strings are kept for hook, jib and trolley.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

public interface OMCrane extends ILibraryControlledElement, OMAbstractMarkup {

	/**
	 * The two zone angles and the enabled flag are set independently, and none of these setters
	 * changes another.
	 */
	double getBlockedZoneAngle();

	void setBlockedZoneAngle(double blockedZoneAngle);

	boolean isBlockedZoneEnabled();

	void setBlockedZoneEnabled(boolean blockedZoneEnabled);

	double getBlockedZoneStartAngle();

	void setBlockedZoneStartAngle(double blockedZoneStartAngle);

	Integer getCabinColor();

	void setCabinColor(Integer cabinColor);

	String getCabinColorCode();

	void setCabinColorCode(String cabinColorCode);

	Integer getColor();

	void setColor(Integer color);

	String getColorCode();

	void setColorCode(String colorCode);

	IUnitValue<Double, LengthUnits> getCraneHeight();

	void setCraneHeight(IUnitValue<Double, LengthUnits> craneHeight);

	String getFullLibraryClassName();

	String getInputGenericParameterName();

	double getJibAngle();

	void setJibAngle(double jibAngle);

	IUnitValue<Double, LengthUnits> getJibLength();

	void setJibLength(IUnitValue<Double, LengthUnits> jibLength);

	OMLibraryElementController getLibraryController();

	@Deprecated
	void setLibraryController(OMLibraryElementController controller);

	IUnitValue<Double, LengthUnits> getTrolleyLocation();

	void setTrolleyLocation(IUnitValue<Double, LengthUnits> trolleyLocation);

	/**
	 * Type uses JibCraneType, whose constants are industrial, towerCatHead and towerFlatTop.
	 */
	JibCraneType getType();

	void setType(JibCraneType type);

	String getUsdHookPath();

	void setUsdHookPath(String usdHookPath);

	String getUsdJibPath();

	void setUsdJibPath(String usdJibPath);

	String getUsdTrolleyPath();

	void setUsdTrolleyPath(String usdTrolleyPath);

}
