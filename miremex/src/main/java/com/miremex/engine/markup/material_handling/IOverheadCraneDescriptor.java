package com.miremex.engine.markup.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.BridgeDirection;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.CraneProgram;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.OverheadCraneBridge;
import com.miremex.engine.markup.OverheadCraneBridgeState;
import com.miremex.engine.markup.OverheadCraneMovementMode;

import java.util.List;

/**
 * Each markup's library defines two types of descriptors.
 *
 * Default descriptor contains only data. Thus, MarkupDefaultDescriptor lets MireMex serialize model's markup easily.
 * It also contains pure end-user interface for markup: set/get properties, getting metric, getting collections (agent
 * agentsInQueue in a crane, markup points in an overhead crane, pallets in load station, etc.)
 * Default descriptors have to implement one of the Agent interfaces (typically ICustomObjectDescriptor).
 *
 * ModelDescriptor contains methods that can be called only in runtime. They are not informative and thus should not be
 * visible neither to MireMex's model editor nor to end-user. Following the Java doc convention they interfaces are
 * hidden in this doc.
 * Generally, AL markup's models were managing
 * on models' roots and not exposed to end-users. But sometimes we want to extend an API of markup with markup-type
 * specific runtime functionality. Typical the use case is visualization of overhead crane chart: current position of
 * bridge, etc. Thus all markup-type specific functionality including that extensions should be placed in model
 * descriptor's interfaces.
 * <p/>
 * Related classes: {@link Crane}
 */
