package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.Random;

/**
 * Conveyor point node - a 1D way point placed on the conveyor.
 */
public class ConveyorPointNode extends ConveyorNode<Agent> implements AbstractPositionalMarkup {

    private static final long serialVersionUID = 5012650706327779000L;

    /**
     * Creates an empty conveyor point node
     */
    public ConveyorPointNode() {}

    /**
     * @deprecated
     *             Constructs ConveyorPointNode element.
     * @param a owner agent
     * @param shapeDrawMode visibility of the shape
     * @param visible  visibility for animation.
     */
    @Deprecated
    public ConveyorPointNode(Agent a, ShapeDrawMode shapeDrawMode, boolean visible) {
        super(a, shapeDrawMode, visible);
    }

    /**
     * @deprecated
     *             Constructs ConveyorPointNode element.
     * @param a owner agent
     * @param shapeDrawMode visibility of the shape
     * @param visible    visibility for animation
     * @param x      X position
     * @param y      Y position
     * @param z      Z position
     * @param ends earlier and/or later conveyor
     */
    @MireMexInternalAPI
    @SafeVarargs
    @Deprecated
    public ConveyorPointNode(Agent a, ShapeDrawMode shapeDrawMode, boolean visible, double x, double y, double z, PathEnd<ConveyorPath<?>>... ends) {
        super(a, shapeDrawMode, visible, x, y, z, ends);
    }

    @Override
    void doInitialize() {
        super.doInitialize();
    }

    @Override
    public double getTransferDistance(ConveyorPath<?> earlierConveyor, ConveyorPath<?> laterConveyor) {
        // A point node has no length, so moving between two conveyors through it costs no
        // distance.
        return 0;
    }

    @Override
    public double getNearestPoint(Point p, Point closestPointToReturn) {
        closestPointToReturn.x = posX;
        closestPointToReturn.y = posY;
        closestPointToReturn.z = posZ;
        // Returns the squared distance, not the distance: for p at (3, 4, 0) and the node at the
        // origin this gives 25, not 5.
        return Utilities.getDistanceSq(p.x, p.y, p.z, posX, posY, posZ);
    }

    @Override
    public Point randomPointInside(Random r, Point pointToReturn) {
        // A point has one location, so the result is always the node position and r is never used.
        return getXYZ(pointToReturn);
    }

    @Override
    public Position getPosition(int direction, int side, Position pointToReturn) {
        if(pointToReturn == null) {
            pointToReturn = new Position();
        }
        pointToReturn.setLocation(posX, posY, posZ);
        // A point has no direction, so both rotations are NaN and the direction and side arguments
        // are ignored.
        pointToReturn.verticalRotation = Double.NaN;
        pointToReturn.rotation = Double.NaN;

        // Applied after the absolute location is filled in.
        addBaseZ(pointToReturn);

        return pointToReturn;
    }

    @Override
    public boolean contains(double x, double y) {
        // Exact floating-point equality: only the node's own coordinates match, with no tolerance.
        return x == posX && y == posY;
    }

    @Override
    void onLeadingEdgeEnter(Agent agent) {
        // do nothing
    }

    @Override
    void onTrailingEdgeEnter(Agent agent) {
        // do nothing
    }

    @Override
    void onLeadingEdgeExit(Agent agent) {
        // do nothing
    }

    @Override
    void onTrailingEdgeExit(Agent agent) {
        // do nothing

    }

    @Override
    public void addConnection(ConveyorPath<?> conveyor, PathEndType endType) {
        super.addConnection(conveyor, endType);
        if(getConnectionsCount() > 2){
            // The connection is already added when this is reported, so the node still records the
            // third conveyor.
            formatError("The element ConveyorPointNode: '%s' must connect no more than two conveyors",
                getFullName());
        }
    }
}
