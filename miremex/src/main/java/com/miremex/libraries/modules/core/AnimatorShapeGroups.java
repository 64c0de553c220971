package com.miremex.libraries.modules.core;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.ExtRootModelAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class AnimatorShapeGroups implements Serializable {

	@MireMexCustomSerialization
	private transient Map<Agent, AnimatorGroup> groupsByAgent = new HashMap<>();

	private AnimatorShapeGroups() {
	}

	/**
	 * Synchronized on the class. This guards lazy creation of both the per-root instance and each
	 * agent's group.
	 */
	public synchronized static AnimatorGroup getShapeGroup(Agent a) {
		return getInstance(a).getGroup(a);
	}

	private static AnimatorShapeGroups getInstance(Agent a) {
		// There is one instance per root agent, kept as a custom object on the root's
		// ExtRootModelAgent extension.
		ExtRootModelAgent ext = a.getRootAgent().ext(ExtRootModelAgent.class);
		AnimatorShapeGroups result = (AnimatorShapeGroups) ext.getCustomObject(AnimatorShapeGroups.class);
		if (result == null) {
			result = new AnimatorShapeGroups();
			ext.setCustomObject(AnimatorShapeGroups.class, result);
		}
		return result;
	}

	private AnimatorGroup getGroup(Agent a) {
		AnimatorGroup group = groupsByAgent.get(a);
		if (group == null) {
			// An AnimatorGroup already present in the agent's presentation is reused before a new
			// one is made, which adds itself to the presentation. Either way, the result is cached
			// per agent.
			group = a.getPresentationShape().getShapes().stream()
					.filter(AnimatorGroup.class::isInstance)
					.map(AnimatorGroup.class::cast)
					.findFirst()
					.orElse(null);
			if (group == null) {
				group = new AnimatorGroup(a);
			}
			groupsByAgent.put(a, group);
		}
		return group;
	}
}
