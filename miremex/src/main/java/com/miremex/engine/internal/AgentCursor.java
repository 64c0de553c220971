package com.miremex.engine.internal;

import java.util.Iterator;

/**
 * An iterator over a population that stays valid while agents are added to or removed from
 * it. It must be closed when no longer used.
 */
public interface AgentCursor<E> extends Iterator<E>, AutoCloseable {

	E nextElement();

	@Override
	default E next() {
		return nextElement();
	}

	@Override
	void close();
}
