package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * Used for both the directions and the lanes delimiting lines of a road network.
 */
public enum RoadLineStyleEnum {
	/** Line style single. **/
	SINGLE,
	/** Line style single dashed. **/
	SINGLE_DASHED,
	/** Line style double. **/
	DOUBLE,
	/** Line style double dashed. **/
	DOUBLE_DASHED
}
