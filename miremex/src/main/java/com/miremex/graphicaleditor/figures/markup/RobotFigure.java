/*
 * Draws a robot arm markup element centred on its location and answers hit tests for it. update
 * caches the pixel sizes, the initial arm angle and the link color from the model and its editable
 * wrapper, and sets the bounds. paintFigure and containsPoint read those cached fields, so update
 * must run before either gives current results. Painting layers a translucent blocked-zone sector,
 * a dashed reach circle, a gray base plate and the two links, all relative to the origin set by
 * DrawUtilities.translateGraphics. dispose releases the link color.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.ui.CoordinateRounder;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RobotFigure extends AbstractFigure implements Disposable
{
	/**
	 * Fraction of the figure alpha used for the blocked-zone fill.
	 */
	private static final double BLOCKED_ZONE_ALPHA = 0.1568627450980392;
	/**
	 * Base plate radius in meters at the 2 m reach that paintFigure and containsPoint use as
	 * reference.
	 */
	private static final double BASE_RADIUS_METERS = 0.33;
	/**
	 * Extra pixels of tolerance for the hit test along the line to the end effector.
	 */
	private static final int BASE_HIT_MARGIN = 4;
	private Robot robot;
	private EditableRobot editableRobot;
	/**
	 * Cached by update from the editable robot; this and maxArmReach are in pixels.
	 */
	private float initialPositionRadius;
	private float initialAngle;
	private float maxArmReach;
	private FigureColor robotColor = new FigureColor();
	/**
	 * Refreshed in update from the model and used as the far end of the last hit-test segment.
	 */
	private PrecisionPoint endEffectorLocation = new PrecisionPoint();
	
	public RobotFigure(Robot robot)
	{
		super(robot);
		this.robot = robot;
		this.editableRobot = new EditableRobot(this.robot);
	}

	private final static Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] {"x", "y", "CRANE_BLOCKED_ZONE_ANGLE", "CRANE_BLOCKED_ZONE_START_ANGLE",
			"CRANE_BLOCKED_ZONE_ENABLED", "MAXIMUM_ARM_REACH", "ROBOT_INITIAL_END_EFFECTOR_X", "ROBOT_INITIAL_END_EFFECTOR_Y", "ROBOT_LINKS_COLOR"});

	@Override
	public Set<String> getRelevantProperties()
	{
		return RELEVANT_PROPERTIES;
	}
	
	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.setAntialias(SWT.ON);
		DrawUtilities.translateGraphics(graphics, editableRobot, 1);
		// The sweep is clamped to at least 1, so a zero or negative zone angle still draws a thin
		// sliver.
		float blockedZoneAngle = (float)Math.max(1, robot.getBlockedZoneAngle());
		float blockedZoneStartAngle = (float)robot.getBlockedZoneStartAngle();
		// The current alpha is saved so the translucent fill does not carry over to the circle and
		// links; it is restored after the if.
		int alpha = graphics.getAlpha();
		if (robot.isBlockedZoneEnabled())
		{
			// Blocked zone fragment
			graphics.setBackgroundColor(graphics.getForegroundColor());
			graphics.setAlpha((int)(BLOCKED_ZONE_ALPHA * getAlpha()));
			Path fragmentArc = new Path(null);
			// SWT counts arc angles counterclockwise, so negating start and sweep lays the sector
			// out clockwise; lineTo(0,0) and close then turn the arc into a pie slice.
			fragmentArc.addArc(-maxArmReach, -maxArmReach, 2 * maxArmReach, 2 * maxArmReach, -blockedZoneStartAngle, -blockedZoneAngle);
			fragmentArc.lineTo(0, 0);
			fragmentArc.close();
			graphics.fillPath(fragmentArc);
			fragmentArc.dispose();
		}
		graphics.setAlpha(alpha);
		
		// Dash circle 
		Path path = new Path(null);
		// The radius is maxArmReach; SWT treats line width 0 as the thinnest line.
		DrawUtilities.addOval(path, CoordinateRounder.ORIGIN, maxArmReach);
		graphics.setForegroundColor(ColorConstants.black);
		graphics.setBackgroundColor(graphics.getForegroundColor());
		graphics.setLineWidth(0);
		graphics.setLineStyle(SWT.LINE_CUSTOM);
		graphics.setLineDash(CoordinateRounder.DASH_PATTERN);
		graphics.drawPath(path);
		path.dispose();
		// Restores solid lines so later strokes, such as the end effector, are not dashed.
		graphics.setLineStyle(SWT.LINE_SOLID);
		
		// gray base plate.
		Path base = new Path(null);
		// The plate scales with the reach: the pixel size of 0.33 m times maxArmReach over the
		// pixel size of 2 m. With 100 px per meter and maxArmReach 400 this gives 33 × 400 / 200 =
		// 66 px.
		float basePlateRadius = (float)((float)ScaleUtilities.toPixels(editableRobot.getOrigin(), BASE_RADIUS_METERS, LengthUnits.METER) * (maxArmReach/ScaleUtilities.toPixels(editableRobot.getOrigin(), 2, LengthUnits.METER)));
		DrawUtilities.addOval(base, CoordinateRounder.ORIGIN, basePlateRadius);
		graphics.setBackgroundColor(ColorConstants.gray);
		graphics.setLineWidth(0);
		graphics.fillPath(base);
		base.dispose();

		// 1st, 2nd links and end effector.
		robotColor.setBackground(graphics);
		
		// Until the matching rotate at the end, the arm points along +x.
		DrawUtilities.rotateGraphics(graphics, initialAngle);
		Path robotPath = new Path(null);
		// Example: a plate radius of 18 and an initial radius of 100 give a first-joint radius of
		// 12, a half-width of 8, and link lengths of 50 each.
		float firstJointRadius = basePlateRadius * 2/3;
		float firstJointWidth = basePlateRadius * 4/9;
		float firstJointLength = initialPositionRadius/2;
		float secondJointLength = initialPositionRadius - firstJointLength;
		// The first link is a trapezoid running from behind the base centre out to
		// firstJointLength, narrowing from half-height firstJointRadius to firstJointWidth.
		robotPath.moveTo(-basePlateRadius/2, -firstJointRadius);
		robotPath.lineTo(firstJointLength, -firstJointWidth);
		robotPath.lineTo(firstJointLength, firstJointWidth);
		robotPath.lineTo(-basePlateRadius/2, firstJointRadius);
		robotPath.close();
		// A half circle centred at (-basePlateRadius/2, 0) with radius firstJointRadius rounds the
		// back end of the first link.
		robotPath.addArc(-basePlateRadius/2 - firstJointRadius, -firstJointRadius, 2 * firstJointRadius, 2 * firstJointRadius, -90, -180);
		float secondJointWidth = firstJointWidth * 2;
		float secondJointRadius = secondJointWidth/2;
		// Continuing the example, the second link spans x 50 to 96 with half-height 4, and the
		// wrist block spans x 96 to 104 and y -8 to 8, centred on initialPositionRadius.
		robotPath.addRectangle(firstJointLength, -secondJointRadius/2, secondJointLength - secondJointRadius/2, secondJointRadius);
		robotPath.addRectangle(initialPositionRadius - secondJointRadius/2, -secondJointWidth/2, secondJointRadius, secondJointWidth);
		graphics.fillPath(robotPath);
		robotPath.dispose();
		
		// End effector		
		float endEffectorLinewidth = (firstJointWidth - secondJointRadius/2) / 2;
		Path endEffector = new Path(null);
		float endEffectorLength = firstJointLength / 3;
		// A gray bracket open toward +x reaches back from firstJointLength by a third of it and
		// runs just outside the second link's half-height; in the example it is about 16.7 long.
		endEffector.moveTo(firstJointLength, secondJointRadius/2 + endEffectorLinewidth/2);
		endEffector.lineTo(firstJointLength - endEffectorLength, secondJointRadius/2 + endEffectorLinewidth/2);
		endEffector.lineTo(firstJointLength - endEffectorLength, -secondJointRadius/2 - endEffectorLinewidth/2);
		endEffector.lineTo(firstJointLength, -secondJointRadius/2 - endEffectorLinewidth/2);
		graphics.setForegroundColor(ColorConstants.gray);
		graphics.setLineWidthFloat(endEffectorLinewidth);
		graphics.drawPath(endEffector);
		endEffector.dispose();
		
		// Undoes the earlier rotation so later drawing on the same Graphics is not turned.
		DrawUtilities.rotateGraphics(graphics, -initialAngle);
	}

	@Override
	public void update()
	{
		CoordinateRounder.updateLocation(robot, location);
		// Pixel sizes and the angle cached here are what paintFigure and containsPoint read.
		initialPositionRadius = (float)editableRobot.getInitialPositionRadiusInPixels();
		maxArmReach = (float)editableRobot.getMaxArmReachInPixels();
		initialAngle = (float)editableRobot.getInitialPositionAngle();

		// The color is re-created on each update and released in dispose.
		robotColor.createColor(this, robot.getLinksColor(), null);
		double zoom = 1.0f;
		double width = 2 * maxArmReach * zoom;
		double height = 2 * maxArmReach * zoom;
		// The bounds are a square of side 2 × maxArmReach centred on the robot, grown by 5 on each
		// side; zoom is 1. Example: reach 100 at (300,200) gives (200,100) 200×200, and after
		// expand (195,95) 210×210.
		bounds.x = (int)Math.round(robot.getX() * zoom - width / 2);
		bounds.y = (int)Math.round(robot.getY() * zoom - height / 2);
		bounds.width = (int)Math.floor(width);
		bounds.height = (int)Math.floor(height);
		bounds.expand(5, 5);
		endEffectorLocation.setPreciseLocation(robot.getInitialEndEffectorX(), robot.getInitialEndEffectorY());
	}

	@Override
	public boolean containsPoint(double x, double y, int tolerance)
	{
		// Checks run in order and the first match decides: beyond reach plus tolerance misses;
		// near the reach circle hits; then come the blocked sector, the base plate and the
		// end-effector line.
		Vector vectorToPoint = new Vector(x - location.preciseX(), y - location.preciseY());
		double radius = vectorToPoint.getLength();
		if (radius > maxArmReach + tolerance)
		{
			return false;
		}
		else if (Math.abs(radius - maxArmReach) < tolerance)
		{
			return true;
		}
		else if (robot.isBlockedZoneEnabled())
		{
			// Example: with a start of 30 and a zone of 90, a point at 100 differs by 70 and is a
			// hit.
			double pointAngle = CoordinateRounder.angleBetween(CoordinateRounder.X_AXIS, vectorToPoint);
			double blockedZoneStartAngle = CoordinateRounder.normalizeAngle(robot.getBlockedZoneStartAngle());
			if (CoordinateRounder.normalizeAngle(pointAngle - blockedZoneStartAngle) <= robot.getBlockedZoneAngle())
			{
				return true;
			}
		}
		// Uses the 0.33 m radius with the same reach scaling that paintFigure applies.
		if (radius < (float)ScaleUtilities.toPixels(editableRobot.getOrigin(), BASE_RADIUS_METERS, LengthUnits.METER) * (maxArmReach/ScaleUtilities.toPixels(editableRobot.getOrigin(), 2, LengthUnits.METER)) + tolerance) 
		{
			return true;
		}
		// Last check: within tolerance plus BASE_HIT_MARGIN of the segment from location to
		// endEffectorLocation.
		return RoadPointUtilities.isNearSegment(location, endEffectorLocation, x, y, tolerance + BASE_HIT_MARGIN);
	}
	
	@Override
	public void dispose()
	{
		// Releases the color created in update.
		robotColor.dispose();
	}
}
