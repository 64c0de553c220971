package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * A service point: the place where a pedestrian stands to be served, turned by its rotation.
 */
public class ServicePoint extends AbstractServiceUnit implements OMServicePoint {

	private float rotation;

	public ServicePoint() {
		super();
	}

	public ServicePoint(String name) {
		super(name);
	}

	@Override
	public String getRotationCode() {
		return getCode("Rotation Code");
	}

	@Override
	public void setRotationCode(String rotationCode) {
		setCode("Rotation Code", rotationCode);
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
}
