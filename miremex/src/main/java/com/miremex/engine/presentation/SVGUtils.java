package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Auxiliary class with helper methods (utils) that facilitate export and import to SVG format.
 */
@MireMexInternalAPI
public class SVGUtils {

	/**
	 * Locale.US fixes '.' as the decimal separator whatever the default locale is.
	 */
	private static final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
	private static final DecimalFormat shortFormat = new DecimalFormat("0.###E0", formatSymbols);
	private static final DecimalFormat preciseFormat = new DecimalFormat("0.#####E0", formatSymbols);
	private static final int[] powersOfTen = {1, 10, 100, 1000, 10000, 100000, 1000000};
	/**
	 * The buffer and DecimalFormat instances are shared and unsynchronized, so the formatting
	 * methods must not run on several threads at once.
	 */
	private static final StringBuilder buffer = new StringBuilder();

	/**
	 * Protected but throwing, so subclasses cannot be instantiated either.
	 */
	protected SVGUtils() {
		throw new UnsupportedOperationException();
	}

	@MireMexInternalAPI
	public static final String svgColor(Color c) {
		String svgColor;
		if (c == null) {
			svgColor = "none";
		} else {
			int a = c.getAlpha();
			if (a == 255) {
				svgColor = "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
			} else {
				// Alpha is scaled to 0..1; for example, alpha 128 gives 0.5019608.
				svgColor = "rgba(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + (float)(a / 255.) + ")";
			}
		}
		return svgColor;
	}

	@MireMexInternalAPI
	public static String dxfLayerNameToSVGId(String id) {
		return "dxflayer_" + id.replace(" ", "_");
	}

	@MireMexInternalAPI
	public static String dxfLayerNameToFileName(String id) {
		String name = Normalizer.normalize(SVGUtils.dxfLayerNameToSVGId(id), Normalizer.Form.NFKC);
		// NFKC folds compatibility forms such as a full-width colon to ASCII first, so the
		// replacement of characters invalid in file names also catches them.
		return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
	}

	/** Formats double keeping up to 3 digits after the decimal point. */
	@MireMexInternalAPI
	public static final String svgNumberFormat(double value) {
		return svgNumberFormatWithOptions(value, false);
	}

	/** Formats double keeping up to 5 digits after the decimal point. */
	@MireMexInternalAPI
	public static final String svgNumberFormatPrecise(double value) {
		return svgNumberFormatWithOptions(value, true);
	}

	@MireMexInternalAPI
	public static final String svgNumberFormatWithOptions(double value, boolean precise) {
		if (value == Double.NEGATIVE_INFINITY) {
			return "-Infinity";
		}
		if (value == Double.POSITIVE_INFINITY) {
			return "+Infinity";
		}
		if (Double.isNaN(value)) {
			return "NaN";
		}
		double absValue = Math.abs(value);

		// Values this close to zero are written as 0.
		if (absValue < 0.000000000000001) {
			return "0";
		}
		// Large and small numbers still require scientific notation.
		if (absValue > 9999999 || absValue < 0.001) {
			return precise ? preciseFormat.format(value) : shortFormat.format(value);
		}

		return precise ? formatFixed(value, 5) : formatFixed(value, 3);
	}

	public static final double angleBetween(double from, double to, boolean isCW) {
		double result;
		// Returns the sweep from "from" to "to", adding 2π when it wraps. With isCW the sweep
		// follows increasing angle; for example, from 3 to 1 gives about 4.28.
		if(isCW)
		{
			result = (from <= to) ?
					to - from : to + 2 * Math.PI - from;
		} else {
			result = (to <= from) ?
					from - to : from + 2 * Math.PI - to;
		}
		return result;
	}

	/**
	 * Adjusts start parameter of arc. Method starts from the angle of the given point and steps along
	 * the circle until it comes close to the start angle or leaves the tolerance range around the point.
	 * @param x x-coordinate of start point of the arc
	 * @param y y-coordinate of start point of the arc
	 * @param width tolerance along x (or radial tolerance when height is not positive)
	 * @param height tolerance along y
	 * @param isSweepClockwise boolean, true when sweep-flag=1,false when sweep-flag=0
	 * @param start start angle of arc
	 * @param cx x-coordinate of the center of the ellipse
	 * @param cy y-coordinate of the center of the ellipse
	 * @return Exact value of the start parameter
	 */
	public static final double adjustArcAngle(double x, double y, double width, double height, boolean isSweepClockwise, double start, double cx, double cy)
	{
		double delta = Math.atan2(y-cy, x-cx);
		double radius = Math.hypot(x-cx, y-cy);
		// Each step moves about one unit along the circle. A point at the centre gives an infinite
		// step, so the first check breaks and atan2(0,0) = 0 is returned.
		double precision = 1/radius;
		double currentX = x;
		double currentY = y;
		// Uses a box when height > 0 and a circle of radius width otherwise. A non-positive width
		// skips the loop and returns the point's own angle.
		while ( ((height > 0) ? (-width < (currentX-x) && (currentX-x) < width && -height < (currentY-y) && (currentY-y) < height) : (Math.hypot(currentX-x, currentY-y) < width)))
		{
			// Stops once within five steps of the start angle.
			if (SVGUtils.angleBetween(delta, start, isSweepClockwise) < 5*precision) break;
			delta += (isSweepClockwise) ? precision : -precision;
			currentX = cx + radius * Math.cos(delta);
			currentY = cy + radius * Math.sin(delta);
		}

		return delta;
	}

	/** Formats value with a fixed number of fractional digits, dropping trailing zeros. */
	private static String formatFixed(double value, int numberOfDigits) {
		buffer.setLength(0);
		if (value < 0) {
			buffer.append('-');
			value = -value;
		}

		int multiplier = powersOfTen[numberOfDigits];
		// Rounds the magnitude half up; for example, 1.23456 with 3 digits gives 1235, printed as
		// "1.235".
		long val = (long)(value * multiplier + 0.5);
		buffer.append(val / multiplier);
		long fractionalPart = val % multiplier;
		if (fractionalPart != 0) {
			buffer.append(formatSymbols.getDecimalSeparator());
			// Pads leading zeros; for example, a fraction of 5 with 3 digits becomes ".005".
			for (int i = numberOfDigits - 1; i > 0; i--) {
				if (fractionalPart < powersOfTen[i]) {
					buffer.append('0');
				} else {
					break;
				}
			}

			// Strips trailing zeros; for example, 1.5 gives a fraction of 500, which becomes 5, so
			// the output is "1.5".
			while (fractionalPart > 0) {
				double temp = fractionalPart / 10.0;
				if (temp == (long) temp) {
					fractionalPart /= 10;
				} else {
					break;
				}
			}
			buffer.append(fractionalPart);
		}
		return buffer.toString();
	}

	/**
	 * Custom information about SVG CAD file: width, height and layer information.
	 */
	public static class SVGCadDescriptor {

		public final double cadWidth;
		public final double cadHeight;
		public final Map<String, SVGCadLayerDescriptor> layers;


		public SVGCadDescriptor(double cadWidth, double cadHeight) {
			this.cadWidth = cadWidth;
			this.cadHeight = cadHeight;
			layers = new LinkedHashMap<>();
		}

		public void serialize(File path) throws IOException {
			// The layout is width and height, then three UTF strings per layer in insertion order.
			// No layer count is written, so the reader reads until the input is exhausted.
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
				out.writeDouble(cadWidth);
				out.writeDouble(cadHeight);
				for (Map.Entry<String, SVGCadLayerDescriptor> entry : layers.entrySet()) {
					out.writeUTF(entry.getKey());
					out.writeUTF(entry.getValue().stroke);
					out.writeUTF(entry.getValue().fill);
				}
			}
		}

		public static SVGCadDescriptor deserialize(InputStream fis) throws IOException {
			try (DataInputStream in = new DataInputStream(fis)) {
				double cadWidth = in.readDouble();
				double cadHeight = in.readDouble();
				SVGCadDescriptor result = new SVGCadDescriptor(cadWidth, cadHeight);
				// Reading stops when available() reports 0. A repeated layer name keeps the last
				// entry, and the try block also closes the caller's stream.
				while (in.available() > 0) {
					String name = in.readUTF();
					String stroke = in.readUTF();
					String fill = in.readUTF();
					result.layers.put(name, new SVGCadLayerDescriptor(stroke, fill));
				}
				return result;
			}
		}

	}

	public static class SVGCadLayerDescriptor {

		public final String stroke;
		public final String fill;

		public SVGCadLayerDescriptor(String stroke, String fill) {
			super();
			this.stroke = stroke;
			this.fill = fill;
		}



	}

}
