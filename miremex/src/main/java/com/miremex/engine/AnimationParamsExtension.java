package com.miremex.engine;

import com.miremex.engine.internal.ExceptionFactory;

/**
 * The animation parameters ({@link ExtAnimationParams}) of an agent placed in no particular kind
 * of space: the space it belongs to, and its position in that space as its animation position.
 * Loading the class registers its factory.
 */
class AnimationParamsExtension extends AgentExtensionImpl implements ExtAnimationParams {

	private static final long serialVersionUID = 3172409916187290163L;

	static {
		AgentExtensionFactory.register(ExtAnimationParams.class, new AgentExtensionFactory<AnimationParamsExtension>() {
			@Override
			public AnimationParamsExtension create(Agent agent) {
				return new AnimationParamsExtension(agent);
			}
		});
	}

	private Agent space;

	AnimationParamsExtension(Agent agent) {
		super(agent);
		// An extension of a particular space that replaces the plain parameters keeps their space.
		ExtAnimationParams previous = agent.tryExt(ExtAnimationParams.class);
		if (previous != null) {
			space = previous.getSpace();
		}
	}

	@Override
	public void setSpace(Agent space) {
		this.space = space;
	}

	@Override
	public Agent getSpace() {
		return space;
	}

	@Override
	public double getAnimationX() {
		return agent.getX();
	}

	@Override
	public double getAnimationY() {
		return agent.getY();
	}

	@Override
	public double getAnimationZ() {
		return agent.getZ();
	}

	@Override
	public Position getAnimationPosition(Position res) {
		return agent.getPosition(res);
	}

	/**
	 * The owner's pixels per meter over the agent's own.
	 */
	@Override
	public double getPresentationScaleOnOwnerSpace() {
		Agent owner = agent.getOwner();
		return owner != null ? ExceptionFactory.getPresentationScale(agent, owner) : 1.0;
	}

	@Override
	public boolean isAnimationVisible_xjal() {
		return true;
	}

	/**
	 * The plain parameters come after every extension of a particular space, which holds the
	 * agent's space itself.
	 */
	@Override
	public int priority() {
		return 0;
	}
}
