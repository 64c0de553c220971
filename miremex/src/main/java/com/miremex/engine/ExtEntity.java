package com.miremex.engine;

import java.awt.Color;
import java.util.List;

/**
 * Entity view of an agent: all spatial-metrics and default-animation methods, plus flowchart
 * timing, contents, size, resource units and color. ExtEntityContinuousDelegate forwards each of
 * these to another ExtEntity.
 */
public interface ExtEntity extends ExtAgentWithSpatialMetrics, ExtDefaultAnimationProvider {

  /**
   * Retrieve time, when entity entered flow
   *
   * @return entry time in time units specified in the model
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  double getFlowchartEntryTime();

  /**
   * Add an agent to the contents of this entity
   *
   * @param a agent to add to contents
   */
  void addAgentToContents(Agent a);

  /**
   * Remove an agent from the contents of this entity
   *
   * @param a agent to remove from contents
   * @return true if agent successfully removed
   */
  boolean removeAgentFromContents(Agent a);

  /**
   * Get entity length
   *
   * @return length in the measurement units declared for how agents are displayed in the model
   */
  double getLength();

  /**
   * Get entity length in specified length units
   *
   * @param lengthUnits specify length units to get length in
   * @return the length in specified length units
   */
  double getLength(LengthUnits lengthUnits);

  /**
   * Set length of entity in the measurement units declared for how agents are displayed in the model
   *
   * @param newLength in the measurement units declared for how agents are displayed in the model
   */
  void setLength(double newLength);

  /**
   * Set length of entity in specified length units
   *
   * @param newLength   specify length of agent
   * @param lengthUnits specify length units
   */
  void setLength(double newLength, LengthUnits lengthUnits);

  /**
   * Get entity width
   *
   * @return width in the measurement units declared for how agents are displayed in the model
   */
  double getWidth();

  /**
   * Get entity width in specified length units
   *
   * @param lengthUnits the length units to get width in
   * @return the width in the specified length units
   */
  double getWidth(LengthUnits lengthUnits);

  /**
   * Set width of entity in the measurement units declared for how agents are displayed in the model
   *
   * @param newWidth in the measurement units declared for how agents are displayed in the model
   */
  void setWidth(double newWidth);

  /**
   * Set width of agent in specified length units
   *
   * @param newWidth    specify width of agent
   * @param lengthUnits specify length units
   */
  void setWidth(double newWidth, LengthUnits lengthUnits);

  /**
   * Get entity height
   *
   * @return height in the measurement units declared for how agents are displayed in the model
   */
  double getHeight();

  /**
   * Get entity height in specified length units
   *
   * @param lengthUnits the length units to get height in
   * @return the height in the specified length units
   */
  double getHeight(LengthUnits lengthUnits);

  /**
   * Set height of entity in the measurement units declared for how agents are displayed in the model
   *
   * @param newHeight in the measurement units declared for how agents are displayed in the model
   */
  void setHeight(double newHeight);

  /**
   * Set height of agent in specified length units
   *
   * @param newHeight   specify height of agent
   * @param lengthUnits specify length units
   */
  void setHeight(double newHeight, LengthUnits lengthUnits);

  /*
   * Get agents that are contained in this entity
   * @return a list of agents contained in this entity
   */
  List<Agent> contents();

  /**
   * The seize activity and the pool in these queries are passed as plain Agent values.
   */
  List<Agent> resourceUnits();

  List<Agent> resourceUnitsOfSeize(Agent activity);

  List<Agent> resourceUnitsOfPool(Agent pool);

  /**
   * Single-unit counterpart of resourceUnitsOfPool.
   */
  Agent resourceUnitOfPool(Agent pool);

  /*
   * Returns the current block in flowchart which takes entity to process right now
   * @return the current block in flowchart
   */
  FlowchartBlock currentBlock();

  /*
   * Retrieve time, when entity entered the current block
   * @return time when entity entered the current block
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  double getBlockEnterTime();

  /*
   * Change color of this entity
   * @param newColor new entity color
   */
  void setColor(java.awt.Color newColor);

  /*
   * Get the id of this entity
   * @return identifier of this entity
   */
  int getId();

  /**
   * Counterpart of setColor.
   */
  java.awt.Color getColor();

  /**
   * Does nothing by default, so an implementation that shows highlighting has to override it.
   * ExtEntityContinuousDelegate overrides it only to forward.
   */
  default void highlight(boolean mode) {
  }

  /**
   * Internal hook. ExtEntityContinuousDelegate forwards it unchanged.
   */
  @MireMexInternalAPI
  void destroyEntity();

  /**
   * Internal. It takes the activity type together with the block it applies to.
   */
  @MireMexInternalAPI
  void setFlowchartActivityType(FlowchartActivityType activityType, FlowchartBlock activityBlock);

}
