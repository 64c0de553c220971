/*
 * An Enter block whose enter callback casts the arriving entity to Ped and forwards it, with this
 * block, to PedServices.handleEnter12. Database logging is switched off for every logging type.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.enterprise.Enter;
import com.miremex.libraries.enterprise.Entity;

final class PedServices$12
  extends Enter
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308098372090402632L;
  private PedServices services;
  
  PedServices$12(PedServices services, Engine engine, Agent agent, AgentList list)
  {
    super(engine, agent, null);
    this.services = services;
  }
  
  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  
  private void handleEnter(Ped ped)
  {
    services.handleEnter12(this, ped);
  }
  
  /**
   * The cast throws ClassCastException if the entity is not a Ped, so only pedestrians may arrive
   * here.
   */
  public final void onEnter(Entity entity)
  {
    handleEnter((Ped)entity);
  }
}
