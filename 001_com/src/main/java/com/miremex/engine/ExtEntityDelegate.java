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
     * Changing this value breaks deserialization of instances serialized with the current one.
     */
    private static final long serialVersionUID = 6629807529359312685L;

    /**
     * Each override below passes its arguments unchanged to the same method on e() and returns its
     * result, so null, range and unit handling are whatever that target does. Only priority() does
     * not forward.
     */
    public ExtEntityDelegate( Agent agent ) {
        super( agent );
    }

    @MireMexInternalAPI
    @Override public void destroyEntity() {
        e().destroyEntity();
    }

    @Override public void highlight( boolean highlight ) {
        e().highlight( highlight );
    }

    @Override public int getId() {
        return e().getId();
    }

    @Override public double getFlowchartEntryTime() {
        return e().getFlowchartEntryTime();
    }

    @Override public void addAgentToContents( Agent a ) {
        e().addAgentToContents( a );
    }

    @Override public boolean removeAgentFromContents( Agent a ) {
        return e().removeAgentFromContents( a );
    }

    @Override public double getLength() {
        return e().getLength();
    }

    /**
     * The overloads without units forward separately rather than through these, so any default
     * unit is chosen by e(), not here.
     */
    @Override public double getLength( LengthUnits units ) {
        return e().getLength( units );
    }

    @Override public void setLength( double length ) {
        e().setLength( length );
    }

    @Override public void setLength( double length, LengthUnits units ) {
        e().setLength( length, units );
    }

    @Override public double getWidth() {
        return e().getWidth();
    }

    @Override public double getWidth( LengthUnits units ) {
        return e().getWidth( units );
    }

    @Override public void setWidth( double width ) {
        e().setWidth( width );
    }

    @Override public void setWidth( double width, LengthUnits units ) {
        e().setWidth( width, units );
    }

    @Override public double getHeight() {
        return e().getHeight();
    }

    @Override public double getHeight( LengthUnits units ) {
        return e().getHeight( units );
    }

    @Override public void setHeight( double height ) {
        e().setHeight( height );
    }

    @Override public void setHeight( double height, LengthUnits units ) {
        e().setHeight( height, units );
    }

    @Override public List<Agent> contents() {
        return e().contents();
    }

    @Override public List<Agent> resourceUnits() {
        return e().resourceUnits();
    }

    @Override public List<Agent> resourceUnitsOfSeize( Agent units ) {
        return e().resourceUnitsOfSeize( units );
    }

    @Override public List<Agent> resourceUnitsOfPool( Agent pool ) {
        return e().resourceUnitsOfPool( pool );
    }

    @Override public Agent resourceUnitOfPool( Agent pool ) {
        return e().resourceUnitOfPool( pool );
    }

    @Override public FlowchartBlock currentBlock() {
        return e().currentBlock();
    }

    @Override public double getBlockEnterTime() {
        return e().getBlockEnterTime();
    }

    @Override public void setColor( Color color ) {
        e().setColor( color );
    }

    @Override public Color getColor() {
        return e().getColor();
    }

    @Override public ShapeTopLevelPresentationGroup getDefaultAnimation() {
        return e().getDefaultAnimation();
    }

    @MireMexInternalAPI
    @Override public ShapeTopLevelPresentationGroup createDefaultAnimation() {
        return e().createDefaultAnimation();
    }

    @MireMexInternalAPI
    @Override public boolean onClick() {
        return e().onClick();
    }

    @Override
    public void setFlowchartActivityType( FlowchartActivityType type, FlowchartBlock block ) {
        e().setFlowchartActivityType( type, block );
    }

    /**
     * Fixed value 140; it is not taken from e(), unlike every other member of this class.
     */
    @Override public int priority() {
        return 140;
    }
}
