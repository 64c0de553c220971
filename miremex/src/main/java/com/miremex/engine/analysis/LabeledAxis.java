package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.analysis.Chart.Direction;
import com.miremex.engine.analysis.Chart.GridPosition;

import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Horizontal time axis whose labels are dates: the model time of a tick is turned into a date by
 * the owner's engine, or, in the editor, from a start date and a number of milliseconds per time
 * unit, and written with a {@link SimpleDateFormat} pattern.
 */
class LabeledAxis extends Axis {

	private static final long serialVersionUID = 4188326405431596613L;

	private transient Presentable owner;
	private final String pattern;
	private Date ideStart;
	private long ideMillisPerUnit;

	LabeledAxis(Presentable owner, GridPosition position, Font font, Color lineColor, Color textColor, boolean drawGrid,
			String pattern) {
		super(Direction.EAST, true, false, position, font, lineColor, textColor, drawGrid);
		this.owner = owner;
		this.pattern = pattern;
	}

	/**
	 * Used where no engine runs: time t is labelled as start + t * millisPerUnit.
	 */
	void setIDEDrivenMode(Date start, long millisPerUnit) {
		this.ideStart = start;
		this.ideMillisPerUnit = millisPerUnit;
	}

	void restoreOwner(Object owner) {
		this.owner = (Presentable) owner;
	}

	@Override
	String label(double v) {
		Date date;
		if (ideStart != null) {
			date = new Date(ideStart.getTime() + Math.round(v * ideMillisPerUnit));
		} else if (owner != null && owner.getEngine() != null) {
			date = owner.getEngine().timeToDate(v);
		} else {
			return super.label(v);
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
