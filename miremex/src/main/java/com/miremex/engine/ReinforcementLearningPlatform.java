/*
 * Runs reinforcement learning over a model; implementations must be serializable.
 */
package com.miremex.engine;

import java.io.Serializable;

public interface ReinforcementLearningPlatform<ROOT extends Agent, O, A, C> extends Serializable {

	void run(ReinforcementLearningModel<ROOT, O, A, C> model);
}
