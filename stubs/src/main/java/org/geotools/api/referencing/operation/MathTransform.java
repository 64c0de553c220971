/*
 * Stand-in for GeoTools' org.geotools.api.referencing.operation.MathTransform (GeoTools is not
 * served by a registry): turns coordinates of one reference system into another's.
 */
package org.geotools.api.referencing.operation;

public interface MathTransform {

	/** Transforms numPts (x, y) pairs of srcPts from srcOff into dstPts from dstOff. */
	void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts);
}
