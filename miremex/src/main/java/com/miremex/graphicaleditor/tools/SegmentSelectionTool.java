/*
 * Lets the user pick a segment of a segmented polyline, such as a road, and rebuild its curve
 * handles from the neighbouring points. The constructor clones the element and replaces the
 * clone's point list with handle positions computed by createPolyline. SegmentHandleFeedback draws
 * each segment taken from the clone, and mouseMove hit-tests the pointer against the segments of
 * the real element and records the hovered index. A left click on a segment calls finish, which
 * copies that segment's two handle points from the clone into the element through an undoable
 * command that reselects the element. The tool then restarts on the element.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.UiStrings;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.util.CloneSupport;
import com.miremex.util.EclipseGeometry;

import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Path;

public class SegmentSelectionTool extends AbstractSelectionTool {
    /**
     * An index of a currently hilited segment or -1 if there is no hilited segment
     */
    private int index = -1;
    /**
     * Clone of an original element that will be used to calculate appropriate handle positions
     */
    protected OMAbstractGraphicalElement clone;

    /**
     * Holds one segment of the clone. An SWT Path is rebuilt on each bounds query and disposed
     * after painting.
     */
    class SegmentHandleFeedback extends AbstractFeedback {
        RoadSegment segment;
        private Path path;
        int segmentIndex;
        PrecisionPoint location = EclipseGeometry.newEPrecisionPoint();

        public SegmentHandleFeedback(int segmentIndex) {
            this.segmentIndex = segmentIndex;
            segment = ((ISegmentModel) clone).getSegments().get(segmentIndex);
        }

        @Override
        public Rectangle getBounds() {
            // Path holds a native resource, so the previous one is disposed before a new one is
            // made.
            if (path != null && !path.isDisposed()) {
                path.dispose();
            }
            path = new Path(null);
            DrawUtilities.addToPath(segment, path, scale, true);

            float[] pathBounds = new float[4];
            path.getBounds(pathBounds);
            double expand = 36;

            PrecisionRectangle r = new PrecisionRectangle();
            // Pads the path bounds by 18 on every side and shifts them by the scaled clone origin.
            // Path bounds (10,10,50,20) with clone origin (5,5) and scale 1 give (-3,-3,86,56).
            r.setPreciseX(pathBounds[0] - expand / 2 + (clone.getX() * scale));
            r.setPreciseY(pathBounds[1] - expand / 2 + (clone.getY() * scale));
            r.setPreciseWidth(pathBounds[2] + expand);
            r.setPreciseHeight(pathBounds[3] + expand);

            bounds.setBounds(r);

            return r;
        }

        @Override
        protected void paintFigure(Graphics g) {
            // Only the hovered segment is drawn; the others paint nothing.
            if (segmentIndex == index) {
                g.translate((float) (clone.getX() * scale), (float) (clone.getY() * scale));
                g.drawPath(path);
            }
            // The path is disposed after every paint, so getBounds must run again before the next
            // paint.
            path.dispose();
        }
    }

    /**
     * Returns a copy of the polyline points with new handle positions; the input list is not
     * changed. Segment i spans points 3i to 3i+3 and its handles are written at 3i+2 and 3i+4, all
     * taken modulo the point count so closed shapes wrap. With 6 points, segment 1 ends at point 0
     * and its end handle lands at point 1.
     */
    public static GPointList createPolyline(IPolylineModel<OMPoint2D> polyline) {
        GPointList oldPolylinePoints = (GPointList)polyline.getPointList();
        GPointList newPolylinePoints = oldPolylinePoints.getCopy();
        List<RoadSegment> segments = ((ISegmentModel) polyline).getSegments();
        int pointsCount = newPolylinePoints.size();

        for (int i = 0; i < segments.size(); i++) {
            int index = 3 * i;

            // Workaround if shape is not segmentable
            if (!RoadSegmentUtilities.isSegmentable(index, oldPolylinePoints)) {
                // Points that cannot form a curve are straightened in the copy instead of getting
                // handles.
                RoadSegmentUtilities.straightenSegment(index, newPolylinePoints);
            } else {
                GPrecisionPoint startPoint = (GPrecisionPoint) oldPolylinePoints.get(new GPrecisionPoint(), index % pointsCount);
                GPrecisionPoint endPoint = (GPrecisionPoint) oldPolylinePoints.get(new GPrecisionPoint(), (index + 3) % pointsCount);
                // The default tangents point along the chord between the two ends.
                GVector startTangent = PointDistanceUtilities.getDirection(startPoint, endPoint);
                GVector endTangent = PointDistanceUtilities.getDirection(endPoint, startPoint);
                // Inner segment ends take their direction from the neighbouring points at index+1
                // and index+5 instead of the chord.
                if (i >= 1) {
                    startTangent = PointDistanceUtilities.getDirection((OMPoint2D)oldPolylinePoints.get((index + 1) % pointsCount), startPoint);
                }
                if (i < segments.size() - 1) {
                    endTangent = PointDistanceUtilities.getDirection((OMPoint2D)oldPolylinePoints.get((index + 5) % pointsCount), endPoint);
                }

                double requiredWidth = 25;

                // Each handle is placed 25 units from its end point along that end's tangent.
                GPrecisionPoint startHandle = PointDistanceUtilities.translateAlong(new GPrecisionPoint(startPoint), startTangent, requiredWidth);
                GPrecisionPoint endHandle = PointDistanceUtilities.translateAlong(new GPrecisionPoint(endPoint), endTangent, requiredWidth);

                // rotate the end handle if the handle lines intersect
                if (PointDistanceUtilities.intersect(startPoint, startHandle, endPoint, endHandle)) {
                    // Rotating the end tangent by 45 degrees and recomputing moves the end handle
                    // off the crossing line.
                    Utilities.rotateVectorByDegrees(endTangent, 45);
                    endHandle = PointDistanceUtilities.translateAlong(new GPrecisionPoint(endPoint), endTangent, requiredWidth);
                }

                newPolylinePoints.setPoint(startHandle, (index + 2) % pointsCount);
                newPolylinePoints.setPoint(endHandle, (index + 4) % pointsCount);
            }
        }

        return newPolylinePoints;
    }

    @Override
    protected void createFeedbacks() {
        // One feedback per segment, keyed by segment index.
        List<RoadSegment> segments = ((ISegmentModel) element).getSegments();
        for (int i = 0; i < segments.size(); i++) {
            SegmentHandleFeedback feedback = new SegmentHandleFeedback(i);
            feedbacks.put(i, feedback);
            getViewer().getFeedbackLayer().add(feedback);
            feedback.setScale(zoom);
        }
    }

    public int getIndex() {
        return index;
    }

    public SegmentSelectionTool(OMAbstractGraphicalElement element) {
        super(element);
        // Handles are computed on a clone, so the real element keeps its points until finish
        // commits them.
        clone = CloneSupport.clone(element);
        IPolylineModel<OMPoint2D> polyline = (IPolylineModel) clone;

        polyline.setPointList(createPolyline(polyline));
    }

    @Override
    public boolean mouseMove(MouseEvent me) {
        if (CONTEXT_MENU_TYPE && panningTool.tryStartPanning(me)) {
            return true;
        }
        double x0 = element.getX();
        double y0 = element.getY();
        updatePoint(me);
        // Moves the pointer into element-local coordinates, matching the segment geometry.
        point.translate(-x0, -y0);

        int idx = -1;
        List<RoadSegment> segments = ((ISegmentModel) element).getSegments();
        for (int i = 0; i < segments.size(); i++) {
            RoadSegment segment = segments.get(i);
            // The tolerance is divided by zoom: at zoom 2 it is 7.5, which keeps about the same
            // reach on screen. The first matching segment wins.
            if (segment.isNear(point.preciseX(), point.preciseY(), 15.0 / zoom)) {
                idx = i;
                break;
            }
        }
        if (idx != -1) {
            setCursor(MireMexCursors.GE_HANDLE);
        } else {
            setCursor(MireMexCursors.GE_NORMAL);
        }

        setIndex(idx);

        return super.mouseMove(me);
    }

    /**
     * Repaints the handle at the new index and at the previous one, so the old highlight clears
     * and the new one shows.
     */
    public void setIndex(int index) {
        AbstractFeedback oldFeedback = feedbacks.get(index);
        AbstractFeedback newFeedback = feedbacks.get(this.index);

        this.index = index;

        if (oldFeedback != null) {
            oldFeedback.repaint();
        }

        if (newFeedback != null) {
            newFeedback.repaint();
        }
    }

    @Override
    public boolean mouseDown(MouseEvent me) {
        // The right button only records the press point when panning through the context-menu
        // button is enabled.
        if (me.button == 3) {
            if (CONTEXT_MENU_TYPE) {
                panningTool.rememberPressPoint(me);
            }
        } else if (me.button == 1 && isActivated()) {
            if (index >= 0) {
                getToolManager().setDefaultTool();

                finish();

                // After committing, a fresh tool is started on the updated element, so handles are
                // recomputed from its new points.
                getToolManager().setActiveTool(new SegmentSelectionTool(element));
            } else { // nothing has been found
                getToolManager().setDefaultTool();
            }
        }

        // Always returns false, whichever branch runs.
        return false;
    }

    @Override
    public void finish() {
        OMAbstractContainerElement parent = getViewer().getContainerElement();
        CompoundCommand compoundCommand = new CompoundCommand<>(parent, -1);

        // Wraps the compound command so that every execute, undo and redo forces a selection
        // notification and reselects the element. Undo and redo skip this when no editor is open.
        AbstractProxyCommand superCommand = new AbstractProxyCommand(getViewer().getContainerElement(), compoundCommand) {
            @Override
            public void execute() {
                super.execute();
                getOpenedEditor().getViewer().setForcedSelectionNotification(true);
                getOpenedEditor().getViewer().setSelectionToElement(SegmentSelectionTool.this.element, true);
            }

            @Override
            protected void redoEpilogue() {
                super.redoEpilogue();
                ActiveObjectClassEditor editor = getOpenedEditor();
                if (editor != null) {
                    editor.getViewer().setForcedSelectionNotification(true);
                    editor.getViewer().setSelectionToElement(SegmentSelectionTool.this.element, true);
                }
            }

            @Override
            protected void undoEpilogue() {
                super.undoEpilogue();
                ActiveObjectClassEditor editor = getOpenedEditor();
                if (editor != null) {
                    editor.getViewer().setForcedSelectionNotification(true);
                    editor.getViewer().setSelectionToElement(SegmentSelectionTool.this.element, true);
                }
            }
        };

        GPrecisionPoint ppt = new GPrecisionPoint();

        if (getIndex() >= 0) {
            GPointList newPoints = (GPointList) ((IPolylineModel<OMPoint2D>) element).getPointList().getCopy();
            OMPointList points = ((IPolylineModel<OMPoint2D>) clone).getPointList();
            int ptsCount = newPoints.size();
            // Only the two handle points of the hovered segment are copied from the clone; every
            // other point keeps its current value.
            int idx = 3 * getIndex();

            points.get(ppt, (idx + 2) % ptsCount);
            newPoints.setPoint(ppt, (idx + 2) % ptsCount);
            points.get(ppt, (idx + 4) % ptsCount);
            newPoints.setPoint(ppt, (idx + 4) % ptsCount);

            compoundCommand.addCommand(new PropertyCommand(parent, element, "pointlist changed", newPoints));

            // Nothing is put on the stack when no segment is hovered.
            superCommand.executeInStack(UiStrings.editSegmentCommandName);
        }
    }

}
