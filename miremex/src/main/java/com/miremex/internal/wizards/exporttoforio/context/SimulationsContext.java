/*
 * Holds a status code with a list of SimulationContext entries, each a name and path.
 */
package com.miremex.internal.wizards.exporttoforio.context;

import java.util.List;

public class SimulationsContext {

  private int status_code;

  private List<SimulationContext> simulations;

  public int getStatus_code() {
    return status_code;
  }

  public List<SimulationContext> getSimulations() {
    return simulations;
  }

}
