package com.miremex.engine.presentation;

/**
 * 3D object internal lighting mode.
 */
public enum Object3DInternalLighting
{
	/**
	 * Object is not lit by internal light sources.
	 */	
	OBJECT_3D_INTERNAL_LIGHTING_OFF,
	/**
	 * Object is lit by internal light sources within current group. 
	 */	
	OBJECT_3D_INTERNAL_LIGHTING_INSIDE,
	/**
	 * Object is lit by internal light sources from every group.
	 */	
	OBJECT_3D_INTERNAL_LIGHTING_GLOBAL;
}
