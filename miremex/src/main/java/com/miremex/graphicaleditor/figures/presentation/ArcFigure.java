/*
 * Draws a pie-slice arc from an Arc model element, computes its screen bounds and hit-tests points
 * against it. update() works out the bounds in absolute coordinates. It ends by passing the
 * model's fill and line colors to createFillColor and createLineColor. paintFigure and
 * containsPoint read the inherited fillColor and lineColor fields. paintFigure draws in local
 * coordinates around the arc center. containsPoint maps an absolute point back into that local
 * frame before testing its angle and radius. When the arc is a circle, the X radius is used for
 * both axes.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.ui.CoordinateRounder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class ArcFigure extends AbstractShapeFigure
{
	/**
	 * Property names returned by getRelevantProperties; one set is shared by all instances.
	 */
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x",
		"y",
		"Rotation",
		"Line Width",
		"Fill Color",
		"Line Color",
		"Line Style",
		"Radius X",
		"Radius Y",
		"Circle",
		"Start Angle",
		"Angle"
	});
	
	private Arc arc;

	public ArcFigure(Arc arc)
	{
		super(arc);
		this.arc = arc;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.translate((float)arc.getX(), (float)arc.getY());
		graphics.rotate(Utilities.getFixed45Angle(arc.getRotation()));
		graphics.setAntialias(SWT.ON);

		Path pathFill = null;
		pathFill = new Path(null);
		// The bounding rectangle of the ellipse is centered on the translated origin: RX=50, RY=30
		// gives (-50,-30,100,60). Both angles are negated, so model angles sweep opposite to SWT's
		// counter-clockwise direction.
		pathFill.addArc((float)-arc.getRadiusX(), (float)-getEffectiveRadiusY(), (float)(2*arc.getRadiusX()), (float)(2*getEffectiveRadiusY()), (float)-arc.getStartAngle(), (float)-arc.getAngle());
		// Joining the arc end back to the center and closing turns the curve into a wedge for
		// filling.
		pathFill.lineTo(0, 0);
		pathFill.close();

		// A fill material takes precedence over a fill color; with neither, nothing is filled, but
		// the path is still disposed.
		if (arc.getFillMaterial() != null)
		{
			graphics.setBackgroundPattern(Utilities.getPatternForMaterial(arc.getFillMaterial(), getAlpha()));
			graphics.fillPath(pathFill);
		}
		else if (fillColor != null)
		{
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.fillPath(pathFill);
		}
		pathFill.dispose();
		
		// The outline is a separate open arc, so the stroke follows only the curve and not the two
		// radii of the filled wedge.
		Path pathLine = new Path(null);
		pathLine.addArc((float)-arc.getRadiusX(), (float)-getEffectiveRadiusY(), (float)(2*arc.getRadiusX()), (float)(2*getEffectiveRadiusY()), (float)-arc.getStartAngle(), (float)-arc.getAngle());
		
		graphics.setLineAttributes(new LineAttributes((float)arc.getLineWidth()));
		// The fill branch may have left fillColorAlpha set; this resets it before the line is
		// drawn.
		graphics.setAlpha(255);
		if (arc.getLineMaterial() != null)
		{
			graphics.setForegroundPattern(Utilities.getPatternForMaterial(arc.getLineMaterial(), getAlpha()));
			graphics.drawPath(pathLine);
		}
		else if (lineColor != null)
		{
			Utilities.applyLineStyle(graphics, arc.getLineStyle(), arc.getLineWidth());
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineColorAlpha);
			
			graphics.drawPath(pathLine);
		}
		Utilities.dropLineStyle(graphics);

		pathLine.dispose();
	}

	/**
	 * Shifts by at most one turn, so it only normalizes inputs in [-360, 720): 370 gives 10 and
	 * -30 gives 330, but 800 gives 440.
	 */
	public double getNormAngle(double angle)
	{
		if (angle >= 360)
		{
			angle -= 360;
		}
		if (angle < 0)
		{
			angle += 360;
		}

		return angle;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}
	
	/**
	 * Integer overload that tests with a zero margin.
	 */
	public boolean containsPoint(int x, int y)
	{
		return containsPoint(x, y, 0);
	}

	@Override
	public void update()
	{
		final double angle = arc.getAngle();

		// After this branch, a0 holds the larger and a1 the smaller of the two edge angles,
		// shifted by 90. With start 30 and angle 60, a1=120 and a0=180. With angle -60, a0=120 and
		// a1=60.
		double a0 = arc.getStartAngle() + 90;
		double a1;
		if (angle > 0)
		{
			a1 = a0;
			a0 += angle;
		}
		else
		{
			a1 = a0 + angle;
		}

		// Undoing the 90 shift and negating gives A1=-start and A0=-(start+angle) for a positive
		// sweep, matching the negated angles used in paintFigure.
		final double A0 = Math.toRadians(-a0 + 90);
		final double A1 = Math.toRadians(-a1 + 90);
		// x = R*cos(A);
		// y = -R*sin(A);
		final double RX = arc.getRadiusX();
		final double RY = getEffectiveRadiusY();

		// Axis points at the larger radius are candidate extremes, so the box also covers curve
		// bulges that lie between the two endpoints.
		final double R = Math.max(RX, RY);
		final Vector[] arcVectors = { new Vector(R, 0), new Vector(0, R), new Vector(-R, 0), new Vector(0, -R) };

		// Entries are the center, then the endpoints at A1 and A0 in local coordinates. With
		// RX=50, RY=30, start 0 and angle 90, these are (50,0) and (0,30).
		final double points[] = new double[6];
		points[0] = 0;
		points[1] = 0;
		points[2] = RX * Math.cos(A1);
		points[3] = -RY * Math.sin(A1);
		points[4] = RX * Math.cos(A0);
		points[5] = -RY * Math.sin(A0);

		// Translates by the origin, rotates about it, then applies the group transform, which
		// yields absolute coordinates.
		Utilities.translatePoints(points, arc.getX(), arc.getY());
		Utilities.rotatePoints(points, arc.getRotation(), arc.getX(), arc.getY());
		Utilities.convertToAbsolute(points, arc.getGroup());

		// Subtracting the transformed center makes the endpoints vectors from the center; currX
		// and currY are kept so the points can be moved back before bounds are taken.
		final double currX = points[0];
		final double currY = points[1];
		Utilities.translatePoints(points, -currX, -currY);

		final Vector startVector = new Vector(points[2], points[3]);
		final Vector endVector = new Vector(points[4], points[5]);

		final double yFirst = CoordinateRounder.getAngle(Utilities.MINUS_OR_Y, startVector);
		final double eps = CoordinateRounder.normalizeAngle(Math.abs(angle));

		final List<Vector> boundPoints = new ArrayList<Vector>();

		for (int i = 0; i < arcVectors.length; i++)
		{
			// An axis direction is kept when its angle past the start vector lies within the
			// normalized sweep eps.
			if (CoordinateRounder.normalizeAngle(CoordinateRounder.getAngle(Utilities.MINUS_OR_Y, arcVectors[i]) - yFirst) <= eps)
			{
				boundPoints.add(arcVectors[i]);
			}
		}
		boundPoints.add(startVector);
		boundPoints.add(endVector);
		// Only a filled wedge reaches its center, so an unfilled arc's box stays tight around the
		// curve.
		if (arc.getFillColor() != null || arc.getFillMaterial() != null)
		{
			boundPoints.add(new Vector(0, 0));
		}

		final double relBoundPoints[] = new double[2 * boundPoints.size()];
		for (int i = 0; i < boundPoints.size(); i++)
		{
			relBoundPoints[2 * i] = boundPoints.get(i).x;
			relBoundPoints[2 * i + 1] = boundPoints.get(i).y;
		}

		Utilities.translatePoints(relBoundPoints, currX, currY);

		Utilities.findBoundsOfPoints(bounds, relBoundPoints);

		// Pads by the line width when a line is drawn, plus 2, split over both sides. Width 4
		// gives fudge 6, moving x and y by -3 and growing width and height by 6.
		double fudge = (arc.getLineColor() == null ? 0. : arc.getLineWidth()) + 2.;
		bounds.setPreciseX(bounds.preciseX() - fudge/2.);
		bounds.setPreciseY(bounds.preciseY() - fudge/2.);
		bounds.setPreciseWidth(bounds.preciseWidth() + fudge);
		bounds.setPreciseHeight(bounds.preciseHeight() + fudge);

		createFillColor(arc.getFillColor());
		createLineColor(arc.getLineColor());
	}
	
	@Override
	public boolean containsPoint(double x, double y, int margin)
	{
		final double srcPoint[] = { x, y };

		// The inverse of update's transform: remove the group, move to the arc origin, then undo
		// the rotation.
		Utilities.convertToRelative(srcPoint, arc.getGroup());
		Utilities.translatePoints(srcPoint, -arc.getX(), -arc.getY());
		Utilities.rotatePoints(srcPoint, -arc.getRotation(), 0, 0);
		final Vector destPoint = new Vector(srcPoint[0], srcPoint[1]);

		double startAngle = arc.getStartAngle() + 90;
		double endAngle;
		
		final double angle = arc.getAngle();
		if (angle > 0)
		{
			endAngle = startAngle;
			startAngle += angle;
		}
		else
		{
			endAngle = startAngle + angle;
		}
		
		// A1 is the sweep and A is the point's angle past the smaller edge; the point is inside
		// the wedge when A <= A1.
		final double A1 = CoordinateRounder.normalizeAngle(startAngle - endAngle);
		double A = CoordinateRounder.getAngle(Utilities.MINUS_OR_Y, destPoint) - endAngle;
		A = CoordinateRounder.normalizeAngle(A);
		
		// With a line color, the hit area widens by half the line width plus the margin. RX=RY=10,
		// width 2 and margin 3 give relax 4, so the band runs from radius 6 to 14.
		final double relax = lineColor != null ? arc.getLineWidth() / 2 + margin : margin;
		
		final double maxRX = arc.getRadiusX() + relax;
		final double maxRY = getEffectiveRadiusY() + relax;
		
		double minRX = 0;
		double minRY = 0;
		// Unfilled arcs get an inner ellipse, so only a band around the curve is hit. Filled ones
		// keep inner radii of 0, and the inner test reduces to 0 >= 0.
		if (fillColor == null && arc.getFillMaterial() == null)
		{
			minRX = Math.max(0, arc.getRadiusX() - relax);
			minRY = Math.max(0, getEffectiveRadiusY() - relax);
		}
		// The ellipse tests are multiplied out: x²/RX² + y²/RY² <= 1 becomes RY²x² + RX²y² <=
		// RX²RY², so no division by a zero radius happens.
		return A <= A1 && 
				Math.pow(maxRY * srcPoint[0], 2) + Math.pow(maxRX * srcPoint[1], 2) <= Math.pow(maxRX * maxRY, 2) &&
				Math.pow(minRY * srcPoint[0], 2) + Math.pow(minRX * srcPoint[1], 2) >= Math.pow(minRX * minRY, 2);
	}
	
	private double getEffectiveRadiusY()
	{
		if (arc.isCircle())
		{
			return arc.getRadiusX();
		} 
		else
		{
			return arc.getRadiusY();
		}
	}
}
