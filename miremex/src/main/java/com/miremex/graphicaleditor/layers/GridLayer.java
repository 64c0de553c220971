/*
 * Paints a background grid and the two axes beneath the editor's figures, in the current zoom.
 * zoomChanged stores the zoom and picks a coarser or finer spacing from paired thresholds.
 * paintGrid maps the clip into unzoomed units, steps lines by that spacing and draws them in
 * zoomed coordinates. The spacing and visibility flags are read on the next paint, which
 * setSpacing requests but zoomChanged and the visibility setters do not.
 */
package com.miremex.graphicaleditor.layers;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.util.ColorTools;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class GridLayer extends FreeformLayer implements ZoomListener
{

    public static final int DEFAULT_SPACING = 10;

    /**
     * Indexed together with zoomThresholds: the first threshold the zoom meets selects the spacing
     * at the same index.
     */
    private final static int[] spacingSteps =
    { 1, 5, 10, 20, 40 };
    private final static double[] zoomThresholds =
    { 5.0, 2.0, 1.0, 0.5, 0.25 };

    private final static Color gridColor = ColorTools.createColor(new RGB(0xE0, 0xE0, 0xE0));
    private final static Color backgroundColor = ColorTools.createColor(new RGB(0xF0, 0xF0, 0xF0));
    private final static Color axisColor = ColorTools.createColor(new RGB(0xAE, 0xAE, 0xAE));
    private final static Color darkAxisColor = ColorTools.createColor(new RGB(0x40, 0x40, 0x40));

    private final static int defaultScale = 1;

    private final static int[] emptyIntArray = new int[0];

    protected int spacing = DEFAULT_SPACING;

    private double zoom = 1.0;

    private boolean gridVisible = true;
    private boolean axesVisible = true;

    public GridLayer()
    {
    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint)
    {
        // An empty preferred size keeps the grid from adding to the freeform extent.
        return new Dimension();
    }

    @Override
    protected void paintFigure(Graphics graphics)
    {
        paintGrid(graphics);
    }

    protected void paintGrid(Graphics graphics)
    {
        Rectangle r = graphics.getClip(Rectangle.SINGLETON);
        if (isGridVisible())
        {
            graphics.setAntialias(SWT.OFF);
            graphics.setLineStyle(SWT.LINE_SOLID);

            // If needed, modify the width of the rule here
            int lineWidth = 1;

            graphics.setLineWidth(lineWidth);

            int space = spacing;
            double scale = zoom;
            double invScale = 1 / scale;

            int position, start, end;

            // Draw vertical lines
            start = Utilities.getScaled(r.x, invScale) / space - 1;
            position = start * space;
            end = position + Utilities.getScaled(r.width, invScale) + 2 * space + 1;

            // From the second line on, j cycles 0..4, so lines whose index is a multiple of five
            // get gridColor and the rest backgroundColor; e.g. starting at index 7 gives 7, 3, 4,
            // 0, so index 10 is emphasized.
            int j = position / space;

            while (position < end)
            {
                // Position 0 is left for the axis line.
                if (position != 0)
                {
                    int pos = Utilities.getScaled(position, scale);
                    graphics.setForegroundColor(j == 0 ? gridColor : backgroundColor);
                    graphics.drawLine(pos, r.y, pos, r.y + r.height);
                }
                position += space;
                j += 1;
                j = j % 5;
            }

            // Draw horizontal lines
            start = Utilities.getScaled(r.y, invScale) / space - 1;
            position = start * space;
            end = position + Utilities.getScaled(r.height, invScale) + 2 * space + 1;

            j = position / space;

            while (position < end)
            {
                if (position != 0)
                {
                    int pos = Utilities.getScaled(position, scale);
                    graphics.setForegroundColor(j == 0 ? gridColor : backgroundColor);
                    graphics.drawLine(r.x, pos, r.x + r.width, pos);
                }
                position += space;
                j += 1;
                j = j % 5;
            }

            // With the grid on and axes off, the axes are still drawn, but in the lighter
            // axisColor.
            if (!isAxesVisible())
            {
                // draw figure axes
                graphics.setForegroundColor(axisColor);
                graphics.drawLine(0, r.y, 0, r.y + r.height);
                graphics.drawLine(r.x, 0, r.x + r.width, 0);
            }
        }
        
        // Dark axes do not depend on grid visibility.
        if (isAxesVisible())
        {
            // always draw axes if visible
            
            graphics.setForegroundColor(darkAxisColor);
            graphics.drawLine(0, r.y, 0, r.y + r.height);
            graphics.drawLine(r.x, 0, r.x + r.width, 0);
        }
    }

    /**
     * Sets the spacing between the rulers.
     * 
     * @param newSpacing
     *            the spacing between the rules
     */
    public void setSpacing(int newSpacing)
    {
        // Non-positive values are rejected, since paintGrid divides by the spacing; an unchanged
        // value avoids a needless repaint.
        if ((newSpacing <= 0) || (newSpacing == spacing))
            return;
        spacing = newSpacing;
        repaint();
    }

    /**
     * Returns the spacing between the rulers.
     * 
     * @return the spacing between the rulers
     */
    public int getSpacing()
    {
        return spacing;
    }

    /**
     * @see ZoomListener#zoomChanged(double)
     */
    @Override
    public void zoomChanged(double zoom)
    {
        this.zoom = zoom;

        // A zoom below 0.25 matches no threshold and leaves the previous spacing; e.g. zoom 3.0
        // fails 5.0, meets 2.0 and gets spacing 5.
        for (int i = 0; i < spacingSteps.length; i++)
            if (zoom >= zoomThresholds[i])
            {
                spacing = spacingSteps[i];
                break;
            }
    }

    public boolean isGridVisible()
    {
        return gridVisible;
    }

    public void setGridVisible(boolean isGridVisible)
    {
        gridVisible = isGridVisible;
    }

    public boolean isAxesVisible()
    {
        return axesVisible;
    }

    public void setAxesVisible(boolean isAxesVisible)
    {
        axesVisible = isAxesVisible;
    }
}
