/*
 * Shows square handles on chosen vertices of a polyline element and highlights the one under the
 * mouse pointer. The constructor casts the element to a polyline model and keeps the set of vertex
 * indices. createFeedbacks builds one handle per index, stores it in feedbacks under that index,
 * and adds it to the viewer's feedback layer at the current zoom. On each mouse move the pointer
 * is tested against those vertices. The cursor then switches between handle and normal shapes, and
 * setIndex repaints the affected handles so paintFigure can tint the hovered one.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.events.MouseEvent;

public class PointSelectionTool extends AbstractSelectionTool {
    /**
     * Same object as element, cast in the constructor; an element that does not implement
     * IPolylineModel fails there with a ClassCastException.
     */
    private IPolylineModel polyline;
    /** An index of a currently highlighted point or -1 if there is no highlighted point */
    private int selectedIndex = -1;
    /**
     * Indices of the vertices that get handles. Their iteration order decides which vertex wins in
     * mouseMove when two lie within reach of the pointer.
     */
    private Set<Integer> pointIndices;


    /**
     * Each handle is drawn at the position of one vertex. Handles are hit-tested in mouseMove, not
     * through the figure itself.
     */
    class PointHandleFeedback extends AbstractFeedback {
        int index;
        PrecisionPoint location = new PrecisionPoint();
        GPoint point = EclipseGeometry.newOMPrecisionPoint();
        int handleHalfSize = 3;

        public PointHandleFeedback(int index) {
            this.index = index;
            // Copies the vertex once, as an offset from the element origin. Later edits to the
            // polyline do not move this handle until feedbacks are rebuilt.
            polyline.getPointList().get(point, index);
        }

        @Override
        public Rectangle getBounds() {
            // Adds the element origin and scales by zoom: an element at (10,20), a vertex offset
            // of (5,0) and scale 2 give location (30,40).
            location.setPreciseX((PointSelectionTool.this.element.getX() + point.preciseX()) * scale);
            location.setPreciseY((PointSelectionTool.this.element.getY() + point.preciseY()) * scale);
            bounds.setLocation(location);
            bounds.setSize(0, 0);
            // Grows the empty rectangle by 4 on every side, so location (30,40) gives bounds
            // (26,36,8,8), one pixel wider than the painted 6x6 square on each side.
            bounds.expand(handleHalfSize + 1, handleHalfSize + 1);
            return bounds;
        }

        @Override
        protected void paintFigure(Graphics g) {
            // location is filled in getBounds, so painting relies on bounds having been computed
            // first.
            Point translate = location;
            g.translate(translate);

            g.setBackgroundColor(ColorConstants.white);
            int x = -handleHalfSize, y = -handleHalfSize;
            int w = 2 * handleHalfSize;
            int h = 2 * handleHalfSize;
            g.fillRectangle(x, y, w, h);
            // Paints a translucent blue layer over the white fill for the hovered vertex only.
            if (index == selectedIndex) {
                g.setBackgroundColor(ColorConstants.blue);
                g.setAlpha(100);
                g.fillRectangle(x, y, w, h);
            }
            // Restores full opacity so the outline is never tinted.
            g.setAlpha(255);
            g.drawRectangle(x, y, w, h);
        }
    }

    public PointSelectionTool(final OMAbstractGraphicalElement element, Set<Integer> pointIndices) {
        super(element);
        this.pointIndices = pointIndices;
        polyline = (IPolylineModel) element;
    }

    @Override
    protected void createFeedbacks() {
        for (Integer pointIndex : pointIndices) {
            PointHandleFeedback feedback = new PointHandleFeedback(pointIndex);
            feedbacks.put(pointIndex, feedback);
            getViewer().getFeedbackLayer().add(feedback);
            // Scale is applied after the handle is added, using the zoom held by the tool.
            feedback.setScale(zoom);
        }
    }

    /**
     * Repaints both the handle at the new index and the handle at the previous selectedIndex, so
     * the old highlight clears and the new one shows. An index with no handle, such as -1, is
     * skipped.
     */
    public void setIndex(int index) {
        AbstractFeedback oldFeedback = feedbacks.get(index);
        AbstractFeedback newFeedback = feedbacks.get(selectedIndex);
        selectedIndex = index;

        if (oldFeedback != null) {
            oldFeedback.repaint();
        }
        if (newFeedback != null) {
            newFeedback.repaint();
        }
    }

    public int getIndex() {
        return selectedIndex;
    }

    @Override
    public boolean mouseMove(MouseEvent me) {
        // When a pan starts, the move is consumed and highlighting is left unchanged.
        if (CONTEXT_MENU_TYPE && panningTool.tryStartPanning(me)) {
            return true;
        }
        updatePoint(me);

        double x0 = element.getX();
        double y0 = element.getY();
        // Calculate distances from mousePosition to the polyline node positions
        int idx = -1;
        GPoint p1 = EclipseGeometry.newOMPrecisionPoint();
        OMPointList pointList = polyline.getPointList();
        for (Integer pointIndex : pointIndices) {
            pointList.get(p1, pointIndex);
            // Vertices are stored relative to the element, so they are shifted by its origin
            // before being compared with the pointer position.
            p1.translate(x0, y0);
            // The first vertex within distance 10 wins, and the loop stops there.
            if (EclipseGeometry.getDistance(p1, point) < 10) {
                idx = pointIndex;
                break;
            }
        }
        if (idx != -1) {
            setCursor(MireMexCursors.GE_HANDLE);
        } else {
            setCursor(MireMexCursors.GE_NORMAL);
        }
        // -1 clears the highlight.
        setIndex(idx);

        return super.mouseMove(me);
    }
}
