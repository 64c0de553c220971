/*
 * Draws a local variable declaration as a box whose lower quarter narrows to a point, labelled
 * with its comment, its name and initial value, or its name alone. update recomputes the five
 * vertices from the element's size. paintFigure fills and outlines them relative to the element's
 * X and Y, then draws the label.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Pattern;

public class LocalVariableFigure extends AbstractActionFigure {

	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
	static {
		relevantProperties.add("Name");
		relevantProperties.add("Type");
		relevantProperties.add("Initial Value");
	}

	private LocalVariable localVariable;

	/**
	 * Holds five x,y vertex pairs: top right, right side low, the bottom point at (0, height),
	 * left side low, and top left.
	 */
	private int[] shapePoints = new int[10];

	public LocalVariableFigure(LocalVariable localVariable) {
		super(localVariable);
		this.localVariable = localVariable;
	}

	@Override
	public void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		g.setLineStyle(SWT.LINE_SOLID);
		g.setLineWidth(1);
		g.setForegroundColor(ColorConstants.black);
		paintLink(g);
		g.translate((float) localVariable.getX(), (float) localVariable.getY());
		// Uses the same three-way fill as the other action figures.
		if (fillColor == null) {
			if (FigureConstants.IS_WINDOWS_XP) {
				g.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				g.fillPolygon(shapePoints);
			} else {
				Pattern fillPattern = createPattern((float) localVariable.getWidth() / 2, 0,
						-(float) localVariable.getWidth() / 2, (float) localVariable.getHeight());
				g.setBackgroundPattern(fillPattern);
				g.fillPolygon(shapePoints);
				fillPattern.dispose();
			}
		} else {
			g.setBackgroundColor(fillColor);
			g.setAlpha(fillColorAlpha);
			g.fillPolygon(shapePoints);
			g.setAlpha(255);
		}
		g.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);

		g.drawPolygon(shapePoints);

		// Nothing is written when the name is null.
		if (localVariable.getName() != null) {
			String text = null;
			Dimension codeSize = null;
			// Label priority: the raw comment in the comment color, else "name = value" when an
			// initial value is set. The fallback below also replaces a comment that is too wide.
			if (localVariable.getComment() != null && localVariable.getComment().trim().length() > 0) {
				text = localVariable.getComment();
				codeSize = FigureUtilities.getTextExtents(text, FigureConstants.ACTIONCHART_CODE_FONT);
				g.setForegroundColor(FigureConstants.ACTIONCHART_COMMENT_COLOR);
			}
			if (codeSize == null && localVariable.getInitialValue() != null
					&& !"".equals(localVariable.getInitialValue())) {
				text = localVariable.getName() + " = " + localVariable.getInitialValue();
				codeSize = FigureUtilities.getTextExtents(text, FigureConstants.ACTIONCHART_CODE_FONT);
				g.setForegroundColor(ColorConstants.black);
			}
			// Keeps 18 pixels of margin, so with width 120 text up to 102 pixels wide is kept;
			// anything wider, or no text at all, falls back to the name.
			if (codeSize == null || codeSize.width > localVariable.getWidth() - 18) {
				text = localVariable.getName();
				codeSize = FigureUtilities.getTextExtents(text, FigureConstants.ACTIONCHART_CODE_FONT);
				g.setForegroundColor(ColorConstants.black);
			}
			g.setFont(FigureConstants.ACTIONCHART_CODE_FONT);
			// The label is centred on 7/16 of the height, a little above the middle, because the
			// bottom quarter narrows. Example: height 40 and text height 14 give 280 / 16 = 17,
			// then y = 10.
			g.drawText(text, -codeSize.width / 2, (int) localVariable.getHeight() * 7 / 16 - codeSize.height / 2);
		}
	}

	@Override
	public void update() {
		super.update();

		// Example: height 40 gives arrow 10, so the side corners sit at y 30 and the point at 40.
		final int arrow = (int) localVariable.getHeight() / 4;

		shapePoints[0] = (int) localVariable.getWidth() / 2;
		shapePoints[1] = 0;
		shapePoints[2] = (int) localVariable.getWidth() / 2;
		shapePoints[3] = (int) localVariable.getHeight() - arrow;
		shapePoints[4] = 0;
		shapePoints[5] = (int) localVariable.getHeight();
		shapePoints[6] = -(int) localVariable.getWidth() / 2;
		shapePoints[7] = (int) localVariable.getHeight() - arrow;
		shapePoints[8] = -(int) localVariable.getWidth() / 2;
		shapePoints[9] = 0;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
}
