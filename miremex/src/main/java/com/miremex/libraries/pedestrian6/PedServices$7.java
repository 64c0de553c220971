/*
 * A pedestrian service block that hands all its decisions and callbacks to the owning PedServices,
 * tagging each call with a fixed index. This lets one set of PedServices methods drive several
 * service instances. Per Ped, it asks PedServices for the service time, the recovery time, whether
 * to walk straight, and the reach tolerance. It reports enter, begin and end of service, exit,
 * cancel and becoming idle. Database logging is off for every type.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class PedServices$7
  extends PedCmdService
{
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308098367459886925L;
  private PedServices services;
  /**
   * Identifies this instance to PedServices; set once in the constructor.
   */
  private final int index;
  
  PedServices$7(PedServices services, Engine engine, Agent agent, AgentList list, int index)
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
  public final double service(Ped ped)
  {
    return services.serviceTime(this, ped, index);
  }
  
  @Override
  public final double recoveryTime(Ped ped)
  {
    return services.serviceRecoveryTime(this, ped, index);
  }
  
  @Override
  public final void onEnter(Ped ped)
  {
    services.serviceEnter(this, ped, index);
  }
  
  @Override
  public final void onBeginService(Ped ped)
  {
    services.serviceBeginService(this, ped, index);
  }
  
  @Override
  public final void onEndService(Ped ped)
  {
    services.serviceEndService(this, ped, index);
  }
  
  @Override
  public final void onExit(Ped ped)
  {
    services.serviceExit(this, ped, index);
  }
  
  @Override
  public final void onCancel(Ped ped)
  {
    services.serviceCancel(this, ped, index);
  }
  
  /**
   * This callback takes no Ped, so only the block and its index reach serviceBecomeIdle.
   */
  @Override
  public final void onBecomeIdle()
  {
    services.serviceBecomeIdle(this, index);
  }
  
  @Override
  public final boolean straightDirection(Ped ped)
  {
    return services.serviceStraightDirection(this, ped, index);
  }
  
  @Override
  public final double serviceReachTolerance(Ped ped)
  {
    return services.serviceReachTolerance(this, ped, index);
  }
}
