/*
 * Draws a robot's reach feedback around its position. It draws a dashed circle of the maximum arm
 * reach, then a short bar pointing along the initial position angle with length equal to the
 * initial position radius. If the model enables it, a translucent pie slice marks the blocked
 * zone. getBounds is a square centred on the scaled position, twice the scaled reach wide, with 5
 * added on each side.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class RobotFeedback extends AbstractFeedback {
	
	/**
	 * This alpha, out of 255, is used only for the blocked-zone fill.
	 */
	private static final int BLOCKED_ZONE_ALPHA = 50;
	
	EditableRobot robot;
	
	public RobotFeedback(EditableRobot robot) {
		this.robot = robot;
	}


	@Override
	public Rectangle getBounds() {
		// For example, reach 40 and scale 1.5 give a diameter of 120 and x = X*1.5 - 60. After the
		// expand, the box is 130 wide.
		final double radius = robot.getMaxArmReachInPixels();
		final double diameterX = radius * 2 * scale;
		final double diameterY = radius * 2 * scale;
		bounds.x = (int)Math.round(robot.getX() * scale - diameterX / 2);
		bounds.y = (int)Math.round(robot.getY() * scale - diameterY / 2);
		bounds.width = (int)Math.floor(diameterX);
		bounds.height = (int)Math.floor(diameterY);
		bounds.expand(5, 5);
		return bounds;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		DrawUtilities.translateGraphics(graphics, robot, scale);

		Robot robotModel = robot.getModel();
		final float blockedZoneAngle = (float)robotModel.getBlockedZoneAngle();
		final float blockedZoneStartAngle = (float)robotModel.getBlockedZoneStartAngle();
		
		final float maxReach = (float)(robot.getMaxArmReachInPixels() * scale);
		final float initialPositionRadius = (float)(robot.getInitialPositionRadiusInPixels() * scale);
		final float initialPositionAngle = (float)robot.getInitialPositionAngle();
		
		// draw figure
		final int alpha = graphics.getAlpha();
		// The current foreground colour is kept so the bar and the blocked zone are filled in the
		// same colour as the circle outline.
		final Color figureColor = graphics.getForegroundColor();
		Path circle = new Path(null);
		
		DrawUtilities.addOval(circle, CoordinateRounder.ORIGIN, maxReach);
		graphics.setAntialias(SWT.ON);
		graphics.setLineStyle(Graphics.LINE_CUSTOM);
		graphics.setLineDash(CoordinateRounder.DASH_PATTERN);
		graphics.setAlpha(alpha);
		graphics.drawPath(circle);
		circle.dispose();
		// Rotating the Graphics lets the bar be drawn along the +x axis. The rotation is undone at
		// once, so the blocked zone uses the unrotated frame.
		DrawUtilities.rotateGraphics(graphics, initialPositionAngle);
		
		// draw initial position
		graphics.setBackgroundColor(figureColor);
		Path initialPos = new Path(null);
		final int height = 2;
		// The bar is 2 units tall, centred on the x axis, and runs from y=-1.1 to 0.9.
		initialPos.addRectangle(0, -height / 2f - 0.1f, initialPositionRadius, height);
		graphics.fillPath(initialPos);
		initialPos.dispose();
		DrawUtilities.rotateGraphics(graphics, -initialPositionAngle);
		
		// draw blocked zone
		if (robotModel.isBlockedZoneEnabled()) {
			graphics.setBackgroundColor(figureColor);
			graphics.setAlpha(BLOCKED_ZONE_ALPHA);
			Path blockedZone = new Path(null);
			// Both angles are negated before SWT's addArc, which measures angles
			// counter-clockwise. Lines back to the centre and close turn the arc into a pie slice.
			blockedZone.addArc(-maxReach, -maxReach, 2 * maxReach, 2 * maxReach, -blockedZoneStartAngle, -blockedZoneAngle);
			blockedZone.lineTo(0, 0);
			blockedZone.close();
			graphics.fillPath(blockedZone);
			blockedZone.dispose();
		}
	}

}
