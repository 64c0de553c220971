/*
 * Supplies the text of material-handling error and warning messages, keyed by the strings that the
 * Messages enum constants return from getKey(). When the class is first initialised, a static
 * block asks ResourceBundle.getBundle for a bundle under this class's canonical name. When no more
 * specific locale variant is found, this ListResourceBundle subclass itself is that bundle, and
 * its getContents hands over the key/text table. If loading throws, a fallback bundle that echoes
 * each key in angle brackets is stored instead. lookupText and formatText both read from that
 * single shared static bundle, so class initialisation is the only setup they need.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.LongArrayStringDecoder;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * A ListResourceBundle only has to supply its data as a two-column array; the superclass does the
 * key lookup and the locale parent chain. The class therefore adds just the table, the shared
 * bundle field and two package-level helpers, lookupText and formatText, which the rest of the
 * package uses to turn a message key into final text.
 */
@MireMexInternalAPI
public class MHLResourceBundle extends ListResourceBundle {

    /**
     * Each row is a {key, value} pair: the key is a String from getKey() on a
     * Messages.ErrorMessage, WarningMessage or GeneralErrorKey constant, and the value is the
     * message text. ListResourceBundle needs each key to be a String and each value to be
     * non-null. Because rows are found by key, their order does not matter, and error and warning
     * rows may be mixed freely. Keys should be distinct, since the lookup map holds one value per
     * key. Most values are String.format templates whose %s placeholders are filled in order by
     * formatText, and the storage-index row uses %d.
     */
    private Object[][] contents = {
            {Messages.ErrorMessage.IMPOSSIBLE_TO_CALCULATE_DOWNTIME_METRIC_FOR_BLOCK.getKey(),
                    "Impossible to calculate MTTR, MTBF metrics based on %s block for equipment %s: "
                            + "only Downtime blocks of type \"Failure/Repair\" are used to calculate MTTR, MTBF metrics."},
            {Messages.ErrorMessage.CANNOT_SUSPEND_AGENT_HAS_NO_RESOURCE.getKey(), "Cannot suspend agent [%s] without a resource."},
            {Messages.ErrorMessage.CANNOT_RESUME_AGENT_HAS_NO_RESOURCE.getKey(), "Cannot resume agent [%s] without a resource."},
            {Messages.ErrorMessage.CANNOT_SUSPEND_AGENT_WITH_ALREADY_SEIZED_RESOURCE.getKey(), "Cannot suspend agent [%s] that uses already seized resource."},
            {Messages.ErrorMessage.CANNOT_RESUME_AGENT_WITH_ALREADY_SEIZED_RESOURCE.getKey(), "Cannot resume agent [%s] that uses already seized resource."},
            {Messages.ErrorMessage.CANNOT_RECALCULATE_RESOURCE_CHOICE_CONDITION_NO_RESOURCE.getKey(), "Cannot recalculate resource choice conditions because the agent moves independently."},
            {Messages.ErrorMessage.PRIORITY_RECALCULATION_AVAILBLE_ONLY_FOR_PML_RESOURCE.getKey(), "Priority recalculation is only possible if agent is moved by PML resource."},
            {Messages.ErrorMessage.CELL_IS_NOT_ACCESSIBLE_REMOVE.getKey(), "Cannot reach cell [%s] to remove agent [%s] from storage."},
            {Messages.ErrorMessage.NO_AVAILABLE_CELLS_IN_RANGE.getKey(), "No available cells in [%s]."},
            {Messages.ErrorMessage.CANNOT_REMOVE_AGENT_BEING_DELIVERED.getKey(), "Cannot remove agent '%s' being delivered."},
            {Messages.ErrorMessage.FAILED_TO_REMOVE_AGENT_NOT_IN_STORAGE.getKey(), "Exception during retrieval: agent [%s] does not belong to any storage."},
            {Messages.ErrorMessage.FAILED_TO_STORE_AGENT_NO_NETWORK.getKey(),
                    "Failed to store agent %s in storage %s. No network to approach bay %s in rack %s."},
            {Messages.ErrorMessage.FAILED_TO_RETRIEVE_AGENT_NO_NETWORK.getKey(),
                    "Failed to retrieve agent %s in storage %s. No network to approach bay %s in rack %s."},
            {Messages.ErrorMessage.CANNOT_STORE_AGENT_WITH_RESERVATION_DUE_TO_SLOTTING_POLICY.getKey(), "Agent <%s> can't be stored in the reserved "
                    + "range <%s> because of the slotting policy of block <%s>. Consider using Specific slot policy in this block. "
                    + "(You should select the slot according to the reservation.)"},
            {Messages.ErrorMessage.ARGUMENT_IS_NULL.getKey(), "Argument %s is null."},
            {Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.getKey(), "Parameter %s is not specified (null/empty)."},
            {Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.getKey(), "Parameter '%s' must be greater than %s!"},
            {Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.getKey(), "Parameter '%s' can not be changed dynamically!"},
            {Messages.ErrorMessage.PARAMETER_SHOULD_BE_IN_RANGE.getKey(), "Parameter '%s' should be in the range [%s, %s]!"},
            {Messages.ErrorMessage.AGENT_IS_NOT_IN_THE_CONVEYOR.getKey(), "Agent is not in the conveyor."},
            {Messages.ErrorMessage.AGENT_IS_NOT_IN_THE_TRANSPORTER_NETWORK.getKey(), "Agent is not in the Transporter network."},
            {Messages.ErrorMessage.AGENT_ALREADY_SEIZED_TRANSPORTER.getKey(), "The agent '%s' already seized transporter." +
                    " You can seize only one transporter for the agent."},
            {Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_TRANSPORTER.getKey(), "The agent '%s' does not have seized transporter."},
            {Messages.ErrorMessage.AGENT_LENGTH_MUST_BE_LESS_CONVEYOR_CELL_SIZE.getKey(), "Agent '%s' cannot enter the conveyor '%s'." +
                    " The agent's length must be less than the conveyor's cell size."},
            {Messages.ErrorMessage.CONVEYOR_PATH_NOT_FOUND.getKey(), "Path not found\n- from %s\n- to %s"},
            {Messages.ErrorMessage.TARGET_LOCATION_INSIDE_STATION.getKey(), "Sorry, you can not specify target location inside conveyor station."},
            {Messages.ErrorMessage.TRANSPORTER_PATH_NOT_FOUND.getKey(), "Path not found from %s to %s."},
            {Messages.ErrorMessage.INCORRECT_ROUTE.getKey(), "Incorrect route."},
            {Messages.ErrorMessage.UNSUPPORTED.getKey(), "Unsupported %s."},
            {Messages.ErrorMessage.CANNOT_FIND_FREE_HOME_LOCATION.getKey(), "Can't find a free home location for transporter."},
            {Messages.ErrorMessage.COLLISION_DETECTED.getKey(), "Collision detected {node=%s, transporterId=%s}."},
            {Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_CONVEY_BLOCK.getKey(), "Agent should be located in convey block."},
            {Messages.ErrorMessage.AGENT_IS_NOT_ACCESSIBLE.getKey(), "The agent %s is not accessible by crane {position=%s}."},
            {Messages.ErrorMessage.AGENT_AND_CRANE_HAVE_DIFFERENT_SPACES.getKey(), "The agent %s and the crane %s have different spaces."},
            {Messages.ErrorMessage.DESTINATION_IS_NOT_ACCESSIBLE.getKey(), "Destination for the agent %s is not accessible by the crane %s {destination=%s}."},
            {Messages.ErrorMessage.DESTINATION_AGENT_SPACE_CANNOT_BE_NULL.getKey(),
                    "The space of the agent [%s] to which the crane [%s] moves cannot be null." +
                    "\u00a0" + "Check the location of arrival in the Source block and other preceding PML blocks of the flowchart."},
            {Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_SPACE.getKey(), "Agent '%s' should be located in space."},
            {Messages.ErrorMessage.OVERHEAD_CRANE_INVALID_DIMENSIONS.getKey(),
                    "Overhead crane %s has invalid combination of parameters: safetyGap, numberOfBridges, bridgeWidth, runwayLength."},
            {Messages.ErrorMessage.OVERHEAD_BRIDGE_INVALID_PARKING_POSITION.getKey(),
                    "Overhead crane's bridge %s cannot reach specified position due to crane parameters: safetyGap, numberOfBridges, bridgeWidth, runwayLength."},
            {Messages.ErrorMessage.BRIDGES_CANNOT_REACH_BOTH_LOCATIONS.getKey(),
                    "Bridges of crane %s cannot reach both the location where agent  %s waits and the target destination %s."},
            {Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_LEVEL.getKey(), "Agent '%s' should be located in level."},
            {Messages.ErrorMessage.AGENT_IS_NOT_IN_QUEUE.getKey(), "The agent %s is not in queue."},
            {Messages.ErrorMessage.CANNOT_SET_PRIORITY.getKey(), "You cannot change priority of agent in crane enter queue with the chosen agent selection pattern: %s."},
            {Messages.ErrorMessage.OPERATION_TIME_IS_TOO_SMALL.getKey(), "Operation time of the agent %s is too small. " +
                    "It can't be lesser than the sum of loading and unloading time cause it includes them."},
            {Messages.ErrorMessage.INVALID_PARAMETER_VALUE.getKey(), "%s value (%s) is invalid."},
            {Messages.ErrorMessage.PARAMETER_MUST_BE_LESSER_THAN.getKey(), "Parameter '%s' must be lesser than %s!"},
            {Messages.ErrorMessage.NODE_MUST_BE_CONTAINED_IN_NETWORK.getKey(), "The node '%s' must be contained in a network."},
            {Messages.ErrorMessage.HOME_NODES_MUST_BE_CONTAINED_IN_ONE_RELATED_NETWORK_GROUP.getKey(), "Home nodes must be contained in one related network group."},
            {Messages.ErrorMessage.METHOD_AVAILABLE_ONLY_FOR_ASYNCHRONOUS_STATION.getKey(),
                    "Method %s is unavailable for station %s due to its processing mode."
                            + " The method is available only if processing starts when agent enters station."},
            {Messages.WarningMessage.SPEED_ON_CURVE_SHOULD_NOT_EXCEED_MAX_SPEED.getKey(), "Speed on curve should not exceed transporter's maximum speed."},
            {Messages.WarningMessage.ROUTE_CANT_RECALCULATED_BECAUSE_TRANSPORTER_NOT_MOVING.getKey(), "Route cannot be recalculated at the moment because the transporter is not moving."},
            {Messages.WarningMessage.OVERHEAD_CRANE_SWITCHED_TO_OPERATION_TIME_MODE.getKey(),
                    "You switched the crane %s to \"Operation time\" mode. From this moment and until the end of the model run the crane will ignore all possible collisions between its bridges."},
            {Messages.WarningMessage.OVERHEAD_CRANE_GET_BRIDGES_ON_ROUTE_TRANSPARENT_MODE.getKey(),
                    "Method getBridgesOnRoute() not supported for crane in \"Operation time\" mode. The result will be empty list."},
            {Messages.WarningMessage.NOT_ENOUGH_SPACE_ON_MAIN_CONVEYOR.getKey(), "Not enough space on main conveyor to transfer agent '%s' from spur '%s'."},
            {Messages.ErrorMessage.AGENT_ALREADY_SEIZED_CRANE.getKey(), "The agent '%s' already seized crane. You can seize only one crane for the agent."},
            {Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_CRANE.getKey(), "The agent '%s' does not have seized crane."},
            {Messages.WarningMessage.DESTINATION_OF_ITEM_EQUALS_ITS_LOCATION.getKey(), "The destination of the item '%s' is (almost) equal to its location."},
            {Messages.WarningMessage.INTERSECTION_AFTER_IGNORE_COLLISION.getKey(), "MireMex detected intersection of transporters bodies at the moment of disabling collision avoidance for transporter: %s."},
            {Messages.ErrorMessage.INCORRENT_ANGLE_FOR_TRANSFER_TABLE.getKey(), "Incorrect connection between conveyor and transfer table %s. " +
                    "Make sure that internal passes of the transfer table that are marked with dashed lines on the animation, " +
                    "form a 90° angle with each other. To improve the angles, try disconnecting the conveyors and reconnecting " +
                    "them or moving the transfer table on the canvas."},
            {Messages.ErrorMessage.MARKUP_PARAMETER_SHOULD_BE.getKey(), "%s has invalid %s value. It should be %s."},
            {Messages.ErrorMessage.CANNOT_OBTAIN_CONVEYING_SPEED.getKey(), "[%s]: Cannot obtain conveying speed: the agent is not located in the conveyor network."},
            {Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_INCREASED.getKey(), "Capacity of station '%s' has been increased to %s. The currently processed set of items is %s, which is less than specified in new capacity."},
            {Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_DECREASED.getKey(), "Capacity of station '%s' has been decreased to %s. The currently processed set of items is %s, which is greater than specified in new capacity."},
            {Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_SET_TO_0.getKey(), "'%s': The station’s capacity has been set to 0. The station will not accept any new agents. Change the station’s capacity to resume normal operation."},
            {Messages.WarningMessage.CANNOT_REMOVE_RACK_ITEM_STORAGE_NOT_FINISHED.getKey(), "The agent %s cannot be removed, because the storage process hasn't been finished yet."},
            {Messages.WarningMessage.CANNOT_REMOVE_RACK_ITEM_RETRIEVAL_NOT_FINISHED.getKey(), "The agent %s cannot be removed, because the retrieval process hasn't been finished yet."},
            {Messages.ErrorMessage.DIRECTION_OF_CONVEYORS_TRANSPORTING_AGENT_ARE_NOT_SYNCHRONIZED.getKey(), "Error while reversing conveyor '%s': directions of conveyors transporting an agent '%s' are not synchronized."},
            {Messages.ErrorMessage.AGENT_TRANSFERING_TO_REVERSIBLE_CONVEYOR_IS_DETECTED.getKey(), "Error while reversing conveyor '%s' : agent '%s' transfering to reversible conveyor is detected."},
            {Messages.ErrorMessage.DEADLOCK_DETECTED_FOR_CONVEYOR_STATION.getKey(), "Deadlock detected for conveyor station '%s'."},
            {Messages.WarningMessage.DEADLOCK_DETECTED_BETWEEN_AGENTS_ON_REVERSIBLE_CONVEYOR.getKey(), "Deadlock is detected between agents '%s' and '%s' while exiting reversible conveyor '%s'"},
            {Messages.ErrorMessage.CANT_TRANSFER_AGENT_BECAUSE_IT_IS_TOO_LARGE.getKey(), "Can't transfer the item '%s', because it is too large."},
            {Messages.ErrorMessage.INCORRECT_TURN_STATION_ROTATION.getKey(), "Incorrect rotation angle %s rad. Items can be rotated by any angle divisible by 90°"},
            {Messages.ErrorMessage.SEQUENCE_OF_CONVEYOR_NOT_SUPPORTED_REVERSIVE_CONVEYORS.getKey(),
                    "The \"sequence of conveyors\" routing mode is not supported for Convey blocks, if a reversible conveyor is utilized."},
            {Messages.WarningMessage.FAIL_CANNOT_START_NOW.getKey(), "The MHL equipment [%s] is currently in a non-preemptable downtime. " +
                    "It will enter the FAILED state when the downtime ends unless repair() is called earlier. " +
                    "Consider changing the preemption policy of the corresponding Downtime block."},
            {Messages.ErrorMessage.ERROR_REMOVE_IN_ON_SEIZE_CRANE.getKey(), "You can't call remove() at the On seize crane action."},
            {Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_DELIVERING.getKey(), "Transporter [%s] is currently transporting the agent [%s] and cannot be interrupted."},
            {Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_GOING_TO_AGENT.getKey(), "Transporter [%s] is currently moving to the agent [%s] and cannot be interrupted. " +
                    "Consider using remove(agent) method of the corresponding MoveByTransporter block to cancel the current task."},
            {Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_BUSY.getKey(), "The move() command for transporter [%s] was ignored: the current transporter action cannot be interrupted by the move() command."},
            {Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_AT_DESTINATION.getKey(), "The move() command for transporter [%s] was ignored: the transporter is already at the destination."},
            {Messages.WarningMessage.MANUAL_MOVE_INTERRUPTED_BY_ANOTHER_MOVE.getKey(), "Current movement of transporter [%s] caused by move() method was interrupted by the new call of move() method. "},
            {Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_AT_DOWNTIME.getKey(), "Transporter [%s] cannot be moved because it is currently in Downtime."},
            {Messages.WarningMessage.MANUAL_MOVEMENT_INTERRUPTED.getKey(), "The move() command for transporter [%s] was interrupted: the transporter received a task from the agent [%s]."},
            {Messages.WarningMessage.STOP_TASK_IGNORED.getKey(), "stopTask() function call of Downtime block [%s] was ignored for unit %s because this block does not define maintenance for this unit, or the unit has not reached the maintenance location."},
            {Messages.ErrorMessage.ROBOT_AGENT_HAS_NO_SPACE.getKey(), "The agent [%s] to which the robot [%s] is moving should" +
                    " have the specified location. Check the location of arrival property in the Source block and other preceding flowchart blocks."},
            {Messages.ErrorMessage.ROBOT_AGENT_IN_DIFFERENT_SPACES.getKey(), "Agent [%s] cannot be reached by the robot [%s]"
                    + " because it is located in the different space."},
            {Messages.ErrorMessage.ROBOT_CANNOT_REMOVE_FROM_BLOCK.getKey(), "Agent [%s] cannot be removed from the block [%s]"
                    + " because it is not contained in the block."},
            {Messages.ErrorMessage.ROBOT_INITIAL_POSITION_IN_BLOCKED_ZONE.getKey(), "End effector of the robot [%s] can not"
                    + " reach its initial position [%s] because it is located in the blocked zone."},
            {Messages.ErrorMessage.ROBOT_INITIAL_POSITION_UNREACHABLE.getKey(), "End effector of the robot [%s] can not"
                    + " reach its initial position [%s] due to configuration of the robot links. Consider changing"
                    + " the lengths of the links."},
            {Messages.ErrorMessage.ROBOT_INITIAL_POSITION_OUTSIDE_MAX_REACH.getKey(), "End effector of the robot [%s] can not"
                    + " reach its initial position [%s] because it is located beyond Maximum arm reach."},
            {Messages.ErrorMessage.ROBOT_TARGET_AGENT_IN_BLOCKED_ZONE.getKey(), "Agent [%s] cannot be reached by the robot [%s]"
                    + " because it is located in the blocked zone."},
            {Messages.ErrorMessage.ROBOT_TARGET_AGENT_UNREACHABLE.getKey(), "Agent [%s] cannot be reached by the robot [%s]"
                    + " due to configuration of the robot links. Consider changing the links lengths."},
            {Messages.ErrorMessage.ROBOT_TARGET_AGENT_OUTSIDE_MAX_REACH.getKey(), "Agent [%s] cannot be reached by the robot [%s]"
                    + " because it is located beyond Maximum arm reach."},
            {Messages.ErrorMessage.ROBOT_TARGET_POINT_IN_BLOCKED_ZONE.getKey(), "Target [%s] cannot be reached by the robot [%s]"
                    + " because it is located in the blocked zone."},
            {Messages.ErrorMessage.ROBOT_TARGET_POINT_OUTSIDE_MAX_REACH.getKey(), "Target [%s] cannot be reached by the robot [%s]"
                    + " because it is located beyond Maximum arm reach."},
            {Messages.ErrorMessage.ROBOT_TARGET_POINT_UNREACHABLE.getKey(), "Target [%s] cannot be reached by the robot [%s]"
                    + " due to its links configuration. Consider changing the links lengths."},
            {Messages.ErrorMessage.ROBOT_NON_POSITIVE_LINK_LENGTH.getKey(), "Length values of robot [%s] links must be positive."},
            {Messages.ErrorMessage.AGENT_ALREADY_HAVE_SEIZED_ROBOT.getKey(), "The agent [%s] in block [%s] cannot seize the"
                    + " robot since it already has the seized robot [%s]."},
            {Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_ROBOT.getKey(), "There is no robot seized by agent [%s]."
                    + " Consider selecting the Seize robot option in the [%s] block."},
            {Messages.ErrorMessage.ROBOT_SEIZED_CANNOT_ATTACH.getKey(), "Cannot attach agent [%s] to the robot [%s]"
                    + ", because the robot is already seized by another agent [%s]."},
            {Messages.ErrorMessage.ROBOT_HAVE_ATTACHED_AGENT_CANNOT_SEIZE.getKey(), "Cannot seize robot [%s] by the agent [%s]"
                    + " because the robot has another agent [%s] attached."},
            {Messages.ErrorMessage.ROBOT_CANNOT_ATTACH_HAVE_ATTACHED.getKey(), "Cannot attach agent [%s] to the robot [%s]"
                    + " because the robot has another agent [%s] attached."},
            {Messages.ErrorMessage.ROBOT_CANNOT_DETACH_HAVE_SEIZED.getKey(), "Cannot detach agent: the robot [%s] has no"
                    + " attached agent."},
            {Messages.ErrorMessage.ROBOT_CANNOT_ATTACH_UNREACHABLE.getKey(), "Robot [%s] cannot attach the agent [%s]"
                    + " because its end effector locates outside the agent's dimensions."},
            {Messages.WarningMessage.ROBOT_MOVE_INTERRUPTED_BY_BLOCK.getKey(), "Current movement of the robot [%s] caused"
                    + " by move() method was interrupted by the task from agent [%s]."},
            {Messages.WarningMessage.ROBOT_MOVE_IGNORED_ALREADY_OPERATING.getKey(), "Robot [%s] is currently working with the agent [%s]"
                    + " and cannot be interrupted. "},
            {Messages.WarningMessage.ROBOT_MOVE_INTERRUPTED_BY_MOVE.getKey(), "Current movement of robot [%s] caused by move() method"
                    + " was interrupted by the new call of move() method."},
            {Messages.WarningMessage.ROBOT_CANNOT_ATTACH_WHILE_MOVING.getKey(), "Cannot attach agent [%s] to the robot [%s]"
                    + " because the robot is moving."},
            {Messages.WarningMessage.ROBOT_CANNOT_DETACH_WHILE_MOVING.getKey(), "Cannot detach agent [%s] from the robot [%s]"
                    + " because the robot is moving."},
            {Messages.WarningMessage.ROBOT_CANNOT_DETACH_NO_ATTACHED_AGENT.getKey(), "Cannot detach agent: the robot [%s] has no"
                    + " attached agent."},
            {Messages.ErrorMessage.ROBOT_CANNOT_TRANSPORT_AGENT_ALONG_PATH_INSIDE_THIS_AGENT.getKey(), "Robot [%s] cannot"
                    + " transport agent [%s] along the path, because this path is located within this agent."},
            {Messages.ErrorMessage.ROBOT_CANNOT_MOVE_ALONG_PATH_IN_THIS_SPACE.getKey(), "Robot [%s] cannot move along the path [%s]"
                    + " because the path is located in the agent living in the other space than the robot."},
            {Messages.WarningMessage.ROBOT_CANNOT_CHANGE_END_EFFECTOR.getKey(), "It is not possible to change the end effector"
                    + " while the robot [%s] is operating."},
            {Messages.WarningMessage.ROBOT_CANNOT_REACH_SAFE_HEIGHT.getKey(), "Robot [%s] is unable to operate at the required"
                    + " safe height. Instead, it navigates along the highest trajectory it can reach."},
            {Messages.WarningMessage.ROBOT_SAME_SOURCE_AND_DESTINATION.getKey(), "The movement command for the robot [%s] will" +
                    " be ignored because its destination is the same as the current location of its end effector."},
            {Messages.WarningMessage.ROBOT_ARM_REACH_TOO_BIG.getKey(), "Maximum arm reach of the robot [%s] exceeds" +
                    " the sum of the link lengths. Therefore, the agents within this range may instantly" +
                    " move to the robot's end effector during the loading process."},
            {Messages.WarningMessage.ROBOT_REMOVE_PROCESSING_AGENT.getKey(), "The robot [%s] that processed the removed" +
                    " agent [%s] will return to the location defined by After operation robot property of" +
                    " the corresponding ProcessByRobot block [%s]."},

            // storage system errors
            {Messages.ErrorMessage.AISLE_AGENT_NOT_FOUND_ERROR.getKey(), "Exception during getting position in aisle: agent [%s] is not found in storageSystem [%s]."},
            {Messages.ErrorMessage.STORAGE_NOT_FOUND_ERROR.getKey(), "Storage [%s] is not found in storage System [%s]."},
            {Messages.ErrorMessage.STORAGE_INDEX_NOT_FOUND_ERROR.getKey(), "Storage with index [%d] is not found in [%s]."},
            {Messages.ErrorMessage.AGENT_NOT_FOUND_ERROR.getKey(), "Agent [%s] is not found in storageSystem [%s]."},
            {Messages.ErrorMessage.RESERVATION_NOT_FOUND_ERROR.getKey(), "Reservation for [%s] is not found in [%s]."},
            {Messages.ErrorMessage.STORE_ERROR_BECAUSE_OCCUPIED.getKey(), "Exception during storage: [%s] cannot be stored " +
                    "because all cells in the specified cells' range [%s] are either occupied or reserved"},
            {Messages.ErrorMessage.STORE_ERROR_BECAUSE_OTHER_RESERVATION.getKey(), "Exception during storage: [%s] cannot " +
                    "be placed in cells' range [%s] because it has already reserved cells range [%s]."},
            {Messages.ErrorMessage.RETRIEVAL_ERROR.getKey(), "Exception during retrieval: [%s] is not found in [%s]."},
            {Messages.ErrorMessage.FIFO_LIFO_ERROR.getKey(), "StorageSystem contains FIFO or LIFO storages that don't work with cells." +
                    " Use storageSystem API for slots instead."},
            {Messages.ErrorMessage.NO_FREE_CELLS_ERROR.getKey(), "Cannot get free cells: cells are either occupied or cannot be accessed" +
                    " because the cells in front of them are occupied."},
            {Messages.ErrorMessage.NO_FREE_SLOTS_ERROR.getKey(), "Cannot get available slots: cells of slots are either occupied or" +
                    " cannot be accessed because the cells in front of them are occupied."},

            // storage system warnings
            {Messages.WarningMessage.STORAGE_SYSTEM_IS_EMPTY.getKey(), "Parameter storages is not specified (null/empty) for storage system [%s]."},
            {Messages.WarningMessage.STORAGE_SYSTEM_IS_OVERFILLED.getKey(), "The \"Number of items\" parameter value of StorageSystem [%s]" +
                    " exceeds the total capacity of the storage system [%s]. Only the number of items that equals " +
                    "the total capacity of the storage system will be created."},

            {Messages.WarningMessage.AGENT_HAS_NO_SEIZED_ROBOT_TO_RELEASE.getKey(), "Agent [%s] have no robot to release in [%s] block"
                    + ""},
            {Messages.WarningMessage.ROBOT_CANNOT_MOVE_ALONG_PATH_WITHIN_VERTICALLY_ROTATED_AGENT.getKey(), "Robot [%s]"
                    + " cannot move along the path within the agent [%s] that has a vertical rotation."
                    + " The functionality of moving along the vertically rotated path is not supported yet."},
            {Messages.WarningMessage.AGENT_HAS_SEIZED_ROBOT_ON_DESTROY.getKey(), "The robot [%s] seized by the agent [%s]"
                    + " was automatically released because the agent was destroyed."},
            {Messages.WarningMessage.ROBOT_CANNOT_REACH_POSTPROCESS_TARGET.getKey(), "Target [%s] cannot be reached by"
                    + " the robot [%s] due to its links configuration. The robot will be positioned as"
                    + " close to the target as possible."},
            {Messages.WarningMessage.ROBOT_POSTPROCESS_TARGET_OUTSIDE_WORKING_AREA.getKey(), "Target [%s] cannot be"
                    + " reached by the robot [%s] because it is located beyond its Maximum arm reach."
                    + " The robot will be positioned as close to the target as possible."},
            {Messages.WarningMessage.ROBOT_CONFLICT_APPROACH_TYPE.getKey(), "Robot's positioning relative to the attached agent [%s],"
                    + " set in the move() function call, differs from the initial positioning. This may cause"
                    + " incorrect rotation of the agent at the destination point."},
            {Messages.GeneralErrorKey.ERROR_PLE_SIMULATION_TIME.getKey(), new LongArrayStringDecoder(new long[]{
                    -6808502234619246160L,8008982510903595230L,9032354174526449792L,-5615462707662490749L,
                    8737770771984877115L,7320746347149936788L,-4615532110874223669L,-8278687095292861694L,
                    1432325179305819451L,635853628392132369L,3533463041557880297L,9096706174517306760L,
                    3878284103934190425L,-6180579616596015330L,-5554060470112863594L,2010805295133010861L,
                    4309769524810098185L,3465875104930440588L}).toString()},
            {Messages.GeneralErrorKey.ERROR_NOT_AVAILABLE.getKey(), new LongArrayStringDecoder(new long[]{
                    5317607138226834473L,-749823742615315266L,-7350657004231310410L,6502198419300622728L,
                    -5183367569777945609L,-4266951533549251350L,3071657281054670428L,5788453716671997652L, 1267790598453538056L}).toString()},
    };

