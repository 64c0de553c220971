/*
 * Drags the aisle of a one-aisle storage area across the storage band, along the area's own
 * rotated axis. The initial heights and aisle side are copied in the constructor. Each update
 * drops the connections, changes the aisle and reconnects. The aisle is placed on a signed axis:
 * negative values lie above the band and values past its height lie below it. The pointer delta is
 * added, and positions inside the band are rejected by accept. A commit that is not accepted
 * restores every height and the side copied at construction.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.ui.hf;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class StorageAreaResizeOperation extends AbstractHandleOperation {

	private PrecisionPoint point = new PrecisionPoint();

	private String operationName;

	protected EditableStorage editable;
	protected double initialAisleHeight;
	protected double initialStorageHeight;
	protected double initialRightAisleHeight;
	protected double initialRightStorageHeight;
	protected boolean initialAisleBelow;

	public StorageAreaResizeOperation(EditableStorage storage) {
		// The default name is the literal "Resize".
		this(storage, "Resize");
	}

	public StorageAreaResizeOperation(EditableStorage storage, String operationName) {
		editable = storage;
		this.operationName = operationName;
		// The snapshot is taken at construction, not when the handle is set.
		initialStorageHeight = storage.getStorageHeght();
		initialAisleHeight = storage.getAisleHeght();
		initialAisleBelow = storage.isAisleBelow();
		initialRightStorageHeight = storage.getRightStorageHeight();
		initialRightAisleHeight = storage.getRightAisleHeight();
	}

	@Override
	public void update() {
		// Connections are dropped before the shape changes and restored afterwards.
		if (editable instanceof Connectable) {
			((Connectable) editable).drop(Collections.EMPTY_SET);
		}
		updateEditable();
		if (editable instanceof Connectable) {
			((Connectable) editable).connect(Collections.EMPTY_SET);
		}
	}

	protected void updateEditable() {
		double h = 0;
		boolean aisleBelow = false;
		// Only the oneAisle type is handled; any other type leaves the storage unchanged.
		switch (editable.getModel().getType()) {
			case oneAisle:
				h = initialAisleHeight;
				if (initialAisleBelow) {
					h = h + editable.getHeight();
				} else {
					h = -h;
				}
				// For example, height 50 with a 10 aisle above gives -10. A delta of +70 gives 60,
				// which is below the band with height 10. A delta of -5 gives -15, which is above
				// with height 15. A delta of +20 gives 10, which is inside the band, so nothing is
				// applied.
				h = h + getDeltaHeight();
				// the aisle may lie either below or above the storage, never inside it
				if (h >= editable.getHeight()) {
					h = h - editable.getHeight();
					aisleBelow = true;
				} else if (h <= 0) {
					h = -h;
				} else {
					aisleBelow = false;
				}
				// The aisle is written only when accept agrees, so a drag into the band leaves the
				// last accepted state in place.
				if (accept()) {
					h = Utilities.getRounded(h);
					editable.setAisleHeght(h);
					editable.setAisleBelow(aisleBelow);
				}
				break;
		}
		
	}

	public double getDeltaHeight() {
		point.setLocation(getLocation());
		float r = editable.getRotation();
		double scl = handle.getScale();
		double[] p = new double[] { point.preciseX() / scl, point.preciseY() / scl },
				base = new double[] { getStartLocation().preciseX() / scl, getStartLocation().preciseY() / scl };

		// The pointer and the start location are both rotated back around the storage origin, so
		// their difference is measured along the storage's own y axis.
		Utilities.rotatePoints(p, -r, editable.getX(), editable.getY());
		Utilities.rotatePoints(base, -r, editable.getX(), editable.getY());

		double h = p[1] - base[1];
		if (!isModifier(ALT)) {
			// The delta itself is snapped, not the absolute position.
			h = getSnapManager().getSnapped(h);
		}
		return h;
	}

	public boolean accept() {
		double h = initialAisleHeight;
		if (initialAisleBelow) {
			h = h + editable.getHeight();
		} else {
			h = -h;
		}
		h = h + getDeltaHeight();
		// accept rebuilds the same signed value as updateEditable and is true only outside the
		// open range from 0 to the height.
		return h >= editable.getHeight() || h <= 0;
	}

	@Override
	public void commit() {
		if (accept()) {
			super.commit();
		} else {
			editable.setAisleHeght(initialAisleHeight);
			editable.setStorageHeght(initialStorageHeight);
			editable.setRightStorgeHeight(initialRightStorageHeight);
			editable.setRihtAisleHeight(initialRightAisleHeight);
			editable.setAisleBelow(initialAisleBelow);
		}
	}

	@Override
	public String getOperationString() {
		return operationName;
	}

	@Override
	public String getStatusMessage() {
		return hf.ni;
	}

	@Override
	public String getCoordinatesMessage() {
		// The aisle height is shown as an absolute value with one decimal place.
		return String.format("Aisle Height=%4.1f", Math.abs(editable.getAisleHeght()));
	}

}
