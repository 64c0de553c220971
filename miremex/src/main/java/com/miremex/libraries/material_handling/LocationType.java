/*
 * Lists the kinds of location that location objects report from getType. Its helpers pick a
 * constant at random from an agent's, an experiment's or a given generator's random stream.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Experiment;

import java.util.Random;

public enum LocationType {
	
	LOCATION_CONVEYOR_OFFSET,
	LOCATION_CONVEYOR_CUSTOM_STATION,
	LOCATION_PATH_OFFSET,
	LOCATION_NODE,
	LOCATION_ATTRACTOR,
	LOCATION_XYZ,
	LOCATION_AGENT;

	public static LocationType random(Agent agent) {
		return agent.randomFrom(LocationType.class);
	}
	
	public static LocationType random(Experiment<?> experiment) {
		return experiment.randomFrom(LocationType.class);
	}
	
	public static LocationType random(Random random) {
		return com.miremex.engine.Utilities.randomFrom(LocationType.class, random);
	}
}
