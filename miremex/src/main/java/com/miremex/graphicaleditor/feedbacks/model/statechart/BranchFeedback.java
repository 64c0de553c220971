/*
 * Draws a branch marker as a polygon outline with a translucent fill in the foreground colour,
 * placed at the branch's position. setScale precomputes the scaled polygon and the size of the
 * bounds. getBounds then only positions that size so it is centered on the branch, so it relies on
 * setScale having set width and height first.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableBranch;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class BranchFeedback extends AbstractFeedback {

	private EditableBranch branch;
	/**
	 * Sized once from the constant array, so setScale overwrites the values in place.
	 */
	private final int[] scaledPoints = new int[FigureConstants.BRANCH_POINTS.length];
	
	public BranchFeedback(EditableBranch branch) {
		this.branch = branch;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		
		// Polygon coordinates are relative to the branch position, so the origin moves to that
		// position rather than to bounds.x and bounds.y.
		graphics.translate(
				Utilities.getScaled(branch.getX(), scale),
				Utilities.getScaled(branch.getY(), scale));

		graphics.drawPolygon(scaledPoints);

		// Saves the background colour and alpha, fills with the foreground colour at alpha 30 of
		// 255, then restores both so later painting on the same Graphics is not tinted.
		Color backgroundColor = graphics.getBackgroundColor();
		graphics.setBackgroundColor(graphics.getForegroundColor());
		int alpha = graphics.getAlpha(); 
		graphics.setAlpha(30);
		graphics.fillPolygon(scaledPoints);
		graphics.setBackgroundColor(backgroundColor);
		graphics.setAlpha(alpha);
	}

	@Override
	public Rectangle getBounds() {

		// Centers the bounds on the scaled branch position; with a width of 21, integer halving
		// gives 10, so x is the scaled position minus 10.
		bounds.x = Utilities.getScaled(branch.getX(), scale) - bounds.width / 2;
		bounds.y = Utilities.getScaled(branch.getY(), scale) - bounds.height / 2;

		return bounds;
	}

	@Override
	public void setScale(double scale) {
		super.setScale(scale);
		for (int i = 0; i < FigureConstants.BRANCH_POINTS.length; i++) {
			this.scaledPoints[i] = Utilities.getScaled(FigureConstants.BRANCH_POINTS[i], scale);
		}
		
		// The extra pixel leaves room for the outline's right and bottom edges.
		this.bounds.width = Utilities.getScaled(FigureConstants.BRANCH_DIMENSION.width, scale) + 1;
		this.bounds.height = Utilities.getScaled(FigureConstants.BRANCH_DIMENSION.height, scale) + 1;
	}
}
