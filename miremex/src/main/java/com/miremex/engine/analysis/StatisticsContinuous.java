package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;

import java.io.Serializable;

/**
 * Class for statistics calculation of continuous variables.
 * <p>
 * In MireMex simulation code users normally do not change objects of this class directly.
 * They specified in MireMex Model tree and engine updates these objects automatically.
 *
 */
public class StatisticsContinuous implements Serializable{

	/**
	 * Time-weighted statistics: each value counts for as long as it stays the last value, so mean,
	 * variance and integral depend on the query time as well as on the observations.
	 */
	private static final long serialVersionUID = 226695909222961877L;
	/**
	 * Number of observations. 
	 */
	protected int count;
	/**
	 * Minimal observed value.
	 */
	protected double min;
	/**
	 * Maximum observed value.
	 */
	protected double max;
	/**
	 * Last value added.
	 */
	private double lastValue;
	/**
	 * Time of last addition.
	 */
	private double lastTime;
	/**
	 * Start time.
	 */
	private double startTime;
	/**
	 * Intermediate sum.
	 */
	private double integralSum;
	/**
	 * Sum of squares.
	 */
	private double sumSquaresIntegral;
	/**
	 * Updater
	 */
	private DataUpdater_xjal updater;


	/**
	 * Creates statistics instance with default updater.
	 */
	public StatisticsContinuous(){
		this(null);
	}


	/**
	 * Creates statistics with given updater.
	 * @param updater updater instance to be used, or null if no updater.
	 */
	public StatisticsContinuous(DataUpdater_xjal updater){
		// A null argument gets the same default that destroyUpdater_xjal restores, so updater is
		// never null and update() needs no check.
		this.updater = (updater!=null) ? updater : DataUpdater_xjal.DEFAULT;
		reset();
	}


	/**
	 * Destroys updater instance.
	 */
	@MireMexInternalCodegenAPI
	public void destroyUpdater_xjal() {
		this.updater = DataUpdater_xjal.DEFAULT;
	}


	/**
	 * Returns number of observations.
	 */
	public int count(){
		return count;
	}


	/**
	 * Returns minimal observed value.
	 */
	public double min(){
		return min;
	}


	/**
	 * Returns maximum observed value.
	 */
	public double max(){
		return max;
	}


	/**
	 * Returns expected value of the data series calculated at the time of last observation.
	 */
	public synchronized double mean(){
		return mean(lastTime);
	}


	/**
	 * Returns expected value of the data series calculated at the specified time <code>time</code>.
	 *
	 * @param time simulation time of required mean calculation.
	 * @return expected value of the data series calculated at the specified time <code>time</code>.
	 * @throws RuntimeException if the method is called for time less then last addition time.
	 */
	public synchronized double mean(double time){
		if(count == 0){
			return 0;
		}

		checkTime(time);
		// With zero elapsed time the formula below would divide by zero, so the only value so far
		// is the answer.
		if(time == startTime){
			return lastValue;
		}
		else{
			// Area up to lastTime, plus the last value held until time, divided by elapsed time.
			// Example: add(2,0) then add(4,3) gives integralSum 6, and mean(5) = (6 + 4*2) / 5 =
			// 2.8.
			return (integralSum + lastValue * (time-lastTime)) / (time - startTime);
		}
	}


	/**
	 * Returns variance of the data series calculated at the time of last observation.
	 */
	public synchronized double variance(){
		return variance(lastTime);
	}


	/**
	 * Returns variance of the data series calculated at the specified time <code>time</code>.
	 *
	 * @param time simulation time of required variance calculation.
	 * @return variance of the data series calculated at the specified time <code>time</code>.
	 *
	 * @throws RuntimeException if the method is called for time less then last addition time.
	 */
	public synchronized double variance(double time){
		if(count == 0){
			return 0;
		}

		checkTime(time);
		// A single instant has no spread, and the formulas below would divide by zero.
		if(time ==  startTime){
			return 0;
		}

		double mean =  mean(time);
		// Variance is the time-average of squares minus the square of the time-average. The last
		// value is extended to time, as in mean.
		double meanSquare =  (sumSquaresIntegral + lastValue * lastValue * (time-lastTime)) / (time - startTime);
		return meanSquare - mean * mean;
	}


	/**
	 * Returns standard deviation of the data series calculated at the time of last observation.
	 */
	public synchronized double deviation(){
		return deviation(lastTime);
	}


	/**
	 * Returns standard deviation of the data series calculated at the specified time <code>time</code>.
	 *
	 * @param time simulation time of required deviation calculation.
	 * @return standard deviation of the data series calculated at the specified time <code>time</code>.
	 *
	 * @throws RuntimeException if the method is called for time less then last addition time.
	 */
	public double deviation(double time){
		return Math.sqrt(variance(time));
	}


	/**
	 * Returns half 95% confidence interval for expected value of the data series calculated at the time of last observation.
	 */
	public synchronized double meanConfidence(){
		return meanConfidence(lastTime);
	}


