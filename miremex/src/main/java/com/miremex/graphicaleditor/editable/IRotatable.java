package com.miremex.graphicaleditor.editable;

/**
 * An editable that the rotate handle turns in the drawing plane. The rotation is in degrees.
 */
public interface IRotatable
{
	public float getRotation();
	public void setRotation(float rotation);
}
