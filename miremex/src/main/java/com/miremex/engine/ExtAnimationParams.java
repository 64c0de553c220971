/*
 * Declares what an agent extension exposes for drawing: the space agent, animation coordinates and
 * position, presentation scale and visibility.
 */
package com.miremex.engine;

@MireMexInternalAPI
public interface ExtAnimationParams extends AgentExtension {

  void setSpace(Agent p);

  Agent getSpace();

  double getAnimationX();

  double getAnimationY();

  double getAnimationZ();

  Position getAnimationPosition(Position res);

  @MireMexInternalCodegenAPI
  double getPresentationScaleOnOwnerSpace();

  @MireMexInternalAPI
  boolean isAnimationVisible_xjal();

}
