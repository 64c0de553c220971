/*
 * Driving side; Road flips lane and delimiter offsets for left-hand traffic.
 */
package com.miremex.engine.markup;

public enum RoadDrivingDirection {
  ROAD_RIGHT_HAND,
  ROAD_LEFT_HAND,
}
