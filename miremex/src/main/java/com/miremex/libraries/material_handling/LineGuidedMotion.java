package com.miremex.libraries.material_handling;

import static com.miremex.engine.AgentConstants.METER;
import static com.miremex.engine.AgentConstants.MPS;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Pair;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.level_system.RestrictedAreaData;
import com.miremex.libraries.modules.level_system.RestrictedAreaIntersectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * A transporter that a line-guided controller moves: its route and how far it has come along it,
 * its speed profile, and what its vision sees. The controller attaches it to the agent's
 * {@link AgentBinding} when the agent enters the level and detaches it when the agent leaves.
 */
class LineGuidedMotion implements MovementData, VisionContext {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient LineGuidedMovementController controller;
	@MireMexCustomSerialization
	private final transient Agent agent;
	private final LineGuidedRouteProcessor.RouteInfo routeInfo;
	private final LineGuidedMotionProcessor.MotionState motionState;
	private final LineGuidedVisionProcessor.VisionInfo visionInfo;
	private TransporterState lastState;
	private boolean stopped = true;

	LineGuidedMotion(LineGuidedMovementController controller, Agent agent) {
		this.controller = controller;
		this.agent = agent;
		this.motionState = new LineGuidedMotionProcessor.MotionState(this);
		this.routeInfo = new LineGuidedRouteProcessor.RouteInfo(this);
		this.visionInfo = new LineGuidedVisionProcessor.VisionInfo(agent);
	}

	@Override
	public LineGuidedMovementController getController() {
		return controller;
	}

	@Override
	public Agent getAgent() {
		return agent;
	}

	LineGuidedRouteProcessor.RouteInfo getRouteInfo() {
		return routeInfo;
	}

	LineGuidedMotionProcessor.MotionState getMotionState() {
		return motionState;
	}

	@Override
	public LineGuidedVisionProcessor.VisionInfo getVisionInfo() {
		return visionInfo;
	}

	/**
	 * The transporter's state when the controller last finished a step with it.
	 */
	TransporterState getLastState() {
		return lastState;
	}

	boolean isStopped() {
		return stopped;
	}

	void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/**
	 * Starts a step: the motion as it is now is kept, so every planning in this step starts from
	 * it.
	 */
	void prepare() {
		motionState.takeSnapshot();
	}

	/**
	 * Ends a step: the transporter's state is remembered, so an idle transporter whose state does
	 * not change is left out of the next steps.
	 */
	void commit() {
		lastState = TransporterExtension.ext(agent).getState();
	}

	/**
	 * The transporter starts again from rest where it stands.
	 */
	void restartMotion() {
		motionState.reset();
	}

	/**
	 * The restricted areas the route enters within the given distance ahead (m), each with the
	 * distance along the route (m) at which it is entered.
	 */
	List<Pair<RestrictedAreaData, Double>> getRestrictedAreasAhead(double distance) {
		List<Pair<RestrictedAreaData, Double>> areas = new ArrayList<>();
		RouteData routeData = routeInfo.getRouteData();
		LineGuidedTrafficRouteController.AgentRoute route = controller.getSettings().getMhlContext().getRouteController().getRoute(agent);
		if (routeData == null || route == null) {
			return areas;
		}
		double current = motionState.getTotalDistance();
		double start = 0;
		for (IMovement movement : routeData.getMovements()) {
			if (start > current + distance) {
				break;
			}
			for (LineGuidedTrafficRouteController.IntersectionPoint point : route.intersectionsAt(movement)) {
				if (!(point instanceof LineGuidedTrafficRouteController.AreaIntersection intersection)) {
					continue;
				}
				double at = start + intersection.getOffset(METER);
				if (intersection.getType() == RestrictedAreaIntersectionType.ENTER && at >= current && at <= current + distance) {
					areas.add(new Pair<>(intersection.getRestrictedAreaData(), at));
				}
			}
			start += movement.distance(METER);
		}
		return areas;
	}

	@Override
	public double getOffset(LengthUnits units) {
		return METER.convertTo(motionState.getTotalDistance(), units);
	}

	@Override
	public LineGuidedRouteProcessor.RouteInfo getRouteProvider() {
		return routeInfo;
	}

	@Override
	public RouteData getRouteData() {
		return routeInfo.getRouteData();
	}

	@Override
	public double getSpeed(SpeedUnits units) {
		return MPS.convertTo(motionState.getPosition(), units);
	}

	/**
	 * The controller plans the speed itself; it is told of the request.
	 */
	@Override
	public void setSpeed(double speed, SpeedUnits units) {
		controller.onSpeedChanged(this, speed, units);
	}

	@Override
	public void updatePosition() {
		routeInfo.applyRouteLocation();
	}
}
