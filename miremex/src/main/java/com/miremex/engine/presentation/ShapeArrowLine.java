/*
 * A line with arrowheads whose begin and end arrow parameters are held in an ArrowSettings object.
 * A line made with the no-arg constructor starts with the shared ArrowSettings.DEFAULT. Each
 * setter first swaps that shared instance for a private one and then delegates to it. Getters read
 * the current object directly, so no copy is needed. SVG export adds the arrow parameters only
 * when the arrow settings flag is set.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Paint;
import java.util.List;

public class ShapeArrowLine extends ShapeLine
{
	public ShapeArrowLine(){}

	public ShapeArrowLine(ShapeDrawMode drawMode, boolean interactive, double posX, double posY,
	                      double posZ, Paint color, double posX1, double posY1, double posZ1, double zHeight,
	                      double width, LineStyle lineStyle, LineArrowStyle beginArrowStyle, double beginArrowOffset, double beginArrowLength,
	                      double beginArrowWidth, LineArrowStyle endArrowStyle, double endArrowOffset, double endArrowLength, double endArrowWidth)
	{
		super(drawMode,interactive,posX, posY, posZ, color, posX1, posY1, posZ1, zHeight, width, lineStyle);
		// The full constructor gives each line its own ArrowSettings, with offsets, lengths and
		// widths narrowed to float, so such a line never points at DEFAULT.
		arrowSettings = new ArrowSettings(this, beginArrowStyle, (float)beginArrowOffset, (float)beginArrowLength, (float)beginArrowWidth, endArrowStyle,(float)endArrowOffset, (float)endArrowLength, (float)endArrowWidth);
	}

	@Override
	public void setBeginArrowStyle(LineArrowStyle arrowStyle)
	{
		// Each setter calls this first. Only after that can the shared default be changed through
		// this line.
		ensureArrowSettings();
		arrowSettings.setBeginArrowStyle(arrowStyle);
	}

	@Override
	public void setBeginArrowOffset(double arrowOffset)
	{
		ensureArrowSettings();
		arrowSettings.setBeginArrowOffset(arrowOffset);
	}

	@Override
	public void setBeginArrowLength(double arrowLength)
	{
		ensureArrowSettings();
		arrowSettings.setBeginArrowLength(arrowLength);
	}

	@Override
	public void setBeginArrowWidth(double arrowWidth)
	{
		ensureArrowSettings();
		arrowSettings.setBeginArrowWidth(arrowWidth);
	}

	@Override
	public void setEndArrowStyle(LineArrowStyle arrowStyle)
	{
		ensureArrowSettings();
		arrowSettings.setEndArrowStyle(arrowStyle);
	}

	@Override
	public void setEndArrowOffset(double arrowOffset)
	{
		ensureArrowSettings();
		arrowSettings.setEndArrowOffset(arrowOffset);
	}

	@Override
	public void setEndArrowLength(double arrowLength)
	{
		ensureArrowSettings();
		arrowSettings.setEndArrowLength(arrowLength);
	}

	@Override
	public void setEndArrowWidth(double arrowWidth)
	{
		ensureArrowSettings();
		arrowSettings.setEndArrowWidth(arrowWidth);
	}

	// The shared default settings must not be modified, so a line gets its own copy before the first change
	private void ensureArrowSettings()
	{
		// The check compares identity, so once a line owns a copy it keeps that copy for all later
		// setter calls.
		if(arrowSettings == ArrowSettings.DEFAULT) arrowSettings = new ArrowSettings(this);
	}

	@Override
	public LineArrowStyle getBeginArrowStyle()
	{
		// Reading from DEFAULT is harmless, so getters skip ensureArrowSettings.
		return arrowSettings.beginArrowStyle;
	}

	@Override
	public float getBeginArrowOffset()
	{
		return arrowSettings.beginArrowOffset;
	}

	@Override
	public float getBeginArrowLength()
	{
		return arrowSettings.beginArrowLength;
	}

	@Override
	public float getBeginArrowWidth()
	{
		return arrowSettings.beginArrowWidth;
	}

	@Override
	public LineArrowStyle getEndArrowStyle()
	{
		return arrowSettings.endArrowStyle;
	}

	@Override
	public float getEndArrowOffset()
	{
		return arrowSettings.endArrowOffset;
	}

	@Override
	public float getEndArrowLength()
	{
		return arrowSettings.endArrowLength;
	}

	@Override
	public float getEndArrowWidth()
	{
		return arrowSettings.endArrowWidth;
	}

	@Override
	protected String getSvgTagName()
	{
		return "ShapeArrowLine";
	}

	@Override
	protected void collectSvgAttributes(List<String> attribKeys, List<String> attribVals, boolean skipTextAttribs)
	{
		super.collectSvgAttributes(attribKeys, attribVals, skipTextAttribs);
		// The value joins, with colons, the begin style, offset, length and width, then the end
		// style, offset, length and width. For example: "STYLE:0:8:4:STYLE:0:8:4".
		if(hasFlags(PresentationUtils.ARROW_SETTINGS_FLAG))
			PresentationUtils.addSvgAttribute(attribKeys,attribVals, "arrow-settings", "" + arrowSettings.beginArrowStyle + ":"+
					SVGUtils.svgNumberFormat(arrowSettings.beginArrowOffset)+":" +
					SVGUtils.svgNumberFormat(arrowSettings.beginArrowLength)+":" +
					SVGUtils.svgNumberFormat(arrowSettings.beginArrowWidth)+":" +
					arrowSettings.endArrowStyle+":" +
					SVGUtils.svgNumberFormat(arrowSettings.endArrowOffset)+":" +
					SVGUtils.svgNumberFormat(arrowSettings.endArrowLength)+":" +
					SVGUtils.svgNumberFormat(arrowSettings.endArrowWidth));
	}

	/**
	 * Starts as the shared default. This field must be replaced through ensureArrowSettings before
	 * it is changed.
	 */
	protected ArrowSettings arrowSettings = ArrowSettings.DEFAULT;

	private static final long serialVersionUID = -5115827121865950561L;
}
