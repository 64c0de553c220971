package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.markup.RobotEndEffector;
import com.miremex.engine.markup.RobotState;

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
 */
public interface IRobotDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {
    /**
     * Gets the coordinates of the end of the requested link.
     *
     * @param link link index
     * @return coordinate of the end of the requested link
     */
    double[] getLinkEnd(int link);

    /**
     * @param x x coordinate of the target point
     * @param y y coordinate of the target point
     * @param z z coordinate of the target point
     * @param type approachType
     * @return true if the robot can reach the target point by the given approach type
     */
    boolean canReach(double x, double y, double z, RobotApproachType type);
    /**
     * @param pt agent
     * @param type approachType
     * @return true if the robot can reach the agent by the given approach type
     */
    boolean canReach(Agent pt, RobotApproachType type);

    /**
     * Tells whether the robot is failed
     * @return true if the robot is currently switched off due to a failure
     */
    public boolean isFailed();

    /**
     * Switches off the robot - sets the {@link #isFailed()} field to {@code true}
     * and suspends robot's execution.
     * Robot's state remains unchanged. E.g. if "puts in an agent"-action was frozen,
     * the agent remains reserved in the arm link until finishing the failure and
     * switching back to normal mode.
     */
    public void fail();

    /**
     * Puts the robot back into operative mode - sets the {@link #isFailed()} field to {@code false}
     * and resumes robot's execution.
     */
    public void repair();

    /**
     * Called when robot fails.
     */
    void onFailed();
    /**
     * Called when robot is repaired.
     */
    void onRepaired();
    /**
     * Gets the time when current statistics accumulation was started
     * @return  the time when current statistics accumulation was started
     */
    public double getStatisticsStartTime();
    /**
     * Gets the arm's operating statistics - the total time when the robot state was not
     * {@link RobotState#IDLE}
     * as a fraction of the total simulation time from {@link #getStatisticsStartTime}
     * until now
     *
     * @return utilization coefficient
     */
    public double getUtilization();
    /**
     * Resets the collected statistics like utilization, agentsInQueue length, etc. Also stops current statistics collection
     * for time in states
     */
    public void resetStats();
    /**
     * For internal use only. Enqueues the agent.
     * @ignore
     * */
    void onSeize(A agent);
    /**
     * For internal use only. Releases the agent.
     * @ignore
     * */
    void onRelease(A agent);

    /**
     * @return the agent which is currently being processed by the robot
     */
    public A getAgent();
    /**
     * @return the List of agents which are currently waiting for the robot
     */
    public List<A> getAgentsInQueue();
    /**
     * @return the Current {@link RobotState} of the robot
     */
    public RobotState getState();
    /**
     * For internal use only. Gets the rotations of the requested link for the PML connection
     * @param ringNumber index of the robot link
     * @return the rotations of the requested link
     */
    double[] getLinkRotations(int ringNumber);

    /**
     * Returns elapsed time in the state for the Robot.
     *
     * @param state the state to get the elapsed time in
     * @param timeUnits the units to return the time in
     * @return the total time that the Robot has spent in the state so far
     */
    public double timeInState(RobotState state, TimeUnits timeUnits);
    /**
     * Gets the number of items which were processed by the robot
     *
     * @return  the number of items which were processed by the robot
     */
    public int numberOfItemsProcessed();
    /**
     * Gets elapsed time in the given state.
     *
     * @param state the state to get the elapsed time in
     * @return elapsed time in the state
     */
    public double timeInState(RobotState state);
    /**
     * Gets the average cycle time in the given time units.
     *
     * @param timeUnits the units to return the time in
     * @return the average cycle time
     */
    public double averageCycleTime(TimeUnits timeUnits);
    /**
     * Gets the average cycle time.
     *
     * @return the average cycle time
     */
    public double averageCycleTime();

    /**
     * For internal use only. Moves the robot to the given point.
     * @param targetPoint point to move to
     */
    void move(Point targetPoint, RobotApproachType approachType, double newSpeed, TimeUnits timeUnits, RobotState robotState, double originalAcceleration);
    /**
     * For internal use only. Moves the robot to the given agent.
     * @param agent agent to process
     */
    void move(A agent, RobotApproachType approachType, double newSpeed, TimeUnits timeUnits, RobotState robotState, double originalAcceleration);
    /**
     * For use only by the end-user API. Attaches a given agent animation to the eff point of the robot.
     * Please, note that only RobotState#APPROACHING_AGENT, RobotState#APPROACHING_TARGETPOINT & RobotState#RETURN states are allowed.
     * Internal method. Should be used from the onRobotMovementStart-method mainly.
     * @param agent agent to be attached
     */
    void attachAgentAnimation(A agent);
    /**
     * For use only by the end-user API. Detaches a agent animation from the eff point of the robot.
     * Please, note that only RobotState#APPROACHING_AGENT, RobotState#APPROACHING_TARGETPOINT & RobotState#RETURN states are allowed.
     * Internal method. Should be used from the onRobotMovementStart-method mainly.
     */
    void detachAgentAnimation();
    /**
     * Called when {@link RobotState} is changed to
     * <li>{@link RobotState#APPROACHING_AGENT}
     * <li>{@link RobotState#APPROACHING_TARGETPOINT}
     * <li>{@link RobotState#RETURN}
     * If you need to disable some animation, you can do it here.
     */
    void onRobotMovementStart();
    /**
     * Called when {@link RobotState} is changed from
     * <li>{@link RobotState#APPROACHING_AGENT}
     * <li>{@link RobotState#APPROACHING_TARGETPOINT}
     * <li>{@link RobotState#RETURN}
     * If you need to disable some animation, you can do it here.
     */
    void onRobotMovementEnd();
    /**
     * Called when {@link RobotState} is changed to {@link RobotState#PUTTING_THE_AGENT} or {@link RobotState#TAKING_THE_AGENT}
     * Sets attached agent's location
     * @param agent agent to process
     */
    void onAgentProcessingStart(A agent);
    /**
     * Called when {@link RobotState} is changed from {@link RobotState#PUTTING_THE_AGENT} or {@link RobotState#TAKING_THE_AGENT}
     * Releases agent from animation transport.
     * @param agent agent to process
     */
    void onAgentProcessingEnd(A agent);
    /**
     * Calls on every state change
     * @param previousAgent
     * @param previousState
     */
    void onRobotStateChanged(A previousAgent, RobotState previousState);
    /**
     * For internal use only. Returns end effector.
     * @return value
     */
	RobotEndEffector getEndEffector();
    /**
     * For internal use only. Sets end effector.
     * @param value end effector
     */
	void setEndEffector(RobotEndEffector value);
    /**
     * For internal use only. Returns gripper length.
     * @return value
     */
	double getGripperLength();
    /**
     * For internal use only. Sets gripper length.
     * @param value length
     */
	void setGripperLength(double value);
    /**
     * For internal use only. Returns vacuum gripper length.
     * @return value
     */
	double getVacuumGripperLength();
    /**
     * For internal use only. Sets vacuum gripper length.
     * @param value length
     */
	void setVacuumGripperLength(double value);
    /**
     * For internal use only. Returns vacuum gripper width.
     * @return value
     */
	double getVacuumGripperWidth();
    /**
     * For internal use only. Sets vacuum gripper width.
     * @param value width
     */
	void setVacuumGripperWidth(double value);
    /**
     * For internal use only. Returns welding gun length.
     * @return value
     */
	double getWeldingGunLength();
    /**
     * For internal use only. Sets welding gun length.
     * @param value length
     */
	void setWeldingGunLength(double value);
}
