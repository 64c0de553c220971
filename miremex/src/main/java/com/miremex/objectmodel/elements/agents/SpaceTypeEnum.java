package com.miremex.objectmodel.elements.agents;

/**
 * CONTINUOUS_3D and GIS are deprecated in favour of CONTINUOUS. Removing the constants would break
 * any code that still names them.
 */
public enum SpaceTypeEnum {
	/**
	 * Continuous space.
	 */
	CONTINUOUS,

	/**
	 * @deprecated Use {@link SpaceTypeEnum#CONTINUOUS} instead
	 */
	@Deprecated CONTINUOUS_3D,

	/**
	 * Discrete space.
	 */
	DISCRETE,

	/**
	 * Geographic space which uses data loaded from a GIS map.
	 * @deprecated Use {@link SpaceTypeEnum#CONTINUOUS} instead
	 */
	@Deprecated GIS
}
