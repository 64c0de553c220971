package com.miremex.python;

import com.miremex.graphicaleditor.tools.SegmentSelectionTool;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3DImpl;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;

import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;
import org.eclipse.ui.PlatformUI;

/**
 * Edits polyline point lists: converts a segment into an arc, and pads point coordinates with
 * extra control points so a quadro polyline stays straight.
 */
class PolylineManager {

    /**
     * Wrapper used to get/produce wrapped elements
     */
    private final Wrapper wrapper;

    /**
     * Constructor to create the polyline manager.
     *
     * @param wrapper Wrapper used to get/produce wrapped elements
     */
    public PolylineManager(Wrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Converts the specific straight line segment to arc
     *
     * @param polyline Polyline to add arc
     * @param index    Index of the segment to convert
     */
    @SneakyThrows
    public void makeArcSegment(PythonOMElementWrapper polyline, int index) {
        // The element is unwrapped with refresh, so the point list reflects the element's current
        // state.
        IPolylineModel model = (IPolylineModel) wrapper.unwrapElementWithRefresh(polyline);
        var oldPointList = (GPointList) model.getPointList();
        var oldSize = oldPointList.size();
        var pointList = SegmentSelectionTool.createPolyline(model);
        // The two control points of segment index sit at index*3+2 and index*3+4, wrapped by the
        // old size. For example, index 1 with 12 points gives 5 and 7, and index 3 gives 11 and 4.
        // An empty point list makes the modulo divide by zero.
        var controlPointIndex1 = (index * 3 + 2) % oldSize;
        var controlPointIndex2 = (index * 3 + 4) % oldSize;
        // Only the two control points are taken from the curved polyline. Every other point keeps
        // its value from the copy of the old list.
        var newPointList = oldPointList.getCopy();
        GPrecisionPoint point = new GPrecisionPoint();
        pointList.get(point, controlPointIndex1);
        newPointList.setPoint(point, controlPointIndex1);
        pointList.get(point, controlPointIndex2);
        newPointList.setPoint(point, controlPointIndex2);

        var displayThread = PlatformUI.getWorkbench().getDisplay();
        AtomicReference<Exception> exception = new AtomicReference<>();
        // The new point list is applied on the UI thread; failures are rethrown after syncExec
        // returns.
        displayThread.syncExec(() -> {
            try {
                model.setPointList(newPointList);
            } catch (Exception e) {
                exception.set(e);
            }
        });
        if (exception.get() != null)
            throw exception.get();
    }

    /**
     * Adds additional control points to quadro polyline to make it linear
     *
     * @param pointCoordinates Point coordinates, where each 3 consecutive ones are (x, y, z) of a point
     * @return point coordinates array with additional points
     */
    public Double[] makeStraightPointsList(Double[] pointCoordinates) {

        // The length must be a multiple of 3; a trailing partial triple overruns the array. A null
        // element fails when it is unboxed.
        var pointList = new GPointList3D(pointCoordinates.length);

        for (int i = 0; i < pointCoordinates.length; i += 3) {
            pointList.addPointByRef(new GVector3DImpl(pointCoordinates[i], pointCoordinates[i + 1], pointCoordinates[i + 2]));
        }

        var resultPointList = (GPointList3D) pointList.getCopy();
        // The copy is emptied, so it starts with no points and only the points added below.
        resultPointList.setSize(0);
        for (int i = 0; i < pointList.size(); i++) {
            GVector3D point = pointList.get(i);
            // Each vertex is added three times, so both control points coincide with it and every
            // segment stays straight. For example, 2 points (6 values) become 6 points (18
            // values).
            resultPointList.addPoint(point);
            resultPointList.addPoint(point);
            resultPointList.addPoint(point);
        }

        var result = new Double[3 * resultPointList.size()];
        for (int i = 0; i < result.length; i += 3) {
            result[i] = resultPointList.get(i / 3).getX();
            result[i + 1] = resultPointList.get(i / 3).getY();
            result[i + 2] = resultPointList.get(i / 3).getZ();
        }
        return result;
    }
}
