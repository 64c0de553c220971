package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A wall of a fixed shape (a rectangle or an oval) that can be turned around its origin.
 */
public abstract class AbstractShapedWall extends AbstractWall implements OMAbstractShapedWall {

	private float rotation;

	public AbstractShapedWall() {
		super();
	}

	public AbstractShapedWall(String name) {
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
