/*
 * Draws a statechart final state as a 16-pixel black ring with a filled 8-pixel disc inside,
 * centred on the model x/y. update() sets a fixed 17x17 box starting 8 pixels up and left of that
 * point, covering the ring's outline.
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.statechart.OMFinalState;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class FinalStateFigure extends AbstractFigure {
    private OMFinalState finalState;
    private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y");

    public FinalStateFigure(OMFinalState finalState) {
        super(finalState);
        this.finalState = finalState;
    }

    @Override
    public void paintFigure(Graphics graphics) {
        // Offsets by the ring's radius so the 16-pixel circle is centred on the model point.
        graphics.translate((float)finalState.getX() - 8, (float)finalState.getY() - 8);
        graphics.setAntialias(SWT.ON);
        graphics.setLineStyle(Graphics.LINE_SOLID);
        graphics.setLineWidth(1);
        graphics.setForegroundColor(ColorConstants.black);
        graphics.drawOval(0, 0, 16, 16);
        // The half-pixel shift moves the inner disc by half a pixel to the right and down.
        graphics.translate(.5f, .5f);
        graphics.setBackgroundColor(ColorConstants.black);
        int pad = 4;
        // With pad 4 the disc is 8 across, spanning 4 to 12 inside the 16-pixel ring, so it is
        // centred.
        int d = 16 - pad * 2;
        graphics.fillOval(pad, pad, d, d);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        int pad = 8;
        // A 17x17 box from x-8, y-8 covers pixels 0 through 16 of the ring, including its outline.
        bounds.setPreciseBounds(finalState.getX() - pad, finalState.getY() - pad,
        		17, 17);
    }


}
