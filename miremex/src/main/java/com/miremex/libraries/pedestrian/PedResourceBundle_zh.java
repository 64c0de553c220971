/*
 * Supplies Chinese display strings to Java's ResourceBundle lookup. getContents hands the whole
 * messageTable to ListResourceBundle, which builds the key-to-text map that getString and
 * getObject read. Most values are java.util.Formatter patterns with %s, %d, %.2f, %f and %b slots,
 * so each caller must pass arguments in the order and types its pattern expects. The table covers
 * validation and elevator warnings, labels for option enums, and multi-line summaries of
 * pedestrian elements. Five ErrorMessage values are not literals but the result of
 * EncodedString.toString(). Because messageTable is an instance field initializer, those values
 * are computed each time an instance is built.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.internal.EncodedString;

import java.util.ListResourceBundle;

/**
 * Chinese texts for the pedestrian library, found through the base name plus the "_zh" suffix when
 * ResourceBundle resolves a Chinese locale. Every key comes from a Messages enum constant's
 * getKey(), so renaming a constant changes nothing here, but a key left out of this table is
 * looked up in the parent bundle instead.
 */
public class PedResourceBundle_zh extends ListResourceBundle {
    /**
     * Shared by the SETTINGS and SETTINGS_SD entries, so a change here alters both. It takes four
     * arguments: %s, %d, %d and %.2f. SETTINGS_SD appends a fifth, %.2f, so a time step of 0.1 and
     * a distance of 2 print as "0.10" and "2.00". It must stay declared above messageTable, whose
     * initializer reads it.
     */
    private final String settingsFormat = "%s：PedSettings\n" +
            "   行人计数：%d\n" +
            "   组计数：   %d\n" +
            "   时间步长：%.2f";


    /**
     * ListResourceBundle reads this array on the first lookup and copies it into its own map. A
     * null key or value then throws NullPointerException, and for a repeated key the later row
     * wins.
     */
    @Override
    protected Object[][] getContents() {
        // The same array is returned on every call. Because the base class keeps its own copy,
        // changing the array after the first lookup has no effect on lookups.
        return messageTable;
    }

