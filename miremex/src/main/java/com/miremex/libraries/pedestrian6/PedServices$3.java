/*
 * A SelectOutput block that only supplies a routing condition: it casts the entity to Ped and asks
 * PedServices.evaluateSelectOutput3. No exit callbacks are overridden here. Database logging is
 * switched off for every logging type.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.SelectOutput;

final class PedServices$3
  extends SelectOutput
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308098372073640717L;
  private PedServices services;
  
  PedServices$3(PedServices services, Engine engine, Agent agent, AgentList list)
  {
    super(engine, agent, null);
    this.services = services;
  }
  
  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  
  private boolean evaluateCondition(Ped ped)
  {
    return services.evaluateSelectOutput3(this, ped);
  }
  
  /**
   * Called for each entity; a non-Ped entity raises ClassCastException from the cast before any
   * decision is made.
   */
  public final boolean condition(Entity entity)
  {
    return evaluateCondition((Ped)entity);
  }
}
