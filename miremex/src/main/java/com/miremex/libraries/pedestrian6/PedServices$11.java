/*
 * A pedestrian wait block that asks the owning PedServices for the area each Ped waits in. It also
 * forwards its enter, exit and cancel callbacks there, passing itself so the callee knows which
 * block fired. Database logging is off for every type.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class PedServices$11
  extends PedWait
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308098372009853469L;
  private PedServices services;
  
  PedServices$11(PedServices services, Engine engine, Agent agent, AgentList list)
  {
    super(engine, agent, null);
    this.services = services;
  }
  
  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  
  @Override
  public final PedArea area(Ped ped)
  {
    // The area is fetched from PedServices on each call, so it can differ from one pedestrian to
    // another.
    return services.areaOf(this, ped);
  }
  
  @Override
  public final void onEnter(Ped ped)
  {
    services.waitEnter(this, ped);
  }
  
  @Override
  public final void onExit(Ped ped)
  {
    services.waitExit(this, ped);
  }
  
  @Override
  public final void onCancel(Ped ped)
  {
    services.waitCancel(this, ped);
  }
}
