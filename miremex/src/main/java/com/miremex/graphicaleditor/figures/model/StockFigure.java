/*
 * Draws a stock as a rounded rectangle centred on its model x/y, also serving as the delegate that
 * paints stock shadows. update() must run first: it sizes the reused rectangle, sets padded bounds
 * and rebuilds the optional solid fill Color. Painting then translates to the top-left corner of
 * the figure or shadow and fills either that colour or a vertical highlight-to-shade gradient,
 * grayed when the figure is ignored. The figure owns the fill Color and releases it on replacement
 * or in dispose(); the static colours are shared by all instances.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.util.ColorTools;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.RGB;

public class StockFigure extends AbstractFigure implements Disposable, IShadowedFigure {
	private static final RGB HIGHLIGHT_RGB = new RGB(230, 245, 255);
	private static final RGB SHADE_RGB = new RGB(169, 189, 204);

	private static final Color HIGHLIGHT_COLOR = ColorTools.createColor(HIGHLIGHT_RGB);
	private static final Color SHADE_COLOR = ColorTools.createColor(SHADE_RGB);
	/**
	 * These gray variants replace the two gradient colours whenever isIgnored() is true.
	 */
	private static final Color GRAY_HIGHLIGHT_COLOR = ColorTools.createColor(Utilities.getGray(HIGHLIGHT_RGB));
	private static final Color GRAY_SHADE_COLOR = ColorTools.createColor(Utilities.getGray(SHADE_RGB));
	private static final int PADDING = 5;

	private OMStockVariable stock;
	/**
	 * The rectangle always sits at the origin, so callers must translate graphics to the top-left
	 * corner first; update() sets its size, truncating width and height to int.
	 */
	private Rectangle roundRect = new Rectangle();
	/**
	 * A non-null value selects a solid fill with a black outline instead of the gradient.
	 */
	protected Color color; // color of figure
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Height", "Width", "Array", "Color");

	public StockFigure(OMStockVariable stock) {
		super(stock);
		this.stock = stock;
	}

	@Override
	public void paintFigure(final Graphics graphics) {
		final double height1 = stock.getHeight() / 2.;
		final double width1 = stock.getWidth() / 2.;

		// Model x/y is the centre, so shift by half the size; a 80x40 stock at (100,50) is drawn
		// from (60,30).
		graphics.translate((float) (stock.getX() - width1), (float) (stock.getY() - height1));

		final boolean ignored = isIgnored();

		final Color highlight = ignored ? GRAY_HIGHLIGHT_COLOR : HIGHLIGHT_COLOR;
		final Color shade = ignored ? GRAY_SHADE_COLOR : SHADE_COLOR;

		// The gradient runs vertically from y 0 to the rounded-up height, starting at highlight
		// and ending at shade, with both ends at the figure's alpha.
		final Pattern pattern = new Pattern(null, 0, 0, 0, (int) Math.ceil(stock.getHeight()), highlight, getAlpha(), shade, getAlpha());

		paintAppearance(graphics, pattern);

		// The Pattern is an SWT resource made on each paint, so it is released here once the shape
		// is filled.
		pattern.dispose();
	}

	@Override
	public void paintShadow(Graphics graphics, OMShadow shadow) {
		final double height1 = stock.getHeight() / 2.;
		final double width1 = stock.getWidth() / 2.;

		// Only the centre differs from paintFigure: the shadow's position is used, while size and
		// colours still come from the stock.
		graphics.translate((float) (shadow.getX() - width1), (float) (shadow.getY() - height1));

		final boolean ignored = isIgnored();

		final Color highlight = ignored ? GRAY_HIGHLIGHT_COLOR : HIGHLIGHT_COLOR;
		final Color shade = ignored ? GRAY_SHADE_COLOR : SHADE_COLOR;

		final Pattern pattern = new Pattern(null, 0, 0, 0, (int) Math.ceil(stock.getHeight()), highlight, getAlpha(), shade, getAlpha());

		paintAppearance(graphics, pattern);

		pattern.dispose();
	}

	@Override
	public Rectangle getShadowBounds(OMShadow shadow) {
		Rectangle preciseCopy = bounds.getPreciseCopy();
		// Shifts the stock's bounds by the shadow's offset; stock at (100,50) and shadow at
		// (130,80) move the copy by (30,30).
		preciseCopy.translate(shadow.getX() - stock.getX(), shadow.getY() - stock.getY());
		return preciseCopy;
	}

	public void paintAppearance(Graphics graphics, Pattern pattern) {
		graphics.setLineWidth(1);
		graphics.setLineStyle(Graphics.LINE_SOLID);
		// With no fill colour the gradient pattern is used and the outline takes the standard line
		// colour.
		if (color == null) {
			graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
			graphics.setBackgroundPattern(pattern);
		} else {
			graphics.setForegroundColor(ColorConstants.black);
			graphics.setBackgroundColor(color);
		}
		graphics.setAntialias(SWT.ON);
		// Fill before outline so the border is drawn over the fill edge.
		graphics.fillRoundRectangle(roundRect, 3, 3);
		graphics.drawRoundRectangle(roundRect, 3, 3);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		roundRect.setSize((int) stock.getWidth(), (int) stock.getHeight());
		// Adds PADDING on each side: an 80x40 stock at (100,50) gets bounds x 55, y 25, width 90,
		// height 50.
		double height = stock.getHeight() / 2. + PADDING;
		double width = stock.getWidth() / 2. + PADDING;
		bounds.setPreciseBounds(stock.getX() - width, stock.getY() - height, width * 2, height * 2);
		createFillColor(stock.getColor());
	}

	protected void createFillColor(Integer colorValue) {
		// Each call builds a new Color, so the previous one is released first to avoid leaking one
		// per update.
		if (color != null && !color.isDisposed()) {
			color.dispose();
		}

		if (colorValue != null) {
			color = Utilities.createSWTColor(colorValue);
		} else {
			color = null;
		}
	}

	@Override
	public void dispose() {
		if (color != null && !color.isDisposed()) {
			color.dispose();
		}
	}
}
