/*
 * Paints a plain variable: the base disc and letter glyph, plus a double horizontal bar when the
 * variable is constant. The bar reaches past the disc, so update() widens the base bounds
 * sideways. The property set adds Array and Constant to the position.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;

public class PlainVariableFigure extends ModelElementFigure{

	private static final int boundsMargin = 2;
	
	/** Statically relevant properties */
	private static final Set<String> relevantPropertyNames2 = Utilities.createHashSet(
			"x", "y", "Array", "Constant");

	private OMPlainVariable variable;
	
	public PlainVariableFigure(OMPlainVariable variable) {
		super(variable, FigureConstants.PLAIN_VARIABLE_LETTER, FigurePatterns.PLAIN_VARIABLE);
		this.variable = variable;
	}
	
	@Override
	public void paintFigure(Graphics graphics) {
		// After the base painting, the origin is at the element's position and the scale is 0.5.
		// Scaling by 2 here restores unit scale for the bar.
		super.paintFigure(graphics);
		
		if (variable.isConstant()){	
			graphics.setForegroundColor(ColorConstants.black);
			graphics.setLineStyle(Graphics.LINE_SOLID);
			graphics.setLineWidth(1);
			graphics.scale(2.0);
			final int l = 10;
			// The bars run from -10 to 10 at y = -1 and y = 1, two units wider on each side than
			// the disc's radius of 8.
			graphics.drawLine(-l, -1, l, -1);
			graphics.drawLine(-l, 1, l, 1);
		}
	}
	
	@Override
	public void update() {
		super.update();
		
		bounds.x -= boundsMargin;
		// The base bounds run from x - 8 for 17 units. The margin shifts the start to x - 10 and
		// adds 4 to the width, giving 21 units and covering the bar ends.
		bounds.width += 2*boundsMargin;		
	}
		
	@Override
	public Set<String> getRelevantProperties() {
		return relevantPropertyNames2;
	}

}
