package com.miremex.engine;

import com.miremex.engine.database.LoggingType;
import com.miremex.engine.internal.ErrorMessages;

import java.util.EnumSet;

/**
 * <p/> Performs common functions for all flowchart block agents.
 *
 */
public abstract class FlowchartBlock extends Agent {

    /**
     * Changing this value breaks deserialization of blocks serialized with the current one.
     */
    private static final long serialVersionUID = 6052844697064560675L;

    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////      Public     ////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    public FlowchartBlock() {
    }

    public FlowchartBlock( Engine engine, Agent owner, AgentList<?> pop ) {
        super( engine, owner, pop );
    }

    //////////////////////////////////////////////////////////////////////////
    /// name: isInsideFlowchartBlock
    /// description: Returns true if this instance of a flowchart block is within another flowchart block.
    ///
    /// @return true if this instance of a flowchart block is within another flowchart block
    //////////////////////////////////////////////////////////////////////////
    @MireMexInternalAPI
    public boolean isInsideFlowchartBlock() {
        // True exactly when some owner up the chain is a FlowchartBlock.
        return ( getFlowchartBlockRepresentative() != this );
    }

    //////////////////////////////////////////////////////////////////////////
    /// name: getFlowchartBlockRepresentative
    /// description: Returns the flowchart block to which the given model element belongs
    ///
    /// @return outer-most flowchart block within which the given model element is contained.
    //////////////////////////////////////////////////////////////////////////
    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative() {
        // Recurses while the owner is a FlowchartBlock. A block whose owner is not one, including
        // a null owner since instanceof is then false, is its own representative. Example: C owned
        // by B, owned by A, owned by a plain agent, returns A.
        Agent owner = getOwner();
        if ( owner instanceof FlowchartBlock )
            return ( (FlowchartBlock) owner ).getFlowchartBlockRepresentative();
        else
            return this;
    }

    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative( Agent agent ) {
        // agent is handed up the chain unchanged and not otherwise read by this implementation.
        Agent owner = getOwner();
        if ( owner instanceof FlowchartBlock )
            return ( (FlowchartBlock) owner ).getFlowchartBlockRepresentative( agent );
        else
            return this;
    }

    //////////////////////////////////////////////////////////////////////////
    /// name: remove
    /// description: Removes the agent from the block.
    /// The default implementation reports an error.
    ///
    /// @return the removed agent
    //////////////////////////////////////////////////////////////////////////
    public Agent remove( Agent agent ) {
        // Delegates with a null next block, so overriding the two-argument form covers both calls.
        return remove( agent, null );
    }

    @MireMexInternalAPI
    public Agent remove( Agent agent, FlowchartBlock nextBlock) {
        // Throws unless a subclass overrides it; blocks that do not hold agents keep this.
        throw error( ErrorMessages.REMOVE_NOT_SUPPORTED );
    }

    //////////////////////////////////////////////////////////////////////////
    /// name: suspend
    ///
    /// description: Suspends the given agent in this block.
    /// The default implementation reports an error.
    ///
    /// @return the suspended agent
    //////////////////////////////////////////////////////////////////////////
    public Agent suspend( Agent agent ) {
        // Base blocks support neither suspend nor resume; both throw until overridden.
        throw error( ErrorMessages.SUSPEND_RESUME_NOT_SUPPORTED );
    }

    //////////////////////////////////////////////////////////////////////////
    /// name: resume
    /// description: Resumes the given agent in this block.
    /// The default implementation reports an error.
    ///
    /// @return the resumed agent
    //////////////////////////////////////////////////////////////////////////
    public Agent resume( Agent agent ) {
        throw error( ErrorMessages.SUSPEND_RESUME_NOT_SUPPORTED );
    }

    //////////////////////////////////////////////////////////////////////////
    /// name: setCountersVisible
    /// description: Visibility setter for the internal count variable
    ///
    /// @param countersVisible Boolean flag that specifies if the counter for
    ///// a specific block is visible.
    //////////////////////////////////////////////////////////////////////////
    public void setCountersVisible( boolean countersVisible ) {
        // Once called, this takes precedence over the runtime preference. A primitive boolean
        // cannot restore the unset (null) state.
        this.countersVisible = countersVisible;
    }

    //////////////////////////////////////////////////////////////////////////
    /// name: isCountersVisible
    /// description: Getter for the counter's visibility
    ///
    /// @return true if the counters are visible; if not set, the runtime preference is used.
    //////////////////////////////////////////////////////////////////////////
    public boolean isCountersVisible() {
        // null means unset, so the global runtime preference is used and read again on every call.
        return countersVisible != null ? countersVisible : MireMexRuntimePreferences.isFlowchartCountersVisible();
    }

    /**
     * Returns value indicating whether the state of flowchart port is animated.
     *
     * @return value indicating whether the state of flowchart port is animated
     */
    @MireMexInternalLibraryAPI
    public boolean isPortStateAnimated() {
        return MireMexRuntimePreferences.isFlowchartPortStateAnimated();
    }

    /**
     * Only these logging types can be logged by a flowchart block. Any other type returns false
     * without consulting the superclass.
     */
    private static final EnumSet<LoggingType> loggingToDbTypes = EnumSet.of( LoggingType.LOGGING,
            LoggingType.LOGGING_AGENT_PARAMETERS,
            LoggingType.LOGGING_STATISTICS,
            LoggingType.LOGGING_DATASETS,
            LoggingType.LOGGING_HISTOGRAMS,
            LoggingType.LOGGING_RESOURCE_UTILIZATION,
            LoggingType.LOGGING_FLUID_STATISTICS );

    @Override
    public boolean isLoggingToDB( LoggingType type ) {
        if ( !loggingToDbTypes.contains( type ) ) {
            return false;
        }
        FlowchartBlock representative = getFlowchartBlockRepresentative();
        // Blocks nested inside another block never log on their own; only the outermost block
        // decides.
        if ( representative != this ) {
            return representative.isLoggingToDB( type );
        }
        while ( representative.getOwner() instanceof FlowchartBlock ) {
            representative = ( (FlowchartBlock) representative.getOwner() ).getFlowchartBlockRepresentative();
        }
        if ( representative != this ) {
            return representative.isLoggingToDB( type );
        }
        // Outermost block: the usual agent logging settings apply.
        return super.isLoggingToDB( type );
    }

    @MireMexInternalAPI
    public FlowchartActivityType defaultAgentActivityType()
    {
        // Default is WORK; subclasses override it to report another activity.
        return FlowchartActivityType.WORK;
    }


    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////      Protected     ///////////////////////////
    //////////////////////////////////////////////////////////////////////////

    @MireMexInternalAPI
    protected static final int DEFAULT_LIMIT = 100;


    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////      Private     ////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    private Boolean countersVisible = null;
}
