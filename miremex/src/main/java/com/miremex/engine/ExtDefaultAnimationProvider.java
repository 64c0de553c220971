/*
 * Declares an agent extension that creates and returns an agent's default top-level presentation
 * group and handles clicks with a boolean result.
 */
package com.miremex.engine;

import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

@MireMexInternalAPI
public interface ExtDefaultAnimationProvider extends AgentExtension {

  @MireMexInternalAPI
  ShapeTopLevelPresentationGroup getDefaultAnimation();

  @MireMexInternalAPI
  ShapeTopLevelPresentationGroup createDefaultAnimation();

  @MireMexInternalAPI
  boolean onClick();
}
