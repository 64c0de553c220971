/*
 * Holds one simulation's name and path; SimulationsContext lists these.
 */
package com.miremex.internal.wizards.exporttoforio.context;

public class SimulationContext {

  private String name;

  private String path;

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

}