    /**
     * This is the single bundle that lookupText reads from. It is assigned exactly once, in the
     * static block below. Because it is static final, every caller in the package sees the same
     * bundle: either the one loaded through getBundle or the key-echoing fallback.
     */
    private static final ResourceBundle resourceBundle;

    static {
        // A local variable is used so that both the success path and the catch path can assign it.
        // After that, the final field is assigned in one place, which the compiler requires for a
        // static final field.
        ResourceBundle bundle;
        // Any exception from getBundle is caught here, MissingResourceException included. Class
        // initialisation therefore never fails on a missing bundle, and the library keeps running
        // with placeholder texts instead.
        try {
            // The base name is this class's own canonical name, so the default
            // ResourceBundle.Control search can resolve it to this class and create an instance of
            // it. That happens while this static block is still running. The new instance only
            // reads its own contents field and never reads resourceBundle, which is still unset at
            // that moment.
            bundle = ResourceBundle.getBundle(MHLResourceBundle.class.getCanonicalName());
        } catch (Exception e) {
            // The failure is reported on standard error with the exception's class name and
            // message rather than rethrown. This way the cause is visible, but class loading still
            // completes.
            System.err.println(String.format("Error! Couldn't load resources of Material handling library: %s: %s", e.getClass().getName(), e.getMessage()));
            // This anonymous fallback bundle has no table. Every lookup yields the key itself,
            // wrapped in angle brackets, so messages still show which key was requested even
            // though their text is absent.
            bundle = new ResourceBundle() {
                @Override
                public Enumeration<String> getKeys() {
                    // ResourceBundle.getString reaches values through getObject and
                    // handleGetObject, which do not consult this method. Lookups through
                    // lookupText are therefore not affected by what it returns.
                    return null;
                }

                @Override
                protected Object handleGetObject(String key) {
                    // This returns a non-null String for any key, so getString never throws
                    // MissingResourceException on this bundle, and the cast to String inside
                    // getString succeeds. For example, the key "abc" yields "<abc>".
                    return new StringBuilder("<").append(key).append(">").toString();
                }

                @Override
                public String toString() {
                    // Gives the fallback a fixed, recognisable name, so it can be told apart from
                    // the real bundle when it is printed or logged.
                    return "NONEXISTENT_BUNDLE";
                }
            };
        }
        // This runs on both paths, so resourceBundle is always non-null once class initialisation
        // completes.
        resourceBundle = bundle;
    }

    /**
     * Returns the raw value stored under key, with no formatting applied. With the real bundle, a
     * key absent from the table makes getString throw MissingResourceException. With the fallback,
     * it returns "<key>". A value that is not a String would make getString throw
     * ClassCastException; every value in the table is a String literal or the toString() result of
     * LongArrayStringDecoder.
     */
    static String lookupText(String key) {
        return resourceBundle.getString(key);
    }

    /**
     * Looks up the template for key and fills it with args through String.format, with the
     * placeholders consumed left to right. Extra arguments are ignored, while too few arguments
     * make String.format throw. The %d template needs an integral argument, or String.format
     * throws IllegalFormatConversionException. With the fallback bundle the template is "<key>",
     * which has no placeholders, so all args are dropped.
     */
    static String formatText(String key, Object ... args) {
        // Example: with the ARGUMENT_IS_NULL key and the argument "name", the template "Argument
        // %s is null." becomes "Argument name is null.".
        return String.format(lookupText(key), args);
    }

    /**
     * ListResourceBundle calls this to build its internal key-to-value lookup. The instance's own
     * table, and not a copy, is returned, so that lookup is built from the very rows of the
     * contents field.
     */
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
