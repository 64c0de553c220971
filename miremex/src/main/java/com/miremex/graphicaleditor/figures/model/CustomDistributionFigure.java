/*
 * Paints a custom distribution symbol at the element's position: a dashed baseline with four small
 * histogram bars, a pattern-filled circle of diameter 16, and a letter polygon drawn at half scale
 * over it. The histogram color and the pattern's alpha follow the figure's ignored state and
 * alpha. update() sizes the bounds around the same position.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Pattern;

public class CustomDistributionFigure extends AbstractFigure {
    private OMCustomDistribution distribution;

    /**
     * Position and rotation property names returned by getRelevantProperties.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
            "x",
            "y",
            "Rotation"
    });

    public CustomDistributionFigure(OMCustomDistribution distribution) {
        super(distribution);
        this.distribution = distribution;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void paintFigure(Graphics graphics) {
        int diameter = 16;
        int radius = diameter / 2;

        // Everything below is drawn relative to the element position.
        graphics.translate((float) distribution.getX(), (float) distribution.getY());

        graphics.setLineWidth(1);
        graphics.setLineStyle(Graphics.LINE_SOLID);
        graphics.setAntialias(SWT.ON);

        Pattern pattern = FigurePatterns.CUSTOM_DISTRIBUTION.getPattern(getAlpha());

        int x = 0;
        int y = 0;

        graphics.translate(x, y);
        graphics.setForegroundColor(ColorConstants.darkGray);
        graphics.setLineWidth(1);
        graphics.setLineStyle(Graphics.LINE_DASH);
        graphics.drawLine(0, 3, 13, 3);
        graphics.setBackgroundColor(FigureColors.HISTOGRAMM_COLOR.getColor(isIgnored()));
        // All bars end at y 2, just above the dashed baseline at y 3; the first spans −10 to 2 and
        // the second −12 to 2, so only their heights differ.
        graphics.fillRectangle(1, -16 + 6, 2, 12);
        graphics.fillRectangle(4, -16 + 4, 2, 14);
        graphics.fillRectangle(7, -16 + 8, 2, 10);
        graphics.fillRectangle(10, -16 + 12, 2, 6);
        graphics.translate(-x, -y);

        graphics.setBackgroundPattern(pattern);

        graphics.fillOval(-radius, -radius, 2 * radius, 2 * radius);
        // The half scale comes last, so it affects only the letter polygon's coordinates.
        graphics.scale(0.5);
        graphics.setBackgroundColor(ColorConstants.white);
        graphics.fillPolygon(FigureConstants.CUSTOM_DISTRIBUTION_LETTER);
    }

    @Override
    public void update() {
        int diameter = 16;
        int radius = diameter / 2;
        int border = 10;

        // A square centered on the position, 16 + 1 + 2·10 = 37 px wide; a position at x 100 gives
        // bounds x 82.
        bounds.setPreciseBounds(distribution.getX() - radius - border, distribution.getY() - radius - border,
                diameter + 1 + 2 * border, diameter + 1 + 2 * border);
    }

    @Override
    public boolean isIgnored() {
        // Asks ModelUtilities about the element held by AbstractFigure.
        return ModelUtilities.isIgnored(element);
    }
}
