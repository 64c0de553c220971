package com.miremex.models.sample;

import com.miremex.engine.Engine;
import com.miremex.engine.Statechart;
import com.miremex.engine.TransitionRate;
import com.miremex.engine.TransitionTimeout;

/** The lamp with a rate transition, in a statechart of its own, whose rate drops to zero at the start and comes back at time 2. */
public class FailingLamp extends Lamp {
	private final Statechart<State> rates = new Statechart<>(this, (short) 1);
	private final TransitionRate fail = new TransitionRate(this);
	private double rate = 1000;
	public double failedAt = Double.NaN;

	public FailingLamp(Engine engine) {
		super(engine);
	}

	@Override
	public void doStart() {
		super.doStart();
		fail.start();
		rate = 0;
		rates.onChange();
	}

	@Override
	public void executeActionOf(TransitionTimeout t) {
		super.executeActionOf(t);
		if (t == switchOn) {
			rate = 1000;
			rates.onChange();
		}
	}

	@Override
	public double evaluateRateOf(TransitionRate t) {
		return rate;
	}

	@Override
	public Statechart getStatechartOf(TransitionRate t) {
		return rates;
	}

	@Override
	public void executeActionOf(TransitionRate t) {
		failedAt = time();
	}
}
