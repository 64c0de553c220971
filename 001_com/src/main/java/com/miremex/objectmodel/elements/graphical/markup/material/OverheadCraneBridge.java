package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A bridge of an overhead crane: it stands at a place on the runway, its trolley at a place along it.
 */
public class OverheadCraneBridge extends AbstractMarkup implements OMOverheadCraneBridge {

	private Integer color;

	private IUnitValue<Double, LengthUnits> parkingPosition;

	private IUnitValue<Double, LengthUnits> trolleyLocation;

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
		firePropertyChange("Color", old, color);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getParkingPosition() {
		return parkingPosition;
	}

	@Override
	public void setParkingPosition(IUnitValue<Double, LengthUnits> parkingPosition) {
		IUnitValue<Double, LengthUnits> old = this.parkingPosition;
		this.parkingPosition = parkingPosition;
		firePropertyChange("Parking Position", old, parkingPosition);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getTrolleyLocation() {
		return trolleyLocation;
	}

	@Override
	public void setTrolleyLocation(IUnitValue<Double, LengthUnits> trolleyLocation) {
		IUnitValue<Double, LengthUnits> old = this.trolleyLocation;
		this.trolleyLocation = trolleyLocation;
		firePropertyChange("Trolley Location", old, trolleyLocation);
	}

	@Override
	public OMOverheadCrane getCrane() {
		return getParent() instanceof OMOverheadCrane crane ? crane : null;
	}
}
