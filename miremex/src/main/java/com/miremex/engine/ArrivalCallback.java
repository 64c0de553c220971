/*
 * Three notifications, each receiving the agent: destroy, cancel and arrival.
 */
package com.miremex.engine;

public interface ArrivalCallback {
	void onDestroy(Agent agent);
	void onCancel(Agent agent);
	void onArrival(Agent agent);
}
