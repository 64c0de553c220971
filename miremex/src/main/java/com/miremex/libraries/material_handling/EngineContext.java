package com.miremex.libraries.material_handling;

import com.miremex.engine.Engine;

/**
 * The engine whose events run on the current thread. The event executor binds its owner's engine
 * before a batch of events runs, so code called from those events works on that engine.
 */
final class EngineContext {

	private static final ThreadLocal<EngineContext> CURRENT = ThreadLocal.withInitial(EngineContext::new);

	private Engine engine;

	private EngineContext() {
	}

	static EngineContext current() {
		return CURRENT.get();
	}

	void bind(Engine engine) throws Failure {
		if (engine == null) {
			throw new Failure("No engine to bind: the agent is not in a running model");
		}
		this.engine = engine;
	}

	static RuntimeException wrap(Failure failure) {
		return new IllegalStateException(failure.getMessage(), failure);
	}

	/**
	 * Binding failed.
	 */
	static class Failure extends Exception {
		private static final long serialVersionUID = 1L;

		Failure(String message) {
			super(message);
		}
	}
}
