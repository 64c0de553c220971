package com.miremex.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives the ids of new model elements. Ids start from the clock at class load and grow by one
 * with each call, so they are unique within a run and do not repeat the ids of earlier runs.
 */
public final class IdGenerator {
	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

	private IdGenerator() {
	}

	public static long getId() {
		return lastId.incrementAndGet();
	}
}
