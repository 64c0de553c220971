package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * A base interface for all railway markup elements
 */
public interface RailMarkup extends Serializable {
	/**
	 * Returns the network that holds this element.
	 */
	RailwayNetwork getRailYard();
}
