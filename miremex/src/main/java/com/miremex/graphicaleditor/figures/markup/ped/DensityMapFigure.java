/*
 * Shows a vertical color scale for pedestrian density. update() paints one colored line per pixel
 * row into an offscreen renderer, from the critical density at the top down toward zero at the
 * bottom, using the model's color scheme. paintFigure() draws that image at the model position,
 * then cancels the zoom to draw seven labelled tick lines and a frame. zoomChanged() clamps the
 * zoom to at least 1 and re-runs update(), because the label margin in the bounds depends on it.
 * dispose() releases the renderer.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class DensityMapFigure extends AbstractFigure implements Disposable, ZoomListener {
    private DensityMap densityMap;
    /**
     * Set only through zoomChanged, so it is never below 1.0.
     */
    private double zoomFactor = 1.0;
    protected final Graphics2DRenderer renderer = new Graphics2DRenderer();

    /**
     * English symbols keep the decimal separator a point whatever the default locale is.
     */
    private static final DecimalFormat percentFormat = new DecimalFormat("0.00",
        new DecimalFormatSymbols(Locale.ENGLISH));

    private static final Set<String> relevantProperties = Utilities.createHashSet(
        "x",
        "y",
        "Width",
        "Height",
        "Density Map Color Scheme",
        "Critical Density",
        "Rotation");

    public DensityMapFigure(DensityMap densityMap) {
        super(densityMap);
        this.densityMap = densityMap;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        // The size of a typical label such as "1.50" is measured so that each label can be centred
        // vertically on its tick.
        GC gc = new GC(Display.getCurrent());
        Point maxTextSize = gc.textExtent("1.50");
        gc.dispose();

        graphics.setAntialias(SWT.ON);
        graphics.translate((float) densityMap.getX(), (float) densityMap.getY());

        renderer.paintRenderedImage(graphics);

        // Drawing is scaled by 1/zoomFactor so labels keep a fixed size; the positions below are
        // multiplied by zoomFactor to land on the same spots of the bar.
        graphics.scale(1 / zoomFactor);

        Path scalePath = new Path(null);
        int yDivideNumber = 6;

        double maxDensity = densityMap.getCriticalDensity();

        // Runs for i = 0..6, giving 7 ticks. With a critical density of 1.2, the labels read 1.20
        // at the top, 0.60 at i = 3 and 0.00 at the bottom.
        for (int i = 0; i <= yDivideNumber; ++i) {
            // Each tick runs from the left edge to 4 units past the right edge, and its label
            // starts 5 units further right.
            float x = (float) (densityMap.getWidth() * zoomFactor + 4);
            float y = (float) (zoomFactor * densityMap.getHeight() * i / (double) yDivideNumber);
            int textY = (int) (y - maxTextSize.y / 2);
            String density = percentFormat.format(maxDensity / yDivideNumber * (yDivideNumber - i));
            scalePath.moveTo(0, y);
            scalePath.lineTo(x, y);
            graphics.drawText(density, (int) x + 5, textY);
        }

        int realDensityWidth = (int) (densityMap.getWidth() * zoomFactor);
        int realDensityHeight = (int) (densityMap.getHeight() * zoomFactor);

        graphics.setAntialias(SWT.OFF);
        graphics.drawRectangle(0, 0, realDensityWidth, realDensityHeight);

        graphics.drawPath(scalePath);
        scalePath.dispose();
    }

    @Override
    public void update() {
        // The offscreen image size is the model width and height truncated to whole pixels.
        int width = (int) densityMap.getWidth();
        int height = (int) densityMap.getHeight();
        renderer.prepareRendering(width, height);

        paintColorBar(renderer.getGraphics2D());
        renderer.renderImage(isIgnored());

        // This local value of 1.0 shadows the field, so the bar extent stays in model units. Only
        // the label margin below reads the field.
        double zoomFactor = 1.0;

        double unmorphedWidth = densityMap.getWidth() * zoomFactor;
        double unmorphedHeight = densityMap.getHeight() * zoomFactor;

        int xBorder = 5;
        int yBorder = 10;

        // The 35-unit label column shrinks as zoom grows. At zoom 2 it is (int)(17.5 + 5) = 22.
        int xWithLabels = (int) (35 / this.zoomFactor + xBorder);
        // Room above and below lets the half-height labels at the top and bottom ticks stick out
        // past the bar.
        int yWithLabels = yBorder + yBorder;

        bounds.x = (int) Math.round(densityMap.getX() * zoomFactor) - xBorder;
        bounds.y = (int) Math.round(densityMap.getY() * zoomFactor) - yBorder;

        bounds.width = (int) Math.floor(unmorphedWidth) + xWithLabels;
        bounds.height = (int) Math.floor(unmorphedHeight) + yWithLabels;
    }

    @Override
    public void zoomChanged(double zoomFactor) {
        // Zoom values below 1 are clamped, so 0.5 becomes 1.0.
        this.zoomFactor = Math.max(zoomFactor, 1.0);
        update();
    }

    @Override
    public void dispose() {
        renderer.dispose();
    }

    private Color logarithmicColor(double measure) {
        Color r1 = null;
        // The density is scaled by 1.5 × the critical density and used as an exponent of 240. A
        // measure of 0 gives 240, which is clamped to 160; a measure of 1.5 × critical gives 1.
        float value = (float) Math.pow(240, 1 - measure / (densityMap.getCriticalDensity() * 1.5));
        float alpha = 1;
        if (value < 0) {
            value = 0;
        } else if (value > 160) {
            value = 160;
        }

        return colorFromHsv(value / 255, 1, 1, alpha);
    }

    private Color linearColor(double measure) {
        Color r2 = null;
        // The measure maps linearly onto 160 down to 0: 0 gives 160, half the critical density
        // gives 80, and the critical density or more gives 0.
        float value = (float) ((1 - measure / densityMap.getCriticalDensity()) * 160);

        if (value < 0) {
            value = 0;
        } else if (value > 160) {
            value = 160;
        }

        return colorFromHsv(value / 255, 1, 1, 255);
    }

    // h, s and v are 0..1; the resulting color is always opaque
    private Color colorFromHsv(final float h, final float s, final float v, final float a) {

        int r = 0, g = 0, b = 0;

        if (s == 0) {
            b = g = r = (int) (v * 255 + 0.5f);
        } else {
            // h is wrapped into [0,1) and times 6 picks a sector 0..5; fh is the position inside
            // that sector. For example, h = 160/255 gives h6 ≈ 3.76, so sector 3 applies, and with
            // s = v = 1 the result is (0, 60, 255).
            float h6 = (h - (float) Math.floor(h)) * 6;
            float fh = h6 - (float) Math.floor(h6);
            float p = v * (1 - s);
            float q = v * (1 - s * fh);
            float t = v * (1 - s * (1 - fh));

            switch ((int) h6) {
                case 0:
                    r = (int) (v * 255 + 0.5f);
                    g = (int) (t * 255 + 0.5f);
                    b = (int) (p * 255 + 0.5f);
                    break;
                case 1:
                    r = (int) (q * 255 + 0.5f);
                    g = (int) (v * 255 + 0.5f);
                    b = (int) (p * 255 + 0.5f);
                    break;
                case 2:
                    r = (int) (p * 255 + 0.5f);
                    g = (int) (v * 255 + 0.5f);
                    b = (int) (t * 255 + 0.5f);
                    break;
                case 3:
                    r = (int) (p * 255 + 0.5f);
                    g = (int) (q * 255 + 0.5f);
                    b = (int) (v * 255 + 0.5f);
                    break;
                case 4:
                    r = (int) (t * 255 + 0.5f);
                    g = (int) (p * 255 + 0.5f);
                    b = (int) (v * 255 + 0.5f);
                    break;
                case 5:
                    r = (int) (v * 255 + 0.5f);
                    g = (int) (p * 255 + 0.5f);
                    b = (int) (q * 255 + 0.5f);
                    break;
            }
        }

        return new Color(r, g, b, 255);
    }

    private Color colorForScheme(double measure) {
        switch (densityMap.getColorScheme()) {
            case LOGARITHMIC:
                return this.logarithmicColor(measure);
            case LINEAR:
                return this.linearColor(measure);
            // Schemes other than LINEAR fall back to the logarithmic mapping.
            default:
                return this.logarithmicColor(measure);

        }
    }

    private void paintColorBar(Graphics2D graphics2d) {
        double dx = 0;
        double dy = 0;

        double xClip1 = dx;
        double yClip1 = dy;
        double xClip2 = xClip1 + densityMap.getWidth();
        double yClip2 = yClip1 + densityMap.getHeight();

        double measure = densityMap.getCriticalDensity();
        // One step per pixel row. With height 100 and critical density 2, row 0 gets 2.0, row 1
        // gets 1.98, and row 99 gets 0.02.
        double step = densityMap.getCriticalDensity() / densityMap.getHeight();

        for (double y = yClip1; y < yClip2; ++y) {
            Color color = this.colorForScheme(measure);

            int alpha = color.getAlpha();
            // Any non-zero alpha is forced to fully opaque, so only a color with alpha 0 stays
            // transparent.
            if (alpha != 0) {
                alpha = 255;
            }
            graphics2d.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
            graphics2d.drawLine((int) xClip1, (int) y, (int) xClip2, (int) y);
            measure -= step;
        }
    }

}
