/*
 * Connection end handle for a GIS route that, when the route has a GIS map, clips its drawing to
 * the map's bounds. getPosition recomputes those bounds, scaled, into clipBounds before the
 * inherited positioning, and paintFigure applies them as the clip.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRoute;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class GISConnectionHandle extends ConnectionHandle {
    EditableGISRoute route;

    public GISConnectionHandle( EditableGISRoute connection, int type ) {
        super( connection, type );
        route = connection;
    }

    @Override
    protected void paintFigure( Graphics graphics ) {
        if( route.getGISMap() != null ) {
            graphics.setClip( clipBounds );
        }
        super.paintFigure( graphics );
    }

    @Override
    public Point getPosition() {
        if( route.getGISMap() != null ) {
            Utilities.findPreciseBounds( clipBounds, route.getGISMap() );
            clipBounds.scale( scale );
        }
        return super.getPosition();
    }

    /**
     * Holds the scaled map bounds from the last getPosition and is left unchanged when the route
     * has no map.
     */
    private PrecisionRectangle clipBounds = new PrecisionRectangle();
}