	/**
	 * Returns half 95% confidence interval for expected value of the data series calculated at the specified time <code>time</code>.
	 *
	 * @param time simulation time of required half confidence interval calculation.
	 * @return half 95% confidence interval for expected value of the data series calculated at the specified time <code>time</code>.
	 *
	 * @throws RuntimeException if the method is called for time less then last addition time.
	 */
	public synchronized double meanConfidence(double time){
		if(count == 0){
			return Double.POSITIVE_INFINITY;
		}
		else{
			checkTime(time);
			if(time == startTime){
				return Double.POSITIVE_INFINITY;
			}
			else if(count < 2){
				return Double.POSITIVE_INFINITY;
			}
			else{
				// Width shrinks with elapsed time, not with count. Example: deviation 2 over 16
				// time units gives 1.96*2/4 = 0.98.
				return 1.96 *  deviation(time) / Math.sqrt(time - startTime);
			}
		}
	}


	/**
	 * Returns integral of time series at the time of last observation.
	 */
	public synchronized double integral(){
		return integral(lastTime);
	}


	/**
	 * Returns integral of time series at the specified time <code>time</code>.
	 *
	 * @param time simulation time of required integral calculation.
	 * @return integral of time series at the specified time <code>time</code>.
	 *
	 * @throws RuntimeException if the method is called for time less then last addition time.
	 */
	public synchronized double integral(double time){
		if(count == 0){
			return 0;
		}

		checkTime(time);
		// The last value is assumed to hold until time. Example from mean: integral(5) = 6 + 4*2 =
		// 14.
		return integralSum + lastValue * (time - lastTime);
	}


	/**
	 * Resets statistics and forgets all observations.
	 */
	public synchronized void reset(){
		// lastValue, lastTime and startTime keep their values; the next first add sets the times
		// again.
		count = 0;
		// Infinite bounds let the first add replace both. With no observations, min() is +infinity
		// and max() is -infinity.
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;
		integralSum = 0;
		sumSquaresIntegral = 0;
	}


	/**
	 * Adds specified value <code>value</code> to statistics.
	 *
	 * @param value value to add.
	 * @param time time of observation (in model time units).
	 *
	 * @throws RuntimeException if the method is called for time less then last addition time.
	 */
	public synchronized void add(double value, double time){
		// NaN would spoil every sum and comparison, so it is rejected before any state changes.
		if(Double.isNaN(value)){
			throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.NOT_A_NUMBER,value));
		}

		// On the first observation, setting lastTime to time makes timeDelta zero below, so a
		// stale lastValue left from construction or an earlier run adds nothing.
		if(count == 0){
			startTime = time;
			lastTime = time;
		}
		else{
			checkTime(time);
		}

		++count;
		// This must run before lastValue is overwritten, because the interval that just ended
		// belongs to the previous value.
		double timeDelta =  time - lastTime;
		integralSum += timeDelta * lastValue;
		sumSquaresIntegral += timeDelta * lastValue * lastValue;
		lastTime = time;
		lastValue = value;

		if(value < min){
			min = value;
		}

		if(value > max){
			max = value;
		}
	}


	/**
	 * For internal use. Calls updater to plot current statistics on the chart.
	 */
	public void update() {
		// Not synchronized; the updater receives this object and reads it through its own calls.
		updater.update(this);
	}


	/**
	 * Returns string representation of the statistics.
	 */
	@Override
	public synchronized String toString() {
		// Rows come in fixed order (count, mean, min, max, deviation, confidence, integral), each
		// value after a tab and evaluated at lastTime.
		StringBuilder str = new StringBuilder(100);
		str.append(EngineTexts.COUNT_LABEL).append('\t').append(UtilitiesString.format(count())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.MEAN_LABEL).append('\t').append(UtilitiesString.format(mean())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.MIN_LABEL).append('\t').append(UtilitiesString.format(min())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.MAX_LABEL).append('\t').append(UtilitiesString.format(max())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.DEVIATION_LABEL).append('\t').append(UtilitiesString.format(deviation())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.MEAN_CONFIDENCE_LABEL).append('\t').append(UtilitiesString.format(meanConfidence())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.INTEGRAL_LABEL).append('\t').append(UtilitiesString.format(integral())).append(TextFormats.LINE_SEPARATOR);
		return str.toString();
	}


	/**
	 * Checks whether time is greater then last addition time.
	 */
	private void checkTime(double time){
		// Written as a negated >= so that a NaN time also fails; a time equal to lastTime is
		// allowed.
		if(!(time >= lastTime)){
			throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.TIME_BEFORE_PREVIOUS, UtilitiesString.format(time), UtilitiesString.format(lastTime)));
		}

	}


	/**
	 * Set only by the first add after construction or reset; before that it keeps its previous
	 * value.
	 */
	@MireMexInternalAPI
	public double getTimeStart(){
		return startTime;
	}

}
