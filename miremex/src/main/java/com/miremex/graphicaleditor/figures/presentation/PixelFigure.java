/*
 * Draws the marker for one Pixel model shape: a filled square in the pixel's colour and, unless
 * the figure sits inside an embedded object figure, a frame with four crosshair ticks. update
 * recomputes the location, bounds and fill colour from the model. zoomChanged stores the clamped
 * zoom and calls update. paint translates to the stored location and then calls paintFigure, which
 * scales the drawing by 1/zoom so the marker's drawn sizes follow zoom as the bounds in update do.
 * Changes to x, y and Color are the properties reported as relevant.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.objectmodel.elements.graphical.shapes.Pixel;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class PixelFigure extends AbstractShapeFigure implements ZoomListener {

    private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet( "x", "y", "Color" );
    private Pixel pixel;
    private PrecisionPoint location = new PrecisionPoint();
    /**
     * Current zoom, kept at 1 or more by zoomChanged. It divides the bounds radius in update and
     * sets the drawing scale and square size in paintFigure.
     */
    private double zoom = 1;
    private boolean insideEmbedded = false;

    public PixelFigure( Pixel pixel ) {
        super( pixel );
        this.pixel = pixel;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return RELEVANT_PROPERTIES;
    }

    @Override
    public void update() {
        // Inside either embedded figure type, paintFigure draws only the coloured square, with no
        // frame or ticks.
        insideEmbedded = getParent() instanceof EmbeddedObjectFigure || getParent() instanceof EmbeddedObjectPresentationFigure;
        // This is the half-side of the bounds. The ticks reach 8 units after paintFigure's 1/zoom
        // scale, which is 8/zoom here, and 1 is added as a margin; zoom 4 gives r = 3 and a 6 by 6
        // square.
        double r = 8 / zoom + 1;
        location.setPreciseLocation( pixel.getX(), pixel.getY() );
        if( pixel.getGroup() != null ) {
            double[] a = new double[] { location.x, location.y };
            Utilities.convertToAbsolute( a, pixel.getGroup() );
            location.x = (int) Math.round( a[0] );
            location.y = (int) Math.round( a[1] );
        }
        bounds.setPreciseBounds( location.preciseX() - r, location.preciseY() - r, 2 * r, 2 * r );
        createFillColor( pixel.getColor() );
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public void paint( Graphics graphics ) {
        graphics.translate( (float) location.preciseX(), (float) location.preciseY() );
        paintFigure( graphics );
    }

    @Override
    protected void paintFigure( Graphics graphics ) {
        graphics.setAntialias( SWT.ON );
        // From here each unit is 1/zoom of the figure's own coordinates, matching the 8/zoom used
        // for the bounds in update.
        graphics.scale( 1 / zoom );
        graphics.setLineWidth( 1 );
        // These are the square side and its centring offset: zoom 4 gives s = 4 and o = 2, filling
        // from -2 to 2, while zoom 1 gives s = 1 and o = 0.
        int s = Math.max( 1, (int) zoom );
        int o = (int) ( zoom / 2 );
        if( fillColor != null ) {
            graphics.setForegroundColor( fillColor );
            graphics.setAlpha( fillColorAlpha );
            // fillRectangle uses this background in the pixel's colour; the foreground colour and
            // alpha set above carry into the frame drawn below.
            graphics.setBackgroundColor( fillColor );
            graphics.fillRectangle( -o, -o, s, s );
        }
        if( !insideEmbedded ) {
            graphics.translate( -o, -o );
            graphics.drawRectangle( -2, -2, 3 + s, 3 + s );
            graphics.setForegroundColor( ColorConstants.black );
            graphics.setAlpha( 255 );
            graphics.drawLine( -8, o, -5, o );
            graphics.drawLine( 4 + s, o, 7 + s, o );
            graphics.drawLine( o, -8, o, -5 );
            graphics.drawLine( o, 4 + s, o, 7 + s );
        }
    }

    @Override
    public void zoomChanged( double zoom ) {
        // Clamping to 1 keeps r in update at most 9 and s in paintFigure at least 1.
        this.zoom = Math.max( 1, zoom );
        update();
    }
}
