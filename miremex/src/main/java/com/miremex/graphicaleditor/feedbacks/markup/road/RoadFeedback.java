/*
 * Draws the editing feedback for a road: its segment path with arrows when the road is not
 * hanging, and a small round handle at each end that is left hanging. getBounds builds the segment
 * path at the current scale only to measure it and disposes it again. paintFigure works relative
 * to the editable's scaled position and builds its own path each time instead of reusing the
 * measured one.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class RoadFeedback extends AbstractFeedback {
    private EditableRoad editable;

    private Path path;

    public RoadFeedback(EditableRoad editable) {
        this.editable = editable;
    }

    @Override
    public Rectangle getBounds() {
        // Any path left over from an earlier call is released before a new one is built.
        if (path != null && !path.isDisposed()) {
            path.dispose();
        }
        path = new Path(null);
        DrawUtilities.addSegmentsToPath(path, editable.getModel().getSegments(), scale);
        Utilities.findBoundsOfPath(bounds, path);
        path.dispose();
        // The segment path is built relative to the road's own origin, so the measured bounds are
        // moved to its scaled position and padded by 10 for the stroke, arrows and handles.
        bounds.translate(editable.getX() * scale, editable.getY() * scale);
        bounds.expand(10, 10);
        return bounds;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        // Everything below draws relative to the road's scaled origin, which is why drawHandle
        // subtracts the editable position from its points.
        graphics.translate((float) (editable.getX() * scale), (float) (editable.getY() * scale));
        if (editable.isSourceHanging()) {
            drawHandle(graphics, true);
        }
        if (editable.isTargetHanging()) {
            drawHandle(graphics, false);
        }
        if (!editable.isHanging()) {
            path = new Path(null);
            DrawUtilities.addSegmentsToPath(path, editable.getModel().getSegments(), scale);
            graphics.drawPath(path);
            DrawUtilities.drawSegmentArrows(graphics, editable.getModel().getSegments(), scale);
        }
        // The path is disposed after each paint; every paint rebuilds it before drawing.
        path.dispose();
    }

    private void drawHandle(Graphics graphics, final boolean startPoint) {
        Point p = startPoint ? editable.getSourcePoint() : editable.getTargetPoint();
        boolean connected = startPoint ? editable.isSourceConnected() : editable.isTargetConnected();
        // Handle color: red when the feedback is flagged wrong, otherwise green for a connected
        // end and white for a free one.
        if (wrong) {
            graphics.setBackgroundColor(ColorConstants.red);
        } else {
            graphics.setBackgroundColor(connected ? ColorConstants.green : ColorConstants.white);
        }
        int s = 6;
        // The handle point is moved into the road's local frame, then scaled; with s = 6 the oval
        // reaches 3 pixels each way from it.
        p.translate(new PrecisionPoint(-editable.getX(), -editable.getY()));
        p.performScale(scale);
        graphics.fillOval(p.x - s / 2, p.y - s / 2, s, s);
        graphics.drawOval(p.x - s / 2, p.y - s / 2, s, s);

    }
}
