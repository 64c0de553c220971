package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IConveyorTurntableDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * Conveyor turntable network item.
 * <p>
 * The turntable creates internal transition paths to the conveyors connected to it.
 * </p>
 * For more information on conveyors and conveyor networks, see references to {@link ConveyorPath} and {@link ConveyorNode}.
 *
 * @param <T> type of agents that can move through this conveyor
 */
public class ConveyorTurntable<T extends Agent> extends ConveyorTransitionalNode<T> implements
        IConveyorTurntableDescriptor<T> {
    /**
     * For serialization. Don't modify it.
     */
    private static final long serialVersionUID = 5909152720490714383L;
    
    /**
     * Holds speed, rotation speed, agents, priorities and failure state, and most methods here
     * delegate to it. Every constructor links it back through setMarkup(this).
     */
    private IConveyorTurntableDescriptor<T> descriptor;
    
    private boolean obstacle;

    // Still used in collectAttributes
    @Deprecated
    private double radius = 0.0;
    
    /**
     * Constructor that initializes the conveyor turntable network markup item
     * with a descriptor created by the material library factory.
     */
    public ConveyorTurntable() {
        // Uses a descriptor from the material library factory, so speed comes from its defaults.
        descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorTurntableDescriptor.class);
        descriptor.setMarkup(this);
    }
    
    /**
     * Creates the turntable with a descriptor created by the material library factory.
     *
     * @param owner     owner agent
     * @param drawMode  draw mode
     * @param use3DMode true if 3D mode is enabled, false for 2D mode
     */
    @Deprecated
    public ConveyorTurntable(Agent owner, ShapeDrawMode drawMode,
                             boolean use3DMode) {
        super(owner, drawMode, use3DMode);
        descriptor = IMaterialLibraryDescriptorFactory.create(IConveyorTurntableDescriptor.class);
        descriptor.setMarkup(this);
    }

    /**
     * Creates the turntable with the given descriptor.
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
    public ConveyorTurntable(Agent owner, ShapeDrawMode drawMode, boolean use3DMode,
                             boolean obstacle, double x, double y, double z,
                             Paint lineColor, Paint fillColor,
                             IConveyorTurntableDescriptor<T> descriptor,
                             PathEnd<ConveyorPath<?>>... inputPorts) {
        super(owner, drawMode, use3DMode, x, y, z, lineColor, fillColor, inputPorts);
    
        this.descriptor = descriptor;
        // The descriptor must not be null, because setMarkup is called on it straight away.
        this.descriptor.setMarkup(this);
        
        this.obstacle = obstacle;
    }
    
    @MireMexInternalAPI
    public IConveyorTurntableDescriptor<T> getLibraryDescriptor() {
        return descriptor;
    }
    
    @Override
    void doInitialize() {
        super.doInitialize();
    }
    
    @MireMexInternalAPI
    @Override
    public void postInitialize() {
        super.postInitialize();
        
        // Runs after the superclass post-initialization. The radius is 1.6 × the widest line width
        // / 2, which is 0.8 × the width. A widest width of 10 gives 8. It uses the maximum width,
        // unlike the turn station, which uses the minimum. With no connections the radius stays 0.
        getConnections().stream()
                .mapToDouble(ConveyorPath::getLineWidth)
                .max()
                .ifPresent(maxWidth -> {
                    this.radius = 1.6 * maxWidth / 2.0;
                });
    }
    
    @MireMexInternalAPI
    @Override
    public boolean isTakeSpeedOfConnectedConveyors() {
        // Always false, so transitions use the turntable's own speed from the descriptor.
        return false;
    }
    
    /**
     * Returns the current speed of the turntable.
     *
     * @param units the speed units in which the returned value will be provided
     * @return the current speed of the turntable
     * @see #setSpeed(double, SpeedUnits)
     * @see SpeedUnits
     */
    @Override
    public double getSpeed(SpeedUnits units) {
        // initTransitions reads this in m/s once, when it builds the transitions.
        return descriptor.getSpeed(units);
    }
    
    /**
     * Sets the speed of the turntable in the given units.
     *
     * @param speed value of the new turntable's speed
     * @param units the speed units in which the provided value is given
     * @see #getSpeed(SpeedUnits)
     * @see SpeedUnits
     */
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
    
    @Override
    public void recalculatePriorities() {
        // Priority handling belongs to the descriptor.
        this.descriptor.recalculatePriorities();
    }
    
    @Override
    public Level getLevel() {
        // Returns null when no level is set. Otherwise it returns the level held by the network
        // field.
        return network == null ? null : network.getLevel();
    }
    
    /**
     * Returns the flag showing whether this turntable is an obstacle.
     *
     * @return  {@code true} if this turntable is an obstacle; {@code false} otherwise
     */
    public boolean isObstacle() {
        return obstacle;
    }
    
    /**
     * Sets the flag showing whether this turntable is an obstacle.
     *
     * @param obstacle  {@code true} if this turntable is an obstacle, {@code false} otherwise
     */
    public void setObstacle(boolean obstacle) {
        // The obstacle flag can change only before initialization.
        ensureNotInitialized();
        this.obstacle = obstacle;
    }
    
    @Override
    protected String getSvgElementName() {
        return "MarkupConveyorTurntable";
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
    
            // The outline is built on first export and cached, so later exports reuse it for both
            // area values.
            if (segments == null) {
                segments = new ArrayList<>();
                buildOutlineSegments(segments);
            }
    
            PresentationUtils.addAttribute(aAttributeNames, aAttributeValues, "area", MarkupGeometry.computeArea(segments));
            PresentationUtils.addAttribute(aAttributeNames, aAttributeValues, "3d-area", MarkupGeometry.compute3DArea(segments));
        }
    }
}
