package com.miremex.engine;

import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.gui.SVGFrame;
import com.miremex.engine.gui.SVGFrameProducer;

public class AutotestExperimentHost extends FakeExperimentHost {
	
	/** 
	 *  Fraction of total model time when a new entry (a picture of animation) is written into the currently opened log
	 *  in case the model is run in automation mode.
	 * */
	private static final int MILLIS_PER_SECOND = 1000;
	private final SVGFrameProducer frameProducer = new SVGFrameProducer();
	private double nextLogTime;
		
	AutotestExperimentHost(Engine engine) {
		super(engine);
	}

	public void logFrame() {			
		// No frame is logged before the scheduled time.
		if( engine.time() < nextLogTime ) {
			return;
		}
		Experiment experiment = getExperiment();
		// Without an experiment, nextLogTime stays unchanged, so the next call tries again.
		if (experiment ==null) return;

		experiment.registerExperimentHost_xjal(this);
		// The interval is the stop time divided by 1000. Example: a stop time of 500 logs a frame
		// every 0.5 time units.
		nextLogTime = engine.time() + engine.getStopTime()/MILLIS_PER_SECOND;
		// Falls back to the experiment itself when no presentable is set.
		SVGFrame frame = frameProducer.getFrame(experiment, getPresentable() == null ? experiment : getPresentable(), false);
		engine.getModelDatabase().log(LogEntryFactory.traceLogEntry(experiment, frame.toLog()));
		
	}

	@Override
	public Experiment<?> getExperiment() {
		return engine.getExperiment();
	}

	@Override
	public SVGFrameProducer getFrameProducer() {
		return frameProducer;
	}
}
