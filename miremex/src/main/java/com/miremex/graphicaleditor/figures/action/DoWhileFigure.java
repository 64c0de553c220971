/*
 * Draws a do-while loop whose body sits above its condition diamond. update gets the body height
 * and extends the bounds upward by it. paintFigure then draws the incoming arrow, the inherited
 * area, arrow and block pieces at shifted origins, and finally the comment or condition text in
 * the diamond.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.internal.util.ActionTextUtil;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class DoWhileFigure extends LoopFigure {

	DoWhileLoop doWhileLoop;

	public DoWhileFigure(DoWhileLoop element) {
		super(element);
		doWhileLoop = element;
	}

	@Override
	public void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		g.setLineStyle(SWT.LINE_SOLID);
		g.setLineWidth(1);
		g.setForegroundColor(ColorConstants.black);
		if (element.getPrevious() != null) {
			//link arrow from the previous element
			int y = (int) element.getY() - ActionChartHelper.getElementSpacing(element.getPrevious(), element) + 30;
			g.drawLine((int) element.getX(), y, (int) element.getX(), y - 30);
			g.drawLine((int) element.getX(), y - 1, (int) element.getX() - 4, y - 9);
			g.drawLine((int) element.getX(), y - 1, (int) element.getX() + 4, y - 9);
		}
		g.translate((float) doWhileLoop.getX(), (float) doWhileLoop.getY());
		// The translations add up as follows: the area is drawn with its origin height above the
		// loop's mid-height, and the arrow height above the loop's top. After height is added
		// back, the block and the text are drawn at the loop's own origin.
		g.translate(0, -height + (float) doWhileLoop.getHeight() / 2);
		paintArea(g);
		g.translate(0, -(float) doWhileLoop.getHeight() / 2);
		paintArrow(g);
		g.translate(0, height);
		paintBlock(g);
		//draw condition text
		String text = null;
		Color textColor = ColorConstants.black;
		// A non-blank comment wins over the condition. With neither, no text is drawn.
		if (doWhileLoop.getComment() != null && doWhileLoop.getComment().trim().length() > 0) {
			text = ActionTextUtil.getCommentText((OMAbstractActionElement) doWhileLoop);
			textColor = FigureConstants.ACTIONCHART_COMMENT_COLOR;
		} else if (doWhileLoop.getConditionCode() != null && !"".equals(doWhileLoop.getConditionCode())) {
			text = ActionTextUtil.getConditionText(doWhileLoop);
		}
		if (text != null) {
			drawTextInDiamond(g, text, doWhileLoop, textColor);
		}
	}

	@Override
	public void update() {
		super.update();
		height = ActionChartHelper.getDoWhileHeight(doWhileLoop);
		// Example: bounds at y 100 with height 40 and a body height of 80 become y 20 with height
		// 120.
		bounds.y += -height;
		bounds.height += height;
	}
}
