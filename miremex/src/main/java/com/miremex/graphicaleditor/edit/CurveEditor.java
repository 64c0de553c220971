/*
 * Edits a curve, keeping two flags that track whether the curve is closed and whether it has
 * control points. Without control points, handle creation is left to the pointable base editor.
 * With them, the editor adds curve-point handles for control points, then for anchor points at
 * every third index, plus a label handle. A listener on the curve updates the two flags from
 * property events and refreshes the handles. It is added before base activation and removed before
 * base deactivation.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.CurvePointHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.point.CurvePointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CurveEditor extends PointableEditor {

	private PropertyChangeListener curveListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Polyline closed".equals(evt.getPropertyName())) {
				// The event's new value replaces the flag, and updateHandles then rebuilds the
				// handles from it.
				closed = (Boolean) evt.getNewValue();
				updateHandles();
			} else if ("Conrol Points".equals(evt.getPropertyName())) {
				controlPoints = (Boolean) evt.getNewValue();
				updateHandles();
			}
		}
	};

	private boolean closed = false;
	private boolean controlPoints = false;

	/**
	 * Refers to the same object as model; it is used for registering and removing the listener.
	 */
	private OMAbstractModelElement curve;

	public CurveEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
		curve = model;
		Curve c = (Curve) model;
		// The flags are initialised from the model so that the first handle set matches it before
		// any event arrives.
		closed = c.isClosed();
		controlPoints = c.isControlPoints();
	}

	@Override
	public void activate() {
		ModelUtilities.addPropertyChangeListener(curve, curveListener);
		super.activate();
	}

	@Override
	public void deactivate() {
		ModelUtilities.removePropertyChangeListener(curve, curveListener);
		super.deactivate();
	}

	@Override
	protected void createHandles() {
		if (controlPoints) {
			if (supportsOperation(PointMoveOperation.class)) {
				pointsCount = ((IPointable) editable).getPointsCount();
				// An open curve excludes its last two indices from the control-point loop. For
				// example, 7 open points give limit 5, control handles at 1, 2 and 4, and anchors
				// at 0, 3 and 6. A closed curve with 6 points gives control handles at 1, 2, 4 and
				// 5, and anchors at 0 and 3.
				int limit = pointsCount - (closed ? 0 : 2);
				for (int i = 0; i < limit; i++) {
					// Indices divisible by 3 are anchors and are left to the second loop, so no
					// index gets two handles.
					if (i % 3 != 0) {
						handles.add(new CurvePointHandle(editable, i));
					}
				}
				for (int i = 0; i < pointsCount; i = i + 3) {
					handles.add(new CurvePointHandle(editable, i));
				}
			}
			if (supportsOperation(LabelMoveOperation.class)) {
				handles.add(new LabelHandle(editable));
			}
		} else {
			super.createHandles();
		}
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> operation) {
		// Curve point moves are always accepted, whatever the base editor decides.
		if (operation == CurvePointMoveOperation.class) {
			return true;
		}
		return super.supportsOperation(operation);
	}
}
