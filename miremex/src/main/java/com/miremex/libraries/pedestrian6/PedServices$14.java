/*
 * A SelectOutput5 block whose four branch conditions and first-exit callback cast the entity to
 * Ped and delegate to PedServices. Each one calls its own PedServices method, so the owner can
 * tell the branches apart. Database logging is off for every type.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.SelectOutput5;

final class PedServices$14
  extends SelectOutput5
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308098372023551768L;
  private PedServices services;
  
  PedServices$14(PedServices services, Engine engine, Agent agent, AgentList list)
  {
    super(engine, agent, null);
    this.services = services;
  }
  
  @MireMexInternalCodegenAPI
  public final boolean isLoggingToDB(LoggingType type)
  {
    return false;
  }
  
  private boolean evaluateCondition0(Ped ped)
  {
    return services.evaluateSelect0(this, ped);
  }
  
  private boolean evaluateCondition1(Ped ped)
  {
    return services.evaluateSelect1(this, ped);
  }
  
  private void handleExit1(Ped ped)
  {
    services.handleSelectExit1(this, ped);
  }
  
  private boolean evaluateCondition2(Ped ped)
  {
    return services.evaluateSelect2(this, ped);
  }
  
  private boolean evaluateCondition3(Ped ped)
  {
    return services.evaluateSelect3(this, ped);
  }
  
  /**
   * Of the exits, only onExit1 is overridden in this class; the entity is cast to Ped and passed
   * to handleSelectExit1.
   */
  public final void onExit1(Entity entity)
  {
    handleExit1((Ped)entity);
  }
  
  /**
   * The conditions are public entry points called with a plain Entity. Each casts to Ped, so a
   * non-Ped entity raises ClassCastException before PedServices is consulted.
   */
  public final boolean condition3(Entity entity)
  {
    return evaluateCondition3((Ped)entity);
  }
  
  public final boolean condition2(Entity entity)
  {
    return evaluateCondition2((Ped)entity);
  }
  
  public final boolean condition1(Entity entity)
  {
    return evaluateCondition1((Ped)entity);
  }
  
  public final boolean condition0(Entity entity)
  {
    return evaluateCondition0((Ped)entity);
  }
}
