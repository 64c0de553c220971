/*
 * Describes a level gate as a line given by the offsets dX and dY, each with a change event named
 * after its field. It also holds the code of the gate it pairs with, kept through getCode/setCode.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A gate between levels: a line from (x, y) by (dx, dy); pedestrians that reach it go on at the gate
 * paired with it (the gate named by its code).
 */
public class LevelGate extends AbstractLevelLineElement implements OMLevelGate {

	/**
	 * Both offsets start at 0, so a new gate is a zero-length line until one of them is set.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.DX)
	@Property("dX")
	private double dX;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("dX")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.DY)
	@Property("dY")
	private double dY;

	public LevelGate() {
		super();
	}

	public LevelGate(String name) {
		super(name);
	}

	@Override
	public double getDX() {
		return dX;
	}

	@Override
	public void setDX(double dX) {
		double old = this.dX;
		this.dX = dX;
		// Offsets may be negative; nothing here checks their sign or size.
		firePropertyChange("dX", old, dX);
	}

	@Override
	public double getDY() {
		return dY;
	}

	@Override
	public void setDY(double dY) {
		double old = this.dY;
		this.dY = dY;
		firePropertyChange("dY", old, dY);
	}

	@Override
	public String getPairedGateCode() {
		// The pairing is held only as text; no lookup of the other gate happens in this class.
		return getCode("Paired Gate Code");
	}

	@Override
	public void setPairedGateCode(String pairedGateCode) {
		setCode("Paired Gate Code", pairedGateCode);
	}
}
