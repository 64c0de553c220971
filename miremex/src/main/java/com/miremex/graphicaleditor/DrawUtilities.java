/*
 * Draws direction arrows, hatch fills, small trigger icons, debug overlays and smoothed outlines
 * for road-like paths onto draw2d Graphics, and builds SWT Paths from RoadSegment lists. Segment
 * geometry is held in model units, and each entry point multiplies it by a scale factor (called
 * midwidth or unitScale) before drawing, so arrows and paths land in canvas units. Straight and
 * bi-arc segments are sent to line or arc helpers. These find a point and a direction on the
 * segment and pass them to an ArrowRenderer, which decides whether the segment is long enough and
 * then draws the head. Several methods leave translation, clip, colours or line width changed on
 * the Graphics, so callers that need their own state back should push and pop it around the call.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.markup.AttractorFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadArcSegment;
import com.miremex.ui.RoadBiArcSegment;
import com.miremex.ui.RoadLineSegment;
import com.miremex.util.EclipseGeometry;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class DrawUtilities {

	/**
	 * Pairs an arrow-head drawing with a length threshold. acceptsScale receives the on-screen
	 * length of a segment and decides whether it gets a head, and draw places the head's tip at
	 * point, facing along direction.
	 */
	interface ArrowRenderer {
		public void draw(Graphics graphics, Vector direction, PrecisionPoint point, double scale);
		public boolean acceptsScale(double scale);
	}

	/**
	 * Open V-shaped head. draw clamps scale to [1, 2], so the head stays between 3x6 and 6x12
	 * units whatever the zoom; for example, scale 5 gives halfwidth 6 and length 12. Only segments
	 * longer than 40 get one.
	 */
	private static final ArrowRenderer OPEN_ARROW = new ArrowRenderer() {

		@Override
		public void draw(Graphics graphics, Vector direction, PrecisionPoint point, double scale) {
			scale = Math.max(Math.min(scale, 2), 1);
			drawArrow(graphics, point, direction, 3*scale, 6*scale, false); 
		}

		@Override
		public boolean acceptsScale(double scale) {
			return scale > 40;
		}

	};

	/**
	 * Closed triangular head whose size grows linearly with scale (halfwidth 1*scale, length
	 * 4*scale), used on segments longer than 15.
	 */
	private static final ArrowRenderer FILLED_ARROW = new ArrowRenderer() {

		@Override
		public void draw(Graphics graphics, Vector direction, PrecisionPoint point, double scale) {
			drawArrow(graphics, point, direction, 1*scale, 4*scale, true); 
		}

		@Override
		public boolean acceptsScale(double scale) {
			return scale > 15;
		}

	};

	/**
	 * Scaled length below which conveyor lines and arcs get no dot or arrows.
	 */
	private static final double MIN_ARROW_LENGTH = 40;
	/**
	 * Distance, before multiplying by unitScale, between the conveyor's middle dot and each of its
	 * two arrow tips.
	 */
	private static final double ARROW_SPACING = 10;
	/**
	 * Dot radius before multiplying by unitScale.
	 */
	private static final double UNIT_SCALE = 1;

	/**
	 * drawArrow - draws an arrow using the given graphics, located at the given point and pointed along the given vector.
	 * halfwidth is the side length of the arrow from the centerline.
	 * length is how long the arrow shaft will be along the vector.
	 */
	public static void drawArrow(Graphics g, PrecisionPoint ptSource, Vector vecArrow, double halfwidth,
			double length, boolean filled) {
		// The tip sits exactly on ptSource, and the base centre lies length units behind it,
		// against vecArrow. The base corners are offset from it by the perpendicular (-y, x) times
		// halfwidth. With vecArrow (1,0), ptSource (10,10), halfwidth 3 and length 6, the base
		// centre is (4,10), the top corner (4,13) and the bottom corner (4,7). vecArrow should be
		// unit length, because its magnitude multiplies both sizes.
		PrecisionPoint baseCenter = new PrecisionPoint(- vecArrow.x * length + ptSource.preciseX(),-vecArrow.y * length  + ptSource.preciseY());
		PrecisionPoint arrowTip = new PrecisionPoint(ptSource);
		PrecisionPoint arrowBaseTop = new PrecisionPoint(- vecArrow.y * halfwidth + baseCenter.preciseX(), vecArrow.x * halfwidth + baseCenter.preciseY());
		PrecisionPoint arrowBaseBottom = new PrecisionPoint(+ vecArrow.y * halfwidth + baseCenter.preciseX(), - vecArrow.x * halfwidth + baseCenter.preciseY());
		// The path runs from one base corner to the tip to the other corner. Unfilled, it stays an
		// open V; filled, it is closed into a triangle, filled with the background colour and then
		// outlined.
		Path arrow = new Path(null);
		arrow.moveTo((float) arrowBaseTop.preciseX(), (float) arrowBaseTop.preciseY());
		arrow.lineTo((float) arrowTip.preciseX(), (float) arrowTip.preciseY());
		arrow.lineTo((float) arrowBaseBottom.preciseX(), (float) arrowBaseBottom.preciseY());
		if (filled) {
			arrow.close();
			g.fillPath(arrow);
		}
		g.drawPath(arrow);
		// SWT paths hold native resources, so each path created here is disposed once drawn.
		arrow.dispose();
	}

	/**
	 * Unlike the other overload, ptSource is the back end of the arrow. The base lies fullLength
	 * ahead along vecArrow, the tip a further dist beyond it, and the base corners sit ±halfWidth
	 * along the orthogonal complement of vecArrow. For example, source (0,0), vecArrow (1,0), dist
	 * 4 and fullLength 10 give base (10,0) and tip (14,0).
	 */
	public static void drawArrow(Graphics g, PrecisionPoint ptSource, Vector vecArrow, double dist, double fullLength, double halfWidth, boolean filled,
			boolean fillInternalArea) {
		PrecisionPoint arrowBaseCenter = new PrecisionPoint(ptSource);
		Path arrow = new Path(null);
		Vector vecArrowExt = vecArrow.getOrthogonalComplement();			
		PrecisionPoint arrowTip = CoordinateRounder.movePoint(new PrecisionPoint(arrowBaseCenter), vecArrow, dist + fullLength); 
		PrecisionPoint arrowBase = CoordinateRounder.movePoint(new PrecisionPoint(arrowBaseCenter), vecArrow, fullLength); 
		PrecisionPoint arrowBaseTop = CoordinateRounder.movePoint(new PrecisionPoint(arrowBase), vecArrowExt, halfWidth);
		PrecisionPoint arrowBaseBottom = CoordinateRounder.movePoint(new PrecisionPoint(arrowBase),vecArrowExt, -halfWidth);
		// With fillInternalArea, the path runs as a shaft from the source to the base and then
		// once round the closed head triangle. Otherwise it is two strokes from the source through
		// the tip, one to each corner.
		if (fillInternalArea) {
			pathMoveTo(arrow, arrowBaseCenter);
			pathLineTo(arrow, arrowBase, arrowBaseTop, arrowTip, arrowBaseBottom, arrowBase);
		} else {
			pathMoveTo(arrow, arrowBaseCenter);
			pathLineTo(arrow, arrowTip, arrowBaseTop);
			pathMoveTo(arrow, arrowBaseCenter);
			pathLineTo(arrow, arrowTip, arrowBaseBottom);
		}
		if (filled) {
			g.fillPath(arrow);
		}
		g.drawPath(arrow);

		arrow.dispose();
	}

	/**
	 * Places the head at the arc's angular midpoint and skips arcs whose scaled length,
	 * |radius*angle|*unitScale, the renderer rejects. Angles are stored in degrees and converted
	 * to radians. y uses minus sine because screen y grows downward, so positive angles turn
	 * counterclockwise on screen.
	 */
	private static void drawArcSegmentArrow(Graphics g, RoadArcSegment cortegeSegment, double unitScale,
			ArrowRenderer arrowRenderer, double arrowScale) {
		double degToRadianFactor = Math.PI / 180.0;
		double arcStartAngle = cortegeSegment.startAngle * degToRadianFactor;
		double arcLengthAngle = cortegeSegment.arcAngle * degToRadianFactor;
		double length = cortegeSegment.radius * arcLengthAngle;

		if (!arrowRenderer.acceptsScale(Math.abs(length)*unitScale)) return;

		double arrowPivotAngle = arcStartAngle + arcLengthAngle/2;
		// A second point, 4 model units of arc length behind the midpoint on the side the arc
		// comes from, gives a chord whose direction approximates the tangent in the sweep
		// direction. Dividing by the unscaled radius keeps that offset in model units.
		double arrowAngle = arcStartAngle + arcLengthAngle/2 - Math.signum(arcLengthAngle)*4 / cortegeSegment.radius;

		double radius = unitScale * cortegeSegment.radius;
		double centerX = unitScale * cortegeSegment.centerX;
		double centerY = unitScale * cortegeSegment.centerY;

		PrecisionPoint arrowBaseCenter = new PrecisionPoint(
				centerX + radius*Math.cos(arrowPivotAngle),
				centerY  - radius * Math.sin(arrowPivotAngle));
		PrecisionPoint arrowTip = new PrecisionPoint(
				centerX + radius*Math.cos(arrowAngle),
				centerY - radius * Math.sin(arrowAngle));

		// The direction runs from the trailing point to the midpoint, so the tip drawn at the
		// midpoint faces the way the arc is travelled.
		Vector vecArrow = CoordinateRounder.getDirection(arrowTip, arrowBaseCenter); 

		arrowRenderer.draw(g, vecArrow, arrowBaseCenter, arrowScale);

	}

	/**
	 * Draws an open arrow at the middle of one segment, using midwidth as the model-to-canvas
	 * scale.
	 */
	public static void drawPathSegmentArrow(Graphics g, RoadSegment segment, double midwidth) {		
		drawSegmentArrow(g, segment, midwidth, OPEN_ARROW);
	}

	/**
	 * A bi-arc gets a head on each of its two arcs. Line endpoints are copied out through a
	 * temporary GPrecisionPoint and multiplied by midwidth before the midpoint is found. Any other
	 * segment type draws nothing, and the head size argument is fixed at 1.
	 */
	private static void drawSegmentArrow(Graphics g, RoadSegment segment, double midwidth,
			ArrowRenderer arrowRenderer) {
		if (segment instanceof RoadBiArcSegment) {
			drawArcSegmentArrow(g, ((RoadBiArcSegment) segment).getFirstArc(), midwidth, arrowRenderer, 1);
			drawArcSegmentArrow(g, ((RoadBiArcSegment) segment).getSecondArc(), midwidth, arrowRenderer, 1);
		} else if (segment instanceof RoadLineSegment) {
			PrecisionPoint a = new PrecisionPoint();
			PrecisionPoint b = new PrecisionPoint();
			GPrecisionPoint p = new GPrecisionPoint();
			EclipseGeometry.fromPoint(a, p, ((RoadLineSegment) segment)::startPoint);
			EclipseGeometry.fromPoint(b, p,  ((RoadLineSegment) segment)::endPoint);
			a.performScale(midwidth);
			b.performScale(midwidth);
			drawStraightArrow(g, a, b, midwidth, arrowRenderer,
					1);
		}
	}

	/**
	 * a and b are used as given, already in canvas units, with no scaling.
	 */
	public static void drawLineArrow(Graphics g, PrecisionPoint a, PrecisionPoint b, double midwidth) {
		drawStraightArrow(g, a, b, midwidth, OPEN_ARROW, 1);
	}

	/**
	 * The renderer's threshold is checked against the straight distance from a to b, and the head
	 * tip is placed at the exact midpoint, facing from a toward b. For example, a (0,0) and b
	 * (100,0) pass the open arrow's limit of 40 and put the tip at (50,0), pointing along +x.
	 */
	private static void drawStraightArrow(Graphics g, PrecisionPoint a, PrecisionPoint b, double midwidth,
			ArrowRenderer arrowRenderer, double arrowScale) {
		if (!arrowRenderer.acceptsScale(a.getDistance(b))) return;

		Vector vecArrow = CoordinateRounder.normalize(new Vector(a,b));
		PrecisionPoint arrowBaseCenter = new PrecisionPoint();
		arrowBaseCenter.setPreciseX(0.5 * (b.preciseX() - a.preciseX()) + a.preciseX());
		arrowBaseCenter.setPreciseY(0.5 * (b.preciseY() - a.preciseY()) + a.preciseY());
		arrowRenderer.draw(g, vecArrow, arrowBaseCenter, arrowScale);
	}

	/**
	 * Open heads are sized with midwidth itself, which the open renderer clamps to between 1 and
	 * 2.
	 */
	public static void drawSegmentArrows(Graphics g, List<RoadSegment> segments, double midwidth) {		
		drawSegmentArrows(g, segments, midwidth, OPEN_ARROW, midwidth);
	}

	/**
	 * Filled heads grow with arrowScale, independently of the geometric scale midwidth.
	 */
	public static void drawFilledSegmentArrows(Graphics g, List<RoadSegment> segments, double midwidth, double arrowScale) { 
		drawSegmentArrows(g, segments, midwidth, FILLED_ARROW, arrowScale);
	}

	/**
	 * The three scratch points are reused across iterations, so each line segment overwrites the
	 * previous one's endpoints before drawing. Lines and bi-arcs are handled, any other segment
	 * type is skipped without error, and an empty list draws nothing.
	 */
	public static void drawSegmentArrows(Graphics g, List<RoadSegment> segments, double midwidth,
			ArrowRenderer arrowRenderer, double arrowScale) {		
		PrecisionPoint a = new PrecisionPoint();
		PrecisionPoint b = new PrecisionPoint();
		GPrecisionPoint p = new GPrecisionPoint();
		for (RoadSegment segment : segments) {
			if (segment instanceof RoadLineSegment) {
				EclipseGeometry.fromPoint(a, p, ((RoadLineSegment) segment)::startPoint);
				EclipseGeometry.fromPoint(b, p,  ((RoadLineSegment) segment)::endPoint);
				a.performScale(midwidth);
				b.performScale(midwidth);
				drawStraightArrow(g, a, b, midwidth, arrowRenderer, arrowScale);
			} else if (segment instanceof RoadBiArcSegment) {
				drawArcSegmentArrow(g, ((RoadBiArcSegment) segment).getFirstArc(), midwidth, arrowRenderer, arrowScale);
				drawArcSegmentArrow(g, ((RoadBiArcSegment) segment).getSecondArc(), midwidth, arrowRenderer, arrowScale);
			}
		}

	}


	/**
	 * Draws diagonal hatch lines starting at (x0, y0).
	 */
	private static void drawHatch(Graphics g, double x0, double y0, double x1, double y1) {
		// Draws two families of 45-degree lines, 7 units apart, over an n-by-n square anchored at
		// (x0, y0), and the caller's clip trims them to the shape. With x1 = 20 and y1 = 10, m =
		// 20/7 + 1 = 3 (integer division) and n = 21. The first family joins the top and left
		// edges at offsets 7, 14 and 21. The second family starts from the far corner (x0+21,
		// y0+21) and adds offsets 7 and 14, skipping i == m because that diagonal is the line the
		// first family already drew. Line width is set to 1 and stays so.
		g.setLineWidth(1);
		int delta = 7;
		int m = (int) Math.floor(Math.max(x1, y1))/ delta +1;
		int n = m*delta;
		int xBegin = (int) x0;
		int yBegin = (int) y0;
		int xEnd = xBegin + n;
		int yEnd = yBegin + n;
		for (int i = 1; i<=m; i++) {								
			g.drawLine(xBegin + i*delta, yBegin, xBegin, yBegin + i*delta);
			if (i!=m) {
				g.drawLine(xEnd - i*delta, yEnd, xEnd, yEnd - i*delta);
			}
		}

	}

	/**
	 * Fills the path with pattern
	 * @param shape - shape that should be filled by pattern
	 */
	public static void fillHatchedPath(Graphics g, Path shape) {
		// getBounds fills x, y, width and height, so drawHatch receives the width and height as
		// its last two arguments. The clip is set to the shape and stays set after the hatch, so
		// callers should save the Graphics state first if they need their clip back.
		float[] b = new float[4];
		shape.getBounds(b);
		g.setClip(shape);
		drawHatch(g, b[0], b[1], b[2],	b[3]);
	}

	/**
	 * Adds a short mark line through 'ptIntersection', oriented by the direction between 'ptIntersection' and 'ptStart'.
	 */
	public static void addMark(Path path, PrecisionPoint ptIntersection,
			PrecisionPoint ptStart) {
		// Uses a default half-length of 3, giving a mark 6 units long.
		addMark(path, ptIntersection, ptStart, 3);
	}

	/**
	 * Only appends to the path: a moveTo and lineTo from halflength one way along the direction
	 * between the two points to halflength the other way, centred on ptIntersection. Nothing is
	 * drawn until the path itself is.
	 */
	public static void addMark(Path path, PrecisionPoint ptIntersection,
			PrecisionPoint ptStart, double halflength) {
		Vector vecMark = CoordinateRounder.getScaledDirection(ptIntersection, ptStart, 1);
		PrecisionPoint pointMark1 = CoordinateRounder.movePoint(new PrecisionPoint(ptIntersection), vecMark, halflength); 		
		PrecisionPoint pointMark2 = CoordinateRounder.movePoint(new PrecisionPoint(ptIntersection), vecMark, -halflength); 		
		pathMoveTo(path, pointMark1);
		pathLineTo(path, pointMark2);
	}


	/**
	 * Draws one small icon per trigger kind, each built around the origin after g is translated to
	 * center. The translation, line width and line join stay set on g afterwards. A trigger value
	 * that matches no branch applies only the translation and the line width.
	 */
	public static void drawTransionIcon(Graphics g, Point center, TriggerEnum te) {
		g.setLineWidth(1);
		g.translate(center);
		if (te == TriggerEnum.timeout) {
			int sizeClock = 6; // size = radius
			// The face is filled with the background colour, then outlined. The polyline draws the
			// clock hands from just under the top of the face to the centre and on toward the
			// lower right.
			g.fillOval(-sizeClock, -sizeClock, 2*sizeClock, 2*sizeClock);
			g.drawOval(-sizeClock, -sizeClock, 2*sizeClock, 2*sizeClock);
			g.drawPolyline(new int[] { 0,-(sizeClock-1), 0,0, 3, 2});

		} else if (te == TriggerEnum.message) {
			g.setLineJoin(SWT.JOIN_BEVEL);
			int halfWidth = 6;
			int halfHeight = 4;
			Color oldColor = g.getForegroundColor(); 
			// The envelope's white outline comes from switching the foreground temporarily. The
			// rectangle is grown by 1 on every side, so the outline sits just outside the 12x8
			// body.
			g.setForegroundColor(ColorConstants.white);
			Rectangle envelope = new Rectangle(-halfWidth,-halfHeight,2*halfWidth,2*halfHeight);
			envelope.expand(1,1);
			g.fillRectangle(envelope);
			g.drawRectangle(envelope);
			g.setForegroundColor(oldColor);
			PrecisionPoint pointEnvTopLeft = new PrecisionPoint();
			pointEnvTopLeft.translate(-halfWidth,-halfHeight);
			PrecisionPoint pointEnvTopRight = new PrecisionPoint();
			pointEnvTopRight.translate(halfWidth, -halfHeight);
			PrecisionPoint pointEnvBottomLeft= new PrecisionPoint();
			pointEnvBottomLeft.translate(-halfWidth,halfHeight);
			PrecisionPoint pointEnvBottomRight = new PrecisionPoint();
			pointEnvBottomRight.translate(halfWidth,halfHeight);

			PointList pointsEnv = new PointList();
			pointsEnv.addPoint(pointEnvTopLeft);
			pointsEnv.addPoint(pointEnvTopRight);
			pointsEnv.addPoint(pointEnvBottomRight);
			pointsEnv.addPoint(pointEnvBottomLeft);

			// Midpoint of the top edge. The inner polygon runs from the bottom corners up to it
			// and draws the envelope's fold lines.
			PrecisionPoint pointInternal = new PrecisionPoint(
					(pointEnvTopLeft.preciseX() + pointEnvTopRight.preciseX())/ 2,
					(pointEnvTopLeft.preciseY() + pointEnvTopRight.preciseY())/ 2);
			PointList pointsEnvInternal = new PointList();
			pointsEnvInternal.addPoint(pointEnvBottomLeft);
			pointsEnvInternal.addPoint(pointInternal);
			pointsEnvInternal.addPoint(pointEnvBottomRight);

			// The flap is a triangle from the two top corners down to the origin, the icon centre;
			// it is filled and outlined over the body.
			PointList pointsEnvFlap = new PointList();
			pointsEnvFlap.addPoint(pointEnvTopLeft);
			pointsEnvFlap.addPoint(new PrecisionPoint());
			pointsEnvFlap.addPoint(pointEnvTopRight);

			g.fillPolygon(pointsEnv);
			g.drawPolygon(pointsEnvInternal);
			g.fillPolygon(pointsEnvFlap);
			g.drawPolygon(pointsEnvFlap);
			g.drawPolygon(pointsEnv);
		} else if (te == TriggerEnum.condition) {
			int sizePic = 6; 
			g.setLineJoin(SWT.JOIN_MITER);
			g.fillOval(-sizePic, -sizePic, 2*sizePic, 2*sizePic);
			g.drawOval(-sizePic, -sizePic, 2*sizePic, 2*sizePic);
			int dy = 0;
			// Shifts the origin up 1.5 units for the hook-shaped arc, its stem and the dot below
			// it. sizePic1 is sizeMark times sqrt(2)/2, about 1.41.
			g.translate(0, -1.5f);
			Path pathCircle = new Path(null);
			float sizeMark = 2f;
			float sizePic1 = (float) (sizeMark * Math.sqrt(2)/2 );
			pathCircle.addArc(-sizeMark, -sizeMark, 2*sizeMark, 2*(sizeMark - 0.3f), 180, -225);
			pathCircle.cubicTo(0, 2*sizePic1 - 1,0,  sizePic1,0,  2*sizeMark - 1.5f);
			g.drawPath(pathCircle);

			pathCircle.dispose();

			Color colorBackground = g.getBackgroundColor();
			// fillOval uses the background colour, so the background is set to the foreground for
			// the dot below and restored after it.
			g.setBackgroundColor(g.getForegroundColor());


			// Translations accumulate: the dot is placed 2*sizeMark (4 units) below the already
			// shifted origin, and half a unit left so that its 1x1 box is centred on x = 0.
			g.translate(- 0.5f , 2*sizeMark - dy);
			g.fillOval(0,0,1,1);
			g.drawOval(0,0,1,1);

			g.setBackgroundColor(colorBackground);
			pathCircle.dispose();

		} else if (te == TriggerEnum.rate) {
			g.setLineJoin(SWT.JOIN_MITER);
			int size = 7;
			int sizeHeight = 5;
			int sizeSmal = size - 1;
			int sizeSmalHeight = sizeHeight - 1;
			int sizeRounding = 3;
			Color oldColor = g.getForegroundColor(); 
			g.setForegroundColor(ColorConstants.white);
			// Draws a white-outlined 14x10 card. Inside it, an L-shaped pair of axes and a quarter
			// arc from 180 to 270 degrees are drawn in the foreground colour.
			g.fillRectangle(-size, -sizeHeight, 2*size, 2*sizeHeight);
			g.drawRectangle(-size, -sizeHeight, 2*size, 2*sizeHeight);
			g.setForegroundColor(oldColor);
			g.drawPolyline(new int[] { -sizeSmal,-sizeSmalHeight, -sizeSmal,sizeSmalHeight, sizeSmal,sizeSmalHeight});
			g.drawArc(-(size-sizeRounding), -(sizeHeight + 5), 2*(size+1), 2*(sizeHeight+1), 180, 90);
		} else if (te == TriggerEnum.arrival) {
			g.setLineWidth(1);
			g.setLineJoin(SWT.JOIN_BEVEL);
			int halfWidth = 6;
			int halfHeight = 6;
			int pixelShift = 1;
			Color oldColor = g.getForegroundColor(); 
			g.setForegroundColor(ColorConstants.white);
			// Draws a 12x12 white-outlined square, then a solid 11x8 block in the old foreground
			// colour, starting one unit inside the top-left corner.
			Rectangle envelope = new Rectangle(-halfWidth,-halfHeight,2*halfWidth,2*halfHeight);
			g.fillRectangle(envelope);
			g.drawRectangle(envelope);
			g.setForegroundColor(oldColor);

			int xEnvBottomLeft = - halfWidth +1;
			int yEnvBottomLeft = - halfHeight +1;
			// fillRectangle uses the background colour, so it takes the old foreground for the
			// block and white for the cells. The background stays white after the method returns.
			g.setBackgroundColor(oldColor);
			int max_width = 11;
			int max_height = 8;			
			g.fillRectangle(xEnvBottomLeft, yEnvBottomLeft,max_width,max_height);
			g.setBackgroundColor(ColorConstants.white);
			final int cell_width = 3;
			final int cell_height = 2;
			// Draws a checkerboard of 3x2 white cells on a 3-by-3 grid, one unit in from the
			// block's corner. Cells where i + j is even are filled, which is 5 of the 9. The final
			// line draws a pole down the left edge of the block to near the bottom of the square.
			for (int i = 0; i< 3; i++ ) {
				for (int j = 0; j< 3; j++ ) {
					if ((i + j)%2 == 0) {
						g.fillRectangle(xEnvBottomLeft + 1 + cell_width*i , yEnvBottomLeft + 1 + cell_height*j, cell_width, cell_height);
					}
				}
			}
			g.drawLine(xEnvBottomLeft,yEnvBottomLeft,xEnvBottomLeft,halfHeight - pixelShift);
		}			
	}

	/**
	 * Builds coordinates for a straight stem from LINE_OFFSET to LINE_OFFSET + LINE_LENGTH above
	 * the origin, then copies in the ATTRACTOR_ARROW head points. Their odd (y) entries are moved
	 * up by the same total, so the head sits at the stem's far end. All coordinates then go
	 * through CoordinateRounder.rotate about (0, 0) with midwidth as its argument. They are drawn
	 * as the stem plus an open polyline through the head points. ATTRACTOR_ARROW is read as
	 * consecutive x, y pairs, so it needs an even length.
	 */
	public static void drawAttractorArrow(Graphics g, float midwidth) {
		double[] arrow = new double[4 + FigureConstants.ATTRACTOR_ARROW.length];
		double sx = 0;
		double isX = sx;
		double sy = - AttractorFigure.LINE_OFFSET;
		arrow[0] = isX;
		arrow[1] = sy;
		sx = 0;
		sy = - AttractorFigure.LINE_OFFSET - AttractorFigure.LINE_LENGTH;
		arrow[2] = sx;
		arrow[3] = sy;
		for (int i = 0; i < FigureConstants.ATTRACTOR_ARROW.length; i++) {
			arrow[i + 4] = FigureConstants.ATTRACTOR_ARROW[i];
			if (i%2 == 1) arrow[i + 4] = arrow[i + 4] - (AttractorFigure.LINE_LENGTH + AttractorFigure.LINE_OFFSET);
		}
		CoordinateRounder.rotate(arrow, midwidth, 0,0);
		Path pathArrow = new Path(null);
		pathArrow.moveTo((float)arrow[0],(float)arrow[1]);
		pathArrow.lineTo((float)arrow[2],(float)arrow[3]);
		pathArrow.moveTo((float)arrow[4],(float)arrow[5]);
		for (int i = 1; i < FigureConstants.ATTRACTOR_ARROW.length/2; i++) {
			pathArrow.lineTo((float)arrow[4 + 2*i],(float)arrow[4 + 2*i+1]);
		}
		g.drawPath(pathArrow);
		pathArrow.dispose();
	}


	/**
	 * Returns the screen angle in radians from a to b, counterclockwise positive. y is negated
	 * because screen y grows downward, so a b directly above a gives pi/2.
	 */
	private static double angleBetween(Point a, Point b) {
		return Math.atan2(- b.preciseY() + a.preciseY(), b.preciseX() - a.preciseX());			
	}


	/**
	 * Adds a circular arc centred on center from a to b, with radius taken from the distance from
	 * center to a. The start angle is converted to degrees for SWT. The sign of the cross product
	 * of a and b around center picks the sweep direction, and the value from
	 * CoordinateRounder.getAngle is used directly as the sweep in degrees. The sweep is negative
	 * when orientation is positive, and otherwise 360 minus that value, which ends at the same
	 * point traced the other way round.
	 */
	private static void addArcCorner(Path path, PrecisionPoint a, PrecisionPoint b, PrecisionPoint center) {
		double angleStart = angleBetween(center, a);
		Vector vecStart = CoordinateRounder.getDirection(center, a);
		Vector vecEnd = CoordinateRounder.getDirection(center, b);
		double orientation = CoordinateRounder.crossProduct(a, b, center);
		double angleVecs = CoordinateRounder.getAngle(vecStart, vecEnd);		

		float extent1 = (float) Math.toDegrees(angleStart);
		float extent2 = (float) angleVecs;
		float deltaAngle = 360f - extent2;
		if (orientation > 0) {
			deltaAngle = -extent2;			
		}
		double radius = a.getDistance(center);
		path.addArc((float) (center.preciseX() - radius),(float) (center.preciseY() - radius), (float) (2*radius), (float) (2*radius), extent1, deltaAngle);
	}

	/**
	 * Single-point overload. Coordinates are narrowed to float because SWT paths store floats.
	 */
	public static void pathLineTo(Path path, Point a) {
		path.lineTo((float) a.preciseX(), (float) a.preciseY());		
	}

	/**
	 * Appends one lineTo per point, in order; with no points, nothing is added.
	 */
	public static void pathLineTo(Path path, Point...points) {
		for (Point p : points) {
			path.lineTo((float) p.preciseX(), (float) p.preciseY());
		} 		
	}

	public static void pathMoveTo(Path path, Point a) {
		path.moveTo((float) a.preciseX(), (float) a.preciseY());		
	}

	/**
	 * Appends an open polyline whose interior corners are rounded with circular arcs. Each
	 * corner's tangent length is the smallest of radius and half of each adjacent edge, so the
	 * arcs of neighbouring corners never overlap. A corner stays a plain vertex when it is
	 * straight (zero cross product) or would need an arc centre 500 or more units away. The list
	 * needs at least two points; exactly two give one straight line.
	 */
	public static void addSmoothPolyline(Path path, PointList points, double radius, boolean closed )
	{
		// Six scratch points are reused for every vertex.
		PrecisionPoint insi = new PrecisionPoint();
		PrecisionPoint insiPrev = new PrecisionPoint();
		PrecisionPoint insiNext = new PrecisionPoint();
		PrecisionPoint arcStart = new PrecisionPoint();
		PrecisionPoint arcEnd = new PrecisionPoint();
		PrecisionPoint arcCenter = new PrecisionPoint();

		points.getPoint(insi, 0);
		pathMoveTo(path, insi);

		pathLineTo(path, insi);

		if( points.size() == 2 ){
			points.getPoint(insi, 1);
			pathLineTo(path, insi);
			return;
		}

		for( int i = 1; i <= points.size()-2; ++i ) {
			points.getPoint(insi, i);
			points.getPoint(insiPrev, i-1);
			points.getPoint(insiNext, i+1);

			double d_prev = insi.getDistance(insiPrev);
			double d_next = insi.getDistance(insiNext);
			Vector v_prev = CoordinateRounder.getDirection(insi, insiPrev);
			Vector v_next = CoordinateRounder.getDirection(insi, insiNext);
			// For a corner with edges of 30 and 12 and radius 10: radiusStart = min(6, min(15,
			// 10)) = 6.
			double radiusStart = Math.min(d_next/2, Math.min(d_prev/2, radius));
			if( CoordinateRounder.isZero(CoordinateRounder.crossProduct(insiPrev, insiNext, insi)) ){
				pathLineTo(path, insi);
			} else {
				// The arc endpoints lie radiusStart from the vertex along each edge, because
				// v_prev and v_next point from the vertex toward its neighbours.
				arcStart.setPreciseLocation(insi).translate(v_prev.x*radiusStart, v_prev.y*radiusStart);
				arcEnd.setPreciseLocation(insi).translate(v_next.x*radiusStart, v_next.y*radiusStart);

				//Calculate the angle between vectors
				double beta = Math.acos(CoordinateRounder.dotProduct(insiNext, insiPrev, insi)/(d_prev*d_next));

				//As beta approaches 180 degrees, cos(beta/2) in the denominator approaches zero, so the radius grows without bound
				double radiusPreio = radiusStart / Math.cos(beta*0.5);

				//Exclude too big radius
				final int MAX_RADIUS = 500;
				// The negated comparison also sends NaN to the straight-vertex branch; acos yields
				// NaN if rounding pushes its argument outside [-1, 1]. For a right angle with
				// radiusStart 6, radiusPreio = 6 / cos 45° ≈ 8.49, well under the limit.
				if( !(radiusPreio < MAX_RADIUS) ){
					pathLineTo(path, insi);
				} else {
					// The centre lies radiusPreio along the bisector of the two edge directions,
					// which makes the arc tangent to both edges at arcStart and arcEnd.
					Vector bettAngle = CoordinateRounder.normalize(v_prev.getAdded(v_next));
					arcCenter.setPreciseLocation(insi).translate(radiusPreio*bettAngle.x, radiusPreio*bettAngle.y);
					addArcCorner(path, arcStart, arcEnd, arcCenter);
				}
			}
			// After the last interior vertex, the final point is added. When closed, that point is
			// first pulled back by radiusStart toward the last vertex, so the line ends that far
			// short of it.
			if( i == points.size() - 2 ){
				if( closed ){
					insiNext.translate(-v_next.x*radiusStart, -v_next.y*radiusStart);
				}
				pathLineTo(path, insiNext);
			}
		}
	}


	/**
	 * Only the first segment starts with a moveTo, so the segments join into one continuous
	 * subpath. Each point is multiplied by midwidth.
	 */
	public static void addSegmentsToPath(Path path, List<? extends RoadSegment> segements, double midwidth) {
		for (int i = 0; i < segements.size(); i++) {
			addToPath(segements.get(i), path, midwidth, (i == 0));
		}
	}

	/**
	 * createMove asks for a moveTo to the segment's start before its first drawn piece.
	 * Unsupported segment types throw IllegalArgumentException.
	 */
	public static void addToPath(RoadSegment segment, Path path, double midwidth,
			boolean createMove) {
		if (segment instanceof RoadLineSegment) {
			if (createMove) {
				GPrecisionPoint pointLineStart = ((RoadLineSegment) segment).getStartPoint();
				path.moveTo((float) (pointLineStart.preciseX()*midwidth), (float) (pointLineStart.preciseY()*midwidth));
			}
			GPrecisionPoint pointLineEnd = ((RoadLineSegment) segment).getEndPoint();
			path.lineTo((float) (pointLineEnd.preciseX()*midwidth), (float) (pointLineEnd.preciseY()*midwidth));
		} else if (segment instanceof RoadBiArcSegment) {
			addToPath(((RoadBiArcSegment) segment).getFirstArc(), path, midwidth, createMove);
			// The second arc gets a moveTo only when the first arc was degenerate and so added
			// nothing to the path.
			addToPath(((RoadBiArcSegment) segment).getSecondArc(), path, midwidth, createMove && ((RoadBiArcSegment) segment).getFirstArc().isDegenerate());
		} else if (segment instanceof RoadArcSegment) {
			RoadArcSegment arcSegment = (RoadArcSegment) segment;
			if (arcSegment.isDegenerate()) {
				return;
			}
			// SWT addArc takes the bounding box of the full circle, so the scaled centre is
			// shifted back by the radius. The start and sweep angles stay in degrees, as stored.
			float radius = (float) (arcSegment.radius * midwidth);
			float x = (float) (arcSegment.centerX * midwidth - radius);
			float y = (float) (arcSegment.centerY * midwidth - radius);
			float width = 2*radius;
			float height = 2*radius;
			float startAngle = (float) arcSegment.startAngle;
			float arcAngle = (float) arcSegment.arcAngle;
			GPrecisionPoint ptStart = arcSegment.getStartPoint();
			GPrecisionPoint ptEnd = arcSegment.getEndPoint();
			double dist = ptStart.getDistance(ptEnd);
			// an arc almost as short as its chord is drawn as a line
			if (arcSegment.getLength() - dist < 1e-2) {
				// The 1e-2 tolerance is compared in model units, before scaling; for example, a
				// chord of 5.000 under an arc of 5.005 becomes a line.
				if (createMove) {
					path.moveTo((float) (ptStart.preciseX()*midwidth), (float) (ptStart.preciseY()*midwidth));
				}
				path.lineTo((float) (ptEnd.preciseX()*midwidth), (float) (ptEnd.preciseY()*midwidth));
			} else {
				path.addArc(x, y, width, height, startAngle, arcAngle);
			}
		} else {
			throw new IllegalArgumentException("Unsupported type of segment: " + segment);
		}
	}

	/**
	 * Debug overlay for bi-arc segments only; other segment types are skipped. Green spokes join
	 * each arc's start and end to its centre. A circle of radius 3 marks each arc's start and one
	 * of radius 1 its end, blue for the first arc and red for the second, and both centres are
	 * ringed in red. Coordinates are drawn as stored, without any scale factor.
	 */
	public static void drawDebugSegmentInfo(Graphics g, List<RoadSegment> segments) {
		g.setLineWidth(1);
		PrecisionPoint pointLeft = new PrecisionPoint();
		PrecisionPoint pointRight = new PrecisionPoint();
		PrecisionPoint pointCenter = new PrecisionPoint();

		PrecisionPoint pointLeft1 = new PrecisionPoint();
		PrecisionPoint pointRight1 = new PrecisionPoint();
		PrecisionPoint pointCenter1 = new PrecisionPoint();

		GPrecisionPoint pt = new GPrecisionPoint();
		for (RoadSegment segment : segments) {
			if (segment instanceof RoadBiArcSegment) {
				RoadArcSegment cortegeSegment1 = ((RoadBiArcSegment) segment).getFirstArc();

				pointLeft = EclipseGeometry.fromPoint(pointLeft, pt, cortegeSegment1::startPoint);
				pointRight = EclipseGeometry.fromPoint(pointRight, pt, cortegeSegment1::endPoint);
				pointCenter = EclipseGeometry.fromPoint(pointCenter, pt, cortegeSegment1::centerPoint);


				RoadArcSegment cortegeSegment2 = ((RoadBiArcSegment) segment).getSecondArc();
				pointLeft1 = EclipseGeometry.fromPoint(pointLeft1, pt, cortegeSegment2::startPoint);
				pointRight1 = EclipseGeometry.fromPoint(pointRight1, pt, cortegeSegment2::endPoint);
				pointCenter1 = EclipseGeometry.fromPoint(pointCenter1, pt, cortegeSegment2::centerPoint);


				double radiusBig = 3;
				double radiusSmall = 1;
				g.setForegroundColor(ColorConstants.green);
				g.drawLine(pointLeft, pointCenter);
				g.drawLine(pointRight, pointCenter);

				g.drawLine(pointLeft1, pointCenter1);
				g.drawLine(pointRight1, pointCenter1);
				g.setForegroundColor(ColorConstants.blue);
				drawOval(g, pointLeft, radiusBig);
				drawOval(g, pointRight, radiusSmall);

				g.setForegroundColor(ColorConstants.red);

				drawOval(g, pointLeft1, radiusBig);
				drawOval(g, pointRight1, radiusSmall);

				drawOval(g, pointCenter, radiusSmall);
				drawOval(g, pointCenter1, radiusSmall);

			}
		}
	}

	/**
	 * radius1 is the diameter, so the square box starts half a diameter left of and above the
	 * centre. For example, centre (10,10) with radius 3 gives a 6x6 box at (7,7).
	 */
	public static void addOval(Path path, PrecisionPoint center, double radius) {
		float radius1 = (float)(2*radius);
		float height1 = radius1;
		path.addArc((float)( center.preciseX() - radius1*0.5 ), (float)( center.preciseY() - height1*0.5), radius1, height1, 0f, 360f);		
	}

	/**
	 * Outlines the circle in the foreground colour, using a temporary path that is disposed after
	 * drawing.
	 */
	public static void drawOval(Graphics g, PrecisionPoint center, double radius) {
		Path ovalPath = new Path(null);
		addOval(ovalPath, center, radius);
		g.drawPath(ovalPath);
		ovalPath.dispose();
	}

	/**
	 * Samples the road every 10 length units, from 0 up to the last multiple of 10 not beyond the
	 * total length; for example, a length of 123 gives samples 0 to 120. Each multiple of 50 gets
	 * a filled 2x2 square and a text label with the distance, and the other samples get a small
	 * circle. Points come from RoadSegmentUtilities.getPointAt in segment units with no scale
	 * applied. The foreground and background colours are left white.
	 */
	public static void drawDebugMarks(Graphics g, List<RoadSegment> segments) {
		g.setLineWidth(1);
		g.setForegroundColor(ColorConstants.white);
		g.setBackgroundColor(ColorConstants.white);
		double roadLength  = RoadSegmentUtilities.getLength(segments);		
		int stepWays = 10;
		GPrecisionPoint pt = new GPrecisionPoint();
		for (int i = 0; i <= roadLength; i = i + stepWays) {
			RoadSegmentUtilities.getPointAt(segments, pt, i);
			if (i%50 == 0 ){
				final int size = 1;
				Rectangle rect = new Rectangle(pt.x-size, pt.y-size, 2*size, 2*size);
				g.drawRectangle(rect);
				g.fillRectangle(rect);
				g.drawText(i + "", pt.x, pt.y);
			} else {
				final int size = 1;
				g.drawOval(new Rectangle(pt.x-size, pt.y-size, 2*size, 2*size));
			}
		}	
	}

	/**
	 * The offset is multiplied by the scale before translating, to match coordinates drawn later
	 * in scaled units.
	 */
	public static void translateGraphics(Graphics g, PrecisionPoint graphicsOffset, double midwidth) {
		g.translate((float)(graphicsOffset.preciseX() * midwidth), (float)(graphicsOffset.preciseY() * midwidth));
	}

	/**
	 * Same scaled translation, read from the editable element's position.
	 */
	public static void translateGraphics(Graphics g,
			AbstractGraphicalEditable<? extends OMAbstractGraphicalElement> element, double scale) {
		g.translate((float)(element.getX()*scale),(float)(element.getY()*scale));		
	}

	/**
	 * Same scaled translation, read from the model element's position.
	 */
	public static void translateGraphics(Graphics g,
			OMAbstractGraphicalElement element, double scale) {
		g.translate((float)(element.getX()*scale),(float)(element.getY()*scale));		
	}

	/**
	 * An angle of exactly 0 leaves g unrotated, without calling rotate.
	 */
	public static void rotateGraphics(Graphics g, float angle) {
		if( angle != 0 ){
			// Rotates by the angle fixed to 45-degree steps
			g.rotate(Utilities.getFixed45Angle(angle));
		}
	}

	/**
	 * Paints figure on Graphics {@code g} assuming {@code g} is already transformed to the coordinate
	 * system of the figure.
	 */
	public static void paintFigure(Graphics g, OMAbstractModelElement m){
		// Nothing is painted when the element has no viewer or its registered figure is not an
		// AbstractFigure. The push and pop around paint keep the figure's colour, clip or
		// transform changes from reaching the caller's graphics.
		FigureCanvasViewer viewer = ConnectionHelper.getViewer(m);
		if (viewer != null) {
			Object o = viewer.getFigureManager().getFigureByModelElement(m);
			if (o instanceof AbstractFigure) {
				AbstractFigure figure = (AbstractFigure)o;
				g.pushState();
				figure.paint(g);
				g.popState();
			}
		}
	}

	/**
	 * drawConveyorSegmentArrow - draws direction marks on the path segment in the given graphics context.
	 * For a conveyor, a dot with an arrow ahead and a reversed translucent arrow behind is drawn on segments
	 * that are long enough; otherwise a simple arrow is drawn.
	 */
	public static void drawConveyorSegmentArrow(Graphics g, RoadSegment segment, double unitScale, boolean isConveyor,
			Color arrowColor, Color conveyorColor, int conveyorAlpha) {
		// Conveyor mode handles only straight and bi-arc segments; other types draw nothing there.
		// Plain mode sets arrowColor as the foreground and draws the open arrow at the segment's
		// midpoint.
		if (isConveyor) {
			if (segment instanceof RoadLineSegment) {
				drawConveyorLine(g, (RoadLineSegment)segment, unitScale, arrowColor, conveyorColor, conveyorAlpha);
			} else if (segment instanceof RoadBiArcSegment) {
				drawConveyorComposite(g, (RoadBiArcSegment)segment, unitScale, arrowColor, conveyorColor, conveyorAlpha);
			}
		} else {
			g.setForegroundColor(arrowColor);
			drawSegmentArrow(g, segment, unitScale, OPEN_ARROW);
		}
	}


	/**
	 * The length test and the positions below all work in scaled units. With a length of 100 and
	 * unitScale 1, the dot is at 50 and the forward arrow has its tip at 60. A reversed arrow
	 * drawn with conveyorAlpha has its tip at 40, pointing back toward the start, and the alpha is
	 * restored afterwards.
	 */
	private static void drawConveyorLine(Graphics g, RoadLineSegment segment, double unitScale, Color arrowColor, Color conveyorColor, int conveyorAlpha) {
		double length = segment.getStartPoint().getDistance(segment.getEndPoint()) * unitScale;
		if (length < MIN_ARROW_LENGTH) {
			return;
		}
		double mid = length * 0.5;
		double dotSize = UNIT_SCALE * unitScale;
		drawDotOnLine(g, segment, unitScale, mid, dotSize, arrowColor);
		drawArrowOnLine(g, OPEN_ARROW, segment, unitScale, mid + ARROW_SPACING * unitScale, false, arrowColor);
		int oldAlpha = g.getAlpha();
		g.setAlpha(conveyorAlpha);
		drawArrowOnLine(g, OPEN_ARROW, segment, unitScale, mid - ARROW_SPACING * unitScale, true, conveyorColor);
		g.setAlpha(oldAlpha);
	}

	private static void drawDotOnLine(Graphics g, RoadLineSegment segment, double unitScale, double relpos, double dotSize, Color dotColor) {
		GPrecisionPoint pt1 = segment.getStartPoint();
		GPrecisionPoint pt2 = segment.getEndPoint();
		GVector vecDirection = PointDistanceUtilities.normalize(new GVector(pt1, pt2));
		// relpos is a distance in scaled units, measured along the unit direction from the scaled
		// start point.
		PrecisionPoint ptDot = new PrecisionPoint(pt1.preciseX() * unitScale + vecDirection.x * relpos, pt1.preciseY() * unitScale + vecDirection.y * relpos);
		g.setForegroundColor(dotColor);
		drawOval(g, ptDot, dotSize);
	}

	private static void drawArrowOnLine(Graphics g, ArrowRenderer arrowRenderer, RoadLineSegment segment, double unitScale, double relpos, boolean reverse, Color arrowColor) {
		GPrecisionPoint pt1 = segment.getStartPoint();
		GPrecisionPoint pt2 = segment.getEndPoint();
		GVector vecDirection = PointDistanceUtilities.getDirection(pt1, pt2);
		PrecisionPoint ptDot = new PrecisionPoint(pt1.preciseX() * unitScale + vecDirection.x * relpos, pt1.preciseY() * unitScale + vecDirection.y * relpos);
		// Reversal flips only the head direction; the tip position stays at relpos.
		if (reverse) {
			vecDirection = vecDirection.getMultiplied(-1);
		}

		g.setForegroundColor(arrowColor);
		// The open renderer clamps unitScale to [1, 2] for the head size.
		arrowRenderer.draw(g, new Vector(vecDirection.x, vecDirection.y), ptDot, unitScale);
	}

	/**
	 * Each of the two arcs gets its own dot and arrow pair, and each is skipped independently when
	 * shorter than MIN_ARROW_LENGTH.
	 */
	private static void drawConveyorComposite(Graphics g, RoadBiArcSegment compositeCurve, double unitScale, Color arrowColor, Color conveyorColor, int conveyorAlpha) {
		drawConveyorArc(g, compositeCurve.getFirstArc(), unitScale, arrowColor, conveyorColor, conveyorAlpha);
		drawConveyorArc(g, compositeCurve.getSecondArc(), unitScale, arrowColor, conveyorColor, conveyorAlpha);
	}

	private static void drawConveyorArc(Graphics g, RoadArcSegment arcSegment, double unitScale, Color arrowColor, Color conveyorColor, int conveyorAlpha) {
		double degToRadianFactor = Math.PI / 180.0;
		double arcLengthAngle = arcSegment.arcAngle * degToRadianFactor;
		// abs makes the length test independent of the sweep direction.
		double length = Math.abs(arcSegment.radius * arcLengthAngle) * unitScale;
		if (length < MIN_ARROW_LENGTH) {
			return;
		}
		double mid = length * 0.5;
		double dotSize = UNIT_SCALE * unitScale;
		drawDotOnArc(g, arcSegment, unitScale, mid, dotSize, arrowColor);
		drawArrowOnArc(g, OPEN_ARROW, arcSegment, unitScale, mid + ARROW_SPACING * unitScale, false, arrowColor);
		int oldAlpha = g.getAlpha();
		g.setAlpha(conveyorAlpha);
		drawArrowOnArc(g, OPEN_ARROW, arcSegment, unitScale, mid - ARROW_SPACING * unitScale, true, conveyorColor);
		g.setAlpha(oldAlpha);
	}

	private static void drawDotOnArc(Graphics g, RoadArcSegment arcSegment, double unitScale, double relpos, double dotSize, Color dotColor) {
		double degToRadianFactor = Math.PI / 180.0;
		double radius = unitScale * arcSegment.radius;
		double centerX = unitScale * arcSegment.centerX;
		double centerY = unitScale * arcSegment.centerY;

		// A distance relpos along a circle of the scaled radius corresponds to relpos/radius
		// radians, signed by the sweep direction. With radius 20 and relpos 10, the dot sits 0.5
		// rad past the start angle.
		double relativeDotAngle = relpos / radius;
		double relativeDotAngleSigned = relativeDotAngle * Math.signum(arcSegment.arcAngle);
		double dotAngle = arcSegment.startAngle * degToRadianFactor + relativeDotAngleSigned;
		double dotOffsetX = Math.cos(dotAngle) * radius;
		double dotOffsetY = - Math.sin(dotAngle) * radius;
		PrecisionPoint ptDot = new PrecisionPoint(centerX + dotOffsetX, centerY + dotOffsetY);
		g.setForegroundColor(dotColor);
		drawOval(g, ptDot, dotSize);
	}

	private static void drawArrowOnArc(Graphics g, ArrowRenderer arrowRenderer, RoadArcSegment arcSegment, double unitScale, double relpos, boolean reverse, Color arrowColor) {
		double degToRadianFactor = Math.PI / 180.0;
		double radius = unitScale * arcSegment.radius;
		double centerX = unitScale * arcSegment.centerX;
		double centerY = unitScale * arcSegment.centerY;

		double relativeDotAngle = relpos / radius;
		double relativeDotAngleSigned = relativeDotAngle *  Math.signum(arcSegment.arcAngle);
		double dotAngle = arcSegment.startAngle * degToRadianFactor + relativeDotAngleSigned;
		double dotOffsetX = Math.cos(dotAngle) * radius;
		double dotOffsetY = - Math.sin(dotAngle) * radius;
		PrecisionPoint ptDot = new PrecisionPoint(centerX + dotOffsetX, centerY + dotOffsetY);

		// The tangent is the radial angle turned a quarter turn in the sweep direction. y is
		// negated, as for the position, because screen y grows downward.
		double dirAngle = dotAngle + Math.signum(arcSegment.arcAngle) * 0.5 * Math.PI;

		Vector vecDirection = new Vector(Math.cos(dirAngle), -Math.sin(dirAngle));
		if (reverse) {
			vecDirection.x = -vecDirection.x;
			vecDirection.y = -vecDirection.y;
		}

		g.setForegroundColor(arrowColor);
		arrowRenderer.draw(g, vecDirection, ptDot, unitScale);
	}

}
