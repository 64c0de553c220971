package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A point of an area, facing some direction, where the agents that come to the area stand.
 */
public class Attractor extends AbstractMarkup implements OMAttractor {

	private float rotation;

	public Attractor() {
		super();
	}

	public Attractor(String name) {
		super(name);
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
	public String getRotationCode() {
		return getCode("Rotation Code");
	}

	@Override
	public void setRotationCode(String rotationCode) {
		setCode("Rotation Code", rotationCode);
	}
}
