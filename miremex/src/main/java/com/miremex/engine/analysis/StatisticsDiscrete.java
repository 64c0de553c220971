package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;

import java.io.Serializable;

/**
 * Class for statistics calculation of discrete variables.
 * <p>
 * In MireMex simulation code users normally do not change objects of this class directly.
 * They specified in MireMex Model tree and engine updates these objects automatically.
 *
 */
public class StatisticsDiscrete implements Serializable{

	/**
	 * Unweighted statistics: every add counts once, whatever the time.
	 */
	private static final long serialVersionUID = 952432677804061163L;

	/**
	 * Number of observations.
	 */
	protected int count;
	/**
	 * Minimal observed value.
	 */
	protected double min;
	/**
	 * Maximal observed value.
	 */
	protected double max;
	/**
	 * Sum of values.
	 */
	private double sum;
	/**
	 * Sum of squared values.
	 */
	private double sumSquares;
	/**
	 * t-distribution d-f table for confidence interval calculation
	 * with right-side percentile 0.975 (half 95% confidence interval).
	 */
	private static final double STUDENT_TABLE[][] = { 
		{ 1,12.706 },
		{ 2,4.303 },
		{ 3,3.182 },
		{ 4,2.776 },
		{ 5,2.571 },
		{ 6,2.447 },
		{ 7,2.365 },
		{ 8,2.306 },
		{ 9,2.262 },
		{ 10,2.228 },
		{ 11,2.201 },
		{ 12,2.179 },
		{ 13,2.160 },
		{ 14,2.145 },
		{ 15,2.131 },
		{ 16,2.120 },
		{ 18,2.103 },
		{ 20,2.086 },
		{ 25,2.060 },
		{ 30,2.042 }, 
		{ 35,2.030 },
		{ 40,2.021 },
		{ 45,2.014 },
		{ 50,2.008 },
		{ 60,2.000 },
		{ 70,1.995 },
		{ 80,1.990 },
		{ 90,1.987 },
		{ 100,1.984 }
	};
	/**
	 * Updater.
	 */
	private DataUpdater_xjal updater;


	/**
	 * Creates statistics with default updater.
	 */
	public StatisticsDiscrete(){
		this(null);
	}


	/**
	 * Creates statistics with given updater.
	 * @param updater updater used, or null if no updater.
	 */
	public StatisticsDiscrete(DataUpdater_xjal updater){
		// A null argument gets the same default that destroyUpdater_xjal restores, so updater is
		// never null.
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
	 * Returns expected value.
	 */
	public synchronized double mean(){
		double result;
		if(count == 0){
			result = 0;
		}
		else{
			result = sum / count;
		}
		return result;
	}


	/**
	 * Returns statistical variance.
	 */
	public synchronized double variance(){
		double result;
		if(count < 2){
			result = 0;
		}
		else{
			double mean = mean();
			// Population variance from running sums, then times n/(n-1) for the sample estimate.
			// Example: values 1 and 3 give 10/2 - 4 = 1, then 1*2/1 = 2.
			result = sumSquares / count - mean * mean;
			result = result * count / (count - 1);
			// Rounding in sumSquares/count - mean*mean can dip below zero, which would make
			// deviation() NaN.
			result = Math.max(0, result);
		}
		return result;
	}


	/**
	 * Returns standard deviation.
	 */
	public double deviation(){
		return Math.sqrt(variance());
	}


	/**
	 * Returns half 95% confidence interval for expected value.
	 */
	public synchronized double meanConfidence(){
		// No observations give 0 here, while a single observation gives infinity.
		if(count == 0){
			return 0;
		}

		if(count < 2){
			return Double.POSITIVE_INFINITY;
		}

		double coef = 1.96 ; // value for large n
		double meanDev = deviation() / Math.sqrt(count);
		double result = meanDev * coef;
		//look for the value in STUDENT_TABLE
		int tableIndex = - 1;
		for (int i = 0; i<STUDENT_TABLE.length; i++) {
			if (STUDENT_TABLE[i][0]>=count - 1) {
				tableIndex = i; 
				break;
			}
		}
		
		if (tableIndex != -1) {
			result = STUDENT_TABLE[tableIndex][1] * meanDev;
		}
		return result;
	}


	/**
	 * Returns sum of all observations.
	 */
	public double sum(){
		return sum;
	}


	/**
	 * Resets statistics and forgets all observations.
	 */
	public synchronized void reset(){
		count = 0;
		// Infinite bounds let the first add replace both.
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;
		sum = 0;
		sumSquares = 0;
	}


	/**
	 * Adds specified value <code>value</code> to statistics.
	 *
	 * @param value value to add.
	 */
	public synchronized void add(double value){
		// NaN is rejected before count or the sums change.
		if(Double.isNaN(value)){
			throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.NOT_A_NUMBER,value));
		}

		++count;
		sum += value;
		sumSquares += value * value;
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
		updater.update(this);
	}


	/**
	 * Returns string representation of the statistics.
	 */
	@Override
	public synchronized String toString(){
		StringBuilder str = new StringBuilder(100);
		str.append(EngineTexts.COUNT_LABEL).append('\t').append(UtilitiesString.format(count())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.MEAN_LABEL).append('\t').append(UtilitiesString.format(mean())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.MIN_LABEL).append('\t').append(UtilitiesString.format(min())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.MAX_LABEL).append('\t').append(UtilitiesString.format(max())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.DEVIATION_LABEL).append('\t').append(UtilitiesString.format(deviation())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.MEAN_CONFIDENCE_LABEL).append('\t').append(UtilitiesString.format(meanConfidence())).append(TextFormats.LINE_SEPARATOR);
		str.append(EngineTexts.SUM_LABEL).append('\t').append(UtilitiesString.format(sum())).append(TextFormats.LINE_SEPARATOR);
		return str.toString();
	}

}
