/*
 * Moves a line-guided transporter along the route of its current send-to command, one movement at
 * a time. update first syncs RouteInfo with the command, passing each movement the agent has
 * driven past, then places the transporter at the matching point on the route. RouteInfo holds the
 * route, the active movement index and its start offset, pending restricted-area crossings, and
 * the timed events for the next crossing and for the end of the active movement. When those events
 * fire, they edit this shared state and ask the controller to process the agent again. Port
 * movements stop route tracking and are passed to the command to handle.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.PortMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.level_system.RestrictedAreaData;
import com.miremex.libraries.modules.level_system.RestrictedAreaIntersectionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import static com.miremex.engine.AgentConstants.METER;
import static com.miremex.engine.AgentConstants.SECOND;

/**
 * Route processor for line-guided transporters
 */
public class LineGuidedRouteProcessor implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so default serialization skips the controller; the annotation marks it for the
	 * engine's own serialization.
	 */
	@MireMexCustomSerialization
	private final transient LineGuidedMovementController controller;

	LineGuidedRouteProcessor(LineGuidedMovementController controller) {
		this.controller = controller;
	}

	/**
	 * Recalculates agent route and updates transporter position
	 */
	void update(LineGuidedMotion motion) {
		// The route must be refreshed first so the location sync uses the current active movement
		// and offset.
		refreshRoute(motion);
		motion.getRouteInfo().syncTransporterLocation();
	}

	/**
	 * Synchronizes route info with the current send-to command and advances
	 * the agent when its active movement is reached.
	 */
	private void refreshRoute(LineGuidedMotion motion) {
		RouteInfo info = motion.getRouteInfo();
		LineGuidedCommand command = motion.getRouteInfo().getSendToCommand();

		// With no command, or a finished one, all route state is cleared; reset also cancels
		// pending events.
		if (command == null || command.isFinished()) {
			info.reset();
			return;
		}

		// While the command sits on a port movement, route tracking is dropped; advanceMovement
		// hands ports to command.processPort.
		if (command.getMovement() instanceof PortMovement) {
			info.reset();
			return;
		}

		RouteData data = command.getRouteData();
		// Compares references: a different RouteData object rebuilds everything through setRoute,
		// while the same route with a new command index only moves the active movement.
		if (info.getRouteData() != data) {
			info.setRoute(data, command.getIndex());
		}
		else if (info.getActiveIndex() != command.getIndex()) {
			info.setActiveIndex(command.getIndex());
		}
		if (info.isActiveMovementReached()) {
			// The scheduler may refuse to let the agent go on; the agent is then held, which also
			// stops event scheduling until release clears the flag.
			if (getScheduler().canProceed(motion.getAgent())) {
				advanceMovement(motion);
			}
			else {
				info.setHeld(true);
			}
		}
	}

	/**
	 *	Advances agent to the next movement
	 */
	private void advanceMovement(LineGuidedMotion motion) {
		// Sends any crossings still pending on the movement being left, so none are lost if their
		// timed events have not fired.
		notifyRestrictedAreas(motion);
		Agent agent = motion.getAgent();

		LineGuidedCommand command = motion.getRouteInfo().getSendToCommand();
		IMovement movement = command.getMovement();

		// Fixes the location at the end of the old movement before the command index changes.
		motion.getRouteInfo().syncTransporterLocation();

		// advance command
		command.advance();

		IMovement newMovement = command.getMovement();

		INetworkMarkupElement currentElement = movement.getNetworkElement();

		// After the last movement the new element is null, so the agent only exits the current
		// element.
		INetworkMarkupElement newElement = newMovement == null ? null : newMovement.getNetworkElement();

		// The scheduler is told the new index before the agent exits or enters any network
		// element.
		getScheduler().updateAgentIndex(agent, command.getIndex());

		// Exit and enter are only signalled when the agent crosses onto a different node or path;
		// consecutive movements on one element signal nothing.
		if (currentElement != newElement) {
			if (currentElement instanceof Node) {
				getTransporterControl().exitNode(agent, (Node) currentElement);
			}
			else if (currentElement instanceof Path) {
				getTransporterControl().exitPath(agent, (Path) currentElement);
			}
			// The network node is set only when the new element is a node; on a path or past the
			// end it is set to null.
			TransporterExtension.ext(agent).setNetworkInternal(agent.getNetwork(), newElement instanceof Node ? (Node) newElement : null, null);

			if (newElement instanceof Node) {
				getTransporterControl().enterNode(agent, (Node) newElement);
			}
			else if (newElement instanceof Path) {
				getTransporterControl().enterPath(agent, (Path) newElement);
			}
		}

		motion.getRouteInfo().syncTransporterLocation();

		// Finishing the command here makes the next refreshRoute reset the route info.
		if (command.isFinished()) {
			command.complete();
		}

		if (command.getMovement() instanceof PortMovement) {
			command.processPort();
		}

		// Recurses so that, if the agent has already covered more than one movement, each is
		// passed in turn until one is not yet reached or the agent is held.
		refreshRoute(motion);
	}

	/**
	 * Notifies restricted areas on the route that the agent is ready to enter or exit them.
	 */
	private void notifyRestrictedAreas(LineGuidedMotion motion) {
		RouteInfo info = motion.getRouteInfo();
		AgentRemovalInfo removalInfo = AgentRemovalInfo.of(motion.getAgent());

		for (LineGuidedTrafficRouteController.IntersectionPoint event : info.getAreaEvents()) {
			// Only area intersections carry an area; other intersection points are skipped.
			if (!(event instanceof LineGuidedTrafficRouteController.AreaIntersection areaEvent)) continue;

			AreaNode<Agent> areaNode = areaEvent.getRestrictedAreaData().getAreaNode();
			switch (areaEvent.getType()) {
				case ENTER:
					// Enter is signalled only if the agent is not already inside the area and the
					// area is not listed in the agent's removal info.
					if (!areaNode.contains(motion.getAgent()) && !removalInfo.getAreaNodes().contains(areaNode)) {
						areaNode.notifyReadyToEnter(motion.getAgent());
					}
					break;
				case EXIT:
					// Exit is signalled only for an area that holds the agent, so repeated notices
					// do nothing.
					if (areaNode.contains(motion.getAgent())) areaNode.notifyReadyToExit(motion.getAgent());
					break;
				default:
			}
		}
	}

	MHLContext getScheduler() {
		return controller.getSettings().getMhlContext();
	}

	TransporterControl getTransporterControl() {
		return controller.getSettings().getTransporterControl();
	}

	/**
	 * Timed to fire when the agent should reach the end of its active movement; it makes the
	 * controller process the agent again.
	 */
	private static class RouteUpdateEvent extends EventExecutor.ScheduledEvent {
		final LineGuidedMotion owner;

		private RouteUpdateEvent(LineGuidedMotion owner) {
			this.owner = owner;
		}

		@Override
		void execute() {
			owner.getController().processAgent(owner.getAgent());
		}
	}

	/**
	 * Route tracking state for one motion, kept in step with the send-to command by refreshRoute.
	 */
	static class RouteInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		private final transient LineGuidedMotion owner;

		private RouteData routeData = null;
		/**
		 * -1 means no active movement; getActiveMovement then returns null.
		 */
		private int activeIndex = -1;
		/**
		 * Distance in meters from the start of the route to the start of the active movement.
		 */
		private double activeOffset = 0d;
		/**
		 * Crossings loaded for the active movement; only the head is ever scheduled, and it is
		 * removed once it fires.
		 */
		private final LinkedList<LineGuidedTrafficRouteController.IntersectionPoint> areaEvents = new LinkedList<>();
		private boolean held = false;
		private boolean hasPortMovements;
		/**
		 * Null until the first port is found; hasPortMovements is true exactly when this list
		 * exists.
		 */
		private List<PortPoint> portMovements;
		/**
		 * Events that can still fire; they are cancelled before every reschedule so that no stale
		 * event runs.
		 */
		private final List<EventExecutor.ScheduledEvent> scheduledEvents = new ArrayList<>();

		RouteInfo(LineGuidedMotion owner) {
			this.owner = owner;
		}

		/**
		 * Clears held status
		 */
		void release() {
			this.held = false;
		}

		/**
		 * With the index at -1, the scheduleEvents call below only cancels pending events.
		 */
		private void reset() {
			routeData = null;
			portMovements = null;
			hasPortMovements = false;
			setActiveIndex(-1);
			held = false;
			owner.getMotionState().reset();
			syncTransporterLocation();
			scheduleEvents();
		}

		LineGuidedMotion getOwner() {
			return owner;
		}

		RouteData getRouteData() {
			return routeData;
		}

		private void setRoute(RouteData routeData, int index) {
			reset();
			this.routeData = routeData;
			setActiveIndex(index);
			// The motion state's base distance starts at the active movement's offset, so total
			// distance is measured from the start of the route.
			owner.getMotionState().setBaseDistance(activeOffset);
			syncTransporterLocation();
			scheduleEvents();
			collectPortMovements();
		}

		private void collectPortMovements() {
			double totalLength = 0d;
			for (int i = 0; i < routeData.getMovements().size(); i++) {
				IMovement movement = routeData.getMovements().get(i);
				if (movement instanceof PortMovement) {
					if (!hasPortMovements) {
						hasPortMovements = true;
						portMovements = new ArrayList<>();
					}
					// Each point records its index and the summed length of all movements before
					// it, e.g. lengths 5 and 3 followed by a port give a distance of 8 at index 2.
					portMovements.add(new PortPoint((PortMovement) movement, totalLength, i));
				}
				totalLength += movement.distance(AgentConstants.METER);
			}
		}

		boolean isBlocked() {
			// Blocked while held, or while the agent still has areas listed in its removal info.
			return held || !AgentRemovalInfo.of(owner.getAgent()).getAreaNodes().isEmpty();
		}

		private void setHeld(boolean held) {
			this.held = held;
			syncTransporterLocation();
			scheduleEvents();
		}

		void onRestrictedAreaChanged(RestrictedAreaData data) {
			syncTransporterLocation();
			scheduleEvents();
		}

		/**
		 * Unlike syncTransporterLocation, the bound location is replaced only when the new
		 * location stays in the same space, level and network as the old one.
		 */
		void applyRouteLocation() {
			AgentBinding holder = AgentBinding.of(owner.getAgent());

			IRouteLocation locationBefore = holder.getLocation();
			IRouteLocation locationAfter = computeCurrentLocation();

			if (locationAfter != null && locationBefore != null
					&& locationAfter.getSpace() == locationBefore.getSpace()
					&& locationAfter.getLevel() == locationBefore.getLevel()
					&& locationAfter.getNetwork() == locationBefore.getNetwork()) {
				holder.setLocation(locationAfter);
			}

			updatePosition();
		}

		private void syncTransporterLocation() {
			IRouteLocation location = computeCurrentLocation();
			if (location != null) {
				AgentBinding.of(owner.getAgent()).setLocation(location);
			}
			updatePosition();
		}

		/**
		 * The position is read from the whole route at the total distance, and it is applied only
		 * when the agent is in the same space, level and network as that location.
		 */
		private void updatePosition() {
			Agent agent = owner.getAgent();
			IRouteLocation location = getRouteLocation();

			if (location != null
					&& agent.getSpace() == location.getSpace()
					&& agent.getLevel() == location.getLevel()
					&& agent.getNetwork() == location.getNetwork()) {
				agent.setPosition(location.getPosition());
			}
		}

		private IRouteLocation computeCurrentLocation() {
			IMovement movement = getActiveMovement();
			if (movement == null) return null;
			// Offset into the active movement; e.g. a total of 12 m with an active offset of 10 m
			// gives 2 m.
			double distance = owner.getMotionState().getTotalDistance() - activeOffset;

			// Clamped to the movement; with a 4 m movement, a total of 15 m gives 4 m.
			if (distance < 0) {
				distance = 0d;
			}
			else if (distance > movement.distance(METER)) {
				distance = movement.distance(METER);
			}

			IRouteLocation location = movement.getLocationAtOffset(distance, METER, null);
			// At the end of the movement, the rotation is taken from the start of the next
			// movement, so the transporter already faces the way it will move.
			if (distance == movement.distance(METER)) {
				IMovement nextMovement = getNextMovement();
				if (nextMovement != null) {
					IRouteLocation nextLocation = nextMovement.getLocationAtOffset(0, METER);
					location = movement.getLocationAtOffset(distance, METER, null);
					location.getPosition().rotation = nextLocation.getPosition().rotation;
				}
			}

			return location;
		}

		IRouteLocation getRouteLocation() {
			if (routeData == null) return null;
			return routeData.getLocationAtOffset(owner.getMotionState().getTotalDistance(), METER, null);
		}

		LineGuidedCommand getSendToCommand() {
			return ((LineGuidedCommand) AgentCommands.of(owner.getAgent()).getCommand(ICommand.CommandType.LINE_GUIDED_SEND_TO));
		}

		IMovement getActiveMovement() {
			return routeData != null && activeIndex >= 0
					? routeData.getMovement(activeIndex) : null;
		}

		IMovement getNextMovement() {
			if (routeData == null) return null;
			int nextIndex = activeIndex + 1;
			// Null when the active movement is the last one, or when no movement is active (-1 + 1
			// = 0 still indexes the first).
			return nextIndex < routeData.size() ? routeData.getMovement(nextIndex) : null;
		}

		int getActiveIndex() {
			return activeIndex;
		}

		private void setActiveIndex(int activeIndex) {
			clearAreaEvents();
			this.activeIndex = activeIndex;
			this.activeOffset = 0d;

			if (activeIndex >= 0) {
				// The offset is the route distance up to the active movement; a NaN result is
				// taken as a bad index and raises an exception.
				activeOffset = RouteDataHelper.getDistanceToMovement(routeData, getActiveMovement());
			}

			if (Double.isNaN(activeOffset)) {
				throw new TransporterFleet.TransporterFleetException(owner.getAgent(), "Incorrect active movement index");
			}

			// The crossings for the new movement are loaded before events are scheduled, so the
			// next crossing gets timed.
			loadAreaEvents();
			syncTransporterLocation();
			scheduleEvents();
		}

		double getActiveOffset() {
			return activeOffset;
		}

		private boolean isActiveMovementReached() {
			if (getActiveMovement() == null) return false;
			double intersectionOffset = activeOffset + getActiveMovement().distance(METER);

			// With an offset of 10 m and a 4 m movement, the movement counts as reached once the
			// total distance is at least 14 m.
			if (owner.getMotionState().getTotalDistance() >= intersectionOffset) {
				return true;
			}
			return false;
		}

		double getDistanceTo(LengthUnits units) {
			double current = owner.getMotionState().getTotalDistance();

			if (routeData == null)
				throw new TransporterFleet.TransporterFleetException(owner.getAgent(), "Cannot calculate distance to target if there is no command");
			double distance = routeData.distance(METER);
			// What is left of the route, e.g. a 50 m route after 20 m gives 30 m, converted to the
			// requested units.
			return METER.convertTo(distance - current, units);
		}

		private double getSimulationTime(TimeUnits units) {
			return owner.getController().getElapsed(units);
		}

		private void clearScheduledEvents() {
			scheduledEvents.forEach(e -> e.cancel());
			scheduledEvents.clear();
		}

		private void scheduleEvents() {
			clearScheduledEvents();

			LineGuidedMotionProcessor.MotionState state = owner.getMotionState();
			MotionSegment segment = state.getMotion();
			// Nothing is scheduled when no movement is active, the motion segment has already
			// finished, or the agent is blocked.
			if (getActiveMovement() == null || segment.isFinishedAt(getSimulationTime(SECOND)) || isBlocked()) {
				return;
			}

			if (!areaEvents.isEmpty()
					&& areaEvents.getFirst() instanceof LineGuidedTrafficRouteController.AreaIntersection areaEvent) {
				// The event offset is compared with the distance covered inside the active
				// movement, since both are measured from its start.
				double distanceToEvent = areaEvent.getOffset(METER)
						- (state.getTotalDistance() - activeOffset);

				if (distanceToEvent > 0) {
					double timeToEvent = segment.timeToCover(getSimulationTime(SECOND), distanceToEvent);

					// A time that is infinite, NaN or negative means the segment never covers the
					// distance, so no event is scheduled.
					if (Double.isFinite(timeToEvent) && timeToEvent >= 0) {
						RestrictedAreaEvent scheduledEvent = new RestrictedAreaEvent(owner, areaEvent);
						owner.getController().getSettings().getEventExecutor().scheduleIn(timeToEvent, scheduledEvent);
						scheduledEvents.add(scheduledEvent);
					}
				} else {
					// Event is positioned at the vehicle position, so rather than time we use zero delay here.
					RestrictedAreaEvent scheduledEvent = new RestrictedAreaEvent(owner, areaEvent);
					owner.getController().getSettings().getEventExecutor().scheduleIn(0, scheduledEvent);
					scheduledEvents.add(scheduledEvent);
				}
			}

			// schedule movement completion
			double remainingDistance = (activeOffset + getActiveMovement().distance(METER) + 1e-4) - state.getTotalDistance();

			// The extra 1e-4 m puts the event just past the movement end, e.g. offset 10 plus
			// length 4 at total 12 gives 2.0001 m, so the >= test in isActiveMovementReached holds
			// when it fires.
			if (remainingDistance >= 0) {
				double timeToStop = segment.timeToCover(getSimulationTime(SECOND), remainingDistance);

				if (!Double.isFinite(timeToStop) || timeToStop < 0) return;

				RouteUpdateEvent scheduledEvent = new RouteUpdateEvent(owner);
				owner.getController().getSettings().getEventExecutor().scheduleIn(timeToStop, scheduledEvent);
				scheduledEvents.add(scheduledEvent);
			}
		}

		List<LineGuidedTrafficRouteController.IntersectionPoint> getAreaEvents() {
			return areaEvents;
		}

		private void clearAreaEvents() {
			areaEvents.clear();
		}

		private void loadAreaEvents() {
			clearAreaEvents();
			// The crossing list comes from the scheduler, reading the agent's current state.
			List<LineGuidedTrafficRouteController.IntersectionPoint> events = owner.getController().getSettings().getMhlContext()
					.getAreaEvents(owner.getAgent());
			areaEvents.addAll(events);
		}

		void rescheduleEvents() {
			scheduleEvents();
		}

		boolean hasPortMovementsOnRoute() {
			return hasPortMovements;
		}

		List<PortPoint> getPortMovements() {
			// Returned read-only; an empty list when the route has no ports.
			return portMovements == null ? Collections.emptyList() : Collections.unmodifiableList(portMovements);
		}

		/**
		 * Gives the ports with distance in [startOffset, endOffset), e.g. ports at 2, 5 and 9 with
		 * a range of 3 to 9 give only the port at 5.
		 */
		List<PortPoint> getPortMovementsBetween(double startOffset, double endOffset) {
			if (!hasPortMovements) return Collections.emptyList();

			int startIndex = 0;
			int endIndex;

			// The list is in route order with a running distance, so checking the last and first
			// points rules out a range that misses every port.
			if (portMovements.get(portMovements.size() - 1).getDistance() < startOffset) {
				return Collections.emptyList();
			}

			if (portMovements.get(0).getDistance() > endOffset) {
				return Collections.emptyList();
			}

			while (startIndex < portMovements.size()) {
				PortPoint point = portMovements.get(startIndex);
				if (point.getDistance() >= startOffset) break;
				startIndex++;
			}

			endIndex = startIndex;
			while (endIndex < portMovements.size()) {
				PortPoint point = portMovements.get(endIndex);
				if (point.getDistance() >= endOffset) break;
				endIndex++;
			}

			return Collections.unmodifiableList(portMovements.subList(startIndex, endIndex));
		}

		/**
		 * Returns the first port in route order that is at or after from and whose movement index
		 * is at least startIndex, or null.
		 */
		PortPoint findPortMovement(double from, int startIndex) {
			if (!hasPortMovements) return null;

			if (portMovements.get(portMovements.size() - 1).getDistance() < from) {
				return null;
			}

			for (int i = 0; i < portMovements.size(); i++) {
				PortPoint portPoint = portMovements.get(i);
				if (portPoint.getDistance() >= from && portPoint.getIndex() >= startIndex) {
					return portPoint;
				}
			}

			return null;
		}
	}

	/**
	 * Fires when the agent should reach an area crossing; it signals the area, then lets the
	 * agent's route state move on.
	 */
	private static class RestrictedAreaEvent extends EventExecutor.ScheduledEvent {
		@MireMexCustomSerialization
		private final transient LineGuidedMotion owner;
		@MireMexCustomSerialization
		private final transient LineGuidedTrafficRouteController.AreaIntersection area;

		RestrictedAreaEvent(LineGuidedMotion owner, LineGuidedTrafficRouteController.AreaIntersection area) {
			this.owner = owner;
			this.area = area;
		}

		@Override
		void execute() {
			switch (area.getType()) {
				case ENTER:
					enterArea();
					break;
				case EXIT:
					exitArea();
					break;
				default:
			}
			// Removing the crossing lets the next scheduleEvents time the following crossing.
			owner.getRouteInfo().getAreaEvents().remove(area);
			owner.getRouteInfo().scheduleEvents();
			// Processing the agent again lets it react at once to the area's new state.
			owner.getController().processAgent(owner.getAgent());
		}

		private void enterArea() {
			if (getAreaNode().contains(owner.getAgent())) return;
			getAreaNode().notifyReadyToEnter(owner.getAgent());
		}

		private void exitArea() {
			if (!getAreaNode().contains(owner.getAgent())) return;
			getAreaNode().notifyReadyToExit(owner.getAgent());
		}

		private AreaNode<Agent> getAreaNode() {
			return getRestrictedArea().getAreaNode();
		}

		private RestrictedAreaData getRestrictedArea() {
			return area.getRestrictedAreaData();
		}
	}

	/**
	 * A port movement on the route, with its movement index and its distance from the route start.
	 */
	static class PortPoint implements Serializable {
		private double distance;
		private int index;
		private PortMovement movement;

		private PortPoint(PortMovement movement, double distance, int index) {
			this.index = index;
			this.distance = distance;
			this.movement = movement;
		}

		double getDistance() {
			return distance;
		}

		int getIndex() {
			return index;
		}

		PortMovement getMovement() {
			return movement;
		}
	}
}
