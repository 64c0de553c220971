package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 *  The shape of the girder where the trolley moves.
 */
public enum OverheadCraneGirderType {
	/**
	 * Renaming a constant changes what name() returns and what valueOf accepts.
	 */
	singleFlat, doubleTie
}
