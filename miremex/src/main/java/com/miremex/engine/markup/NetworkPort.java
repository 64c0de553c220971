package com.miremex.engine.markup;

/**
 * Port to get access to distance and shortest paths information between various elements of the network.
 * @see Network
 *
 */
public interface NetworkPort extends MarkupPort {

	/**
	 * Returns the network this port belongs to.
	 */
	INetwork<?,?> getNetwork();

}
