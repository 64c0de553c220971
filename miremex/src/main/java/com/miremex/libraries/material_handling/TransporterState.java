/*
 * Lists the states a transporter can be in, with helpers that pick one at random through an agent,
 * an experiment, or a supplied Random.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Experiment;
import com.miremex.engine.Utilities;

import java.util.Random;

/** 
 * Transporter state
 */
public enum TransporterState {
  IDLE,
  GOING_HOME,
  GOING_TO_AGENT,
  PROCESSING,
  DELIVERING,
  MOVING_IDLE,
  MAINTENANCE,
  FAILED,
  CUSTOM_DOWNTIME;

  public static TransporterState random(Agent caller) {
    return caller.randomFrom(TransporterState.class);
  }

  public static TransporterState random(Experiment<?> caller) {
    return caller.randomFrom(TransporterState.class);
  }

  public static TransporterState random(Random random) {
    return Utilities.randomFrom(TransporterState.class, random);
  }
}
