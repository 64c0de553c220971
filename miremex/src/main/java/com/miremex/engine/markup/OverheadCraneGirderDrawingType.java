package com.miremex.engine.markup;

/**
 * Types for graphical representation of a crane girder.
 */
public enum OverheadCraneGirderDrawingType{
	/** Single flat girder. */
	OVERHEAD_CRANE_GIRDER_SINGLE_FLAT,
	
	/** Double: one tie and one box girders. */
	OVERHEAD_CRANE_GIRDER_DOUBLE_TIE;
	}
