/*
 * Draws a directed link between two model elements as either a circular arc or a straight line,
 * with an arrowhead at the target end, optional delay bars and an optional polarity label.
 * update() must run before painting or hit-testing. It reads the link's position, direction,
 * height and end elements, and stores the resulting geometry in fields: end and center points,
 * radius, arc angles, tangent and bounds. paintFigure() and containsPoint() only read those
 * fields, and both use the same radius-below-1000 test to choose the curved or straight form. The
 * link's color is an SWT resource that createFillColor() and dispose() release.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ColorTools;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.RGB;

public class LinkFigure extends AbstractFigure implements Disposable {

	/** Arrow polygon points */
	private static final int[] arrowPoints = new int[] {-8, 3,  0, 0,  -8, -3}; 
	
	private static final int defaultLineWidth = 1;
	
	/** Link figure graphical element */
	private Link link;

	private int unitFactor = 1;
	
	/** Color of the figure */
	protected Color color;

	private boolean initial;
	
	/**
	 * Shared fallback used when the link has no color of its own; it is static, so dispose()
	 * leaves it alone.
	 */
	private static final Color defaultColor = ColorTools.createColor(new RGB(75, 114, 141));

	//Curved link graphics info generated in update()
	
	/** Link geometric points (without curve) */
	private double[] points = new double[6 * 2];
	
	/** Link geometric points (with a special 'curve trajectory') */
	private double[] curvePoints = new double[6 * 2];
	
	/** Arrow rotation angle */
	private float angle;
	
	/** Arc start angle */
	private float arcStart;
	
	/**
	 * Degrees of arc actually stroked: arcExtent minus the angle covered by the arrowhead, so the
	 * line stops where the arrow begins.
	 */
	private float arcSweep;
	
	/** Tangent angle */
	private float tangentAngle;
	
	/** Base angle from which the arc start angle and arc extent angle are calculated */
	private float baseAngle;
	
	/** Extent angle of arc */
	private float arcExtent;

	/** Height of the curve */
	private double height;
	
	/** Radius of the curve */
	private float radius;
	
	/** Statically relevant properties */
	private static final Set<String> relevantPropertyNames = Utilities.createHashSet(
			"x",
			"y",
			"Connection Target",
			"Height",
			"Color",
			"Polarity",
			"Polarity Position",
			"Delay Sign",
			"Line Width");
	
	/**
	 * Constructor
	 * @param link - Link element
	 */
	public LinkFigure(Link link) {
		this.link = link;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidth(defaultLineWidth);
		graphics.setLineStyle(initial ? Graphics.LINE_DASH : Graphics.LINE_CUSTOM); 
				
		if (color == null) {
			graphics.setForegroundColor(defaultColor);
			graphics.setBackgroundColor(defaultColor);
		} else {
			graphics.setForegroundColor(color);
			graphics.setBackgroundColor(color);
		}
		
		// Same threshold as update(). A radius of 1000 or more, including the infinite radius that
		// a zero height gives, means the link is drawn straight.
		if (this.radius < 1000) {
			
			if (link.isDelay()) {
				graphics.pushState();			
				graphics.translate((float)points[4], (float)points[5]);
				// Rotates from the arc center toward the middle of the arc span (baseAngle plus
				// half the extent), then steps out by the radius. The two 16-unit bars, 4 apart,
				// then cross the arc at its midpoint.
				graphics.rotate(90 - (this.baseAngle + this.arcExtent / 2f));
				graphics.translate(0, -this.radius);
				graphics.setLineStyle(Graphics.LINE_SOLID);
				graphics.setLineWidth(2);
				graphics.drawLine(-2, 8, -2, -8);
				graphics.drawLine(2, 8, 2, -8);		
				graphics.popState();					
			}
			
			if(link.getPolarity() != null){
				// The polarity position is a signed fraction: its magnitude places the label along
				// the arc, and its sign picks the side. For a non-negative height, baseAngle
				// starts at the target-side trim, so the fraction is reversed. For example, |p| =
				// 0.25 with height 10 gives a step of 0.75 of arcExtent.
				float step = height < 0 ? Math.abs(link.getPolarityPosition()) : 1f - Math.abs(link.getPolarityPosition());
				boolean shiftToUpper = link.getPolarityPosition() >= 0;
				graphics.pushState();
				graphics.translate((float)points[4], (float)points[5]);
				float angle = 90 - (this.baseAngle + this.arcExtent * step);
				graphics.rotate(angle);
				graphics.translate(0, -this.radius + (((height < 0) ^ shiftToUpper) ? -8 : 8));
				graphics.rotate(- angle);
				graphics.translate(-4, -8 );
				graphics.drawString(link.getPolarity().toString(), 0, 0);
				graphics.popState();
			}

			// This translation is outside any push/pop pair, so the arc path and the arrow below
			// are both drawn relative to the arc center.
			graphics.translate((float)points[4], (float)points[5]);
					
			Path path = new Path(null);		
			path.addArc(-radius, -radius, 2 * radius, 2 * radius, this.arcStart, this.arcSweep);
		
			graphics.setLineWidth(link.getLineWidth());
			graphics.drawPath(path);

			path.dispose();
			
			// Moves the origin onto the circle at the target end of the arc and turns it to the
			// tangent direction, so the arrow tip sits on the arc.
			double radianTangentAngle = Math.toRadians((-90.0 * Math.signum(this.height)) + this.tangentAngle);
			graphics.translate((float)(radius * Math.cos(radianTangentAngle)), (float)(radius * Math.sin(radianTangentAngle)));
			graphics.rotate(this.tangentAngle);
			if (link.getLineWidth() > 1) {
				// Width 1 gives scale 1, width 4 gives 1.5 and width 7 gives 2, so the arrow grows
				// with a thicker line.
				float scalingMultiplier = link.getLineWidth() * (1 / 6f) + 5 / 6f;				
				graphics.scale(scalingMultiplier, scalingMultiplier);
			}
			
			graphics.fillPolygon(arrowPoints);						
		} else {
			graphics.setLineWidth(link.getLineWidth());
			graphics.drawLine(
					(int)Math.round(points[0]), (int)Math.round(points[1]),
					(int)Math.round(points[4]), (int)Math.round(points[5]));		
			
			if (link.isDelay()) {
				graphics.pushState();			
				graphics.translate((float)((points[0] + points[2]) / 2), (float)((points[1] + points[3]) / 2));
				graphics.rotate((float)Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0])));
				graphics.setLineStyle(Graphics.LINE_SOLID);
				graphics.setLineWidth(2);
				
				graphics.drawLine(-2, 8, -2, -8);
				graphics.drawLine(2, 8, 2, -8);		
				graphics.popState();
			}
						
			if(link.getPolarity() != null){
				float step = Math.abs(link.getPolarityPosition());
				boolean shiftToUpper = link.getPolarityPosition() >= 0;
				graphics.pushState();
				graphics.translate(
						(float)(points[0] + step * (points[2] - points[0])), 
						(float)(points[1] + step * (points[3] - points[1])));
				float angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
				graphics.rotate(angle);
				graphics.translate(0, (shiftToUpper ^ (height < 0)) ? -8 : 8);
				graphics.rotate(- angle);
				graphics.translate(-3, -8 );
				graphics.drawString(link.getPolarity().toString(), 0, 0);
				graphics.popState();
			}
			
			// The angle rotated here is the field set in update(); the local angle declared in the
			// polarity block is out of scope here. The arrow therefore points from source to
			// target.
			graphics.translate(Math.round(points[2]), Math.round(points[3]));
			
			graphics.rotate(angle);
			if (link.getLineWidth() > 1) {
				float scalingMultiplier = link.getLineWidth() * (1 / 6f) + 5 / 6f;				
				graphics.scale(scalingMultiplier, scalingMultiplier);
			}
			graphics.fillPolygon(arrowPoints);
		}
		// Resets the style so the dash of an initial link does not carry over to later drawing
		// with this Graphics.
		graphics.setLineStyle(Graphics.LINE_SOLID);
	}

	/**
	 * This method is used for defining all coordinates for link elements.
	 */
	@Override
	public void update() {
		Point sourcePoint	= new Point(link.getX(), link.getY());
		if (link.getSource() != null) {			
			ConnectionHelper.findConnectablePoint(link.getSource(), sourcePoint);
		}
		// The target is the link position plus its direction vector. When target elements exist,
		// both ends are adjusted to them by findConnectablePoint.
		Point targetPoint = new Point(link.getX() + link.getDirection().x, link.getY() + link.getDirection().y); 
		if (link.getTarget() != null) {
			ConnectionHelper.findConnectablePoint(link.getTarget(), targetPoint);
		}
		
		points[0] = sourcePoint.x; // source point
		points[1] = sourcePoint.y;

		points[2] = targetPoint.x; // target point
		points[3] = targetPoint.y;
	
		height = link.getHeight();		
		double distance = 0, radianAngle;
		
		// find angle
		this.angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));

		// Rotating by -angle about the origin puts source and target at equal y, so the arc is
		// worked out against a horizontal chord.
		Utilities.rotatePoints(points, -angle, 0, 0);
		
		// find arrow point
		points[4] = (points[0] + points[2]) / 2;
		
		// find center of arc
		radianAngle = Math.atan2(Math.abs(height), distance = Math.abs(points[4] - points[0]));
		
		// With half-chord d and height h, doubling atan2(|h|, d) gives half the central angle, and
		// d / |sin| is the radius of the circle through both ends. For example, d = 30 and h = 10
		// give 36.87 degrees and a radius of 50. A zero height makes sin zero and the radius
		// infinite.
		radianAngle *= 2;		
		
		radius = (float)(distance / Math.abs(Math.sin(radianAngle)));						

		float degreeAngle = (float)Math.toDegrees(radianAngle);		
		
		// points[4..5] becomes the arc center in the rotated frame. In the example above, y1 - 10
		// + 50 = y1 + 40.
		points[5] = points[1] - height + radius * Math.signum((float)height);
				
		if(radius < 1000){	
			final double arrowSize = 6;
			float arrowAngle = (float)Math.toDegrees(Math.asin(arrowSize / radius));
			double[] tmp = new double[6];
			System.arraycopy(points, 0, tmp, 0, 6);
			Utilities.rotatePoints(tmp, angle, 0, 0);
			
			if (link.getSource() == null) {
				distance = 0;
			} else {
				distance = ConnectionHelper.getCurvedDistanceToBounds(link.getSource(), tmp[4], tmp[5], -height) + 2;
			}
			// Each end is trimmed by its element's curved distance plus 2, converted to an angle
			// with the chord formula 2·asin(c / 2r). No element means no trim. The center passed
			// in comes from the screen-space copy.
			float startAngle = ((float) Math.toDegrees(2 * Math.asin(distance * 0.5 / radius)));
			if (link.getTarget() == null) {
				distance = 0;
			} else {
				distance = ConnectionHelper.getCurvedDistanceToBounds(link.getTarget(), tmp[4], tmp[5], height) + 2;
			}
			float endAngle = ((float) Math.toDegrees(2 * Math.asin(distance * 0.5 / radius)));

			this.baseAngle = 180 - angle - degreeAngle + (((height > 0) ? endAngle : startAngle)) -90f * (float)Math.signum(height);
			this.arcStart = 180 - angle - degreeAngle + (((height > 0) ? endAngle + arrowAngle : startAngle)) - 90f * (float)Math.signum(height);
			// The extent is the full central angle minus both trims. With no end elements and
			// radius 50, it is 73.74 degrees, and the sweep is about 6.9 less for the arrow.
			this.arcExtent = 2 * degreeAngle - startAngle - endAngle;
			this.arcSweep = arcExtent - arrowAngle;

			// find tangent angle
			this.tangentAngle = angle + (degreeAngle - endAngle) * Math.signum((float) height);
			
			Utilities.rotatePoints(points, angle, 0, 0);
						
			// Six bounds candidates: both ends, plus a horizontal and a vertical extreme of the
			// circle. Each extreme defaults to an end point, so it adds nothing unless the arc
			// actually reaches that edge.
			curvePoints[0] = points[0]; // source point
			curvePoints[1] = points[1];

			curvePoints[2] = points[2]; // target point
			curvePoints[3] = points[3];

			curvePoints[4] = points[0];
			curvePoints[5] = points[1];

			curvePoints[6] = points[2];
			curvePoints[7] = points[3];
			
			curvePoints[8] = points[0];
			curvePoints[9] = points[1];

			curvePoints[10] = points[2];
			curvePoints[11] = points[3];
			
			boolean sign1 = (height < 0);
			boolean sign2 = Math.abs(height) > radius;
			boolean sign3 = points[1] < points[5];
			boolean sign4 = points[0] > points[4];
			boolean sign5 = points[3] > points[5];
			boolean sign6 = points[2] <  points[4];
			
			// If the ends lie on opposite sides of the horizontal through the center, the arc
			// crosses it once, at the left or right edge. If they lie on the same side but the
			// height exceeds the radius, the arc is more than a half circle and passes both edges.
			// The next test applies the same logic vertically.
			if (!(sign3 ^ sign5)) {
				// to the left
				curvePoints[4] = points[4] + ((!sign1 ^ sign3) ? -radius : radius);
				curvePoints[5] = points[5];
			} else if (sign2) {
				curvePoints[4] = points[4] + radius;
				curvePoints[5] = points[5];
				curvePoints[6] = points[4] - radius;
				curvePoints[7] = points[5];
			}
			
			if (!(sign4 ^ sign6)) {
				// to the top 
				curvePoints[8] = points[4];
				curvePoints[9] = points[5] + ((!sign1 ^ sign4) ? -radius : radius);
			} else if (sign2) {
				curvePoints[8] = points[4];
				curvePoints[9] = points[5] + radius;
				curvePoints[10] = points[4];
				curvePoints[11] = points[5] - radius;
			}
			
			Utilities.findBoundsOfPoints(bounds, curvePoints);
			bounds.expand(16, 16);														
		} else {			
			// Straight form, still in the rotated frame: the ends are pulled along the line to the
			// borders of the end elements, the target one unit further. The arrow base is set 7
			// units back from the tip.
			points[0] += (link.getSource() == null ? 0 : ConnectionHelper.getDistanceToBounds(link.getSource(), angle));
			points[2] -= (link.getTarget() == null ? 0 : ConnectionHelper.getDistanceToBounds(link.getTarget(), angle) + 1);
			points[4] = points[2] - 7;
			points[5] = points[3];
			
			if (points[2] - points[0] <= 0){
				bounds.height = bounds.width = 0;
			} else {
				Utilities.rotatePoints(points, angle, 0, 0);
				
				Utilities.findBoundsOfPoints(bounds, 4, points);
				bounds.expand(16, 16);
			}
		}
		
		createFillColor(link.getColor());
		
		initial = ModelUtilities.isLinkInitial(link);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantPropertyNames;
	}

	/**
	 * This method is used in hit tests of mouse clicks.
	 */
	@Override
	public boolean containsPoint(double x, double y, int tolerance) {

		if (radius < 1000) {
							
			double dx = points[4] - x;
			double dy = points[5] - y;
			// Squared distance from the center. A hit must fall in a ring of half-width tolerance
			// + 0.5 around the radius; comparing squares avoids a square root.
			double c1 = (dx * dx + dy * dy);
			
			double cr1 = radius - tolerance - 0.5;
			if (c1 < cr1 * cr1){
				return false;
			}
			
			double cr2 = radius + tolerance + 0.5;
			if (c1 > cr2 * cr2){
				return false;
			}
			
			// Using (dy, -dx) flips screen y, so the angle is counterclockwise in degrees within
			// (-180, 180], like the path arc angles. The second range handles arcs whose start
			// lies beyond 180.
			float angle = (float)Math.toDegrees(Math.atan2(dy, -dx));
			
			boolean result = (angle > arcStart) && (angle < arcStart + arcSweep) ||
					(angle > arcStart - 360) && (angle < arcStart + arcSweep - 360);
			
			// A point over either end element's bounds is not a hit. The cast requires both ends
			// to be OMAbstractGraphicalElement.
			PrecisionRectangle rect = new PrecisionRectangle();
			if (link.getTarget() != null) {
				ConnectionHelper.getBoundsOf(rect, (OMAbstractGraphicalElement)link.getTarget());
				if(rect.contains(new PrecisionPoint(x, y))){
					result = false;
				}
			}
			if (link.getSource() != null) {
			ConnectionHelper.getBoundsOf(rect, (OMAbstractGraphicalElement)link.getSource());
				if(rect.contains(new PrecisionPoint(x, y))){
					result = false;
				}
			}
						
			return result;						
		} else {

			// Bounds were expanded by 16 in update(), so shrinking them by 4 leaves a 12-unit
			// margin around the segment.
			if (!bounds.getExpanded(-4, -4).contains(new PrecisionPoint(x, y)))
				return false;	

			double c1 = points[2] - points[0];
			double c2 = points[3] - points[1];

			// c3 is the cross product of the segment direction and the point, so c3² over the
			// squared length is the squared distance to the line. For example, ends (0,0) and
			// (10,0) give c3 = 10y and a squared distance of y².
			double c3 = c1 * y - c2 * x + (points[0] * points[3] - points[2] * points[1]);
			if (c3 * c3 / (c1 * c1 + c2 * c2) < tolerance * tolerance)
				return true;
			return false;
		}
	}
	
	/**
	 * The previous SWT color is disposed before it is replaced. A null model color leaves color
	 * null, and painting then uses the default.
	 */
	protected void createFillColor(Integer fillColorInteger) {
		if (color != null && !color.isDisposed()) {
			color.dispose();
		}
		if (fillColorInteger != null) {
			color = Utilities.createSWTColor(fillColorInteger);
		} else {
			color = null;
		}
	}

	@Override
	public void dispose() {
		if (color != null && !color.isDisposed()) {
			color.dispose();
		}
	}
}
