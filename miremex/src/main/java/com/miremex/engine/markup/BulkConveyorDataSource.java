package com.miremex.engine.markup;

import java.awt.Color;
import java.io.Serializable;

/**
 * Data source for {@link BulkConveyorBelt}
 */
public interface BulkConveyorDataSource extends Serializable {

	/**
	 * Nominal bulk conveyor belt speed
	 */
	double getSpeed();

	/**
	 * Bulk conveyor belt length
	 */
	double getLength();

	/**
	 * Total length the conveyor has handled so far
	 */
	double getLengthPassed();

	/**
	 * Calculates shift of the markup belt in terms of distance over given
	 * animation interval (from current time point)
	 * 
	 * @param dt animation interval
	 * @return shift over the given animation interval
	 */
	double calculateMarkupShift(double dt);

	/**
	 * Returns the actual conveyor belt speed.
	 */
	double getActualSpeed();
	
	
	/**
	 * @param idx batch index in the range 0 .. numberOfBatches-1
	 * @return the color of raw material in idx-th batch
	 */
	Color getBatchColor(int idx);
	
	/**
	 * Length of raw material in idx-th batch
	 * @param idx batch index in the range 0 .. numberOfBatches-1
	 * @return the length of the raw material in idx-th batch
	 */
	double getBatchLength(int idx);
	
	/**
	 * Relative density of raw material in idx-th batch
	 * @param idx batch index in the range 0 .. numberOfBatches-1
	 */
	double getBatchDensity(int idx);
		
	/**
	 * @return number of batches on the conveyor
	 */
	int numberOfBatches();
}
