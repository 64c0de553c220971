/*
 * Lists the simulator event kinds; each constant stores a label string identical to its own
 * constant name, kept in a private field.
 */
package com.miremex.rl.connector.bonsai;

public enum SimulatorEventType {

	Registered("Registered"),

	Idle("Idle"),

	EpisodeStart("EpisodeStart"),

	EpisodeStep("EpisodeStep"),

	EpisodeFinish("EpisodeFinish"),

	PlaybackStart("PlaybackStart"),

	PlaybackStep("PlaybackStep"),

	PlaybackFinish("PlaybackFinish"),

	Unregister("Unregister");

	private String label;

	private SimulatorEventType(final String label) {
		this.label = label;
	}

}
