/*
 * Scrolls a draw2d canvas to an exact view position while keeping a 30-pixel strip along the right
 * edge and one along the bottom edge from being copied. scrollToX and scrollToY keep the current
 * value on the other axis and pass both to scrollToXY. scrollToXY clamps the target and copies the
 * still-visible pixels with scroll(). It then moves the viewport without letting it scroll again,
 * and repaints only the uncovered strips through the redraw override, which drops empty areas.
 */
package com.miremex.graphicaleditor.layers;

import com.miremex.components.ICustomMouseWheelBehaviourControl;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.RangeModel;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

public class ExtendedFigureCanvas extends FigureCanvas implements ICustomMouseWheelBehaviourControl
{

    public ExtendedFigureCanvas(Composite p, int style, LightweightSystem ls)
    {
        // Double buffering is always added to whatever style the caller passes.
        super(p, style | SWT.DOUBLE_BUFFERED, ls);
        setBackgroundMode(SWT.INHERIT_NONE);
    }
    
    /**
     * Keeps a scroll value between the model minimum and maximum minus extent, so the view never
     * runs past the content; e.g. min 0, max 1000, extent 300 turns 900 into 700.
     */
    private int clampToRange(RangeModel rangeModel, int value)
    {
        value = Math.max(rangeModel.getMinimum(), value);
        value = Math.min(rangeModel.getMaximum() - rangeModel.getExtent(), value);
        return value;
    }
    
    public void scrollToX(int x)
    {
        // The vertical model supplies the y to keep unchanged.
        RangeModel hRangeModel = getViewport().getVerticalRangeModel();
        int y = hRangeModel.getValue();
        
        scrollToXY(x, y);
    }
    
    public void scrollToY(int y)
    {
        // The horizontal model supplies the x to keep unchanged.
        RangeModel vRangeModel = getViewport().getHorizontalRangeModel();
        int x = vRangeModel.getValue();
        
        scrollToXY(x, y);
    }
    
