/*
 * Tracks the icon on a statechart transition so it can be dragged along the transition with
 * TransitionIconMoveOperation. getPosition finds a precise point along the transition's polyline
 * at the icon offset, and getBounds boxes the 16-pixel icon around that point. containsPoint tests
 * against the bounds from the last getBounds call, so getBounds must run first. The handle paints
 * nothing, and it shows open-hand and closed-hand cursors while idle and while dragging.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.TransitionIconMoveOperation;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

/**
 * Handle moving icon of state chart transition
 */
public class TransitionIconHandle extends AbstractHandle {
    EditableTransition transition;
    PrecisionPoint precisePosition = new PrecisionPoint(); // precise position, not rounded
    int iconSize = 16;

    public TransitionIconHandle(EditableTransition figure) {
        transition = figure;
    }

    @Override
    public Point getPosition() {
        final double x = transition.getX();
        final double y = transition.getY();
        precisePosition.setPreciseLocation(x, y);
        // After locating, the point is shifted by the transition's x and y and only then scaled,
        // so the shift is applied in model units.
        CoordinateRounder.locateAlongPolyline(transition.getPoints(), precisePosition, transition.getIconOffset());
        precisePosition.translate(x, y);
        precisePosition.scale(getScale());
        // The same PrecisionPoint is reused and returned on each call, so callers must not keep
        // it.
        return precisePosition;
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        final int halfSize = iconSize / 2;
        final int frame = 1; // 1 pixel border for bounds
        // With a precise x of 10.2, the ceiling is 11, minus 8 and the 1-pixel frame gives
        // bounds.x = 2; the width is 16 + 2 + 1 = 19.
        bounds.x = (int) Math.ceil(precisePosition.x) - halfSize - frame;
        bounds.y = (int) Math.ceil(precisePosition.y) - halfSize - frame;
        bounds.width = iconSize + 2 * frame + 1;
        bounds.height = iconSize + 2 * frame + 1;
        return bounds;
    }

    @Override
    protected void paintFigure(Graphics g) {
    }

    @Override
    public boolean containsPoint(int x, int y, int tolerance) {
        // Offsets are taken from the stored bounds corner, so with tolerance 2 a hit needs dx from
        // -2 up to 17 exclusive.
        final int dx = x - bounds.x;
        final int dy = y - bounds.y;
        final int realSize = iconSize + tolerance;
        if (dx >= -tolerance && dx < realSize && dy >= -tolerance && dy < realSize) {
            return true;
        }
        return false;
    }


    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return TransitionIconMoveOperation.class;
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_GRAB_OPEN_HAND;
    }

    @Override
    public Cursor getDragCursor() {
        return MireMexCursors.GE_GRAB_CLOSED_HAND;
    }

}
