package com.miremex.engine.presentation;

/**
 * 3D navigation type.
 */
public enum Navigation3DType {
	/**
	 * No 3D navigation available.
	 */ 
	WINDOW_3D_NAVIGATION_NONE,
	/**
	 * Sets full 3D navigation
	 */ 
	WINDOW_3D_NAVIGATION_FULL,
	/**
	 * Limits camera view only to plane above the ground (Z >= 0).
	 */ 
	WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO,
	/**
	 * Limits camera navigation to rotation only
	 */
	WINDOW_3D_NAVIGATION_ROTATION_ONLY
}
