package com.miremex.engine;

import java.util.function.Supplier;

/**
 * Extended API interface for root model agent.
 *
 * To avoid confusions, please use this properties introducing new methods and try preserving the structure of this interface.
 *
 */
public interface ExtRootModelAgent extends AgentExtension {
    AgentList<Agent> getDefaultPopulation();

    @MireMexInternalAPI void addDestroyListener( AgentDestroyListener listener );

    @MireMexInternalAPI void removeDestroyListener( AgentDestroyListener listener );

    @MireMexInternalAPI <T> T getCustomObject( Object key );

    /**
     * Get-or-create. The constructor runs only when the stored value is null, and its result is
     * stored under key. A stored null therefore counts as absent. A constructor returning null is
     * called again on the next lookup. The read and the write are separate calls, not one atomic
     * step.
     */
    @MireMexInternalAPI
    default <T> T getCustomObject( Object key, Supplier<T> constructor ) {
        T ret = getCustomObject( key );
        if( ret == null ) {
            ret = constructor.get();
            setCustomObject( key, ret );
        }
        return ret;
    }

    @MireMexInternalAPI <T> T setCustomObject( Object key, T obj );
}
