/*
 * Supplies a fresh root agent and the accessor an RL platform needs.
 */
package com.miremex.engine;

public interface ReinforcementLearningModel<ROOT extends Agent, O, A, C> {

	ROOT createModel();

	ReinforcementLearningDataAccessor<ROOT, O, A, C> getDataAccessor();
}
