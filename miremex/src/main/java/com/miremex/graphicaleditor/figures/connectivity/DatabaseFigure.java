/*
 * Draws a database cylinder icon centred on the model's x,y point and keeps the figure's precise
 * bounds around that point. paintFigure builds one closed outline path, fills it, adds a white
 * stripe and a filled top ellipse, then strokes the outline with the same path and disposes it.
 * getRelevantProperties reports only x and y.
 */
package com.miremex.graphicaleditor.figures.connectivity;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;

import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class DatabaseFigure extends AbstractFigure {
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {"x", "y"});

    private OMDatabase model;

    public DatabaseFigure(OMDatabase model) {
        super(model);
        this.model = model;
    }

    @Override
    public void paintFigure(Graphics g) {
        g.setLineStyle(Graphics.LINE_SOLID);
        // All coordinates below are relative to the model point, with y nudged by 0.1; the 0.5
        // scale then halves them, so the 28-unit-wide body is 14 pixels wide on screen.
        g.translate( (float) model.getX(), (float) model.getY() + 0.1f);
        g.scale(0.5);
        Path path = new Path(Display.getDefault());
        // The outline starts at the right edge of the top ellipse. It arcs over the top half from
        // 0 to 180 degrees to x=-14, runs down the left side to y=12, and follows the lower half
        // of the bottom ellipse. close() then draws the right side back up to the start.
        path.moveTo(14, -14);
        path.addArc(-14, -19, 28, 11, 0, 180);
        path.lineTo(-14, 12);
        path.addArc(-14, 6, 28, 11, 180, 180);
        path.close();

        g.setAntialias(SWT.ON);
        Color color1 = FigureColors.DATABASE_COLOR1.getColor(isIgnored());
        Color color3 = FigureColors.DATABASE_COLOR3.getColor(isIgnored());
        // On the carbon windowing system the body gets a solid color; on any other it gets the
        // database pattern at the figure's alpha.
        if ("carbon".equals(Platform.getWS())) {
            g.setBackgroundColor(color1);
        } else {
            g.setBackgroundPattern(FigurePatterns.DATABASE.getPattern(getAlpha()));
        }
        g.fillPath(path);

        g.setLineWidth(3);
        g.setForegroundColor(ColorConstants.white);
        g.drawLine(-8, -10, -8, 16);

        g.setBackgroundColor(color1);
        // The top ellipse is filled after the stripe, so it covers the stripe's upper end between
        // y=-10 and y=-8.
        g.fillOval(-14, -20, 28, 12);
        g.setForegroundColor(color3);
        g.setLineWidth(2);
        g.drawPath(path);
        // The Path is an SWT resource built on every paint, so it is released here after its last
        // use.
        path.dispose();
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        // At scale 0.5 the body spans about -7..7 horizontally and -10..8.6 vertically. A model
        // point of (100,50) therefore gives bounds (92,40,17,21).
        bounds.setPreciseBounds(model.getX() - 8, model.getY() - 10, 17, 21);
    }
}
