package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.Color;
import java.io.Serializable;

/**
 * Describes the fluid batches in a pipe. Indices run from 0 to numberOfBatches() − 1, and each
 * batch size divided by getCapacity() gives the share of the pipe drawn in that batch's color.
 */
public interface PipeDataSource extends Serializable {
  /**
   * Returns the number of batches involved.
   * 
   * @return number of batches
   */
  int numberOfBatches();

  /**
   * Returns the size of the specified batch.
   * 
   * @param i batch index
   * @return size of batch
   */
  @MireMexInternalAPI
  double getBatchSize(int i);

  /**
   * Returns the color of the specified batch.
   * 
   * @param i batch index
   * @return color of batch
   */
  @MireMexInternalAPI
  Color getBatchColor(int i);

  /**
   * Returns capacity of the dataset.
   * 
   * @return capacity value
   */
  @MireMexInternalAPI
  double getCapacity();

  /**
   * Returns value of markup shift calculated for the provided value. 
   * 
   * @param length value the shift is calculated for
   * @return shift value
   */
  @MireMexInternalAPI
  double calculateMarkupShift(double length);
}
