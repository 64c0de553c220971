package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.AgentExtensionImpl;
import com.miremex.engine.MireMexCustomSerialization;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The commands an agent is carrying out in the library's blocks, at most one of each type, and the
 * node-entry requests that wait for them to change: each is told to check again whenever a
 * command starts or ends.
 */
public class AgentCommands extends AgentExtensionImpl {

	private static final long serialVersionUID = 1L;

	static {
		AgentExtensionFactory.register(AgentCommands.class, new AgentExtensionFactory<AgentCommands>() {
			@Override
			public AgentCommands create(Agent agent) {
				return new AgentCommands(agent);
			}
		});
	}

	private final Map<ICommand.CommandType, ICommand> commands = new EnumMap<>(ICommand.CommandType.class);

	@MireMexCustomSerialization
	private transient List<Listener> listeners = new ArrayList<>();

	AgentCommands(Agent agent) {
		super(agent);
	}

	/**
	 * The agent's commands, attached on first request.
	 */
	static AgentCommands of(Agent agent) {
		return agent.ext(AgentCommands.class);
	}

	/**
	 * The command of this type the agent carries out now, null if none.
	 */
	ICommand getCommand(ICommand.CommandType type) {
		return commands.get(type);
	}

	/**
	 * Starts a command; one of the same type that the agent was carrying out is replaced.
	 */
	void add(ICommand command) {
		commands.put(command.getType(), command);
		notifyListeners();
	}

	/**
	 * Ends the command if it is the agent's current one of its type.
	 */
	void remove(ICommand command) {
		if (commands.remove(command.getType(), command)) {
			notifyListeners();
		}
	}

	void addListener(Listener listener) {
		listeners.add(listener);
	}

	void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * A copy is walked, so a request may remove itself while it checks again.
	 */
	private void notifyListeners() {
		for (Listener listener : new ArrayList<>(listeners)) {
			listener.revalidate();
		}
	}

	@Override
	public String toString() {
		return commands.values().toString();
	}

	/**
	 * True while the agent carries out no command.
	 */
	boolean isEmpty() {
		return commands.isEmpty();
	}
}
