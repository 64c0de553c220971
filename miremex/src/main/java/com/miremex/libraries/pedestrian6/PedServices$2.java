/*
 * A SelectOutput block whose condition and true-exit callback cast the entity to Ped and delegate
 * to the owning PedServices. Each call passes this block, so the callee knows which selector is
 * asking. Database logging is off for every type.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.SelectOutput;

final class PedServices$2
  extends SelectOutput
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308098372022437644L;
  private PedServices services;
  
  PedServices$2(PedServices services, Engine engine, Agent agent, AgentList list)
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
    return services.evaluateSelectOutput(this, ped);
  }
  
  private void handleExitTrue(Ped ped)
  {
    services.handleSelectExitTrue(this, ped);
  }
  
  /**
   * The boolean from evaluateSelectOutput decides the route; a non-Ped entity fails the cast with
   * ClassCastException before any decision is made.
   */
  public final boolean condition(Entity entity)
  {
    return evaluateCondition((Ped)entity);
  }
  
  public final void onExitTrue(Entity entity)
  {
    handleExitTrue((Ped)entity);
  }
}
