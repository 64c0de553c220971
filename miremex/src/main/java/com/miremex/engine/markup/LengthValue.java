package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;

import java.io.Serializable;

/**
 * A length of a markup element, given either in pixels or in length units. It is read in either
 * form; the scale of the space converts between them.
 */
public final class LengthValue implements Serializable {

	private static final long serialVersionUID = -7728341536097960511L;

	private double value;
	/** null: the value is in pixels */
	private LengthUnits units;

	/**
	 * A length in pixels
	 */
	public LengthValue(double pixels) {
		this.value = pixels;
	}

	public LengthValue(double length, LengthUnits units) {
		this.value = length;
		this.units = units;
	}

	public void setValue(double pixels) {
		setPixels(pixels);
	}

	public void setValue(double length, LengthUnits units) {
		setLength(length, units);
	}

	/**
	 * The width of a wide path (one drawn with a texture rather than a line), in pixels
	 */
	public void setScaledValue(double pixels) {
		setPixels(pixels);
	}

	public void setPixels(double pixels) {
		value = pixels;
		units = null;
	}

	/**
	 * The length in pixels given when the element is created
	 */
	public void setInitial(double pixels) {
		setPixels(pixels);
	}

	public void setLength(double length, LengthUnits units) {
		value = length;
		this.units = units;
	}

	/**
	 * @return the length in pixels in the given space
	 */
	public double getValue(Agent space) {
		return units == null ? value : space.toPixels(value, units);
	}

	public double getValue(AbstractMarkup markup) {
		return getValue(markup.getSpace());
	}

	/**
	 * @return the length in the given units in the given space
	 */
	public double getValue(Agent space, LengthUnits units) {
		if (this.units == null)
			return space.toLengthUnits(value, units);
		return this.units.convertTo(value, units);
	}

	public double getValue(AbstractMarkup markup, LengthUnits units) {
		return getValue(markup.getSpace(), units);
	}

	public double getLength(Agent space, LengthUnits units) {
		return getValue(space, units);
	}

	public double getPixels(AbstractMarkup markup) {
		return getValue(markup);
	}

	public double toPixels(AbstractMarkup markup) {
		return getValue(markup);
	}

	/**
	 * A number (not NaN)
	 */
	public boolean isDefined() {
		return !Double.isNaN(value);
	}

	/**
	 * Positive and finite
	 */
	public boolean isValid() {
		return value > 0 && !Double.isInfinite(value);
	}

	public boolean isNonNegative() {
		return value >= 0;
	}
}
