/*
 * Draws a for loop by letting the inherited loop painting draw the shape, then writing the
 * comment, or failing that the condition text, inside the diamond.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.internal.util.ActionTextUtil;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

public class ForFigure extends LoopFigure {

	/**
	 * A copy of the parent's set, extended with the for loop's own code fields and the comment,
	 * since the comment can replace the condition text.
	 */
	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
	static {
		relevantProperties.add("Collection Iterator");
		relevantProperties.add("Decision For Initializer Code");
		relevantProperties.add("Decision Condition Code");
		relevantProperties.add("Decision For Counting Code");
		relevantProperties.add("Decision For Item Code");
		relevantProperties.add("Decision For Collection Code");
		relevantProperties.add("Comment for Code");
	}

	private ForLoop forLoop;

	public ForFigure(ForLoop element) {
		super(element);
		forLoop = element;
	}

	@Override
	public void paintFigure(Graphics g) {
		// The inherited shape is painted first so the text lands on top of it.
		super.paintFigure(g);
		//draw condition text
		String text = null;
		Color textColor = ColorConstants.black;
		// A non-blank comment takes priority. If the condition code is null or empty, no text is
		// drawn, even when the other for-loop fields are set.
		if (forLoop.getComment() != null && forLoop.getComment().trim().length() > 0) {
			text = ActionTextUtil.getCommentText((OMAbstractActionElement) forLoop);
			textColor = FigureConstants.ACTIONCHART_COMMENT_COLOR;
		} else if (forLoop.getConditionCode() != null && !"".equals(forLoop.getConditionCode())) {
			text = ActionTextUtil.getConditionText(forLoop);
		}
		if (text != null) {
			drawTextInDiamond(g, text, forLoop, textColor);
		}
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
}
