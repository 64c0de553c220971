/*
 * Draws an agent link as a small fixed icon around the link's x and y: two or three
 * gradient-shaded dots joined by lines, with an arrowhead on the first segment when the link is
 * not bidirectional. Colors come from FigureColors, grayed when the element is ignored. update
 * gives a 30 by 20 box centered on the position, shifted down 3 pixels and padded by 1.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.CoordinateRounder;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Pattern;

public class AgentLinkFigure extends AbstractFigure
{
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Agent Link Type", "AgentLink Bidirectional");
	private OMAgentLink link;

	public AgentLinkFigure(OMAgentLink link)
	{
		super(link);
		this.link = link;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.setAntialias(SWT.ON);
		graphics.translate((float) link.getX(), (float) link.getY());
		graphics.setLineWidth(1);
		graphics.setForegroundColor(ColorConstants.darkGray);
		graphics.setBackgroundColor(ColorConstants.darkGray);

		// Parallel arrays giving the radius and center of each dot, relative to the link position;
		// index i also selects the colors in c1 and c2.
		float[] r = new float[3];
		float[] x = new float[3];
		float[] y = new float[3];

		r[0] = 5;
		r[1] = 4;
		r[2] = 3;
		x[0] = -7;
		y[0] = 7;
		x[1] = 9;
		y[1] = 2;
		x[2] = -2;
		y[2] = -3;
		
		// c1 holds the dark and c2 the light shade for each dot.
		Color c1[] = new Color[3];
		Color c2[] = new Color[3];
		c1[0] = FigureColors.AGENT_LINK_DARK_GREEN.getColor(isIgnored());
		c1[1] = FigureColors.AGENT_LINK_DARK_RED.getColor(isIgnored());
		c1[2] = FigureColors.AGENT_LINK_DARK_BLUE.getColor(isIgnored());
		
		c2[0] = FigureColors.AGENT_LINK_LIGHT_GREEN.getColor(isIgnored());
		c2[1] = FigureColors.AGENT_LINK_LIGHT_RED.getColor(isIgnored());
		c2[2] = FigureColors.AGENT_LINK_LIGHT_BLUE.getColor(isIgnored());

		// Non-standard links get thinner gray lines.
		if(ModelUtilities.isAgentLinkStandard(link))
			graphics.setLineWidthFloat(1);
		else
		{
			graphics.setLineWidthFloat(0.5f);
			graphics.setForegroundColor(ColorConstants.gray);
		}

		// A single link moves dots 0 and 1 and draws only those two.
		if(link.getType() == AgentLinkTypeEnum.SINGLE_LINK)
		{
			x[0] = -7;
			y[0] = 3;
			x[1] = 9;
			y[1] = -2;
			if(!link.isBidirectional())
				drawArrow(graphics, x, y, 0, 1);
			else
				drawSegment(graphics, x, y, 0, 1);

			// Dots are drawn after the line so they cover its ends.
			drawDot(graphics, r, x, y, c1, c2, 0);

			drawDot(graphics, r, x, y, c1, c2, 1);
		}
		// triple link
		else
		{
			if(!link.isBidirectional())
				drawArrow(graphics, x, y, 0, 1);
			else
				drawSegment(graphics, x, y, 0, 1);
			// In the triple form the second segment is always a plain line, whatever the direction
			// setting.
			drawSegment(graphics, x, y, 1, 2);
			drawDot(graphics, r, x, y, c1, c2, 0);
			drawDot(graphics, r, x, y, c1, c2, 1);
			drawDot(graphics, r, x, y, c1, c2, 2);
		}
	}

	private void drawDot(Graphics graphics, float[] r, float[] x, float[] y, Color[] c1, Color[] c2, int i)
	{
		int left = (int) (x[i] - r[i]);
		int top = (int) (y[i] - r[i]);
		int width = (int) (2 * r[i]);
		int height = (int) (2 * r[i]);

		// maxd equals the radius, so the gradient runs across the dot's bounding square from light
		// at the top left to dark at the bottom right.
		float maxd = (float) (r[i] / Math.sqrt(1));
		Pattern p = new Pattern(null, x[i] - maxd, y[i] - maxd, x[i] + maxd, y[i] + maxd, c2[i], getAlpha(), c1[i], getAlpha());
		graphics.setBackgroundPattern(p);
		graphics.fillOval(left, top, width, height);
		// The pattern is a native resource created on every paint, so it is released right after
		// the fill.
		p.dispose();
	}

	private void drawSegment(Graphics graphics, float[] x, float[] y, int i0, int i1)
	{
		graphics.drawLine((int) x[i0], (int) y[i0], (int) x[i1], (int) y[i1]);
	}

	private void drawArrow(Graphics graphics, float[] x, float[] y, int i0, int i1)
	{
		
		PrecisionPoint source = new PrecisionPoint(x[i0], y[i0]);
		PrecisionPoint target = new PrecisionPoint(x[i1], y[i1]);
		Dimension direction = target.getDifference(source);

		PrecisionPoint position = new PrecisionPoint(source);
		// The arrowhead sits 62% along the segment: from (-7,3) to (9,-2) the direction is
		// (16,-5), giving (2.92,-0.1).
		position.translate(direction.getScaled(0.62));

		// A unit vector gives the arrowhead its orientation.
		Vector vector = CoordinateRounder.normalize(new Vector(source, target));

		graphics.setLineWidthFloat(0.5f);
		graphics.setForegroundColor(ColorConstants.gray);
		drawSegment(graphics, x, y, i0, i1);
		graphics.setForegroundColor(ColorConstants.black);
		graphics.setBackgroundColor(ColorConstants.lightGray);

		graphics.setForegroundColor(ColorConstants.darkGray);
		graphics.setForegroundColor(ColorConstants.gray);
		DrawUtilities.drawArrow(graphics, position, vector, 1.5, 3.5, false);
	}

	@Override
	public void update()
	{
		double k = 1;
		double pad = 1;
		double width = 30 * k;
		double height = 20 * k;

		// With k = 1 and a link at (100,50) the box is x 85, y round(50-10+3) = 43, 30 by 20, then
		// 84, 42, 32 by 22 after the padding.
		bounds.x = (int) Math.round(link.getX() * k - width / 2);
		bounds.y = (int) Math.round(link.getY() * k - height / 2 + 3);
		bounds.width = (int) Math.floor(width);
		bounds.height = (int) Math.floor(height);
		bounds.expand(pad, pad);
	}
}
