package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 *  Specifies whether the trolley is hanging from the girder or located on it.
 */
public enum OverheadCraneType {
	
	/**
	 *  Crane is connected to the underside of the girder.
	 */
	bridge,
	
	/** 
	 *  Crane is located on top of the girder.
	 */
	gantry
}
