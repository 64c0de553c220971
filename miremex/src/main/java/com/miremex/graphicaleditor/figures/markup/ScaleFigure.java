/*
 * Draws a scale ruler: a baseline with end marks, numeric labels, alternating black and white
 * bars, a units label and a pixels-per-meter text, all rotated about the ruler's position. update
 * hides the ruler when its parent is in GIS space and computes bounds from measured text sizes;
 * zoomChanged stores the new zoom and reruns update. paintFigure scales the canvas by 1/zoom and
 * multiplies lengths by zoom, so line geometry lands in model coordinates while text and pixel
 * constants are left unmultiplied. niceStep picks the label spacing shared by drawRulerLabels and
 * drawAlternatingBars.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.RulerScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * A figure for a scale ruler.
 *
 */
public class ScaleFigure extends AbstractFigure implements ZoomListener
{

	@Override
	public boolean isVisible()
	{
		return super.isVisible();
	}

	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] {"x", "y", "Width", "Length", "Type",
			"Length Model", "Length Units", "Scale", "Inherited From Parent Agent Type", "Rotation"});
	
	private Scale scale;
	/**
	 * Current zoom, set by zoomChanged and starting at 1; pixel text sizes are divided by it.
	 */
	private double zoom = 1;
	
	/**
	 * Label offset above the line: the mark height, one font line and 2 more pixels, computed in
	 * the static block.
	 */
	public static final int LABEL_POSITION_Y;
	public static final int PIXEL_PER_METER_POSITION_Y = 5;
	public static final int PIXEL_PER_METER_POSITION_X = 10;
	
	public static final int MARK_HEIGHT = 7;
	
	/**
	 * Average character width and line height of the default GC font, measured once at class load.
	 */
	public static int CHAR_HEIGHT;	
	public static int CHAR_WIDTH;
	
	static
	{
		// Display.getCurrent() is non-null only on the SWT UI thread, so the class has to be
		// loaded there first.
		final GC gc = new GC(Display.getCurrent());
		FontMetrics metrics = gc.getFontMetrics();
		CHAR_WIDTH = metrics.getAverageCharWidth();
		CHAR_HEIGHT = metrics.getHeight();
		LABEL_POSITION_Y = -MARK_HEIGHT - CHAR_HEIGHT - 2;
		gc.dispose();
	}
	
	public ScaleFigure(Scale scale)
	{
		super(scale);
		this.scale = scale;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return RELEVANT_PROPERTIES;
	}

	@Override
	public void update()
	{
	 	// Bounds are computed below even when the ruler is hidden.
	 	setVisible(!isInGisSpace());
		
		// A temporary GC measures the three texts and is disposed at once, since a GC holds native
		// resources.
		final GC gc = new GC(Display.getCurrent());
		Point unitsSize = gc.textExtent(Utilities.formatDoulbe(getRulerUnitLength(scale)));
		Point nameSize = gc.textExtent(ScaleUtilities.getUnitsName(scale));
		Point resolutionSize = gc.textExtent(Utilities.getPixelsPerMeterText(scale));
		int charWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();

		// Text sizes are in pixels and are divided by zoom to get model units; the ruler is at
		// least as wide as the pixels-per-meter text plus 10 pixels.
		double rulerWidth = Math.max(scale.getLength(), (resolutionSize.x + 10) / zoom);
		double labelPadding = 10;
		double textWidth = (Math.max(unitsSize.x, nameSize.x) + labelPadding)/zoom;
		double textHeight = (Math.abs(LABEL_POSITION_Y) + labelPadding)/zoom;
		// The box reaches left of the origin for the "0" label, past the end for the value and
		// units labels, and textHeight above and below.
		double x1 = scale.getX() - (labelPadding + charWidth) / zoom; // extra space for '0' label at begin
		double x2 = scale.getX() + rulerWidth + textWidth;
		double y1 = scale.getY() - textHeight; // upper part for '0' label at begin
		double y2 = scale.getY() + textHeight;
		// The corners are rotated about the ruler origin, and the axis-aligned box around them
		// becomes the bounds.
		double[] points = { x1, y1, x2, y1, x2, y2, x1, y2 };
		Utilities.rotatePoints(points, scale.getRotation(), scale.getX(), scale.getY());
		Utilities.findBoundsOfPoints(bounds, points);
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.setAntialias(SWT.ON);
		graphics.setLineAttributes(new LineAttributes(1, SWT.CAP_FLAT, SWT.JOIN_MITER));
		
		graphics.translate((float)scale.getX(), (float)scale.getY());
		graphics.rotate(scale.getRotation());

		graphics.scale(1/zoom);

		double length = scale.getLength();
		
		// Each end gets a MARK_HEIGHT tick toward negative y, the side where the labels sit.
		graphics.drawLine(0, 0, (int)(length * zoom), 0);
		graphics.drawLine(0, -MARK_HEIGHT, 0, 0);
		graphics.drawLine((int)(length * zoom), -MARK_HEIGHT, (int)(length * zoom), 0);
		String strLength = Utilities.formatDoulbe(getRulerUnitLength(scale));
		String units = ScaleUtilities.getUnitsName(scale);
		// The value and units labels start one character width past the right end, with the units
		// one line lower.
		int labelSpaceX = (int) (length * zoom + CHAR_WIDTH);
		// Shifted left by one and a half characters plus 2 pixels so the "0" sits left of the
		// start mark.
		graphics.drawText("0", -(CHAR_WIDTH + CHAR_WIDTH / 2 + 2), LABEL_POSITION_Y);
		graphics.drawText(strLength, labelSpaceX, LABEL_POSITION_Y);
		graphics.drawText(units, labelSpaceX, LABEL_POSITION_Y + CHAR_HEIGHT + 3);
		drawRulerLabels(graphics, CHAR_WIDTH);
		// The bars use the label step converted by the ruler scale; a height of -3 puts them on
		// the label side.
		drawAlternatingBars(graphics, niceStep(getRulerUnitLength(scale)) * ScaleUtilities.getRulerScale(scale), -3.0);
		graphics.drawText(Utilities.getPixelsPerMeterText(scale),
				PIXEL_PER_METER_POSITION_X, PIXEL_PER_METER_POSITION_Y);
	}
	
	private boolean isInGisSpace() {
		// Only a direct OMActiveObjectClass parent with GIS space type counts; any other parent
		// gives false.
		if(scale.getParent() instanceof OMActiveObjectClass) {
			OMActiveObjectClass aoc=(OMActiveObjectClass)scale.getParent();
			SpaceTypeEnum sp=ModelUtilities.getSpaceType(aoc);
			if(sp==SpaceTypeEnum.GIS) {
				return true;
			}
		}
		return false;
	}
	
	private void drawRulerLabels(Graphics graphics, int charWidth)
	{
		double unitsLength = getRulerUnitLength(scale);
		double digitStep = niceStep(unitsLength);
		String strDigit = Utilities.formatDoulbe(digitStep * 2);
		// Minimum pixel spacing: the width of twice the step as text plus one character.
		int gapX = charWidth * (strDigit.length() + 1);
		
		double stepX = digitStep * ScaleUtilities.getRulerScale(scale) * zoom;
		// The condition is fixed inside the loop, so either no labels are drawn or the loop runs
		// until the break at unitsLength. A zero step gives stepX 0 and no labels. Example: step 2
		// and unit length 7 label 2, 4 and 6.
		for (double digit = digitStep; stepX > gapX; digit += digitStep)
		{
			if (digit < unitsLength)
			{
				String strDig = Utilities.formatDoulbe(digit);
				int textShiftX = strDig.length() * charWidth / 2; //centering labels
				// A label is skipped when its pixel distance to the ruler end is not more than
				// half its width, keeping it clear of the end value.
				if ((unitsLength - digit) * zoom * ScaleUtilities.getRulerScale(scale) > textShiftX) //do not draw near end of line
				{
					double labelX = digit * ScaleUtilities.getRulerScale(scale) * zoom - textShiftX;
					graphics.drawText(strDig, (int)labelX, LABEL_POSITION_Y);
				}
			}
			else
				break;
		}
	}
	
	private void drawAlternatingBars(Graphics graphics, double step, double height)
	{
		int length = (int) scale.getLength();
		// Bars are half a label step wide, so each labelled interval holds two bars.
		step = step / 2;
		// Example: length 100 with a halved step of 30 runs i from 0 to 3 with bars at 0, 30, 60
		// and 90; the last has penPos 120 > 100, so its width is 100 % 30 = 10. A zero step draws
		// nothing.
		for (int i = 0; step > 0 && i < length / step; i++)
		{
			double penPos = step * (i + 1);
			double width = (penPos > length) ? length % step : step;
			int startX = (int) (step * i * zoom);
			// Odd bars are filled black; even bars are white with a black outline and a tick at
			// the left edge reaching twice the bar height.
			if (i % 2 == 1)
			{
				graphics.setBackgroundColor(ColorConstants.black);
				graphics.setForegroundColor(ColorConstants.black);
			}
			else
			{
				graphics.setBackgroundColor(ColorConstants.white);
				graphics.setForegroundColor(ColorConstants.black);
				graphics.drawLine(startX, 0, startX, (int)(2 * height));
			}
			graphics.fillRectangle(startX, 0, (int)(width * zoom), (int)height);
			graphics.drawRectangle(startX, 0, (int)(width * zoom), (int)height);
		}
	}

	/**
	 * Returns the largest of 1, 2 or 5 times a power of ten that is below half of |value|, with
	 * the sign restored, falling back to the 1 × power step. Example: 7 → half 3.5 → steps 1, 2, 5
	 * → 2; 30 → half 15 → steps 10, 20, 50 → 10; 2 → 1. A value of 0 makes every step 0 and
	 * returns 0.
	 */
	private double niceStep(final double value)
	{
		final double UNIT_FACTOR = 2;
		final double K = 10;
		double log10;

		// Calculating the decimal order of half the value
		log10 = Math.abs(value) / UNIT_FACTOR;
		log10 = Math.floor(Math.log(log10) / Math.log(K));

		// Checking plausible steps (f = 1, 2, 5, 10, 20, 50, ...)
		// Algorithm finds the nearest lower step
		double[] steps = new double[3];

		steps[0] = 1 * Math.pow(K, log10);
		steps[1] = 2 * Math.pow(K, log10);
		steps[2] = 5 * Math.pow(K, log10);

		// Calculationg differences between plausible and precision value
		double[] diff = new double[3];

		// FIND NEAREST STEP
		for (int i = 0; i < steps.length; i++)
		{
			diff[i] = Math.abs(value) / UNIT_FACTOR - steps[i];
		}

		// Choosing the step with a smaller positive difference
		int nearest = 0;
		for (int i = 0; i < diff.length; i++)
		{
			if (diff[i] > 0 && diff[i] < diff[nearest])
				nearest = i;
		}
		
		return steps[nearest] * Math.signum(value);
	}

	@Override
	public void zoomChanged(double newZoom)
	{
		zoom = newZoom;
		// The bounds depend on zoom through the text sizes, so they are recomputed.
		update();
	}

	public boolean containsPoint(int x, int y)
	{
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int tolerance)
	{
		double[] translate = { x, y };
		// The point is moved into the ruler frame: the ruler origin is subtracted, then the
		// rotation is undone about 0,0.
		Utilities.translatePoints(translate, -scale.getX(), -scale.getY());
		Utilities.rotatePoints(translate, -scale.getRotation(), 0, 0);
		final double THREASHOLD = 1;
		// The hit box spans the ruler length and y from -21 to 11 in the ruler frame, including 1
		// unit of slack.
		if( translate[0] >= -THREASHOLD 
				&& translate[0] < scale.getLength() + THREASHOLD
				&& translate[1] >= -THREASHOLD - 20
				&& translate[1] < 10 + THREASHOLD)
		{
			return true;
		}

		return false;
	}

	public static double getRulerUnitLength(OMScale ruler)
	{
		return getRulerUnitLength(ruler, ruler);
	}
	
	/**
	 * With a parent ruler, the length is divided by that root's ruler scale; otherwise
	 * BASED_ON_LENGTH uses the model length and other types use length / scale. A zero divisor
	 * yields 0. Example: length 200 with scale 10 gives 20.
	 */
	public static double getRulerUnitLength(OMScale scale, OMScale base)
	{
		OMScale rootScale = ScaleUtilities.getParentRuler(base);
		if (rootScale != null)
		{
			double rootRulerScale = ScaleUtilities.getRulerScale(rootScale);
			return rootRulerScale != 0 ? scale.getLength()/rootRulerScale : 0;
		}
		return (scale.getScaleType() == RulerScaleTypeEnum.BASED_ON_LENGTH)
			? scale.getModelLength()
			: (scale.getScale()!=0)?scale.getLength()/scale.getScale():0;
	}
}
