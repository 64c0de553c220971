package com.miremex.engine;

/**
 * The engine's own event that pauses the run at a given time ("run until"). The engine holds
 * the last one, so that it is removed when the run stops.
 */
final class ModelComponent extends EventOriginator {

	private static final long serialVersionUID = -8143202961487710962L;

	private final Engine engine;

	ModelComponent(Engine engine) {
		super(engine.getRoot());
		this.engine = engine;
		if (engine.auxiliaryComponent != null)
			engine.auxiliaryComponent.onDestroy();
		engine.auxiliaryComponent = this;
	}

	@Override
	public String getName() {
		return "pause";
	}

	/**
	 * Pauses the run after the given time from now
	 */
	void scheduleAfter(double time) {
		scheduleIn(time);
	}

	@Override
	protected void scheduleAt(double time) {
		super.scheduleAt(time);
	}

	@Override
	void execute() {
		super.execute();
		engine.pause();
	}
}
