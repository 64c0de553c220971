package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * Special abstract superclass for conveyor nodes that have some transitional paths inside.
 * For such nodes (e.g. turning stations or turntables) we have to create internal 'virtual'
 * conveyor paths based on the original node shape and connected conveyors.
 *
 * @param <T> type of agents that can move through this conveyor
 */
@MireMexInternalAPI
public abstract class ConveyorTransitionalNode<T extends Agent> extends ConveyorNode<T> {
    /**
     * For serialization. Don't modify it.
     */
    private static final long serialVersionUID = 6078756107251667947L;

    /**
     * Built on first call to getTransitions and null until then. It holds one transition per
     * connected conveyor, in the order getConnections returns them.
     */
    private List<ConveyorTransitionPath> transitionPaths = null;

    /**
     * Empty constructor for MireMex internal use only.
     */
    protected ConveyorTransitionalNode() {
    }

    /**
     * Creates the node.
     *
     * @param owner     owner agent
     * @param drawMode  draw mode
     * @param use3DMode true if 3D mode is enabled, false for 2D mode
     */
    protected ConveyorTransitionalNode(Agent owner, ShapeDrawMode drawMode, boolean use3DMode) {
        super(owner, drawMode, use3DMode);
    }

    /**
     * Creates the node.
     *
     * @param owner       owner agent
     * @param drawMode    draw mode
     * @param use3DMode   true if 3D mode is enabled, false for 2D mode
     * @param x           X-coordinate of this object
     * @param y           Y-coordinate of this object
     * @param z           Z-coordinate of this object
     * @param inputPorts  array of node's inbound paths
     */
    protected ConveyorTransitionalNode(Agent owner, ShapeDrawMode drawMode, boolean use3DMode,
                            double x, double y, double z, PathEnd<ConveyorPath<?>>... inputPorts) {
        super(owner, drawMode, use3DMode, x, y, z, inputPorts);
    }

    /**
     * Creates the node.
     *
     * @param owner       owner agent
     * @param drawMode    draw mode
     * @param use3DMode   true if 3D mode is enabled, false for 2D mode
     * @param x           X-coordinate of this object
     * @param y           Y-coordinate of this object
     * @param z           Z-coordinate of this object
     * @param lineColor   line color
     * @param fillColor   fill color
     * @param inputPorts  array of node's inbound paths
     */
    protected ConveyorTransitionalNode(Agent owner, ShapeDrawMode drawMode, boolean use3DMode,
                            double x, double y, double z, Paint lineColor, Paint fillColor, 
                            PathEnd<ConveyorPath<?>>... inputPorts) {
        super(owner, drawMode, use3DMode, x, y, z, lineColor, fillColor, inputPorts);
    }

    /**
     * Returns the node's movement speed in the specified units.
     *
     * @param units the speed units in which the value will be returned
     */
    @MireMexInternalCodegenAPI
    public abstract double getSpeed(SpeedUnits units);
    
    /**
     * Returns whether the transitions take the maximum speed of the connected conveyors
     * instead of the node's own speed.
     */
    @MireMexInternalCodegenAPI
    public abstract boolean isTakeSpeedOfConnectedConveyors();
    
    /**
     * Returns the transfer distance between two paths for movement along the node.
     *
     * @param incomingPath incoming path
     * @param outgoingPath outgoing path
     * @return            transfer distance between two paths
     */
    @Override
    public double getTransferDistance(ConveyorPath<?> incomingPath,
                                      ConveyorPath<?> outgoingPath) {
        // Each transition runs from a port to the node centre, so a transfer is port-to-centre
        // plus centre-to-port. For example, ports 2 and 3 away from the centre give a distance of
        // 5.
        ensureInitialized();
        ConveyorPath<T> incomingTransition = getTransition(incomingPath);
        ConveyorPath<T> outgoingTransition = getTransition(outgoingPath);
        return incomingTransition.length() + outgoingTransition.length();
    }
    
    /**
     * For internal use.
     *
     * @param path original path for conveyor N
     * @return     corresponding transition path for conveyor N
     */
    @MireMexInternalCodegenAPI
    public ConveyorPath<T> getTransition(ConveyorPath<?> path) {
        // Matches by reference identity with the base conveyor and takes the first match. It
        // returns null for a path that has no transition here.
        return (ConveyorPath<T>) getTransitions().stream()
                .filter(tp -> ((ConveyorTransitionPath)tp).getDashPeriod() == path)
                .findFirst().orElse(null);
    }

    /**
     * For internal use.
     *
     * @return collection of transitions inside this node
     */
    @MireMexInternalCodegenAPI
    public List<? extends ConveyorPath<T>> getTransitions() {
        // The list is built once. Later calls return that same list, so connections added
        // afterwards get no transition.
        if (transitionPaths == null)
            initTransitions();
        return transitionPaths;
    }

