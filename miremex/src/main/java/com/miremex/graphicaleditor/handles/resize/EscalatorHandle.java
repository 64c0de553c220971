/*
 * Locates and draws a diamond handle on an escalator group at one of five places. Left and right
 * sit beyond the balustrades, upper and lower sit at the two ends of the run past the lower
 * landing, and internal sits on the group's width line. getPosition picks a local length and width
 * pair from the group model, adds the escalator origin, scales, and rotates around the scaled
 * origin. getBounds refreshes the position, and paintFigure draws around that same field.
 * getCursor picks one of four resize cursors from the rotation, and drags run through
 * EscalatorResizeOperation.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.handles.AbstractHandle;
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

    private Type type;
    PrecisionPoint position = new PrecisionPoint();
    private EditableEscalator escalator;

    public enum Type {
        LEFT, RIGHT, UPPPER, LOWER, INTERNAL
    }

    public EscalatorHandle(IEditable re, Type type) {
        this.type = type;
        escalator = (EditableEscalator) re;
    }

    @Override
    protected void paintFigure(Graphics g) {
        int m = 3;
        // The origin is moved to position so the diamond can be drawn in local coordinates; a
        // 45-degree rotation turns the filled square into a diamond.
        g.translate(position.x, position.y);
        g.rotate(45);
        g.fillRectangle(-m, -m, m * 2, m * 2);
        g.rotate(-45);
        g.setForegroundColor(ColorConstants.blue);
        // The outline is drawn as four explicit lines, one pixel beyond the fill on each point.
        m++;
        g.drawLine(0, -m, m, 0);
        g.drawLine(m, 0, 0, m);
        g.drawLine(0, m, -m, 0);
        g.drawLine(-m, 0, 0, -m);
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        // m is 4 rather than 3 so that the 9-pixel box covers the outline, which reaches 4 pixels
        // from the centre.
        int m = 4;
        bounds.x = (int) Math.ceil(position.x) - m;
        bounds.y = (int) Math.ceil(position.y) - m;
        bounds.width = (m << 1) + 1;
        bounds.height = bounds.width;
        return bounds;
    }

    @Override
    public Point getPosition() {
        double dx = 0, dy = 0;

        EscalatorGroup escalatorGroup = escalator.getModel();

        // By default the point is at the centre of both axes; each type then overrides one of
        // them. length runs along the escalator and width across it.
        double length = escalator.getWidth() / 2.0;
        double width = escalator.getHeight() / 2.0;

        switch (type) {
            case LEFT:
                // Left is placed beyond the left balustrade at negative width, and right beyond
                // the right balustrade past the full height.
                width = -escalatorGroup.getLeftBalustradeWidth();
                break;
            case RIGHT:
                width = escalator.getHeight() + escalatorGroup.getRightBalustradeWidth();
                break;
            case UPPPER:
                // Upper is at the far end of the run, and lower at the end of the lower landing,
                // both measured from the origin.
                length = escalatorGroup.getLowerLandingLength() + escalatorGroup.getLength();
                break;
            case LOWER:
                length = escalatorGroup.getLowerLandingLength();
                break;
            case INTERNAL:
                width = escalatorGroup.getWidth();
                break;
        }

        dx = (length + escalator.getX()) * scale;
        dy = (width + escalator.getY()) * scale;

        double[] ds = new double[]{dx, dy};

        // Rotation is taken around the scaled origin because the point has already been scaled.
        Utilities.rotatePoints(ds, escalator.getRotation(), escalator.getX() * scale, escalator.getY() * scale);

        position.setPreciseLocation(ds[0], ds[1]);

        return position;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return EscalatorResizeOperation.class;
    }

    @Override
    public Cursor getCursor() {
        float rot = escalator.getRotation();

        // Handles that move along the escalator's length need a cursor perpendicular to the side
        // handles, so a quarter turn is added.
        if (type == Type.LOWER || type == Type.UPPPER) {
            rot += 90;
        }

        // Adding 22.5 centres each 45-degree band on its cursor, and folding anything above 180
        // maps opposite directions onto the same cursor. Example: rotation 0 gives LEFT an angle
        // of 22.5, which selects GE_SIZEN; LOWER gets 112.5, which selects GE_SIZEW.
        double angle = CoordinateRounder.normalizeAngle(rot + 22.5);

        if (angle > 180) {
            angle -= 180;
        }

        double a = 0, b = 45, c = b * 2, d = b * 3;

        Cursor cursor;

        if (a < angle && angle <= b) {
            cursor = MireMexCursors.GE_SIZEN;
        } else if (b < angle && angle <= c) {
            cursor = MireMexCursors.GE_SIZENE;
        } else if (c < angle && angle <= d) {
            cursor = MireMexCursors.GE_SIZEW;
        } else {
            cursor = MireMexCursors.GE_SIZENW;
        }

        return cursor;
    }

    public Type getType() {
        return type;
    }
}
