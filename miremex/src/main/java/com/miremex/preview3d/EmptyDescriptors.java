/*
 * Supplies inert descriptor objects for material-handling, pedestrian, rack, road and area markup,
 * so that markup can be built and drawn in the 3D preview without the runtime logic these
 * interfaces describe. Most methods answer with zero, false, null or an empty array, and ignore
 * setters, commands and callbacks, so no call changes a later answer. The parameterless
 * descriptors are static singletons that the factory methods at the end return to each caller. The
 * conveyor path, robot and elevator descriptors are built per call around captured values, which,
 * with a fixed gap, robot state and end effector, are the only data-carrying answers.
 */
package com.miremex.preview3d;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.RateUnits;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.Schedule;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.AreaAccessRestrictionType;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.BridgeDirection;
import com.miremex.engine.markup.ConveyorCustomStationAgentLocation;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorSimpleStationDelayType;
import com.miremex.engine.markup.ConveyorSimpleStationLoadingMode;
import com.miremex.engine.markup.ConveyorSimpleStationProcessingMode;
import com.miremex.engine.markup.ConveyorSimpleStationState;
import com.miremex.engine.markup.ConveyorState;
import com.miremex.engine.markup.ConveyorTurnStationMode;
import com.miremex.engine.markup.ConveyorType;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.CraneProgram;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.ElevatorDirection;
import com.miremex.engine.markup.ElevatorDoor;
import com.miremex.engine.markup.ElevatorMovementMode;
import com.miremex.engine.markup.ElevatorState;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.JibCraneMovementMode;
import com.miremex.engine.markup.JibCraneState;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftSelectionMode;
import com.miremex.engine.markup.OverheadCraneBridge;
import com.miremex.engine.markup.OverheadCraneBridgeState;
import com.miremex.engine.markup.OverheadCraneMovementMode;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.markup.RobotEndEffector;
import com.miremex.engine.markup.RobotState;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.markup.StorageSlot;
import com.miremex.engine.markup.descriptors.IAreaNodeDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorCustomStationDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorPathDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorSimpleStationDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorTransferTableDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorTurnStationDescriptor;
import com.miremex.engine.markup.material_handling.IConveyorTurntableDescriptor;
import com.miremex.engine.markup.material_handling.IJibCraneDescriptor;
import com.miremex.engine.markup.material_handling.ILiftDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.INodeDescriptor;
import com.miremex.engine.markup.material_handling.IOverheadCraneDescriptor;
import com.miremex.engine.markup.material_handling.IPathDescriptor;
import com.miremex.engine.markup.material_handling.IPositionOnConveyorDescriptor;
import com.miremex.engine.markup.material_handling.IRobotDescriptor;
import com.miremex.engine.markup.pedestrian.IElevatorDescriptor;
import com.miremex.engine.markup.rack_system.IStorageDescriptor;
import com.miremex.engine.markup.road.descriptors.IStopLineDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.libraries.material_handling.RobotKinematic;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Implements the factory interface by handing out the descriptors declared below. The generic
 * factory methods return raw-typed singletons, so one instance serves any agent type. Because the
 * setters in these singletons store nothing, sharing one instance between many markup elements
 * cannot carry a setting from one element into another.
 */
public class EmptyDescriptors implements IMaterialLibraryDescriptorFactory
{

