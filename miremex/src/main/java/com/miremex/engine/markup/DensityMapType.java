package com.miremex.engine.markup;

/**
 * Type of a density map
 */
public enum DensityMapType {
	/**
	 * The declaration order fixes each constant's ordinal and its position in values().
	 */
	TRANSPORTER,

	PEDESTRIAN
}
