package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A camera of the 3D scene at (x, y, z), turned around the x axis (tilt) and the z axis (heading).
 */
public class Camera3D extends AbstractShape implements OMCamera3D {

	private float rotationX;

	private float rotationZ;

	public Camera3D() {
		super();
	}

	public Camera3D(String name) {
		super(name);
	}

	@Override
	public float getRotationX() {
		return rotationX;
	}

	@Override
	public void setRotationX(float rotationX) {
		float old = this.rotationX;
		this.rotationX = rotationX;
		firePropertyChange("Rotation X", old, rotationX);
	}

	@Override
	public float getRotationZ() {
		return rotationZ;
	}

	@Override
	public void setRotationZ(float rotationZ) {
		float old = this.rotationZ;
		this.rotationZ = rotationZ;
		firePropertyChange("Rotation Z", old, rotationZ);
	}

	@Override
	public String getRotationXCode() {
		return getCode("Rotation X Code");
	}

	@Override
	public void setRotationXCode(String rotationXCode) {
		setCode("Rotation X Code", rotationXCode);
	}

	@Override
	public String getRotationZCode() {
		return getCode("Rotation Z Code");
	}

	@Override
	public void setRotationZCode(String rotationZCode) {
		setCode("Rotation Z Code", rotationZCode);
	}
}