public interface IOverheadCraneDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {
    /**
     * Returns the trolley speed of the given bridge. Optionally, takes into account
     * the acceleration of the bridge.
     * @param bridge bridge to get the speed of
     * @param includeAcceleration whether to take into account the acceleration
     * @param speedUnits speed units
     * @return trolley speed
     */
    double trolleySpeed(A bridge, boolean includeAcceleration, SpeedUnits speedUnits);
    /**
     * Returns the trolley deceleration rate of the given bridge.
     * @param bridge bridge to get the deceleration rate of
     * @param reduceBySpeed whether to increase the deceleration rate by the bridge speed
     * @param accelerationUnits acceleration units
     * @return deceleration rate
     */
    double trolleyDeceleration(A bridge, boolean reduceBySpeed, AccelerationUnits accelerationUnits);
    /**
     * Returns the trolley acceleration rate of the given bridge.
     * @param bridge bridge to get the acceleration rate of
     * @param reduceBySpeed whether to increase the acceleration rate by the bridge speed
     * @param accelerationUnits acceleration units
     * @return acceleration rate
     */
    double trolleyAcceleration(A bridge, boolean reduceBySpeed, AccelerationUnits accelerationUnits);
    /**
     * Returns the hoist speed of the given bridge. Optionally, takes into account
     * the acceleration of the bridge.
     * @param bridge bridge to get the speed of
     * @param includeAcceleration whether to take into account the acceleration
     * @param speedUnits speed units
     * @return hoist speed
     */
    double hoistSpeed(A bridge, boolean includeAcceleration, SpeedUnits speedUnits);
    /**
     * Returns the bridge speed. Optionally, takes into account the acceleration of
     * the bridge.
     * @param bridge bridge to get the speed of
     * @param includeAcceleration whether to take into account the acceleration
     * @param speedUnits speed units
     * @return bridge speed
     */
    double bridgeSpeed(A bridge, boolean includeAcceleration, SpeedUnits speedUnits);
    /**
     * Returns the deceleration rate of the given bridge.
     * @param bridge bridge to get the deceleration rate of
     * @param reduceBySpeed whether to increase the deceleration rate by the bridge speed
     * @param accelerationUnits acceleration units
     * @return deceleration rate
     */
    double bridgeDeceleration(A bridge, boolean reduceBySpeed, AccelerationUnits accelerationUnits);
    /**
     * Returns the acceleration rate of the given bridge.
     * @param bridge bridge to get the acceleration rate of
     * @param reduceBySpeed whether to increase the acceleration rate by the bridge speed
     * @param accelerationUnits acceleration units
     * @return acceleration rate
     */
    double bridgeAcceleration(A bridge, boolean reduceBySpeed, AccelerationUnits accelerationUnits);
    /**
     * Returns the current bridge speed.
     * @param bridge bridge to get the speed of
     * @param speedUnits speed units
     * @return current bridge speed
     */
    double getCurrentBridgeSpeed(OverheadCraneBridge bridge, SpeedUnits speedUnits);
    /**
     * Returns the current trolley speed.
     * @param bridge bridge to get the trolley speed of
     * @param speedUnits speed units
     * @return current trolley speed
     */
    double getCurrentTrolleySpeed(OverheadCraneBridge bridge, SpeedUnits speedUnits);
    /**
     * Returns the current hoist speed.
     * @param bridge bridge to get the hoist speed of
     * @param speedUnits speed units
     * @return current hoist speed
     */
    double getCurrentHoistSpeed(OverheadCraneBridge bridge, SpeedUnits speedUnits);
    /**
     * Returns the orientation of the movement direction of the crane.
     * @return orientation of the movement direction of the crane.
     */
    OverheadCraneMovementMode getMovementMode();
    /**
     * Returns the position of this bridge's hook in its local coordinate system.
     * @param bridge bridge
     * @return position of its hook
     */
    Point getCurrentHookPosition(OverheadCraneBridge bridge);
    /**
     * Returns the position of this bridge's hook in absolute coordinate system.
     * @param bridge bridge
     * @return position of its hook
     */
    Position getAbsoluteHookPosition(OverheadCraneBridge bridge);
    /**
     * Sets the orientation of the movement direction of the crane.
     * @param movementMode new value
     */
    void setMovementMode(OverheadCraneMovementMode movementMode);
    /**
     * Returns the crane's utilization.
     * @return crane's utilization.
     */
    double getUtilization();
    /**
     * Resets statistics
     */
    void resetStats();
    /**
     * Returns boolean value, indicating whether acceleration is enabled.
     * @return boolean value, indicating whether acceleration is enabled.
     */
    boolean isAccelerationEnabled();
    /**
     * Enables acceleration.
     * @param value new value
     */
    void setAccelerationEnabled(boolean value);
    /**
     * Returns the statistics start time.
     * @return the statistics start time.
     */
    double getStatisticsStartTime();
    /**
     * Returns all agents, presented in this crane including agents, waiting for a seize
     * and taken agents.
     * @return all agents, presented in this crane including agents, waiting for a seize
     * and taken agents.
     */
    List<Agent> getAgents();
    /**
     * Returns all agents, waiting for the crane.
     * @return all agents, waiting for the crane.
     */
    List<Agent> getAgentsInQueue();
    /**
     * Returns current crane program
     * @param bridge bridge to get program of
     * @return program
     */
    CraneProgram getBridgeProgram(OverheadCraneBridge bridge);
    /**
     * Returns bridges this bridge must travel through at its current position
     * @param bridge bridge to bridged bridges of
     * @param target target point
     * @return bridged bridges
     */
    List<OverheadCraneBridge> getBridgesOnRouteTo(OverheadCraneBridge bridge, Point target);
    /**
     * Returns true if bridge hull is currently travelling a loaded agent or false otherwise
     * @param bridge bridge
     * @return is loaded
     */
    boolean isLoaded(OverheadCraneBridge bridge);
    /**
     * Puts bridge into failed state. Bridge will be unavailable and won't react to calls.
     * The current agent will be successfully transported, and only after that the bridge will go into failed state.
     * @param bridge bridge to fail.
     */
    void fail(OverheadCraneBridge bridge);
    /**
     * Puts bridge into repaired state. Bridge will be available again.
     * @param bridge bridge to repair.
     */
    void repair(OverheadCraneBridge bridge);
    /**
     * Returns true, if the bridge is failed
     * @param bridge bridge to check
     * @return true if the bridge is failed
     */
    boolean isFailed(OverheadCraneBridge bridge);
    /**
     * Returns if bridge is ready to take work.
     * @param bridge bridge to check
     * @return if bridge is ready to take work.
     */
    boolean isReady(OverheadCraneBridge bridge);
    /**
     * Resets statistics of the bridge
     * @param bridge bridge to reset stats of
     */
    void resetStats(OverheadCraneBridge bridge);
    /**
     * Returns number of transported items by the bridge
     * @param bridge bridge to get number of transported items of
     * @return number of transported items
     */
    int numberOfAgentsHandled(OverheadCraneBridge bridge);
    /**
     * Returns number of conflicts the bridge occurred
     * In one point 2 or more bridges cannot be located. That situation is called conflict.
     * A conflict can be resolved automatically by the crane or manually by user. See {@link Crane#conflict(OverheadCraneBridge, OverheadCraneBridge)}
     * @param bridge bridge to get number of conflicts of
     * @return number of conflicts.
     */
    int numberOfConflicts(OverheadCraneBridge bridge);
    /**
     * Returns total travelled distance of the bridge
     * Distance is measured in the X axis.
     * @param bridge bridge to get total travelled distance of
     * @param units units
     * @return total travelled distance.
     */
    double totalTravelledDistance(OverheadCraneBridge bridge, LengthUnits units);
    /**
     * Returns total transportation distance of the bridge
     * Distance is measured in the X axis.
     * @param bridge bridge to get total transportation distance of
     * @param units units
     * @return total travelled distance.
     */
    double totalTransportationDistance(OverheadCraneBridge bridge, LengthUnits units);
    /**
     * Returns total travelled distance of the bridge in the state of conflict.
     * That means the sum of all distances the bridge travelled while it was in the conflict.
     * If conflict was {@link Crane#conflict(OverheadCraneBridge, OverheadCraneBridge) resolved manually}, residual distance in the conflict will be calculated.
     * Distance is measured in the X axis.
     * @param bridge bridge to get total travelled distance in conflicts of
     * @param units units
     * @return total travelled distance in the state of conflict.
     */
    double totalDistanceInConflict(OverheadCraneBridge bridge, LengthUnits units);
    /**
     * Returns total travelling time of the bridge.
     * Here travelling means every state except {@link OverheadCraneBridgeState#Free} and {@link OverheadCraneBridgeState#Failed}.
     * @param bridge bridge to get total travelling time of
     * @param units units
     * @return total travelling time of the bridge.
     */
    double totalTravellingTime(OverheadCraneBridge bridge, TimeUnits units);
    /**
     * Returns an average cycle time of this bridge.
     * The total cycle consists of time travelling with no agent, time spent for loading, travelling with load and
     * time spent for unloading an agent.
     * @param bridge bridge to get average cycle of
     * @param units units
     * @return an average cycle time of this bridge
     */
    double averageCycleTime(OverheadCraneBridge bridge, TimeUnits units);
    /**
     * Returns time in state for the current bridge
     * @param bridge bridge to get time in state of
     * @param state bridge's state
     * @param units time units
     * @return time in state.
     */
    double timeInState(OverheadCraneBridge bridge, OverheadCraneBridgeState state, TimeUnits units);
    /**
     * Returns total time the bridge was in conflicts.
     * Statistics are collected between the last resetting of statistics and the current time.
     * @param bridge bridge to get total time in conflicts of
     * @param units units
     * @return total time in conflicts.
     */
    double totalTimeInConflicts(OverheadCraneBridge bridge, TimeUnits units);
    /**
     * Returns operational utilization of the bridge.
     * The utilization of a bridge is the ratio of time when it does something useful (meaning excluding of any idling states)  to the total time.
     * @param bridge bridge to get utilization of
     * @return operational utilization.
     */
    double getUtilization(OverheadCraneBridge bridge);
    /**
     * Moves the bridge towards the requested target point.
     * Call this method to move a bridge from code.
     * Careful: there may be several bridges in the crane. The crane will decide what bridge to move according to
     * the bridge's target coordinates and bridge's priority.
     * After movement is done, call {@link #onBridgeMovementFinished(OverheadCraneBridge)}.
     * @param bridge bridge to move
     * @param dest point you want to move this bridge to
     * @param priority used to prioritize bridge if there are a several bridges in the crane
     * @param shouldLoad that parameter will be accepted by the onBridgeMovementFinished method
     */
    void moveBridge(OverheadCraneBridge bridge, Point dest, double priority, boolean shouldLoad);
    /**
     * Moves the bridge towards the requested target point according to the given control program
     * Careful: there may be several bridges in the crane. The crane will decide what bridge to move according to
     * the bridge's target coordinates and bridge's priority.
     * After movement is done, call {@link #onBridgeMovementFinished(OverheadCraneBridge)}.
     * @param bridge bridge to move
     * @param program goal point you want to move this bridge to
     */
    void moveBridgeByProgram(OverheadCraneBridge bridge, CraneProgram program);
    /**
     * When you move a bridge by some method except move(), when bridge reaches the target, you have to call this method manually.
     * @param bridge bridge you moved and that has reached target
     */
    void onBridgeMovementFinished(OverheadCraneBridge bridge);
    /**
     * When you move a bridge and expecting it to reach the target and then continue with the code, you can add a special reaction
     * of this crane to be notified that bridge has reached a target.
     * The reaction will be called when bridge reaches a target pushed by {@link #moveBridge} method.
     * E.g. bridge at the place, you call load or unload.
     * @param bridge bridge that reached a target.
     */
    void onTargetReached(OverheadCraneBridge bridge);

