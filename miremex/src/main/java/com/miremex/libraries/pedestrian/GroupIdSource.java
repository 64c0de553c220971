package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * Hands out the ids of the groups of one group manager: 0, 1, 2 ... in the order of assembly.
 */
final class GroupIdSource implements Serializable {
	private static final long serialVersionUID = 1L;

	private long next;

	long nextId() {
		return next++;
	}
}
