/*
 * Draws a plain event as the shared event polygon centred on its model x/y, with no circle behind
 * it. update() sets the bounds to the fixed EVENT_SIZE box plus MARGIN on every side. The fill and
 * line colours come from FigureColors, chosen by the ignored flag.
 */
package com.miremex.graphicaleditor.figures.model.events;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.event.Event;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class EventFigure extends AbstractSimpleFigure {
    /**
     * Extra room on each side of the event box, so bounds grow by 6 in width and height.
     */
    private static final int MARGIN = 3;
    private Event event;
    private static final Set<String> relevantProperties3 = Utilities.createHashSet("x", "y");

    public EventFigure(Event event) {
        super(event);
        this.event = event;
    }

    @Override
    public void paintFigure(Graphics graphics) {
        // Shifts the origin to the top-left of an EVENT_SIZE box centred on the model point;
        // EVENT_POINTS are in that frame.
        graphics.translate((float)event.getX() - FigureConstants.EVENT_SIZE.width / 2,
                (float)event.getY() - FigureConstants.EVENT_SIZE.height / 2);
        graphics.setLineWidth(1);
        graphics.setLineStyle(Graphics.LINE_SOLID);
        graphics.setAntialias(SWT.ON);
        // The ignored flag alone chooses between the two colour sets for fill and outline.
        final Color color = FigureColors.EVENT_FILL_COLOR.getColor(isIgnored());
        final Color color2 = FigureColors.EVENT_LINE_COLOR.getColor(isIgnored());

        graphics.setBackgroundColor(color);
        // Fill before outline so the border stays visible on top of the fill.
        graphics.fillPolygon(FigureConstants.EVENT_POINTS);
        graphics.setForegroundColor(color2);
        graphics.drawPolygon(FigureConstants.EVENT_POINTS);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties3;
    }

    @Override
    public void update() {
        // Only the position changes between updates; the size is fixed, matching
        // relevantProperties of just x and y.
        bounds.setPreciseBounds(event.getX() - MARGIN - FigureConstants.EVENT_SIZE.width / 2,
                event.getY() - MARGIN - FigureConstants.EVENT_SIZE.height / 2,
                FigureConstants.EVENT_SIZE.width + 2 * MARGIN,
                FigureConstants.EVENT_SIZE.height + 2 * MARGIN);
    }

}
