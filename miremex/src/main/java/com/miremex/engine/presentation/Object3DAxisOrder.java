package com.miremex.engine.presentation;

/**
 * Axis order for 3D object rotation.
 */
public enum Object3DAxisOrder
{
	/**
	 * Each constant names the three axes in rotation order.
	 */
	OBJECT_3D_XYZ_AXIS_ORDER,
	OBJECT_3D_YZX_AXIS_ORDER,
	OBJECT_3D_ZXY_AXIS_ORDER;
}
