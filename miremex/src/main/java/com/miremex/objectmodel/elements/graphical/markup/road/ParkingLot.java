/*
 * A parking lot beside a road, described by a space count, a space length, a parking type, a space
 * angle and an optional forced-leaving timeout. The @TopAdjacent values link its properties in a
 * chain: On Forward Side, angle, timeout, count, length, type and then Force Leaving. Each setter
 * stores the value as given, without range checks, and fires a change event under the field's
 * @Property name.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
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

/**
 * A parking lot beside a road: a number of parking spaces of a length, parallel or at an angle to the
 * road; cars may be made to leave after a timeout.
 */
public class ParkingLot extends AbstractSideRoadMarkup<Road> implements OMParkingLot {

	/**
	 * The field name differs from its property string "Parking Space Angle", which is the name the
	 * setter fires; the angle starts at 0.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Forward Side")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.PARKING_SPACE_ANGLE)
	@Property("Parking Space Angle")
	private int diagonalParkingAngle;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Parking Space Angle")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Force Leaving", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.FORCE_LEAVING_TIMEOUT)
	@Property("Force Leaving Timeout")
	private IUnitValue<Double, TimeUnits> forceLeavingTimeout = new UnitValue<>(1.0, TimeUnits.HOUR);

	/**
	 * Starts at 5; the setter does not reject zero or negative counts.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Force Leaving Timeout")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.PARKING_SPACE_COUNT)
	@Property("Parking Space Count")
	private int parkingSpaceCount = 5;

	/**
	 * Each lot gets its own 5.0-meter UnitValue.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Parking Space Count")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.PARKING_SPACE_LENGTH)
	@Property("Parking Space Length")
	private IUnitValue<Double, LengthUnits> parkingSpaceLength = new UnitValue<>(5.0, LengthUnits.METER);

	/**
	 * Defaults to PARALLEL rather than null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Parking Space Length")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TYPE)
	@Property("Type")
	private ParkingTypeEnum type = ParkingTypeEnum.PARALLEL;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.FORCE_LEAVING)
	@Property("Force Leaving")
	private boolean forceLeaving;

	public ParkingLot() {
		super();
	}

	public ParkingLot(String name) {
		super(name);
	}

	@Override
	public int getDiagonalParkingAngle() {
		return diagonalParkingAngle;
	}

	@Override
	public void setDiagonalParkingAngle(int diagonalParkingAngle) {
		int old = this.diagonalParkingAngle;
		this.diagonalParkingAngle = diagonalParkingAngle;
		// The event uses the property string rather than the field name, so listeners keyed on
		// "Parking Space Angle" receive it.
		firePropertyChange("Parking Space Angle", old, diagonalParkingAngle);
	}

	@Override
	public IUnitValue<Double, TimeUnits> getForceLeavingTimeout() {
		return forceLeavingTimeout;
	}

	@Override
	public void setForceLeavingTimeout(IUnitValue<Double, TimeUnits> forceLeavingTimeout) {
		IUnitValue<Double, TimeUnits> old = this.forceLeavingTimeout;
		this.forceLeavingTimeout = forceLeavingTimeout;
		// The given object is stored without a copy or null check; the old one travels in the
		// event.
		firePropertyChange("Force Leaving Timeout", old, forceLeavingTimeout);
	}

	@Override
	public int getParkingSpaceCount() {
		return parkingSpaceCount;
	}

	@Override
	public void setParkingSpaceCount(int parkingSpaceCount) {
		int old = this.parkingSpaceCount;
		this.parkingSpaceCount = parkingSpaceCount;
		// Stored as given, and the old count goes in the event.
		firePropertyChange("Parking Space Count", old, parkingSpaceCount);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getParkingSpaceLength() {
		return parkingSpaceLength;
	}

	@Override
	public void setParkingSpaceLength(IUnitValue<Double, LengthUnits> parkingSpaceLength) {
		IUnitValue<Double, LengthUnits> old = this.parkingSpaceLength;
		this.parkingSpaceLength = parkingSpaceLength;
		firePropertyChange("Parking Space Length", old, parkingSpaceLength);
	}

	@Override
	public ParkingTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(ParkingTypeEnum type) {
		ParkingTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	@Override
	public boolean isForceLeaving() {
		return forceLeaving;
	}

	@Override
	public void setForceLeaving(boolean forceLeaving) {
		boolean old = this.forceLeaving;
		this.forceLeaving = forceLeaving;
		firePropertyChange("Force Leaving", old, forceLeaving);
	}
}
