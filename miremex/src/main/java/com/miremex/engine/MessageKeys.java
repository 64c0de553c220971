package com.miremex.engine;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The root agent's extension ({@link ExtRootModelAgent}): the default population of the agents
 * created without a population of their own, the objects the libraries keep per model, and the
 * listeners told when the root agent is destroyed. Loading the class registers its factory.
 */
final class MessageKeys extends AgentExtensionImpl implements ExtRootModelAgent {

	private static final long serialVersionUID = -5250961290435286417L;

	static {
		AgentExtensionFactory.register(ExtRootModelAgent.class, new AgentExtensionFactory<MessageKeys>() {
			@Override
			public MessageKeys create(Agent agent) {
				return new MessageKeys(agent);
			}
		});
	}

	private AgentList<Agent> defaultPopulation;
	private final Map<Object, Object> customObjects = new HashMap<>();
	private final LinkedHashSet<AgentDestroyListener> destroyListeners = new LinkedHashSet<>();

	MessageKeys(Agent agent) {
		super(agent);
	}

	@Override
	public AgentList<Agent> getDefaultPopulation() {
		if (defaultPopulation == null) {
			defaultPopulation = new DefaultPopulation(agent);
		}
		return defaultPopulation;
	}

	@Override
	public void addDestroyListener(AgentDestroyListener listener) {
		destroyListeners.add(listener);
	}

	@Override
	public void removeDestroyListener(AgentDestroyListener listener) {
		destroyListeners.remove(listener);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getCustomObject(Object key) {
		return (T) customObjects.get(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T setCustomObject(Object key, T obj) {
		return (T) customObjects.put(key, obj);
	}

	@Override
	public int priority() {
		return P_ROOT;
	}

	/**
	 * The listeners run when the root agent is destroyed, in the order they were added.
	 */
	@Override
	public void onDestroy() {
		for (AgentDestroyListener listener : destroyListeners.toArray(new AgentDestroyListener[0])) {
			listener.onDestroy(agent);
		}
	}
}
