/*
 * Gives a rotation as a float alongside a separate String code.
 */
package com.miremex.preview3d.dto.base;

public interface IRotateableDto {

	String getRotationCode();
	float getRotation();
}
