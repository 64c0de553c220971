package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/**
 * ShapeRadioButtonGroup displays a group of radio buttons.
 */
public class ShapeRadioButtonGroup extends ShapeInputControl
{
	private static final long serialVersionUID = 810861226341955834L;

	/**
	 * Index of the currently selected radio button.
	 */
	@MireMexInternalAPI
	public int value;

	private boolean vertical;

	private String[] labels;

	@Deprecated
	public ShapeRadioButtonGroup(
			Presentable owner,
			boolean interactive,
			double posX, double posY,
			double width, double height,
			Color background,
			Color foreground,
			Font font,
			boolean vertical,
			String[] labels
	)
	{
		// Passes enabled as true.
		this(
				owner,
				interactive,
				posX,
				posY,
				width,
				height,
				background,
				foreground,
				true,
				font,
				vertical,
				labels
		);
	}

	@Deprecated
	public ShapeRadioButtonGroup(
			Presentable owner,
			boolean interactive,
			double posX, double posY,
			double width, double height,
			Color background,
			Color foreground,
			boolean enabled,
			Font font,
			boolean vertical,
			String[] labels
	)
	{
		// The background color is dropped.
		this(
				owner,
				interactive,
				posX,
				posY,
				width,
				height,
				foreground,
				enabled,
				font,
				vertical,
				labels
		);
	}

	/**
	 * Creates a group of radio buttons at the specified position, size and orientation.
	 *
	 * @param owner        the agent this shape is associated with
	 * @param interactive  if <code>false</code> the shape cannot be modified by mouse
	 * @param posX         x-offset relative to X of the parent object
	 * @param posY         y-offset relative to Y of the parent object
	 * @param width        width of the group when not rotated
	 * @param height       height of the group when not rotated
	 * @param foreground   foreground color of the text (color of RadioButton label)
	 * @param enabled      if <code>false</code> disables radio buttons
	 * @param font         the font of text
	 * @param vertical     <code>true</code> to arrange the radio buttons vertically
	 * @param labels       array of strings that is used to create labels of radio buttons
	 */
	public ShapeRadioButtonGroup(
			Presentable owner,
			boolean interactive,
			double posX, double posY,
			double width, double height,
			Color foreground,
			boolean enabled,
			Font font,
			boolean vertical,
			String[] labels
	)
	{
		super(
				owner,
				interactive,
				posX,
				posY,
				width,
				height,
				foreground,
				font,
				enabled
		);
		this.vertical = vertical;
		this.labels = labels;
	}

	/**
	 * Sets a selected value.
	 *
	 * @param value index of the selected value, range from 0 to number of
	 * values - 1
	 */
	public void setValue(int value)
	{
		// Setting the value from code does not fire the action.
		setValue(value, false);
	}

	/**
	 * Set a selected value, with optional firing action method.
	 * @param value index of the selected value, range from 0 to number of values - 1
	 * @param doAction if <code>true</code> action method is fired.
	 */
	public void setValue(int value, boolean doAction)
	{
		// The index is not checked against the number of labels.
		this.value = value;
		// The action runs after the new index is stored, so it sees the new value.
		if (doAction)
			executeAction();
		markDirty(PresentationUtils.FLAG_VALUE);
	}

	/**
	 * Returns the selected value's index, range from 0 to number of values - 1.
	 */
	public int getValue()
	{
		return value;
	}

	@Override
	protected String getSvgTagName()
	{
		return "ControlRadioButtonGroup";
	}

	@Override
	protected void collectSvgAttributes(List<String> names, List<String> values, boolean full)
	{
		super.collectSvgAttributes(names, values, full);
		// All labels are packed into a single attribute.
		if (hasFlags(PresentationUtils.FLAG_TEXT))
			PresentationUtils.addAttribute(names, values, "text-array", SharedUtils.svgPackageMultipleLines(labels));

		if (hasFlags(PresentationUtils.FLAG_LAYOUT))
			PresentationUtils.addAttribute(names, values, "vertical", vertical);

		if (hasFlags(PresentationUtils.FLAG_VALUE))
			PresentationUtils.addAttribute(names, values, "value", value);
	}

	@MireMexInternalAPI
	@Override
	public void executeUserAction(String action)
	{
		// A user action carries the selected index as a decimal string; non-numeric text throws
		// NumberFormatException. The action is fired.
		setValue(Integer.parseInt(action), true);
	}
}
