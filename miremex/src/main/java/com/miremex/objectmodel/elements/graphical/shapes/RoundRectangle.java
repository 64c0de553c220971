/*
 * Adds a corner radius to the inherited rectangle. The radius is kept both as a plain number and
 * as an alternative code text stored under the key "Radius Code". The setter reports each change
 * under "Arc Radius", the same name the field's @Property carries.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A rectangle with rounded corners of the given radius.
 */
public class RoundRectangle extends Rectangle implements OMRoundRectangle {

	/**
	 * Defaults to 10. The dualWith value "Radius Code" is also the key used by getRadiusCode and
	 * setRadiusCode, so the two strings must change together.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Height")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Radius Code")
	@Label(LabelsRepo.ARC_RADIUS)
	@Property("Arc Radius")
	private double arcRadius = 10;

	public RoundRectangle() {
		super();
	}

	public RoundRectangle(String name) {
		super(name);
	}

	@Override
	public double getArcRadius() {
		return arcRadius;
	}

	@Override
	public void setArcRadius(double arcRadius) {
		double old = this.arcRadius;
		this.arcRadius = arcRadius;
		firePropertyChange("Arc Radius", old, arcRadius);
	}

	@Override
	public String getRadiusCode() {
		return getCode("Radius Code");
	}

	@Override
	public void setRadiusCode(String radiusCode) {
		setCode("Radius Code", radiusCode);
	}
}
