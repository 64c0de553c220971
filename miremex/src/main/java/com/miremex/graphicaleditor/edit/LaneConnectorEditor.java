/*
 * Edits a lane connector inside a road junction. Its handles are path handles on selected polyline
 * points plus one junction handle for each end. It refuses move operations and builds lane-connect
 * operations directly from the viewer; everything else goes to the inherited editor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadJunction;
import com.miremex.graphicaleditor.handles.RoadJunctionHandle;
import com.miremex.graphicaleditor.handles.point.PathHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LaneConnectOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.support.RoadEnd;

public class LaneConnectorEditor extends WallEditor<OMLaneConnector, EditableLaneConnector> {

	public LaneConnectorEditor(OMLaneConnector model, EditableLaneConnector editable) {
		super(model, editable);
	}
	
	protected void createHandles() {
		// The element must implement IPolylineModel; its point count drives the loop below.
		int pointsNumber = ((IPolylineModel)wallElement).getPointList().size();
		boolean isConnection = wallEditable instanceof Connection;
		// edge handles are always skipped
		boolean disableEdgeHandles = true;
		boolean hasControls = wallElement instanceof IControlPoints && ((IControlPoints) wallElement).isControlPoints();
		for (int i = 0; i < pointsNumber; i++) {
			// A point gets a handle when its index is a multiple of 3, or whenever control points
			// are on, but indices 0 and pointsNumber - 3 are always skipped. For example, with 7
			// points and no control points, indices 0, 3 and 6 pass the modulo test, 0 is skipped,
			// and handles remain at 3 and 6.
			if ((!disableEdgeHandles || i != 0 && i != pointsNumber - 3) && (i % 3 == 0 || hasControls)) {
				handles.add(new PathHandle(wallEditable, i));
			}
		}
		
		// The connector's parent must be a RoadJunction and its source and target OMRoad,
		// otherwise these casts throw.
		RoadJunction center = (RoadJunction) wallElement.getParent();
		OMRoad source = (OMRoad) wallElement.getSource();
		OMRoad target = (OMRoad) wallElement.getTarget();
		RoadEnd endSource = new RoadEnd(source, center);
		RoadEnd endTarget = new RoadEnd(target, center);
		EditableRoadJunction junction = new EditableRoadJunction(center);
		// One handle per end, each tied to that end's lane; the flag is true for the source and
		// false for the target.
		handles.add(new RoadJunctionHandle(junction, endSource, wallElement.getSourceLane(), true));
		handles.add(new RoadJunctionHandle(junction, endTarget, wallElement.getTargetLane(), false));
	}
	
	@Override
	public IEditor createEditor() {
		// Returns a new editor over the same element and editable.
		return new LaneConnectorEditor(wallElement, wallEditable);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		if (operationClass == LaneConnectOperation.class) {
			// Built from the viewer directly, without going through supportsOperation.
			return (T) new LaneConnectOperation(getViewer());
		}
		
		return super.createOperation(operationClass);
	}
	
	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		// MoveOperation and any subclass are refused here; every other class is left to the
		// superclass.
		if (MoveOperation.class.isAssignableFrom(operationClass)) {
			return false;
		}
		
		return super.supportsOperation(operationClass);
	}

}
