package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/** The target a block gave a pedestrian. */
final class PedTargetHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private final NodeTarget target;

	PedTargetHolder(NodeTarget target) {
		this.target = target;
	}

	NodeTarget getTarget() {
		return target;
	}
}
