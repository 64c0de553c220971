/*
 * Edits pathways and queue serpentines through point handles, picking the point-move operation by
 * the editable's type. createHandles decides which point indices get a PointHandle, and
 * updateHandles swaps the whole handle set on the viewer by calling it again.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePathway;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.point.PathwayPointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.graphicaleditor.operations.point.QueueSerpentinePointMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;

import java.util.LinkedHashMap;
import java.util.Map;

public class PathwayEditor extends GenericEditor implements ICreateCompaundEditor, ICreateEditor {

	private OMAbstractModelElement modelElement;
	private IEditable pointable;

	public PathwayEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
		this.modelElement = model;
		this.pointable = editable;
	}

	@Override
	protected void createHandles() { 
		int pointsCount = ((IPointable)pointable).getPointsCount();
		// A queue serpentine gets handles at every third index, at indices 1 and 2, and at the
		// last two indices; with 10 points that gives 0, 1, 2, 3, 6, 8 and 9. Any other element
		// gets one handle per point.
		if (modelElement instanceof QueueSerpentine) {
			for (int i = 0; i < pointsCount; i++) {
				if (i % 3 == 0 || i == 1 || i == 2 || i == (pointsCount-2) || i == (pointsCount-1)) {
					handles.add(new PointHandle(pointable, i));
				}
			}
		} else {
			for (int i = 0; i < pointsCount; i++) {
				handles.add(new PointHandle(pointable, i));
			}
		}
	}

	@Override
	public IEditor createEditor() {
		return new PathwayEditor(modelElement, pointable);
	}

	@Override
	public IEditor createCompaundEditor() {
		Map<OMAbstractModelElement, IEditable> map = new LinkedHashMap<OMAbstractModelElement, IEditable>();
		map.put(modelElement, pointable);
		return new CompoundEditor(map);
	}

	/**
	 * Every handle leaves the viewer's handle layer, the list is rebuilt, and each new handle is
	 * scaled to the current zoom and added back before the feedback layer is repainted.
	 */
	protected void updateHandles() {
		for (AbstractHandle handle : handles) {
			getViewer().getHandleLayer().remove(handle);
		}
		handles.clear();
		createHandles();
		double scale = getViewer().getZoomManager().getZoom();
		for (AbstractHandle handle : handles) {
			handle.setScale(scale);
			getViewer().getHandleLayer().add(handle);
		}
		getViewer().getFeedbackLayer().repaint();
	}

	@Override 
	public <T extends IOperation> T createOperation(Class<T> operationType) {
		// A point move becomes the pathway- or serpentine-specific operation by the editable's
		// class; if neither matches, or for any other type, the inherited factory decides.
		if (operationType == PointMoveOperation.class && pointable instanceof EditablePathway) {
			return (T) new PathwayPointMoveOperation(pointable);
		} else if (operationType == PointMoveOperation.class && pointable instanceof EditableQueueSerpentine) {
			return (T) new QueueSerpentinePointMoveOperation(pointable);
		} else {
			return super.createOperation(operationType);
		}
	}

}
