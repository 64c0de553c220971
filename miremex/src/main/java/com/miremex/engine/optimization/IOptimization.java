package com.miremex.engine.optimization;

import com.miremex.engine.ExperimentOptimization;

/**
 * Contract of an optimizer. Parameters, objectives and constraints come from its create* factory
 * methods and are registered through the add* methods.
 */
public interface IOptimization {
  /**
   * The double forms return parameter values as numbers; the Object forms below return them in the
   * parameter's own type.
   */
  double getBestParamValue(IVariable variable);
  double getCurrentParamValue(IVariable variable);
  Object getBestParam(IVariable variable);
  Object getCurrentParam(IVariable variable);
  void setParameterSuggestedValue(IVariable variable, Object suggestedValue);
  /**
   * Reports constraint values measured for the current solution.
   */
  void setCurrentPostConstraintValue(IPostConstraint constraint, double value);
  void setCurrentPreConstraintValue(IPreConstraint constraint, double value);
  /**
   * Postconstraints take a bound and a comparison type; preconstraints also take a function body
   * as text.
   */
  void setPostConstraint(IPostConstraint constraint, double bound, ConstraintTypeEnum type);
  void setPreConstraint(IPreConstraint constraint, double bound, ConstraintTypeEnum type, String functionBody);
  /**
   * Iteration counters: the configured maximum, completed, current, and the iteration that gave
   * the best result.
   */
  int getMaximumIterations();
  int getNumberOfCompletedIterations();
  void setMaximumIterations(int maximumIterations);
  int getCurrentIteration();
  int getBestIteration();

  /**
   * Returns the current number of replications done for the current iteration
   */
  int getCurrentReplication();
  /**
   * Number of replications behind the best iteration.
   */
  int getBestReplicationsNumber();

  /**
   * Specifies the fixed number of replications for each iteration
   * @param numberOfReplications the number of replications for each iteration
   */
  void setFixedReplicationsNumber(int numberOfReplications);
  boolean isLastReplication();
  double getCurrentObjectiveValue();
  /**
   * Sets the objective value measured for the current solution.
   */
  void setCurrentObjectiveValue(IObjective objective, double targetValue);
  double getBestObjectiveValue();
  /**
   * Adds preconstraint to the optimization engine
   * @param preConstraint preconstraint to be added
   */
  void addPreConstraint(IPreConstraint preConstraint);

  /**
   * Adds objective to the optimization engine
   * @param objective objective to be added
   */
  void addObjective(IObjective objective);

  /**
   * Adds parameter to the optimization engine
   * @param parameter parameter to be added
   */
  void addParameter(IVariable parameter);

  /**
   * Adds postconstraint to the optimization engine
   * @param postConstraint postconstraint to be added
   */
  void addPostConstraint(IPostConstraint postConstraint);

  /**
   * Adds solution specified by user as suggested one
   */
  void addSuggestedSolution();
  /**
   * Feasibility of the best and current solutions with respect to the constraints.
   */
  boolean isBestSolutionFeasible();
  boolean isCurrentSolutionFeasible();

  /**
   * Stops optimization
   * Doesn't stop imminent replications
   */
  void stopOptimization();
  /**
   * Stop settings: automatic stop, and stop left to the user.
   */
  void setAutoStop(boolean autoStop);
  void setUserControlledStop(boolean isUserControlledStop);

  /**
   * Checks if optimization has started
   * @return {@code true} if optimization has started
   */
  boolean isStarted();

  /**
   * Prepares re-start of optimization after pause
   */
  void prepareRestart();

  /**
   * Prepares memory for the continuing of optimization
   */
  void continueOptimization();

  /**
   * Both run variants return a Throwable instead of declaring exceptions.
   */
  Throwable performParallel(boolean restart);

  Throwable performSerial(boolean restart);

  /**
   * Set experiment owner
   * @param experiment owner experiment
   */
  void setExperiment(ExperimentOptimization<?> experiment);

  /**
   * Runs pre-optimization initialization (constraints, objectives, parameters validation)
   */
  void validateInput();

  /**
   * Creates an objective
   * @return created objective
   */
  IObjective createObjective();

  /**
   * Creates a continuous variable
   */
  IContinuousVariable createContinuousVariable();

  /**
   * Creates a discrete variable
   */
  IDiscreteVariable createDiscreteVariable();

  /**
   * Creates a boolean variable
   */
  IBinaryVariable createBooleanVariable();

  /**
   * Creates a post constraint
   */
  IPostConstraint createPostConstraint();

  /**
   * Creates a preconstraint
   * @return created preconstraint
   */
  IPreConstraint createPreConstraint();
}
