/*
 * Draws a table function as the inherited model-element figure, with the function letter and
 * pattern, plus a small grid icon painted at double scale. update() widens the inherited bounds by
 * the scaled margin so the enlarged icon still fits inside the repaint area.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;

public class TableFunctionFigure extends ModelElementFigure {

	private static final int SCALE = 2;  // don't change
	
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Array", "Constant");
	
	private OMTableFunction tableFunction;
	
	public TableFunctionFigure(OMTableFunction function) {
		super(function, FigureConstants.FUNCTION_LETTER, FigurePatterns.FUNCTION);
		this.tableFunction = function;
	}
	
    @Override
	public void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		// From here every coordinate is doubled, so the 8x9 grid is drawn 16x18 pixels in whatever
		// translation super.paintFigure left.
		graphics.scale(SCALE);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRectangle(1, 0, 8, 9);
		graphics.setForegroundColor(ColorConstants.lightGray);
		graphics.drawLine(1, 3, 9, 3);
		graphics.drawLine(1, 6, 9, 6);
		graphics.drawLine(4, 0, 4, 9);
		graphics.setForegroundColor(ColorConstants.darkGray);
		graphics.drawRectangle(1, 0, 8, 9);
	}

	@Override
    public void update() {
	    super.update();
		// Grows the inherited bounds by SCALE on every side; a 20x20 box at (10,10) becomes 24x24
		// at (8,8).
		bounds.x -= SCALE;
		bounds.y -= SCALE;
		bounds.width += 2 * SCALE;
		bounds.height += 2 * SCALE;
	}

	@Override
    public Set<String> getRelevantProperties() {
	    return relevantProperties;
    }

}
