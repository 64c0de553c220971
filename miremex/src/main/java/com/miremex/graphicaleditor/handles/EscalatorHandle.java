/*
 * Diamond handle for resizing an escalator along one of its dimensions, chosen by Type.
 * getPosition starts at the centre of the escalator's local box and replaces one coordinate with
 * the edge that type controls. It then offsets by the escalator's position, scales, and rotates
 * about its scaled position. getBounds refreshes position and returns a 9 by 9 box around it,
 * which is where paintFigure draws. getCursor chooses a resize cursor from the rotation, and
 * dragging runs an EscalatorResizeOperation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.EscalatorResizeOperation;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class EscalatorHandle extends AbstractHandle {
    @Override
    protected void paintFigure( Graphics graphics ) {
        int h = 3;

        graphics.translate( position.x, position.y );
        // Rotating by 45 degrees turns the 6 by 6 square into a diamond. The blue outline, with h
        // raised to 4, is drawn unrotated as four lines.
        graphics.rotate( 45 );
        graphics.fillRectangle( -h, -h, 6, 6 );
        graphics.rotate( -45 );
        graphics.setForegroundColor( ColorConstants.blue );
        h++;
        graphics.drawLine( 0, -h, h, 0 );
        graphics.drawLine( h, 0, 0, h );
        graphics.drawLine( 0, h, -h, 0 );
        graphics.drawLine( -h, 0, 0, -h );
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        // A half-size of 4 matches the outline's reach and gives a 9 by 9 box.
        int h = 4;
        bounds.x = (int) Math.ceil( position.x ) - h;
        bounds.y = (int) Math.ceil( position.y ) - h;
        bounds.width = 2 * h + 1;
        bounds.height = 2 * h + 1;
        return bounds;
    }

    public static enum Type {
        LEFT,RIGHT, UPPPER, LOWER, INTERNAL
    }

    private Type type;
    PrecisionPoint position = new PrecisionPoint();
    private EditableEscalator escalator;

    public EscalatorHandle( IEditable editable, Type type ) {
        this.type = type;
        this.escalator = (EditableEscalator) editable;
    }

    @Override
    public Point getPosition() {
        double x = 0;
        double y = 0;
        EscalatorGroup model = escalator.getModel();
        x = escalator.getWidth() / 2d;
        y = escalator.getHeight() / 2d;
        switch( type ) {
        case LEFT:
            // LEFT and RIGHT sit beyond the top and bottom edges by the balustrade widths. UPPPER
            // and LOWER sit at the lower landing length and at the end of the run after it, and
            // INTERNAL sits at the model's width.
            y = -model.getLeftBalustradeWidth();
            break;
        case RIGHT:
            y = escalator.getHeight() + model.getRightBalustradeWidth();
            break;
        case UPPPER:
            x = model.getLowerLandingLength() + model.getLength();
            break;
        case LOWER:
            x = model.getLowerLandingLength();
            break;
        case INTERNAL:
            y = model.getWidth();
            break;
        default:
            ;
        }
        x = ( x + escalator.getX() ) * scale;
        y = ( y + escalator.getY() ) * scale;
        double[] coords = new double[] { x, y };
        // Rotation is about the escalator's scaled origin, because x and y were measured from it.
        Utilities.rotatePoints( coords, escalator.getRotation(), escalator.getX() * scale, escalator.getY() * scale );
        position.setPreciseLocation( coords[0], coords[1] );

        return position;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return EscalatorResizeOperation.class;
    }

    @Override
    public Cursor getCursor() {
        float rotation = escalator.getRotation();
        if( type == Type.LOWER || type == Type.UPPPER ) {
            // Handles along the length move across the other axis, so their direction is turned a
            // quarter turn.
            rotation += 90;
        }
        // Adding 22.5 centres each 45-degree band on its direction, and folding angles above 180
        // gives opposite directions the same cursor. Rotation 0 gives 22.5 and GE_SIZEN for LEFT,
        // and 112.5 and GE_SIZEW for LOWER.
        double d = CoordinateRounder.normalizeAngle( rotation + 22.5 );
        if( d > 180 ) {
            d -= 180;
        }
        if( 0 < d && d <= 45 ) return MireMexCursors.GE_SIZEN;
        if( 45 < d && d <= 90 ) return MireMexCursors.GE_SIZENE;
        if( 90 < d && d <= 135 ) return MireMexCursors.GE_SIZEW;
        return MireMexCursors.GE_SIZENW;
    }

    public Type getType() {
        return type;
    }

}
