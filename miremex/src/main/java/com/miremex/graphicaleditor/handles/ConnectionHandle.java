/*
 * Positions and draws the round handle on one end of a Connection; type picks the source end
 * (SOURCE_HANDLE) or the target end. getPosition takes that end's point, moves it onto the
 * attached element through ConnectionHelper when the end is connected, and scales it. paintFigure
 * colours the oval by state and marks that point. Dragging the handle runs a ConnectionOperation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.point.ConnectionOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Cursor;

public class ConnectionHandle extends AbstractHandle {

    private Connection connection;
    private Point point = new Point();
    private int type;

    public ConnectionHandle( Connection connection, int type ) {
        this.connection = connection;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Visibility requests have no effect on this handle.
     */
    @Override
    public void setVisible( boolean visible ) {
    }

    @Override
    protected void paintFigure( Graphics graphics ) {
        // The first fill uses the background colour already set. The second paints over it in the
        // state colour: red when wrong, otherwise green for a connected end and white for a free
        // one.
        graphics.fillOval( bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2 );
        if( wrong ) {
            graphics.setBackgroundColor( ColorConstants.red );
        } else if( type == SOURCE_HANDLE ) {
            graphics.setBackgroundColor( connection.isSourceConnected() ? ColorConstants.green : ColorConstants.white );
        } else if( type == TARGET_HANDLE ) {
            graphics.setBackgroundColor( connection.isTargetConnected() ? ColorConstants.green : ColorConstants.white );
        }
        graphics.fillOval( bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2 );
        graphics.setAlpha( 255 );
        graphics.drawOval( bounds.x, bounds.y, bounds.width - 1, bounds.height - 1 );
        // Marks the end point as last computed by getPosition.
        graphics.drawPoint( point.x, point.y );
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_HANDLE;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return ConnectionOperation.class;
    }

    @Override
    public Point getPosition() {
        Connection conn = this.connection;
        // Any type other than SOURCE_HANDLE is handled as the target end here.
        if( type == SOURCE_HANDLE ) {
            point = conn.getSourcePoint();
            if( conn.isSourceConnected() ) {
                ConnectionHelper.findConnectablePoint( connection.getSource(), point );
            }
        } else {
            point = conn.getTargetPoint();
            if( conn.isTargetConnected() ) {
                ConnectionHelper.findConnectablePoint( connection.getTarget(), point );
            }
        }
        // Converts the point's precise coordinates, times scale, to whole pixels through
        // doubleToInteger.
        point.x = Utilities.doubleToInteger( point.preciseX() * scale );
        point.y = Utilities.doubleToInteger( point.preciseY() * scale );
        return point;
    }

    public static final int SOURCE_HANDLE = 0;
    public static final int TARGET_HANDLE = 1;

}
