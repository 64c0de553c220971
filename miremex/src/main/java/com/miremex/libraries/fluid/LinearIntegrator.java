package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;

import java.io.Serializable;

/**
 * A quantity that changes linearly with model time (for example the amount in a tank: the change
 * rate is inflow minus outflow), kept between a lower and an upper limit. It also keeps the
 * minimum, maximum and time average of the quantity since the last {@link #reset()}.
 */
public class LinearIntegrator implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Agent agent;
	private final double lowerLimit;
	private double upperLimit;
	/** Values closer than this to a limit are taken as the limit. */
	private final double tolerance;

	private double value;
	private double changeRate;
	/** Model time at which {@link #value} was valid. */
	private double time;

	private double statsStart;
	private double integral;
	private double min;
	private double max;

	public LinearIntegrator(Agent agent, double initialValue, double lowerLimit, double upperLimit, double tolerance) {
		this.agent = agent;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
		this.tolerance = tolerance;
		this.time = agent.time();
		this.value = snap(initialValue);
		this.statsStart = time;
		this.min = value;
		this.max = value;
	}

	private double snap(double v) {
		if (v >= upperLimit || Math.abs(v - upperLimit) < tolerance)
			return upperLimit;
		if (v <= lowerLimit || Math.abs(v - lowerLimit) < tolerance)
			return lowerLimit;
		return v;
	}

	/** Brings the value and the statistics up to the current model time. */
	private void advance() {
		double now = agent.time();
		double dt = now - time;
		if (dt <= 0)
			return;
		time = now;
		if (changeRate == 0 || Double.isInfinite(value)) {
			integral += value * dt;
			return;
		}
		double bound = changeRate > 0 ? upperLimit : lowerLimit;
		double toBound = (bound - value) / changeRate;
		if (toBound < dt) {
			integral += (value + bound) / 2 * toBound + bound * (dt - toBound);
			value = bound;
		} else {
			double next = value + changeRate * dt;
			integral += (value + next) / 2 * dt;
			value = snap(next);
		}
		min = Math.min(min, value);
		max = Math.max(max, value);
	}

	/** The value at the current model time. */
	public double value() {
		advance();
		return value;
	}

	public void setValue(double value) {
		advance();
		this.value = snap(value);
		min = Math.min(min, this.value);
		max = Math.max(max, this.value);
	}

	/** Sets how fast the value changes per model time unit from now on. */
	public void setChangeRate(double changeRate) {
		advance();
		this.changeRate = changeRate;
	}

	/** Sets the upper limit; a value above it drops to it. */
	public void setUpperLimit(double upperLimit) {
		advance();
		this.upperLimit = upperLimit;
		if (value > upperLimit)
			value = upperLimit;
		min = Math.min(min, value);
	}

	/** Restarts the statistics from the current value. */
	public void reset() {
		advance();
		statsStart = time;
		integral = 0;
		min = value;
		max = value;
	}

	/** Time integral of the value since the last reset. */
	public double integral() {
		advance();
		return integral;
	}

	/** Time average of the value since the last reset; the value itself when no time passed. */
	public double average() {
		advance();
		double dt = time - statsStart;
		return dt > 0 ? integral / dt : value;
	}

	public double min() {
		advance();
		return min;
	}

	public double max() {
		advance();
		return max;
	}
}
