package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/** A pedestrian's place on a queue path: it enters at the start target and waits for its turn toward the end target. */
final class PedQueueAssignment implements Serializable {

	private static final long serialVersionUID = 1L;

	private final QueuePathPmValue queuePath;
	private final NodeTarget start;
	private final NodeTarget end;

	PedQueueAssignment(QueuePathPmValue queuePath, NodeTarget start, NodeTarget end) {
		this.queuePath = queuePath;
		this.start = start;
		this.end = end;
	}

	/** Where the pedestrian walks to: the end of the path. */
	NodeTarget getTarget() {
		return end;
	}
}
