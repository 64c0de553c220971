package com.miremex.engine;

import java.util.ArrayDeque;

/**
 * The worker threads of a parallel experiment: each has an engine of its own, set up by the
 * experiment, and runs the tasks submitted to the pool one at a time. The number of workers is
 * the number of processors (or the property parallelWorkers).
 */
public class WorkerThreadPool {

	private final WorkerThread[] workers;
	private final ArrayDeque<EngineTask> queue = new ArrayDeque<>();
	private int busy;
	private boolean started;
	private boolean shutdown;

	WorkerThreadPool(Experiment<?> experiment, boolean startNow) {
		int n = com.miremex.engine.internal.ExceptionFactory.getWorkerCount();
		workers = new WorkerThread[n];
		for (int i = 0; i < n; i++)
			workers[i] = new WorkerThread(experiment.createEngine(), experiment.getName() + " worker " + (i + 1));
		if (startNow)
			startWorkers();
	}

	public WorkerThread[] getWorkers() {
		return workers;
	}

	/**
	 * Starts the workers; a pool shut down by a run that ended or stopped gets new workers on the
	 * same engines (a thread starts only once) when their old ones have finished their tasks
	 */
	synchronized void startWorkers() {
		if (started && !shutdown)
			return;
		if (shutdown) {
			while (busy > 0)
				waitHere();
			for (int i = 0; i < workers.length; i++)
				workers[i] = new WorkerThread(workers[i].getEngine(), workers[i].getName());
			shutdown = false;
		}
		started = true;
		for (WorkerThread w : workers)
			w.start();
	}

	/**
	 * Queues the task; a free worker takes it
	 */
	synchronized void submit(EngineTask task) {
		startWorkers();
		queue.add(task);
		notifyAll();
	}

	void submitTask(EngineTask task) {
		submit(task);
	}

	/**
	 * Waits until a worker is free to take a new task
	 */
	synchronized void awaitFreeWorker() {
		while (!shutdown && busy + queue.size() >= workers.length)
			waitHere();
	}

	void dispatch() {
		awaitFreeWorker();
	}

	/**
	 * Waits until all submitted tasks are done
	 */
	synchronized void awaitCompletion() {
		while (!shutdown && !isDone())
			waitHere();
	}

	synchronized boolean isDone() {
		return busy == 0 && queue.isEmpty();
	}

	/**
	 * Drops the tasks not yet taken
	 */
	synchronized void reset() {
		queue.clear();
		notifyAll();
	}

	/**
	 * Drops the waiting tasks and stops the workers when they finish their current task
	 */
	synchronized void shutdown() {
		shutdown = true;
		queue.clear();
		notifyAll();
	}

	private void waitHere() {
		try {
			wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			shutdown = true;
		}
	}

	private synchronized EngineTask take() {
		while (!shutdown && queue.isEmpty() && !retired())
			waitHere();
		if (shutdown || retired())
			return null;
		busy++;
		return queue.poll();
	}

	/**
	 * @return whether the calling worker was replaced by a new one
	 */
	private boolean retired() {
		return !java.util.Arrays.asList(workers).contains(Thread.currentThread());
	}

	private synchronized void done() {
		busy--;
		notifyAll();
	}

	/**
	 * A worker of the pool
	 */
	public class WorkerThread extends Thread {

		private final Engine engine;
		private volatile EngineTask currentTask;

		WorkerThread(Engine engine, String name) {
			super(name);
			this.engine = engine;
			setDaemon(true);
		}

		public Engine getEngine() {
			return engine;
		}

		/**
		 * @return the task the worker is doing, or null
		 */
		public EngineTask getCurrentTask() {
			return currentTask;
		}

		@Override
		public void run() {
			for (EngineTask task; (task = take()) != null;) {
				currentTask = task;
				try {
					task.process(engine, WorkerThreadPool.this);
				} finally {
					currentTask = null;
					done();
				}
			}
		}
	}
}
