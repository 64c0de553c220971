/*
 * Draws a jib crane around its position and tests hits on it. update reads the jib length, trolley
 * location and colour through an EditableCrane wrapper, sizes the bounds and works out the jib's
 * absolute tip. paintFigure and containsPoint then use those cached values, so update must run
 * before either. The static findOverlapPath searches a level for segment models near a point.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.ui.RoadSegmentUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

/**
 * Figure of a jib crane: the dashed circle the jib reaches, the blocked zone as a light sector,
 * the base, the jib at its angle and the trolley on it.
 */
public class CraneFigure extends AbstractFigure implements Disposable {

	/** Fraction of the figure's opacity that the blocked-zone sector is filled with. */
	private static final double BLOCKED_ZONE_ALPHA = 0.16;
	/** Half size of the base and of the trolley, in pixels. */
	private static final float BASE_HALF_SIZE = 6;
	private static final float TROLLEY_HALF_SIZE = 3;

	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] { "x", "y", "CRANE_JIB_ANGLE",
			"CRANE_JIB_LENGTH", "TROLLEY_LOCATION", "CRANE_COLOR_PROP", "CRANE_BLOCKED_ZONE_ANGLE", "CRANE_BLOCKED_ZONE_START_ANGLE",
			"CRANE_BLOCKED_ZONE_ENABLED" });

	private Crane crane;
	private EditableCrane editableCrane;
	/**
	 * Cached by update in model units; paintFigure uses it as the reach radius and containsPoint
	 * as the hit limit.
	 */
	private float jibLength;
	private float trolleyLocation;
	private FigureColor craneColor = new FigureColor();
	/**
	 * The jib's tip in absolute model coordinates, reused between updates so containsPoint can
	 * test the jib as a segment from location to it.
	 */
	private PrecisionPoint jibEnd = new PrecisionPoint();

	public CraneFigure(Crane crane) {
		super(crane);
		this.crane = crane;
		// The wrapper supplies the jib length and trolley location that update reads.
		this.editableCrane = new EditableCrane(crane);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		DrawUtilities.translateGraphics(graphics, editableCrane, 1);
		// Saved so the sector's fade does not carry over to the reach circle, base and jib drawn
		// after it.
		int alpha = graphics.getAlpha();
		if (crane.isBlockedZoneEnabled()) {
			graphics.setBackgroundColor(graphics.getForegroundColor());
			// E.g. a figure alpha of 255 gives 0.16 × 255 = 40.8, cut to 40.
			graphics.setAlpha((int) (BLOCKED_ZONE_ALPHA * getAlpha()));
			Path sector = new Path(null);
			// Angles are negated because SWT arcs turn counterclockwise on screen while y grows
			// downwards; the span is at least 1 degree, so a zero span still draws a sliver.
			sector.addArc(-jibLength, -jibLength, 2 * jibLength, 2 * jibLength, (float) -crane.getBlockedZoneStartAngle(),
					(float) -Math.max(1, crane.getBlockedZoneAngle()));
			// Closing through the centre turns the arc into a pie slice.
			sector.lineTo(0, 0);
			sector.close();
			graphics.fillPath(sector);
			sector.dispose();
		}
		graphics.setAlpha(alpha);

		Path reach = new Path(null);
		DrawUtilities.addOval(reach, CoordinateRounder.ORIGIN, jibLength);
		graphics.setForegroundColor(ColorConstants.black);
		// Width 0 gives the thinnest line SWT draws.
		graphics.setLineWidth(0);
		graphics.setLineStyle(SWT.LINE_CUSTOM);
		graphics.setLineDash(CoordinateRounder.DASH_PATTERN);
		graphics.drawPath(reach);
		reach.dispose();
		graphics.setLineStyle(SWT.LINE_SOLID);

		craneColor.setBackground(graphics);
		graphics.fillRectangle(Math.round(-BASE_HALF_SIZE), Math.round(-BASE_HALF_SIZE), Math.round(2 * BASE_HALF_SIZE),
				Math.round(2 * BASE_HALF_SIZE));
		// The jib runs along +x in a frame turned by the jib angle.
		DrawUtilities.rotateGraphics(graphics, (float) crane.getJibAngle());
		graphics.setLineWidth(2);
		graphics.drawLine(0, 0, Math.round(jibLength), 0);
		graphics.setBackgroundColor(ColorConstants.gray);
		// The trolley sits trolleyLocation units out along the jib, centred on it.
		graphics.fillRectangle(Math.round(trolleyLocation - TROLLEY_HALF_SIZE), Math.round(-TROLLEY_HALF_SIZE),
				Math.round(2 * TROLLEY_HALF_SIZE), Math.round(2 * TROLLEY_HALF_SIZE));
		// Turning back restores the frame so later drawing on these graphics is not rotated.
		DrawUtilities.rotateGraphics(graphics, (float) -crane.getJibAngle());
	}

	@Override
	public void update() {
		CoordinateRounder.updateLocation(crane, location);
		jibLength = (float) editableCrane.getLenght();
		trolleyLocation = (float) editableCrane.getTrolletLocation();
		craneColor.createColor(this, crane.getColor(), null);
		// E.g. a jib of 50 at (100, 200) gives a 100 square from (50, 150), which expand grows by
		// 5 each side to 110 from (45, 145).
		bounds.x = (int) Math.round(crane.getX() - jibLength);
		bounds.y = (int) Math.round(crane.getY() - jibLength);
		bounds.width = (int) Math.floor(2 * jibLength);
		bounds.height = (int) Math.floor(2 * jibLength);
		bounds.expand(5, 5);
		// The tip is placed along +x, turned by the jib angle and moved to the location, matching
		// where paintFigure draws the jib.
		jibEnd.setPreciseLocation(jibLength, 0);
		CoordinateRounder.rotatePoint(jibEnd, (float) crane.getJibAngle());
		jibEnd.translate(location);
	}

	/**
	 * A hit is on the reach circle, in the blocked sector, on the base or on the jib.
	 */
	@Override
	public boolean containsPoint(double x, double y, int tolerance) {
		double dx = x - location.preciseX();
		double dy = y - location.preciseY();
		double radius = Math.hypot(dx, dy);
		// Anything beyond the reach circle plus tolerance cannot hit.
		if (radius > jibLength + tolerance) {
			return false;
		}
		// A hit on the dashed ring within tolerance, or inside the base's half size plus
		// tolerance.
		if (Math.abs(radius - jibLength) < tolerance || radius < BASE_HALF_SIZE + tolerance) {
			return true;
		}
		if (crane.isBlockedZoneEnabled()) {
			// The pointer's angle from the centre, clockwise on screen like the drawn sector, is
			// taken relative to the zone start; e.g. start 30 and a pointer at 60 give 30, inside
			// a 90 degree zone.
			double angle = CoordinateRounder.normalizeAngle(Math.toDegrees(Math.atan2(dy, dx)) - crane.getBlockedZoneStartAngle());
			if (angle <= crane.getBlockedZoneAngle()) {
				return true;
			}
		}
		// Otherwise only a point near the jib line counts.
		return RoadPointUtilities.isNearSegment(location, jibEnd, x, y, tolerance);
	}

	@Override
	public void dispose() {
		// Releases the colour that update created through craneColor.
		craneColor.dispose();
	}

	/**
	 * @return the first segment model (path, conveyor ...) of the level that passes within the
	 *         radius of the centre, or {@code null}
	 */
	public static OMAbstractModelElement findOverlapPath(OMLevel level, Point center, double radius) {
		PrecisionPoint relative = new PrecisionPoint();
		for (ISegmentModel segments : ObjModelUtils.findElements(level, ISegmentModel.class)) {
			OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) segments;
			// getModelDistance takes the point relative to the element's own position, so the
			// centre is shifted into that frame.
			relative.setPreciseLocation(center.preciseX() - element.getX(), center.preciseY() - element.getY());
			if (RoadSegmentUtilities.getModelDistance(segments, relative) <= radius) {
				// The first match in the order findElements returns wins; null when none lies
				// within the radius.
				return element;
			}
		}
		return null;
	}
}
