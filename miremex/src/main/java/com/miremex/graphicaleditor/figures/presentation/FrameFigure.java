/*
 * Draws a frame element as a thin outline with a faint shadow, keeping line widths at fixed screen
 * pixels across zoom levels, and accepts hits only near its border.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * This class renders space taken by Frame figure.
 */
public class FrameFigure extends AbstractFigure implements ZoomListener {
    private static final Set<String> relevantPropertyNames = Utilities.createHashSet(new String[] {
        "x", "y", // Rectangle location.
        "Width", "Height" // Rectangle sizes.
    });
    /**
     * Set by zoomChanged; paintFigure uses it to keep lines at screen width.
     */
    private double zoom = 1;

    private Frame frame; ;

    /**
     * One colour created with no device and shared by all instances.
     */
    private static final Color outlineColor = new Color(null, 0, 87, 164); 

    public FrameFigure(Frame frame) {
        this.frame = frame;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantPropertyNames;
    }

    @Override
    public void update() {
        // Bounds grow by half the mark width on each side to cover the shadow: a frame at (10,20)
        // sized 100x50 gives (6,16,108,58).
        final int markWidth = 8;
        bounds.setPreciseBounds(
            frame.getX() - markWidth/2,
            frame.getY() - markWidth/2,
            frame.getWidth() + markWidth,
            frame.getHeight() + markWidth
        );
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.setAntialias(SWT.ON);
        graphics.translate((float) frame.getX(), (float) frame.getY());
        // Scaling by 1/zoom while multiplying the size by zoom keeps the frame's model size, but
        // the lines stay 1 and 3 screen pixels wide.
        graphics.scale(1/zoom);
        graphics.setForegroundColor(outlineColor);
        PrecisionRectangle rect = new PrecisionRectangle(0, 0, frame.getWidth() * zoom, frame.getHeight() * zoom);
        // Draw outline.
        graphics.setAlpha(255);
        graphics.setLineWidth(1);
        graphics.drawRectangle(rect);
        // Draw outer shadow.
        graphics.setAlpha(40);
        graphics.setLineWidth(3); // 1 px inside + 2px outside = 3px.
        graphics.drawRectangle(rect);
    }

    @Override
    public void zoomChanged(double zoom) {
        this.zoom = zoom;
        update();
    }

    @Override
    public boolean containsPoint(double ax, double ay, int threshold) {
        // Hits fall only in a band of width threshold around the edge: with x from 0 to 100 and
        // threshold 3, x 1 hits, x 50 inside the frame misses, and x 104 misses.
        if (ax < frame.getX() - threshold || ax >= frame.getX() + frame.getWidth() + threshold ||
            ay < frame.getY() - threshold || ay >= frame.getY() + frame.getHeight() + threshold) {
            return false;
        }
        if (ax >= frame.getX() + threshold && ax < frame.getX() + frame.getWidth() - threshold &&
            ay >= frame.getY() + threshold && ay < frame.getY() + frame.getHeight() - threshold) {
            return false;
        }
        return true;
    }
    
    @Override
    public boolean isIgnored() {
        return false;
    }
}
