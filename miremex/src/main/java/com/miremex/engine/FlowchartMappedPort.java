/*
 * Gives a block a port that has no state of its own and routes the state queries to the one
 * FlowchartPort mapped onto it. The mapping is recorded in map() and cleared by unmap() or
 * disconnectAndUnmapAll().
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;

/**
 * <p/> A virtual port of a single block, that routes calls to a
 * single physical port.
 *
 */
public class FlowchartMappedPort<InMessageType, OutMessageType> extends FlowchartPort<InMessageType, OutMessageType> {

	private static final long serialVersionUID = -7743559417235102027L;
    private FlowchartPort<InMessageType, OutMessageType> mappedPort;

    public FlowchartMappedPort( FlowchartBlock block ) {
        super( block );
    }

    @Override
    public void map( Port<InMessageType, OutMessageType> port ) {

        // mappedPort is recorded only when none is set yet and the argument is a FlowchartPort;
        // the other cases go to getAgent().error with both full names.
        if ( mappedPort == null ) {

            if ( port instanceof FlowchartPort ) {
                mappedPort = (FlowchartPort) port;
            } else {

                getAgent().error( ErrorMessages.MAPPED_PORT_NOT_FLOWCHART_PORT, getFullName(), port.getFullName() );

            }

        } else {

            getAgent().error( ErrorMessages.PORT_ALREADY_MAPPED, getFullName(), port.getFullName() );
        }

        super.map( port );
    }

    @Override
    public void unmap( Port<InMessageType, OutMessageType> port ) {

        super.unmap( port );

        // Only unmapping the recorded port clears it; unmapping any other port leaves the mapping
        // in place.
        if ( port == mappedPort ) {
            mappedPort = null;
        }

    }

    @Override
    public void disconnectAndUnmapAll() {

        super.disconnectAndUnmapAll();
        mappedPort = null;

    }

    @Override
    public void markError() {
        // This and the queries below forward to mappedPort, so a successful map() must come first;
        // before it, or after an unmap, mappedPort is null.
        mappedPort.markError();
    }

    @Override
    public boolean isError() {
        return mappedPort.isError();
    }

    @Override
    public boolean isCannotAccept() {
        return mappedPort.isCannotAccept();
    }

    @Override
    public boolean isReadyToExit() {
        return mappedPort.isReadyToExit();
    }

    @Override
    public long count() {
        return mappedPort.count();
    }


}
