package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IConveyorTurnStationDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * Markup item of the conveyor network that is used to turn agents as they pass through.
 * <p>
 * Can be connected with many conveyors.
 * </p>
 *
 * @param <T> type of agents that can move through this conveyor
 * @see ConveyorNode
 * @see ConveyorPath
 */
public class ConveyorTurnStation<T extends Agent> extends ConveyorTransitionalNode<T>
        implements IConveyorTurnStationDescriptor<T> {
    /**
     * For serialization. Don't modify it.
     */
    private static final long serialVersionUID = 7140458125848104819L;
    
    /**
     * Holds speed, rotation speed, mode, agents and failure state, and most methods here delegate
     * to it. Every constructor links it back through setMarkup(this).
     */
    private IConveyorTurnStationDescriptor<T> descriptor;

    private boolean obstacle;
    
    // Still used in collectAttributes
    private double radius = 0.0;

    /**
     * Constructor that initializes the turn station network markup item
     * with a descriptor created by the material library factory.
     */
    public ConveyorTurnStation() {
        // Uses a descriptor from the material library factory, so speed and mode come from its
        // defaults.
        descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorTurnStationDescriptor.class);
        descriptor.setMarkup(this);
    }

    /**
     * Creates the turn station with a descriptor created by the material library factory.
     *
     * @param owner     owner agent
     * @param drawMode  draw mode
     * @param use3DMode true if 3D mode is enabled, false for 2D mode
     */
    @Deprecated
    public ConveyorTurnStation(Agent owner, ShapeDrawMode drawMode,
                               boolean use3DMode) {
        super(owner, drawMode, use3DMode);
        descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorTurnStationDescriptor.class);
        descriptor.setMarkup(this);
    }

    /**
     * Creates the turn station with the given descriptor.
     *
     * @param owner       owner agent
     * @param drawMode    draw mode
     * @param use3DMode   true if 3D mode is enabled, false for 2D mode
     * @param obstacle    whether or not to use this node as obstacle
     * @param x           X-coordinate of this object
     * @param y           Y-coordinate of this object
     * @param z           Z-coordinate of this object
     * @param lineColor   line color
     * @param fillColor   fill color
     * @param descriptor  descriptor
     * @param inputPorts  array of node's inbound paths
     */
    @MireMexInternalCodegenAPI
    @SafeVarargs
    public ConveyorTurnStation(Agent owner, ShapeDrawMode drawMode, boolean use3DMode,
                               boolean obstacle, double x, double y, double z, Paint lineColor, Paint fillColor,
                               IConveyorTurnStationDescriptor<T> descriptor, PathEnd<ConveyorPath<?>> 
                                       ... inputPorts) {
        super(owner, drawMode, use3DMode, x, y, z, lineColor, fillColor, inputPorts);
        // The descriptor must not be null, because setMarkup is called on it straight away.
        this.descriptor = descriptor;
        this.descriptor.setMarkup(this);
        this.obstacle = obstacle;
    }

    @MireMexInternalAPI
    public IConveyorTurnStationDescriptor<T> getLibraryDescriptor() {
        return descriptor;
    }

    @MireMexInternalAPI
    @Override
    public boolean isTakeSpeedOfConnectedConveyors() {
        // Always false, so transitions use the station's own speed from the descriptor and not the
        // speed of the connected conveyors.
        return false;
    }
    
    @Override
    void doInitialize() {
        super.doInitialize();
    }
    
    @MireMexInternalAPI
    @Override
    public void postInitialize() {
        super.postInitialize();
    
        // Runs after the superclass post-initialization. The radius comes from the narrowest
        // connected conveyor: (width - 1) / 2, never below 0. A width of 5 gives 2 and a width of
        // 0.5 gives 0. With no connections the radius stays 0.
        getConnections().stream()
                .mapToDouble(ConveyorPath::getLineWidth)
                .min()
                .ifPresent(width -> {
                    this.radius = Math.max((width - 1.0) / 2.0, 0.0);
                });
    }
    
    @Override
    public double getSpeed(SpeedUnits units) {
        return descriptor.getSpeed(units);
    }
    
    @Override
    public void setSpeed(double speed, SpeedUnits units) {
        descriptor.setSpeed(speed, units);
    }
    
    @Override
    public void setRotationSpeed(double rotationSpeed, RotationSpeedUnits units) {
        descriptor.setRotationSpeed(rotationSpeed, units);
    }
    
    @Override
    public double getRotationSpeed(RotationSpeedUnits units) {
        return descriptor.getRotationSpeed(units);
    }
    
    @Override
    public void setMode(ConveyorTurnStationMode newMode) {
        // The mode can change only before initialization.
        ensureNotInitialized();
        descriptor.setMode(newMode);
    }
    
    @Override
    public ConveyorTurnStationMode getMode() {
        return descriptor.getMode();
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double angle(T agent, AngleUnits units) {
        return descriptor.angle(agent, units);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public AgentOrientation orientation(T agent) {
        return descriptor.orientation(agent);
    }
    
    @Override
    public int size() {
        return descriptor.size();
    }
    
    @Override
    public T getAgent(int i) {
        return descriptor.getAgent(i);
    }
    
    @Override
    public List<T> getAgents() {
        return descriptor.getAgents();
    }
    
    @Override
    public boolean contains(Agent agent) {
        return descriptor.contains(agent);
    }
    
    @Override
    public boolean removeAgent(Agent agent) {
        return descriptor.removeAgent(agent);
    }
    
    @Override
    public void onLeadingEdgeEnter(T mover) {
        descriptor.onLeadingEdgeEnter(mover);
    }
    
    @Override
    public void onTrailingEdgeEnter(T mover) {
        descriptor.onTrailingEdgeEnter(mover);
    }
    
    @Override
    public void onLeadingEdgeExit(T mover) {
        descriptor.onLeadingEdgeExit(mover);
    }
    
    @Override
    public void onTrailingEdgeExit(T mover) {
        descriptor.onTrailingEdgeExit(mover);
    }
    
    @Override
    public boolean isFailed() {
        return descriptor.isFailed();
    }
    
    @Override
    public void fail() {
        descriptor.fail();
    }
    
    @Override
    public void repair() {
        descriptor.repair();
    }

    /**
     * Returns the flag showing whether this turn station is an obstacle.
     *
     * @return  {@code true} if this turn station is an obstacle; {@code false} otherwise
     */
    public boolean isObstacle() {
        return obstacle;
    }

    /**
     * Sets the flag showing whether this turn station is an obstacle.
     *
     * @param obstacle    {@code true} if this turn station is an obstacle, {@code false} otherwise
     */
    public void setObstacle(boolean obstacle) {
        // The obstacle flag can change only before initialization.
        ensureNotInitialized();
        this.obstacle = obstacle;
    }
    
    @Override
    protected String getSvgElementName() {
        return "MarkupConveyorTurnStation";
    }
    
    /**
     * For internal use.
     */
    @Override
    protected void collectAttributes(List<String> aAttributeNames, List<String> aAttributeValues) {
        super.collectAttributes(aAttributeNames, aAttributeValues);
        
        // Geometry attributes are written only when the geometry flag is set.
        if (hasFlag(PresentationUtils.FLAG_GEOMETRY)) {
            PresentationUtils.addAttribute(aAttributeNames, aAttributeValues, "radius", radius);
    
            // The outline is built on first export and cached, so later exports reuse the same
            // segments for both area values.
            if(segments == null)
            {
                segments = new ArrayList<>();
                buildOutlineSegments(segments);
            }

            PresentationUtils.addAttribute(aAttributeNames, aAttributeValues, "area", MarkupGeometry.computeArea(segments));
            PresentationUtils.addAttribute(aAttributeNames, aAttributeValues, "3d-area", MarkupGeometry.compute3DArea(segments));
        }
    }
}
