package com.miremex.engine.optimization;

/**
 * Public interface for optimization objective
 */
public interface IObjective {
  /**
   * The solution is better if the objective is lower
   */
  void setMinimize();

  /**
   * The solution is better if the objective is higher
   */
  void setMaximize();
}
