package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.Node;

/**
 * A transporter's crossing of a node, from an offset on the path it comes from to an offset on the
 * path it leaves by. It stands among the agent's commands while the node controller moves the
 * agent across the node.
 */
class AgentMovement implements ICommand {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	final transient Agent agent;
	@MireMexCustomSerialization
	final transient Node node;
	final LocationPathOffset source;
	final LocationPathOffset target;
	private boolean started;

	AgentMovement(Agent agent, Node node, LocationPathOffset source, LocationPathOffset target) {
		this.agent = agent;
		this.node = node;
		this.source = source;
		this.target = target;
	}

	/**
	 * The agent is in the node from now on; the others that wait at the node check again.
	 */
	void start() {
		started = true;
		TransporterNodeController_xjal controller = getController();
		controller.addAgent(agent);
		controller.getSettings().getTrafficControl().onNodeEnter(node, agent);
	}

	boolean isStarted() {
		return started;
	}

	/**
	 * Whether the agent has left the path it came from and crosses the node.
	 */
	boolean isReady() {
		return getController().getExitedAgents().contains(agent);
	}

	/**
	 * Lets the requests that wait to enter the node check again.
	 */
	void retry() {
		getController().notifyListeners();
	}

	private TransporterNodeController_xjal getController() {
		return ((NodeDescriptor<?>) node.getMaterialLibraryDescriptor()).getController();
	}

	@Override
	public CommandType getType() {
		return CommandType.TRANSPORTER_NODE_TRANSFER;
	}

	@Override
	public String toString() {
		return String.format("%s {agent=%s, node=%s, source=%s, target=%s}", getClass().getSimpleName(), agent, node, source, target);
	}
}
