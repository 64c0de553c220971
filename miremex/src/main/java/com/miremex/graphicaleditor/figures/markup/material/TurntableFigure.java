/*
 * Draws a round conveyor node as a filled shape plus a disc in the line color, both centred on the
 * figure's location. update() first lets the superclass refresh its state, then sets the disc
 * radius and grows the bounds to cover it. paintFigure() reads that radius, which starts at 0, so
 * a paint before the first update draws an empty disc. The radius comes from the model diameter
 * when no segment ends are attached; otherwise it comes from the widest attached element.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.support.SegmentEnd;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class TurntableFigure extends AbstractConveyorNodeFigure<Turntable> implements Disposable {

    private static final Set<String> relevantProperties = Utilities.createHashSet(
        "x", "y", "Line Width", "Line Color", "Line Style", "Fill Color", "Diameter");

    private double radius = 0;

    public TurntableFigure(Turntable turntable) {
        super(turntable);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        DrawUtilities.translateGraphics(graphics, location, 1);
        graphics.setAntialias(SWT.ON);
        graphics.setLineJoin(SWT.JOIN_ROUND);

        graphics.setLineWidth(0);
        if (fillColor.isVisible()) {
            fillColor.setForeground(graphics);
            fillColor.setBackground(graphics);
            graphics.fillPath(swtPath);

            // This path receives the base segments and is then disposed without being passed to
            // graphics.
            Path table = new Path(null);
            baseSegments.forEach(s -> DrawUtilities.addToPath(s, table, 1, true));
            table.dispose();
        }

        if (lineColor.isVisible()) {
            graphics.setLineWidth(0);
            Path shaft = new Path(null);
            float x1 = (float) radius;
            // A full 360° arc of the current radius around the translated origin, the figure's
            // centre.
            shaft.addArc(-x1, -x1, 2 * x1, 2 * x1, 0, 360);
            if (fillColor.isVisible()) {
                fillColor.setBackground(graphics);
                graphics.fillPath(shaft);
            }

            // A second circle, 1 pixel smaller, is added to the same path before filling it in the
            // line color.
            x1 = x1 - 1;
            shaft.addArc(-x1, -x1, 2 * x1, 2 * x1, 0, 360);
            lineColor.setForeground(graphics);
            lineColor.setBackground(graphics);
            graphics.fillPath(shaft);

            shaft.dispose();
            drawCenterLines(graphics);
        }
    }

    @Override
    public void update() {
        super.update();
        if (roadEnds.isEmpty()) {
            // Diameter is converted to pixels and halved; for example, 20 pixels gives a radius of
            // 10.
            radius = ScaleUtilities.toPixels(model, model.getDiameter()) / 2;
        } else {
            //tune a bit the radius according to the width of the connected elements
            radius = roadEnds.stream().map(SegmentEnd::getElement)
                    .map(MaterialUtilities::getWidthInPixels)
                    .max(Double::compare)
                    .get() * 0.8;
        }

        // A 2-pixel margin around the disc; with radius 10 the bounds absorb a 24×24 square
        // centred on the model's x and y.
        double r = radius + 2;
        bounds.union(model.getX() - r, model.getY() - r, 2 * r, 2 * r);
    }
}
