/*
 * Holds the settings of a ruler that ties pixels to model length, and getCanonicalScale turns them
 * into one pixels-per-metre figure. Which fields count depends on scaleType. With BASED_ON_LENGTH,
 * the ratio of length to modelLength is used; otherwise scale is read as pixels per length unit.
 * Each setter fires a named property change with the old and new value.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The scale of a presentation: how many pixels stand for a length. Drawn as a ruler of a length in
 * pixels that is either a given model length (in its units) or a given number of pixels a unit.
 */
public class Scale extends AbstractAnimationLayerElement implements OMScale {

	private LengthUnits lengthUnits = LengthUnits.METER;

	private double length = 100;

	@Property("Length Model")
	private double modelLength = 10;

	private float rotation;

	/**
	 * Chooses which of length/modelLength or scale getCanonicalScale reads. The unused fields keep
	 * their values.
	 */
	private RulerScaleTypeEnum scaleType = RulerScaleTypeEnum.BASED_ON_LENGTH;

	private double scale = 10;

	private boolean inheritedFromParentAgentType;

	public Scale() {
		super();
	}

	public Scale(String name) {
		super(name);
	}

	@Override
	public LengthUnits getLengthUnits() {
		return lengthUnits;
	}

	@Override
	public void setLengthUnits(LengthUnits lengthUnits) {
		LengthUnits old = this.lengthUnits;
		this.lengthUnits = lengthUnits;
		firePropertyChange("Length Units", old, lengthUnits);
	}

	@Override
	public double getLength() {
		return length;
	}

	@Override
	public void setLength(double length) {
		double old = this.length;
		this.length = length;
		firePropertyChange("Length", old, length);
	}

	@Override
	public double getModelLength() {
		return modelLength;
	}

	@Override
	public void setModelLength(double modelLength) {
		double old = this.modelLength;
		this.modelLength = modelLength;
		firePropertyChange("Length Model", old, modelLength);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	@Override
	public RulerScaleTypeEnum getScaleType() {
		return scaleType;
	}

	@Override
	public void setScaleType(RulerScaleTypeEnum scaleType) {
		RulerScaleTypeEnum old = this.scaleType;
		this.scaleType = scaleType;
		firePropertyChange("Scale Type", old, scaleType);
	}

	@Override
	public double getScale() {
		return scale;
	}

	@Override
	public void setScale(double scale) {
		double old = this.scale;
		this.scale = scale;
		firePropertyChange("Scale", old, scale);
	}

	@Override
	public boolean isInheritedFromParentAgentType() {
		return inheritedFromParentAgentType;
	}

	@Override
	public void setInheritedFromParentAgentType(boolean inheritedFromParentAgentType) {
		boolean old = this.inheritedFromParentAgentType;
		this.inheritedFromParentAgentType = inheritedFromParentAgentType;
		firePropertyChange("Inherited From Parent Agent Type", old, inheritedFromParentAgentType);
	}

	/**
	 * @return pixels a metre, 0 where the ruler stands for no length
	 */
	@Override
	public double getCanonicalScale() {
		// valueOf maps by constant name, so every model LengthUnits constant needs an engine
		// constant of the same name, or IllegalArgumentException is thrown. The result is one unit
		// expressed in metres, which is 1 for METER.
		double metresPerUnit = com.miremex.engine.LengthUnits.valueOf(lengthUnits.name()).convertTo(1, com.miremex.engine.LengthUnits.METER);
		if (scaleType == RulerScaleTypeEnum.BASED_ON_LENGTH) {
			double metres = modelLength * metresPerUnit;
			// Example in metres: length 100 and modelLength 10 give 100 / 10 = 10 pixels a metre.
			// A modelLength of 0 returns 0 instead of dividing by zero.
			return metres != 0 ? length / metres : 0;
		}
		// Example: scale 10 with METER gives 10 / 1 = 10 pixels a metre. No zero check is made
		// here.
		return scale / metresPerUnit;
	}
}
