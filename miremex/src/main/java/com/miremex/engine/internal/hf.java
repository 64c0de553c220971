package com.miremex.engine.internal;

/**
 * The launcher's set-up for an experiment host other than the standalone one: such a host brings
 * its own front end, so there is no web server to start.
 */
public final class hf {

	private hf() {
	}

	public static void c() {
	}
}
