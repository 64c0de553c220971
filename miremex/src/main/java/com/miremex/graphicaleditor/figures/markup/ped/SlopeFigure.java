/*
 * Draws a slope marker as a short arrow from the slope's anchor point, with a filled dot at the
 * anchor and a tiny square at its center, and hit-tests points against it. update fills m_points
 * and bounds from the model, using either a fixed-length vector turned by the Z angle or the
 * stored dX/dY offsets. paintFigure and containsPoint both read those cached points, so update has
 * to run before either. zoomChanged stores the clamped scale and reruns update, because the bounds
 * margin and the drawing scale both depend on it.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.CoordinateRounder;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class SlopeFigure extends AbstractShapeFigure implements ZoomListener
{
	/**
	 * Kept at 1 or more by zoomChanged; paintFigure divides by it and update uses it to size the
	 * bounds margin.
	 */
	private double zoomScale = 1.0;
	
	private Slope slope;
	
	/**
	 * Start x, start y, end x, end y of the arrow, after update has passed them through
	 * convertToAbsolute with the slope's area; all zero until the first update.
	 */
	double[] m_points = new double[4];
	
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Angle X", "Angle Z", "dX", "dY", "Slope Type", "Rotation");
	
	public SlopeFigure(Slope slope)
	{
		super(slope);
		this.slope = slope;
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
		// Scaling down by the zoom while the endpoints below are multiplied by it leaves the arrow
		// in place, but the fixed sizes (line width 1, the 6-unit dot, the arrowhead) shrink by
		// 1/zoomScale in figure coordinates.
		graphics.scale(1 / zoomScale);
		
		
		graphics.setLineAttributes(new LineAttributes(1f, SWT.CAP_FLAT, SWT.JOIN_MITER));
		if (lineColor != null)
		{
			graphics.setAlpha(lineColorAlpha);
			graphics.setForegroundColor(lineColor);
		}
		
		float x1 = (float) (m_points[0] * zoomScale);
		float y1 = (float) (m_points[1] * zoomScale);
		float x2 = (float) (m_points[2] * zoomScale);
		float y2 = (float) (m_points[3] * zoomScale);
		
		Path path = new Path(Display.getCurrent());
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		
		// The head is appended to the same path as the shaft, so the single drawPath below strokes
		// both.
		addArrowHead(path, new PrecisionPoint(x1, y1), new PrecisionPoint(x2, y2));
		
		
		graphics.drawPath(path);
		path.dispose();
		
		// draw point
		double rec = 6.0;
		PrecisionRectangle rect = new PrecisionRectangle(x1 - rec / 2, y1 - rec / 2, rec, rec);
		graphics.fillOval(rect);
		graphics.drawOval(rect);
		
		// draw 1px center point
		rec = 0.5;
		float centerX = x1 + 0.5f; // half-pixel offset
		float centerY = y1 + 0.5f;
		
		graphics.translate(centerX, centerY);
		graphics.drawRectangle(new PrecisionRectangle(-rec, -rec, 2 * rec, 2 * rec));
		graphics.translate(-centerX, -centerY);
		
		Utilities.dropLineStyle(graphics);
	}
	

    /**
     * Appends an open V past the end point: two points offset sideways by size along the
     * perpendicular (-dir.y, dir.x), and a tip length further along the direction. Example: end
     * (10,0) with direction (1,0) gives p1 (10,3), p3 (15,0), p2 (10,-3).
     */
    private void addArrowHead(Path path, PrecisionPoint start, PrecisionPoint end)
    {
        Vector direction = CoordinateRounder.normalize(new Vector(start, end));

        double size = 3.0;
        double length = 5;

        PrecisionPoint p1 = new PrecisionPoint(end);
        p1.translate(-direction.y * size, direction.x * size);
        
        PrecisionPoint p2 = new PrecisionPoint(end);
        p2.translate(direction.y * size, -direction.x * size);
        
        PrecisionPoint p3 = new PrecisionPoint(end);
        p3.translate(direction.x * length, direction.y * length);

        path.moveTo((float) p1.preciseX(), (float) p1.preciseY());
        path.lineTo((float) p3.preciseX(), (float) p3.preciseY());
        path.lineTo((float) p2.preciseX(), (float) p2.preciseY());
    }

    @Override
    public void update()
	{
    	// Margin around the point bounds: at zoomScale 1 it is (int)5 + 2 = 7, at zoomScale 2 it
    	// is (int)2.5 + 2 = 4; since zoomScale is at least 1, it stays between 2 and 7.
    	int rec = (int) (5.0 / zoomScale) + 2;
    	double angleX = 0;
    	double angleY = 0;
    	
    	m_points[0] = slope.getX();
    	m_points[1] = slope.getY();
    	double dX = 0;
    	double dY = 0;
    	
    	if(slope.getType() == SlopeTypeEnum.angle)
    	{
    		// In angle mode the offset is the 15-unit vector (0,-15) turned by the Z angle plus 90
    		// through CoordinateRounder.rotate, and the dX/dY properties are ignored.
    		PrecisionPoint point = new PrecisionPoint(0, -15);
    		CoordinateRounder.rotate(point, (float)slope.getAngleZ() + 90);
    		dX = point.preciseX();
    		dY = point.preciseY();
    	}
    	else
    	{
    		dX = slope.getDX();
    		dY = slope.getDY();
    	}
    	
    	m_points[2] = slope.getX() + dX;
    	m_points[3] = slope.getY() + dY;

    	Utilities.convertToAbsolute(m_points, slope.getArea());
    	Utilities.findBoundsOfPoints(bounds, m_points);
    	
    	bounds.x -= rec;
    	bounds.y -= rec;
    	bounds.width += 2 * rec;
    	bounds.height += 2 * rec;
    	
    	AbstractAreaMarkup area = slope.getArea();
    	if(area != null)
    	{
    		createLineColor(area.getLineColor());
    	}
    }
	
	@Override
	public boolean containsPoint(int x, int y)
	{
		// Zero tolerance, so only points exactly on the line and inside the bounds count.
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int d)
	{
		if(!bounds.getExpanded(d, d).contains(Utilities.doubleToInteger(x), Utilities.doubleToInteger(y))) return false ;
			
		double vx = m_points[2] - m_points[0];
		double vy = m_points[3] - m_points[1];
		
		// Cross product of the direction with the point offset, equal to |v| times the signed
		// distance from the infinite line through both endpoints; only the bounds test above keeps
		// hits near the segment itself.
		double z = vx * y - vy * x + (m_points[0] * m_points[3] - m_points[2] * m_points[1]);
		z*=z;
		double m = vx * vx + vy * vy;
		// Compares squared distance with d squared to avoid a square root; if start and end
		// coincide, z and m are both 0, the ratio is NaN and the point is rejected.
		if(z / m <= d * d)return true;
		return false;
	}

	@Override
	public void zoomChanged(double scale)
	{
		// Scales below 1 are treated as 1, so the fixed sizes and margin stay as they are at scale
		// 1.
		this.zoomScale = Math.max(1, scale);
		update();
	}
	
	@Override
	public boolean isIgnored()
	{
		// Also ignored when ModelUtilities reports the slope's parent as ignored.
		if(super.isIgnored() || ModelUtilities.isIgnored(slope.getParent()))return true;
		return false;
	}
}
