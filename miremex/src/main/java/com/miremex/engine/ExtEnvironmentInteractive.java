/*
 * Declares the operations of an environment that holds agents: size, random picks, message
 * delivery, network setup and query, and step control. The three default methods read
 * getAgent().getDefaultRandomGenerator() and pass it to their explicit Random overload, so
 * implementers write only the Random forms.
 */
package com.miremex.engine;

import java.util.Random;

/**
 * Extended API interface for agent environment.
 *
 * To avoid confusions, please use this properties introducing new methods and try preserving the structure of this interface.
 */
public interface ExtEnvironmentInteractive extends AgentExtension {
    int size();

    /**
     * Through this overload, repeated calls draw from the agent's default generator, so results
     * follow that generator's seeding.
     */
    default Agent randomAgentInside() {
        return randomAgentInside( getAgent().getDefaultRandomGenerator() );
    }

    Agent randomAgentInside( Random rng );

    @MireMexInternalAPI
    default Agent randomAgentExcept( Agent agent ) {
        return randomAgentExcept( getAgent().getDefaultRandomGenerator(), agent );
    }

    @MireMexInternalAPI Agent randomAgentExcept( Random rng, Agent agent );

    void deliverToAllAgentsInside( Object message );

    void deliverToRandomAgentInside( Object message );

    /**
     * The network is built with the default generator; use applyNetwork(Random) for a separate
     * random stream.
     */
    default void applyNetwork() {
        applyNetwork( getAgent().getDefaultRandomGenerator() );
    }

    void applyNetwork( Random rng );

    void disableSteps();

    void enableSteps( double dt );

    boolean areStepsEnabled();

    void setNetworkUserDefined();

    void setNetworkRandom( double averageConnectionsPerAgent );

    void setNetworkRingLattice( int connectionsPerAgent );

    void setNetworkSmallWorld( int connectionsPerAgent, double neighborLinkProbability );

    void setNetworkScaleFree( int m0 );

    NetworkType getNetworkType();

    double getNetworkConnectionsPerAgent();

    double getNetworkNeighborLinkProbability();

    int getNetworkScaleFreeM();

    @MireMexInternalAPI void register_xjal(AgentList<?> agents );

    @MireMexInternalAPI void register_xjal(Agent agent);

    @MireMexInternalAPI void unregister_xjal(Agent agent);

    @MireMexInternalAPI String toStringNetwork_xjal();

    SpaceType getSpaceType();

    @MireMexInternalAPI String toStringSpace_xjal();

    @MireMexInternalAPI void setNetworkType_xjal(NetworkType type);
}
