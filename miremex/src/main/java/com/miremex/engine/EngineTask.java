package com.miremex.engine;

import java.io.Serializable;

/**
 * One run of the model that a worker of a {@link WorkerThreadPool} does on its own engine:
 * {@link #prepare()} sets the run up, {@link #execute()} runs it, {@link #finish()} takes the
 * results; these three repeat while {@link #isDone()} asks for another run, then
 * {@link #complete()} reports. Preparing and finishing may be done under the pool's lock, one
 * worker at a time, since they touch the experiment.
 */
abstract class EngineTask implements Serializable {

	private static final long serialVersionUID = -1480016524829728931L;

	/** The engine of the worker that does the task */
	transient Engine engine;

	private final boolean synchronizedPrepare;
	private final boolean synchronizedFinish;

	EngineTask(boolean synchronizedPrepare, boolean synchronizedFinish) {
		this.synchronizedPrepare = synchronizedPrepare;
		this.synchronizedFinish = synchronizedFinish;
	}

	void prepare() {
	}

	void execute() {
		run();
	}

	void run() {
	}

	void finish() {
	}

	/**
	 * @return true when the task runs the model again
	 */
	boolean isDone() {
		return false;
	}

	void complete() {
	}

	/**
	 * Does the task on the engine
	 */
	final void process(Engine engine, Object lock) {
		this.engine = engine;
		do {
			if (synchronizedPrepare) {
				synchronized (lock) {
					prepare();
				}
			} else {
				prepare();
			}
			execute();
			if (synchronizedFinish) {
				synchronized (lock) {
					finish();
				}
			} else {
				finish();
			}
		} while (isDone());
		synchronized (lock) {
			complete();
		}
	}
}
