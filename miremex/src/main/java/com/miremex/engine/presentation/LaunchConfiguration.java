/*
 * Mutable holder for launch settings, set and read directly by callers: a debug flag,
 * developer-panel flags, and edition, version, platform, Java and language strings.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.CalendarDefaults;

/**
 * configuration that used to start MireMex simulation.
 */
@MireMexInternalAPI
public class LaunchConfiguration {

  /**
   * Prints the string form of CalendarDefaults' defaults to standard output.
   */
  public static void main(String [] args) {
    System.out.println(CalendarDefaults.getDefaults().toString());
  }
  public boolean debug = false;
  public boolean developerPanelEnabled;
  public boolean developerPanelVisibleOnStart;
  public String startOrigin;
  public String edition;
  public String editionModification;
  public String version;
  public String animationVersion;
  public String versionModification;
  public String javaVersion;
  public String platform;
  public String architecture;

  public String language;


}
