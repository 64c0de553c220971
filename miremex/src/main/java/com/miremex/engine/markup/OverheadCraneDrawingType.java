package com.miremex.engine.markup;

/**
 * Types for graphical representation of an overhead crane.
 */
public enum OverheadCraneDrawingType{
	/** Gantry crane. */
	OVERHEAD_CRANE_GANTRY,
	
	/** Bridge crane. */
	OVERHEAD_CRANE_BRIDGE;
	
	}
