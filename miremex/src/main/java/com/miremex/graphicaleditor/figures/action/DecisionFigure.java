/*
 * Draws an action-chart decision as a diamond whose right and left corners lead by horizontal
 * lines to the true and false branch columns. Each column runs down to a shared bottom line, and
 * the branches rejoin on it at x = 0. update works out the diamond corners, the branch offsets and
 * the branch ends by walking each branch's element chain, then widens and lengthens the bounds to
 * cover them. paintFigure draws from those cached values relative to the element's X and Y, so
 * update must run first; until then the branch offsets are null.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.internal.util.ActionTextUtil;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Pattern;

public class DecisionFigure extends AbstractActionFigure {

	/**
	 * The set starts as a copy of the parent's properties, so the additions here leave
	 * AbstractActionFigure's own set unchanged.
	 */
	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
	static {
		relevantProperties.add("Decision Condition Code");
		relevantProperties.add("Appearance of Decision Elements");
		relevantProperties.add("Comment for Code");
	}

	private Decision decision;

	/**
	 * Holds four x,y pairs relative to the element origin: top, right, bottom and left corners.
	 * Entries 0 and 1 are never written, so the top corner stays at (0,0).
	 */
	private int[] diamondCoords = new int[8];

	private Point trueBranchOffset;

	private Point falseBranchOffset;

	/**
	 * Label sizes are measured once, with the same fonts drawBranchLabel sets, so the computed
	 * offsets match the drawn text.
	 */
	private static final Dimension trueTextExtents = FigureUtilities.getTextExtents("true",
			FigureConstants.ACTIONCHART_STRONG_CODE_FONT);
	private static final Dimension falseTextExtents = FigureUtilities.getTextExtents("false",
			FigureConstants.ACTIONCHART_CODE_FONT);

	public DecisionFigure(Decision decision) {
		super(decision);
		this.decision = decision;
	}

	/**
	 * These fields are filled by update and hold each branch's end point, whether that end
	 * continues to the joint, and the y of the joining line, all relative to the element origin.
	 */
	private Point falseBranchEnd = new Point();
	private boolean trueBranchHasNext;
	private Point trueBranchEnd = new Point();
	private int bottomY;
	private boolean falseBranchHasNext;

	@Override
	public void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		g.setLineStyle(SWT.LINE_SOLID);
		g.setLineWidth(1);
		g.setForegroundColor(ColorConstants.black);
		paintLink(g);
		g.translate((float) decision.getX(), (float) decision.getY());
		// Both connectors run level with the side corners, out to the x of each branch column.
		g.drawLine(diamondCoords[2], diamondCoords[3], trueBranchOffset.x, diamondCoords[3]);
		g.drawLine(diamondCoords[6], diamondCoords[7], falseBranchOffset.x, diamondCoords[7]);
		// Without an explicit fill color the diamond gets a flat chart color on Windows XP and a
		// gradient elsewhere. The gradient pattern holds a native resource and is disposed right
		// after the fill.
		if (fillColor == null) {
			if (FigureConstants.IS_WINDOWS_XP) {
				g.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				g.fillPolygon(diamondCoords);
			} else {
				Pattern fillPattern = createPattern((int) decision.getWidth() / 2, 0, -(int) decision.getWidth() / 2,
						(int) decision.getHeight());
				//paint diamond filled with gradient
				g.setBackgroundPattern(fillPattern);
				g.fillPolygon(diamondCoords);
				fillPattern.dispose();
			}
		} else {
			g.setBackgroundColor(fillColor);
			g.setAlpha(fillColorAlpha);
			g.fillPolygon(diamondCoords);
			// Alpha is reset so the outline and all later drawing are opaque.
			g.setAlpha(255);
		}
		g.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);
		g.drawPolygon(diamondCoords);

		int[] dashes = { 4, 3 };
		int[] solidDashes = {};
		// A branch whose last element cannot have a successor is drawn dashed gray; otherwise it
		// is solid black. An empty branch counts as continuing.
		g.setForegroundColor(falseBranchHasNext ? ColorConstants.black : ColorConstants.gray);
		g.setLineDash(falseBranchHasNext ? solidDashes : dashes);
		g.setLineStyle(falseBranchHasNext ? SWT.LINE_SOLID : SWT.LINE_CUSTOM);
		g.drawLine(falseBranchEnd.x, falseBranchEnd.y, falseBranchEnd.x, bottomY);
		g.drawLine(falseBranchEnd.x, bottomY, 0, bottomY);

		g.setForegroundColor(trueBranchHasNext ? ColorConstants.black : ColorConstants.gray);
		g.setLineDash(trueBranchHasNext ? solidDashes : dashes);
		g.setLineStyle(trueBranchHasNext ? SWT.LINE_SOLID : SWT.LINE_CUSTOM);
		g.drawLine(trueBranchEnd.x, trueBranchEnd.y, trueBranchEnd.x, bottomY);
		g.drawLine(trueBranchEnd.x, bottomY, 0, bottomY);

		// Resets dash and style so later drawing starts solid.
		g.setLineDash(solidDashes);
		g.setLineStyle(SWT.LINE_SOLID);
		g.setForegroundColor(ColorConstants.black);
		drawBranchLabel(g, true, decision.getAppearance());
		// XOR with 4 flips one bit, so the false label lands on the other side. Appearance 0 puts
		// true at case 0 (above the right corner) and false at case 4 (above the left). Appearance
		// 2 puts false at case 6, under the bottom corner on the left.
		drawBranchLabel(g, false, decision.getAppearance() ^ 4);
		drawConditionText(g);
		if (trueBranchHasNext && falseBranchHasNext) {
			g.setBackgroundColor(ColorConstants.black);
			// The half-pixel shift centres the 5-pixel dot, which starts at -2, exactly on x = 0
			// of the joining line.
			g.translate(-.5f, -.5f);
			g.fillOval(-2, bottomY - 2, 5, 5);
		}
	}

	/**
	 * A non-blank comment replaces the condition and is shown in the comment color. If the chosen
	 * text is null or empty, nothing is drawn.
	 */
	private void drawConditionText(Graphics g) {
		Color textColor;
		String text;
		if (decision.getComment() != null && decision.getComment().trim().length() > 0) {
			text = ActionTextUtil.getCommentText(decision);
			textColor = FigureConstants.ACTIONCHART_COMMENT_COLOR;
		} else {
			text = decision.getConditionCode();
			textColor = ColorConstants.black;
		}
		if (text != null && !"".equals(text)) {
			drawTextInDiamond(g, text, decision, textColor);
		}
	}

	/**
	 * Places the label by appearance code: 0 and 2 above the right corner, 1 under the bottom
	 * corner to its right, 4 and 5 above the left corner, and 6 under the bottom corner to its
	 * left. Any other code draws nothing. Example: height 40 and label height 16 give y = 20 - 16
	 * - 4 = 0 for the upper positions.
	 */
	private void drawBranchLabel(Graphics g, boolean branch, int appearance) {
		g.setFont(branch ? FigureConstants.ACTIONCHART_STRONG_CODE_FONT : FigureConstants.ACTIONCHART_CODE_FONT);
		Dimension label = branch ? trueTextExtents : falseTextExtents;
		String text = String.valueOf(branch);
		final double x = decision.getWidth() / 2.;
		final double y = decision.getHeight() / 2.;
		double height = decision.getHeight();
		switch (appearance) {
		case 0:
		case 2:
			g.drawText(text, (int) x + label.height / 4, (int) y - label.height - label.height / 4);
			break;
		case 1:
			g.drawText(text, label.height / 2, (int) height);
			break;
		case 4:
		case 5:
			g.drawText(text, -(int) x - label.width - label.height / 4, (int) y - label.height - label.height / 4);
			break;
		case 6:
			g.drawText(text, -label.width - label.height / 2, (int) height);
			break;
		}
	}

	@Override
	public void update() {
		super.update();
		// The cast binds before the division, so a width of 81.7 gives 81 / 2 = 40.
		diamondCoords[2] = (int) decision.getWidth() / 2;
		diamondCoords[3] = (int) decision.getHeight() / 2;
		diamondCoords[4] = 0;
		diamondCoords[5] = (int) decision.getHeight();
		diamondCoords[6] = -(int) decision.getWidth() / 2;
		diamondCoords[7] = (int) decision.getHeight() / 2;
		trueBranchOffset = ActionChartHelper.getBranchOffset(decision, true);
		falseBranchOffset = ActionChartHelper.getBranchOffset(decision, false);
		// The bounds from super.update are shifted by the leftmost branch offset and widened by
		// the gap between the two branch columns.
		bounds.x += Math.min(trueBranchOffset.x, falseBranchOffset.x);
		bounds.width += Math.abs(trueBranchOffset.x - falseBranchOffset.x);

		falseBranchEnd.x = falseBranchOffset.x;
		falseBranchEnd.y = falseBranchOffset.y;
		falseBranchHasNext = true;
		int falseSpaceBelow = 30;
		// Each element adds its height plus its spacing after the previous element. Only the last
		// element decides whether the branch continues and how much space follows it. An empty
		// branch keeps the offset, continues, and gets 30 pixels below.
		for (OMAbstractActionElement a = decision.getFalseAction(); a != null; a = a.getNext()) {
			falseBranchEnd.y += ActionChartHelper.getElementHeight(a)
					+ ActionChartHelper.getElementSpacing(a.getPrevious(), a);
			if (a.getNext() == null) {
				falseBranchHasNext = ActionChartUtilities.canHaveNext(a);
				falseSpaceBelow = ActionChartHelper.getElementSpacing(a, null);
			}
		}
		trueBranchEnd.x = trueBranchOffset.x;
		trueBranchEnd.y = trueBranchOffset.y;
		trueBranchHasNext = true;
		int trueSpaceBelow = 30;
		for (OMAbstractActionElement a = decision.getTrueAction(); a != null; a = a.getNext()) {
			trueBranchEnd.y += ActionChartHelper.getElementHeight(a)
					+ ActionChartHelper.getElementSpacing(a.getPrevious(), a);
			if (a.getNext() == null) {
				trueBranchHasNext = ActionChartUtilities.canHaveNext(a);
				trueSpaceBelow = ActionChartHelper.getElementSpacing(a, null);
			}
		}
		// Example: diamond height 40, true branch ending at 100 with 30 below, and an empty false
		// branch at 20 give max(130, 50, 70) = 130.
		bottomY = (int) Math.max(Math.max(trueBranchEnd.y + trueSpaceBelow, falseBranchEnd.y + falseSpaceBelow),
				decision.getHeight() + 30.);
		bounds.height += bottomY;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
}
