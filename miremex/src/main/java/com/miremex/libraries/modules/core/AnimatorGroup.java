/*
 * A shape group that holds the animators of one agent and adds itself to that agent's presentation
 * when constructed. On each dynamic update it first calls update on every registered animator,
 * then runs its own update. Adding an animator sets the animator's group to this one, and removing
 * it sets the group to null.
 */
package com.miremex.libraries.modules.core;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.presentation.ShapeGroup;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class AnimatorGroup extends ShapeGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient List<Animator> animators = new LinkedList<>();

	public AnimatorGroup(Agent agent) {
		super(agent);
		agent.getPresentationShape().add(this);
	}

	@Override
	public void updateDynamicProperties() {
		animators.forEach(Animator::update); // after this reference to all animators must be updated
		super.updateDynamicProperties();
	}

	public void addAnimator(Animator a) {
		animators.add(a);
		a.setGroup(this);
	}

	public void removeAnimator(Animator a) {
		animators.remove(a);
		a.setGroup(null);
	}
}
