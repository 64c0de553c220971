/*
 * Draws a Curve model element as a chain of cubic Bezier segments and hit-tests it. update()
 * rebuilds the SWT Path from the curve's control points, recomputes the figure bounds and the fill
 * and line colors, and clears the cached hit-test polyline. paintFigure fills and strokes that
 * path after moving the origin to the curve's x and y. containsPoint samples each segment into a
 * polyline, built on first use and kept until the next update(). dispose releases the native path.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableCurve;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class CurveFigure extends AbstractShapeFigure implements Disposable {

	/**
	 * Returned by getRelevantProperties; the one set is shared by every instance.
	 */
	private final static Set<String> relevantPropertyNames = Utilities.createHashSet(new String[] {
        "x", "y", "pointlist changed", "Line Width", "Line Color", "Line Style", "Fill Color", "Polyline closed"
    });
	
    private Curve curve;
	/**
	 * Native resource, null until the first update(); each update() disposes the old path before
	 * creating a new one.
	 */
	protected Path path;
	/**
	 * Sampled polyline used only by containsPoint; null means it must be rebuilt.
	 */
	private PointList curvePoints = null;
	
	public CurveFigure(Curve curve) {
		super(curve);
		this.curve = curve;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantPropertyNames;
	}
	
	@Override
    protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		
		// Path coordinates are relative to the curve's x and y, so the origin moves there before
		// filling or stroking.
		graphics.translate((float) curve.getX(), (float) curve.getY());
		
		// A fill material takes precedence over a plain fill color; filling comes before stroking
		// so the outline is drawn on top.
		if (curve.getFillMaterial() != null) {
			graphics.setBackgroundPattern(Utilities.getPatternForMaterial(
					curve.getFillMaterial(), getAlpha()));
			graphics.fillPath(path);
		} else if (fillColor != null) {
        	graphics.setBackgroundColor(fillColor);
  			graphics.setAlpha(fillColorAlpha);
  			graphics.fillPath(path);
		}
		
		graphics.setLineAttributes(new LineAttributes((float) curve.getLineWidth()));
		if (curve.getLineMaterial() != null) {
			// Bevel joins are set only for pattern strokes.
			graphics.setLineJoin(SWT.JOIN_BEVEL);
			graphics.setForegroundPattern(Utilities.getPatternForMaterial(curve.getLineMaterial(), getAlpha()));
			graphics.drawPath(path);
		} else if (lineColor != null) {
			// The line style is applied only for plain color strokes and dropped afterwards so it
			// does not carry over to later drawing with the same Graphics.
			Utilities.applyLineStyle(graphics, curve.getLineStyle(), curve.getLineWidth());
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineColorAlpha);
			graphics.drawPath(path);
			Utilities.dropLineStyle(graphics);
		}
    }

	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		
		EditableCurve editableCurve = new EditableCurve(curve);
		// The query point is moved into the curve's local, unrotated frame: subtract the origin,
		// then rotate by the negative rotation.
		PrecisionPoint location =  new PrecisionPoint(x - editableCurve.getX(), y - editableCurve.getY());
		CoordinateRounder.rotate(location, - editableCurve.getRotation());

		OMPointList omPointList = curve.isControlPoints() ? curve.getPointList() : ModelUtilities.toControlPointList(curve.getPointList(), curve.isClosed());
		
		// Approximate each Bezier segment by a polyline, cached until the next update()
		if (curvePoints == null) {
			curvePoints = new PointList();
			
			int pointListSize = omPointList.size();
			// Closed curves get one more segment, whose end index wraps to 0; for example 6 closed
			// points give 2 segments, the second using points 3, 4, 5 and 0.
			int nCurvePart = curve.isClosed() ? pointListSize / 3 : pointListSize / 3 - 1;
			GPrecisionPoint od = EclipseGeometry.newOMPrecisionPoint();
			for (int i = 0; i < nCurvePart; i++) {
				int k = 3 * i % pointListSize;
				PrecisionPoint startPoint = (PrecisionPoint)EclipseGeometry.getPoint(od, omPointList, k);
				PrecisionPoint controlPt1 = (PrecisionPoint)EclipseGeometry.getPoint(od, omPointList, (k + 1) % pointListSize);
				PrecisionPoint controlPt2 = (PrecisionPoint)EclipseGeometry.getPoint(od, omPointList, (k + 2) % pointListSize);
				PrecisionPoint endPoint = (PrecisionPoint)EclipseGeometry.getPoint(od, omPointList, (k + 3) % pointListSize);
				
				curvePoints.addPoint(startPoint);

				// Nine interior samples at t = 0.1 to 0.9 plus both ends give 11 points per
				// segment; the shared anchor between segments is added twice.
				double t = 0.1;
				for (int j = 1; j <= 9; j++) {
					PrecisionPoint st = bezierPoint(startPoint, controlPt1,
							controlPt2, endPoint, t*j);
					
					curvePoints.addPoint(st);
				}
				
				curvePoints.addPoint(endPoint);
			}
		}
		
		// The cast binds before the division, so a line width of 5.0 adds 5 / 2 = 2 to the
		// tolerance.
		int adjustedTolerance = tolerance + (int)curve.getLineWidth()/2;
		if (curvePoints.polylineContainsPoint((int)location.preciseX(), (int)location.preciseY(), adjustedTolerance)) {
			return true;
		}
		
		// The inside of the polygon only counts as a hit when the curve is filled.
		if (curve.getFillColor() != null || curve.getFillMaterial() != null) {
			return curvePoints.polygonContainsPoint((int)location.preciseX(), (int)location.preciseY());
		}
		
		return false;
	}

	/**
	 * Cubic Bernstein form; at t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125.
	 */
	private PrecisionPoint bezierPoint(PrecisionPoint startPoint, PrecisionPoint controlPt1, PrecisionPoint controlPt2, PrecisionPoint endPoint, double t) {
		double x = Math.pow(1.0 - t, 3) * startPoint.preciseX() +
		  3 * t * (1 - t) * (1 - t) * controlPt1.preciseX() +
		  3 * (1 - t) * t * t * controlPt2.preciseX() +
		  t * t * t * endPoint.preciseX();
		
		double y = Math.pow(1.0 - t, 3) * startPoint.preciseY() +
		  3 * t * (1 - t) * (1 - t) * controlPt1.preciseY() +
		  3 * (1 - t) * t * t * controlPt2.preciseY() +
		  t * t * t * endPoint.preciseY();
		
		return new PrecisionPoint(x, y);
	}

	@Override
	public void update() {
		// Invalidates the hit-test polyline so containsPoint resamples the new geometry.
		curvePoints = null;
		if (path != null && !path.isDisposed())
			path.dispose();
		
		path = new Path(Display.getCurrent());

		OMPointList rawPoints  = null;
		OMPointList points  = null;
		if (curve.isControlPoints())
			rawPoints = curve.getPointList();
		else
			rawPoints = ModelUtilities.toControlPointList(curve.getPointList(), curve.isClosed());

		int nCurvePart = rawPoints.size() / 3 ;
		if (!curve.isClosed())
			nCurvePart--;

		OMPoint2D startPoint = EclipseGeometry.newOMPrecisionPoint(); 
		OMPoint2D controlPt1 = EclipseGeometry.newOMPrecisionPoint(); 
		OMPoint2D controlPt2 = EclipseGeometry.newOMPrecisionPoint();

		int rawPointsSize = rawPoints.size();
		for (int i = 0; i < nCurvePart; i++ ) {
			// k2 and k3 are the two control points and k1 the end anchor; for i = 0 they are 1, 2
			// and 3.
			int k1 = (3 * i + 3) % rawPointsSize;
			int k2 = (3 * i + 1) % rawPointsSize;
			int k3 = (3 * i + 2) % rawPointsSize;
			if (i == 0) {
				// moveTo happens once, at point 0; each later cubicTo continues from the previous
				// segment's end.
				rawPoints.get(startPoint, 0);
				path.moveTo((float)startPoint.preciseX(), (float)startPoint.preciseY());
			}
			rawPoints.get(startPoint, k1);
			rawPoints.get(controlPt1, k2);
			rawPoints.get(controlPt2, k3);
			path.cubicTo((float)controlPt1.preciseX(), (float)controlPt1.preciseY(), 
					(float)controlPt2.preciseX(), (float)controlPt2.preciseY(), 
					(float)startPoint.preciseX(), (float)startPoint.preciseY());
		}
		if(curve.isClosed())
			path.close();

		// The margin is twice the line width when a line is drawn, so a width of 3 gives 6; with
		// no line color it is 0.
		double resizeMargin = curve.getLineColor() == null ? 0 : curve.getLineWidth() * 4 / 2;

		// Width and height temporarily hold the maximum x and y while scanning the points
		bounds.setPreciseBounds(Integer.MAX_VALUE, Integer.MAX_VALUE,  Integer.MIN_VALUE , Integer.MIN_VALUE);

		// t and s hold cosine and sine; the defaults 1 and 0 leave points unrotated.
		double t = 1, s = 0;
		EditableCurve editableCurve = new EditableCurve(curve);
		double rotation = editableCurve.getRotation();
		boolean doRotation = rotation != 0;
		if (doRotation) {
			rotation = Math.toRadians(rotation);
			s = Math.sin(rotation);
			t = Math.cos(rotation);
		}
		
		GPrecisionPoint anotherPt = EclipseGeometry.newOMPrecisionPoint();
		for (int i = 0; i < rawPoints.size(); i++) {
			rawPoints.get(anotherPt, i);
			if (doRotation)
				anotherPt.setPreciseLocation(t * anotherPt.preciseX() - s * anotherPt.preciseY(), t * anotherPt.preciseY() + s * anotherPt.preciseX());
			// Each control point is rotated about the local origin and then moved to the figure
			// position; control points enclose their Bezier segment, so their extent bounds the
			// curve.
			anotherPt.translate(editableCurve.getX(), editableCurve.getY());
			if (anotherPt.preciseX() < bounds.preciseX())
				bounds.setPreciseX(anotherPt.preciseX());
			if (anotherPt.preciseX() > bounds.preciseWidth())
				bounds.setPreciseWidth(anotherPt.preciseX());
			if (anotherPt.preciseY() < bounds.preciseY())
				bounds.setPreciseY(anotherPt.preciseY());
			if (anotherPt.preciseY() > bounds.preciseHeight())
				bounds.setPreciseHeight(anotherPt.preciseY());
		}

		// Converts the tracked maxima into a size plus the margin on both sides and 1; x from 10
		// to 50 with margin 6 gives width 53 and x 4.
		bounds.setPreciseSize(bounds.preciseWidth() - bounds.preciseX() + (2 * resizeMargin) + 1, bounds.preciseHeight() - bounds.preciseY() + (2 * resizeMargin) + 1);
		bounds.setPreciseLocation(bounds.preciseX() - resizeMargin, bounds.preciseY() - resizeMargin);

		// Colors are recreated on each update and read by paintFigure through fillColor and
		// lineColor.
		createFillColor(curve.getFillColor());
		createLineColor(curve.getLineColor());
	}
	
	@Override
	public void dispose() {
		super.dispose();

		if (path != null && !path.isDisposed())
			path.dispose();
	}
}
