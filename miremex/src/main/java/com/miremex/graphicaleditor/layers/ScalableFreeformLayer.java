/*
 * Holds figures that are drawn at a zoom factor while keeping their own bounds in unzoomed units.
 * zoomChanged and setScale store the factor and repaint. Painting scales the graphics once for all
 * children, and repaint requests are converted to scaled coordinates before going to the parent.
 */
package com.miremex.graphicaleditor.layers;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.geometry.Rectangle;

public class ScalableFreeformLayer extends FreeformLayer implements ZoomListener, ScalableFigure
{
    private double scale = 1.0;

    public double getScale()
    {
        return scale;
    }

    @Override
    public void setScale(double scale)
    {
        if (scale != this.scale)
        {
            this.scale = scale;
            repaint();
        }
    }

    @Override
    public void zoomChanged(double scale)
    {
        setScale(scale);
    }

    @Override
    protected void paintClientArea(Graphics graphics)
    {
        // The clip is set before scaling, so it stays in the layer's own pixels.
        graphics.clipRect(getBounds().getCropped(getInsets()));
        if (scale != 1.0)
            graphics.scale(scale);
        // The pushed state is what each restoreState in paintChildren returns to, undoing that
        // child's clip before the next one.
        graphics.pushState();
        paintChildren(graphics);
        graphics.popState();
    }

    protected void paintChildren(Graphics graphics)
    {
        Rectangle restore = Rectangle.SINGLETON;

        for (int i = 0; i < getChildren().size(); i++)
        {
            IFigure child = (IFigure) getChildren().get(i);
            // Children outside the current clip are not painted.
            if (child.isVisible() && child.intersects(graphics.getClip(restore)))
            {
                graphics.clipRect(child.getBounds());
                child.paint(graphics);
                graphics.restoreState();
            }
        }
    }

    @Override
    public Rectangle getClientArea(Rectangle rect)
    {
        super.getClientArea(rect);
        return rect;
    }

    public boolean isCoordinateSystem()
    {
        return true;
    }

    @Override
    public void repaint()
    {
        super.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    @Override
    public void repaint(int x, int y, int width, int height)
    {
        // One extra pixel in each dimension covers what rounding of the scaled values may cut off.
        super.repaint(Utilities.getScaled(x, scale), Utilities.getScaled(y, scale), Utilities.getScaled(width, scale) + 1,
                Utilities.getScaled(height, scale) + 1);
    }

}
