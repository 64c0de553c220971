/*
 * Holds one bridge of an overhead crane: its color, a parking position and a trolley location,
 * each with a setter that fires a property change. getCrane finds the owning crane from the
 * parent.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A bridge of an overhead crane: it stands at a place on the runway, its trolley at a place along it.
 */
public class OverheadCraneBridge extends AbstractMarkup implements OMOverheadCraneBridge {

	private Integer color;

	/**
	 * Both positions start at 0 m and have no widget or section, so they get no editor.
	 */
	@Property("BRIDGE_PARKING_POSITION")
	private IUnitValue<Double, LengthUnits> parkingPosition = new UnitValue<>(0.0, LengthUnits.METER);

	@Property("TROLLEY_LOCATION")
	private IUnitValue<Double, LengthUnits> trolleyLocation = new UnitValue<>(0.0, LengthUnits.METER);

	public OverheadCraneBridge() {
		super();
	}

	public OverheadCraneBridge(String name) {
		super(name);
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
	public IUnitValue<Double, LengthUnits> getParkingPosition() {
		return parkingPosition;
	}

	@Override
	public void setParkingPosition(IUnitValue<Double, LengthUnits> parkingPosition) {
		IUnitValue<Double, LengthUnits> old = this.parkingPosition;
		this.parkingPosition = parkingPosition;
		firePropertyChange("BRIDGE_PARKING_POSITION", old, parkingPosition);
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
	public OMOverheadCrane getCrane() {
		// Pattern matching with instanceof returns null when there is no parent, since instanceof
		// is false for null, and also when the parent is some other type.
		return getParent() instanceof OMOverheadCrane crane ? crane : null;
	}
}
