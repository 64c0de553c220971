package com.miremex.ui;

/**
 * How an experiment is built and run: plainly, rebuilt from scratch, with the console, in the debugger, profiled, or
 * rendered by the model renderer (regular or batch rendering).
 */
public enum RunModes {
	DEFAULT,
	FORCE_REBUILD,
	RUN,
	RUN_WITH_CONSOLE,
	DEBUG,
	profile,
	regular,
	batch;

	/**
	 * Whether the generated code is made for rendering (every presentation element visible).
	 */
	public boolean toRenderMode() {
		return this == regular || this == batch;
	}
}
