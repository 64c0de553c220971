/*
 * Adapts a PedSource to the PedEnter block. Every overridden callback forwards to a static
 * accessor on PedSource and passes the stored source, this block and the call's own arguments. So
 * the source supplies diameter, speeds, colour, shapes, ground, location, tie offset and group
 * size, and handles the group and entry hooks. The source field is set in the constructor and read
 * on every callback.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.presentation.Shape;

import java.awt.Color;

final class PedSourceEnter extends PedEnter {
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 613241159969248074L;
  /**
   * Supplies every callback value; it is assigned once, in the constructor.
   */
  private PedSource source;

  PedSourceEnter(PedSource source, Engine engine, Agent owner, AgentList rootAgentList) {
    this.source = source;
    super(engine, owner, null);
  }

  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type) {
    return false;
  }

  @Override
  public final double diameter(Ped agent) {
    return PedSource.access$000(this.source, this, agent);
  }

  @Override
  public final double speed(Ped agent) {
    return PedSource.access$100(this.source, this, agent);
  }

  @Override
  public final Color color(Ped agent) {
    return PedSource.access$200(this.source, this, agent);
  }

  @Override
  public final Shape animationShape(Ped agent) {
    return PedSource.access$300(this.source, this, agent);
  }

  @Override
  public final PedGround ground(Ped agent) {
    return PedSource.access$400(this.source, this, agent);
  }

  @Override
  public final Shape location(Ped agent) {
    return PedSource.access$500(this.source, this, agent);
  }

  /**
   * Passes delta and location through unchanged, next to the source and this block.
   */
  @Override
  public final double tieOffset(Ped agent, double delta, Shape location) {
    return PedSource.access$600(this.source, this, agent, delta, location);
  }

  @Override
  public final double initialSpeed(Ped agent) {
    return PedSource.access$700(this.source, this, agent);
  }

  @Override
  public final int groupSize() {
    // The group size comes from the source each time it is asked for, not from a stored value.
    return PedSource.access$800(this.source, this);
  }

  @Override
  public final void onEnterGroupBegin(Group agent, Ped entity) {
    PedSource.access$900(this.source, this, agent, entity);
  }

  @Override
  public final void onEnter(Ped agent) {
    PedSource.access$1000(this.source, this, agent);
  }

  @Override
  public final void onEnterGroupEnd(Group agent, Ped entity) {
    PedSource.access$1100(this.source, this, agent, entity);
  }
}
