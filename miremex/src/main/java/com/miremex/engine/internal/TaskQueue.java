package com.miremex.engine.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one after another, in the order they are given, on a thread of its own with the
 * given name and priority. The experiments use it for the commands of the user (run, pause,
 * stop ...) so that they never run at the same time.
 */
public class TaskQueue {

	private final ExecutorService executor;

	public TaskQueue(String name, int priority, boolean daemon) {
		executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, name);
			t.setPriority(priority);
			t.setDaemon(daemon);
			return t;
		});
	}

	public void enqueue(Runnable task) {
		executor.execute(task);
	}

	/**
	 * @return the future of the task, done when the task has run
	 */
	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}

	/**
	 * Takes no more tasks; with wait, returns when the tasks given before have run
	 */
	public void shutdown(boolean wait) {
		executor.shutdown();
		if (wait) {
			try {
				executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
