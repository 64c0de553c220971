/*
 * Draws the editing feedback for a rail stop line, a translucent circle at the stop position with
 * a bar drawn across it. getBounds computes everything paintFigure uses: the scaled center, the
 * two bar ends and the track, so it has to run before each paint. When the origin element's parent
 * is a rail track, the position comes from the point at the model's offset along that track, and
 * the bar follows the track's normal there. Otherwise the bar is vertical at the model's own x and
 * y.
 */
package com.miremex.graphicaleditor.feedbacks.markup.rail;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailStopline;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadPointUtilities;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Path;

public class RailStoplineFeedback extends AbstractFeedback {

    EditableRailStopline editable;
    /**
     * Track found by the latest getBounds call; paintFigure reads it to size the circle.
     */
    private RailTrack track;

    /**
     * These three points are in screen coordinates once getBounds has run.
     */
    private PrecisionPoint center = new PrecisionPoint();
    private PrecisionPoint endA = new PrecisionPoint();
    private PrecisionPoint endB = new PrecisionPoint();

    private Vector direction = new Vector(0.0, 0.0);

    public RailStoplineFeedback(EditableRailStopline editable) {
        this.editable = editable;
    }

    @Override
    public Rectangle getBounds() {
        final RailStopline model = (RailStopline) editable.getModel();
        final RailStopline origin = (RailStopline) editable.getOrigin();
        // Zoom is clamped to at least 1, so the 8-unit overhang below stays 8 pixels on screen
        // when zoomed in and shrinks with the zoom when zoomed out.
        final double s = Math.max(1, scale);

        double length = 12;
        double width = 5;

        center.setPreciseLocation(model.getX(), model.getY());
        // The default direction (0,1) gives a vertical bar when there is no track.
        direction.x = 0;
        direction.y = 1;

        if (origin.getParent() instanceof RailTrack) {
            track = (RailTrack) origin.getParent();
            // The track position is set before the RoadPointUtilities.fillPointByOffset call, which takes center as an argument.
            center.setPreciseLocation(track.getX(), track.getY());
            final double trackWidth = Utilities.getWidth(track);
            RoadPointUtilities.fillPointByOffset(track, center, model.getOffset());
            direction = RoadPointUtilities.getNormalAtOffset(track, model.getOffset());
            width += trackWidth / 2;
            // Example: with track width 10 and scale 2, length is 8/2 + 5 = 9, which scales to 18
            // pixels, that is 8 past the track's half width of 10 on screen.
            length = 8 / s + trackWidth / 2;
        }

        center.scale(scale);
        endA.setPreciseLocation(center);
        endB.setPreciseLocation(center);

        width *= scale;
        length *= scale;
        CoordinateRounder.translate(endA, direction, length);
        CoordinateRounder.translate(endB, direction, -length);

        // Bounds start as an empty rectangle at the center, grow to hold both bar ends, then widen
        // by the scaled width on every side to make room for the circle and the stroke.
        bounds.setLocation(center);
        bounds.setHeight(0);
        bounds.setWidth(0);
        bounds.union(endA);
        bounds.union(endB);

        bounds.expand(width, width);

        return bounds;
    }

    @Override
    protected void paintFigure(Graphics graphics) {

        float lineWidth = 4;
        if (track != null) {
            // Circle size follows the track: 0.2 of its width but at least 3, so width 20 gives 4;
            // r then grows with zoom only up to 1.5 times, so 4 at scale 2 gives a radius of 6.
            lineWidth = Math.max((float) Utilities.getWidth(track) * 0.4f * 0.5f, 3);
        }
        float r = (float) (lineWidth * Math.min(1.5, scale));

        Path path = new Path(null);
        path.addArc((float) center.preciseX() - r, (float) center.preciseY() - r, 2 * r, 2 * r, 0, 360);

        DrawUtilities.pathMoveTo(path, endA);
        DrawUtilities.pathLineTo(path, endB);

        graphics.setBackgroundColor(FEEDBACK_COLOR);
        // The fill is translucent (alpha 100 of 255); alpha is set back to 255 before the same
        // path is outlined.
        graphics.setAlpha(100);
        graphics.fillPath(path);
        graphics.setAlpha(255);
        graphics.drawPath(path);

        path.dispose();
    }
}
