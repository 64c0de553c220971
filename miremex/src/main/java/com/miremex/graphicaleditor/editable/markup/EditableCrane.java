package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.figures.markup.CraneFigure;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadSegmentUtilities;

import java.util.Set;

/**
 * Editable of a jib crane. The crane stands at its position and does not turn as a whole: its jib
 * turns by the jib angle, and the trolley runs along the jib. Lengths are in pixels.
 */
public class EditableCrane extends AbstractEditableCrane<Crane> implements ICenterable, IValidateable, IEditableWithBlockedZone {

	public EditableCrane(Crane crane) {
		super(crane);
	}

	/**
	 * Jib length in pixels.
	 */
	public double getLenght() {
		return ScaleUtilities.toPixels(getOrigin(), getModel().getJibLength());
	}

	/**
	 * Distance of the trolley from the crane's base in pixels.
	 */
	public double getTrolletLocation() {
		return ScaleUtilities.toPixels(getOrigin(), getModel().getTrolleyLocation());
	}

	/**
	 * Height of the crane in pixels.
	 */
	public double getHeight() {
		return ScaleUtilities.toPixels(getOrigin(), getModel().getCraneHeight());
	}

	@Override
	public float getRotation() {
		// The jib angle turns the jib; the crane itself has no rotation.
		return 0;
	}

	@Override
	public double getRadius() {
		return getLenght();
	}

	/**
	 * The jib must be longer than zero and the trolley must lie on it; with the blocked zone on,
	 * the jib must point outside the zone.
	 */
	@Override
	public boolean validate(Set<OMAbstractModelElement> affectedElements) {
		double length = getLenght();
		double trolley = getTrolletLocation();
		boolean ok = CoordinateRounder.isGreater(length, 0) && trolley >= 0 && !CoordinateRounder.isGreater(trolley, length);
		if (model.isBlockedZoneEnabled()) {
			ok = ok && CoordinateRounder.normalizeAngle(model.getJibAngle() - model.getBlockedZoneStartAngle()) > model.getBlockedZoneAngle();
		}
		return ok;
	}

	@Override
	public double[] getCenterDelta() {
		return Utilities.ZERO_DELTA;
	}

	/**
	 * Hangs the crane on the first segment model of its level that the jib reaches.
	 */
	@Override
	public void connect(Set<OMAbstractModelElement> selectedElements) {
		target = CraneFigure.findOverlapPath(getOrigin().getLevel(), getPosition(), getLenght());
	}

	@Override
	public void drop(Set<OMAbstractModelElement> selectedElements) {
		setTarget(null);
	}

	/**
	 * @return whether a segment model passes within the jib's reach of the crane's base
	 */
	@Override
	public boolean intersects(OMAbstractModelElement element) {
		if (element instanceof ISegmentModel) {
			OMAbstractGraphicalElement parent = (OMAbstractGraphicalElement) element;
			relative.setPreciseLocation(getX() - parent.getX(), getY() - parent.getY());
			return RoadSegmentUtilities.getModelDistance((ISegmentModel) element, relative) <= getLenght();
		}
		return false;
	}
}
