package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Figure of an auxiliary (formula) variable of system dynamics: a circle 14 units across centred
 * on its position, filled with the system dynamics gradient. A flow is drawn this way as a shadow.
 */
public class AuxFigure extends AbstractSimpleFigure {

	private static final Set<String> relevantPropertyNames = Utilities.createHashSet("x", "y");

	private static final Rectangle circleBounds = new Rectangle(0, 0, 14, 14);

	private final AbstractFormulaVariable variable;

	public AuxFigure(AbstractFormulaVariable variable) {
		super(variable);
		this.variable = variable;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantPropertyNames;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.translate((float) variable.getX() - 7f, (float) variable.getY() - 7f);
		graphics.setLineWidth(1);
		graphics.setLineStyle(Graphics.LINE_SOLID);
		graphics.setAntialias(SWT.ON);
		graphics.setBackgroundPattern(FigurePatterns.SD.getPattern(getAlpha()));
		graphics.fillOval(circleBounds);
		graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
		graphics.drawOval(circleBounds);
	}

	@Override
	public void update() {
		final int r = 10;
		// A 21 px square around the 7 px radius circle and its outline.
		bounds.setPreciseBounds(variable.getX() - r, variable.getY() - r, 2 * r + 1, 2 * r + 1);
	}
}
