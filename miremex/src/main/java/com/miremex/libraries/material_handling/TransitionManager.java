package com.miremex.libraries.material_handling;

import static com.miremex.engine.markup.ConveyorDirection.CONVEYOR_BACKWARD;
import static com.miremex.engine.markup.ConveyorDirection.CONVEYOR_FORWARD;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorTransitionalNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The transitions inside a transfer table, turntable or turn station: each runs from the end of a
 * connected conveyor (its port) to the node's centre. An item enters the node on the transition of
 * the conveyor it comes from, travelling forward to the centre, and leaves on the transition of
 * the conveyor it goes to, travelling backward to that port.
 */
class TransitionManager implements Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient MHLSettings settings;

	/** One enter and one exit segment for each connected conveyor. */
	private final List<SwitchSegment> enterSegments = new ArrayList<>();

	private final List<SwitchSegment> exitSegments = new ArrayList<>();

	TransitionManager(MHLSettings settings, ConveyorTransitionalNode<?> node) {
		this.settings = settings;
		for (ConveyorPath<?> conveyor : node.getConnections()) {
			ConveyorPath<?> transition = node.getTransition(conveyor);
			Point port = transition.getStartPoint();
			Point centre = transition.getEndPoint();
			double heading = Math.atan2(centre.y - port.y, centre.x - port.x);
			// Items leave on a conveyor that starts at the node in its forward direction.
			ConveyorDirection away = conveyor.getSource() == node ? CONVEYOR_FORWARD : CONVEYOR_BACKWARD;
			enterSegments.add(new SwitchSegment(transition, conveyor, CONVEYOR_FORWARD, heading, away.reverse()));
			exitSegments.add(new SwitchSegment(transition, conveyor, CONVEYOR_BACKWARD, normalize(heading + Math.PI), away));
			ConveyorPathController_xjal<?> controller = settings.getPathController(transition);
			controller.addListener(new ReservationListener());
		}
	}

	/** The angle in (-PI, PI]. */
	private static double normalize(double angle) {
		double a = Math.IEEEremainder(angle, 2 * Math.PI);
		return a <= -Math.PI ? a + 2 * Math.PI : a;
	}

	/** The segments on which items can enter the node: those of conveyors bringing items to it. */
	Collection<SwitchSegment> getSegments() {
		List<SwitchSegment> result = new ArrayList<>();
		for (SwitchSegment segment : enterSegments) {
			ConveyorPath<?> conveyor = segment.conveyor;
			if (conveyor.isBidirectional() || conveyor.getDirection() == segment.flow) {
				result.add(segment);
			}
		}
		return result;
	}

	/** The way from one connected conveyor to another. */
	SwitchPlan getPlan(ConveyorPath<?> from, ConveyorPath<?> to) {
		SwitchSegment enter = find(enterSegments, from);
		SwitchSegment exit = find(exitSegments, to);
		return new SwitchPlan(enter, exit, normalize(exit.angle - enter.angle));
	}

	private static SwitchSegment find(List<SwitchSegment> segments, ConveyorPath<?> conveyor) {
		for (SwitchSegment segment : segments) {
			if (segment.conveyor == conveyor) {
				return segment;
			}
		}
		throw new IllegalArgumentException("Conveyor " + conveyor + " is not connected to this node");
	}

	/**
	 * The segment that continues the given one straight across the node: the exit segment after
	 * an enter segment, the enter segment before an exit segment; null if none lies opposite.
	 */
	SwitchSegment getOppositeSegment(SwitchSegment segment) {
		if (segment == null) {
			return null;
		}
		List<SwitchSegment> others = enterSegments.contains(segment) ? exitSegments : enterSegments;
		for (SwitchSegment other : others) {
			if (other.transition != segment.transition && Math.abs(normalize(other.angle - segment.angle)) < 1e-6) {
				return other;
			}
		}
		return null;
	}

	/** The listener hears of the connected conveyors' changes. */
	void addPathStateListener(ConveyorPathListener listener) {
		for (SwitchSegment segment : enterSegments) {
			ConveyorPathController_xjal<?> controller = settings.getPathController(segment.conveyor);
			controller.addListener(listener);
		}
	}

	/** The listener hears of the transitions' changes. */
	void addItemListener(ConveyorPathListener listener) {
		for (SwitchSegment segment : enterSegments) {
			ConveyorPathController_xjal<?> controller = settings.getPathController(segment.transition);
			controller.addListener(listener);
		}
	}

	/**
	 * A transition taken in one role: entering (forward, to the centre) or leaving (backward, to the
	 * port).
	 */
	class SwitchSegment implements Serializable {

		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		final transient ConveyorPath<?> transition;

		/** The connected conveyor. */
		@MireMexCustomSerialization
		final transient ConveyorPath<?> conveyor;

		/** The direction of travel on the transition. */
		final ConveyorDirection transitionDirection;

		/** The heading of travel on the transition, radians. */
		final double angle;

		/** The direction of travel on the connected conveyor. */
		final ConveyorDirection flow;

		SwitchSegment(ConveyorPath<?> transition, ConveyorPath<?> conveyor, ConveyorDirection transitionDirection,
				double angle, ConveyorDirection flow) {
			this.transition = transition;
			this.conveyor = conveyor;
			this.transitionDirection = transitionDirection;
			this.angle = angle;
			this.flow = flow;
		}

		private ConveyorPathController_xjal<?> controller() {
			return settings.getPathController(transition);
		}

		/** No item is on the transition. */
		boolean isClear() {
			return controller().isEmpty();
		}

		/** The transition is clear and no item has it reserved. */
		boolean isFree() {
			return isClear() && !reserved.contains(transition);
		}

		/** Kept for an item until an item leaves the transition. */
		void reserve() {
			reserved.add(transition);
		}

		@Override
		public String toString() {
			return "SwitchSegment{transition=" + transition + ", direction=" + transitionDirection + "}";
		}
	}

	@MireMexCustomSerialization
	private final transient List<ConveyorPath<?>> reserved = new ArrayList<>();

	private class ReservationListener implements ConveyorPathListener, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public void onItemRemoved(ConveyorPathController_xjal controller, ConveyorItem item) {
			reserved.remove(controller.markup);
		}
	}

	/** The segments an item takes through the node and the angle it turns by between them. */
	static class SwitchPlan implements Serializable {

		private static final long serialVersionUID = 1L;

		final SwitchSegment enter;

		final SwitchSegment exit;

		final double angle;

		SwitchPlan(SwitchSegment enter, SwitchSegment exit, double angle) {
			this.enter = enter;
			this.exit = exit;
			this.angle = angle;
		}
	}
}
