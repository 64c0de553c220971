/*
 * Stand-in for GeoTools' org.geotools.geometry.jts.JTS (GeoTools is not served by a registry):
 * applies a MathTransform to a JTS geometry.
 */
package org.geotools.geometry.jts;

import org.geotools.api.referencing.operation.MathTransform;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;

public final class JTS {

	private JTS() {
	}

	/** A copy of the geometry with every coordinate transformed. */
	public static Geometry transform(Geometry geometry, MathTransform transform) {
		Geometry copy = geometry.copy();
		copy.apply(new CoordinateSequenceFilter() {
			private final double[] point = new double[2];

			@Override
			public void filter(CoordinateSequence seq, int i) {
				point[0] = seq.getX(i);
				point[1] = seq.getY(i);
				transform.transform(point, 0, point, 0, 1);
				seq.setOrdinate(i, CoordinateSequence.X, point[0]);
				seq.setOrdinate(i, CoordinateSequence.Y, point[1]);
			}

			@Override
			public boolean isDone() {
				return false;
			}

			@Override
			public boolean isGeometryChanged() {
				return true;
			}
		});
		return copy;
	}
}
