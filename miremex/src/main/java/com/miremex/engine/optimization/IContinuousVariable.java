package com.miremex.engine.optimization;

/**
 * Public interface for continuous optimization parameter
 */
public interface IContinuousVariable extends IBoundedVariable {
  /**
   * Sets properties of the parameter.
   *
   * @param name Name of continuous optimization parameter
   * @param min The minimum value that the parameter can take
   * @param max The maximum value that the parameter can take
   */
  void set(String name, String min, String max);

  /**
   * The type tag is fixed here, so implementations need not override it.
   */
  @Override
  default OptimizationParameterType getParameterType() {
    return OptimizationParameterType.CONTINUOUS;
  }
}
