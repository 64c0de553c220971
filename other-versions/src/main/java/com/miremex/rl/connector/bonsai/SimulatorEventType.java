/*
 * Lists the session events a simulator can see: registration, idle, episode and playback
 * start/step/finish, and unregister; each constant stores matching text.
 */
package com.miremex.rl.connector.bonsai;

/**
 * Type of simulation events
 */
public enum SimulatorEventType {
  Registered("Registered"),
  Idle("Idle"),
  EpisodeStart("EpisodeStart"),
  EpisodeStep("EpisodeStep"),
  EpisodeFinish("EpisodeFinish"),
  PlaybackStart("PlaybackStart"),
  PlaybackStep("PlaybackStep"),
  PlaybackFinish("PlaybackFinish"),
  Unregister("Unregister");

  private String text;

  SimulatorEventType(String text) {
    this.text = text;
  }
}
