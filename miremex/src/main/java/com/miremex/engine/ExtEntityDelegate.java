/*
 * Adapts an agent to the ExtEntity interface by forwarding nearly every entity call, such as
 * identity, flowchart timing, contents, resource units, size, color and default animation, to the
 * object returned by metrics(). That object is reached through the superclass chain, since
 * metrics() is not declared here, so all entity state lives there and the delegate keeps none
 * beyond its serial version.
 */
package com.miremex.engine;

import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.util.List;

/**
 * Extended API &quot;delegate&quot; for Entity-hierarchy.
 *
 * Warning: for internal use only.
 * 
 * @param <E> the class of the {@link ExtEntity} for which this extension is created
 */
@MireMexInternalAPI
public abstract class ExtEntityDelegate<E extends ExtEntity> extends ExtAgentWithSpatialMetricsDelegate<E> implements ExtEntity {

    /**
     * Fixed serial version so serialized delegates stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 6629807529359312685L;

    /**
     * Each override below passes its arguments unchanged to the same method on metrics() and returns its
     * result, so null, range and unit handling are whatever that target does. Only priority() does
     * not forward.
     */
    public ExtEntityDelegate( Agent agent ) {
        // The agent goes to the superclass, which is where metrics() comes from; every forwarding
        // method below depends on that setup.
        super( agent );
    }

    @MireMexInternalAPI
    @Override public void destroyEntity() {
        // Destroying through the delegate acts on the metrics() target, so the delegate itself
        // holds nothing to clean up.
        metrics().destroyEntity();
    }

    @Override public void highlight( boolean highlight ) {
        metrics().highlight( highlight );
    }

    @Override public int getId() {
        return metrics().getId();
    }

    @Override public double getFlowchartEntryTime() {
        return metrics().getFlowchartEntryTime();
    }

    @Override public void addAgentToContents( Agent a ) {
        metrics().addAgentToContents( a );
    }

    @Override public boolean removeAgentFromContents( Agent a ) {
        return metrics().removeAgentFromContents( a );
    }

    @Override public double getLength() {
        return metrics().getLength();
    }

    /**
     * The unit-less and unit-taking overloads forward separately, so any unit conversion or
     * default unit is decided by the target, not here.
     */
    @Override public double getLength( LengthUnits units ) {
        return metrics().getLength( units );
    }

    @Override public void setLength( double length ) {
        metrics().setLength( length );
    }

    @Override public void setLength( double length, LengthUnits units ) {
        metrics().setLength( length, units );
    }

    @Override public double getWidth() {
        return metrics().getWidth();
    }

    @Override public double getWidth( LengthUnits units ) {
        return metrics().getWidth( units );
    }

    @Override public void setWidth( double width ) {
        metrics().setWidth( width );
    }

    @Override public void setWidth( double width, LengthUnits units ) {
        metrics().setWidth( width, units );
    }

    @Override public double getHeight() {
        return metrics().getHeight();
    }

    @Override public double getHeight( LengthUnits units ) {
        return metrics().getHeight( units );
    }

    @Override public void setHeight( double height ) {
        metrics().setHeight( height );
    }

    @Override public void setHeight( double height, LengthUnits units ) {
        metrics().setHeight( height, units );
    }

    /**
     * The list from metrics() is returned as is; the delegate adds no copying or wrapping of its
     * own, so callers see whatever list the target hands out.
     */
    @Override public List<Agent> contents() {
        return metrics().contents();
    }

    @Override public List<Agent> resourceUnits() {
        return metrics().resourceUnits();
    }

    @Override public List<Agent> resourceUnitsOfSeize( Agent units ) {
        return metrics().resourceUnitsOfSeize( units );
    }

    @Override public List<Agent> resourceUnitsOfPool( Agent pool ) {
        return metrics().resourceUnitsOfPool( pool );
    }

    /**
     * The singular form forwards to its own method on the target rather than being derived from
     * resourceUnitsOfPool here.
     */
    @Override public Agent resourceUnitOfPool( Agent pool ) {
        return metrics().resourceUnitOfPool( pool );
    }

    @Override public FlowchartBlock currentBlock() {
        return metrics().currentBlock();
    }

    @Override public double getBlockEnterTime() {
        return metrics().getBlockEnterTime();
    }

    @Override public void setColor( Color color ) {
        metrics().setColor( color );
    }

    @Override public Color getColor() {
        return metrics().getColor();
    }

    @Override public ShapeTopLevelPresentationGroup getDefaultAnimation() {
        return metrics().getDefaultAnimation();
    }

    @MireMexInternalAPI
    @Override public ShapeTopLevelPresentationGroup createDefaultAnimation() {
        return metrics().createDefaultAnimation();
    }

    @MireMexInternalAPI
    @Override public boolean onClick() {
        return metrics().onClick();
    }

    @Override
    public void setFlowchartActivityType( FlowchartActivityType type, FlowchartBlock block ) {
        // Both the activity type and the block go through unchanged, so a null block or type is
        // handled however the target handles it.
        metrics().setFlowchartActivityType( type, block );
    }

    /**
     * A fixed value of 140 that does not depend on the agent or on metrics().
     */
    @Override public int priority() {
        return 140;
    }
}
