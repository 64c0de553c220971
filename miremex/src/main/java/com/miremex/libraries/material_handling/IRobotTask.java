package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.markup.RobotEndEffector;
import com.miremex.engine.markup.RobotState;

import java.util.Comparator;

/**
 * Represents a complete move and process cycle to be executed by an entity that can move.
 */
public interface IRobotTask<T extends Agent>  {
    
    public T getAgent();
    
    /** Returns the location where the robot should go before starting to process the target location. Can be null. */
    public ILocation sourceLocation();
    
    /** 
     * Returns the description of how the robot should approach the source point: from above or on the same level.
     */
    public RobotApproachType sourceApproachType();

    /** Returns the destination where the robot should go after processing. Can be null if process is performed at current location. */
    public ILocation targetLocation();
    
    /** 
     * Returns the description of how the robot should approach the target point: from above or on the same level.
     */
    public RobotApproachType targetApproachType();

    /** Returns a value in seconds that represents the time required before the robot should release this command.
     * Returns 0 if the controller should not delay the robot task. */
    public double processDurationInSeconds();

    /** The controller/dispatcher may send this task to any available robot to perform lift/put to their default location, therefore
     * it should seize exactly that robot for calling controller methods. Use this method to define if that robot should pickup/release the agent.
     * False means that the robot should release the agent, whatever it has in their default cargo station. 
     */
    public boolean pickupAgent();

    /**
     * The safe height is in meters and may depend on the robot state the move starts from.
     */
    public double safeHeightInMeters(RobotState startState);
    
    /** Provides information about changing the end effector of the robot */
    public boolean isChangeEndEffector();
    
    /** Provides information, which end effector should be used after the task */
    public RobotEndEffector getNewEndEffector();

    /** Priority of the task. */
    public double getPriority();

    /** Index of the task. Used to resolve priority conflicts. Agent with less index was added first. */
    public int getIndex();

    /** Are we waiting for robot and requested to seize it? */
    public boolean seizeRobot();

    /** Are robot is (or will be) busy processing or performing any action(s)? */
    public boolean releaseRobot();

    /** Returns the agent that this task releases. null if it is not sure which agent will be released in runtime */
    Agent getBlock();
    
    /**
     * False when there is no target. True only for a conveyor offset target.
     */
    default boolean destinationIsConveyor() {
        if( targetLocation() != null && targetLocation().getType() == LocationType.LOCATION_CONVEYOR_OFFSET )
            return true;
        else
            return false;
    }
    
    default boolean hasSourcePoint() {
        if( sourceLocation() != null)
            return true;
        else
            return false;
    }
    
    default boolean hasTargetPoint() {
        if( targetLocation() != null)
            return true;
        else
            return false;
    }
    
    /**
     * Nulls sort before any task. Lower priority sorts first, and priorities within 0.0001 count
     * as equal. Ties then put the higher index first. Example: priorities 2.00005 and 2.0 tie, and
     * compare(task with index 3, task with index 5) returns 2. So the earlier-added task ranks
     * greater.
     */
    public static final Comparator<IRobotTask> PRIORITY_INDEX_COMPARATOR = new Comparator() {
        
        public int compareTasks(IRobotTask o1, IRobotTask o2) {
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            }
            if (o2 == null) {
                return 1;
            }
            double diffPrio = o1.getPriority() - o2.getPriority();
            if (Math.abs(diffPrio) > 0.0001) {
                // Only reached when the difference exceeds the tolerance, so the result is -1 or
                // 1, never 0.
                return (int)Math.signum(diffPrio);
            } else {
                return o2.getIndex() - o1.getIndex();
            }
        }
        
        // Both arguments are cast to IRobotTask, so passing any other object throws
        // ClassCastException.
        @Override
        public int compare(Object o1, Object o2) { return compareTasks((IRobotTask)o1, (IRobotTask)o2);}
    };
    
   public void processStarted();
   public void processFinished();
   public void robotSeized();
}
