package com.miremex.libraries.material_handling;

import java.io.Serializable;

/**
 * What happens to an item on a path when its head reaches an offset (meters from the path start).
 */
class PathAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double offset;
	private final ICallback callback;

	PathAction(double offset, ICallback callback) {
		this.offset = offset;
		this.callback = callback;
	}

	double getOffset() {
		return offset;
	}

	void execute() {
		callback.call();
	}
}
