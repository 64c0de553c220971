package com.miremex.engine.internal;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The image buffers of all charts of the program: the buffers are registered while they live,
 * and a large buffer is made under the lock, one chart at a time, so that the charts do not run
 * out of memory together.
 */
public class BufferRegistry {

	private static final BufferRegistry SHARED = new BufferRegistry();

	private final ReentrantLock lock = new ReentrantLock();
	private final Set<SoftReference<ImageBuffer>> buffers = Collections.newSetFromMap(new IdentityHashMap<>());

	/**
	 * @return the registry shared by all charts
	 */
	public BufferRegistry get() {
		return SHARED;
	}

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	public synchronized void register(SoftReference<ImageBuffer> buffer) {
		buffers.add(buffer);
	}

	public synchronized void unregister(SoftReference<ImageBuffer> buffer) {
		buffers.remove(buffer);
	}
}