    /**
     * Each row is a {key, text} pair, and the slots in the text decide the arguments, so changing
     * a pattern means changing every format call for that key. A mismatched type, such as a String
     * given for %d, throws IllegalFormatConversionException, and too few arguments throw
     * MissingFormatArgumentException. For example, formatting SOURCE with "src", 5, 2 and 7 yields
     * the heading "src：PedSource" and then three indented lines ending in 5, 2 and 7. Rows such as
     * SOURCE_ARRIVAL_RATE or WAIT_CAPACITY start with a line break and have no heading, so alone
     * they print one extra indented line. %b prints true or false, and the %f in
     * INVALID_TIMEOUT_FOR_PED prints six decimals.
     */
    private Object[][] messageTable = {
            {Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.getKey(), "参数'%s'未指定！"},
            {Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.getKey(), "参数'%s'必须大于 %s！"},
            {Messages.ValidationMessage.PARAMETER_SHOULD_NOT_BE.getKey(), "参数'%s'不应该是%s！"},
            {Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.getKey(), "参数'%s'无法动态改变！"},
            {Messages.ValidationMessage.PARAMETER_SHOULD_BE_IN_RANGE.getKey(), "参数'%s'应该在范围[%s, %s]内！"},
            {Messages.ValidationMessage.MORE_THAN_ONE_SETTINGS_ON_DIAGRAM.getKey(), "有超过一个'PedSettings'对象在图上！"},
            {Messages.ValidationMessage.UNREACHABLE_TARGET.getKey(), "无法到达的目标：(%.2f, %.2f)在层 '名称：%s'上，行人'编号：%d'位于：(%.2f, %.2f)在层 '名称：%s'！"},
            {Messages.ValidationMessage.POINT_IS_OUT_OF_GROUND_BOUNDS.getKey(), "位置(%.2f, %.2f)位于层 '名称：%s'的边界之外！"},
            {Messages.ValidationMessage.ARGUMENT_IS_NULL.getKey(), "参数'%s'为空！"},
            {Messages.ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.getKey(), "元素'%s'不属于'%s'！"},
            {Messages.ValidationMessage.PATHWAY_LOCATED_DIFFERENT_GROUND.getKey(), "路径位于不同层！"},
            {Messages.ValidationMessage.QUEUE_ARE_NOT_SPECIFIED_FOR_SERVICES.getKey(), "服务'%s'的队列未指定！"},
            {Messages.ValidationMessage.PED_INSIDE_ELEVATOR.getKey(), "不可能取消行人'编号：%d'的流程，因为它已经被电梯'%s'传送。考虑使用电梯标记的API函数remove()或dropOffPeds()。"},
            {Messages.ValidationMessage.INVALID_TIMEOUT_FOR_PED.getKey(), "行人'编号：%d'的无效到时(%f)"},
            {Messages.ValidationMessage.ELEVATOR_CANNOT_SERVE_LEVEL.getKey(), "电梯'%s'无法服务层'%s'。"},
            {Messages.ValidationMessage.ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_DROP_OFF_PASSENGERS.getKey(), "电梯'%s'当前故障无法放下乘客。考虑使用相关的PedElevator模块的cancel()或remove()函数\u00a0。"},
            {Messages.ValidationMessage.CANNOT_DROPOFF_PEDESTRIAN_IS_NOT_INSIDE_THE_ELEVATOR.getKey(), "行人'编号：%d'不在电梯里无法放下。"},
            {Messages.ValidationMessage.NO_AVAILABLE_DOORS_FOR_ELEVATOR_AT_LEVEL.getKey(), "层'%s'无法被电梯'%s'服务，因为它在这层没有可用的门。"},
            {Messages.ValidationMessage.ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_MOVE.getKey(), "电梯'%s'当前故障无法移动。"},
            {Messages.ValidationMessage.ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_PICK_UP_PASSENGERS.getKey(), "电梯'%s'当前故障无法接上乘客。"},
            {Messages.ValidationMessage.CANNOT_PICKUP_PEDESTRIAN_NOT_FOUND_IN_WAITING_QUEUE.getKey(), "行人'编号：%d'不在当前层等待电梯'%s'的队列中，无法被接上 。"},
            {Messages.ValidationMessage.ELEVATOR_CANNOT_TRANSFER_A_GROUP_OF_THIS_SIZE.getKey(), "电梯'%s'无法传送这种大小的组。考虑使用PedGroupDisassemble模块解散组传送个体行人。"},

            {Messages.ScaleType.LINEAR.getKey(), "线性"},
            {Messages.ScaleType.LOGARITHMIC.getKey(), "对数"},
            {Messages.ScaleType.CUSTOM.getKey(), "自定义"},

            {Messages.GroupFormation.SWARM.getKey(), "群"},
            {Messages.GroupFormation.FRONT.getKey(), "前面"},
            {Messages.GroupFormation.CHAIN.getKey(), "链"},

            {Messages.StopCondition.SIZE_REACHED.getKey(), "大小达到时"},
            {Messages.StopCondition.TIMEOUT.getKey(), "到时时"},
            {Messages.StopCondition.TIME_GAP.getKey(), "时间够间隙时"},

            {Messages.ServiceGroupBehavior.INDIVIDUAL_SERVING.getKey(), "单独服务所有组成员"},
            {Messages.ServiceGroupBehavior.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA.getKey(), "只服务一个成员，其他在等待区域中等待"},
            {Messages.ServiceGroupBehavior.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE.getKey(), "只服务一个成员，其他在队列中等待"},

            {Messages.QueueChoicePolicy.SHORTEST_QUEUE.getKey(), "最短队列"},
            {Messages.QueueChoicePolicy.CLOSEST_QUEUE.getKey(), "最近队列"},
            {Messages.QueueChoicePolicy.CUSTOM.getKey(), "其他"},

            {Messages.EscalatorChoicePolicy.CLOSEST_QUEUE.getKey(), "最近队列"},
            {Messages.EscalatorChoicePolicy.CUSTOM.getKey(), "其他"},

            {Messages.DelayType.TIMEOUT.getKey(), "延迟时间到时时"},
            {Messages.DelayType.MANUAL.getKey(), "free()函数调用时"},

            {Messages.DelayStartsWhen.SINCE_ENTER_BLOCK.getKey(), "行人进入对象"},
            {Messages.DelayStartsWhen.SINCE_BEGIN_WAIT.getKey(), "行人停在点上"},
            {Messages.DelayStartsWhen.SINCE_MANUAL_CALL.getKey(), "用户调用activate()函数"},

            {Messages.ArrivalType.RATE.getKey(), "速率"},
            {Messages.ArrivalType.INTERARRIVAL_TIME.getKey(), "间隔时间"},
            {Messages.ArrivalType.RATE_SCHEDULE.getKey(), "速率时间表"},
            {Messages.ArrivalType.ARRIVAL_SCHEDULE.getKey(), "到达时间表"},
            {Messages.ArrivalType.MANUAL.getKey(), "用户调用inject()函数"},

            {Messages.AttractorChoice.NONE.getKey(), "无"},
            {Messages.AttractorChoice.RANDOM.getKey(), "随机"},
            {Messages.AttractorChoice.FREE.getKey(), "自由"},
            {Messages.AttractorChoice.CUSTOM.getKey(), "自定义"},

            {Messages.ElevatorMessage.RESTRICTED_AREAS_ARE_USED_WITH_GROUPS.getKey(),
                    "限制区域可能处理组不正确。我们推荐在进入限制区域前解散组再在之后重组他们。"},
            {Messages.ElevatorMessage.LEVELS_IN_MAY_CONTAIN_ERROR_AND_HAVE_THE_SAME_Z_COORDINATE.getKey(),
                    "电梯'%s'的\"层\"属性可能包含错误：'%s'和'%s'有相同的Z坐标。"},
            {Messages.ElevatorMessage.AGENTS_THAT_ARE_SPECIFIED_AS_FLOORS_FOR_THE_ELEVATOR_HAVE_DIFFERENT_SCALE_THAT_MAY_CAUSE_ERRORS_CONSIDER_USING_THE_SAME_SCALE.getKey(),
                    "指定为电梯'%s'层的智能体有不同的比例可能导致错误。考虑使用相同的比例。"},
            {Messages.ElevatorMessage.ELEVATOR_IS_MOVING_AND_CANNOT_DROP_OFF_PASSENGERS.getKey(), "电梯'%s'正在移动无法放下乘客。"},
            {Messages.ElevatorMessage.PED_IS_ALREADY_BEING_DROPPED_OFF.getKey(), "行人'编号：%d'已经放下。"},
            {Messages.ElevatorMessage.ELEVATOR_IS_MOVING_AND_CANNOT_PICK_UP_PASSENGERS.getKey(), "电梯'%s'正在移动无法接上乘客。"},
            {Messages.ElevatorMessage.PED_IS_ALREADY_BEING_PICKED_UP.getKey(), "行人'编号：%d'已经接上。"},
            {Messages.ElevatorMessage.ELEVATOR_BECAME_IDLE_WHILE_AGENTS_STILL_INSIDE.getKey(), "当智能体仍然在里面电梯变成空闲。"},
            {Messages.ElevatorMessage.ELEVATOR_WON_T_BE_USED_PEDESTRIAN_IS_ALREADY_LOCATED_ON_THE_TARGET_LEVEL.getKey(),
                    "电梯'%s'不会使用：行人'编号：%d'已经位于目标层。"},
            {Messages.ElevatorMessage.PEDESTRIAN_ID_ENTERED_UNAVAILABLE_RESITRICTED_AREA_AT_ELEVATOR_EXIT.getKey(),
                    "区域'%s'中的行人数超过容量或吞吐量限制：一些行人从电梯'%s'进入区域。"},
            {Messages.ElevatorMessage.PEDESTRIAN_ID_CANNOT_ENTER_RESITRICTED_AREA_AT_ELEVATOR_EXIT.getKey(),
                    "行人'编号：%d'无法离开电梯'%s'：相邻区域'%s'有限制。电梯会等待直至行人离开它。"},
            {Messages.ElevatorMessage.ELEVATOR_ALREADY_ON_TARGET_FLOOR.getKey(),
                    "moveTo()函数调用忽略，电梯保持当前控制模式：电梯'%s'已经在目标楼层。"},

            {Messages.ElevatorMessage.ELEVATOR_CANNOT_PICKUP_PART_OF_THE_GROUP.getKey(),
                    "行人'%s'在组'%s'中不会被电梯'%s'传送：电梯无法只传送组的一部分。考虑使用PedGroupDisassemble模块解散组或在pickUpPeds()方法中指定所有组成员。"},
            {Messages.ElevatorMessage.ELEVATOR_CANNOT_DROPOFF_PART_OF_THE_GROUP.getKey(),
                    "行人'%s'在组'%s'中不会离开电梯'%s'：电梯无法只放下组的一部分。考虑在接上组之前使用PedGroupDisassemble模块解散组或在dropOffPeds()方法中指定所有组成员。"},
            {Messages.ElevatorMessage.ELEVATOR_IGNORES_RESTRICTED_AREAS_AT_EXIT.getKey(),
                    "当前不支持电梯出口的限制区域：尽管有限制行人已经进入区域'%s'。"},

            {Messages.ElevatorMessage.CANNOT_CHANGE_ELEVATOR_DOOR_AVAILABILITY.getKey(), "不可能改变电梯'%s'门的可用性在层'%s'，因为它被墙挡住了。"},
            {Messages.ElevatorMessage.ELEVATOR_CANNOT_CANCEL_ALL.getKey(), "不可能取消已经位于电梯中的行人的流程。考虑使用电梯标记图形的remove()或dropOffPeds()函数。"},
            {Messages.ElevatorMessage.ELEVATOR_PED_CANNOT_ENTER_RESTRICTED_AREA.getKey(),
                    "行人[%s]无法到达电梯[%s]，位于层[%s]，因为他们被限制区域[%s]阻止。考虑调整区域的图形、大小或限制逻辑。"},

            {Messages.ValidationMessage.QUEUE_IS_NOT_FOUND_IN_SERVICE.getKey(), "模块“%s”有错误：Queue '%s'在Service '%s'中未找到。"},

            {Messages.ErrorMessage.ERROR_PLE_BLOCK_COUNT.getKey(), new EncodedString(new long[]{
                    -5328606674534214977L, -6657350903832421293L, -2860456316036190069L, 6957434721786256780L,
                    1260800171243449172L, -4947778843575360429L, 6146741542836746308L, -2567321297662655295L,
                    -1012139199367478407L, -3691526171276741281L, 255797180160047692L, 5359939959794098026L,
                    2325282768988995314L, -4312240151720047838L})
                    .toString()},
            {Messages.ErrorMessage.ERROR_PLE_UNSUPPORTED_BLOCKS.getKey(), new EncodedString(new long[]{
                    -7613167554406590706L, 6937904566222590460L, 5160180840403772602L, -4288845774781162924L,
                    5903757707942188918L, 1553604700802626193L, 6662887808289008772L, 2238267223294669054L,
                    3353629971505231416L, -1867674467845381027L})
                    .toString()},
            {Messages.ErrorMessage.ERROR_PLE_BLOCK_TOTAL_COUNT.getKey(), new EncodedString(new long[] {
                    -5971350956710843011L, -914988818753386746L, 1479988214360310294L, -237908116285993103L,
                    459024263647744440L, 7804367989830612773L, -3467119876253765995L, 2179754938669025979L,
                    -3879516724886941718L, 2139248153100101666L, 2306945186187268507L, -6008218517868574847L})
                    .toString()},
            {Messages.ErrorMessage.ERROR_PLE_SIMULATION_TIME.getKey(), new EncodedString(new long[] {
                    -953920314965030563L, -8962223016923645306L, 7980225510369180095L, 2697387473645366170L,
                    -7434940092256210986L, -5409479812063130171L, 2579200898014352002L, 8294692247270079866L,
                    -958766462186506477L, -3197532011838451672L, 4807551094331239521L, -8758042982839083498L,
                    5335687381682440806L, -1258090298783476639L, 7781213480103133619L, 3070100543134046051L,
                    8885695234262295183L})
                    .toString()},
            {Messages.ErrorMessage.ERROR_NOT_AVAILABLE.getKey(), new EncodedString(new long[] {
                    -933137722943634932L, -3791487991569749029L, 4416023547145986345L, -4275281294084905963L,
                    221027927541851082L, 2948690851826261223L, -5830124106475986919L, -4135402633840378603L,
                    970602543658171902L, -3012694765621598475L})
                    .toString()},

            {Messages.ElementName.AREA_DESCRIPTOR.getKey(), "%s：PedAreaDescriptor\n" +
                    "   区域中行人：%d"},
            {Messages.ElementName.AREA_DESCRIPTOR_MAXIMUM_SPEED.getKey(), "\n   最大速度：%.2f"},
            {Messages.ElementName.AREA_DESCRIPTOR_SPEED_FACTOR.getKey(), "\n   速度因子：%.2f"},
            {Messages.ElementName.AREA_DESCRIPTOR_MOVING_SPEED.getKey(), "\n   移动速度：%.2f"},
            {Messages.ElementName.AREA_DESCRIPTOR_THROUGHPUT.getKey(), "\n   吞吐量：%.2f"},
            {Messages.ElementName.CHANGE_GROUND.getKey(),
                    "%s：PedChangeLevel\n" +
                            "   进：   %d\n" +
                            "   出：   %d\n" +
                            "   含有：%d"},
            {Messages.ElementName.DENSITY_MAP.getKey(), "%s：PedDensityMap\n" +
                    "   衰减：      %b\n" +
                    "   透明：      %.2f\n" +
                    "   关键密度：%.2f\n" +
                    "   颜色方案：%s"},
            {Messages.ElementName.ENTER.getKey(), "%s：PedEnter\n" +
                    "   进:            %d\n" +
                    "   出:            %d\n" +
                    "   含有：      %d\n" +
                    "   行人计数：%d"},
            {Messages.ElementName.ENTER_GROUPS.getKey(), "\n" +
                    "   组集合：      %d\n" +
                    "   分组模式：   %s\n" +
                    "   组队形：      %s\n" +
                    "   组服务行为：%s\n" +
                    "   组取消：      %b"},
            {Messages.ElementName.EXIT.getKey(), "%s：PedExit\n" +
                    "   进：   %d\n" +
                    "   出：   %d\n" +
                    "   含有：%d"},
            {Messages.ElementName.GO_TO.getKey(), "%s：PedGoTo\n" +
                    "   进：         %d\n" +
                    "   出：         %d\n" +
                    "   取消：      %d\n" +
                    "   含有：      %d\n" +
                    "   到达容差：%.2f"},
            {Messages.ElementName.GROUP_ASSEMBLE.getKey(), "%s：PedGroupAssemble\n" +
                    "   进：            %d\n" +
                    "   出：            %d\n" +
                    "   取消：         %d\n" +
                    "   含有：         %d\n" +
                    "   组集合：      %d\n" +
                    "   分组模式：   %s\n" +
                    "   组队形：      %s\n" +
                    "   组服务行为：%s"},
            {Messages.ElementName.GROUP_CHANGE_FORMATION.getKey(), "%s：PedGroupChangeFormation\n" +
                    "   进：      %d\n" +
                    "   出：      %d\n" +
                    "   组队形：%s"},
            {Messages.ElementName.GROUP_DISASSEMBLE.getKey(), "%s：PedGroupDisassemble\n" +
                    "   进：      %d\n" +
                    "   出：      %d\n" +
                    "   组解散：%d"},
            {Messages.ElementName.SERVICE.getKey(), "%s：PedService\n" +
                    "   进：                %d\n" +
                    "   出：                %d\n" +
                    "   取消：             %d\n" +
                    "   含有：             %d\n" +
                    "   标记：             %s\n" +
                    "   队列选择策略：%s"},
            {Messages.ElementName.ESCALATOR.getKey(), "%s：PedEscalator\n" +
                    "   进：                %d\n" +
                    "   出：                %d\n" +
                    "   取消：             %d\n" +
                    "   含有：             %d\n" +
                    "   标记：             %s\n" +
                    "   扶梯选择策略：%s"},

            {Messages.ElementName.ELEVATOR.getKey(), "%s：PedElevator\n" +
                    "   进：   %d\n" +
                    "   出：   %d\n" +
                    "   取消：%d\n" +
                    "   到时：%d\n" +
                    "   含有：%d"},

            {Messages.ElementName.SETTINGS.getKey(), settingsFormat},
            {Messages.ElementName.SETTINGS_SD.getKey(), settingsFormat
                    + "\n   社交距离%.2f"},

            {Messages.ElementName.SINK.getKey(), "%s：PedSink\n" +
                    "   进：%d"},

            {Messages.ElementName.SOURCE.getKey(), "%s：PedSource\n" +
                    "   出：         %d\n" +
                    "   含有：      %d\n" +
                    "   行人计数：%d"},

            {Messages.ElementName.SOURCE_GROUPS.getKey(), "\n" +
                    "   组集合：      %d\n" +
                    "   组队形：      %s\n" +
                    "   组服务行为：%s\n" +
                    "   组取消：      %b"},

            {Messages.ElementName.SOURCE_ARRIVAL.getKey(), "\n" +
                    "   到达根据：%s"},

            {Messages.ElementName.SOURCE_ARRIVAL_RATE.getKey(), "\n" +
                    "   速率：%.2f"},

            {Messages.ElementName.SOURCE_MAXIMUM_ARRIVALS.getKey(), "\n" +
                    "   最大到达：%d"},

            {Messages.ElementName.WAIT.getKey(), "%s：PedWait\n" +
                    "   进：            %d\n" +
                    "   出：            %d\n" +
                    "   取消：         %d\n" +
                    "   含有：         %d\n" +
                    "   使用吸引子：%s\n" +
                    "   延迟结束：   %s"},
            {Messages.ElementName.WAIT_DELAY_STARS_WHEN.getKey(), "\n" +
                    "   延迟开始于：%s"},
            {Messages.ElementName.WAIT_CAPACITY.getKey(), "\n" +
                    "   容量：%d"},
            {Messages.ElementName.WAIT_TOUCH_TOLERANCE.getKey(), "\n" +
                    "   接触容差：%.2f"},
    };
}
