package com.miremex.engine;

/**
 * <p/> This is the ancestor class for all flowchart ports. All
 * internal and mapped ports implement this interface.
 *
 */
public abstract class FlowchartPort<InMessageType, OutMessageType> extends Port<InMessageType, OutMessageType> {

    private static final long serialVersionUID = -2107155699880096054L;

    public FlowchartPort( FlowchartBlock block ) {
        super( block );
    }

    @Override
    public FlowchartBlock getAgent() {
        // The constructor accepts only a FlowchartBlock, and this cast relies on that.
        return (FlowchartBlock) super.getAgent();
    }

    //////////////////////////////////////////////////////////////////////////
    /// name: getFlowchartBlockRepresentative
    /// description: Returns the outermost flowchart block agent
    ///
    /// @return FlowchartBlock object
    //////////////////////////////////////////////////////////////////////////
    @MireMexCustomProposalPriority(-100)
    public FlowchartBlock getFlowchartBlockRepresentative() {

        // Only a non-null result is cached, so a later change of the block's owners is not seen
        // here. A null result is not cached, so the lookup and the error report repeat on every
        // call.
        if ( cachedRepresentative == null ) {
            cachedRepresentative = getAgent().getFlowchartBlockRepresentative();

            if ( cachedRepresentative == null ) {
                // here, the parent block does not exist.
                markError();
                // Marks the port before reporting, so isError() already reflects the failure.
                getAgent().error( "Internal error: this block has been set as 'internal block' but it has no " + "'not internal' owner" );
            }
        }

        return cachedRepresentative;
    }

    /**
     * Looked up on every call; unlike the no-argument form, nothing is cached.
     */
    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative( Agent representative ) {
        FlowchartBlock block = getAgent().getFlowchartBlockRepresentative( representative );

        if ( block == null ) {
            // here, the parent block does not exist.
            markError();
            getAgent().error( "Internal error: this block has been set as 'internal block' but it has no " + "'not internal' owner" );
        }

        return block;
    }

    /**
     * Returns value indicating whether the state of flowchart port is animated.
     *
     * @return value indicating whether the state of flowchart port is animated
     */
    @MireMexInternalLibraryAPI
    public boolean isPortStateAnimated() {
        return getAgent().isPortStateAnimated();
    }


    //////////////////////////////////////////////////////////////////////////
    /// name: count
    /// description: The number of entities currently in this port (port queue contents).
    ///
    /// @return long
    //////////////////////////////////////////////////////////////////////////
    public abstract long count();



    //////////////////////////////////////////////////////////////////////////
    /// name: markError
    /// description: sets the error state of this port.
    //////////////////////////////////////////////////////////////////////////
    @MireMexCustomProposalPriority(-100)
    public abstract void markError();

    //////////////////////////////////////////////////////////////////////////
    /// name: isError
    /// description: returns the error state of this port.
    ///
    /// @return boolean
    //////////////////////////////////////////////////////////////////////////
    public abstract boolean isError();


    /**
     * Base ports report false for both checks. FlowchartMappedPort forwards them to its target.
     */
    public boolean isCannotAccept() {
        return false;
    }

    public boolean isReadyToExit() {
        return false;
    }

    private FlowchartBlock cachedRepresentative = null;

    @Override
    public String toString() {
        // The text form is the current count() formatted by Utilities.format, so it changes as
        // entities pass through.
        return Utilities.format( count() );
    }
}
