package com.miremex.engine;

import com.miremex.engine.internal.ConnectionList;
import com.miremex.engine.internal.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of an agent in a space that every kind of space shares ({@link ExtAgentInteractive}):
 * the environment, the connections to other agents, both ways, and the messages, sent with an
 * event at the current time or delivered at once. The extensions of the particular spaces build on
 * it.
 */
abstract class InteractiveExtension extends AnimationParamsExtension implements ExtAgentInteractive {

	private static final long serialVersionUID = -1806264389914935342L;

	private Agent environment;
	private ConnectionList<Agent> connections = new ConnectionList<>();

	InteractiveExtension(Agent agent) {
		super(agent);
	}

	@Override
	public int priority() {
		return P_AGENT_WITH_SPECIFIC_SPACE;
	}

	@Override
	public Agent getEnvironment() {
		return environment;
	}

	@Override
	public void setEnvironment_xjal(Agent env) {
		environment = env;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Agent> List<T> getConnections() {
		return (List<T>) connections;
	}

	@Override
	public int getConnectionsNumber() {
		return connections.size();
	}

	@Override
	public Agent getConnectedAgent(int i) {
		return connections.get(i);
	}

	@Override
	public Agent getRandomConnectedAgent() {
		if (connections.isEmpty()) {
			return null;
		}
		return connections.get(agent.getDefaultRandomGenerator().nextInt(connections.size()));
	}

	@Override
	public boolean isConnectedTo(Agent other) {
		return connections.contains(other);
	}

	/**
	 * Connections are mutual: the other agent is connected back to this one.
	 */
	@Override
	public boolean connectTo(Agent other) {
		if (other == agent) {
			throw agent.error(ErrorMessages.SELF_CONNECTION);
		}
		if (!connections.add(other)) {
			return false;
		}
		other.ext(AgentConstants.EXT_AGENT_INTERACTIVE).addConnection_xjal(agent);
		return true;
	}

	@Override
	public boolean disconnectFrom(Agent other) {
		if (!connections.remove(other)) {
			return false;
		}
		ExtAgentInteractive ext = other.tryExt(AgentConstants.EXT_AGENT_INTERACTIVE);
		if (ext != null) {
			ext.removeConnection_xjal(agent);
		}
		return true;
	}

	@Override
	public void disconnectFromAll() {
		for (Agent other : connections.toArray(new Agent[0])) {
			disconnectFrom(other);
		}
	}

	@Override
	public void addConnection_xjal(Agent other) {
		connections.add(other);
	}

	@Override
	public void removeConnection_xjal(Agent other) {
		connections.remove(other);
	}

	@Override
	@Deprecated
	@SuppressWarnings("unchecked")
	public void restoreConnections_xjal(List<?> restored) {
		connections = new ConnectionList<>();
		connections.addAll((List<Agent>) restored);
	}

	@Override
	public void send(Object message, Agent receiver) {
		if (receiver == null) {
			throw agent.error(ErrorMessages.NULL_RECIPIENT);
		}
		new MessageEvent(agent, message, receiver, null);
	}

	@Override
	public void send(Object message, MessageDeliveryType type) {
		new MessageEvent(agent, message, null, type);
	}

	@Override
	public void deliver(Object message, Agent receiver) {
		receiver.notifyReceived(message, agent);
	}

	@Override
	public void deliver(Object message, MessageDeliveryType type) {
		for (Agent receiver : receivers(type)) {
			deliver(message, receiver);
		}
	}

	@Override
	public void receive(Object message) {
		agent.notifyReceived(message, null);
	}

	@Override
	public String agentInfo() {
		return ErrorMessages.NO_AGENT_INFO;
	}

	/**
	 * The agents a message of the given delivery type goes to; a random choice from an empty set
	 * gives none.
	 */
	private List<Agent> receivers(MessageDeliveryType type) {
		List<Agent> all = new ArrayList<>();
		switch (type) {
			case ALL:
			case RANDOM:
				if (environment != null) {
					for (Agent a : environment.agents()) {
						if (a != agent) {
							all.add(a);
						}
					}
				}
				break;
			case ALL_CONNECTED:
			case RANDOM_CONNECTED:
				all.addAll(connections);
				break;
			case ALL_NEIGHBORS:
			case RANDOM_NEIGHBOR:
				all.addAll(neighbors());
				break;
		}
		if ((type == MessageDeliveryType.RANDOM || type == MessageDeliveryType.RANDOM_CONNECTED
				|| type == MessageDeliveryType.RANDOM_NEIGHBOR) && !all.isEmpty()) {
			return List.of(all.get(agent.getDefaultRandomGenerator().nextInt(all.size())));
		}
		return all;
	}

	/**
	 * The agents next to this one; only a discrete space has neighbors.
	 */
	List<Agent> neighbors() {
		return List.of();
	}

	/**
	 * The new extension of another space takes the environment and the connections over.
	 */
	@Override
	public void copyToAndDestroyOnSpaceTypeChange_xjal(ExtAgentInteractive destination) {
		destination.setEnvironment_xjal(environment);
		for (Agent other : connections) {
			destination.addConnection_xjal(other);
		}
		connections.clear();
		environment = null;
	}

	/**
	 * A destroyed agent leaves the connections of the others and its space.
	 */
	@Override
	public void onDestroy() {
		disconnectFromAll();
		ExtEnvironmentInteractive space = environment != null ? environment.tryExt(AgentConstants.EXT_ENVIRONMENT_INTERACTIVE) : null;
		if (space != null) {
			space.unregister_xjal(agent);
		}
	}

	/**
	 * A message on its way: delivered by an event at the current time.
	 */
	private class MessageEvent extends DynamicEvent {

		private static final long serialVersionUID = -7432781913609712870L;

		private final Object message;
		private final Agent receiver;
		private final MessageDeliveryType type;

		MessageEvent(Agent sender, Object message, Agent receiver, MessageDeliveryType type) {
			super(sender, 0);
			this.message = message;
			this.receiver = receiver;
			this.type = type;
		}

		@Override
		public void execute() {
			super.execute();
			if (type == null) {
				deliver(message, receiver);
			} else {
				deliver(message, type);
			}
		}

		@Override
		public boolean isLoggingToDB() {
			return false;
		}
	}
}