  /**
   * Overhead crane descriptor shared by every crane that createOverheadCraneDescriptor serves.
   * Queries about bridges, hooks, queues, programs and statistics answer zero, false or null
   * whatever bridge is passed, so a caller that dereferences a returned Point, Position, List,
   * CraneProgram or state must check it for null first.
   */
  public static final IOverheadCraneDescriptor overheadCraneDescriptor = new IOverheadCraneDescriptor()
  {
    
    // Stores nothing, which keeps this single instance unbound to any markup and lets it be handed
    // to any number of cranes without conflict.
    @Override
    public void setMarkup(AbstractMarkup markup)
    {
      
    }
    
    // Speeds and accelerations here are zero for any agent, flag and unit, so no unit conversion
    // happens; a caller that divides a distance by one of these speeds gets Infinity for a
    // positive distance and NaN for a zero one.
    @Override
    public double trolleySpeed(Agent agent, boolean flag, SpeedUnits speedUnits)
    {
      return 0;
    }
    
    @Override
    public double trolleyDeceleration(Agent agent, boolean flag, AccelerationUnits accelerationUnits)
    {
      return 0;
    }
    
    @Override
    public double trolleyAcceleration(Agent agent, boolean flag, AccelerationUnits accelerationUnits)
    {
      return 0;
    }
    
    @Override
    public double hoistSpeed(Agent agent, boolean flag, SpeedUnits speedUnits)
    {
      return 0;
    }
    
    @Override
    public double bridgeSpeed(Agent agent, boolean flag, SpeedUnits speedUnits)
    {
      return 0;
    }

    // Current bridge, trolley and hook speeds read as zero for any bridge, matching a crane that
    // is standing still.
    @Override
    public double getCurrentBridgeSpeed(OverheadCraneBridge selfOVCB, SpeedUnits speedUnits)
    {
      return 0;
    }

    @Override
    public double getCurrentTrolleySpeed(OverheadCraneBridge selfOVCB, SpeedUnits speedUnits)
    {
      return 0;
    }

    @Override
    public double getCurrentHoistSpeed(OverheadCraneBridge selfOVCB, SpeedUnits speedUnits)
    {
      return 0;
    }

    @Override
    public double bridgeDeceleration(Agent agent, boolean flag, AccelerationUnits accelerationUnits)
    {
      return 0;
    }
    
    @Override
    public double bridgeAcceleration(Agent agent, boolean flag, AccelerationUnits accelerationUnits)
    {
      return 0;
    }
    
    // Returns null rather than a mode, and setMovementMode below keeps nothing, so a mode set by a
    // caller is never read back.
    @Override
    public OverheadCraneMovementMode getMovementMode()
    {
      return null;
    }
    
    @Override
    public Point getCurrentHookPosition(OverheadCraneBridge selfOVCB)
    {
      return null;
    }
    
    // Absolute hook position, like the current hook position above, is null for any bridge.
    @Override
    public Position getAbsoluteHookPosition(OverheadCraneBridge selfOVCB)
    {
      return null;
    }
    
    @Override
    public void setMovementMode(OverheadCraneMovementMode overheadCraneMovementMode)
    {
      
    }
    
    // Utilization and the statistics start time are both zero, and resetStats has nothing to
    // clear, so statistics read the same before and after a reset.
    @Override
    public double getUtilization()
    {
      return 0;
    }
    
    @Override
    public void resetStats()
    {
      
    }
    
    // Reports acceleration as disabled regardless of setAccelerationEnabled, which discards its
    // argument.
    @Override
    public boolean isAccelerationEnabled()
    {
      return false;
    }
    
    @Override
    public void setAccelerationEnabled(boolean accelerationEnabled)
    {
      
    }
    
    @Override
    public double getStatisticsStartTime()
    {
      return 0;
    }

    // Null, not an empty list; a caller that iterates over the result without a null check gets a
    // NullPointerException. getAgentsInQueue and getQueue answer the same way.
    @Override
    public List<Agent> getAgents()
    {
      return null;
    }

    @Override
    public List<Agent> getAgentsInQueue()
    {
      return null;
    }

    // No program exists for any bridge; moveBridgeByProgram below also accepts a program without
    // acting on it.
    @Override
    public CraneProgram getBridgeProgram(OverheadCraneBridge bridge)
    {
      return null;
    }

    // Null rather than a list of bridges, for any start bridge and target point.
    @Override
    public List<OverheadCraneBridge> getBridgesOnRouteTo(OverheadCraneBridge from, Point to)
    {
      return null;
    }

    // The parameter is the bridge being asked about despite its name; the answer is false for any
    // bridge.
    @Override
    public boolean isLoaded(OverheadCraneBridge length)
    {
      return false;
    }

    // fail and repair leave no trace: isFailed stays false and isReady stays false after either
    // call, so a caller cannot use this pair to toggle state.
    @Override
    public void fail(OverheadCraneBridge element)
    {
      
    }

    @Override
    public void repair(OverheadCraneBridge element)
    {
      
    }

    @Override
    public boolean isFailed(OverheadCraneBridge element)
    {
      return false;
    }

    @Override
    public boolean isReady(OverheadCraneBridge element)
    {
      return false;
    }

    // Per-bridge reset is a no-op, consistent with the per-bridge counters and times below, which
    // are zero before and after.
    @Override
    public void resetStats(OverheadCraneBridge element)
    {
      
    }

    // Counters of handled agents and conflicts are zero for any bridge.
    @Override
    public int numberOfAgentsHandled(OverheadCraneBridge element)
    {
      return 0;
    }

    @Override
    public int numberOfConflicts(OverheadCraneBridge element)
    {
      return 0;
    }

    // Travelled, transported and in-conflict distances are zero in any requested length unit.
    @Override
    public double totalTravelledDistance(OverheadCraneBridge element, LengthUnits target)
    {
      return 0;
    }

    @Override
    public double totalTransportationDistance(OverheadCraneBridge element, LengthUnits target)
    {
      return 0;
    }

    @Override
    public double totalDistanceInConflict(OverheadCraneBridge element, LengthUnits target)
    {
      return 0;
    }

    // Travel time, cycle time, time per state and conflict time are zero in any time unit and for
    // any state value.
    @Override
    public double totalTravellingTime(OverheadCraneBridge element, TimeUnits target)
    {
      return 0;
    }

    @Override
    public double averageCycleTime(OverheadCraneBridge element, TimeUnits target)
    {
      return 0;
    }

    @Override
    public double timeInState(OverheadCraneBridge element, OverheadCraneBridgeState state, TimeUnits target)
    {
      return 0;
    }

    @Override
    public double totalTimeInConflicts(OverheadCraneBridge element, TimeUnits target)
    {
      return 0;
    }

    // Per-bridge utilization is zero, the same as the crane-wide getUtilization.
    @Override
    public double getUtilization(OverheadCraneBridge element)
    {
      return 0;
    }

    // Returns at once without moving anything; this descriptor never calls onTargetReached or
    // onBridgeMovementFinished itself, so a caller waiting on those callbacks from here gets no
    // signal.
    @Override
    public void moveBridge(OverheadCraneBridge element, Point point, double priority, boolean withCargo)
    {
      
    }

    @Override
    public void moveBridgeByProgram(OverheadCraneBridge element, CraneProgram program)
    {
      
    }

    // Movement, loading, seize and state-change callbacks below have empty bodies; invoking them
    // has no effect on any answer from this descriptor.
    @Override
    public void onBridgeMovementFinished(OverheadCraneBridge bridge)
    {
      
    }

    @Override
    public void onTargetReached(OverheadCraneBridge element)
    {
      
    }

    @Override
    public void onLoading(OverheadCraneBridge element, Agent agent)
    {
      
    }

    @Override
    public void onUnloading(OverheadCraneBridge element, Agent agent)
    {
      
    }

    @Override
    public void onSeize(OverheadCraneBridge element, Agent agent)
    {
      
    }

    @Override
    public void onRelease(OverheadCraneBridge element, Agent agent)
    {
      
    }

    @Override
    public void onBridgeStateChange(Agent agent, OverheadCraneBridge element, OverheadCraneBridgeState state)
    {
      
    }

    // Accepts any initial position and priority without checking or throwing.
    @Override
    public void validateInitialPosition(OverheadCraneBridge element, double initialPriority)
    {
      
    }

    // Null state for any bridge, so a switch over the returned enum throws a NullPointerException.
    @Override
    public OverheadCraneBridgeState getState(OverheadCraneBridge element)
    {
      return null;
    }

    @Override
    public Point getTargetPoint(OverheadCraneBridge element)
    {
      return null;
    }

    // Priority is zero and direction null for any bridge.
    @Override
    public double getPriority(OverheadCraneBridge element)
    {
      return 0;
    }

    @Override
    public BridgeDirection getDirection(OverheadCraneBridge element)
    {
      return null;
    }

    // Zero for any bridge, point and unit.
    @Override
    public double getBridgeDistanceTo(OverheadCraneBridge element, Point point, LengthUnits units)
    {
      return 0;
    }

    @Override
    public List<Agent> getQueue(Crane crane)
    {
      return null;
    }

    // Bridge, trolley and hook offsets are zero in any length unit.
    @Override
    public double getCurrentBridgeOffset(OverheadCraneBridge bridge, LengthUnits units)
    {
      return 0;
    }

    @Override
    public double getCurrentTrolleyOffset(OverheadCraneBridge bridge, LengthUnits units)
    {
      return 0;
    }

    @Override
    public double getCurrentHookOffset(OverheadCraneBridge bridge, LengthUnits units)
    {
      return 0;
    }

    // Attaching or detaching an agent's animation changes nothing, and getAgent below still
    // answers null.
    @Override
    public void attachAgentAnimation(OverheadCraneBridge bridge, Agent agent)
    {
      
    }

    @Override
    public void detachAgentAnimation(OverheadCraneBridge bridge)
    {
      
    }
    
    // Hook, bridge and trolley positions are null for any bridge.
    @Override
    public Position getHookPosition(OverheadCraneBridge bridge)
    {
      return null;
    }

    @Override
    public Position getBridgePosition(OverheadCraneBridge bridge)
    {
      return null;
    }

    @Override
    public Position getTrolleyPosition(OverheadCraneBridge bridge)
    {
      return null;
    }

    // Answers false for any point.
    @Override
    public boolean canArriveAt(OverheadCraneBridge bridge, Point point)
    {
      return false;
    }

    @Override
    public Agent getAgent(OverheadCraneBridge crane)
    {
      return null;
    }

    // Returns a new zero-length array on each call, so callers can loop over it without a null
    // check and writing into it cannot affect later calls; setDowntimeBlocks below discards what
    // it is given.
    @Override
    public IDowntime<?>[] getDowntimeBlocks()
    {
      return new IDowntime<?>[0];
    }

    // Maintenance triggers, starts and stops are no-ops, and isMaintenanceActive answers false for
    // any downtime block.
    @Override
    public void restartMaintenanceTriggers(OverheadCraneBridge bridge, IDowntime downtime)
    {
      
    }

    @Override
    public void startMaintenanceManually(OverheadCraneBridge bridge, IDowntime downtime)
    {
      
    }

    @Override
    public void stopMaintenanceManually(OverheadCraneBridge bridge, IDowntime downtime)
    {
      
    }

    @Override
    public boolean isMaintenanceActive(OverheadCraneBridge bridge, IDowntime downtime)
    {
      return false;
    }

    @Override
    public void setDowntimeBlocks(IDowntime[] downtimeBlocks)
    {
      
    }

    // Every mttr and mtbf overload here returns zero, whether or not a downtime block or time unit
    // is given.
    @Override
    public double mttr(OverheadCraneBridge bridge)
    {
      return 0;
    }

    @Override
    public double mtbf(OverheadCraneBridge bridge)
    {
      return 0;
    }

    @Override
    public double mtbf(OverheadCraneBridge bridge, TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public double mttr(OverheadCraneBridge bridge, TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public double mtbf(OverheadCraneBridge bridge, IDowntime downtime)
    {
      return 0;
    }

    @Override
    public double mtbf(OverheadCraneBridge bridge, IDowntime downtime, TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public double mttr(OverheadCraneBridge bridge, IDowntime downtime)
    {
      return 0;
    }

    @Override
    public double mttr(OverheadCraneBridge bridge, IDowntime downtime, TimeUnits timeUnits)
    {
      return 0;
    }

    // No proxy object is offered for any bridge.
    @Override
    public Object getPMLProxy(OverheadCraneBridge bridge)
    {
      return null;
    }
    
  };
  

  
  /**
   * Jib crane descriptor shared by every jib crane the factory serves. It has no per-bridge
   * arguments but follows the same rule: zero speeds, false flags, null modes, positions and
   * state, and empty bodies for commands and callbacks.
   */
  public static final IJibCraneDescriptor jibCraneDescriptor = new IJibCraneDescriptor()
  {
    
    @Override
    public void setMarkup(AbstractMarkup markup)
    {
      
    }
    
    @Override
    public double trolleySpeed(Agent agent, boolean flag, SpeedUnits speedUnits)
    {
      return 0;
    }
    
    // Trolley, lifting and rotation speeds are zero for any agent, flag and unit.
    @Override
    public double liftingSpeed(Agent agent, boolean flag, SpeedUnits speedUnits)
    {
      return 0;
    }
    
    @Override
    public double rotationSpeed(Agent agent, boolean flag, RotationSpeedUnits rotationSpeedUnits)
    {
      return 0;
    }
    
    @Override
    public JibCraneMovementMode getMovementMode()
    {
      return null;
    }
    
    // Null, so a caller reading coordinates from the hook position must check for it.
    @Override
    public Position getCurrentHookPosition()
    {
      return null;
    }
    
    @Override
    public void setMovementMode(JibCraneMovementMode mode)
    {
      
    }
    
    // False even though isFailed is also false, so the crane reads as neither failed nor ready.
    @Override
    public boolean isReady()
    {
      return false;
    }
    
    // Loading, unloading, seize and release callbacks have empty bodies and change nothing;
    // isLoaded stays false.
    @Override
    public void onLoading(Agent agent)
    {
      
    }
    
    @Override
    public void onUnloading(Agent agent)
    {
      
    }
    
    @Override
    public void onSeize(Agent agent)
    {
      
    }
    
    @Override
    public void onRelease(Agent agent)
    {
      
    }
    
    // Utilization and statistics start time are zero, and resetStats has nothing to clear.
    @Override
    public double getUtilization()
    {
      return 0;
    }
    
    @Override
    public void resetStats()
    {
      
    }
    
    @Override
    public boolean isLoaded()
    {
      return false;
    }
    
    @Override
    public double getStatisticsStartTime()
    {
      return 0;
    }
    
    // Null state, so a switch over it throws a NullPointerException.
    @Override
    public JibCraneState getState()
    {
      return null;
    }

    // A fresh zero-length array each call; setDowntimeBlocks below discards its argument.
    @Override
    public IDowntime<?>[] getDowntimeBlocks()
    {
      return new IDowntime<?>[0];
    }

    @Override
    public void setDowntimeBlocks(IDowntime<?>[] downtimeBlocks)
    {
      
    }

    // Maintenance control methods do nothing and isMaintenanceActive answers false.
    @Override
    public void restartMaintenanceTriggers(IDowntime<?> downtime)
    {
      
    }

    @Override
    public void startMaintenanceManually(IDowntime<?> downtime)
    {
      
    }

    @Override
    public void stopMaintenanceManually(IDowntime<?> downtime)
    {
      
    }

    @Override
    public boolean isMaintenanceActive(IDowntime<?> downtime)
    {
      return false;
    }

    // All mttr and mtbf overloads return zero regardless of downtime block or unit.
    @Override
    public double mttr()
    {
      return 0;
    }

    @Override
    public double mtbf()
    {
      return 0;
    }

    @Override
    public double mtbf(TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public double mttr(TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public double mttr(IDowntime<?> downtime)
    {
      return 0;
    }

    @Override
    public double mtbf(IDowntime<?> downtime)
    {
      return 0;
    }

    @Override
    public double mttr(IDowntime<?> downtime, TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public double mtbf(IDowntime<?> downtime, TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public Object getPMLProxy()
    {
      return null;
    }

    // False before and after fail or repair, both of which do nothing.
    @Override
    public boolean isFailed()
    {
      return false;
    }

    @Override
    public void fail()
    {
      
    }

    @Override
    public void repair()
    {
      
    }
    
  };
  
  /**
   * Builds a new path descriptor on each call that closes over type. getType hands that value back
   * while setType stores nothing, so the type fixed here is the one every later getType sees;
   * passing null makes getType return null.
   */
  public static final IConveyorPathDescriptor createConveyorPathDescriptor(ConveyorType type)
  {
    return new IConveyorPathDescriptor() {
      
      @Override
      public void setMarkup(AbstractMarkup markup)
      {
        
      }
      
      @Override
      public ConveyorType getType()
      {
        // The captured factory argument, read on each call rather than held in a field.
        return type;
      }
      
      // The parameter shadows the captured type and the body stores nothing, so the value captured
      // at creation stays in force.
      @Override
      public void setType(ConveyorType type)
      {
        
      }
      
      // Maximum, initial and current speeds are zero in any unit, and their setters discard input.
      @Override
      public double getMaxSpeed(SpeedUnits speedUnits)
      {
        return 0;
      }
      
      @Override
      public void setMaxSpeed(double maxSpeed, SpeedUnits speedUnits)
      {
        
      }
      
      @Override
      public double getInitialSpeed(SpeedUnits speedUnits)
      {
        return 0;
      }
      
      @Override
      public void setInitialSpeed(double initialSpeed, SpeedUnits speedUnits)
      {
        
      }
      
      @Override
      public double getCurrentSpeed(SpeedUnits speedUnits)
      {
        return 0;
      }
      
      // Current and configured acceleration and deceleration are zero in any unit.
      @Override
      public double getCurrentAcceleration(AccelerationUnits accelerationUnits)
      {
        return 0;
      }
      
      @Override
      public double getAcceleration(AccelerationUnits accelerationUnits)
      {
        return 0;
      }
      
      @Override
      public void setAcceleration(double acceleration, AccelerationUnits accelerationUnits)
      {
        
      }
      
      @Override
      public double getDeceleration(AccelerationUnits accelerationUnits)
      {
        return 0;
      }
      
      @Override
      public void setDeceleration(double deceleration, AccelerationUnits accelerationUnits)
      {
        
      }
      
      // Cell size is zero in any unit and setCellSize keeps nothing.
      @Override
      public double getCellSize(LengthUnits lengthUnits)
      {
        return 0;
      }
      
      @Override
      public void setCellSize(double cellSize, LengthUnits lengthUnits)
      {
        
      }
      
      // The one nonzero length this path reports: 0.2 in meters, passed through
      // LengthUnits.METER.convertTo into whatever unit the caller asks for, so the answer stays
      // the same physical gap whatever setGap was given.
      @Override
      public double getGap(LengthUnits lengthUnits)
      {
        return LengthUnits.METER.convertTo(0.2, lengthUnits);
      }
      
      @Override
      public void setGap(double gap, LengthUnits lengthUnits)
      {
        
      }
      
      // Reads as not stopped while stop and run do nothing, so neither call changes this answer;
      // onStarted and onStopped are never raised here.
      @Override
      public boolean isStopped()
      {
        return false;
      }
      
      @Override
      public void stop()
      {
        
      }
      
      @Override
      public void run()
      {
        
      }
      
      // Maximum priority is reported as off regardless of setMaximumPriority.
      @Override
      public boolean isMaximumPriority()
      {
        return false;
      }
      
      @Override
      public void setMaximumPriority(boolean maximumPriority)
      {
        
      }
      
      // Zero priority for any transporter.
      @Override
      public double priority(Agent transporter)
      {
        return 0;
      }
      
      @Override
      public void onStarted()
      {
        
      }
      
      @Override
      public void onStopped()
      {
        
      }
      
      // Null for any position and unit; no agent is ever found at a location on this path.
      @Override
      public Agent getAgent(double lengthPosition, LengthUnits lengthUnits)
      {
        return null;
      }
      
      // Null rather than an empty raw List, for any position, deviation and unit.
      @Override
      public List getAgents(double lengthPosition, double deviation, LengthUnits lengthUnits)
      {
        return null;
      }
      
      // Not reversible, no direction and never changing direction; setReversible and setDirection
      // discard their arguments and onDirectionChanged ignores its list.
      @Override
      public boolean isReversible()
      {
        return false;
      }
      
      @Override
      public void setReversible(boolean reversible)
      {
       
      }
      
      @Override
      public ConveyorDirection getDirection()
      {
        return null;
      }
      
      @Override
      public void setDirection(ConveyorDirection direction)
      {
        
      }
      
      @Override
      public boolean isChangingDirection()
      {
        return false;
      }
      
      @Override
      public void onDirectionChanged(List list)
      {
        
      }
      
      @Override
      public double getStatisticsStartTime()
      {
        return 0;
      }
      
      // Null state and zero utilization; resetStats below has nothing to clear.
      @Override
      public ConveyorState getState()
      {
        return null;
      }
      
      @Override
      public double getUtilization()
      {
        return 0;
      }
      
      @Override
      public void resetStats()
      {
        
      }
      
      // A fresh zero-length array each call; setDowntimeBlocks discards what it is given.
      @Override
      public IDowntime<?>[] getDowntimeBlocks()
      {
        return new IDowntime<?>[0];
      }
      
      @Override
      public void setDowntimeBlocks(IDowntime<?>[] downtimeBlocks)
      {
        
      }
      
      // Maintenance control methods do nothing and isMaintenanceActive is false.
      @Override
      public void restartMaintenanceTriggers(IDowntime<?> downtime)
      {
        
      }
      
      @Override
      public void startMaintenanceManually(IDowntime<?> downtime)
      {
        
      }
      
      @Override
      public void stopMaintenanceManually(IDowntime<?> downtime)
      {
        
      }
      
      @Override
      public boolean isMaintenanceActive(IDowntime<?> downtime)
      {
        return false;
      }
      
      // All mttr and mtbf overloads return zero whatever downtime block or unit is passed.
      @Override
      public double mttr()
      {
        return 0;
      }
      
      @Override
      public double mtbf()
      {
        return 0;
      }
      
      @Override
      public double mtbf(TimeUnits timeUnits)
      {
        return 0;
      }
      
      @Override
      public double mttr(TimeUnits timeUnits)
      {
        return 0;
      }
      
      @Override
      public double mttr(IDowntime<?> downtime)
      {
        return 0;
      }
      
      @Override
      public double mtbf(IDowntime<?> downtime)
      {
        return 0;
      }
      
      @Override
      public double mttr(IDowntime<?> downtime, TimeUnits timeUnits)
      {
        return 0;
      }
      
      @Override
      public double mtbf(IDowntime<?> downtime, TimeUnits timeUnits)
      {
        return 0;
      }
      
      @Override
      public Object getPMLProxy()
      {
        return null;
      }
      
      // Size is zero, yet getAgent below does no bounds check and answers null for any index,
      // including negative ones, instead of throwing.
      @Override
      public int size()
      {
        return 0;
      }
      
      @Override
      public Agent getAgent(int i)
      {
        return null;
      }
      
      @Override
      public List getAgents()
      {
        return null;
      }
      
      // Nothing is ever held, so removal reports false and contains below answers false for any
      // agent.
      @Override
      public boolean removeAgent(Agent transporter)
      {
        return false;
      }
      
      // Edge enter and exit events are ignored; they never add an agent, so size stays zero.
      @Override
      public void onTrailingEdgeEnter(Agent transporter)
      {
        
      }
      
      @Override
      public void onLeadingEdgeExit(Agent transporter)
      {
        
      }

      // Never reports a failure; fail and repair below have empty bodies.
      @Override
      public boolean isFailed()
      {
        return false;
      }

      @Override
      public void fail()
      {
        
      }

      @Override
      public void repair()
      {
        
      }

      @Override
      public boolean contains(Agent transporter)
      {
        return false;
      }

      @Override
      public void onLeadingEdgeEnter(Agent transporter)
      {
        
      }

      @Override
      public void onTrailingEdgeExit(Agent transporter)
      {
        
      }
      
    };
  }
  
  /**
   * Path descriptor shared by every path the factory serves: the transporter list is null, the
   * count zero, and getTransporter answers null for any index without a bounds check.
   */
  public static final IPathDescriptor pathDescriptor = new IPathDescriptor()
  {

    @Override
    public void setMarkup(AbstractMarkup markup)
    {
      
    }

    @Override
    public List getTransporters()
    {
      return null;
    }

    @Override
    public int getNumberOfTransporters()
    {
      return 0;
    }

    @Override
    public Agent getTransporter(int i)
    {
      return null;
    }
    
  };
  
  

  /**
   * Simple station descriptor shared by every simple station. Configuration setters discard input,
   * queries return zero, false or null, and process, resource, task and edge callbacks have empty
   * bodies.
   */
  public static final IConveyorSimpleStationDescriptor simpleStationDescriptor = new IConveyorSimpleStationDescriptor()
  {
    
    @Override
    public void setMarkup(AbstractMarkup markup)
    {
      
    }
    
    // Null state, so totalStateTime and meanStateTime below answer zero for any state a caller
    // passes, including null.
    @Override
    public ConveyorSimpleStationState getState()
    {
      return null;
    }
    
    // Capacity zero regardless of setCapacity.
    @Override
    public int getCapacity()
    {
      return 0;
    }
    
    @Override
    public void setCapacity(int capacity)
    {
      
    }
    
    // Loading mode, processing mode and delay type are null and their setters keep nothing.
    @Override
    public ConveyorSimpleStationLoadingMode getLoadingMode()
    {
      return null;
    }
    
    @Override
    public void setLoadingMode(ConveyorSimpleStationLoadingMode loadingMode)
    {
      
    }
    
    @Override
    public ConveyorSimpleStationProcessingMode getProcessingMode()
    {
      return null;
    }
    
    @Override
    public void setProcessingMode(ConveyorSimpleStationProcessingMode processingMode)
    {
      
    }
    
    @Override
    public ConveyorSimpleStationDelayType getDelayType()
    {
      return null;
    }
    
    @Override
    public void setDelayType(ConveyorSimpleStationDelayType delayType)
    {
      
    }
    
    // Zero processing time for any agent, list and unit.
    @Override
    public double processTime(Agent agent, List list, TimeUnits timeUnits)
    {
      return 0;
    }
    
    // Stopping a process does nothing, and isProcessing answers false with or without an agent
    // argument.
    @Override
    public void stopProcess()
    {
     
    }

    @Override
    public void stopProcess(Agent object)
    {
      
    }

    @Override
    public boolean isProcessing()
    {
      return false;
    }

    @Override
    public boolean isProcessing(Agent object)
    {
      return false;
    }

    // Resource use and single-pool seizing are reported off regardless of their setters.
    @Override
    public boolean isUseResources()
    {
      return false;
    }

    @Override
    public void setUseResources(boolean useResources)
    {
      
    }

    @Override
    public boolean isSeizeFromOnePool()
    {
      return false;
    }

    @Override
    public void setSeizeFromOnePool(boolean seizeFromOnePool)
    {
      
    }

    // An empty outer array, made new on each call, so a caller looping over resource sets runs
    // zero iterations.
    @Override
    public Object[][] resourceSets(Agent conveyor, List payload)
    {
      return new Object[0][];
    }

    // No pool, zero quantity, and sendResources answers false for any conveyor, payload and
    // resource.
    @Override
    public Object resourcePool(Agent conveyor, List payload)
    {
      return null;
    }

    @Override
    public int resourceQuantity(Agent conveyor, List payload)
    {
      return 0;
    }

    @Override
    public boolean sendResources(Agent conveyor, List payload, Agent resource)
    {
      return false;
    }

    // Destination type is null and setResourceDestinationType keeps nothing.
    @Override
    public Object getResourceDestinationType()
    {
      return null;
    }

    @Override
    public void setResourceDestinationType(Object destinationType)
    {
      
    }

    // Destination node and attractor are null; the X, Y and Z coordinates below are zero for any
    // arguments.
    @Override
    public INode<?, ?> resourceDestinationNode(Agent conveyor, List payload, Agent resource)
    {
      return null;
    }

    @Override
    public Attractor resourceDestinationAttractor(Agent conveyor, List payload, Agent resource)
    {
      return null;
    }

    @Override
    public double resourceDestinationX(Agent conveyor, List payload, Agent resource)
    {
      return 0;
    }

    @Override
    public double resourceDestinationY(Agent conveyor, List payload, Agent resource)
    {
      return 0;
    }

    @Override
    public double resourceDestinationZ(Agent conveyor, List payload, Agent resource)
    {
      return 0;
    }

    // False for any arguments.
    @Override
    public boolean movingGoHome(Agent conveyor, List payload, Agent resource)
    {
      return false;
    }

    // Custom resource choice is off, and getResourceChoiceCondition below rejects any resource and
    // pool tag.
    @Override
    public boolean isCustomizeResourceChoice()
    {
      return false;
    }

    @Override
    public boolean getResourceChoiceCondition(Agent conveyor, List payload, Agent resource, Object poolTag)
    {
      return false;
    }

    // Process start and finish callbacks have empty bodies.
    @Override
    public void onProcessStarted(Agent conveyor, List payload)
    {
      
    }

    @Override
    public void onProcessFinished(Agent conveyor, List payload)
    {
      
    }
    
    @Override
    public void resetStats()
    {
      
    }
    
    // Total and mean state times are zero for any state and unit.
    @Override
    public double totalStateTime(ConveyorSimpleStationState conveyorSimpleStationState, TimeUnits target)
    {
      return 0;
    }
    
    @Override
    public double meanStateTime(ConveyorSimpleStationState conveyorSimpleStationState, TimeUnits target)
    {
      return 0;
    }
    
    @Override
    public double getStatisticsStartTime()
    {
      return 0;
    }

    // Zero priority for any conveyor and payload.
    @Override
    public double priority(Agent conveyor, List payload)
    {
      return 0;
    }

    // Preemption is reported off whatever the setter was given, and taskPreemptionPolicy below is
    // null.
    @Override
    public boolean getTaskMayPreemptOtherTasks()
    {
      return false;
    }

    @Override
    public void setTaskMayPreemptOtherTasks(boolean taskMayPreemptOtherTasks)
    {
      
    }

    @Override
    public TaskPreemptionPolicy taskPreemptionPolicy(Agent conveyor, List payload)
    {
      return null;
    }

    // Task suspend, resume and terminate callbacks do nothing.
    @Override
    public void onTaskSuspended(Agent conveyor, List payload, Agent resource)
    {
      
    }

    @Override
    public void onTaskResumed(Agent conveyor, List payload, Agent resource)
    {
      
    }

    @Override
    public void onTaskTerminated(Agent conveyor, List payload, Agent resource)
    {
      
    }

    // Zero utilization.
    @Override
    public double getUtilization()
    {
      return 0;
    }

    // A fresh zero-length array each call; setDowntimeBlocks discards input.
    @Override
    public IDowntime<?>[] getDowntimeBlocks()
    {
      return new IDowntime<?>[0];
    }

    @Override
    public void setDowntimeBlocks(IDowntime<?>[] downtimeBlocks)
    {
      
    }

    // Maintenance controls are no-ops and isMaintenanceActive is false.
    @Override
    public void restartMaintenanceTriggers(IDowntime<?> downtime)
    {
      
    }

    @Override
    public void startMaintenanceManually(IDowntime<?> downtime)
    {
      
    }

    @Override
    public void stopMaintenanceManually(IDowntime<?> downtime)
    {
      
    }

    @Override
    public boolean isMaintenanceActive(IDowntime<?> downtime)
    {
      return false;
    }

    // All mttr and mtbf overloads return zero.
    @Override
    public double mttr()
    {
      return 0;
    }

    @Override
    public double mtbf()
    {
      return 0;
    }

    @Override
    public double mtbf(TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public double mttr(TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public double mttr(IDowntime<?> downtime)
    {
      return 0;
    }

    @Override
    public double mtbf(IDowntime<?> downtime)
    {
      return 0;
    }

    @Override
    public double mttr(IDowntime<?> downtime, TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public double mtbf(IDowntime<?> downtime, TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public Object getPMLProxy()
    {
      return null;
    }

    // Size zero; getAgent below answers null for any index without a bounds check.
    @Override
    public int size()
    {
      return 0;
    }

    @Override
    public Agent getAgent(int i)
    {
      return null;
    }

    @Override
    public List getAgents()
    {
      return null;
    }

    // Nothing to remove, and contains below is false for any agent.
    @Override
    public boolean removeAgent(Agent transporter)
    {
      return false;
    }

    // Edge events are ignored and never change size.
    @Override
    public void onTrailingEdgeEnter(Agent transporter)
    {
      
    }

    @Override
    public void onLeadingEdgeExit(Agent transporter)
    {
      
    }

    // Never failed; fail and repair have empty bodies.
    @Override
    public boolean isFailed()
    {
      return false;
    }

    @Override
    public void fail()
    {
      
    }

    @Override
    public void repair()
    {
      
    }

    @Override
    public boolean contains(Agent transporter)
    {
      return false;
    }

    @Override
    public void onLeadingEdgeEnter(Agent transporter)
    {
      
    }

    @Override
    public void onTrailingEdgeExit(Agent transporter)
    {
      
    }
  };
  
  /**
   * Custom station descriptor shared by every custom station: agentLocation is null for any agent
   * and onEnter ignores the agent.
   */
  public static final IConveyorCustomStationDescriptor customStationDescriptor = new IConveyorCustomStationDescriptor()
  {
    @Override
    public void setMarkup(AbstractMarkup markup)
    {
      
    }

    @Override
    public ConveyorCustomStationAgentLocation agentLocation(Agent agent)
    {
      return null;
    }

    @Override
    public void onEnter(Agent agent)
    {
      
    }
  };
  
  /**
   * Turn station descriptor shared by every turn station: speeds and angle are zero, mode and
   * orientation null, and the edge and failure methods do nothing.
   */
  public static final IConveyorTurnStationDescriptor turnStationDescriptor = new IConveyorTurnStationDescriptor()
  {
    
    @Override
    public void setMarkup(AbstractMarkup markup)
    {
      
    }
    
    // Linear and rotation speeds are zero in any unit and their setters discard input.
    @Override
    public double getSpeed(SpeedUnits speedUnits)
    {
      return 0;
    }
    
    @Override
    public void setSpeed(double speed, SpeedUnits speedUnits)
    {
      
    }
    
    @Override
    public double getRotationSpeed(RotationSpeedUnits rotationSpeedUnits)
    {
      return 0;
    }
    
    @Override
    public void setRotationSpeed(double rotationSpeed, RotationSpeedUnits rotationSpeedUnits)
    {
      
    }
    
    // Mode is null and setMode keeps nothing.
    @Override
    public ConveyorTurnStationMode getMode()
    {
      return null;
    }
    
    @Override
    public void setMode(ConveyorTurnStationMode mode)
    {
      
    }
    
    // Zero angle for any agent and unit, and orientation below is null.
    @Override
    public double angle(Agent agent, AngleUnits targetUnits)
    {
      return 0;
    }
    
    @Override
    public AgentOrientation orientation(Agent agent)
    {
      return null;
    }

    // Size zero; getAgent answers null for any index without a bounds check.
    @Override
    public int size()
    {
      return 0;
    }

    @Override
    public Agent getAgent(int i)
    {
      return null;
    }

    @Override
    public List getAgents()
    {
      return null;
    }

    // Removal fails and contains below is false, since nothing is ever held.
    @Override
    public boolean removeAgent(Agent transporter)
    {
      return false;
    }

    @Override
    public void onTrailingEdgeEnter(Agent transporter)
    {
      
    }

    @Override
    public void onLeadingEdgeExit(Agent transporter)
    {
      
    }

    // Never failed; fail and repair do nothing.
    @Override
    public boolean isFailed()
    {
      return false;
    }

    @Override
    public void fail()
    {
      
    }

    @Override
    public void repair()
    {
      
    }

    @Override
    public boolean contains(Agent transporter)
    {
      return false;
    }

    @Override
    public void onLeadingEdgeEnter(Agent transporter)
    {
      
    }

    @Override
    public void onTrailingEdgeExit(Agent transporter)
    {
      
    }
  };
  
  /**
   * Transfer table descriptor shared by every transfer table: speed, switching delay and the
   * connected-speed flag read as zero or false, and the setters and callbacks store nothing.
   */
  public static final IConveyorTransferTableDescriptor transferTableDescriptor = new IConveyorTransferTableDescriptor()   
  {
    @Override
    public void setMarkup(AbstractMarkup markup)
    {
      
    }

    // False regardless of setTakeSpeedOfConnectedConveyors.
    @Override
    public boolean isTakeSpeedOfConnectedConveyors()
    {
      return false;
    }

    @Override
    public void setTakeSpeedOfConnectedConveyors(boolean takeSpeedOfConnectedConveyors)
    {
      
    }

    // Speed zero in any unit.
    @Override
    public double getSpeed(SpeedUnits speedUnits)
    {
      return 0;
    }

    @Override
    public void setSpeed(double speed, SpeedUnits speedUnits)
    {
      
    }

    // Switching delay zero in any unit.
    @Override
    public double getSwitchingDelay(TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public void setSwitchingDelay(double switchingDelay, TimeUnits timeUnits)
    {
      
    }

    // Has nothing to recalculate and does nothing.
    @Override
    public void recalculatePriorities()
    {
      
    }

    // Size zero; getAgent answers null for any index without a bounds check.
    @Override
    public int size()
    {
      return 0;
    }

    @Override
    public Agent getAgent(int i)
    {
      return null;
    }

    @Override
    public List getAgents()
    {
      return null;
    }

    // Removal fails and contains below is false.
    @Override
    public boolean removeAgent(Agent transporter)
    {
      return false;
    }

    @Override
    public void onTrailingEdgeEnter(Agent transporter)
    {
      
    }

    @Override
    public void onLeadingEdgeExit(Agent transporter)
    {
      
    }

    // Never failed; fail and repair do nothing.
    @Override
    public boolean isFailed()
    {
      return false;
    }

    @Override
    public void fail()
    {
      
    }

    @Override
    public void repair()
    {
      
    }

    @Override
    public boolean contains(Agent transporter)
    {
      return false;
    }

    @Override
    public void onLeadingEdgeEnter(Agent transporter)
    {
      
    }

    @Override
    public void onTrailingEdgeExit(Agent transporter)
    {
      
    }
  };
  
  /**
   * Builds a kinematic model from lengths, poses it once toward a target and wraps it in a
   * descriptor whose link rotations and link ends read from that pose. Nothing in the returned
   * descriptor moves the kinematic again, so the arm keeps this pose for the descriptor's life.
   * Example: base (1, 2, 0) and target (3, 2, 1) pose the arm toward the relative point (2, 0, 1).
   */
  public static final IRobotDescriptor createRobotDescriptor(double[] lengths, double x, double y, double z, double vx, double vy, double vz)
  {
    // Held as a final local so the anonymous descriptor below can capture it; each call gets its
    // own kinematic.
    final RobotKinematic kinematic = new RobotKinematic(lengths);
    // Target is taken relative to the robot base, approached from above
    Point targetPoint = new Point(vx - x, vy - y, vz - z);
    // Unit vector along negative z with no x or y component, passed to setToPoint as the
    // orientation.
    Point orientation = new Point(0, 0, -1);
    // Must run before the descriptor is handed out, since getLinkRotations and getLinkEnd read the
    // results of this pose.
    kinematic.setToPoint(targetPoint, orientation);
    // Set after posing; the gripper, vacuum gripper and welding gun lengths below all report zero
    // as well.
    kinematic.setEndEffectorLength(0);

    return new IRobotDescriptor() {
      // Ignores the markup; the pose comes only from the factory arguments.
      @Override
      public void setMarkup(AbstractMarkup markup)
      {

      }

      // Delegates straight to the captured kinematic with the same index.
      @Override
      public double[] getLinkRotations(int i)
      {
        return kinematic.getRotations(i);
      }

      // The index is shifted by one before reading the kinematic, so link 0's end is the
      // kinematic's point 1 and link i's end is point i + 1.
      @Override
      public double[] getLinkEnd(int i)
      {
        return kinematic.getXYZ(i+1);
      }

      // False for any coordinates and approach type, even though a pose was computed above.
      @Override
      public boolean canReach(double targetX, double targetY, double targetZ, RobotApproachType robotApproachType)
      {
        return false;
      }

      // False for any agent and approach type.
      @Override
      public boolean canReach(Agent agent, RobotApproachType robotApproachType)
      {
        return false;
      }

      // Never failed; fail, repair and the failure callbacks below do nothing.
      @Override
      public boolean isFailed()
      {
        return false;
      }

      @Override
      public void fail()
      {

      }

      @Override
      public void repair()
      {

      }

      @Override
      public void onFailed()
      {

      }

      @Override
      public void onRepaired()
      {

      }

      // Statistics start time and utilization are zero, and resetStats has nothing to clear.
      @Override
      public double getStatisticsStartTime()
      {
        return 0;
      }

      @Override
      public double getUtilization()
      {
        return 0;
      }

      @Override
      public void resetStats()
      {

      }

      // Seize and release callbacks do nothing; getAgent and getAgentsInQueue below stay null.
      @Override
      public void onSeize(Agent agent)
      {

      }

      @Override
      public void onRelease(Agent agent)
      {

      }

      @Override
      public Agent getAgent()
      {
        return null;
      }

      @Override
      public List getAgentsInQueue()
      {
        return null;
      }

      // Always idle, yet timeInState below is zero for every state including idle, in either
      // overload.
      @Override
      public RobotState getState()
      {
        return RobotState.IDLE;
      }

      @Override
      public double timeInState(RobotState state, TimeUnits timeUnits)
      {
        return 0;
      }

      // Zero items processed and zero average cycle time in either overload.
      @Override
      public int numberOfItemsProcessed()
      {
        return 0;
      }

      @Override
      public double timeInState(RobotState state)
      {
        return 0;
      }

      @Override
      public double averageCycleTime(TimeUnits timeUnits)
      {
        return 0;
      }

      @Override
      public double averageCycleTime()
      {
        return 0;
      }

      // Movement, processing and state-change callbacks have empty bodies.
      @Override
      public void onRobotMovementStart()
      {

      }

      @Override
      public void onRobotMovementEnd()
      {

      }

      @Override
      public void onAgentProcessingStart(Agent agent)
      {

      }

      @Override
      public void onAgentProcessingEnd(Agent agent)
      {

      }

      @Override
      public void onRobotStateChanged(Agent agent, RobotState state)
      {

      }

      // A fixed end effector; setEndEffector below discards its argument, so this answer never
      // changes.
      @Override
      public RobotEndEffector getEndEffector()
      {
        return RobotEndEffector.ROBOT_END_EFFECTOR_GRIPPER;
      }

      @Override
      public void setEndEffector(RobotEndEffector robotEndEffector)
      {

      }

      // Zero gripper length, matching the zero end effector length set on the kinematic.
      @Override
      public double getGripperLength()
      {
        return 0;
      }

      @Override
      public void setGripperLength(double gripperLength)
      {

      }

      // Both move overloads return without touching the kinematic, which is why the pose from
      // creation persists.
      @Override
      public void move(Point endLocation, RobotApproachType approachType, double priority, TimeUnits priorityTimeUnits, RobotState state, double delay)
      {

      }

      @Override
      public void move(Agent object, RobotApproachType approachType, double priority, TimeUnits priorityTimeUnits, RobotState state, double delay)
      {

      }

      // Animation attach and detach do nothing.
      @Override
      public void attachAgentAnimation(Agent agent)
      {

      }

      @Override
      public void detachAgentAnimation()
      {

      }

      // Vacuum gripper length and width and welding gun length are zero and their setters keep
      // nothing.
      @Override
      public double getVacuumGripperLength()
      {
        return 0;
      }

      @Override
      public void setVacuumGripperLength(double vacuumGripperLength)
      {

      }

      @Override
      public double getVacuumGripperWidth()
      {
        return 0;
      }

      @Override
      public void setVacuumGripperWidth(double vacuumGripperWidth)
      {

      }

      @Override
      public double getWeldingGunLength()
      {
        return 0;
      }

      @Override
      public void setWeldingGunLength(double weldingGunLength)
      {

      }
    };
  }

  /**
   * Turntable descriptor shared by every turntable: speeds are zero, recalculatePriorities does
   * nothing, and it holds no agents.
   */
  public static final IConveyorTurntableDescriptor turntableDescriptor = new IConveyorTurntableDescriptor() {
    @Override
    public void setMarkup(AbstractMarkup markup)
    {

    }

    // Linear and rotation speeds are zero in any unit and the setters discard input.
    @Override
    public double getSpeed(SpeedUnits speedUnits)
    {
      return 0;
    }

    @Override
    public void setSpeed(double speed, SpeedUnits speedUnits)
    {

    }

    @Override
    public double getRotationSpeed(RotationSpeedUnits rotationSpeedUnits)
    {
      return 0;
    }

    @Override
    public void setRotationSpeed(double rotationSpeed, RotationSpeedUnits rotationSpeedUnits)
    {

    }

    @Override
    public void recalculatePriorities()
    {

    }

    // Size zero; getAgent answers null for any index without a bounds check.
    @Override
    public int size()
    {
      return 0;
    }

    @Override
    public Agent getAgent(int i)
    {
      return null;
    }

    @Override
    public List getAgents()
    {
      return null;
    }

    // Removal fails and contains below is false.
    @Override
    public boolean removeAgent(Agent transporter)
    {
      return false;
    }

    @Override
    public void onTrailingEdgeEnter(Agent transporter)
    {

    }

    @Override
    public void onLeadingEdgeExit(Agent transporter)
    {

    }

    // Never failed; fail and repair do nothing.
    @Override
    public boolean isFailed()
    {
      return false;
    }

    @Override
    public void fail()
    {

    }

    @Override
    public void repair()
    {

    }

    @Override
    public boolean contains(Agent transporter)
    {
      return false;
    }

    @Override
    public void onLeadingEdgeEnter(Agent transporter)
    {

    }

    @Override
    public void onTrailingEdgeExit(Agent transporter)
    {

    }
  };

  /**
   * Lift descriptor shared by every lift the factory serves: landing flags are false, elevations,
   * speeds and times zero, modes and queue entries null.
   */
  public static final ILiftDescriptor liftDescriptor = new ILiftDescriptor()
  {
    @Override
    public void setMarkup(AbstractMarkup markup)
    {
      
    }

    // Not a main landing, whatever setMainLanding was given.
    @Override
    public boolean isMainLanding()
    {
      return false;
    }

    @Override
    public void setMainLanding(boolean mainLanding)
    {
      
    }

    // Null main landing; both setMainLanding overloads discard their arguments.
    @Override
    public Lift<?> getMainLanding()
    {
      return null;
    }

    @Override
    public void setMainLanding(Lift mainLanding)
    {
      
    }

    // Floor elevation zero in any unit.
    @Override
    public double getFloorElevation(LengthUnits lengthUnits)
    {
      return 0;
    }

    @Override
    public void setFloorElevation(double floorElevation, LengthUnits lengthUnits)
    {
      
    }

    // Lifting speed zero in any unit.
    @Override
    public double getLiftingSpeed(SpeedUnits speedUnits)
    {
      return 0;
    }

    @Override
    public void setLiftingSpeed(double liftingSpeed, SpeedUnits speedUnits)
    {
      
    }

    // Pick-up and drop-off times are zero for any agent and unit.
    @Override
    public double pickingUpTime(Agent agent, TimeUnits timeUnits)
    {
      return 0;
    }

    @Override
    public double droppingOffTime(Agent agent, TimeUnits timeUnits)
    {
      return 0;
    }

    // Null selection mode; setSelectionMode keeps nothing.
    @Override
    public LiftSelectionMode getSelectionMode()
    {
      return null;
    }

    @Override
    public void setSelectionMode(LiftSelectionMode selectionMode)
    {
      
    }

    // Zero priority for any agent.
    @Override
    public double priority(Agent agent)
    {
      return 0;
    }

    // False for any pair, so when used to order agents no agent ranks ahead of another in either
    // direction.
    @Override
    public boolean comparison(Agent agent1, Agent agent2)
    {
      return false;
    }

    // Queue size zero, and getAgentFromQueue answers null for any index without a bounds check.
    @Override
    public int queueSize()
    {
      return 0;
    }

    @Override
    public Agent getAgentFromQueue(int i)
    {
      return null;
    }

    // Pick-up and drop-off callbacks do nothing.
    @Override
    public void onPickupStarted(Agent agent)
    {
      
    }

    @Override
    public void onDropoffFinished(Agent agent)
    {
      
    }

    // Platform height zero and platform floor null.
    @Override
    public double getPlatformZ()
    {
      return 0;
    }

    @Override
    public Lift<?> getPlatformFloor()
    {
      return null;
    }

    // Never failed; fail and repair do nothing.
    @Override
    public boolean isFailed()
    {
      return false;
    }

    @Override
    public void fail()
    {
      
    }

    @Override
    public void repair()
    {
      
    }
    
  };
  
  /**
   * Storage descriptor shared by every storage the factory serves. It holds no cells or agents:
   * capacities and counts are zero, cell and list queries null, space and accessibility checks
   * false, and store, reserve and deactivate calls have no effect.
   */
  public static final IStorageDescriptor storageDescriptor = new IStorageDescriptor() {
  
    @Override
    public void setMarkup(AbstractMarkup markup)
    {
      
    }
  
    // No unit is accessible from either side, for adding or for removing, whatever index is
    // passed.
    @Override
    public boolean isUnitAccessibleFromLeftAdd(int unit)
    {
      return false;
    }
  
    @Override
    public boolean isUnitAccessibleFromRightAdd(int unit)
    {
      return false;
    }
  
    @Override
    public boolean isUnitAccessibleFromLeftRemove(int unit)
    {
      return false;
    }
  
    @Override
    public boolean isUnitAccessibleFromRightRemove(int unit)
    {
      return false;
    }
  
    // False for any unit and agent.
    @Override
    public boolean unitHasAvailableCells(int unit, Agent drop)
    {
      return false;
    }
  
    // Storage and retrieval callbacks do nothing.
    @Override
    public void onAgentStorage(Agent drop, StorageCell cell)
    {
      
    }
  
    @Override
    public void onAgentRetrieval(Agent drop, StorageCell cell)
    {
      
    }
  
    // In-slot speed is zero and reported as not specified, regardless of either setter.
    @Override
    public double getInslotSpeed(SpeedUnits units)
    {
      return 0;
    }
  
    @Override
    public void setInslotSpeed(double inslotSpeed, SpeedUnits units)
    {
      
    }
  
    @Override
    public boolean isSpecifiedInslotSpeed()
    {
      return false;
    }
  
    @Override
    public void setSpecifiedInslotSpeed(boolean specifiedInslotSpeed)
    {
      
    }
  
    // Capacity, stored count and retrieved count are zero.
    @Override
    public int capacity()
    {
      return 0;
    }
  
    @Override
    public int nStored()
    {
      return 0;
    }
  
    @Override
    public int nRetrieved()
    {
      return 0;
    }
  
    // Returns zero directly, so no ratio of stored to capacity is computed and no division by the
    // zero capacity occurs.
    @Override
    public double utilization()
    {
      return 0;
    }
  
    @Override
    public void resetStats()
    {
      
    }
  
    // No space at any unit, bay and slot.
    @Override
    public boolean hasSpace(int unit, int bay, int slot)
    {
      return false;
    }
  
    // Reservations are dropped, so reservedCells below and nReservedCells read nothing back.
    @Override
    public void reserve(int unit, int bay, int slot, Agent agent)
    {
      
    }
  
    @Override
    public void unreserve(Agent agent)
    {
      
    }
  
    // Null for any unit, bay and slot, in each reservedCells overload.
    @Override
    public List<StorageCell> reservedCells(int unit, int bay, int slot)
    {
      return null;
    }
  
    @Override
    public List<StorageCell> reservedCells(int unit, int bay)
    {
      return null;
    }
  
    @Override
    public List<StorageCell> reservedCells(int unit)
    {
      return null;
    }
  
    // Each store overload ignores the agent and location, so contains stays false and retrieve
    // gives null afterwards.
    @Override
    public void store(Agent agent)
    {
      
    }
  
    @Override
    public void store(Agent agent, int unit)
    {
      
    }
  
    @Override
    public void store(Agent agent, int unit, int bay)
    {
      
    }
  
    @Override
    public void store(Agent agent, int unit, int bay, int slot)
    {
      
    }
  
    // Deactivation does nothing at any level of addressing.
    @Override
    public void deactivateCells(int unit, int bay, int slot)
    {
      
    }
  
    @Override
    public void deactivateCells(int unit, int bay)
    {
      
    }
  
    @Override
    public void deactivateCells(int unit)
    {
      
    }
  
    // Each retrieve overload answers null.
    @Override
    public Agent retrieve(int unit)
    {
      return null;
    }
  
    @Override
    public Agent retrieve(int unit, int bay)
    {
      return null;
    }
  
    @Override
    public Agent retrieve(int unit, int bay, int slot)
    {
      return null;
    }
  
    // Null for any cell address, and getAgents is null too.
    @Override
    public List<Agent> getAgentsInCell(int unit, int bay, int slot, int level)
    {
      return null;
    }
  
    @Override
    public List<Agent> getAgents()
    {
      return null;
    }
  
    @Override
    public boolean contains(Agent agent)
    {
      return false;
    }
  
    // No cells; getCells is null and hasSpace false.
    @Override
    public List<StorageCell> getCells()
    {
      return null;
    }
  
    @Override
    public boolean hasSpace()
    {
      return false;
    }
  
    // Zero free cells, as are the per-unit, per-bay and per-slot overloads below.
    @Override
    public int nFreeCells()
    {
      return 0;
    }
  
    // No cell is free at any address.
    @Override
    public boolean isFree(int unit, int bay, int slot, int level)
    {
      return false;
    }
  
    // Null free-cell lists at slot, bay and unit level.
    @Override
    public List<StorageCell> freeCellsInSlot(int unit, int bay, int slot)
    {
      return null;
    }
  
    @Override
    public List<StorageCell> freeCellsInBay(int unit, int bay)
    {
      return null;
    }
  
    @Override
    public List<StorageCell> freeCellsInUnit(int unit)
    {
      return null;
    }
  
    // Null without drawing a random number, as is getRandomAvailableSlot.
    @Override
    public StorageCell getRandomFreeCell()
    {
      return null;
    }
  
    @Override
    public StorageSlot getRandomAvailableSlot()
    {
      return null;
    }
  
    // Size zero.
    @Override
    public int size()
    {
      return 0;
    }
  
    // Does nothing for any draw mode; enableGeometryAnimator below does nothing either.
    @Override
    public void enableDebugAnimator(ShapeDrawMode mode)
    {
    
    }
  
    @Override
    public int nFreeCells(int unit, int bay)
    {
      return 0;
    }
  
    @Override
    public int nFreeCells(int unit)
    {
      return 0;
    }
  
    @Override
    public int nFreeCells(int unit, int bay, int slot)
    {
      return 0;
    }
  
    // Null cell for any address, and getCell by agent below is null as well.
    @Override
    public StorageCell getCell(int unit, int bay, int slot, int level)
    {
      return null;
    }
  
    @Override
    public void reserve(int unit, int bay, Agent agent)
    {
      
    }
  
    @Override
    public StorageCell getCell(Agent agent)
    {
      return null;
    }
  
    // Null for any agent.
    @Override
    public Agent retrieveAgent(Agent agent)
    {
      return null;
    }
  
    @Override
    public void enableGeometryAnimator()
    {
    
    }
  
    // Null slot for any address.
    @Override
    public StorageSlot getSlotPointer(int unit, int bay, int slot)
    {
      return null;
    }
  
    // Cell accessibility is reported as not ignored whatever this setter is given.
    @Override
    public void setIgnoreCellAccessibility(boolean ignoreCellAccessibility)
    {
      
    }
  
    @Override
    public boolean isIgnoreCellAccessibility()
    {
      return false;
    }
  
    // Aisle access is unrestricted and the aisle capacity restriction is zero; both setters keep
    // nothing.
    @Override
    public boolean isRestrictedAisleAccess()
    {
      return false;
    }
  
    @Override
    public void setRestrictedAisleAccess(boolean restrictedAisleAccess)
    {
      
    }
  
    @Override
    public int getAisleCapacityRestriction()
    {
      return 0;
    }
  
    @Override
    public void setAisleCapacityRestriction(int aisleCapacityRestriction)
    {
      
    }
  
    // Null accessible-agent list.
    @Override
    public List<Agent> getAccessibleAgents()
    {
      return null;
    }
  
    // Null position in the aisle for either overload and either side.
    @Override
    public Position getPositionInAisle(int unit, int aisleGroup, boolean leftSide)
    {
      return null;
    }
  
    @Override
    public Position getPositionInAisle(Agent agent, boolean leftSide)
    {
      return null;
    }
  
    // A new empty map on each call rather than null, so callers can iterate it without a check and
    // changes to it do not carry over.
    @Override
    public Map<? extends StorageSlot, ? extends Supplier<Pair<Double, Integer>>> getShiftingSlotsInfo()
    {
      return new HashMap<>();
    }
  
    // Zero reserved cells.
    @Override
    public int nReservedCells()
    {
      return 0;
    }
  };
  
  /**
   * Builds a new elevator descriptor per call that closes over the cabin level, the all-levels
   * flag and the level supplier. Only accessibleLevels, isAllLevels, getCabinZ and getCurrentLevel
   * use those values; the rest answer with zero, false or null and ignore input.
   */
  public static final IElevatorDescriptor getElevatorDescriptor(Level cabinLevel, boolean allLevels, Supplier<Level[]> levels)
  {
    return new IElevatorDescriptor()
    {
      // Ignores the owner.
      @Override
      public void setOwner(Agent owner)
      {
        
      }
      
      // Calls the supplier each time, so the answer follows whatever the supplier yields now
      // rather than a copy taken at creation; a null supplier throws a NullPointerException here.
      @Override
      public Level[] accessibleLevels()
      {
        return levels.get();
      }
      
      // The varargs parameter shadows the captured supplier inside this method, and the body
      // stores nothing, so accessibleLevels keeps reading the supplier.
      @Override
      public void addAccessibleLevels(Level... levels)
      {
        
      }
      
      // This descriptor's setMarkup takes an Elevator and ignores it.
      @Override
      public void setMarkup(Elevator elevator)
      {
        
      }
      
      // Capacity zero regardless of setCapacity.
      @Override
      public int getCapacity()
      {
        return 0;
      }
      
      @Override
      public void setCapacity(int capacity)
      {
        
      }
      
      // Null movement mode; setMovementMode keeps nothing.
      @Override
      public ElevatorMovementMode getMovementMode()
      {
        return null;
      }
      
      @Override
      public void setMovementMode(ElevatorMovementMode movementMode)
      {
        
      }
      
      // The captured flag; setAllLevels below discards its argument, so this answer is fixed at
      // creation.
      @Override
      public boolean isAllLevels()
      {
        return allLevels;
      }
      
      @Override
      public void setAllLevels(boolean allLevels)
      {
        
      }
      
      // Reads the captured level's height on each call; a null cabin level throws a
      // NullPointerException here.
      @Override
      public double getCabinZ()
      {
        return cabinLevel.getZ();
      }
      
      // Arrival, departure, failure, repair and state-change callbacks do nothing.
      @Override
      public void onArrival(Level level, List list)
      {
        
      }
      
      @Override
      public void onDeparture(Level level)
      {
        
      }
      
      @Override
      public void onFailed()
      {
        
      }
      
      @Override
      public void onRepaired()
      {
        
      }
      
      @Override
      public void onStateChanged(ElevatorState elevatorState)
      {
        
      }
      
      // Door enable and disable do nothing, and isDoorEnabled below is false for any level and
      // door.
      @Override
      public void disableDoor(Level level, ElevatorDoor door)
      {
        
      }
      
      @Override
      public void enableDoor(Level level, ElevatorDoor door)
      {
        
      }
      
      @Override
      public boolean isDoorEnabled(Level level, ElevatorDoor door)
      {
        return false;
      }
      
      // Never failed; fail and repair do nothing.
      @Override
      public void fail()
      {
        
      }
      
      @Override
      public void repair()
      {
        
      }
      
      @Override
      public boolean isFailed()
      {
        return false;
      }
      
      // Null direction, passenger set, state and call list.
      @Override
      public ElevatorDirection getCurrentDirection()
      {
        return null;
      }
      
      @Override
      public Set getPeds()
      {
        return null;
      }
      
      @Override
      public ElevatorState getState()
      {
        return null;
      }
      
      @Override
      public List<? extends Elevator.Call> getCalls()
      {
        return null;
      }
      
      // Statistics reset does nothing.
      @Override
      public void resetStats()
      {
        
      }
      
      // Time in any state, utilization, travel time and waiting times are zero across all
      // overloads, with or without a level or unit.
      @Override
      public double timeInState(ElevatorState state, TimeUnits timeUnits)
      {
        return 0;
      }
      
      @Override
      public double timeInState(ElevatorState state)
      {
        return 0;
      }
      
      @Override
      public double utilization()
      {
        return 0;
      }
      
      @Override
      public double totalTravelTime(TimeUnits timeUnits)
      {
        return 0;
      }
      
      @Override
      public double totalTravelTime()
      {
        return 0;
      }
      
      @Override
      public double meanWaitingTime(TimeUnits timeUnits)
      {
        return 0;
      }
      
      @Override
      public double meanWaitingTime()
      {
        return 0;
      }
      
      @Override
      public double meanWaitingTime(Level level, TimeUnits timeUnits)
      {
        return 0;
      }
      
      @Override
      public double meanWaitingTime(Level level)
      {
        return 0;
      }
      
      // Picked-up, dropped-off and transported counts are zero for any level.
      @Override
      public int nPickedUpPeds(Level level)
      {
        return 0;
      }
      
      @Override
      public int nDroppedOffPeds(Level level)
      {
        return 0;
      }
      
      @Override
      public int nTransportedPeds()
      {
        return 0;
      }
      
      // Manual mode is reported off regardless of setManualMode.
      @Override
      public void setManualMode(boolean manualMode)
      {
        
      }
      
      @Override
      public boolean isManualMode()
      {
        return false;
      }
      
      // The captured cabin level, the same one getCabinZ reads; getNearestLevel below is null even
      // so.
      @Override
      public Level getCurrentLevel()
      {
        return cabinLevel;
      }
      
      // Does nothing, so getCurrentLevel never changes and getTargetLevel stays null.
      @Override
      public void moveTo(Level level, boolean priority)
      {
        
      }
      
      // Pick-up and drop-off ignore the collections passed.
      @Override
      public void pickUpPeds(Collection peds)
      {
        
      }
      
      @Override
      public void dropOffPeds(Collection objects)
      {
        
      }
      
      @Override
      public Level getTargetLevel()
      {
        return null;
      }
      
      // Null waiting sets with or without a level.
      @Override
      public Set getWaitingPeds(Level level)
      {
        return null;
      }
      
      @Override
      public Set getWaitingPeds()
      {
        return null;
      }
      
      // Nothing to delete.
      @Override
      public void deleteCallsOnLevel(Level level)
      {
        
      }
      
      // Null target level for any agent, null nearest level and null route.
      @Override
      public Level getPedTargetLevel(Agent agent)
      {
        return null;
      }
      
      @Override
      public Level getNearestLevel()
      {
        return null;
      }
      
      @Override
      public List<Level> getRoute()
      {
        return null;
      }
      
      // Speed, time per level and minimum stay time are zero in any unit; the setters keep
      // nothing.
      @Override
      public double getSpeed(SpeedUnits speedUnits)
      {
        return 0;
      }
      
      @Override
      public void setSpeed(double speed, SpeedUnits speedUnits)
      {
        
      }
      
      @Override
      public double getTimePerLevel(TimeUnits timeUnits)
      {
        return 0;
      }
      
      @Override
      public void setTimePerLevel(double timePerLevel, TimeUnits timeUnits)
      {
        
      }
      
      @Override
      public double minStayTime(TimeUnits timeUnits)
      {
        return 0;
      }
    };
  }
  
  /**
   * Area node descriptor shared by every area node: restrictions read as off or null, capacity,
   * throughput and speed as zero, and entry, exit, open and close callbacks do nothing.
   */
  public static final IAreaNodeDescriptor areaNodeDescriptor = new IAreaNodeDescriptor()
  {
    
    // Null restriction type; isAccessRestricted below is false and both setters keep nothing.
    @Override
    public AreaAccessRestrictionType getAccessRestrictionType()
    {
      return null;
    }
    
    @Override
    public void setAccessRestrictionType(AreaAccessRestrictionType accessRestrictionType)
    {
      
    }
    
    // Capacity is discarded on set and zero on get.
    @Override
    public void setCapacity(int capacity)
    {
      
    }
    
    @Override
    public int getCapacity()
    {
      return 0;
    }
    
    // Throughput zero in any rate unit.
    @Override
    public double getThroughput(RateUnits throughputUnits)
    {
      return 0;
    }
    
    @Override
    public void setThroughput(double throughput, RateUnits throughputUnits)
    {
      
    }
    
    // Null schedule; setSchedule keeps nothing.
    @Override
    public Schedule<Boolean> getSchedule()
    {
      return null;
    }
    
    @Override
    public void setSchedule(Schedule schedule)
    {
      
    }
    
    // False for any agent.
    @Override
    public boolean accessRestrictionCondition(Agent drop)
    {
      return false;
    }
    
    // Not avoided when closed, not speed restricted, and zero maximum speed in any unit, whatever
    // the setters were given.
    @Override
    public boolean isAvoidedIfClosed()
    {
      return false;
    }
    
    @Override
    public void setAvoidedIfClosed(boolean avoidedIfClosed)
    {
      
    }
    
    @Override
    public boolean isSpeedRestricted()
    {
      return false;
    }
    
    @Override
    public void setSpeedRestricted(boolean speedRestricted)
    {
      
    }
    
    @Override
    public double getMaxSpeed(SpeedUnits speedUnits)
    {
      return 0;
    }
    
    @Override
    public void setMaxSpeed(double maxSpeed, SpeedUnits speedUnits)
    {
      
    }
    
    // Null restricted class; setRestrictedAgentClass keeps nothing.
    @Override
    public Class<? extends Agent> getRestrictedAgentClass()
    {
      return null;
    }
    
    @Override
    public void setRestrictedAgentClass(Class agentClass)
    {
      
    }
    
    @Override
    public boolean isAccessRestricted()
    {
      return false;
    }
    
    @Override
    public void setAccessRestricted(boolean accessRestricted)
    {
      
    }
    
    // Denied-entry, entry, exit, open and close callbacks do nothing.
    @Override
    public void onEnterDenied(Agent drop)
    {
      
    }
    
    @Override
    public void onEnter(Agent drop)
    {
      
    }
    
    @Override
    public void onExit(Agent drop)
    {
      
    }
    
    @Override
    public void onOpen()
    {
      
    }
    
    @Override
    public void onClose()
    {
      
    }
  };
  
  /**
   * Node descriptor shared by every node: transporter list null, count zero, and getTransporter
   * null for any index.
   */
  public static final INodeDescriptor nodeDescriptor = new INodeDescriptor()
  {

    
    
    @Override
    public List getTransporters()
    {
      return null;
    }

    @Override
    public int getNumberOfTransporters()
    {
      return 0;
    }

    @Override
    public Agent getTransporter(int i)
    {
      
      return null;
    }
    
  };
  
  
  /**
   * Stop line descriptor shared by every stop line; a passing car is ignored whatever stop bar
   * index is given.
   */
  public static final IStopLineDescriptor stopLineDescriptor = new IStopLineDescriptor()
  {
    
    @Override
    public void onCarPassed(Agent Car, int stopBarIndex)
    {
      
    }
  };
  
  @Override
  public <A extends Agent> IPositionOnConveyorDescriptor<A> createPositonOnConveyorDescriptor()
  {
    return null;
  }
  
  /**
   * Returns the shared station singleton, so each caller gets the same object.
   */
  @Override
  public <A extends Agent> IConveyorSimpleStationDescriptor<A> createConveyorSimpleStationDescriptor()
  {
    return simpleStationDescriptor;
  }
  
  /**
   * Same shared transfer table for every caller.
   */
  @Override
  public <A extends Agent> IConveyorTransferTableDescriptor<A> createConveyorTransferTableDescriptor()
  {
    return transferTableDescriptor;
  }
  
  /**
   * Same shared turn station for every caller.
   */
  @Override
  public <A extends Agent> IConveyorTurnStationDescriptor<A> createConveyorTurnStationDescriptor()
  {
    return turnStationDescriptor;
  }

  /**
   * Same shared turntable for every caller.
   */
  @Override
  public <A extends Agent> IConveyorTurntableDescriptor<A> createConveyorTurntableDescriptor()
  {
    return turntableDescriptor;
  }
  
  /**
   * Unlike the singletons, builds a new path descriptor per call, fixed to the roller conveyor
   * type through the static overload above.
   */
  @Override
  public <A extends Agent> IConveyorPathDescriptor<A> createConveyorPathDescriptor()
  {
    return createConveyorPathDescriptor(ConveyorType.CONVEYOR_TYPE_ROLLER);
  }
  
  
  /**
   * Same shared path descriptor for every caller.
   */
  @Override
  public <A extends Agent> IPathDescriptor<A> createPathDescriptor()
  {
    return pathDescriptor;
  }
  
  /**
   * Not declared as an override; returns the shared node descriptor.
   */
  public <A extends Agent> INodeDescriptor<A> createNodeDescriptor()
  {
    return nodeDescriptor;
  }
  
  /**
   * Same shared custom station for every caller.
   */
  @Override
  public <A extends Agent> IConveyorCustomStationDescriptor<A> createConveyorCustomStationDescriptor()
  {
    return customStationDescriptor;
  }
  
  /**
   * Same shared jib crane for every caller.
   */
  @Override
  public <A extends Agent> IJibCraneDescriptor<A> createJibCraneDescriptor()
  {
    return jibCraneDescriptor;
  }

  /**
   * Same shared overhead crane for every caller.
   */
  @Override
  public <A extends Agent> IOverheadCraneDescriptor<A> createOverheadCraneDescriptor()
  {
    return overheadCraneDescriptor;
  }

  /**
   * Same shared lift for every caller.
   */
  @Override
  public <A extends Agent> ILiftDescriptor<A> createLiftDescriptor()
  {
    return liftDescriptor;
  }

  @Override
  public <A extends Agent> IRobotDescriptor<A> createRobotDescriptor() {
    return null;
  }
}
