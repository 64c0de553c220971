/*
 * Draws a dynamic event as a patterned circle with the standard event polygon over it, centred on
 * the event's model x/y. update() sets bounds to the fixed event size plus MARGIN on each side.
 * The fill and line colours for the polygon are picked from FigureColors by the ignored flag, and
 * the circle's pattern takes the figure's alpha.
 */
package com.miremex.graphicaleditor.figures.model.events;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class DynamicEventFigure extends AbstractSimpleFigure {
    /**
     * Room around the event box; painting reaches 3 pixels left of the box, which this margin
     * exactly covers.
     */
    private static final int MARGIN = 3;
    private OMDynamicEvent event;
    private static final Set<String> relevantProperties2 = Utilities.createHashSet("x", "y");

    public DynamicEventFigure(OMDynamicEvent event) {
        super(event);
        this.event = event;
    }

    @Override
    public void paintFigure(Graphics graphics) {
        // Moves the origin to the top-left of an EVENT_SIZE box centred on the model point, the
        // frame EVENT_POINTS is drawn in.
        graphics.translate((float)event.getX() - FigureConstants.EVENT_SIZE.width / 2,
                (float)event.getY() - FigureConstants.EVENT_SIZE.height / 2);
        graphics.setLineStyle(Graphics.LINE_SOLID);
        graphics.setAntialias(SWT.ON);
        graphics.setBackgroundPattern(FigurePatterns.DYNAMIC_EVENT.getPattern(getAlpha()));
        // The circle is painted first so the polygon lies on top; it spans x -3 to 13 and y 2 to
        // 18 in the box frame.
        graphics.fillOval(-3, 2, 16, 16);

        // Both colours depend only on the ignored flag, so ignored events get different colours
        // without other state.
        final Color color = FigureColors.EVENT_FILL_COLOR.getColor(isIgnored());
        final Color color2 = FigureColors.EVENT_LINE_COLOR.getColor(isIgnored());

        graphics.setBackgroundColor(color);
        graphics.fillPolygon(FigureConstants.EVENT_POINTS);
        graphics.setLineWidth(1);
        graphics.setForegroundColor(color2);
        graphics.drawPolygon(FigureConstants.EVENT_POINTS);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties2;
    }

    @Override
    public void update() {
        // Bounds are the EVENT_SIZE box centred on x/y, widened by MARGIN on each side, so both
        // width and height grow by 6.
        bounds.setPreciseBounds(event.getX() - MARGIN - FigureConstants.EVENT_SIZE.width / 2,
                event.getY() - MARGIN - FigureConstants.EVENT_SIZE.height / 2,
                FigureConstants.EVENT_SIZE.width + 2 * MARGIN,
                FigureConstants.EVENT_SIZE.height + 2 * MARGIN);
    }


}