    /**
     * Scroll to specified value. Unlike all other scrolling methods, the specified value is the value of the scrolled element position,
     * not the position of the rectangle that measured from the top-left corner of client area. 
     */
    public void scrollToXY(int x, int y)
    {
        int constrainedX = clampToRange(getViewport().getHorizontalRangeModel(), x);
        int constrainedY = clampToRange(getViewport().getVerticalRangeModel(), y);
        
        // The delta is current minus target, so a positive value moves content right or down; e.g.
        // view x 100 to target 150 gives dX = -50.
        int dX = -constrainedX + getViewport().getViewLocation().x;
        int dY = -constrainedY + getViewport().getViewLocation().y;
        
        if (dX == 0 && dY == 0)
        {
            // Nothing to scroll.
            return;
        }
        
        Rectangle rectBounds = getViewport().getBounds().getCropped(getViewport().getInsets());
        
        // Source of the pixel copy: the inset viewport shrunk by the distance moved, since that
        // many pixels scroll out of view.
        Rectangle visiblePartRect = rectBounds.getResized(-Math.abs(dX), -Math.abs(dY));
        // Destination of the copy; only its location is used unless a marker strip below narrows
        // it.
        Rectangle dx0VisiblePartRect = new Rectangle(rectBounds.getTopLeft(), new Point());
        
        Rectangle dx0BlankPartRect = rectBounds.getCopy();
        dx0BlankPartRect.width = Math.abs(dX);
        
        Rectangle dy0BlankPartRect = rectBounds.getCopy();
        dy0BlankPartRect.height = Math.abs(dY);
        
        // Scrolling forward (dX < 0) copies from x + |dX| to the left edge and leaves the blank
        // strip on the right. Otherwise the copy lands |dX| to the right and the strip stays at
        // the left edge.
        if (dX < 0)
        {
            visiblePartRect.translate(-dX, 0);
            dx0BlankPartRect.x = dx0VisiblePartRect.x + visiblePartRect.width;
        }
        else
        {
            dx0VisiblePartRect.x += dX;
        }
        if (dY < 0)
        {
            visiblePartRect.translate(0, -dY);
            dy0BlankPartRect.y = dx0VisiblePartRect.y + visiblePartRect.height;
        }
        else
        {
            dx0VisiblePartRect.y += dY;
        }
        
        int scrollBlankAreaWidth = 30;
        
        // Holds when -constrainedY, the screen offset of the origin, lies within the viewport
        // height widened by 30 plus |dX| on each side. For example, constrainedY 0 always passes.
        boolean leftMarkerNeedsRedraw = (-constrainedY > -scrollBlankAreaWidth - Math.abs(dX))
                && (-constrainedY < rectBounds.height + scrollBlankAreaWidth + Math.abs(dX));
        
        // The 30-pixel strip at the right edge; it is placed from 0,0, not from the viewport's
        // inset origin.
        Rectangle leftMarkerRegion = new Rectangle(rectBounds.width - scrollBlankAreaWidth, 0, scrollBlankAreaWidth, rectBounds.height);
        
        boolean leftMarkerRegionCouldBeMoved = (dX > 0);
        
        boolean topMarkerNeedsRedraw = (-constrainedX > -scrollBlankAreaWidth - Math.abs(dY))
                && (-constrainedX < rectBounds.width + scrollBlankAreaWidth + Math.abs(dY));
        Rectangle topMarkerRegion = new Rectangle(0, rectBounds.height - scrollBlankAreaWidth, rectBounds.width, scrollBlankAreaWidth);
        
        boolean topMarkerRegionCouldBeMoved = (dY > 0); // if rect need to be blank, it cannot moved without blank.
        
        // When the copied area would reach into the right strip, it is narrowed to stop at the
        // strip, so the strip's pixels are never carried along.
        if (leftMarkerNeedsRedraw && leftMarkerRegion.intersects(dx0VisiblePartRect) && (dX != 0))
        {
            visiblePartRect.width = rectBounds.width - scrollBlankAreaWidth - dx0VisiblePartRect.x;
            dx0VisiblePartRect.width = visiblePartRect.width;
        }
        // On a forward scroll the blank area is also widened 30 pixels to the left, so the strip
        // is repainted together with the newly exposed pixels.
        if (leftMarkerNeedsRedraw && leftMarkerRegion.intersects(visiblePartRect) && (dX < 0))
        {
            visiblePartRect.width = rectBounds.width - scrollBlankAreaWidth - visiblePartRect.x;
            dx0VisiblePartRect.width = visiblePartRect.width;
            dx0BlankPartRect.x -= scrollBlankAreaWidth;
            dx0BlankPartRect.width += scrollBlankAreaWidth;
        }
        // Same narrowing for the bottom strip on the vertical axis.
        if (topMarkerNeedsRedraw && topMarkerRegion.intersects(dx0VisiblePartRect) && (dY != 0))
        {
            visiblePartRect.height = rectBounds.height - scrollBlankAreaWidth - dx0VisiblePartRect.y;
            dx0VisiblePartRect.height = visiblePartRect.height;
        }
        if (topMarkerNeedsRedraw && topMarkerRegion.intersects(visiblePartRect) && (dY < 0))
        {
            visiblePartRect.height = rectBounds.height - scrollBlankAreaWidth - visiblePartRect.y;
            dx0VisiblePartRect.height = visiblePartRect.height;
            dy0BlankPartRect.y -= scrollBlankAreaWidth;
            dy0BlankPartRect.height += scrollBlankAreaWidth;
        }
        
        scroll(dx0VisiblePartRect.x, dx0VisiblePartRect.y, visiblePartRect.x, visiblePartRect.y, visiblePartRect.width,
                visiblePartRect.height, true);
        
        // Ignoring scroll while the locations change stops the viewport from moving the view a
        // second time on top of the pixels scroll() just copied.
        getViewport().setIgnoreScroll(true);
        getViewport().setHorizontalLocation(constrainedX);
        getViewport().setVerticalLocation(constrainedY);
        getViewport().setIgnoreScroll(false);
        
        // A strip that was shifted by a positive delta is stale after the copy, so it is repainted
        // separately below.
        boolean redrawLeftMarkerRegion = leftMarkerRegionCouldBeMoved;
        
        if (redrawLeftMarkerRegion && dX < 0)
        {
            dx0BlankPartRect.union(leftMarkerRegion);
            redrawLeftMarkerRegion = false;
        }
        // When dX is 0 this area has width 0, and the redraw override drops it.
        redraw(dx0BlankPartRect.x, dx0BlankPartRect.y, dx0BlankPartRect.width, dx0BlankPartRect.height, false);
        
        boolean redrawTopMarkerRegion = topMarkerRegionCouldBeMoved;
        
        if (redrawTopMarkerRegion && dY < 0)
        {
            dy0BlankPartRect.union(topMarkerRegion);
            redrawTopMarkerRegion = false;
        }
        redraw(dy0BlankPartRect.x, dy0BlankPartRect.y, dy0BlankPartRect.width, dy0BlankPartRect.height, false);
        
        if (redrawLeftMarkerRegion)
        {
            redraw(leftMarkerRegion.x, leftMarkerRegion.y, leftMarkerRegion.width, leftMarkerRegion.height, false);
        }
        
        if (redrawTopMarkerRegion)
        {
            redraw(topMarkerRegion.x, topMarkerRegion.y, topMarkerRegion.width, topMarkerRegion.height, false);
        }
    }
    
    @Override
    public void redraw(int x, int y, int width, int height, boolean all)
    {
        // Any zero-size area is skipped instead of being passed to the widget.
        if (width == 0 || height == 0)
        {
            // Skip empty areas.
            return;
        }
        
        super.redraw(x, y, width, height, all);
    }
    
    @Override
    public void setCursor(Cursor cursor)
    {
        super.setCursor(cursor);
    }
}
