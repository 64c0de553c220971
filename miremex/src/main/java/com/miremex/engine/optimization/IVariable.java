package com.miremex.engine.optimization;

/**
 * Public interface for optimization parameters
 */
public interface IVariable {
  /**
   * Sets the parameter name.
   *
   * @param name The parameter name
   */
  void setName(String name);

  /**
   * @return Parameter name
   */
  String getName();

  /**
   * @return Type of the parameter
   */
  OptimizationParameterType getParameterType();
}
