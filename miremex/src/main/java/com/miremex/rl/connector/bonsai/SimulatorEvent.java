/*
 * Holds one simulator event as public fields that Jackson fills from JSON, with a separate field
 * for each kind of payload; JSON properties without a matching field are ignored instead of
 * failing deserialization.
 */
package com.miremex.rl.connector.bonsai;

import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Helper class, that bundles all event types together.
 *
 * @param <T> action
 * @param <Y> configuration
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimulatorEvent<T extends Action, Y extends Configuration> {

	public SimulatorEventType type;

	public String sessionId;
	
	public int sequenceId;

	/**
	 * The generic parameters let the episode payloads carry the caller's own configuration and
	 * action types.
	 */
	public EpisodeStartData<Y> episodeStart;
	public EpisodeStepData<T> episodeStep;
	public EpisodeFinishData episodeFinish;

	public PlaybackStartData playbackStart;
	public PlaybackStepData playbackStep;
	public PlaybackFinishData playbackFinish;
	
	public IdleData idle;

	public UnregisterData unregister;
	
	/**
	 * Typed as Object, so Jackson accepts whatever JSON shape this property carries without a
	 * dedicated class.
	 */
	public Object registered;
	
	@Override
	public String toString() {
		// Appends every field, null payloads included, so a logged event shows which payloads were
		// filled.
		return new StringBuilder("SimulatorEvent [type=").append(type).append(", sessionId=").append(sessionId)
				.append(", sequenceId=").append(sequenceId).append(", episodeStart=").append(episodeStart)
				.append(", episodeStep=").append(episodeStep).append(", episodeFinish=").append(episodeFinish)
				.append(", playbackStart=").append(playbackStart).append(", playbackStep=").append(playbackStep)
				.append(", playbackFinish=").append(playbackFinish).append(", idle=").append(idle)
				.append(", unregister=").append(unregister).append(", registered=").append(registered)
				.append("]").toString();
	}
}
