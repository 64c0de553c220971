package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

/**
 *  Markup element to which a traffic light signal can be assigned.
 */
public interface ISignalable {

	/**
	 * Sets the signal that is assigned to the markup element.
	 */
	void setSignal(TrafficLightSignal value);

	/**
	 * Returns the signal that is assigned to the markup element.
	 */
	TrafficLightSignal getSignal();

	/**
	 * Internal hook that attaches a SignalChangeListener to this element.
	 */
	@MireMexInternalAPI
	void registerListener(SignalChangeListener listener);
}
