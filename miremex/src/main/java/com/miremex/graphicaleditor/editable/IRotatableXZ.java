package com.miremex.graphicaleditor.editable;

/**
 * A 3D editable that the XZ rotate handle turns about the X and the Z axes (degrees).
 */
public interface IRotatableXZ
{
	public float getRotationX();
	public void setRotationX(float angle);

	public float getRotationZ();
	public void setRotationZ(float angle);
}