    /**
     * For internal use only. Called before starting animation of loading an agent.
     * @param bridge bridge
     * @param agent agent to load.
     */
    void onLoading(OverheadCraneBridge bridge, A agent);
    /**
     * For internal use only. Called before unloading an agent.
     * @param bridge bridge
     * @param agent agent to load.
     */
    void onUnloading(OverheadCraneBridge bridge, A agent);
    /**
     * For internal use only. Called when an agent wants to seize (e.g. crane, load or unload).
     * @param bridge bridge that handles the agent
     * @param agent agent that occupy something
     */
    void onSeize(OverheadCraneBridge bridge, A agent);
    /**
     * For internal use only. Called when an agent wants to release the crane (crane, load or unload).
     * @param bridge bridge that handles the agent
     * @param agent agent that released something
     */
    void onRelease(OverheadCraneBridge bridge, A agent);

    /**
     * For internal use only. Called when bridge state changes.
     * @param agent agent that handled by the crane.
     * @param bridge bridge thats state has changed
     * @param state new state of the crane.
     */
    void onBridgeStateChange(A agent, OverheadCraneBridge bridge, OverheadCraneBridgeState state);

    /**
     * For internal use only. Called before validating initial position of the bridge
     * @param bridge bridge
     * @param priority priority
     */
    void validateInitialPosition(OverheadCraneBridge bridge, double priority);
    /**
     * For internal use only. Returns bridge state.
     * @param bridge bridge to get the state of
     * @return bridge state
     */
    OverheadCraneBridgeState getState(OverheadCraneBridge bridge);
    /**
     * For internal use only. Returns bridge target point.
     * @param bridge bridge to get the target point of
     * @return target point
     */
    Point getTargetPoint(OverheadCraneBridge bridge);
    /**
     * For internal use only. Returns bridge priority.
     * @param bridge bridge to get the priority of
     * @return bridge priority
     */
    double getPriority(OverheadCraneBridge bridge);
    /**
     * For internal use only. Returns bridge direction.
     * @param bridge bridge to get the direction of
     * @return bridge direction
     */
    BridgeDirection getDirection(OverheadCraneBridge bridge);
    /**
     * Returns bridge distance to target point
     * @param bridge bridge
     * @param targetPoint target point
     * @param lengthUnits units
     * @return distance in units
     */
    double getBridgeDistanceTo(OverheadCraneBridge bridge, Point targetPoint, LengthUnits lengthUnits);
    /**
     * For internal use only. Returns queue of bridges waiting for conflict resolution
     * @param crane crane to get the queue of
     * @return queue
     */
    List<Agent> getQueue(Crane<Agent> crane);
    /**
     * Returns current bridge offset from 0:0:0 coordinate
     * @param bridge bridge to get offset of
     * @param units units
     * @return offset of the bridge
     */
    double getCurrentBridgeOffset(OverheadCraneBridge bridge, LengthUnits units);
    /**
     * Returns current trolley offset from 0:0:0 coordinate
     * @param bridge bridge to get offset of
     * @param units units
     * @return offset of the trolley
     */
    double getCurrentTrolleyOffset(OverheadCraneBridge bridge, LengthUnits units);
    /**
     * Returns current hook offset from 0:0:0 coordinate
     * @param bridge bridge to current hook offset of
     * @param units units
     * @return offset of the hook
     */
    double getCurrentHookOffset(OverheadCraneBridge bridge, LengthUnits units);
    /**
     * For use only by the end-user API. Attaches a given agent animation to the hook of the bridge.
     * Please, note that only BridgeState#Free & BridgeState#Moving* & BridgeState#MovingToWork states are allowed.
     * Internal method. Should be used from the onBridgeStateChange-method mainly.
     * @param bridge bridge
     * @param agent agent
     */
    void attachAgentAnimation(OverheadCraneBridge bridge, A agent);
    /**
     * For use only by the end-user API. Detaches a agent animation from the hook of the bridge.
     * Please, note that only BridgeState#Free & BridgeState#Moving* & BridgeState#MovingToWork states are allowed.
     * Internal method. Should be used from the onBridgeStateChange-method mainly.
     * @param bridge bridge
     */
    void detachAgentAnimation(OverheadCraneBridge bridge);
    /**
     * For internal use only. Returns hook position of a bridge in absolute coordinates.
     * @param bridge crane to get hook of
     * @return hook position
     */
    Position getHookPosition(OverheadCraneBridge bridge);
    /**
     * For internal use only. Returns bridge position in absolute coordinates.
     * @param bridge crane to get bridge of
     * @return bridge position
     */
    Position getBridgePosition(OverheadCraneBridge bridge);
    /**
     * For internal use only. Returns trolley position in absolute coordinates.
     * @param bridge crane to get trolley of
     * @return trolley position
     */
    Position getTrolleyPosition(OverheadCraneBridge bridge);
    /**
     * Returns true, if bridge can travel to a given point
     * @param bridge bridge to check
     * @param point target point
     * @return true, if bridge can travel to a given point.
     */
    boolean canArriveAt(OverheadCraneBridge bridge, Point point);
    /**
     * Returns currently loaded agent
     * @param bridge bridge
     * @return agent
     */
    Agent getAgent(OverheadCraneBridge bridge);

