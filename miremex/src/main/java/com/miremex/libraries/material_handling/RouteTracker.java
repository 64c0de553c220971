package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.List;

/**
 * Follows a path-guided transporter along the routes of its send-to block and tells the traffic
 * control when a route begins and ends, and which move along a path or across a node comes next.
 */
class RouteTracker implements Serializable {
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private transient BaseRoute route;

	void routeStarted(Agent agent, BaseRoute route) {
		this.route = route;
		trafficControl(agent).onSendToStart(agent, route);
		announceNext(agent, route.getCurrentIndex());
	}

	void routeFinished(Agent agent, BaseRoute route) {
		trafficControl(agent).onSendToEnd(agent, route);
		this.route = null;
	}

	void pathMoveFinished(Agent agent, OffsetPathHolder move) {
		announceNext(agent, route.getCommands().indexOf(move) + 1);
	}

	void nodeTransferFinished(Agent agent, AgentMovement movement) {
		announceNext(agent, route.getCommands().indexOf(movement) + 1);
	}

	/** Announces the first move along a path or across a node from the given step of the route on. */
	private void announceNext(Agent agent, int from) {
		List<ICommand> commands = route.getCommands();
		for (int i = from; i < commands.size(); i++) {
			ICommand command = commands.get(i);
			if (command.getType() == ICommand.CommandType.TRANSPORTER_PATH_MOVE_TO) {
				trafficControl(agent).onPathMoveToStart(agent, (OffsetPathHolder) command);
				return;
			}
			if (command.getType() == ICommand.CommandType.TRANSPORTER_NODE_TRANSFER) {
				trafficControl(agent).onNodeTransferStart(agent, (AgentMovement) command);
				return;
			}
		}
	}

	private static TransporterTrafficControl trafficControl(Agent agent) {
		return TransporterExtension.ext(agent).getFleet().getSettings().getTrafficControl();
	}
}
