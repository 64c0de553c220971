/*
 * Holds the settings for drawing an embedded object's agents inside the agent type that contains
 * them: the owner, a drawing mode, a scale type, two scale values and a latitude and longitude.
 * Each setter first stores the new value and then calls firePropertyChange with the old and new
 * values, so listeners that read the getter see the change. The scale code has no field of its own
 * and is kept through the inherited getCode and setCode under the key "Scale Code".
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * Where the agents of an embedded object are drawn in the presentation of the agent type that
 * holds them: a position (or latitude and longitude on a map), a rotation and a scale.
 */
public class EmbeddedObjectPresentation extends AbstractShape implements OMEmbeddedObjectPresentation {

	/**
	 * Null when the no-argument constructor is used, until setOwner is called.
	 */
	private OMEmbeddedObject owner;

	private EoPresentationDrawingModeEnum drawingMode = EoPresentationDrawingModeEnum.AGENT_CURRENT_POSITION;

	@Property("Embedded Object Presentation Scale Type")
	private EoPresentationScaleTypeEnum scaleType = EoPresentationScaleTypeEnum.AUTOMATICALLY_CALCULATED;

	/**
	 * Both scale values start at 100 and are plain longs; the setters store any value, including
	 * zero or negatives, without a check.
	 */
	@Property("GIS scale for fixed Embedded Object Presentation size")
	private long fixedSizeScaleValue = 100;

	@Property("GIS scale for real Embedded Object Presentation size")
	private long realSizeScaleValue = 100;

	/**
	 * Latitude and longitude start at 0.0 and their setters accept any double without a range
	 * check.
	 */
	private double latitude;

	private double longitude;

	public EmbeddedObjectPresentation() {
		super();
	}

	public EmbeddedObjectPresentation(OMEmbeddedObject owner) {
		super();
		// Assigns the owner directly, so no "Owner" change event is fired at construction.
		this.owner = owner;
	}

	@Override
	public OMEmbeddedObject getOwner() {
		return owner;
	}

	@Override
	public void setOwner(OMEmbeddedObject owner) {
		OMEmbeddedObject old = this.owner;
		this.owner = owner;
		firePropertyChange("Owner", old, owner);
	}

	@Override
	@Deprecated
	public EoPresentationDrawingModeEnum getDrawingMode() {
		return drawingMode;
	}

	@Override
	@Deprecated
	public void setDrawingMode(EoPresentationDrawingModeEnum drawingMode) {
		EoPresentationDrawingModeEnum old = this.drawingMode;
		this.drawingMode = drawingMode;
		firePropertyChange("Drawing Mode", old, drawingMode);
	}

	@Override
	public EoPresentationScaleTypeEnum getScaleType() {
		return scaleType;
	}

	@Override
	public void setScaleType(EoPresentationScaleTypeEnum scaleType) {
		EoPresentationScaleTypeEnum old = this.scaleType;
		this.scaleType = scaleType;
		// The event name matches the @Property label on scaleType, so listeners keyed by that
		// label receive it.
		firePropertyChange("Embedded Object Presentation Scale Type", old, scaleType);
	}

	@Override
	public String getScaleCode() {
		return getCode("Scale Code");
	}

	@Override
	public void setScaleCode(String scaleCode) {
		// Stored by key rather than in a field, so no scaleCode field exists to read or copy.
		setCode("Scale Code", scaleCode);
	}

	@Override
	public long getFixedSizeScaleValue() {
		return fixedSizeScaleValue;
	}

	@Override
	public void setFixedSizeScaleValue(long fixedSizeScaleValue) {
		long old = this.fixedSizeScaleValue;
		this.fixedSizeScaleValue = fixedSizeScaleValue;
		firePropertyChange("GIS scale for fixed Embedded Object Presentation size", old, fixedSizeScaleValue);
	}

	@Override
	public long getRealSizeScaleValue() {
		return realSizeScaleValue;
	}

	@Override
	public void setRealSizeScaleValue(long realSizeScaleValue) {
		long old = this.realSizeScaleValue;
		this.realSizeScaleValue = realSizeScaleValue;
		firePropertyChange("GIS scale for real Embedded Object Presentation size", old, realSizeScaleValue);
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(double latitude) {
		double old = this.latitude;
		this.latitude = latitude;
		firePropertyChange("Latitude", old, latitude);
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(double longitude) {
		double old = this.longitude;
		this.longitude = longitude;
		firePropertyChange("Longitude", old, longitude);
	}
}
