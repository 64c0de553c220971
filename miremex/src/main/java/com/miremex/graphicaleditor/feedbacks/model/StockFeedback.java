/*
 * Draws a rounded rectangle around a stock, sized from the stock's width and height and centred on
 * its position. It hugs the stock while an operation is set for a non-satellite, and is 4 pixels
 * larger on each side otherwise.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class StockFeedback extends AbstractFeedback {
    private EditableStock stock;
    /**
     * Reused on each paint; every field is overwritten before drawing.
     */
    private Rectangle stockBounds = new Rectangle();

    public StockFeedback(EditableStock stock) {
        this.stock = stock;
    }

    @Override
    protected void paintFigure(Graphics g) {
        // The stock's position is its centre, so half the size is subtracted to get the top-left
        // corner.
        stockBounds.x = Utilities.getScaled(stock.getX() - stock.getWidth() / 2.0, scale);
        stockBounds.y = Utilities.getScaled(stock.getY() - stock.getHeight() / 2.0, scale);
        stockBounds.width = Utilities.getScaled(stock.getWidth(), scale);
        stockBounds.height = Utilities.getScaled(stock.getHeight(), scale);

        // Only a non-satellite with an operation keeps the tight outline; a satellite and the
        // no-operation case both widen by 4 pixels per side.
        if (operationClass != null) {
            if (satellite) {
                stockBounds.x -= 4;
                stockBounds.y -= 4;
                stockBounds.width += 8;
                stockBounds.height += 8;
            }
        } else {
            stockBounds.x -= 4;
            stockBounds.y -= 4;
            stockBounds.width += 8;
            stockBounds.height += 8;
        }

        // Corner radius of 3 units, scaled with the rest.
        int arcRadius = Utilities.getScaled(3.0, scale);
        g.drawRoundRectangle(stockBounds, arcRadius, arcRadius);
    }

    @Override
    public Rectangle getBounds() {
        // Half side is the larger stock dimension plus 4, which covers the widened outline for any
        // aspect ratio; a 40 by 20 stock at scale 1 gives r 44, an 88-pixel square around a drawn
        // box of at most 48 by 28.
        int r = Utilities.getScaled(Math.max(stock.getWidth(), stock.getHeight()), scale) + 4;
        bounds.x = Utilities.getScaled(stock.getX(), scale) - r;
        bounds.y = Utilities.getScaled(stock.getY(), scale) - r;
        bounds.width = 2 * r;
        bounds.height = 2 * r;
        return bounds;
    }

    @Override
    public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
        super.setOperationClass(operationClass, satellite);
        // The outline depends on operationClass, so the change is repainted.
        repaint();
    }
}
