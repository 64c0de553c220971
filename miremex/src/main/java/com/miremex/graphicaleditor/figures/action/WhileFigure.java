/*
 * Paints a while loop as a loop figure with a caption in its block: a non-blank comment in the
 * comment colour comes first, otherwise non-empty condition code in black, otherwise no text.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.internal.util.ActionTextUtil;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

public class WhileFigure extends LoopFigure
{
	WhileLoop whileLoop;
	public WhileFigure(WhileLoop element)
	{
		super(element);
		whileLoop = element;
	}

	@Override public void paintFigure(Graphics g)
	{
		super.paintFigure(g);

		String caption = null;
		Color c = ColorConstants.black;
		if ((whileLoop.getComment() != null) && (whileLoop.getComment().trim().length() > 0))
		{
			caption = ActionTextUtil.getCommentText((OMAbstractActionElement)whileLoop);
			c = FigureConstants.ACTIONCHART_COMMENT_COLOR;
		}
		else if ((whileLoop.getConditionCode() != null) && (!"".equals(whileLoop.getConditionCode())))
		{
			// Only an empty string is rejected here, so whitespace-only code still yields a
			// caption, unlike the trimmed comment check above.
			caption = ActionTextUtil.getConditionText(whileLoop);
		}

		if (caption != null) drawTextInDiamond(g, caption, whileLoop, c);
	}
}
