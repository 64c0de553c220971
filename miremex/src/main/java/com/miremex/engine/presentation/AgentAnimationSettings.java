/*
 * Immutable, serializable pair of map-scale thresholds. LegacyShapeGISMapProjection returns scale
 * 0 when the inverse map scale exceeds the fixed-size value, and a real-size scale when it falls
 * below the real-size value.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@MireMexInternalAPI
public class AgentAnimationSettings implements Serializable {

  private static final long serialVersionUID = -8940853296201927126L;

  private final long realSizeScaleValue;
  private final long fixedSizeScaleValue;

  public AgentAnimationSettings(long realSizeScaleValue, long fixedSizeScaleValue) {

    this.realSizeScaleValue = realSizeScaleValue;
    this.fixedSizeScaleValue = fixedSizeScaleValue;
  }

  public long getRealSizeScaleValue() {
    return realSizeScaleValue;
  }

  public long getFixedSizeScaleValue() {
    return fixedSizeScaleValue;
  }
}
