/*
 * Draws a statechart state as a rounded rectangle whose model x/y is its top-left corner, with an
 * optional translucent fill and a darker border. update() sets bounds one pixel larger on each
 * side and rebuilds the fill Color and its alpha from the model's colour value. The hit test uses
 * those bounds, and for unfilled composite states it accepts only a band near the edge. The figure
 * owns the fill Color and releases it on replacement or in dispose().
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.util.StateChartUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class StateFigure extends AbstractFigure implements Disposable {
    /**
     * Beyond geometry and fill, child changes are listed; the border width depends on
     * StateChartUtilities.isComposite.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Width", "Height", "Fill Color", "Add Child Element", "Remove Child Element");
    protected Color fillColor; // state's fill color
    /**
     * Alpha taken from the model colour value, applied only while filling.
     */
    protected int fillColorAlpha;
    protected OMState state;
    private Rectangle rect = new Rectangle();

    public StateFigure(OMState state) {
        super(state);
        this.state = state;
    }

    @Override
    public void paintFigure(Graphics graphics) {
        graphics.translate((float)state.getX(), (float)state.getY());
        rect.width = (int) state.getWidth();
        rect.height = (int) state.getHeight();
        graphics.setAntialias(SWT.ON);
        // With no fill colour the alpha drops to 0, so the fill call paints nothing visible.
        if (fillColor != null) {
            graphics.setBackgroundColor(fillColor);
            graphics.setAlpha(fillColorAlpha);
        } else {
            graphics.setAlpha(0);
        }
        graphics.fillRoundRectangle(rect, 17, 17);
        graphics.setLineStyle(Graphics.LINE_SOLID);
        graphics.setLineWidth(StateChartUtilities.isComposite(state) ? 2 : 1);
        graphics.setForegroundColor(ColorConstants.darkGray);
        // Restore full opacity so the border is solid regardless of the fill's alpha.
        graphics.setAlpha(255);
        graphics.drawRoundRectangle(rect, 17, 17);
    }

    @Override
    public void update() {
        // One pixel of slack on each side: a 100x50 state at (10,20) gets bounds (9,19) sized
        // 102x52.
        bounds.setPreciseBounds(state.getX() - 1, state.getY() - 1,
                state.getWidth() + 2,
                state.getHeight() + 2);
        createFillColor(state.getFillColor());
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public boolean containsPoint(double x, double y, int i) {
        // Outer test: bounds expanded by tolerance i on every side, right and bottom edges
        // exclusive.
        if (!(x >= bounds.preciseX() - i && x < bounds.preciseX() + bounds.preciseWidth() + i &&
                y >= bounds.preciseY() - i && y < bounds.preciseY() + bounds.preciseHeight() + i)) {
            return false;
        }
        // an unfilled composite state is hit only near its border
        if (StateChartUtilities.isComposite(state) && fillColor == null) {
            // The inner box shrinks the bounds by i; with bounds x 9 to 111 and i 3, only x in
            // [6,12) or [108,114) hits.
            if (x >= bounds.preciseX() + i && x < bounds.preciseX() + bounds.preciseWidth() - i &&
                    y >= bounds.preciseY() + i && y < bounds.preciseY() + bounds.preciseHeight() - i) {
                return false;
            }
        }
        return true;
    }

    protected void createFillColor(Integer colorValue) {
        // Each update makes a new Color, so the old one is released first rather than leaked.
        if (fillColor != null && !fillColor.isDisposed()) {
            fillColor.dispose();
        }
        if (colorValue != null) {
            fillColor = Utilities.createSWTColor(colorValue);
            fillColorAlpha = Utilities.getAlphaOfColor(colorValue);
        } else {
            fillColor = null;
        }
    }

    @Override
    public void dispose() {
        // Releases the last fill colour made by update().
        if (fillColor != null && !fillColor.isDisposed()) {
            fillColor.dispose();
        }
    }




}
