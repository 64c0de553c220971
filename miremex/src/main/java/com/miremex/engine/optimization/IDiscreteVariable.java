package com.miremex.engine.optimization;

/**
 * Public interface for discrete optimization parameter
 */
public interface IDiscreteVariable extends IBoundedVariable {
  /**
   * Sets properties of the parameter.
   *
   * @param name Name of discrete optimization parameter
   * @param dataType Data type of discrete optimization parameter
   * @param min The minimum value that the parameter can take
   * @param max The maximum value that the parameter can take
   * @param step Parameter value is always {@code min + step * N} where {@code N} is a non-negative integer
   */
  void set(String name, DiscreteParameterDataType dataType, String min, String max, String step);

  /**
   * The DISCRETE tag is fixed. Values follow min + step * N; for example, min 1, max 2, step 0.25
   * gives 1, 1.25, 1.5, 1.75, 2.
   */
  @Override
  default OptimizationParameterType getParameterType() {
    return OptimizationParameterType.DISCRETE;
  }

  /**
   * Returns the data type of the parameter
   * @return {@link DiscreteParameterDataType}
   */
  DiscreteParameterDataType getDataType();
}