    /**
     * Returns all MaintenanceDowntimeBlocks of this crane
     * @return array of all MaintenanceDowntimeBlocks
     */
    IDowntime<?>[] getDowntimeBlocks();
    /**
     * Restarts a trigger with specified MaintenanceDowntimeBlock.
     * Call this method manually if you have changed MaintenanceTrigger's dynamic properties.
     * @param asset asset
     * @param downtime downtime
     */
    void restartMaintenanceTriggers(OverheadCraneBridge asset, IDowntime<?> downtime);
    /**
     * Manually starts maintenance of specified MaintenanceDowntimeBlock.
     * If MaintenanceTriggerBlock is already in maintenance, does not take any effect.
     * @param asset asset
     * @param downtime downtime
     */
    void startMaintenanceManually(OverheadCraneBridge asset, IDowntime<?> downtime);
    /**
     * Manually stops maintenance of specified MaintenanceDowntimeBlock.
     * If MaintenanceTriggerBlock is not in maintenance, does not take any effect.
     * @param asset asset
     * @param downtime downtime
     */
    void stopMaintenanceManually(OverheadCraneBridge asset, IDowntime<?> downtime);
    /**
     * Returns true if specified MaintenanceDowntimeBlock is currently in maintenance.
     * @param asset asset
     * @param downtime downtime
     * @return is maintain active
     */
    boolean isMaintenanceActive(OverheadCraneBridge asset, IDowntime<?> downtime);
    /**
     * For internal use only.
     * Sets downtime blocks.
     * @param downtimeBlocks downtime blocks
     */
    void setDowntimeBlocks(IDowntime<?>[] downtimeBlocks);
    
