package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.util.List;

/**
 * ShapeProgressBar displays a progress bar.
 */
public class ShapeProgressBar extends ShapeInputControl
{
	private static final long serialVersionUID = -5011873141082970311L;
	private boolean vertical;
	private double  min;
	private double  max;
	private boolean determinate;
	private String progressString;//custom text of the progress bar

	private double value;

	@Deprecated
	public ShapeProgressBar(
			Presentable owner,
			boolean interactive,
			double posX,
			double posY,
			double width,
			double height,
			Color foreground,
			boolean vertical,
			double min,
			double max
	)
	{
		// The deprecated form ignores the foreground color.
		this(
				owner,
				interactive,
				posX,
				posY,
				width,
				height,
				vertical,
				min,
				max
		);
	}

	/**
	 * Creates a progress bar with the given size, orientation, min and max value.
	 *
	 * @param owner        the agent this shape is associated with
	 * @param interactive  <code>true</code> if user can interact with the shape
	 * @param posX         x-offset relative to X of the parent object
	 * @param posY         y-offset relative to Y of the parent object
	 * @param width        width of the progress bar when not rotated
	 * @param height       height of the progress bar when not rotated
	 * @param vertical     <code>true</code> for the vertical progress bar
	 * @param min          minimum value of the progress bar
	 * @param max          maximum value of the progress bar
	 */
	public ShapeProgressBar(
			Presentable owner,
			boolean interactive,
			double posX,
			double posY,
			double width,
			double height,
			boolean vertical,
			double min,
			double max
	)
	{
		super(
				owner,
				interactive,
				posX,
				posY,
				width,
				height,
				null,
				null,
				true
		);
		// The range is validated first, so an invalid range throws before vertical, value or
		// determinate are set.
		setRange(min, max);
		min = this.min;
		max = this.max;
		this.vertical = vertical;
		// Starting at min makes getPercent return 0 for a new bar.
		this.value = min;
		determinate = true;
	}

	@Override
	public final void setValueToDefault()
	{
		//nothing - no default value
	}

	@Override
	@MireMexInternalAPI
	public final void action()
	{
		//no action for a progress bar
	}

	public void setValue(double value)
	{
		// Not limited to the range. A value outside min..max gives a percentage below 0 or above
		// 100, and every call marks the value dirty.
		this.value = value;
		markDirty(PresentationUtils.FLAG_VALUE);
	}

	/**
	 * Sets the text of the progress bar. May be {@code null}.
	 */
	public void setProgressString(String progressString)
	{
		// Compares in a null-safe way, so the text is marked dirty only when it actually changes.
		if(progressString == null && this.progressString == null)
			return;

		if(progressString != null && progressString.equals(this.progressString))
			return;

		this.progressString = progressString;
		markDirty(PresentationUtils.FLAG_TEXT);
	}

	/**
	 * Changes a mode between determinate (default) and indeterminate.
	 * @param determinate  if <code>false</code> sets indeterminate mode
	 * @see #getValue()
	 */
	public void setDeterminate(boolean determinate)
	{
		if(determinate == this.determinate)
			return;

		this.determinate = determinate;
		markDirty(PresentationUtils.FLAG_VALUE);
	}

	/**
	 * Returns the current value of the progress bar
	 */
	public double getValue()
	{
		return value;
	}

	/**
	 * Returns the current value as a rounded percentage of the range.
	 */
	public int getPercent()
	{
		// For example, min 0, max 200 and value 50 give 25.
		return UtilitiesMath.roundToInt(100.0 * (value - min) / (max - min));
	}

	/**
	 * Sets minimum and maximum of the value.
	 * If both are 0, the maximum is set to 100.
	 * Throws an exception if the minimum is not less than the maximum.
	 * @see #getValue()
	 * @see #setDeterminate(boolean)
	 */
	public void setRange(double min, double max)
	{
		// A range of 0..0 is read as unset and becomes 0..100.
		if (min == 0 && max == 0)
			max = 100;
		if (min >= max)
			throw new RuntimeException(SharedUtils.formatSafe(MessageKeys.invalidRange, min, max));

		if(min == this.min && max == this.max)
			return;

		this.min = min;
		this.max = max;
		markDirty(PresentationUtils.FLAG_LAYOUT);
	}

	public double getMin()
	{
		return min;
	}

	public double getMax()
	{
		return max;
	}

	@Override
	@MireMexInternalAPI
	public void executeAction()
	{
		// A progress bar has no action; action() does nothing and this call is rejected.
		throw new UnsupportedOperationException();
	}

	@Override
	protected String getSvgTagName()
	{
		return "ControlProgressBar";
	}

	@Override
	protected void collectSvgAttributes(List<String> names, List<String> values, boolean full)
	{
		super.collectSvgAttributes(names, values, full);
		if(hasFlags(PresentationUtils.FLAG_LAYOUT))
			PresentationUtils.addAttribute(names, values, "vertical", vertical);

		if(hasFlags(PresentationUtils.FLAG_TEXT))
			PresentationUtils.addAttribute(names, values, "text", progressString);

		if(hasFlags(PresentationUtils.FLAG_VALUE))
		{
			// The value is sent as a fraction of the range, so 50 in 0..200 sends 0.25.
			// Indeterminate mode sends the string "null" instead of a number.
			PresentationUtils.addAttribute(
					names,
					values,
					"value",
					determinate ?
							SVGUtils.svgNumberFormat((value - min) / (max - min)) :
							"null"
			);
		}
	}
}
