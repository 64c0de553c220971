/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.GreatCircle (OpenMap is not served by a registry):
 * distance and azimuth on the unit sphere. All angles are in radians.
 */
package com.bbn.openmap.proj;

public final class GreatCircle {

	private GreatCircle() {
	}

	/** The central angle between (phi1, lambda0) and (phi, lambda), by the haversine formula. */
	public static double sphericalDistance(double phi1, double lambda0, double phi, double lambda) {
		double sinHalfPhi = Math.sin((phi - phi1) / 2);
		double sinHalfLambda = Math.sin((lambda - lambda0) / 2);
		double h = sinHalfPhi * sinHalfPhi + Math.cos(phi1) * Math.cos(phi) * sinHalfLambda * sinHalfLambda;
		return 2 * Math.atan2(Math.sqrt(h), Math.sqrt(Math.max(0, 1 - h)));
	}

	/**
	 * The initial bearing from (phi1, lambda0) towards (phi, lambda), clockwise from north, in
	 * (-pi, pi].
	 */
	public static double sphericalAzimuth(double phi1, double lambda0, double phi, double lambda) {
		double dLambda = lambda - lambda0;
		double y = Math.sin(dLambda) * Math.cos(phi);
		double x = Math.cos(phi1) * Math.sin(phi) - Math.sin(phi1) * Math.cos(phi) * Math.cos(dLambda);
		return Math.atan2(y, x);
	}
}
