/*
 * Draws a statechart history state as a 16-pixel circle containing an H, with an extra asterisk at
 * the top right when the type is deep. update() places a fixed 17x17 box centred on the model x/y,
 * and paintFigure draws from that box's corner. Type is among the relevant properties because it
 * decides whether the asterisk is drawn.
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class HistoryStateFigure extends AbstractFigure {
    private OMHistoryState historyState;
    private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Type");

    public HistoryStateFigure(OMHistoryState historyState) {
        super(historyState);
        this.historyState = historyState;
    }

    @Override
    public void paintFigure(Graphics graphics) {
        // Painting reads the corner from bounds, so update() must have run to set it to x-8, y-8.
        graphics.translate(bounds.x, bounds.y);
        graphics.setAntialias(SWT.ON);
        graphics.setLineWidth(1);
        graphics.setLineStyle(Graphics.LINE_SOLID);
        graphics.setForegroundColor(ColorConstants.black);
        graphics.drawOval(0, 0, 16, 16);

        int pad1 = 4;
        int pad2 = 6;
        int pad3 = 8;
        int d1 = 16 - pad1;
        int d2 = 16 - pad2;
        // The letter H: uprights at x 6 and 10 running from y 4 to 12, joined by a bar at y 8.
        graphics.drawLine(pad2, pad1, pad2, d1);
        graphics.drawLine(d2, pad1, d2, d1);
        graphics.drawLine(pad2, pad3, d2, pad3);

        if (historyState.getType().equals(HistoryStateTypeEnum.deep)) {
             // The deep marker is a 4x4 asterisk, translated to span x 12 to 16 and y 0 to 4, over
             // the circle's top-right edge.
             graphics.translate(12, 0);
             graphics.drawLine(0, 1, 4, 3);
             graphics.drawLine(0, 3, 4, 1);
             graphics.drawLine(2, 0, 2, 4);
        }
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        int pad = 8;
        // A 17x17 box from x-8, y-8 holds the 16-pixel circle and its outline.
        bounds.setPreciseBounds(historyState.getX() - pad, historyState.getY() - pad,
        		17, 17);
    }

}
