/*
 * Draws a service line as a straight segment from the model's x/y by dX/dY, with chevrons that
 * mark the queue direction, and hit-tests that segment. update() rebuilds the line, queue and
 * reverse-queue colors from the model, caches the segment endpoints in points, and derives padded
 * bounds. containsPoint reads those cached points, so update must run before any hit test;
 * zoomChanged stores the zoom and re-runs update. paintFigure scales the graphics by 1/zoom and
 * multiplies coordinates by zoom, so the endpoints stay at their model positions while the 2-unit
 * stroke and the arrow sizes shrink by that factor relative to the surrounding scale.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.ui.CoordinateRounder;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class ServiceLineFigure extends AbstractShapeFigure implements ZoomListener
{
	private ServiceLine line;
	/**
	 * Colors for the forward and reverse chevrons; they are disposed and recreated by the create
	 * methods below, and their alphas already include the figure alpha.
	 */
	private Color queueColor, reverseQueueColor;
	private int queueAlpha, reverseQueueAlpha;
	
	private double zoom = 1;
	
	/**
	 * Endpoints x1, y1, x2, y2 in model units, filled by update() and read by containsPoint.
	 */
	double[] points = new double[4];
	
	private static final Set<String> relevantPropertyNames = Utilities.createHashSet("x", "y", "dX", "dY", "Path bidirection", "Rotation");
	
	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantPropertyNames;
	}
		
	public ServiceLineFigure(ServiceLine line)
	{
		super(line);
		this.line = line;
	}	
	
	@Override
	protected void paintFigure(Graphics g)
	{
		// Without a line color the whole figure, chevrons included, is skipped.
		if (lineColor != null)
		{		
			g.scale(1 / zoom);
			g.setAntialias(SWT.ON);
			LineAttributes attributes = new LineAttributes(2f);
			attributes.join = SWT.JOIN_MITER;
			g.setLineAttributes(attributes);
			if (lineColor != null)
			{
				g.setForegroundColor(lineColor);	
				g.setAlpha(lineColorAlpha);
			}
			Path path = new Path(Display.getCurrent());
			double startX = (line.getX() * zoom);
			double startY = (line.getY() * zoom);
			path.moveTo((float)startX, (float)startY);
			double dx  = (line.getDX() * zoom);
			double dy  = (line.getDY() * zoom);
			path.lineTo((float)(startX + dx), (float)(startY + dy));						
			PrecisionPoint a = new PrecisionPoint(startX, startY);
			PrecisionPoint b = new PrecisionPoint(startX + dx, startY + dy);
			g.drawPath(path);
			path.dispose();
			
			// The forward chevron sits behind the start point a. It is drawn with line width 1,
			// and that width stays in effect for the reverse chevron.
			if (queueColor != null)
			{
				g.setLineWidth(1);
				Path queuePath = new Path(null);
				appendArrowHead(queuePath, a, b);
				g.setForegroundColor(queueColor);
				g.setAlpha(queueAlpha);
				g.drawPath(queuePath);
				queuePath.dispose();
			}
			
			// The reverse chevron is drawn only for bidirectional lines, behind the end point b.
			if (line.isBidirectional() && reverseQueueColor != null)
			{
				Path queuePath = new Path(null);
				appendArrowHead(queuePath, b, a);
				g.setForegroundColor(reverseQueueColor);
				g.setAlpha(reverseQueueAlpha);
				g.drawPath(queuePath);
				queuePath.dispose();
			}
		}
	}
	
	/**
	 * Builds an open chevron on the far side of from, pointing back toward it. If the normalized
	 * direction is (1,0), as for from (0,0) and to (10,0), the tip is (-5,0) and the arms end at
	 * (-10,3) and (-10,-3).
	 */
	private void appendArrowHead(Path path, PrecisionPoint from, PrecisionPoint to) {
		Vector direction = new Vector(from, to);
		direction = CoordinateRounder.normalize(direction);
		
		double arrowHeight = 5, arrowWidth = 3, gap = 5;
		
		PrecisionPoint tip = new PrecisionPoint(from);
		tip.translate(-direction.x * arrowHeight, -direction.y * arrowHeight);
		
		PrecisionPoint origin = new PrecisionPoint(from);
		origin.translate(-direction.x * (arrowHeight + gap), -direction.y * (arrowHeight + gap));
		
		PrecisionPoint p1 = new PrecisionPoint(origin);
		p1.translate(-direction.y * arrowWidth, direction.x * arrowWidth);
		
		PrecisionPoint p2 = new PrecisionPoint(origin);
		p2.translate(direction.y * arrowWidth, -direction.x * arrowWidth);
		
		path.moveTo((float)p1.preciseX(), (float)p1.preciseY());
		path.lineTo((float)tip.preciseX(), (float)tip.preciseY());
		path.lineTo((float)p2.preciseX(), (float)p2.preciseY());
	}
	
	@Override
	public void update()
	{
		createQueueColor(Utilities.getQueueCololr(line));
		createReversereverseQueueColor(Utilities.getReverseQueueCololr(line));
		createLineColor(Utilities.getLineColor(line));
		
		// The chevrons reach 10 units past an endpoint in the zoomed frame, which is 10/zoom model
		// units, so this padding covers them; zoom 2 gives a margin of 11 and zoom 0.5 gives 44.
		double margin = 22/zoom;
		points[0] = line.getX();
		points[1] = line.getY();
		points[2] = line.getX() + line.getDX(); 
		points[3] = line.getY() + line.getDY();
		Utilities.findBoundsOfPoints(bounds, points);	
		
		bounds.x -= margin;
		bounds.y -= margin;
		bounds.width += margin*2;
		bounds.height += margin*2;
	}

	public boolean containsPoint(int x, int y)
	{
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int r)
	{
		// Fast reject using the bounds grown by r before the exact distance test.
		if (!bounds.getExpanded(r, r).contains(Utilities.doubleToInteger(x), Utilities.doubleToInteger(y)))
		{
			return false;
		}
		double dX = points[2] - points[0];
		double dY = points[3] - points[1];
		// The 2D cross product gives the distance from the point to the infinite line through the
		// cached endpoints, squared as cross²/length². For (0,0) to (10,0), cross is 10y and the
		// distance is y², so y 3 with r 3 hits because 9 <= 9; with r 0, as from the int overload,
		// only points exactly on the line pass.
		double cross = dX * y - dY * x + (points[0] * points[3] - points[2] * points[1]);					
		double distance = cross * cross / (dX * dX + dY * dY);
		if (distance <= r*r)
		{
			return true;
		}			
		return false;
	}
	
	/**
	 * Disposes any previous queue color, then builds a new one, gray when the figure is ignored.
	 * Its alpha is the color's alpha scaled by the figure alpha over 255; for example, 200 and 128
	 * give 100. A null input clears the color, which hides the forward chevron.
	 */
	protected void createQueueColor(Integer color)
	{
		if (queueColor != null && !queueColor.isDisposed())
		{
			queueColor.dispose();
		}
		if (color != null)
		{
			int clr = color;
			if (isIgnored())
			{
				clr = com.miremex.graphics3d.Utilities.rgb2grayscale(color); 
			}
			queueColor = Utilities.createSWTColor(clr);
			queueAlpha = Utilities.getAlphaOfColor(clr);
			queueAlpha = (int) ((1.0 * queueAlpha * getAlpha()) /255);
		}
		else
		{
			queueColor = null;
		}
	}
	/**
	 * Same as createQueueColor, but for the reverse chevron.
	 */
	protected void createReversereverseQueueColor(Integer color)
	{
		if (reverseQueueColor != null && !reverseQueueColor.isDisposed())
		{
			reverseQueueColor.dispose();
		}
		if (color != null)
		{
			int clr = color;
			if (isIgnored())
			{
				clr = com.miremex.graphics3d.Utilities.rgb2grayscale(color); 
			}
			reverseQueueColor = Utilities.createSWTColor(clr);
			reverseQueueAlpha = Utilities.getAlphaOfColor(clr);
			reverseQueueAlpha = (int) ((1.0 * reverseQueueAlpha * getAlpha()) /255);
		}
		else
		{
			reverseQueueColor = null;
		}
	}
	
	@Override
	public void zoomChanged(double zoom)
	{
		// The zoom must be stored before update(), because the bounds margin depends on it.
		this.zoom = zoom;		
		update();
	}
}
