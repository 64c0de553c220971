/*
 * Draws the icon of a data element at the element's model position as one of four small glyphs
 * chosen by the type given at construction. Each glyph is overlaid with a patterned disc centred
 * on that position and a white letter shape, and update() sizes the bounds to a fixed square
 * around the same point. The type-specific glyph is drawn first so that the shared disc and letter
 * always end up on top.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class DataElementFigure extends AbstractSimpleFigure<OMAbstractGraphicalElement>{
	
	public static final int DATA_SET = 1;
	public static final int STATISTICS = 2;
	public static final int HISTOGRAM_DATA = 3;
	public static final int HISTOGRAM_2D_DATA = 4;
	
	/**
	 * Selects the glyph in paintFigure; a value other than the four constants matches the default
	 * case and draws only the shared disc and letter.
	 */
	private int figureType;
	
	public DataElementFigure(OMAbstractGraphicalElement element, int figureType){
		super(element);
		this.figureType = figureType;
	}
	
	

	@Override
	public void paintFigure(Graphics graphics) {
		int r = 16;
		int r2 = r / 2;
		// All following coordinates are relative to the element position: the disc is centred on
		// it and the glyphs extend up and to the right of it.
		graphics.translate((float) getElement().getX(), (float) getElement().getY());
		graphics.setLineWidth(1);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setAntialias(SWT.ON);
		switch (figureType) {
			case DATA_SET:
				graphics.setLineWidth(1);
				graphics.setForegroundColor(ColorConstants.darkGray);
				graphics.setLineStyle(SWT.LINE_DASH);
				graphics.drawRectangle(-4, -12, 15, 15);
				graphics.setForegroundColor(ColorConstants.lightGray);
				graphics.setLineStyle(SWT.LINE_SOLID);
				graphics.drawLine(1, -12, 1, 2);
				graphics.drawLine(6, -12, 6, 2);
				graphics.drawLine(-4, -2, 11, -2);
				graphics.drawLine(-4, -7, 11, -7);
				// An ignored element keeps the grid but loses the coloured dots, which are all
				// drawn light gray instead.
				if (!isIgnored()) {
					graphics.setBackgroundColor(ColorConstants.red);
					graphics.fillOval(3, -10, 2, 2);
					graphics.setBackgroundColor(ColorConstants.yellow);
					graphics.fillOval(7, -9, 2, 2);
					graphics.setBackgroundColor(ColorConstants.blue);
					graphics.fillOval(9, -4, 2, 2);
				} else {
					graphics.setBackgroundColor(ColorConstants.lightGray);
					graphics.fillOval(3, -10, 2, 2);
					graphics.fillOval(7, -9, 2, 2);
					graphics.fillOval(9, -4, 2, 2);
				}
				break;
			case STATISTICS:
				graphics.setForegroundColor(ColorConstants.black);
				graphics.setLineWidth(1);
				// The whole outline is drawn 1 pixel wide, then every segment except the two
				// horizontal strokes (top 12..5 at y=-10, bottom 5..12 at y=0) is drawn again 2
				// pixels wide.
				graphics.drawPolyline(new int[] { 12, -8, 12, -10, 5, -10, 9, -5, 5, 0, 12, 0, 12, -2 });
				graphics.setLineWidth(2);
				graphics.drawLine(12, -8, 12, -10);
				graphics.drawLine(5, -10, 9, -5);
				graphics.drawLine(9, -5, 5, 0);
				graphics.drawLine(12, 0, 12, -2);
				break;
			case HISTOGRAM_DATA:
				graphics.setForegroundColor(ColorConstants.darkGray);
				graphics.setLineWidth(1);
				graphics.setLineStyle(SWT.LINE_DASH);
				graphics.drawLine(0, 3, 13, 3);
				graphics.setBackgroundColor(FigureColors.HISTOGRAMM_COLOR.getColor(isIgnored()));
				graphics.fillRectangle(1, -10, 2, 12);
				graphics.fillRectangle(4, -12, 2, 14);
				graphics.fillRectangle(7, -8, 2, 10);
				graphics.fillRectangle(10, -4, 2, 6);
				break;
			case HISTOGRAM_2D_DATA:
				graphics.setForegroundColor(ColorConstants.darkGray);
				graphics.setLineWidth(1);
				graphics.setLineStyle(SWT.LINE_DASH);
				graphics.drawLine(-5, -13, -5, 5);
				graphics.drawLine(0, 3, 13, 3);
				graphics.setBackgroundColor(FigureColors.HISTOGRAMM_COLOR.getColor(isIgnored()));
				// Cell opacity varies to suggest density; the final setAlpha(255) restores full
				// opacity so the shared disc below is not drawn translucent.
				graphics.setAlpha(80);
				graphics.fillRectangle(-3, -13, 3, 3);
				graphics.setAlpha(128);
				graphics.fillRectangle(1, -13, 3, 3);
				graphics.setAlpha(80);
				graphics.fillRectangle(5, -13, 3, 3);
				graphics.setAlpha(192);
				graphics.fillRectangle(1, -9, 3, 3);
				graphics.setAlpha(255);
				graphics.fillRectangle(5, -9, 3, 3);
				graphics.setAlpha(30);
				graphics.fillRectangle(9, -9, 3, 3);
				graphics.setAlpha(128);
				graphics.fillRectangle(5, -5, 3, 3);
				graphics.setAlpha(192);
				graphics.fillRectangle(9, -5, 3, 3);
				graphics.setAlpha(80);
				graphics.fillRectangle(9, -1, 3, 3);
				graphics.setAlpha(255);
				break;
			default:
				break;
		}
		// Shared overlay: with r=16 and r2=8 the disc spans -8..8 around the element position.
		graphics.setBackgroundPattern(FigurePatterns.ANALYSIS_DATA.getPattern(getAlpha()));
		graphics.fillOval(-r2, -r2, r, r);
		// Scaling happens after the disc is filled, so only the letter polygon's coordinates are
		// halved.
		graphics.scale(0.5);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillPolygon(FigureConstants.ANALYSIS_DATA_LETTER);
	}

	@Override
	public void update() {
		// With d=18 the bounds are a 37x37 square from -18 to +18 around the element. For an
		// element at (100,50) that gives x=82, y=32, width=height=37, which covers the disc
		// (radius 8) and glyphs reaching x=13 and y=-13.
		int d = 18;
		bounds.setPreciseBounds(getElement().getX() - d, getElement().getY() - d, d * 2 + 1, d * 2 + 1);
	}
	
}
