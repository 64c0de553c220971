package com.miremex.engine.analysis;

import com.miremex.engine.analysis.Chart.Direction;
import com.miremex.engine.analysis.Chart.GridPosition;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Value axis of a chart: maps a value range onto one side of the plot area and paints the grid
 * lines, tick marks and labels of that range. Coordinates are those of the plot area, with the
 * origin in its top-left corner.
 */
class Axis implements Serializable {

	private static final long serialVersionUID = -2702166406386318104L;

	/** Preferred distance between two labels, in pixels. */
	private static final int HORIZONTAL_LABEL_SPACING = 80;
	private static final int VERTICAL_LABEL_SPACING = 40;
	private static final int TICK_LENGTH = 4;

	/**
	 * EAST and WEST give a horizontal axis growing to the right or left, NORTH and SOUTH a vertical
	 * axis growing upwards or downwards.
	 */
	private final Direction direction;
	/** When false the range is widened to whole steps, as an automatic scale is. */
	private final boolean exactRange;
	/** When true the two ends of the range are labelled as well. */
	private final boolean labelBounds;
	private final GridPosition position;
	private final boolean drawGrid;
	private Font font;
	private Color lineColor;
	private Color textColor;
	private String format;

	private double min = 0;
	private double max = 1;
	private double width;
	private double height;

	Axis(Direction direction, boolean exactRange, boolean labelBounds, GridPosition position, Font font, Color lineColor,
			Color textColor, boolean drawGrid) {
		this.direction = direction;
		this.exactRange = exactRange;
		this.labelBounds = labelBounds;
		this.position = position;
		this.font = font;
		this.lineColor = lineColor;
		this.textColor = textColor;
		this.drawGrid = drawGrid;
	}

	/**
	 * Sets the value range; a range without data (infinite or reversed bounds) leaves the axis as
	 * it is. Equal bounds are spread by one on each side for an automatic scale.
	 */
	void setRange(double min, double max) {
		if (Double.isInfinite(min) || Double.isInfinite(max) || !(min <= max)) {
			return;
		}
		if (min == max && !exactRange) {
			double d = Math.max(1, Math.abs(min) / 10);
			min -= d;
			max += d;
		}
		this.min = min;
		this.max = max;
	}

	void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/** Sets the {@link DecimalFormat} pattern of the labels, e.g. <code>#'%'</code>. */
	void setFormat(String pattern) {
		this.format = pattern;
	}

	/** Null arguments keep the current color or font. */
	void setLabelStyle(Color color, Font font) {
		if (color != null) {
			textColor = color;
		}
		if (font != null) {
			this.font = font;
		}
	}

	double getMin() {
		return exactRange ? min : Math.floor(min / step() + 1e-9) * step();
	}

	double getMax() {
		return exactRange ? max : Math.ceil(max / step() - 1e-9) * step();
	}

	private boolean isHorizontal() {
		return direction == Direction.EAST || direction == Direction.WEST;
	}

	/**
	 * A step of 1, 2 or 5 times a power of ten that puts about one label per label spacing.
	 */
	private double step() {
		double length = isHorizontal() ? width : height;
		int count = (int) Math.max(1, length / (isHorizontal() ? HORIZONTAL_LABEL_SPACING : VERTICAL_LABEL_SPACING));
		double span = max - min;
		if (!(span > 0)) {
			span = 1;
		}
		double raw = span / count;
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double n = raw / magnitude;
		return (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude;
	}

	/** Pixel position of value v along the axis. */
	private double position(double v, double lo, double hi) {
		double f = (v - lo) / (hi - lo);
		switch (direction) {
		case EAST:
			return f * width;
		case WEST:
			return (1 - f) * width;
		case SOUTH:
			return f * height;
		default:
			return (1 - f) * height;
		}
	}

	/** Text of the label at value v; the pattern set with {@link #setFormat} wins over the step's decimals. */
	String label(double v) {
		String pattern = format;
		if (pattern == null) {
			int decimals = (int) Math.max(0, -Math.floor(Math.log10(step()) + 1e-9));
			pattern = decimals == 0 ? "0" : "0." + "0".repeat(decimals);
		}
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH)).format(v);
	}

	void paint(Graphics2D g) {
		double lo = getMin();
		double hi = getMax();
		if (!(hi > lo)) {
			return;
		}
		double step = step();
		g.setFont(font);
		if (labelBounds) {
			paintTick(g, lo, lo, hi);
			paintTick(g, hi, lo, hi);
		}
		for (double k = Math.ceil(lo / step - 1e-9); k * step <= hi + step * 1e-9; k++) {
			double v = k * step;
			if (labelBounds && (v - lo < step / 2 || hi - v < step / 2)) {
				continue;
			}
			paintTick(g, v, lo, hi);
		}
	}

	private void paintTick(Graphics2D g, double v, double lo, double hi) {
		int p = (int) Math.round(position(v, lo, hi));
		int w = (int) Math.round(width);
		int h = (int) Math.round(height);
		boolean opposite = position == GridPosition.GRID_OPPOSITE;
		String text = label(v);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(lineColor);
		if (isHorizontal()) {
			if (drawGrid) {
				g.drawLine(p, 0, p, h);
			}
			int y = opposite ? 0 : h;
			g.drawLine(p, y, p, opposite ? y - TICK_LENGTH : y + TICK_LENGTH);
			g.setColor(textColor);
			g.drawString(text, p - fm.stringWidth(text) / 2,
				opposite ? -TICK_LENGTH - 1 - fm.getDescent() : h + TICK_LENGTH + fm.getAscent());
		} else {
			if (drawGrid) {
				g.drawLine(0, p, w, p);
			}
			int x = opposite ? w : 0;
			g.drawLine(x, p, opposite ? x + TICK_LENGTH : x - TICK_LENGTH, p);
			g.setColor(textColor);
			g.drawString(text, opposite ? w + TICK_LENGTH + 1 : -TICK_LENGTH - 1 - fm.stringWidth(text),
				p + fm.getAscent() / 2 - 1);
		}
	}
}
