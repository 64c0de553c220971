package com.miremex.libraries.road;

/**
 * Keys of the Road Traffic Library messages in {@link RoadResourceBundle} and its locale variants.
 */
public final class RoadLibraryMessages {

	private RoadLibraryMessages() {
	}

	public enum Key {
		PLE_SIMULATION_TIME;

		/** The bundle key of the message. */
		public String getKey() {
			return name();
		}
	}
}
