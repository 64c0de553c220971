package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.ExtRootModelAgent;

/**
 * The library's shared configuration of a model, and the conversions of its exact offsets: lengths
 * in meters are held as whole nanometers.
 */
final class MHLUtils {

	private static final double NANOMETERS_PER_METER = 1e9;

	private MHLUtils() {
	}

	/**
	 * The startup configuration of the model the agent belongs to, created on first request and
	 * kept by the root agent.
	 */
	static MHLStartupConf getStartupConf(Agent agent) {
		ExtRootModelAgent root = agent.getRootAgent().ext(ExtRootModelAgent.class);
		return root.getCustomObject(MHLStartupConf.class, MHLStartupConf::new);
	}

	/**
	 * Rounds to the nearest nanometer, e.g. 1.5 m gives 1 500 000 000.
	 */
	static long toNanometers(double meters) {
		return Math.round(meters * NANOMETERS_PER_METER);
	}

	static double fromNanometers(long nanometers) {
		return nanometers / NANOMETERS_PER_METER;
	}
}
