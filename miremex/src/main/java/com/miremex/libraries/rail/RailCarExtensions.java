package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;

/**
 * The rail car of an agent as the other parts of the library reach it: it gives the agent its
 * {@link RailCarExtension} (made at the first request) and hands the events of the rail yard and
 * of the train on to it.
 */
final class RailCarExtensions {

	static {
		AgentExtensionFactory.register(RailCarExtension.class, new AgentExtensionFactory<RailCarExtension>() {
			@Override
			public RailCarExtension create(Agent agent) {
				return new RailCarExtension(agent);
			}
		});
	}

	private RailCarExtensions() {
	}

	static RailCarExtension get(Agent car) {
		return car.ext(RailCarExtension.class);
	}

	static RailCarExtension of(Agent car) {
		return get(car);
	}

	static RailCarExtension getExtension(Agent car) {
		return get(car);
	}

	/** The agent that reports the car's errors: its rail yard, or the car itself outside a yard. */
	static Agent getOwnerOf(Agent car) {
		RailYard_xjal<?> yard = get(car).getYard();
		return yard != null ? yard : car;
	}

	static Agent getTrainOf(Agent car) {
		return get(car).getTrain();
	}

	static boolean getDirection(Agent car) {
		return get(car).getDirection();
	}

	static Agent getCoupledCar(Agent car, boolean front) {
		return get(car).getCoupledCar(front);
	}

	static Agent getCoupled(Agent car, boolean front) {
		return getCoupledCar(car, front);
	}

	static double carLengthOf(Agent car) {
		return get(car).getLength();
	}

	static Object getPendingCallback(Agent car) {
		return get(car).getPendingCallback();
	}

	static void highlight(Agent car, boolean highlight) {
		get(car).highlight(highlight);
	}

	static void setSpeedOf(Agent car, double speed) {
		get(car).setCurrentSpeed(speed);
	}

	static void setTarget(Agent car, RailTrackImpl track, double offset) {
		get(car).setTarget(track, offset);
	}

	static void startMoving(Agent car, boolean forward) {
		get(car).startMoving(forward);
	}

	static void halt(Agent car, boolean cancelTarget) {
		get(car).halt(cancelTarget);
	}

	static void releaseCar(Agent car) {
		get(car).leaveTrain();
	}

	static void rescheduleHit(Agent car) {
		get(car).scheduleHitEvent();
	}

	static void onCarsHit(Agent car, int side, Agent other, int otherSide) {
		get(car).onHitCar(side, other, otherSide);
	}

	static void onCallback(Agent car) {
		get(car).fireCallback();
	}

	static void onArrivedAtTarget(Agent car) {
		get(car).fireTargetReached();
	}
}