    /**
     * For use from presentation models only. Returns MTTR (mean time to repair) for this asset or ({@link Double#NaN}, if there was no failures or repairs
     * @param asset asset
     * @return MTTR or ({@link Double#NaN}
     */
    double mttr(OverheadCraneBridge asset);
    /**
     * For use from presentation models only. Returns MTBF (mean time between failures) for this asset or ({@link Double#NaN}, if there was no failures
     * @param asset asset
     * @return MTBF or ({@link Double#NaN}
     */
    double mtbf(OverheadCraneBridge asset);
    /**
     * Returns MTBF (mean time between failures) for this asset (see {@link #mtbf})
     * or <b>NaN</b>, if there was no failures, in requested time units
     * @param dt time units
     * @param asset asset
     * @return MTBF or NaN
     */
    double mtbf(OverheadCraneBridge asset, TimeUnits dt);
    /**
     * Returns MTTR (mean time to repair) for this asset  (see {@link #mttr})
     * or <b>NaN</b>, if there was no failures or repairs, in requested time units
     * @param dt time units
     * @param asset asset
     * @return MTTR or NaN
     */
    double mttr(OverheadCraneBridge asset, TimeUnits dt);
    /**
     * Returns time between failures for particular MaintenanceDowntimeBlock 
     * from asset's statistics.
     * @param asset asset
     * @param downtime MaintenanceDowntimeBlock
     * @return MTBF or NaN
     */
    double mtbf(OverheadCraneBridge asset, IDowntime<?> downtime);
    /**
     * Returns time between failures for this asset  (see {@link #mtbf}) 
     * or <b>NaN</b>, if there was no failures, in requested time units. 
     * @param dt time units
     * @param asset asset
     * @param downtime MaintenanceDowntimeBlock
     * @return MTBF or NaN
     */
    double mtbf(OverheadCraneBridge asset, IDowntime<?> downtime, TimeUnits dt);
    /**
     * Returns time from repairman's failure until actual asset repair particular MaintenanceDowntimeBlock
     * @param asset asset
     * @param downtime downtime
     * @return MTTR for particular MaintenanceDowntimeBlock or  {@link Double#NaN}
     */
    double mttr(OverheadCraneBridge asset, IDowntime<?> downtime);
    /**
     * Returns time from repairman's failure until actual asset repair
     * or <b>NaN</b>, if there was no failures or repairs, in requested time units. 
     * @param asset asset
     * @param downtime downtime
     * @param dt time units
     * @return MTTR or NaN
     */
    double mttr(OverheadCraneBridge asset, IDowntime<?> downtime, TimeUnits dt);
    /**
     * For internal use only. Returns proxy object for PML.
     * @param bridge PML bridge
     * @return PML bridge proxy
     */
    Object getPMLProxy(OverheadCraneBridge bridge);

}
