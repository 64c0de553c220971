package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/** A pedestrian's way from one level to another: it leaves at the exit target and comes out at the entry target. */
final class PedRoute2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private final NodeTarget exitTarget;
	private final NodeTarget entryTarget;

	PedRoute2(NodeTarget exitTarget, NodeTarget entryTarget) {
		this.exitTarget = exitTarget;
		this.entryTarget = entryTarget;
	}

	NodeTarget getExitTarget() {
		return exitTarget;
	}

	NodeTarget getEntryTarget() {
		return entryTarget;
	}
}
