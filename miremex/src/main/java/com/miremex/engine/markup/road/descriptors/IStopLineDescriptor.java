package com.miremex.engine.markup.road.descriptors;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.descriptors.IDescriptor;

/**
 * Besides the agent, the callback receives the lane number it passed in.
 */
public interface IStopLineDescriptor<T extends Agent> extends IDescriptor {

	/**
	 * Action called when agent passes the stopline.
	 * @param entity the passing agent.
	 */
	void onCarPassed(T entity,  int lane);

}
