package com.miremex.engine.optimization;

/**
 * Public interface for boolean optimization parameter
 */
public interface IBinaryVariable extends IVariable {
  /**
   * Sets name of the parameter.
   *
   * @param name Name of boolean optimization parameter
   */
  void set(String name);

  /**
   * Binary parameters take only a name; they are not bounded variables.
   */
  @Override
  default OptimizationParameterType getParameterType() {
    return OptimizationParameterType.BINARY;
  }
}
