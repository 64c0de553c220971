/*
 * An Exit block whose exit callback casts the leaving entity to Ped and passes it, together with
 * this block, to PedServices.handleExit10. Database logging is switched off for every logging
 * type.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.Exit;

final class PedServices$10
  extends Exit
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308098350602191452L;
  private PedServices services;
  
  PedServices$10(PedServices services, Engine engine, Agent agent, AgentList list)
  {
    super(engine, agent, null);
    this.services = services;
  }
  
  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  
  private void handleExit(Ped ped)
  {
    services.handleExit10(this, ped);
  }
  
  /**
   * The cast throws ClassCastException if an entity other than a Ped reaches this exit.
   */
  public final void onExit(Entity entity)
  {
    handleExit((Ped)entity);
  }
}
