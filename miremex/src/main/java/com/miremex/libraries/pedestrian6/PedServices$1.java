/*
 * A pedestrian command queue block that forwards its enter, exit, at-exit and cancel callbacks to
 * the owning PedServices. Each call carries this block and a fixed index, so one set of
 * PedServices methods can serve several such queues. Database logging is switched off for every
 * logging type.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class PedServices$1
  extends PedCmdQueue
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308098367459886921L;
  private PedServices services;
  /**
   * Fixed at construction; tells the shared PedServices callbacks which queue instance fired.
   */
  private final int index;
  
  PedServices$1(PedServices services, Engine engine, Agent agent, AgentList list, int index)
  {
    super(engine, agent, list);
    this.services = services;
    this.index = index;
  }
  
  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  
  @Override
  public final void onEnter(Ped ped)
  {
    services.queueEnter(this, ped, index);
  }
  
  @Override
  public final void onExit(Ped ped)
  {
    services.queueExit(this, ped, index);
  }
  
  @Override
  public final void onAtExit(Ped ped)
  {
    services.queueAtExit(this, ped, index);
  }
  
  @Override
  public final void onCancel(Ped ped)
  {
    services.queueCancel(this, ped, index);
  }
}
