/*
 * Draws an action-chart loop: a hexagonal block, a tinted dashed area around the loop body with
 * chevrons on its sides, and an optional return arrow. update() must run first, because it
 * computes the hexagon points, side extents, height and return flag that the paint methods read.
 * Painting translates to the loop's position so that the block's top centre becomes the origin,
 * and it draws the block last so it sits on top.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Pattern;

public class LoopFigure extends AbstractActionFigure
{
	/**
	 * Copies the parent set, so the additions below leave the parent's set unchanged.
	 */
	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
	static
	{
		relevantProperties.add("Decision Condition Code");
		relevantProperties.add("Comment for Code");
	}

	private AbstractLoop loop;
	private int[] polygonPoints = new int[12];
	
	private int leftExtent;
	private int rightExtent;
	protected int height;
	protected boolean isReturnRequired;
	
	
	public LoopFigure(AbstractLoop loop)
	{
		super(loop);
		this.loop = loop;
	}

	@Override
	public void paintFigure(Graphics g)
	{
		g.setAntialias(SWT.ON);
		g.setLineStyle(SWT.LINE_SOLID);
		g.setLineWidth(1);
		g.setForegroundColor(ColorConstants.black);

		paintLink(g);
		g.translate((float)loop.getX(), (float)loop.getY());
		paintArea(g);
		paintArrow(g);
		paintBlock(g);
	}
	
	protected void paintArea(Graphics g)
	{
		// Spans from half the block height down to y = height, reaching leftExtent to the left and
		// rightExtent to the right of the centre.
		Rectangle areaRect = new PrecisionRectangle(
			-leftExtent, loop.getHeight() / 2.,
			leftExtent + rightExtent, height - loop.getHeight() / 2.);

		// Scales alpha into 0..48 (for example, 255 gives 48) to make a faint tint; full alpha is
		// restored before the outline is drawn.
		g.setAlpha((int)(1.0 * getAlpha() / 255. * 48.0));
		g.setBackgroundColor(FigureConstants.ACTIONCHART_LOOP_COLOR);
		g.fillRectangle(areaRect);
		g.setAlpha(getAlpha());

		g.setLineStyle(SWT.LINE_DASH);
		g.drawRectangle(areaRect);
		g.setLineStyle(SWT.LINE_SOLID);

		// Draws an up-pointing chevron near the top of the left edge; the next pair draws a
		// down-pointing one near the bottom of the right edge.
		g.drawLine(areaRect.x, areaRect.y + 10,
				areaRect.x - 4, areaRect.y + 19);
		g.drawLine(areaRect.x, areaRect.y + 10,
				areaRect.x + 4, areaRect.y + 19);

		g.drawLine(areaRect.x + areaRect.width, areaRect.y + areaRect.height - 10,
				areaRect.x + areaRect.width - 4, areaRect.y + areaRect.height - 19);
		g.drawLine(areaRect.x + areaRect.width, areaRect.y + areaRect.height - 10,
				areaRect.x + areaRect.width + 4, areaRect.y + areaRect.height - 19);
	}
	
	protected void paintArrow(Graphics g)
	{
		if (isReturnRequired)
		{
			// The line is 30 long with no body action and 20 otherwise; the arrowhead's apex sits
			// one pixel above the bottom and points down.
			g.drawLine(0, height,
				0, height - ((loop.getBodyAction() == null) ? 30 : 20));
			g.drawLine(0, height - 1, 4, height - 9);
			g.drawLine(0, height - 1, -4, height - 9);
		}
	}

	protected void paintBlock(Graphics g)
	{
		if (fillColor == null) // Use default fill
		{
			if (FigureConstants.IS_WINDOWS_XP)
			{
				g.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				g.fillPolygon(polygonPoints);
			}
			else
			{
				// The gradient runs diagonally from the block's top right to its bottom left, and
				// the pattern is disposed after use because SWT patterns hold native resources.
				Pattern p = createPattern(
					(int)loop.getWidth() / 2, 0,
					-(int)loop.getWidth() / 2, (int)loop.getHeight());
				g.setBackgroundPattern(p);
				g.fillPolygon(polygonPoints);

				p.dispose();
			}
		} else // Use user fill
		{
			g.setBackgroundColor(fillColor);
			g.setAlpha(fillColorAlpha);
			g.fillPolygon(polygonPoints);
			g.setAlpha(getAlpha());
		}

		g.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);
		g.drawPolygon(polygonPoints);
	}

	@Override
	public void update()
	{
		super.update();
		int hhby4 = (int)loop.getHeight() / 4;
		
		// Casts before dividing, so the results are truncated. Example: width 120 and height 30
		// give (50,0), (60,15), (50,30), (-50,30), (-60,15), (-50,0).
		polygonPoints[0] = (int)loop.getWidth() / 2 - (int)loop.getHeight() / 3;
		polygonPoints[1] = 0;
		polygonPoints[2] = (int)loop.getWidth() / 2;
		polygonPoints[3] = (int)loop.getHeight() / 2;
		polygonPoints[4] = (int)loop.getWidth() / 2 - (int)loop.getHeight() / 3;
		polygonPoints[5] = (int)loop.getHeight();
		polygonPoints[6] = -(int)loop.getWidth() / 2 + (int)loop.getHeight() / 3;
		polygonPoints[7] = (int)loop.getHeight();
		polygonPoints[8] = -(int)loop.getWidth() / 2;
		polygonPoints[9] = (int)loop.getHeight() / 2;
		polygonPoints[10] = -(int)loop.getWidth() / 2 + (int)loop.getHeight() / 3;
		polygonPoints[11] = 0;

		// Each side extends 20 past the larger of half the block width and that side's branch
		// width: width 120 with a left branch of 100 gives max(80, 120) = 120.
		leftExtent = (int)Math.max(loop.getWidth() / 2. + 20, ActionChartHelper.getBranchWidth(loop.getBodyAction(), false) + 20);
		rightExtent = (int)Math.max(loop.getWidth() / 2. + 20, ActionChartHelper.getBranchWidth(loop.getBodyAction(), true) + 20);
		
		// These are relative adjustments, so super.update() must set the bounds first.
		bounds.x -= leftExtent;
		bounds.width += leftExtent + rightExtent;
		height = (int)ActionChartHelper.getElementHeight(loop);
		bounds.height += height;
		
		isReturnRequired = loop.getBodyAction() == null ||
			ActionChartUtilities.isReturnRequired(loop.getBodyAction());
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}
}
