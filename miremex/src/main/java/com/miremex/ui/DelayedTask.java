/*
 * Debounces work: schedule keeps only the latest task and moves its deadline delayMs ahead, and a
 * daemon worker, started on demand, waits under this object's lock until the deadline passes, then
 * runs process outside the lock. After an idle wait of maxDelayMs with nothing pending, the worker
 * clears itself, so the next schedule starts a new one.
 */
package com.miremex.ui;

public abstract class DelayedTask<T> {

	private final int delayMs;
	private final int maxDelayMs;
	private DelayedTaskWorker worker;
	private T pending;
	private boolean hasPending;
	
	private class DelayedTaskWorker extends Thread {
		
		private DelayedTaskWorker() {
			setDaemon(true);
		}
		@Override
		public void run() {
			try {
				while (true) {
					T task;
					synchronized(DelayedTask.this) {
						// Every notify from schedule wakes the wait, so the timeout is recomputed
						// from the pushed-back deadline.
						for (long timeout = hasPending ? deadline - System.currentTimeMillis() : maxDelayMs; timeout > 0; timeout = deadline - System.currentTimeMillis()) {
							DelayedTask.this.wait(timeout);
							if (!hasPending) {
								worker = null;
								return;
							}
						}
						task = pending;
						pending = null;
						hasPending = false;
					}
					process(task);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
		
	private long deadline = -1;
	
	
	public DelayedTask(int delayMs) {
		if (delayMs < 0) {
			throw new IllegalArgumentException();
		}
		this.delayMs = delayMs;
		// For example, delayMs 1000 gives max(300000, 2000), so the worker idles five minutes
		// before ending.
		this.maxDelayMs = Math.max(60 * 5 * 1000, delayMs * 2);
	}
	
	public void schedule(T task) {
		synchronized(this) {
			if (worker == null) {
				worker = new DelayedTaskWorker();
				worker.start();
			}
			pending = task;
			hasPending = true;
			deadline = System.currentTimeMillis() + delayMs;
			notify();
		}
	}
	
	public abstract void process(T task);
	
}
