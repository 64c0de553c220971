/*
 * Edits a connection with a point handle for each interior point, two end handles, and a label
 * handle when label moves are supported. While active it listens to the model and rebuilds the
 * handles only when a point-list change alters the number of points. Moving a point therefore
 * keeps the existing handles. The listener is registered after base activation and removed after
 * base deactivation.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ConnectionEditor extends GenericEditor {

	private Connection connection;

	public ConnectionEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
		connection = (Connection) editable;
	}

	/**
	 * Last known point count. It starts at 0 and is not read from the model at construction, so
	 * the first point-list event carrying a non-empty list always rebuilds the handles.
	 */
	private int pointCount = 0;

	private PropertyChangeListener pointListListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Events with any other property name, or whose new value is not an OMPointList, are
			// ignored.
			if ("pointlist changed".equals(evt.getPropertyName()) && evt.getNewValue() instanceof OMPointList) {
				int size = ((OMPointList) evt.getNewValue()).size();
				if (size != pointCount) {
					pointCount = size;
					recreateHandles();
				}
			}
		}
	};

	@Override
	public void activate() {
		super.activate();
		ModelUtilities.addPropertyChangeListener(model, pointListListener);
	}

	@Override
	public void deactivate() {
		super.deactivate();
		ModelUtilities.removePropertyChangeListener(model, pointListListener);
	}

	@Override
	protected void createHandles() {
		if (supportsOperation(PointMoveOperation.class)) {
			if (editable instanceof IPointable) {
				IPointable p = (IPointable) editable;
				// The loop skips the first and last indices, which get no PointHandle; e.g. 5
				// points give handles for indices 1, 2 and 3, and 2 or fewer points give none.
				for (int i = 1; i < p.getPointsCount() - 1; i++) {
					handles.add(new PointHandle(editable, i));
				}
			}
			// The two end handles are added whenever point moves are supported, even if the
			// editable is not IPointable.
			handles.add(new ConnectionHandle(connection, 0));
			handles.add(new ConnectionHandle(connection, 1));
		}
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editable));
		}
	}

}
