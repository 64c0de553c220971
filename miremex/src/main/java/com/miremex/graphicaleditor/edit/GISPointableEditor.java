/*
 * Edits a GIS element made of a point list, building on PointableEditor. Handles come from the
 * editable's index list: one point handle per listed index, with routes skipping their end points
 * and getting two connection handles instead, plus a label handle. Connection, point-move and move
 * requests are answered with GIS-specific operations. When a command is built and exactly one
 * vertex has moved, an extra property command replaces the model's point list with a copy from
 * which the points between that vertex and its neighbouring listed indexes are removed.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRoute;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.GISConnectionHandle;
import com.miremex.graphicaleditor.handles.point.GISPointHandle;
import com.miremex.graphicaleditor.operations.GISMoveOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.point.ConnectionOperation;
import com.miremex.graphicaleditor.operations.point.GISConnectionOperation;
import com.miremex.graphicaleditor.operations.point.GISPointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;

import java.util.List;

public class GISPointableEditor extends PointableEditor {
    /**
     * Typed views of the constructor's model and editable; the casts in the constructor mean only
     * AbstractPointableGIS models and AbstractEditablePointableGIS editables can be used.
     */
    AbstractPointableGIS gisPointable;
    AbstractEditablePointableGIS<?> editablePointable;

    public GISPointableEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
        gisPointable = (AbstractPointableGIS) model;
        editablePointable = (AbstractEditablePointableGIS) editable;
    }

    @Override
    protected void createHandles() {
        if (supportsOperation(PointMoveOperation.class)) {
            // Indexes are refreshed before they are read, so the handles match the current state
            // of the editable.
            editablePointable.updateIndexes();
            List<Integer> transformedIndexes = editablePointable.getIndexes();
            boolean isRoute = editablePointable instanceof EditableGISRoute;
            // Walks the indexes from last to first, so point handles are added in descending index
            // order.
            for (int f = transformedIndexes.size() - 1; f >= 0; --f) {
                Integer pointIndex = transformedIndexes.get(f);

                if (isRoute && (pointIndex == 0 || pointIndex == editablePointable.getPointsCount() - 1))
                    continue; // no handles for the first and last point of a route

                handles.add(new GISPointHandle(editablePointable, pointIndex));
            }
            // Routes also get two GISConnectionHandle instances, created with the arguments 0 and
            // 1.
            if (isRoute) {
                handles.add(new GISConnectionHandle((EditableGISRoute) editablePointable, 0));
                handles.add(new GISConnectionHandle((EditableGISRoute) editablePointable, 1));
            }
        }
        if (supportsOperation(LabelMoveOperation.class)) {
            handles.add(new LabelHandle(editablePointable));
        }
    }

    @Override
    public <T extends IOperation> T createOperation(Class<T> operation) {
        if (supportsOperation(operation)) {
            // The exact-class checks run first, so ConnectionOperation and PointMoveOperation get
            // their GIS variants before the broader test below; a request for MoveOperation or one
            // of its supertypes reaches the third branch.
            if (operation == ConnectionOperation.class) {
                return (T) new GISConnectionOperation(this.editablePointable);
            }
            if (operation == PointMoveOperation.class) {
                return (T) new GISPointMoveOperation(editablePointable);
            }

            if (operation.isAssignableFrom(MoveOperation.class)) {
                return (T) new GISMoveOperation(editablePointable);
            }
        }
        return super.createOperation(operation);
    }

    @Override
    public EditCommand createCommand() {
        // The indexes are read here without calling updateIndexes, so they are whatever the last
        // update left.
        List<Integer> activeIndexes = editablePointable.getIndexes();
        GPointList editableList = (GPointList) editablePointable.omGetPoints();
        GPointList graphicalList = (GPointList) gisPointable.getPointList();
        GPointList transformedModelList = null;
        // The check runs only when the point count is unchanged. Example: model points A,B,C,D and
        // edited points A,B',C,D give changedPointIndex 1; edited points A,B',C',D reset it to -1,
        // and no extra command is made.
        if (activeIndexes != null &&
                editablePointable.getIndexes().size() > 0 &&
                graphicalList.size() == editableList.size()) { // it might be that just a single vertex was moved -- check for this case
            // Looks for the one vertex that differs between the model and the edited list. A
            // second difference resets the result to -1.
            int changedPointIndex = -1;
            GPrecisionPoint pntGraphical = new GPrecisionPoint(), pntEditable = new GPrecisionPoint();
            for (int f = 0; f < graphicalList.size(); ++f) {
                graphicalList.getPoint(pntGraphical, f);
                editableList.getPoint(pntEditable, f);
                if(!pntGraphical.equals(pntEditable)) {
                    if (changedPointIndex >= 0) {
                        changedPointIndex = -1;
                        break;
                    }
                    changedPointIndex = f;
                }
            }
            // The test is greater than zero, so a lone change at index 0 adds no extra command.
            if(changedPointIndex > 0) {
                transformedModelList = editableList.getCopy();
                // deleting points around the changed point without removing the changed point
                removeIntermidiatePoints(transformedModelList, changedPointIndex, false, activeIndexes);
            }
        }
        // The point-list replacement is added to the command the superclass builds rather than
        // replacing it.
        EditCommand p = super.createCommand();
        if (transformedModelList != null)
            p.addExtraCommand(new PropertyCommand(getViewer().getContainerElement(), gisPointable, "pointlist changed", transformedModelList));
        return p;
    }

    /**
     * Removes, in place, the points of list that lie strictly between index and its neighbouring
     * entries in activeIndexes, and also the point at index when replaceWhereItWas is true.
     * Example: with activeIndexes [0,3,7] and index 3, points 6,5,4 and then 2,1 are removed,
     * leaving the old points 0,3,7 at positions 0,1,2.
     */
    public static boolean removeIntermidiatePoints(GPointList list, int index, boolean replaceWhereItWas, List<Integer> activeIndexes) {
        boolean hasChanges = false;
        int prevActive = activeIndexes.indexOf(index), prevActivePointIndex = prevActive, nextActivePointIndex = prevActive;
        if (prevActive > 0)
            prevActivePointIndex = activeIndexes.get(prevActive - 1);
        if (prevActive < activeIndexes.size() - 1)
            nextActivePointIndex = activeIndexes.get(prevActive + 1);

        // Removal runs from high to low, and the points after index go first, so no removal shifts
        // the positions of the points still to be removed.
        for (int f = nextActivePointIndex - 1; f >= index + 1; --f) { // after selected point
            list.removePoint(f);
        }
        if (replaceWhereItWas) {
            list.removePoint(index);
        }
        for (int f = index - 1; f >= prevActivePointIndex + 1; --f) { // before selected point
            list.removePoint(f);
        }

        // Returns true only when the gaps on both sides were non-empty. In the example, 7 > 4 and
        // 0 < 2, so it returns true.
        if (nextActivePointIndex > index + 1 && prevActivePointIndex < index - 1) hasChanges = true;
        return hasChanges;
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> op) {
        // ConnectionOperation is offered only when the editable also implements Connection,
        // whatever the superclass would answer.
        if (op == ConnectionOperation.class) {
            return editablePointable instanceof Connection;
        }
        return super.supportsOperation(op);
    }
}
