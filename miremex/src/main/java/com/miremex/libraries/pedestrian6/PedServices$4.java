/*
 * A pedestrian go-to block that asks the owning PedServices for each Ped's target shape. It
 * forwards its enter, exit and cancel callbacks there, passing itself as the source. Database
 * logging is off for every type.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.presentation.Shape;

final class PedServices$4
  extends PedGoTo
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308098372810970648L;
  private PedServices services;
  
  PedServices$4(PedServices services, Engine engine, Agent agent, AgentList list)
  {
    super(engine, agent, null);
    this.services = services;
  }
  
  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  
  /**
   * The target is fetched from PedServices on every call, so it may depend on the particular Ped
   * rather than being fixed for the block.
   */
  @Override
  public final Shape target(Ped ped)
  {
    return services.targetOf(this, ped);
  }
  
  @Override
  public final void onEnter(Ped ped)
  {
    services.goToEnter(this, ped);
  }
  
  @Override
  public final void onExit(Ped ped)
  {
    services.goToExit(this, ped);
  }
  
  @Override
  public final void onCancel(Ped ped)
  {
    services.goToCancel(this, ped);
  }
}
