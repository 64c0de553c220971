package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * The traffic of a model's line-guided transporters: the routes they follow while their send-to
 * command is active, the paths and restricted areas these routes hold, and whether a transporter
 * may go on to the next element of its route.
 */
class MHLContext implements Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient MHLSettings settings;
	private final LineGuidedTrafficRouteController routeController = new LineGuidedTrafficRouteController(this);
	private final LineGuidedTrafficCollisionController collisionController = new LineGuidedTrafficCollisionController(this);

	MHLContext(MHLSettings settings) {
		this.settings = settings;
	}

	/**
	 * The settings, which hold the level systems, the restricted areas and the transporter control
	 * of the model.
	 */
	MHLSettings getRegistry() {
		return settings;
	}

	LineGuidedTrafficRouteController getRouteController() {
		return routeController;
	}

	/**
	 * The transporter's send-to command has started: its route from the current movement on is
	 * registered, and the line-guided controller of its level sets it moving.
	 */
	void activate(Agent agent) {
		LineGuidedCommand command = (LineGuidedCommand) AgentCommands.of(agent).getCommand(ICommand.CommandType.LINE_GUIDED_SEND_TO);
		routeController.addRoute(agent, command.getRouteData(), null, command.getIndex());
		collisionController.register(agent);
		LevelSystem levelSystem = settings.getLevelSystem(agent.getLevel());
		// an agent already on the level is not added again
		levelSystem.addAgent2(agent);
		LineGuidedMovementController controller = levelSystem.getLineGuidedController();
		controller.reenterAgent((LineGuidedMotion) AgentBinding.of(agent).getMovementData());
		controller.processAgent(agent);
		settings.scheduleFreeSpaceUpdate();
	}

	void deactivate(Agent agent) {
		routeController.removeRoute(agent);
		collisionController.remove(agent);
	}

	/**
	 * The transporter has moved on to the movement with this index: the movements before it are
	 * released.
	 */
	void updateAgentIndex(Agent agent, int index) {
		if (routeController.getRoute(agent) != null) {
			routeController.advanceRoute(agent, index);
		}
	}

	/**
	 * Whether the transporter may move on to the next movement of its route. One without a
	 * registered route always may.
	 */
	boolean canProceed(Agent agent) {
		return routeController.getRoute(agent) == null || collisionController.canProceed(agent);
	}

	/**
	 * The restricted-area crossings of the transporter's current movement, in route order.
	 */
	List<LineGuidedTrafficRouteController.IntersectionPoint> getAreaEvents(Agent agent) {
		LineGuidedTrafficRouteController.AgentRoute route = routeController.getRoute(agent);
		return route == null ? Collections.emptyList() : route.getCurrentIntersections();
	}

	LineGuidedTrafficCollisionController.CollisionStatus getConflictState(Agent agent) {
		return collisionController.getStatus(agent);
	}

	/**
	 * The transporters whose routes keep this one waiting.
	 */
	List<Agent> getBlockingAgents(Agent agent) {
		return collisionController.getBlockingAgents(agent);
	}
}
