/*
 * Supplies Chinese message patterns for material-handling errors and warnings, keyed by the
 * getKey() strings of the Messages error, warning and general-error constants, and offers static
 * helpers that look texts up and format them. The instance side is a ListResourceBundle:
 * getContents hands its key/value table to the base class, which the standard ResourceBundle
 * lookup consults when this locale variant is selected. The static side does not depend on any
 * instance. Class initialization loads the bundle for MHLResourceBundle's canonical name into a
 * shared field, and getText and formatText read only that field. If loading fails, a fallback
 * bundle echoes each key in angle brackets, so callers still get a string rather than an
 * exception.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.LongArrayStringDecoder;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Chinese variant of the message bundle. By the naming rule of ResourceBundle.getBundle, a class
 * named with the base name plus the _zh suffix is a candidate whenever the requested locale's
 * language is zh, so this class can be picked without any code referring to it directly.
 */
@MireMexInternalAPI
public class MHLResourceBundle_zh extends ListResourceBundle {

	/**
	 * Each inner array is a two-element pair, key first and pattern second. The patterns use
	 * String.format specifiers, mostly %s and %d in one entry, so the arguments given to
	 * formatText must match the specifiers of the chosen entry in number and kind. The array is
	 * built when an instance is constructed, so the two general-error values are computed then by
	 * calling toString on their decoders, not at lookup time.
	 */
	private Object[][] contents = new Object[][]{
			// Error Messages
			{Messages.ErrorMessage.IMPOSSIBLE_TO_CALCULATE_DOWNTIME_METRIC_FOR_BLOCK.getKey(),
			"无法基于模块%s装备%s计算平均修复时间、平均无故障时间指标：只有\"故障/修理\"类型的Downtime模块用于计算平均修复时间、平均无故障时间指标。"},
			{Messages.ErrorMessage.CANNOT_SUSPEND_AGENT_HAS_NO_RESOURCE.getKey(),
			"无法挂起无资源的智能体[%s]。"},
			{Messages.ErrorMessage.CANNOT_RESUME_AGENT_HAS_NO_RESOURCE.getKey(),
			"无法恢复无资源的智能体[%s]。"},
			{Messages.ErrorMessage.CANNOT_RECALCULATE_RESOURCE_CHOICE_CONDITION_NO_RESOURCE.getKey(),
			"无法重新计算资源选择条件因为智能体独立移动。"},
			{Messages.ErrorMessage.PRIORITY_RECALCULATION_AVAILBLE_ONLY_FOR_PML_RESOURCE.getKey(),
			"只有智能体被流程建模库资源移动才可以重新计算优先级。"},
			{Messages.ErrorMessage.CELL_IS_NOT_ACCESSIBLE_REMOVE.getKey(),
			"无法到达单元格[%s]以从存储中移除智能体[%s]。"},
			{Messages.ErrorMessage.NO_AVAILABLE_CELLS_IN_RANGE.getKey(),
			"[%s]中无可用的单元格。"},
			{Messages.ErrorMessage.CANNOT_REMOVE_AGENT_BEING_DELIVERED.getKey(),
			"无法移除正在被发送的智能体'%s'。"},
			{Messages.ErrorMessage.FAILED_TO_REMOVE_AGENT_NOT_IN_STORAGE.getKey(),
			"Exception during retrieval: agent [%s] does not belong to any storage."},
			{Messages.ErrorMessage.FAILED_TO_STORE_AGENT_NO_NETWORK.getKey(),
			"未能存储智能体%s在存储%s中。无网络接近间隔%s在存储%s中。"},
			{Messages.ErrorMessage.FAILED_TO_RETRIEVE_AGENT_NO_NETWORK.getKey(),
			"未能取出智能体%s在存储%s中。无网络接近间隔%s在存储%s中。"},
			{Messages.ErrorMessage.CANNOT_STORE_AGENT_WITH_RESERVATION_DUE_TO_SLOTTING_POLICY.getKey(),
			"智能体[%s]无法存储在预定的范围[%s]因为块[%s]的分槽策略。考虑在这个块使用特定插槽策略。（您应该根据预定选择插槽。）"},
			{Messages.ErrorMessage.ARGUMENT_IS_NULL.getKey(),
			"参数%s为空。"},
			{Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.getKey(),
			"参数%s未指定（null/空）。"},
			{Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.getKey(),
			"参数'%s'必须大于%s！"},
			{Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.getKey(),
			"参数'%s'无法动态改变！"},
			{Messages.ErrorMessage.PARAMETER_SHOULD_BE_IN_RANGE.getKey(),
			"参数'%s'应该在范围[%s, %s]中！"},
			{Messages.ErrorMessage.AGENT_IS_NOT_IN_THE_CONVEYOR.getKey(),
			"智能体不在输送带上。"},
			{Messages.ErrorMessage.AGENT_IS_NOT_IN_THE_TRANSPORTER_NETWORK.getKey(),
			"智能体不在运输车网络中。"},
			{Messages.ErrorMessage.AGENT_ALREADY_SEIZED_TRANSPORTER.getKey(),
			"智能体'%s'已经获取运输车。您只能为智能体获取一个运输车。"},
			{Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_TRANSPORTER.getKey(),
			"智能体'%s'没有获取的运输车。"},
			{Messages.ErrorMessage.AGENT_LENGTH_MUST_BE_LESS_CONVEYOR_CELL_SIZE.getKey(),
			"智能体'%s'无法进入输送带'%s'。智能体长度必须小于输送带的单元格大小。"},
			{Messages.ErrorMessage.CONVEYOR_PATH_NOT_FOUND.getKey(),
			"路径未找到\n-从%s\n-到%s"},
			{Messages.ErrorMessage.TARGET_LOCATION_INSIDE_STATION.getKey(),
			"抱歉，您无法在输送站内指定目标位置。"},
			{Messages.ErrorMessage.TRANSPORTER_PATH_NOT_FOUND.getKey(),
			"路径未找到从%s到%s。"},
			{Messages.ErrorMessage.INCORRECT_ROUTE.getKey(),
			"不正确的路线。"},
			{Messages.ErrorMessage.UNSUPPORTED.getKey(),
			"不支持的%s。"},
			{Messages.ErrorMessage.CANNOT_FIND_FREE_HOME_LOCATION.getKey(),
			"无法为运输车找到空闲的归属地位置。"},
			{Messages.ErrorMessage.COLLISION_DETECTED.getKey(),
			"检测到碰撞{node=%s, transporterId=%s}。"},
			{Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_CONVEY_BLOCK.getKey(),
			"智能体应该位于输送模块中。"},
			{Messages.ErrorMessage.AGENT_IS_NOT_ACCESSIBLE.getKey(),
			"智能体%s无法被吊车{position=%s}接近。"},
			{Messages.ErrorMessage.AGENT_AND_CRANE_HAVE_DIFFERENT_SPACES.getKey(),
			"智能体%s和吊车%s有不同的空间。"},
			{Messages.ErrorMessage.DESTINATION_IS_NOT_ACCESSIBLE.getKey(),
			"智能体%s的目的地无法被吊车{destination=%s}接近。"},
			{Messages.ErrorMessage.DESTINATION_AGENT_SPACE_CANNOT_BE_NULL.getKey(),
			"智能体[%s]的空间，吊车[%s]移动的目标不能为空。检查Source模块中的到达位置和流程图的其他前序模块。"},
			{Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_SPACE.getKey(),
			"智能体'%s'应该位于空间。"},
			{Messages.ErrorMessage.OVERHEAD_CRANE_INVALID_DIMENSIONS.getKey(),
			"桥式起重机%s有无效的参数组合：safetyGap、numberOfBridges、bridgeWidth、runwayLength。"},
			{Messages.ErrorMessage.OVERHEAD_BRIDGE_INVALID_PARKING_POSITION.getKey(),
			"桥式起重机桥架%s无法到达指定的位置由于吊车参数：safetyGap、numberOfBridges、bridgeWidth、runwayLength。"},
			{Messages.ErrorMessage.BRIDGES_CANNOT_REACH_BOTH_LOCATIONS.getKey(),
			"吊车桥架%s两个位置都无法到达智能体%s等待的位置和目标目的地%s。"},
			{Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_LEVEL.getKey(),
			"智能体'%s'应该位于层中。"},
			{Messages.ErrorMessage.AGENT_IS_NOT_IN_QUEUE.getKey(),
			"智能体%s不在队列中。"},
			{Messages.ErrorMessage.CANNOT_SET_PRIORITY.getKey(),
			"您不能在使用智能体选择模板：%s的吊车进入队列改变智能体优先级。"},
			{Messages.ErrorMessage.OPERATION_TIME_IS_TOO_SMALL.getKey(),
			"智能体%s的操作时间太短。它不能小于装载和卸载时间之和因为它包括它们。"},
			{Messages.ErrorMessage.INVALID_PARAMETER_VALUE.getKey(),
			"%s值（%s）无效。"},
			{Messages.ErrorMessage.PARAMETER_MUST_BE_LESSER_THAN.getKey(),
			"参数'%s'必须小于%s！"},
			{Messages.ErrorMessage.NODE_MUST_BE_CONTAINED_IN_NETWORK.getKey(),
			"节点'%s'必须包含在网络中。"},
			{Messages.ErrorMessage.HOME_NODES_MUST_BE_CONTAINED_IN_ONE_RELATED_NETWORK_GROUP.getKey(),
			"归属地节点必须包含在一个相关的网络组中。"},
			{Messages.ErrorMessage.METHOD_AVAILABLE_ONLY_FOR_ASYNCHRONOUS_STATION.getKey(),
			"方法%s不可用于站%s因为它的处理模式。只有智能体进入站时处理开始方法才可用。"},

			{Messages.WarningMessage.SPEED_ON_CURVE_SHOULD_NOT_EXCEED_MAX_SPEED.getKey(),
			"弯道速度不应该超过运输车的最大速度。"},
			{Messages.WarningMessage.ROUTE_CANT_RECALCULATED_BECAUSE_TRANSPORTER_NOT_MOVING.getKey(),
			"在这一刻路线无法重新计算因为运输车没有在移动。"},
			{Messages.WarningMessage.OVERHEAD_CRANE_SWITCHED_TO_OPERATION_TIME_MODE.getKey(),
			"您切换吊桥%s到\"操作时间\"模式。从这个时刻起且直至模型运行结束吊车会忽略它的桥架间所有可能的碰撞。"},
			{Messages.WarningMessage.OVERHEAD_CRANE_GET_BRIDGES_ON_ROUTE_TRANSPARENT_MODE.getKey(),
			"getBridgesOnRoute()方法不支持在\"操作时间\"模式的吊车。结果会是空列表。"},
			{Messages.ErrorMessage.AGENT_ALREADY_SEIZED_CRANE.getKey(),
			"智能体'%s'已经获取吊车。您只能为智能体获取一个吊车。"},
			{Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_CRANE.getKey(),
			"智能体'%s'没有获取的吊车。"},
			{Messages.WarningMessage.DESTINATION_OF_ITEM_EQUALS_ITS_LOCATION.getKey(),
			"项目'%s'的目的地（几乎）等于它的位置。"},
			{Messages.WarningMessage.INTERSECTION_AFTER_IGNORE_COLLISION.getKey(),
			"AnyLogic在禁用运输车避免碰撞的时刻检测到运输车体交叉：%s。"},
			{Messages.ErrorMessage.INCORRENT_ANGLE_FOR_TRANSFER_TABLE.getKey(),
			"输送带和移台%s之间不正确的连接。确保动画上虚线标记的移台内部通道，彼此形成90°角。要改善夹角，尝试断开连接输送带并重新连接它们或在画布上移动移台。"},
			{Messages.ErrorMessage.MARKUP_PARAMETER_SHOULD_BE.getKey(),
			"%s有无效的%s值。应该是%s。"},
			{Messages.ErrorMessage.CANNOT_OBTAIN_CONVEYING_SPEED.getKey(),
			"[%s]：无法获得输送速度：智能体没有位于输送网络中。"},
			{Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_INCREASED.getKey(),
			"站'%s'的容量已经增加到%s。当前处理的项目集是%s，小于新容量中指定的。"},
			{Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_DECREASED.getKey(),
			"站'%s'的容量已经减少到%s。当前处理的项目集是%s，大于新容量中指定的。"},
			{Messages.WarningMessage.CONVEYOR_STATION_CAPACITY_HAS_BEEN_SET_TO_0.getKey(),
			"'%s'：站的容量已经设为0。站将不接受任何新智能体。改变站的容量以恢复正常操作。"},
			{Messages.ErrorMessage.DIRECTION_OF_CONVEYORS_TRANSPORTING_AGENT_ARE_NOT_SYNCHRONIZED.getKey(),
			"换向输送带'%s'时发生错误：运输智能体'%s'的输送带方向不同步。"},
			{Messages.ErrorMessage.AGENT_TRANSFERING_TO_REVERSIBLE_CONVEYOR_IS_DETECTED.getKey(),
			"换向输送带'%s'时发生错误：检测到智能体'%s'传输到可逆输送带。"},
			{Messages.ErrorMessage.DEADLOCK_DETECTED_FOR_CONVEYOR_STATION.getKey(),
			"检测到输送站'%s'死锁。"},
			{Messages.WarningMessage.DEADLOCK_DETECTED_BETWEEN_AGENTS_ON_REVERSIBLE_CONVEYOR.getKey(),
			"检测到智能体'%s'和'%s'之间死锁，当离开可逆输送带'%s'时"},
			{Messages.ErrorMessage.CANT_TRANSFER_AGENT_BECAUSE_IT_IS_TOO_LARGE.getKey(),
			"无法传输项目'%s'，因为它太大了。"},
			{Messages.ErrorMessage.INCORRECT_TURN_STATION_ROTATION.getKey(),
			"不正确的旋转角%s弧度。项目可以旋转任何能被90°整除的角"},
			{Messages.ErrorMessage.SEQUENCE_OF_CONVEYOR_NOT_SUPPORTED_REVERSIVE_CONVEYORS.getKey(),
			"如果使用可逆输送带，Convey模块不支持“输送带顺序”路线模式。"},
			{Messages.ErrorMessage.ERROR_REMOVE_IN_ON_SEIZE_CRANE.getKey(),
			"您在获取吊车时行动中无法调用remove()。"},
			{Messages.WarningMessage.FAIL_CANNOT_START_NOW.getKey(),
			"The MHL equipment [%s] is currently in a non-preemptable downtime. It will enter the FAILED state when the downtime ends unless repair() is called earlier. Consider changing the preemption policy of the corresponding Downtime block."},
			{Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_DELIVERING.getKey(),
			"运输车[%s]正在运输智能体[%s]并且无法被中断。"},
			{Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_GOING_TO_AGENT.getKey(),
			"运输车[%s]正在向智能体[%s]移动并且无法被中断。考虑使用相应的MoveByTransporter模块的remove(agent)方法取消当前任务。"},
			{Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_BUSY.getKey(),
			"运输车[%s]的move()命令被忽略：当前的运输车行动无法被move()命令中断。"},
			{Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_AT_DESTINATION.getKey(),
			"运输车[%s]的move()命令被忽略：运输车已经在目的地。"},
			{Messages.WarningMessage.MANUAL_MOVE_INTERRUPTED_BY_ANOTHER_MOVE.getKey(),
			"运输车[%s]源自move()方法的当前移动被新的move()方法调用中断。"},
			{Messages.WarningMessage.MANUAL_MOVEMENT_INTERRUPTED.getKey(),
			"运输车[%s]的move()命令中断：运输车接收来自智能体[%s]的任务。"},
			{Messages.ErrorMessage.ROBOT_AGENT_HAS_NO_SPACE.getKey(),
			"智能体[%s]是机器人[%s]移动的目标，应该有指定的位置。检查Source模块和其他前面的流程图模块的到达位置属性。"},
			{Messages.ErrorMessage.ROBOT_AGENT_IN_DIFFERENT_SPACES.getKey(),
			"智能体[%s]无法被机器人[%s]到达，因为它位于不同的空间。"},
			{Messages.ErrorMessage.ROBOT_CANNOT_REMOVE_FROM_BLOCK.getKey(),
			"智能体[%s]无法从模块[%s]移除，因为它没有包含在模块中。"},
			{Messages.ErrorMessage.ROBOT_INITIAL_POSITION_IN_BLOCKED_ZONE.getKey(),
			"机器人[%s]的末端执行器无法到达它的初始位置[%s]，因为它位于封锁区。"},
			{Messages.ErrorMessage.ROBOT_INITIAL_POSITION_UNREACHABLE.getKey(),
			"由于机器人链接的配置，机器人[%s]的末端执行器无法到达它的初始位置[%s]。考虑改变链接长度。"},
			{Messages.ErrorMessage.ROBOT_INITIAL_POSITION_OUTSIDE_MAX_REACH.getKey(),
			"机器人[%s]的末端执行器无法到达它的初始位置[%s]，因为它位于最大臂展之外。"},
			{Messages.ErrorMessage.ROBOT_TARGET_AGENT_IN_BLOCKED_ZONE.getKey(),
			"智能体[%s]无法被机器人[%s]到达，因为它位于封锁区。"},
			{Messages.ErrorMessage.ROBOT_TARGET_AGENT_UNREACHABLE.getKey(),
			"由于机器人链接的配置，智能体[%s]无法被机器人[%s]到达。考虑改变链接长度。"},
			{Messages.ErrorMessage.ROBOT_TARGET_AGENT_OUTSIDE_MAX_REACH.getKey(),
			"智能体[%s]无法被机器人[%s]到达，因为它位于最大臂展之外。"},
			{Messages.ErrorMessage.ROBOT_TARGET_POINT_IN_BLOCKED_ZONE.getKey(),
			"目标[%s]无法被机器人[%s]到达，因为它位于封锁区。"},
			{Messages.ErrorMessage.ROBOT_TARGET_POINT_OUTSIDE_MAX_REACH.getKey(),
			"目标[%s]无法被机器人[%s]到达，因为它位于最大臂展之外。"},
			{Messages.ErrorMessage.ROBOT_TARGET_POINT_UNREACHABLE.getKey(),
			"由于它的链接配置，目标[%s]无法被机器人[%s]到达。考虑改变链接长度。"},
			{Messages.WarningMessage.ROBOT_CANNOT_CHANGE_END_EFFECTOR.getKey(),
			"不可能改变末端执行器，因为机器人[%s]正在操作。"},
			{Messages.WarningMessage.ROBOT_CANNOT_REACH_SAFE_HEIGHT.getKey(),
			"机器人[%s]无法在要求的安全高度操作。相反，它沿能达到的最高轨迹导航。"},
			{Messages.WarningMessage.ROBOT_SAME_SOURCE_AND_DESTINATION.getKey(),
			"机器人[%s]的移动命令会被忽略，因为它的目的地与它的末端执行器的当前位置相同。"},
			{Messages.WarningMessage.ROBOT_ARM_REACH_TOO_BIG.getKey(),
			"机器人[%s]的最大臂展超过链接长度之和。因此，这个范围内的智能体可以在装载处理时立刻移动到机器人的末端执行器。"},
			{Messages.WarningMessage.ROBOT_REMOVE_PROCESSING_AGENT.getKey(),
			"机器人[%s]处理移除的智能体 [%s]后会返回由相应的ProcessByRobot模块[%s]的操作后机器人属性定义的位置。"},
			{Messages.ErrorMessage.AGENT_ALREADY_HAVE_SEIZED_ROBOT.getKey(),
			"智能体[%s]在[%s]模块中无法获取机器人，因为它已经获取机器人[%s]。"},
			{Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_ROBOT.getKey(),
			"智能体[%s]没有获取机器人。考虑在[%s]模块中选择获取机器人选项。"},
			{Messages.ErrorMessage.AGENT_NOT_FOUND_ERROR.getKey(),
			"智能体[%s]在存储系统[%s]中未找到。"},
			{Messages.ErrorMessage.AISLE_AGENT_NOT_FOUND_ERROR.getKey(),
			"获得通道中位置时发生异常：智能体[%s]在存储系统[%s]中未找到。  "},
			{Messages.ErrorMessage.CANNOT_RESUME_AGENT_WITH_ALREADY_SEIZED_RESOURCE.getKey(),
			"无法恢复已经使用获取资源的智能体[%s]。"},
			{Messages.ErrorMessage.CANNOT_SUSPEND_AGENT_WITH_ALREADY_SEIZED_RESOURCE.getKey(),
			" 无法挂起已经使用获取资源的智能体[%s]。  "},
			{Messages.ErrorMessage.FIFO_LIFO_ERROR.getKey(),
			"存储系统包含不兼容单元格的先入先出或后入先出存储。使用用于插槽的存储系统API代替。"},
			{Messages.ErrorMessage.NO_FREE_CELLS_ERROR.getKey(),
			"无法获得空闲单元格：单元格要不被占用，要不因为它们前方的单元格被占用而无法访问。"},
			{Messages.ErrorMessage.NO_FREE_SLOTS_ERROR.getKey(),
			"无法获得可用的插槽：插槽的单元格要不被占用，要不因为它们前方的单元格被占用而无法访问。"},
			{Messages.ErrorMessage.RESERVATION_NOT_FOUND_ERROR.getKey(),
			"[%s]的保留在[%s]中未找到。"},
			{Messages.ErrorMessage.RETRIEVAL_ERROR.getKey(),
			"提取时发生异常：[%s]在[%s]中未找到。"},
			{Messages.ErrorMessage.ROBOT_CANNOT_ATTACH_HAVE_ATTACHED.getKey(),
			"无法附加智能体[%s]到机器人[%s]，因为机器人有另一个附加智能体[%s]。"},
			{Messages.ErrorMessage.ROBOT_CANNOT_ATTACH_UNREACHABLE.getKey(),
			"机器人[%s]无法附加智能体[%s]，因为它的末端执行器超出智能体尺寸范围。"},
			{Messages.ErrorMessage.ROBOT_CANNOT_DETACH_HAVE_SEIZED.getKey(),
			"无法分离智能体：机器人[%s]没有附加的智能体。"},
			{Messages.ErrorMessage.ROBOT_CANNOT_MOVE_ALONG_PATH_IN_THIS_SPACE.getKey(),
			"机器人[%s]无法沿路径[%s]移动，因为路径位于与机器人不同空间的智能体中。"},
			{Messages.ErrorMessage.ROBOT_CANNOT_TRANSPORT_AGENT_ALONG_PATH_INSIDE_THIS_AGENT.getKey(),
			"机器人[%s]无法沿路径[%s]运输智能体，因为这条路径在这个智能体内部。"},
			{Messages.ErrorMessage.ROBOT_HAVE_ATTACHED_AGENT_CANNOT_SEIZE.getKey(),
			"无法获取机器人[%s]给智能体[%s]，因为机器人附加了另一个智能体[%s]"},
			{Messages.ErrorMessage.ROBOT_NON_POSITIVE_LINK_LENGTH.getKey(),
			"机器人[%s]链接的长度值必须为正。"},
			{Messages.ErrorMessage.ROBOT_SEIZED_CANNOT_ATTACH.getKey(),
			"无法附加智能体[%s]到机器人[%s]，因为机器人已经被另一个智能体[%s]获取。"},
			{Messages.ErrorMessage.STORAGE_INDEX_NOT_FOUND_ERROR.getKey(),
			"序号为[%d]的存储在[%s]中未找到。"},
			{Messages.ErrorMessage.STORAGE_NOT_FOUND_ERROR.getKey(),
			"存储[%s]在存储系统[%s]中未找到。"},
			{Messages.ErrorMessage.STORE_ERROR_BECAUSE_OCCUPIED.getKey(),
			"存储时发生异常：[%s]无法存储，因为指定单元格范围[%s]的所有单元格要不占用要不保留"},
			{Messages.ErrorMessage.STORE_ERROR_BECAUSE_OTHER_RESERVATION.getKey(),
			" 存储时发生异常： [%s]无法放置在单元格范围[%s]中，因为它已经保留单元格范围[%s]。"},
			{Messages.WarningMessage.AGENT_HAS_NO_SEIZED_ROBOT_TO_RELEASE.getKey(),
			"智能体[%s]在[%s]模块中没有机器人可以释放"},
			{Messages.WarningMessage.AGENT_HAS_SEIZED_ROBOT_ON_DESTROY.getKey(),
			"机器人[%s]被获取它的智能体[%s]自动释放了，因为智能体销毁了。"},
			{Messages.WarningMessage.CANNOT_REMOVE_RACK_ITEM_RETRIEVAL_NOT_FINISHED.getKey(),
			"智能体%s无法移除，因为提取流程还未完成。"},
			{Messages.WarningMessage.CANNOT_REMOVE_RACK_ITEM_STORAGE_NOT_FINISHED.getKey(),
			" 智能体%s无法移除，因为存储流程还未完成。"},
			{Messages.WarningMessage.MANUAL_MOVEMENT_IGNORED_AT_DOWNTIME.getKey(),
			"运输车[%s]无法移动，因为它当前在停机中。"},
			{Messages.WarningMessage.NOT_ENOUGH_SPACE_ON_MAIN_CONVEYOR.getKey(),
			"主输送带上没有足够空间传送智能体'%s'来自输送带分合'%s'。"},
			{Messages.WarningMessage.ROBOT_CANNOT_ATTACH_WHILE_MOVING.getKey(),
			"无法附加智能体[%s]到机器人[%s]，因为机器人在移动。"},
			{Messages.WarningMessage.ROBOT_CANNOT_DETACH_NO_ATTACHED_AGENT.getKey(),
			"无法分离智能体：机器人[%s]没有附加智能体。"},
			{Messages.WarningMessage.ROBOT_CANNOT_DETACH_WHILE_MOVING.getKey(),
			"无法分离智能体[%s]与机器人[%s]，因为机器人在移动。"},
			{Messages.WarningMessage.ROBOT_CANNOT_MOVE_ALONG_PATH_WITHIN_VERTICALLY_ROTATED_AGENT.getKey(),
			"机器人[%s]无法沿垂直旋转的智能体[%s]中的路径移动。沿垂直旋转的路径移动的功能还未支持。"},
			{Messages.WarningMessage.ROBOT_CANNOT_REACH_POSTPROCESS_TARGET.getKey(),
			"由于它的链接配置，目标[%s]是机器人[%s]无法到达的。机器人将被定位在尽可能接近目标的位置。"},
			{Messages.WarningMessage.ROBOT_CONFLICT_APPROACH_TYPE.getKey(),
			"机器人相对于附加智能体[%s]的定位，在move()函数调用中设置，与初始定位不同。这可能导致智能体在目标点不正确的旋转。"},
			{Messages.WarningMessage.ROBOT_MOVE_IGNORED_ALREADY_OPERATING.getKey(),
			"机器人[%s]当前与智能体[%s]一起作业，无法被中断。"},
			{Messages.WarningMessage.ROBOT_MOVE_INTERRUPTED_BY_BLOCK.getKey(),
			"机器人[%s]源自move()方法的当前移动被来自智能体[%s]的任务中断。"},
			{Messages.WarningMessage.ROBOT_MOVE_INTERRUPTED_BY_MOVE.getKey(),
			" 机器人[%s]源自move()方法的当前移动被move()方法的新调用中断。"},
			{Messages.WarningMessage.ROBOT_POSTPROCESS_TARGET_OUTSIDE_WORKING_AREA.getKey(),
			"目标[%s]是机器人[%s]无法到达的，因为目标位于机器人的最大臂展之外。机器人将被定位在尽可能接近目标的位置。  "},
			{Messages.WarningMessage.STOP_TASK_IGNORED.getKey(),
			"停机时间模块[%s]的stopTask()函数调用被单元%s忽略，因为这个模块没有为这个单元定义维护，或者单元还没有到达维护位置。"},
			{Messages.WarningMessage.STORAGE_SYSTEM_IS_EMPTY.getKey(),
			"存储系统[%s]的参数存储未指定（null/空）。"},

			// General Error Messages
			{Messages.GeneralErrorKey.ERROR_PLE_SIMULATION_TIME.getKey(),
			new LongArrayStringDecoder(new long[]{-6808502234619246160L, 8008982510903595230L, 9032354174526449792L, -5615462707662490749L, 8737770771984877115L, 7320746347149936788L, -4615532110874223669L, -8278687095292861694L, 1432325179305819451L, 635853628392132369L, 3533463041557880297L, 9096706174517306760L, 3878284103934190425L, -6180579616596015330L, -5554060470112863594L, 2010805295133010861L, 4309769524810098185L, 3465875104930440588L}).toString()},
			{Messages.GeneralErrorKey.ERROR_NOT_AVAILABLE.getKey(),
			new LongArrayStringDecoder(new long[]{5317607138226834473L, -749823742615315266L, -7350657004231310410L, 6502198419300622728L, -5183367569777945609L, -4266951533549251350L, 3071657281054670428L, 5788453716671997652L, 1267790598453538056L}).toString()}
	};

