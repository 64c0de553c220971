package com.miremex.engine.markup.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.descriptors.IDescriptor;

/**
 * Gets both entry and exit events for a rail stop line. T is the agent type passed to both
 * callbacks.
 */
public interface IRailStopLineDescriptor<T extends Agent> extends IDescriptor {

    /**
     * Action called when agent enters the stopline.
     * @param entity the entering agent.
     */
    void onTrainEnter(T entity);

    /**
     * Action called when agent exits the stopline.
     * @param entity the exiting agent.
     */
    void onTrainExit(T entity);

}