    /**
     * Initialization for each transition path.
     *
     * Uses information from "base" paths connected to this node, namely:
     * - entry and exit points
     * - max speeds (when the node takes the speed of connected conveyors)
     */
    @MireMexInternalAPI
    protected void initTransitions() {
        ensureInitialized();

        // Read once in m/s and used for every transition unless the node takes the speed of
        // connected conveyors.
        final double speed = getSpeed(SpeedUnits.MPS);
        transitionPaths = new ArrayList<>();
        for (ConveyorPath<?> basePath : getConnections()) {
            // The port is the end of the base conveyor that touches this node. The segment goes
            // from the port to the node centre at the node's own Z, so the port's Z is not used.
            Point port = basePath.getTarget() == this ? basePath.getEndPoint() : basePath.getStartPoint();
            // Every transition is a roller, which is accumulating, whatever the type of the base
            // conveyor.
            transitionPaths.add(
                    createTransitionPath(
                            basePath,
                            new MarkupSegmentLine(port.x, port.y, posZ, posX, posY, posZ),
                            isTakeSpeedOfConnectedConveyors() ? basePath.getMaxSpeed(SpeedUnits.MPS) : speed,
                            ConveyorType.CONVEYOR_TYPE_ROLLER
                    )
            );
        }
    }

    /**
     * Create a new transitional path that represents transition inside this node.
     * To be used in {@link #initTransitions()} method.
     *
     * @param dashPeriod  base conveyor representing the line of travel.
     * @param segment     a "path" segment inside this node.
     * @param speed       desired speed (in meters/second) on this transition.
     * @param type        transition type.
     * @return transition path
     */
    @MireMexInternalAPI
    protected ConveyorTransitionPath createTransitionPath(ConveyorPath<?> dashPeriod,
                                                MarkupSegmentLine segment, double speed, ConveyorType type) {
        // The owner, draw mode, context, speed, segment, type and network are all set before
        // initializeInternal, which runs last.
        ConveyorTransitionPath result = new ConveyorTransitionPath(dashPeriod);
        result.setOwner(getSpace());
        result.setDrawMode(getDrawMode());
        result.standalone = false;
        // The caller passes the speed in meters per second.
        result.setMaxSpeed(speed, SpeedUnits.MPS);
        result.addSegment(segment);
        result.setType(type);
        result.setBidirectional(true);
        result.setNetwork(getNetwork());
        result.initializeInternal();
        return result;
    }

    /**
     * Special version of ConveyorPath for transitional parts inside this node.
     */
    @MireMexInternalAPI
    protected class ConveyorTransitionPath extends ConveyorPath<T> {
        /**
         * For serialization. Don't modify it.
         */
        private static final long serialVersionUID = 5628644909648500963L;

        /**
         * The connected conveyor this transition stands for. Gap, width and line width are read
         * from it and cannot be set here.
         */
        private final ConveyorPath<?> basePath;

        /**
         * Constructor for MireMex internal use only.
         */
        @MireMexInternalAPI
        ConveyorTransitionPath(ConveyorPath<?> basePath) {
            super();
            this.basePath = basePath;
            setBidirectional(true);
        }

        /**
         * For internal use.
         *
         * @return the base "dash-period" path
         */
        ConveyorPath<?> getDashPeriod() {
            return basePath;
        }
        
        @Override
        public double getGap(LengthUnits units) {
            return basePath.getGap(units);
        }
    
        @Override
        public void setGap(double newGap, LengthUnits units) {
            throw new UnsupportedOperationException();
        }
    
        @Override
        public double getWidth(LengthUnits units) {
            return basePath.getWidth(units);
        }
    
        @Override
        public void setWidth(double newWidth, LengthUnits units) {
            throw new UnsupportedOperationException();
        }
    
        @Override
        public double getLineWidth() {
            return basePath.getLineWidth();
        }
    
        @Override
        public void setLineWidth(double newWidth) {
            throw new UnsupportedOperationException();
        }
        
        /**
         * The segment starts at the port and ends at the centre. Moving forward therefore means
         * entering the node, so enter events reach the node only in that direction.
         */
        @Override
        public void onLeadingEdgeEnter(T mover) {
            if (getDirection() == ConveyorDirection.CONVEYOR_FORWARD)
                ConveyorTransitionalNode.this.onLeadingEdgeEnter(mover);
        }
        
        @Override
        public void onTrailingEdgeEnter(T mover) {
            if (getDirection() == ConveyorDirection.CONVEYOR_FORWARD)
                ConveyorTransitionalNode.this.onTrailingEdgeEnter(mover);
        }
        
        /**
         * Moving backward goes from the centre out to the port, so exit events reach the node only
         * in that direction.
         */
        @Override
        public void onLeadingEdgeExit(T mover) {
            if (getDirection() == ConveyorDirection.CONVEYOR_BACKWARD)
                ConveyorTransitionalNode.this.onLeadingEdgeExit(mover);
        }
        
        @Override
        public void onTrailingEdgeExit(T mover) {
            if (getDirection() == ConveyorDirection.CONVEYOR_BACKWARD)
                ConveyorTransitionalNode.this.onTrailingEdgeExit(mover);
        }

        @Override
        public String getName() {
            // Gives names like "node{conveyor}". The full name uses the node's full name but only
            // the conveyor's short name.
            return ConveyorTransitionalNode.this.getName() + '{' + basePath.getName() + '}';
        }
    
        @Override
        public String getFullName() {
            return ConveyorTransitionalNode.this.getFullName() + '{' + basePath.getName() + '}';
        }
    }
}
