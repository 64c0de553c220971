package com.miremex.libraries.material_handling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A robot move planned as a chain of segments, each bringing the joints to target angles in one
 * mode. The task's duration (seconds) is shared among the segments in proportion to the largest
 * joint rotation of each; a task whose joints do not turn at all is stationary.
 */
public class MoveTask implements Serializable {
  private static final long serialVersionUID = 1L;

  enum MoveMode {
    TO_AGENT,
    TO_SAFE_HEIGHT_START,
    TO_SAFE_HEIGHT_PICKUP,
    TO_SAFE_HEIGHT_SOURCE,
    TO_SAFE_HEIGHT_DESTINATION,
    TO_DESTINATION,
    TO_SAFE_HEIGHT_POSTPROCESS_START,
    TO_SAFE_HEIGHT_POSTPROCESS_END,
    POSTPROCESS,
    MANUAL
  }

  private final double duration;
  private final RobotKinematic kinematic;
  private final List<MoveMode> modes = new ArrayList<>();
  private final List<double[]> angles = new ArrayList<>();
  private double[] durations;
  private int index;
  private boolean stationary;

  MoveTask(double duration, RobotKinematic kinematic) {
    this.duration = duration;
    this.kinematic = kinematic;
  }

  void addSegment(MoveMode mode, double[] targetAngles) {
    modes.add(mode);
    angles.add(targetAngles);
  }

  /**
   * Splits the duration among the segments, starting from the kinematic's current angles.
   */
  void prepare() {
    durations = new double[angles.size()];
    double[] from = kinematic.getCurrentAngles();
    double total = 0;
    for (int i = 0; i < angles.size(); i++) {
      double[] to = angles.get(i);
      double rotation = 0;
      for (int j = 0; j < to.length; j++) {
        rotation = Math.max(rotation, Math.abs(to[j] - from[j]));
      }
      durations[i] = rotation;
      total += rotation;
      from = to;
    }
    if (total == 0) {
      stationary = true;
    }
    for (int i = 0; i < durations.length; i++) {
      durations[i] = total == 0 ? duration / durations.length : duration * durations[i] / total;
    }
    index = 0;
  }

  boolean isStationary() {
    return stationary;
  }

  void setStationary(boolean stationary) {
    this.stationary = stationary;
  }

  MoveMode getCurrentMode() {
    return modes.get(index);
  }

  /**
   * The mode of the following segment, null after the last one.
   */
  MoveMode getNextMode() {
    return index + 1 < modes.size() ? modes.get(index + 1) : null;
  }

  double[] getSegmentAngles() {
    return angles.get(index);
  }

  double getSegmentDuration() {
    return durations[index];
  }

  void nextSegment() {
    index++;
  }

  boolean isFinished() {
    return index >= modes.size();
  }
}
