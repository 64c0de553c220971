/*
 * Gives Gson a fresh empty SimulationContext whenever it must build one, ignoring the requested
 * type.
 */
package com.miremex.internal.wizards.exporttoforio.context;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class SimulationContextInstanceCreator implements InstanceCreator<SimulationContext> {

  @Override
  public SimulationContext createInstance(Type type) {
    return new SimulationContext();
  }

}
