package com.miremex.engine;

/**
 * The network types of agents
 */
final class NetworkTypes {

	private NetworkTypes() {
	}

	/** The network of an environment that sets none: links are made by the model */
	static final NetworkType DEFAULT = NetworkType.NETWORK_USER_DEFINED;
}
