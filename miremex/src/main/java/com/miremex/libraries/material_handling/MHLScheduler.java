package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.routing.PathMovementDirection;

import java.io.Serializable;

/**
 * Plans the next event of each item on a transporter path from its current motion: the head
 * reaching the next action's offset, reaching the destination of the agent's move, or closing up
 * to the item ahead. Each new plan replaces the item's pending one.
 */
class MHLScheduler implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Meters; closer than this counts as touching. */
	private static final double TOLERANCE = 0.0001;

	@MireMexCustomSerialization
	private final transient TransporterPathController_xjal<?> controller;

	MHLScheduler(TransporterPathController_xjal<?> controller) {
		this.controller = controller;
	}

	void schedule(TransporterPathItem item) {
		double velocity = item.getLocationOffset();
		double acceleration = item.getLocationFactor();
		double head = item.getHeadOffset();
		double delay = Double.POSITIVE_INFINITY;
		Runnable action = null;

		PathAction pathAction = item.getFirstAction();
		if (pathAction != null) {
			double t = timeToCover(velocity, acceleration, pathAction.getOffset() - head);
			if (t < delay) {
				delay = t;
				action = () -> {
					item.removeFirstAction();
					pathAction.execute();
					schedule(item);
				};
			}
		}

		OffsetPathHolder holder = item.getMoveToCommand();
		if (holder != null && (velocity != 0 || acceleration != 0)) {
			double t = timeToCover(velocity, acceleration, holder.getLocation().getOffset() - head);
			if (t < delay) {
				delay = t;
				action = () -> controller.alignToLocation(item);
			}
		}

		TransporterPathItem obstacle = item.getDirection() == PathMovementDirection.FORWARD ? item.getPrevious() : item.getNext();
		if (obstacle != null) {
			double gap = item.getDirection() == PathMovementDirection.FORWARD
					? obstacle.getPosition() - obstacle.getLength() - item.getPosition() - item.getLengthMeters()
					: item.getHeadOffset() - obstacle.getPosition() - item.getLengthMeters();
			if (gap > TOLERANCE) {
				// The gap closes at the speed and acceleration of the item relative to the obstacle.
				double sign = item.getDirection() == PathMovementDirection.FORWARD ? 1 : -1;
				double t = timeToCover(sign * (velocity - obstacle.getLocationOffset()),
						sign * (acceleration - obstacle.getLocationFactor()), gap);
				if (t < delay) {
					delay = t;
					action = () -> controller.alignToNeighbor(item);
				}
			}
		}

		if (action == null) {
			item.cancelCurrentHandle();
			return;
		}
		ItemEvent event = new ItemEvent(action);
		item.replaceHandle(event);
		controller.getSettings().getEventExecutor().schedule(delay, event);
	}

	/**
	 * The earliest time (s) from now at which a motion with the given speed and acceleration has
	 * covered the signed distance; infinity if it never does.
	 */
	static double timeToCover(double velocity, double acceleration, double distance) {
		if (distance == 0) {
			return 0;
		}
		if (acceleration == 0) {
			double t = velocity == 0 ? -1 : distance / velocity;
			return t >= 0 ? t : Double.POSITIVE_INFINITY;
		}
		double discriminant = velocity * velocity + 2 * acceleration * distance;
		if (discriminant < 0) {
			return Double.POSITIVE_INFINITY;
		}
		double root = Math.sqrt(discriminant);
		double t1 = (-velocity - root) / acceleration;
		double t2 = (-velocity + root) / acceleration;
		double t = Math.min(t1, t2);
		if (t < 0) {
			t = Math.max(t1, t2);
		}
		return t >= 0 ? t : Double.POSITIVE_INFINITY;
	}

	private static class ItemEvent extends EventExecutor.ScheduledTask {
		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		private final transient Runnable action;

		ItemEvent(Runnable action) {
			this.action = action;
		}

		@Override
		public void execute() {
			action.run();
		}
	}
}
