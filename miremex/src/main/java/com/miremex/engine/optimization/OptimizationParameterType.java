package com.miremex.engine.optimization;

/**
 * Types of optimization parameters
 */
public enum OptimizationParameterType {
  /**
   * Binary optimization parameter
   */
  BINARY,
  /**
   * Discrete optimization parameter
   */
  DISCRETE,
  /**
   * Continuous optimization parameter
   */
  CONTINUOUS
}
