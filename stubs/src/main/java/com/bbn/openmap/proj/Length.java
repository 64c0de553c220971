/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.Length (OpenMap is not served by a registry): a unit
 * of length on the earth, turning central angles into distances on a sphere of the earth's radius.
 */
package com.bbn.openmap.proj;

public enum Length {

	METER(1.0);

	private final double metersPerUnit;

	Length(double metersPerUnit) {
		this.metersPerUnit = metersPerUnit;
	}

	/** The length in this unit of the arc of the central angle in radians on the earth. */
	public double fromRadians(double radians) {
		return radians * Proj.EARTH_RADIUS / metersPerUnit;
	}
}
