package com.miremex.objectmodel.elements;

/**
 * How the model connects to the Omniverse scene of its connector.
 */
public enum OmniverseConnectionMode {
	/** Through the connector plugin of the IDE. */
	PLUGIN
}
