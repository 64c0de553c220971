package com.miremex.engine.markup.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.ElevatorDirection;
import com.miremex.engine.markup.ElevatorDoor;
import com.miremex.engine.markup.ElevatorMovementMode;
import com.miremex.engine.markup.ElevatorState;
import com.miremex.engine.markup.IMarkupLibraryDescriptor;
import com.miremex.engine.markup.Level;

import java.util.Collection;
import java.util.List;
import java.util.Set;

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
 * Related classes: {@link Elevator}
 */
public interface IElevatorDescriptor<A extends Agent> extends IMarkupLibraryDescriptor  {
    /**
     * For internal use only. Sets the owner of this descriptor.
     * @param owner owner agent
     */
    void setOwner(Agent owner);
    /**
     * For internal use only. Returns array of accessible levels migrated from old versions of MireMex
     * @return array of accessible levels
     */
    Level[] accessibleLevels();
    /**
     * For internal use only. Adds a migrated from old versions array of accessible levels to original array.
     * @param levels levels to add
     */
    void addAccessibleLevels(Level... levels);
    /**
     * Sets markup
     * @param markup {@link Elevator} markup
     */
    void setMarkup(Elevator<A> markup);
    /**
     * Gets capacity.
     * @return Capacity.
     */
    int getCapacity();
    /**
     * Sets capacity.
     * @param capacity capacity
     */
    void setCapacity(int capacity);
    /**
     * Gets Elevator movement mode.
     * @return elevator movement mode
     */
    ElevatorMovementMode getMovementMode();
    /**
     * Sets elevator movement mode.
     * @param value
     */
    void setMovementMode(ElevatorMovementMode value);
    /**
     * Returns the elevator speed.
     * @param speedUnits speed units
     * @return travel speed
     */
    public double getSpeed(SpeedUnits speedUnits);
    /**
     * Sets the elevator travel speed to the given value.
     * @param speed speed value
     * @param speedUnits speed units
     */
    public void setSpeed(double speed, SpeedUnits speedUnits);
    /**
     * Gets the time for elevator moving from one level to another.
     * @param unit time units
	 * @return time per level
     */
    double getTimePerLevel(TimeUnits unit);
    /**
     * Sets the time for elevator moving from one level to another.
     * @param time time
     * @param unit time units
     */
    void setTimePerLevel(double time, TimeUnits unit);
    /**
     * Returns minimum time when elevator stops on the landing
     * @param timeUnits time units
     * @return min waiting time
     */
    double minStayTime(TimeUnits timeUnits);
    /**
     * Returns true, if All Levels are allowed
     * @return true, if All Levels are allowed
     */
    public boolean isAllLevels();
    /**
     * Sets All Levels mode.
     * @param value all levels
     */
    public void setAllLevels(boolean value);
    /**
     * @return Current Z-level of the Elevator
     */
    double getCabinZ();
    /**
     * Elevator arrival logic.
     * @param level Level this Elevator arrives at.
     * @param peds list of pedestrians in this elevator.
     */
    void onArrival(Level level, List<A> peds);
    /**
     * Elevator departure logic.
     * @param level Level this Elevator departs from.
     */
    void onDeparture(Level level);
    /**
     * Elevator failure logic.
     */
    void onFailed();
    /**
     * Elevator repairing logic.
     */
    void onRepaired();
    /**
     * Elevator state change logic.
     * @param elevatorState New elevator state.
     */
    void onStateChanged(ElevatorState elevatorState);
    /**
     * Disables the given door
     * @param level level to disable door
     * @param whichDoor which door to disable
     */
    void disableDoor(Level level, ElevatorDoor whichDoor);
    /**
     * Enables the given door
     * @param level level to enable door
     * @param whichDoor which door to enable
     */
    void enableDoor(Level level, ElevatorDoor whichDoor);
    /**
     * Returns if the given door is enabled
     * @param level level
     * @param whichDoor which
     * @return is enabled
     */
    boolean isDoorEnabled(Level level, ElevatorDoor whichDoor);
    /**
     * Puts the elevator into the failed state
     */
    void fail();
    /**
     * Puts the elevator into the repaired state
     */
    void repair();
    /**
     * Whether the elevator is in failed state
     * @return whether the elevator is in failed state
     */
    boolean isFailed();
    /**
     * Returns current direction of movement of the elevator
     * @return current direction of movement of the elevator
     */
    ElevatorDirection getCurrentDirection();
    /**
     * Returns set of pedestrians presented in this elevator
     * @return set of pedestrians presented in this elevator
     */
    Set<A> getPeds();
    /**
     * Gets the current state of this elevator
     * @return the current state
     */
    ElevatorState getState();
    /**
     * Gets current list of calls
     * @return current list of calls
     */
    List<? extends Elevator.Call<A>> getCalls();
    /**
     * Resets collected statistics
     */
    void resetStats();
    /**
     * Gets the total time elevator spent in the given state
     * @param lvl state
     * @param units units
     * @return time in state
     */
    double timeInState(ElevatorState lvl, TimeUnits units);
    /**
     * Gets the total time elevator spent in the given state
     * @param level state
     * @return time in state
     */
    double timeInState(ElevatorState level);
    /**
     * Gets the elevator utilization
     * @return the elevator utilization
     */
    double utilization();
    /**
     * Returns the total time elevator spent for travelling
     * @param timeUnits time units
     * @return  the total time elevator spent for travelling
     */
    double totalTravelTime(TimeUnits timeUnits);
    /**
     * Gets the total time elevator spent for travelling
     * @return the total time elevator spent for travelling
     */
    double totalTravelTime();
    /**
     * Gets the mean waiting time of pedestrians
     * @param timeUnits time units
     * @return mean waiting time
     */
    double meanWaitingTime(TimeUnits timeUnits);
    /**
     * Gets the mean waiting time of pedestrians
     * @return mean waiting time
     */
    double meanWaitingTime();
    /**
     * Gets the mean waiting time of pedestrians on the given level
     * @param level level
     * @param timeUnits time units
     * @return mean waiting time
     */
    double meanWaitingTime(Level level, TimeUnits timeUnits);
    /**
     * Gets the mean waiting time of pedestrians on the given level
     * @param level level
     * @return mean waiting time
     */
    double meanWaitingTime(Level level);
    /**
     * Gets number of agents picked up by this elevator from required level
     * @param level level
     * @return number of agents picked up by this elevator from required level
     */
    int nPickedUpPeds(Level level);
    /**
     * Gets number of agents dropped off from this elevator at required level
     * @param level level
     * @return number of agents dropped off from this elevator at required level
     */
    int nDroppedOffPeds(Level level);
    /**
     * Gets number of agents transported by this elevator regardless of level
     * @return number of agents transported by this elevator regardless of level
     */
    int nTransportedPeds();
    /**
     * Enables/disables manual control to the elevator.
     * @param manualMode new value
     */
    void setManualMode(boolean manualMode);
    /**
     * Gets state of this elevator's manual control
     * @return state of this elevator's manual control
     */
    boolean isManualMode();
    /**
     * Gets current landing of this elevator.
     * @return current landing of this elevator.
     */
    Level getCurrentLevel();
    /**
     * Moves the elevator to the level 'lvl'.
     * @param lvl target level
     * @param waitForAction whether the method should wait for pedestrian enter/exit, when arriving
     */
    void moveTo(Level lvl, boolean waitForAction);
    /**
     * Makes the elevator pick up pedestrians 'peds' at the current level.
     * @param peds collection of pedestrians
     */
    void pickUpPeds(Collection<? extends Agent> peds);
    /**
     * Makes the elevator drop off pedestrians 'peds' at the current level.
     * @param peds collection of pedestrians
     */
    void dropOffPeds(Collection<? extends Agent> peds);
    /**
     * Gets the target level of this elevator.
     * @return the target level of this elevator.
     */
    Level getTargetLevel();
    /**
     * Gets the collection of waiting for this elevator pedestrians from the level 'lvl'
     * @param lvl level
     * @return collection of waiting for this elevator pedestrians from the level 'lvl'
     */
    Set<A> getWaitingPeds(Level lvl);
    /**
     * Gets the collection of waiting for this elevator pedestrians.
     * @return collection of waiting for this elevator pedestrians.
     */
    Set<A> getWaitingPeds();
    /**
     * Deletes all pedestrian calls on the level 'lvl'
     * @param lvl level
     */
    void deleteCallsOnLevel(Level lvl);
    /**
     * Gets target level of this pedestrian
     * @param ped pedestrian
     * @return target level
     */
    Level getPedTargetLevel(Agent ped);
    /**
     * Gets the nearest to the elevator landing.
     * @return the nearest to the elevator landing.
     */
    Level getNearestLevel();
    /**
     * Gets the list of levels that elevator should arrive on to reach current target level
     * @return the list of levels
     */
    List<Level> getRoute();
}
