package com.miremex.libraries.modules.rack_system_module;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings of the storage debug animation.
 */
final class RackDebug {

	/**
	 * How many times per model time unit the debug animation recolors the cells.
	 */
	static final AtomicInteger updates = new AtomicInteger(1);

	private RackDebug() {
	}
}
