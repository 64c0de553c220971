/*
 * Declares one internal callback that acts on a model through its root agent type.
 */
package com.miremex.engine;

import java.io.Serializable;

@MireMexInternalAPI
public interface LearningAgentModelInterface<ROOT extends Agent> extends Serializable
{

@MireMexInternalAPI
void takeActionForModel(ROOT agent);
}
