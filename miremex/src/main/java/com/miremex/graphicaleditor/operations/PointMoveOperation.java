/*
 * Drags one vertex of a point-based editable to follow the pointer. setHandle takes the vertex
 * index from the PointHandle and records the editable's origin. Each update converts the pointer
 * to an offset from that origin, snaps it, maps it into the editable's own rotated frame, rounds
 * it and writes it into the point list. The origin is then read again for the next update. Commit
 * runs the neighbour clean-up and normalisation in finalize, and rollback replays the move from
 * the handle's start location.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.PointHandle;
import com.miremex.ui.hf;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PointMoveOperation extends AbstractHandleOperation {
	protected IEditable editable;
	protected int index;
	protected double initialX;
	protected double initialY;

	public PointMoveOperation(IEditable editable) {
		this.editable = editable;
		// Validation is switched on only for IValidateable editables, so the cast in move cannot
		// fail.
		setValidation(editable instanceof IValidateable);
	}

	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		// The editable's origin is read at handle setup; move needs it to turn pointer positions
		// into point coordinates relative to that origin.
		index = ((PointHandle) handle).getPointIndex();
		initialX = ((IPositionable) editable).getX();
		initialY = ((IPositionable) editable).getY();
	}
	
	@Override
	public String getOperationString() {
		return hf.mn + " " + editable.getModel().getName();
	}

	@Override
	public void update() {
		move();
	}

	/**
	 * The last offset written into the editable is kept here, and finalize compares the
	 * neighbouring points against it.
	 */
	private PrecisionPoint point = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
	
	private void move() {
		// The pointer is divided by the handle scale to get model units, then made relative to the
		// origin. For example, x 300 at scale 2 with initialX 100 gives 50.
		point.setPreciseX(getLocation().preciseX() / getHandle().getScale() - initialX);
		point.setPreciseY(getLocation().preciseY() / getHandle().getScale() - initialY);

		// Editables that are not AbstractGraphicalEditable keep a zero translation, so for them
		// the snap is applied to the relative offset as it is.
		PrecisionDimension bounds = new PrecisionDimension(0, 0);
		if (editable instanceof AbstractGraphicalEditable) {
			AbstractGraphicalEditable e = (AbstractGraphicalEditable) editable;
			bounds.setPreciseSize(e.getX(), e.getY());
		}
		// snap in absolute coordinates, then go back to relative ones
		if (!isModifier(ALT) && doSnap()) {
			point.translate(bounds);
			getSnapManager().snap(point);
			point.translate(bounds.getNegated());
		}
		
		if (editable instanceof AbstractGroupableEditable) {
			// Rotating by the negative of the editable's rotation turns the screen-aligned offset
			// into the editable's unrotated frame before it is stored.
			Utilities.rotatePointByDegrees(point, -((AbstractGroupableEditable) editable).getRotation());
		}
		
		Utilities.round(point);
		
		((IPointable) editable).setPoint(point, index);

		if (isValidation()) {
			// A null argument is passed to validate, and the result decides whether the operation
			// counts as valid.
			setValid(((IValidateable) editable).validate(null));
		}
		// The origin is read again after setPoint, so the next update measures from the editable's
		// current position.
		initialX = ((IPositionable) editable).getX();
		initialY = ((IPositionable) editable).getY();
	}
	
	protected boolean doSnap(){
		// A press that has not moved the pointer yet is not snapped, so a plain click leaves the
		// point where it is.
		return ! getLocation().equals(getStartLocation());
	}
	
	/**
	 * Set only while commit runs finalize, so a call from the garbage collector does nothing.
	 */
	private boolean finalizing;

	@Override
	public void commit() {
		// The superclass commit runs first. The flag stays up only for the explicit finalize call,
		// and the finally block clears it even if finalize throws.
		super.commit();
		finalizing = true;
		try {
			finalize();
		} finally {
			finalizing = false;
		}
	}

	@Override
	public void rollback() {
		// Rollback does not restore stored coordinates. It moves the location back to the handle's
		// start and sends it through update, so the same conversion and rounding apply.
		setLocation(getStartHandleLocation());
		update();
	}

	@Override
	protected void finalize() {
		// A call from the garbage collector finds the flag clear and returns at once.
		if (!finalizing) {
			return;
		}
		IPointable p = (IPointable) editable;
		// drop the moved point if it coincides with a neighbour
		if (p.getPointsCount() > 2){
			if (index < p.getPointsCount() - 1 && p.getPoint(index + 1).equals(point)) {
				p.removePoint(index);
			}
			if (index > 0 && p.getPoint(index - 1).equals(point)) {
				p.removePoint(index);
			}
		}
		if (editable instanceof INormalizable) {
			((INormalizable) editable).normalize(null);
		}
	}
	
	@Override
	public String getStatusMessage() {
		return hf.kb;
	}

	@Override
	public String getCoordinatesMessage() {
		// The message shows the stored point, so the user sees the value after snapping, rotation
		// and rounding.
		Point p = ((IPointable)editable).getPoint(index);
		return String.format(hf.cn, p.preciseX(), p.preciseY());
	}
}
