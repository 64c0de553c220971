package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;

/**
 * The train of an agent as the other parts of the library reach it: it gives the agent its
 * {@link TrainExtension} (made at the first request) and hands on to it what the train's cars and
 * the TrainMoveTo block's events report: the first car at a switch and on a new track, the last car
 * leaving a track, the cars leaving the yard, a hit, the target reached, speed steps, braking and
 * pauses.
 */
final class TrainExtensions {

	static {
		AgentExtensionFactory.register(TrainExtension.class, new AgentExtensionFactory<TrainExtension>() {
			@Override
			public TrainExtension create(Agent agent) {
				return new TrainExtension(agent);
			}
		});
	}

	private TrainExtensions() {
	}

	static TrainExtension get(Agent train) {
		return train.ext(TrainExtension.class);
	}

	static TrainExtension of(Agent train) {
		return get(train);
	}

	static TrainExtension getExtension(Agent train) {
		return get(train);
	}

	/** The car at the front in the direction of movement. */
	static Agent getFirstCar(Agent train) {
		return get(train).getHeadCar();
	}

	/** The car at the back in the direction of movement. */
	static Agent getLastCar(Agent train) {
		return get(train).getTailCar();
	}

	/** The car at the front among those still in the yard: the next to leave it. */
	static Agent getHeadCar(Agent train) {
		return get(train).getYardTailCar();
	}

	static TrainMoveTo getMoveToBlock(Agent train) {
		return get(train).getTrainMoveTo();
	}

	static void onFirstCarAtSwitch(Agent train, RailTrackImpl track, RailSwitchImpl railSwitch) {
		get(train).onAtSwitch(track, railSwitch);
	}

	static void onFirstCarEnterTrack(Agent train, RailTrackImpl track, RailSwitchImpl railSwitch) {
		get(train).onEnterTrack(track, railSwitch);
	}

	static void onLastCarExitTrack(Agent train, RailTrackImpl track, RailTrackImpl nextTrack, RailSwitchImpl railSwitch) {
		get(train).onExitTrack(track, nextTrack, railSwitch);
	}

	static void onHeadCarExitYard(Agent train) {
		get(train).moveHeadOutOfYard();
	}

	static void onCarHit(Agent train, RailTrackImpl track) {
		get(train).onHit(track);
	}

	static void onTargetReached(Agent train) {
		get(train).onArrivedAtTarget();
	}

	static void changeSpeed(Agent train, int step, double dv, double dtsec, double vfinal) {
		get(train).continueSpeedChange(step, dv, dtsec, vfinal);
	}

	/** The train starts braking to the speed. */
	static void decelerate(Agent train, double speed) {
		get(train).changeSpeedTo(speed);
	}

	/** A paused train has come to a stop: its movement waits for resumeTrain. */
	static void onPause(Agent train) {
		get(train).stopMovement();
	}

	/** The TrainMoveTo block lets the train go. */
	static void endMove(Agent train) {
		get(train).resetTrainMoveTo();
	}
}
