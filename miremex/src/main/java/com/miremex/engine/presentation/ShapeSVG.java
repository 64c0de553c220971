package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.PresentationUtils;

import java.util.List;

/**
 * Shape that displays SVG content given as a string.
 */
public class ShapeSVG extends Shape
{
	private static final long serialVersionUID = -454339586574114787L;

	/**
	 * The SVG content of the shape.
	 */
	String svg;

	/**
	 * Constructs empty SVG.
	 */
	public ShapeSVG()
	{
		// A null string gives an empty SVG shape.
		this(null);
	}

	/**
	 * Constructs SVG with the given string.
	 *
	 * @param svg String to create SVG
	 */
	public ShapeSVG(String svg)
	{
		// Interactive, placed at the origin, with no rotation.
		this(true, 0, 0, 0, svg);
	}

	/**
	 * Constructs SVG with the given parameters.
	 *
	 * @param interactive <code>true</code> if user can interact with the shape
	 * @param posX        relative X coordinate
	 * @param posY        relative Y coordinate
	 * @param rotation    the ClockWise rotation in radians
	 * @param svg         the SVG content
	 */
	public ShapeSVG(boolean interactive, double posX, double posY, double rotation, String svg)
	{
		super();
		this.interactive = interactive;
		this.posX = posX;
		this.posY = posY;
		this.rotation = rotation;
		this.svg = svg;
	}

	/**
	 * Returns SVG string.
	 *
	 * @return <code>String</code> svg
	 */
	public String getSVG()
	{
		return svg;
	}

	/**
	 * Sets new SVG string.
	 *
	 * @param svg new SVG string
	 */
	public void setSVG(String svg)
	{
		// There is no equality check; every call marks the SVG dirty.
		this.svg = svg;
		markDirty(PresentationUtils.FLAG_SVG);
	}

	/**
	 * Removes SVG string.
	 */
	public void removeSVG()
	{
		setSVG(null);
	}

	@Override
	public boolean contains(double x, double y)
	{
		// An SVG shape is never hit by a point, whatever its content.
		return false;
	}

	@Override
	protected String getSvgTagName()
	{
		return "ShapeSVG";
	}

	@Override
	protected void collectSvgAttributes(List<String> names, List<String> values, boolean full)
	{
		super.collectSvgAttributes(names, values, full);
		// The content is sent only when it is marked dirty. After removeSVG it is sent as null.
		if (hasFlags(PresentationUtils.FLAG_SVG))
			PresentationUtils.addAttribute(names, values, "svg", getSVG());
	}
}
