package com.miremex.libraries.material_handling;

import static com.miremex.engine.AgentConstants.METER;
import static com.miremex.engine.AgentConstants.SECOND;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;

/**
 * The last phase of a line-guided controller's step: what a transporter's new motion changes is
 * passed on, one transporter after the other, once all have moved.
 */
class MovementUtil implements Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient LineGuidedMovementController controller;

	MovementUtil(LineGuidedMovementController controller) {
		this.controller = controller;
	}

	/**
	 * Tells the controller when the transporter starts or stops and places it where its route has
	 * it now.
	 */
	void apply(LineGuidedMotion motion) {
		boolean stopped = motion.getMotionState().getMotion().isStoppedAt(controller.getElapsed(SECOND));
		if (stopped != motion.isStopped()) {
			motion.setStopped(stopped);
			if (stopped) {
				controller.onAgentStop(motion);
			} else {
				controller.onAgentStart(motion);
			}
		}
		motion.getRouteInfo().applyRouteLocation();
		controller.onAgentUpdate(motion);
	}

	/**
	 * True while the movement was tracked in the scale (pixels per meter) of the agent's space.
	 */
	static boolean matches(Agent agent, MovementInfo movement) {
		return movement.isTracked() && agent.getSpace() != null && agent.getSpace().toPixels(1, METER) == movement.scale;
	}

	/**
	 * How a seen agent is followed: whether it is tracked and the scale (pixels per meter) it was
	 * tracked in.
	 */
	static class MovementInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private boolean tracked;
		private double scale = Double.NaN;

		void update(double pixelsPerMeter) {
			tracked = true;
			scale = pixelsPerMeter;
		}

		void reset() {
			tracked = false;
			scale = Double.NaN;
		}

		boolean isTracked() {
			return tracked;
		}
	}
}
