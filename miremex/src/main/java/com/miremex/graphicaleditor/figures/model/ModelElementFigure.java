/*
 * Draws a model element as a 16-unit disc, filled with a pattern chosen by the figure's alpha,
 * with a white glyph polygon drawn at half scale on top. Each subclass supplies its own glyph
 * points and pattern. update() sizes the bounds to the disc around the element's position, and
 * isIgnored() defers to the model utilities.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class ModelElementFigure <T extends OMAbstractGraphicalElement> extends AbstractSimpleFigure {
	
	/** Statically relevant properties */
	private static final Set<String> relevantPropertyNames = Utilities.createHashSet("x", "y");

	private T element;
	
	private int[] arrowPoints;
	
	private FigurePatterns patterns;

	public ModelElementFigure(T element, int[] arrowPoints, FigurePatterns patterns) {
		super(element);
		this.element = element;
		this.arrowPoints = arrowPoints;
		this.patterns = patterns;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		final int d = 16;
		final int r = d/2;
		
		graphics.translate((float) element.getX(), (float) element.getY());
		
		graphics.setLineWidth(1);
		graphics.setLineStyle(Graphics.LINE_SOLID);
		graphics.setAntialias(SWT.ON);

		
		graphics.setBackgroundPattern(patterns.getPattern(getAlpha()));
	  	graphics.fillOval(-r, -r, d, d);	
		// Halving the scale lets the glyph points be given at double size. The scale stays in
		// effect after this method returns, so subclasses that draw more must undo it.
		graphics.scale(0.5);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillPolygon(arrowPoints);			
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantPropertyNames;
	}

	@Override
	public void update() {
		final int r = 8;		
		// The disc spans -8 to 8 around the position, which is 17 pixels wide, so the bounds are
		// 17 × 17 starting 8 up and left.
		bounds.setPreciseBounds(element.getX() - r, element.getY() - r, 17, 17);
	}	
	
	@Override
	public boolean isIgnored() {
		return ModelUtilities.isIgnored(element);
	}
}
