package com.miremex.engine;

/**
 * Class-interface that enables access of RL Agent to the model-specific data.
 * User should implement this interface depending on the RL task and model-specific logic
 * @param <ROOT> root agent of the model
 * @param <O> observation class
 * @param <A> action class
 * @param <C> configuration class
 */
public interface ReinforcementLearningDataAccessor<ROOT extends Agent, O, A, C> {


	//Observations
	O createObservation();

	/**
	 * Function to extract observations from the model
	 * @param model - model root
	 * @param observation - element in which observation is to be saved
	 */
	void getObservation(ROOT model, O observation);


	//Actions
	A createAction();

	/**
	 * Function to use agent returned action in the model
	 * @param model - model root
	 * @param action - element where action returned by the ML agent is saved
	 */
	void applyAction(ROOT model, A action);


	//Configuration
	C createConfiguration();

	/**
	 * Function to apply configuration to the model from the outside of the model
	 * @param model - model root
	 * @param configuration - configuration to apply
	 */
	void applyConfiguration(ROOT model, C configuration);


	/**
	 * Defines when episode should stop.
	 * @param model - model root
	 * @return true - stop simulation, simulation stops, false - don't stop simulation, simulation continues
	 */
	boolean checkEpisodeStopCondition(ROOT model);

}
