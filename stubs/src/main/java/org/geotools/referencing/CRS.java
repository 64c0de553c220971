/*
 * Stand-in for GeoTools' org.geotools.referencing.CRS (GeoTools is not served by a registry):
 * reads reference systems from well-known text and finds the transform into WGS84. Only two kinds
 * of source are transformed: geographic systems (leniently, without a datum shift) and the
 * spherical ("web") Mercator projection; any other source is refused.
 */
package org.geotools.referencing;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.referencing.crs.DefaultGeographicCRS;

public final class CRS {

	private static final double WEB_MERCATOR_RADIUS = 6378137.0;

	private CRS() {
	}

	/** The reference system of the text; a geographic WGS84 system gives DefaultGeographicCRS.WGS84. */
	public static CoordinateReferenceSystem parseWKT(String wkt) {
		String text = wkt.trim();
		String upper = text.toUpperCase(Locale.ROOT);
		if (upper.startsWith("GEOGCS") && (upper.contains("WGS_1984") || upper.contains("WGS 84") || upper.contains("WGS84"))) {
			return DefaultGeographicCRS.WGS84;
		}
		return new Parsed(text);
	}

	/**
	 * The transform from source to target, which must be WGS84.
	 *
	 * @param lenient whether a geographic source of another datum may be taken as WGS84
	 * @throws IllegalArgumentException when no such transform is known
	 */
	public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target, boolean lenient) {
		if (source.equals(target)) {
			return CRS::copy;
		}
		if (target != DefaultGeographicCRS.WGS84) {
			throw new IllegalArgumentException("Only transforms into WGS84 are known, not into " + target.toWKT());
		}
		String upper = source.toWKT().toUpperCase(Locale.ROOT);
		if (upper.startsWith("GEOGCS")) {
			if (!lenient) {
				throw new IllegalArgumentException("No datum shift known from " + source.toWKT());
			}
			return CRS::copy;
		}
		if (upper.startsWith("PROJCS") && (upper.contains("MERCATOR_AUXILIARY_SPHERE") || upper.contains("PSEUDO-MERCATOR")
				|| upper.contains("POPULAR_VISUALISATION") || upper.contains("PSEUDO_MERCATOR"))) {
			double centralMeridian = parameter(upper, "CENTRAL_MERIDIAN");
			double falseEasting = parameter(upper, "FALSE_EASTING");
			double falseNorthing = parameter(upper, "FALSE_NORTHING");
			return (src, srcOff, dst, dstOff, numPts) -> {
				for (int i = 0; i < numPts * 2; i += 2) {
					double x = (src[srcOff + i] - falseEasting) / WEB_MERCATOR_RADIUS;
					double y = (src[srcOff + i + 1] - falseNorthing) / WEB_MERCATOR_RADIUS;
					dst[dstOff + i] = centralMeridian + Math.toDegrees(x);
					dst[dstOff + i + 1] = Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
				}
			};
		}
		throw new IllegalArgumentException("No transform known from " + source.toWKT());
	}

	private static void copy(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
		System.arraycopy(src, srcOff, dst, dstOff, numPts * 2);
	}

	/** The value of PARAMETER["name", value] in the upper-case text, 0 when absent. */
	private static double parameter(String upper, String name) {
		Matcher m = Pattern.compile("PARAMETER\\[\"" + name + "\",\\s*([-+0-9.E]+)\\]").matcher(upper);
		return m.find() ? Double.parseDouble(m.group(1)) : 0;
	}

	/** A reference system known only by its text. */
	private static final class Parsed implements CoordinateReferenceSystem {
		private final String wkt;

		Parsed(String wkt) {
			this.wkt = wkt;
		}

		@Override
		public String toWKT() {
			return wkt;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Parsed && ((Parsed) obj).wkt.equals(wkt);
		}

		@Override
		public int hashCode() {
			return wkt.hashCode();
		}
	}
}
