/*
 * Wraps a Robot model for editing. Moving the robot drags its initial end-effector point by the
 * same offset, and arm reach is converted to pixels through the origin's scale. validate accepts
 * the layout only when the end-effector is off the base, within reach and, if a blocked zone is
 * enabled, outside that zone. Rotation is always 0 and the center delta is zero, so X/Y is used
 * directly as the placement point.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.CoordinateRounder;

import java.util.Set;

public class EditableRobot extends AbstractOriginableEditable<Robot> implements ICenterable, IValidateable, IEditableWithBlockedZone {

	/**
	 * Slack added to the reach so that an end-effector exactly on the reach circle still passes
	 * despite floating-point error.
	 */
	private static final double TOLERANCE = 0.000001;
	
	public EditableRobot(Robot robot) {
		super(robot);
	}

	@Override
	public void setX(double newX) {
		// The delta must be taken before super.setX changes getX. Shifting the end-effector by it
		// keeps the relative offset: moving from 100 to 130 moves an end-effector at 150 to 180.
		double deltaX = newX - getX();
		super.setX(newX);
		model.setInitialEndEffectorX(model.getInitialEndEffectorX() + deltaX);
	}

	@Override
	public void setY(double newY) {
		// Same ordering as setX: read the old Y first, then shift the end-effector by the
		// difference.
		double delta = newY - getY();
		super.setY(newY);
		model.setInitialEndEffectorY(model.getInitialEndEffectorY() + delta);
	}
	
	/**
	 * Returns maximum arm reach in pixels
	 */
	public double getMaxArmReachInPixels(){
		return ScaleUtilities.toPixels(getOrigin(), getModel().getMaximumArmReach());
	}
	
	@Override
	public float getRotation() {
		return 0;
	}
	
	@Override
	public double getRadius() {
		return ScaleUtilities.toPixels(getOrigin(), getModel().getMaximumArmReach());
	}

	public double getInitialPositionRadiusInPixels() {
		// Euclidean distance from the robot position to the initial end-effector; an offset of (3,
		// 4) gives 5.
		return Math.sqrt(Math.pow(model.getInitialEndEffectorX() - model.getX(),2) 
				+ Math.pow(model.getInitialEndEffectorY() - model.getY(), 2));
	}
	
	public double getInitialPositionAngle(){
		// atan2 takes the y offset first, so an end-effector straight along +X gives 0 degrees and
		// one along +Y gives 90.
		return Math.toDegrees(Math.atan2(model.getInitialEndEffectorY() - model.getY(), model.getInitialEndEffectorX() - model.getX()));
	}
	
	@Override
	public boolean validate(Set<OMAbstractModelElement> affectedElements) {
		double maxArmReachInPixels = getMaxArmReachInPixels();
		double initialPositionRadiusInPixels = getInitialPositionRadiusInPixels();
		// All three must hold: reach is positive, the end-effector is not on the base (radius 0
		// fails), and the radius is at most reach plus TOLERANCE.
		boolean ok = CoordinateRounder.isGreater(maxArmReachInPixels, 0) && 
				initialPositionRadiusInPixels > 0 && TOLERANCE + maxArmReachInPixels >= initialPositionRadiusInPixels;
		if (model.isBlockedZoneEnabled()) {
			double angle = getInitialPositionAngle();
			// The end-effector angle, taken relative to the zone start and normalized, must exceed
			// the zone span. With a span of 90, an offset of 45 fails and an offset of 120 passes.
			ok = ok & (CoordinateRounder.normalizeAngle(angle - model.getBlockedZoneStartAngle())) > model.getBlockedZoneAngle();
		}
		return ok;
	}

	@Override
	public double[] getCenterDelta() {
		return Utilities.ZERO_DELTA;
	}
}