	/**
	 * Shared by all callers of getText and formatText. It is assigned once at the end of the
	 * static block from a local variable, because a final field cannot be assigned in both the try
	 * and the catch branch.
	 */
	private static final ResourceBundle bundle;
	static {
		// Holds the result of whichever branch runs, either the loaded bundle or the fallback,
		// until the final field is set.
		ResourceBundle loadedBundle;
		try {
			// The base name is MHLResourceBundle's canonical name, not this class's. getBundle
			// tries candidates for the default locale from most to least specific and then the
			// base name; for example, with default locale zh_CN it tries the _zh_CN name, then the
			// _zh name (this class), then the plain base.
			loadedBundle = ResourceBundle.getBundle(MHLResourceBundle.class.getCanonicalName());
		}
		catch (Exception e) {
			// Catches any Exception, including the MissingResourceException thrown when no
			// candidate exists. It prints the exception's type and message to standard error
			// instead of letting it escape, since an exception leaving a static initializer would
			// make the whole class unusable.
			System.err.println(String.format(
					"Error! Couldn't load resources of Material handling library: %s: %s",
					e.getClass().getName(), e.getMessage()));
			// Fallback bundle with no table and no parent. Every lookup is answered by
			// handleGetObject, so getString on it does not throw for unknown keys.
			loadedBundle = new ResourceBundle() {
				@Override
				public Enumeration<String> getKeys() {
					// No key enumeration is provided. Lookups do not depend on it, because
					// ResourceBundle.getObject calls handleGetObject directly.
					return null;
				}

				@Override
				protected Object handleGetObject(String s) {
					// Wraps the requested key in angle brackets, so the key "abc" yields "<abc>".
					// The result is never null, so the parent search and MissingResourceException
					// are never reached, and text for a missing resource stays visible in messages
					// as its key.
					return new StringBuilder("<").append(s).append(">").toString();
				}

				@Override
				public String toString() {
					// Gives the fallback a fixed name when printed, so logs can tell it apart from
					// a bundle that loaded.
					return "NONEXISTENT_BUNDLE";
				}
			};
		}
		// Single definite assignment of the final field, reached on both the success and the
		// failure path.
		bundle = loadedBundle;
	}


	/**
	 * Returns the raw pattern for key from the shared bundle, with its format specifiers still in
	 * place. With a loaded bundle, an unknown key raises MissingResourceException and a null key
	 * raises NullPointerException, as ResourceBundle.getString documents. With the fallback, any
	 * non-null key returns "<key>".
	 */
	static String getText(String key) {
		return bundle.getString(key);
	}

	/**
	 * Looks up the pattern through getText, then fills it with String.format, which uses the
	 * default locale. With this class's pattern for PARAMETER_SHOULD_BE_IN_RANGE, the arguments
	 * ("speed", 0, 10) give "参数'speed'应该在范围[0, 10]中！". Extra arguments are ignored and too few
	 * raise MissingFormatArgumentException. The STORAGE_INDEX_NOT_FOUND_ERROR pattern needs an
	 * integral first argument for %d, or IllegalFormatConversionException is thrown. With the
	 * fallback, "<key>" is returned and the arguments are dropped.
	 */
	static String formatText(String key, Object... args) {
		return String.format(getText(key), args);
	}

	/**
	 * Called by ListResourceBundle to build its lookup from the key/value pairs. It returns this
	 * instance's own array, not a copy.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
