/*
 * Holds either a material or an SWT color with an alpha, for painting part of a figure.
 * createColor must run first: it records the owning figure and material, releases the previous
 * color, and derives the color and alpha from a packed integer. That derivation takes the figure's
 * ignored state and alpha into account. setForeground and setBackground then apply the material's
 * pattern when a material is set, and otherwise the color and alpha. isVisible reports whether
 * either is present.
 */
package com.miremex.graphicaleditor.figures.helpers;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphics3d.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

/**
 * Class for creating figure color with alpha
 */
public class FigureColor {
    /**
     * This object owns this color; it is released by dispose and before each createColor replaces
     * it.
     */
    protected Color color;
    protected int alpha;

    public int getAlpha() {
        return alpha;
    }

    public Color getColor() {
        return color;
    }

    private MaterialEnum material;

    private AbstractFigure figure;

    /*creates color*/
    public void createColor(AbstractFigure figure, Integer value, MaterialEnum material) {
        this.figure = figure;
        this.material = material;
        // The old SWT color is released before it is replaced. A null value leaves color null, so
        // the figure part is not drawn unless a material is set.
        dispose();
        if (value != null) {
            int color = value;
            if(isFigureIgnored()){
                // A figure that is ignored gets the grayscale version of the packed color.
                color = Utilities.rgb2grayscale(value);
            }
            this.color = com.miremex.graphicaleditor.Utilities.createSWTColor(color);
            this.alpha = com.miremex.graphicaleditor.Utilities.getAlphaOfColor(color);
            // The color's own alpha is scaled by the figure's alpha, using double arithmetic and
            // then truncating. For example, 200 with a figure alpha of 128 gives 200*128/255 =
            // 100.39, stored as 100.
            this.alpha = (int) (1d * alpha * getFigureAlpha() / 255);
        } else {
            this.color = null;
        }
    }

    private boolean isFigureIgnored() {
        if(figure != null && figure.isIgnored()){
            return true;
        }
        return false;
    }

    public void dispose() {
        if (color != null && !color.isDisposed())
            color.dispose();
    }

    /*fills foreground with current figureColor*/
    public void setForeground(Graphics graphics) {
        // A material takes precedence over the color. Its pattern uses only the figure's alpha,
        // and the graphics alpha is left unchanged in that branch.
        if (material != null) {
            graphics.setForegroundPattern(com.miremex.graphicaleditor.Utilities.
                    getPatternForMaterial(material, getFigureAlpha()));
        } else if (color != null){
            graphics.setForegroundColor(color);
            graphics.setAlpha(alpha);
        }
    }

    private int getFigureAlpha() {
        // Without an owning figure the alpha factor is 255, which leaves the color's alpha
        // unscaled.
        return figure == null ? 255 : figure.getAlpha();
    }

    /*fills background with current figureColor*/
    public void setBackground(Graphics graphics) {
        if (material != null) {
            graphics.setBackgroundPattern(com.miremex.graphicaleditor.Utilities
                    .getPatternForMaterial(material, getFigureAlpha()));
        } else if (color != null){
            graphics.setBackgroundColor(color);
            graphics.setAlpha(alpha);
        }
    }

    /**
     * Returns true when a material or a color is set, so null value with no material means
     * invisible.
     */
    public boolean isVisible() {
        if(material != null || color != null) {
            return true;
        }
        return false;
    }
}
