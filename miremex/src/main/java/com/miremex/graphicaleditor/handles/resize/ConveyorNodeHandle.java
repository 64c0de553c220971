/*
 * Places a single handle on a conveyor node at one radius from the node, in the direction opposite
 * to the first conveyor end that MaterialUtilities builds for it. Dragging it runs
 * ConveyorNodeResizeOperation. The cursor is chosen from that direction. When the node has no
 * ends, the handle sits diagonally at (x + radius, y + radius) and uses a fixed cursor.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.markup.material.AbstractEditableDiameterConveyorNode;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.ConveyorNodeResizeOperation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractConveyorNode;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Cursor;

public class ConveyorNodeHandle extends AbstractHandle {
    private PrecisionPoint position = new PrecisionPoint();
    private PrecisionPoint origin = new PrecisionPoint();
    private Vector direction;
    private AbstractEditableDiameterConveyorNode<?> node;
    List<ConveyorEnd> ends = new ArrayList<ConveyorEnd>();
    private ConveyorEnd firstEnd;

    public ConveyorNodeHandle(AbstractEditableDiameterConveyorNode<?> node) {
        this.node = node;
        CoordinateRounder.roundModelPoint(node.getModel(), origin);
        MaterialUtilities.createConveyorEnds((OMAbstractConveyorNode) node.getOrigin(), ends);
        // direction stays null when there are no ends; getCursor and getPosition check ends.size()
        // before reading it.
        if (ends.size() > 0) {
            firstEnd = ends.get(0);
            // The first end's direction is negated, so the handle points away from where that end
            // leads.
            direction = EclipseGeometry.fromVector(firstEnd.getDirection()).getMultiplied(-1);
        }
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return ConveyorNodeResizeOperation.class;
    }

    @Override
    public Cursor getCursor() {
        if (ends.size() == 0) {
            return MireMexCursors.GE_SIZENW;
        }
        // A quarter turn is added to the direction's angle before the degrees are passed to the
        // shared cursor picker. Example: direction (1, 0) gives 0 + 90 = 90 degrees.
        double degr = Math.toDegrees(Math.atan2(direction.y, direction.x) + Math.PI / 2);
        return ResizeHandle.getCursor(degr);
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    @Override
    public Point getPosition() {
        if (ends.size() > 0) {
            // The rounded model point is offset by the radius along direction and only then scaled
            // to screen units.
            CoordinateRounder.roundModelPoint(node.getModel(), position);
            double length = node.getRadius();


            CoordinateRounder.offsetPoint(position, direction, length);
            position.scale(scale);
        } else {
            // Fallback placement: a node at (10, 10) with radius 5 at scale 2 puts the handle at
            // (30, 30).
            double len = 1;
            position.setPreciseX(scale * (node.getX() + len * node.getRadius()));
            position.setPreciseY(scale * (node.getY() + len * node.getRadius()));
        }

        return position;
    }

    public Vector getDirection() {
        return direction;
    }
}
