/*
 * Supplies the Pedestrian library's text patterns as a ListResourceBundle and formats them on
 * request. Class initialisation first sets the plain key fields and computes the encoded keys with
 * LongArrayStringDecoder, then the static block asks ResourceBundle.getBundle for a bundle under
 * this class's name; building that bundle runs the instance initialiser of messageTable, which
 * reads those encoded keys. If loading throws an Exception, a stub bundle that echoes each key in
 * angle brackets is used instead. Callers such as Group.toString pass a key and arguments to
 * formatMessage, which looks the pattern up in resourceBundle and fills it with String.format.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.internal.LongArrayStringDecoder;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Provides access to the resource bundle which stores text messages used in
 * the Pedestrian library.<p>
 *
 * Each key is stored as a <code>String</code> field of this class and refers
 * to one string in the resource bundle.
 */
@SuppressWarnings("unused")
public final class Messages extends ListResourceBundle {

    /**
     * Built once per instance, when the bundle is created. The encoded keys it refers to are
     * static fields, so they must already be set by then. ListResourceBundle throws a
     * NullPointerException for a null key or value. If two rows share a key, the later row
     * replaces the earlier one.
     */
    private Object[][] messageTable = {
            {"FLOW_STATISTICS_TOSTRING", "%s : PedFlowStatistics\n  Traffic:   %f\n  Intensity: %f"},
            {"SERVICES_WAITING_AREA_IS_NULL", "Parameter waitingArea for PedServices should not be null"},
            {"WARNING_COMMAND_IS_NULL_FOR_PED", "WARNING! command is null on ped %d"},
            {"CONFIGURATION_TOSTRING", "%s : PedConfiguration\n  Ped count: %d"},
            {"AREA_TOSTRING", "%s : PedArea\n  Ped count: %d"},
            {"ATTRACTOR_TOSTRING", "%s : PedAttractor\n  Object defines: %s"},
            {"ATTRACTOR_SINGLE", "single attractor"},
            {"ATTRACTOR_MULTIPLE", "multiple attractors"},
            {"CHANGE_GROUND_TOSTRING", "%s : PedChangeGround"},
            {"CMD_GO_TO_TOSTRING", "%s : PedCmdGoTo\n  Going peds: %d"},
            {"CMD_QUEUE_TOSTRING", "%s : PedCmdQueue\n  Type:          %s\n  Peds in block: %d\n  Waiting peds:  %d"},
            {"CMD_QUEUE_TYPE_CURVE", "Line, polyline"},
            {"CMD_QUEUE_TYPE_AREA", "Waiting area"},
            {"CMD_QUEUE_TYPE_MANUAL", "Exact positions"},
            {"CMD_SERVICE_TOSTRING", "%s : PedCmdService\n  Type:          %s\n  Peds in block: %d"},
            {"CMD_SERVICE_TYPE_STOP_LEAVE", "Delay"},
            {"CMD_SERVICE_TYPE_STOP_PASS_LEAVE", "Delay and pass through"},
            {"CMD_WAIT_TOSTRING", "%s : PedCmdWait\n  Type:         %s\n  Waiting peds: %d"},
            {"CMD_WAIT_TYPE_DELAY", "Delay"},
            {"CMD_WAIT_TYPE_MANUAL", "Manual"},
            {"ENTER_TOSTRING", ": PedEnter\n"},
            {"ENTER_TOSTRING_GROUP_MODE", "  Group arrivals mode\n  Grouping mode:  "},
            {"ENTER_TOSTRING_BY_SIZE", "by size"},
            {"ENTER_TOSTRING_BY_TIMEOUT", "by timeout"},
            {"ENTER_TOSTRING_BY_TIME_GAP", "by time gap"},
            {"ENTER_TOSTRING_PED_COUNT", "  Ped count:      "},
            {"ENTER_TOSTRING_GROUP_COUNT", "\n  Groups count:   "},
            {"ENTER_TOSTRING_AVG_GROUP_SIZE", "\n  Avg.group size: %d (%.1f)"},
            {"EXIT_TOSTRING", "%s : PedExit\n  Ped count: %d"},
            {"FLOW_COMBINE_TOSTRING", "%s : PedFlowCombine\n  Ped count: %d\n  Currently combined peds: %d"},
            {"FLOW_COMBINE_TOSTRING_FLOW_", "\n  Flow %d:    %d"},
            {"FLOW_SPLIT_TOSTRING", "%s : PedFlowSplit\n  Ped count: %d"},
            {"FLOW_SPLIT_TOSTRING_EXIT_", "\n  Exit %d:    %d"},
            {"GO_TO_TOSTRING", "%s : PedGoTo\n  Path choice mode:       %s\n  Target reach tolerance: %.2f meters\n  Number of going peds:   %d"},
            {"GO_TO_TOSTRING_PATH_CHOICE_AUTO", "Auto"},
            {"GO_TO_TOSTRING_PATH_CHOICE_MANUAL", "Manual"},
            {"PED_TOSTRING", "%s\nCommand: %s%s"},
            {"PED_TOSTRING_GROUP", "\nGroup: "},
            {"PED_SIMPLENAME", "Pedestrian - %d"},
            {"GROUND_TOSTRING", "%s : PedGround\n  Ped count: %d"},
            {"GROUP_ASSEMBLE_TOSTRING", "%s : PedGroupAssemble\n  Grouping mode:    %s\n  Group form:       %s\n  Assembled groups: %d\n  ... with peds:    %d\n  Avg. group size:  %d (%.1f)\n  Waiting peds:     %d"},
            {"GROUP_ASSEMBLE_TOSTRING_MODE_SIZE","by size"},
            {"GROUP_ASSEMBLE_TOSTRING_MODE_TIMEOUT","by timeout"},
            {"GROUP_ASSEMBLE_TOSTRING_MODE_TIME_GAP","by time gap"},
            {"GROUP_ASSEMBLE_ERROR_INVALID_MODE", "Invalid grouping mode. Supported values: %s"},
            {"GROUP_CHANGE_FORM_TOSTRING", "%s : PedGroupChangeForm:\n  Form:   %s\n  Groups: %d\n  Peds:   %d"},
            {"GROUP_DISASSEMBLE_TOSTRING", "%s : PedGroupSplit\n  Dissolved groups: %d\n  ... with peds:    %d"},
            {"SELECT_OUTPUT_TOSTRING", "%s : PedSelectOutput\n  Selection mode: %s\n"},
            {"SELECT_OUTPUT_TOSTRING_MODE_CHANCES", "Chances:"},
            {"SELECT_OUTPUT_TOSTRING_MODE_CONDITIONS", "Conditions"},
            {"SELECT_OUTPUT_TOSTRING_CHANCE", "Chance"},
            {"SELECT_OUTPUT_TOSTRING_PED_COUNT", "  Ped count:  %d"},
            {"SELECT_OUTPUT_TOSTRING_EXIT", "\n  Exit %d:     %d"},
            {"SERVICE_TOSTRING", "%s : PedService\n  Peds in service: %d"},
            {"SERVICES_TOSTRING", "%s : PedServices\n  Peds in block:      %d:\n  Total queue size:   %d\n  Waiting queue size: %d\n  Peds in services:   %d"},
            {"SINK_TOSTRING", "%s : PedSink\n  Ped count: %d"},
            {"SOURCE_TOSTRING", "%s: PedSource\n"},
            {"SOURCE_TOSTRING_GROUP_MODE", "  Group arrivals mode\n    Arrival type:   "},
            {"SOURCE_TOSTRING_GROUP_RATE", "group rate = "},
            {"SOURCE_TOSTRING_GROUP_INTERARRIVAL_TIME", "group interarrival time\n"},
            {"SOURCE_TOSTRING_GROUP_RATE_SCHEDULE", "group rate schedule\n"},
            {"SOURCE_TOSTRING_GROUP_ARRIVAL_SCHEDULE", "group arrival schedule\n"},
            {"SOURCE_TOSTRING_GROUP_RATE_TABLE", "group rate table\n"},
            {"SOURCE_TOSTRING_GROUP_ARRIVAL_TABLE", "group arrival table\n"},
            {"SOURCE_TOSTRING_GROUP_MANUAL", "manual by calling inject()\n"},
            {"SOURCE_TOSTRING_ARRIVAL_TYPE", "  Arrival type:    "},
            {"SOURCE_TOSTRING_RATE", "rate = "},
            {"SOURCE_TOSTRING_INTERARRIVAL_TIME", "interarrival time\n"},
            {"SOURCE_TOSTRING_RATE_SCHEDULE", "rate schedule\n"},
            {"SOURCE_TOSTRING_ARRIVAL_SCHEDULE", "arrival schedule\n"},
            {"SOURCE_TOSTRING_RATE_TABLE", "rate table\n"},
            {"SOURCE_TOSTRING_ARRIVAL_TABLE", "arrival table\n"},
            {"SOURCE_TOSTRING_MANUAL", "manual by calling inject()\n"},
            {"SOURCE_TOSTRING_MAX_ARRIVALS", "  Max arrivals:    "},
            {"SOURCE_TOSTRING_PED_COUNT", "  Ped count:       "},
            {"SOURCE_TOSTRING_GROUP_COUNT", "\n  Groups count:    "},
            {"SOURCE_TOSTRING_AVG_GROUP_SIZE", "\n  Avg.group size:  %d (%.1f)"},
            {"TIE_TOSTRING", "%s : PedTie"},
            {"WAIT_TOSTRING", "%s : PedWait\n  Type:                  %s\n  Delay starts when:     %s\n  Wait point reach tol.: %.2f meters\n  Waiting peds:          %d"},
            {"WAIT_TOSTRING_TYPE_DELAY", "Delay"},
            {"WAIT_TOSTRING_TYPE_MANUAL", "Manual"},
            {"WAIT_TOSTRING_DELAY_SINCE_ENTER_BLOCK", "Ped enters the object"},
            {"WAIT_TOSTRING_DELAY_SINCE_BEGIN_WAIT", "Ped stops at the point"},
            {"WAIT_TOSTRING_DELAY_SINCE_MANUAL", "Manual"},
            {"GROUP_TOSTRING", "Group - %d (formation=%s, peds=[%s])"},
            {"GROUP_FORMATION_SWARM", "SWARM"},
            {"GROUP_FORMATION_FRONT", "FRONT"},
            {"GROUP_FORMATION_CHAIN", "CHAIN"},
            {"GROUP_FORMATION_CUSTOM", "CUSTOM"},
            {"GROUP_FORMATION_CUSTOM_", "CUSTOM (%s)"},
            {"GROUP_FORMATION_ERROR_INVALID_SHAPE", "ShapePolyLine object is required for custom group formation"},
            {"GROUP_FORMATION_ERROR_TOO_MANY_PEDS", "Group size exceeds maximum value defined by custom group formation"},
            {"ACTIVE_OBJECT_ERROR", "Error in object %s"},
            {"ERROR_INVALID_SHAPE_OFFSET_METERS", "Invalid point offset specified in the block '%s' for ped '%s': %f. Value should be " +
                                                        "between 0 and %f (length of shape). Offset has been corrected to %f. Try using limit() " +
                                                        "function with parameters 0, length and offset expression"},
            {"ERROR_INVALID_SHAPE_TYPE", "Unsupported shape type: %s"},
            {"ERROR_UNREACHABLE_TARGET", "Unreachable target: (%f, %f) / %s on ground %s\nfor ped %d located at: (%f, %f)"},
            {"PAO_E_PEDISNOTINGROUND", "Ped is not added to ground. Use PedEnter object."},
            {"PAO_E_PEDISINGROUND", "Ped is already added to ground. Use PedExit object."},
            {"PEDCONFIGURATION_P_TIMESTEP", "Time step value is invalid!"},
            {"PEDCONFIGURATION_E_NOTFOUND", "Please put PedConfiguration object onto diagram!"},
            {"PEDCONFIGURATION_E_MORETHANONE", "There are more than one PedConfiguration object on a diagram!"},
            {"PEDAREA_E_SPEEDFACTORISZERO", "Speed factor should not be zero!"},
            {"PEDGOTO_P_TARGETLOCATION", "Target location is not specified!"},
            {"PEDGOTO_DIFFERENTTARGETLOCATIONSFORGROUP", "Target locations for peds in a group differ"},
            {"PEDGOTO_P_PATH", "Path is not specified!"},
            {"PEDSERVICE_E_SERVICENOTSPECIFIED", "Service parameter is not specified"},
            {"PEDCMDGOTO_E_DESTINATIONNULL", "Ped target is not specified"},
            {"PEDCMDQUEUE_E_POSITIONREQUESTEDUNKNOWNPED", "Position is requested for %s, not registered in object %s"},
            {"PED_E_ELSINKUSAGE", "Don't use Enterprise Library Sink object for peds\nor use PedExit object before Sink"},
            {"PED_E_NOPEDCONF", "This ped doesn't belong to a pedestrian model: %s.\nPlease use PedEnter block."},
            {"PEDATTRACTOR_P_ATTRACTORNOTSPECIFIED", "Attractor shape is not specified!"},
            {"PEDATTRACTOR_P_ATTRACTORSNOTSPECIFIED", "Attractor shape group is not specified!"},
            {"PEDLIB_E_ROTATEDSHAPE", "Pedestrian Library does not support rotated shapes\nfor dynamic parameters definition"},
            // Encoded resources
            {primaryMessage, new LongArrayStringDecoder(new long[]{
                    -6284457900934027465L, 5573125003502339532L, -2958304597993631923L,
                    -5976765370471856237L, -3464312118084322692L, -5685123996598948007L,
                    -7546356891175851433L, 5351300873074020011L, -6560222951437958261L,
                    -7649244071683812640L, -1486782282413245131L, -8814380118619221214L,
                    170814067031876350L, 6178446615034248199L}).toString()},
            {secondaryMessage, new LongArrayStringDecoder(new long[]{
                    -7737824374766663098L, -4280909819845064029L, -6385039731258596366L,
                    -3569022890041903722L, -5625243938258869444L, 2906141261754053996L,
                    4728118334562520039L, 9065302158789851303L, -3862760518399644271L}).toString()},
            {tertiaryMessage, new LongArrayStringDecoder(new long[]{
                    1140526879405568039L, 950172048372481713L, 3494995651547341006L,
                    -5892949458360618596L, 6042429086950611105L, 8838742059767438965L,
                    -68644563992757517L, -5329561389198134620L, -2695102916972359993L,
                    -3042688458600394462L, 4554706389856688785L, -1871336880155932693L,
                    -271033306342024938L, -6994720155853172883L, -7810991608415635672L}).toString()},
            {quaternaryMessage, new LongArrayStringDecoder(new long[]{
                    6641033550361591802L, 1754924509824816820L, -4479494401413982908L,
                    -4252065105312409729L, -65165532166059661L, -3292463969380756966L,
                    754354899833698122L, 5322870804940119144L, -9046671571806352398L,
                    -1806344402789121470L, -6110251138884130308L}).toString()},
            {quinaryMessage, new LongArrayStringDecoder(new long[]{
                    -8198776090092326428L, -4889815324294804603L, -1592398329630795975L,
                    -5029644607641323185L, -2504012839554404182L, 8075167221991483314L,
                    -3661117831017093650L, 7005146947787182834L, -1295889671945042271L,
                    7894781615522938060L, -401427865135723376L, 2413260934562835661L,
                    9136000895271412393L, -6991187885322945712L, 6736625632894528813L,
                    5325317576767616881L}).toString()},
            {senaryMessage, new LongArrayStringDecoder(new long[]{
                    -2320150726498662202L, 7311047382410292752L, -8899751790330226261L,
                    6110901754752120467L}).toString()},
            {"WARNING_3D_LIBRARIES_REQUIRED_NOT_FOUND", "[Pedestrian library] ERROR: 3D libraries/jars are required but not found!"},
            {"PEDAREA_E_INVALID_GRADIENT", "Invalid segment for ped area z-plane specification: at least one of (dx, dy) should be non-zero."}
    };
    // messages
    private static String flowStatisticsToStringKey="FLOW_STATISTICS_TOSTRING";
    /**
     * The SERVICES_WAITING_AREA_IS_NULL pattern has no format specifiers, so formatMessage returns
     * its text as it is; a % sign added to that text later would start being parsed as a
     * specifier.
     */
    private static String servicesWaitingAreaNullKey = "SERVICES_WAITING_AREA_IS_NULL";

    /**
     * Each value must spell a key in messageTable exactly. A field and its table row that drift
     * apart make getString throw MissingResourceException at lookup time, not at load time.
     */
    private static String pedLibRotatedShapeKey = "PEDLIB_E_ROTATEDSHAPE";
    /**
     * This key and the next differ only by the S in ATTRACTORS and map to different texts, shape
     * group versus single shape; a slip between them still finds a row, so it shows the wrong
     * message instead of throwing.
     */
    private static String pedAttractorsNotSpecifiedKey="PEDATTRACTOR_P_ATTRACTORSNOTSPECIFIED";
    private static String pedAttractorNotSpecifiedKey="PEDATTRACTOR_P_ATTRACTORNOTSPECIFIED";
    /**
     * PED_E_NOPEDCONF has one %s placed after an embedded line break, so the argument ends the
     * second line; any object fits there, and a null argument prints as "null".
     */
    private static String pedNoPedConfKey = "PED_E_NOPEDCONF";
    private static String pedElSinkUsageKey="PED_E_ELSINKUSAGE";
    /**
     * The pattern takes two %s in the order ped, then object: ("p1", "queue") reads "Position is
     * requested for p1, not registered in object queue".
     */
    private static String cmdQueuePositionUnknownPedKey = "PEDCMDQUEUE_E_POSITIONREQUESTEDUNKNOWNPED";
    private static String cmdGoToDestinationNullKey = "PEDCMDGOTO_E_DESTINATIONNULL";
    private static String serviceNotSpecifiedKey="PEDSERVICE_E_SERVICENOTSPECIFIED";
    /**
     * This key and those below it through PEDCONFIGURATION_P_TIMESTEP hold fixed sentences with no
     * specifiers, so formatting them never needs arguments.
     */
    private static String goToPathKey="PEDGOTO_P_PATH";
    private static String goToGroupTargetsDifferKey="PEDGOTO_DIFFERENTTARGETLOCATIONSFORGROUP";
    private static String goToTargetLocationKey="PEDGOTO_P_TARGETLOCATION";
    private static String areaSpeedFactorZeroKey="PEDAREA_E_SPEEDFACTORISZERO";
    private static String configurationMoreThanOneKey="PEDCONFIGURATION_E_MORETHANONE";
    private static String configurationNotFoundKey="PEDCONFIGURATION_E_NOTFOUND";
    private static String configurationTimeStepKey="PEDCONFIGURATION_P_TIMESTEP";
    /**
     * PAO_E_PEDISINGROUND and PAO_E_PEDISNOTINGROUND, on the next line, are opposite checks with
     * similar names; each text names the block to use, PedExit and PedEnter respectively.
     */
    private static String pedAlreadyInGroundKey="PAO_E_PEDISINGROUND";
    private static String pedNotInGroundKey="PAO_E_PEDISNOTINGROUND";
    /**
     * ERROR_UNREACHABLE_TARGET needs seven arguments in this order: target x and y as floating
     * values for %f, two %s values, an integer ped id for %d, then the ped's x and y as %f. Each
     * %f prints six decimals, so an x of 3.5 shows as 3.500000.
     */
    private static String unreachableTargetErrorKey="ERROR_UNREACHABLE_TARGET";
    private static String invalidShapeTypeErrorKey="ERROR_INVALID_SHAPE_TYPE";
    /**
     * The pattern takes block name, ped name, given offset, shape length and corrected offset, as
     * two %s and then three %f; for example ("b", "p", -2.0, 10.0, 0.0) reports -2.000000, a range
     * from 0 to 10.000000 and a correction to 0.000000. The three literals are joined at compile
     * time into one constant.
     */
    private static String invalidShapeOffsetErrorKey="ERROR_INVALID_SHAPE_OFFSET_METERS";
    private static String activeObjectErrorKey="ACTIVE_OBJECT_ERROR";
    private static String groupFormationTooManyPedsKey = "GROUP_FORMATION_ERROR_TOO_MANY_PEDS";
    private static String groupFormationInvalidShapeKey = "GROUP_FORMATION_ERROR_INVALID_SHAPE";
    /**
     * The trailing underscore marks the variant that takes an argument: GROUP_FORMATION_CUSTOM_
     * with "shape1" gives "CUSTOM (shape1)", while GROUP_FORMATION_CUSTOM on the next line is the
     * bare word. Dropping the underscore here would select the bare text, which has no %s, so the
     * argument would be silently ignored.
     */
    private static String groupFormationCustomFormatKey= "GROUP_FORMATION_CUSTOM_";
    private static String groupFormationCustomKey = "GROUP_FORMATION_CUSTOM";
    private static String groupFormationChainKey = "GROUP_FORMATION_CHAIN";
    private static String groupFormationFrontKey = "GROUP_FORMATION_FRONT";
    /**
     * The four formation names SWARM, FRONT, CHAIN and CUSTOM are plain words with no specifiers.
     */
    private static String groupFormationSwarmKey= "GROUP_FORMATION_SWARM";
    /**
     * Group.toString formats GROUP_TOSTRING with the int groupId for %d, the formation object for
     * the first %s and the comma-joined labels for the second. A group with id 7, no formation and
     * members labelled A and B prints "Group - 7 (formation=null, peds=[A,B])"; an empty group
     * prints "peds=[]".
     */
    private static String groupToStringKey = "GROUP_TOSTRING";
    private static String waitDelaySinceManualKey="WAIT_TOSTRING_DELAY_SINCE_MANUAL";
    private static String waitDelaySinceBeginWaitKey="WAIT_TOSTRING_DELAY_SINCE_BEGIN_WAIT";
    private static String waitDelaySinceEnterBlockKey="WAIT_TOSTRING_DELAY_SINCE_ENTER_BLOCK";
    private static String waitTypeManualKey="WAIT_TOSTRING_TYPE_MANUAL";
    private static String waitTypeDelayKey="WAIT_TOSTRING_TYPE_DELAY";
    /**
     * WAIT_TOSTRING takes three %s, then the reach tolerance as %.2f and the waiting count as %d;
     * a tolerance of 0.5 prints as "0.50 meters".
     */
    private static String waitToStringKey = "WAIT_TOSTRING";
    private static String tieToStringKey = "TIE_TOSTRING";
    /**
     * SOURCE_TOSTRING_AVG_GROUP_SIZE starts with a line break and pairs %d with %.1f: (3, 2.75)
     * ends in "3 (2.8)". A double in the %d slot throws, so that value must be an integer type.
     */
    private static String sourceAvgGroupSizeKey = "SOURCE_TOSTRING_AVG_GROUP_SIZE";
    private static String sourceGroupCountKey = "SOURCE_TOSTRING_GROUP_COUNT";
    /**
     * SOURCE_TOSTRING_PED_COUNT is a bare label padded with spaces and has no specifier, so the
     * count itself is not part of this pattern.
     */
    private static String sourcePedCountKey = "SOURCE_TOSTRING_PED_COUNT";
    private static String sourceMaxArrivalsKey = "SOURCE_TOSTRING_MAX_ARRIVALS";
    /**
     * SOURCE_TOSTRING_MANUAL and SOURCE_TOSTRING_GROUP_MANUAL hold identical text under different
     * keys; equal values are allowed, and only equal keys make one row replace another.
     */
    private static String sourceManualKey = "SOURCE_TOSTRING_MANUAL";
    private static String sourceArrivalScheduleKey = "SOURCE_TOSTRING_ARRIVAL_SCHEDULE";
    private static String sourceRateScheduleKey = "SOURCE_TOSTRING_RATE_SCHEDULE";
    private static String sourceArrivalTableKey = "SOURCE_TOSTRING_ARRIVAL_TABLE";
    private static String sourceRateTableKey = "SOURCE_TOSTRING_RATE_TABLE";
    private static String sourceInterarrivalTimeKey = "SOURCE_TOSTRING_INTERARRIVAL_TIME";
    /**
     * The rate labels end in "= " with no specifier, while the schedule, table and interarrival
     * labels end in a line break.
     */
    private static String sourceRateKey = "SOURCE_TOSTRING_RATE";
    private static String sourceArrivalTypeKey = "SOURCE_TOSTRING_ARRIVAL_TYPE";
    private static String sourceGroupManualKey = "SOURCE_TOSTRING_GROUP_MANUAL";
    private static String sourceGroupArrivalScheduleKey = "SOURCE_TOSTRING_GROUP_ARRIVAL_SCHEDULE";
    private static String sourceGroupRateScheduleKey = "SOURCE_TOSTRING_GROUP_RATE_SCHEDULE";
    private static String sourceGroupArrivalTableKey = "SOURCE_TOSTRING_GROUP_ARRIVAL_TABLE";
    private static String sourceGroupRateTableKey = "SOURCE_TOSTRING_GROUP_RATE_TABLE";
    private static String sourceGroupInterarrivalKey = "SOURCE_TOSTRING_GROUP_INTERARRIVAL_TIME";
    private static String sourceGroupRateKey = "SOURCE_TOSTRING_GROUP_RATE";
    private static String sourceGroupModeKey = "SOURCE_TOSTRING_GROUP_MODE";
    /**
     * SOURCE_TOSTRING puts %s directly before the colon, as "%s: PedSource", whereas most other
     * TOSTRING patterns have a space before it.
     */
    private static String sourceToStringKey = "SOURCE_TOSTRING";
    private static String sinkToStringKey = "SINK_TOSTRING";
    private static String servicesToStringKey = "SERVICES_TOSTRING";
    private static String serviceToStringKey = "SERVICE_TOSTRING";
    /**
     * SELECT_OUTPUT_TOSTRING_EXIT takes two integers, both through %d; (2, 15) gives a new line
     * reading "  Exit 2:     15".
     */
    private static String selectOutputExitKey = "SELECT_OUTPUT_TOSTRING_EXIT";
    private static String selectOutputPedCountKey = "SELECT_OUTPUT_TOSTRING_PED_COUNT";
    /**
     * SELECT_OUTPUT_TOSTRING_CHANCE ("Chance") and SELECT_OUTPUT_TOSTRING_MODE_CHANCES
     * ("Chances:") are separate rows whose keys and texts differ only slightly; swapping the two
     * fields still resolves, just to the other text.
     */
    private static String selectOutputChanceKey = "SELECT_OUTPUT_TOSTRING_CHANCE";
    private static String selectOutputConditionsKey = "SELECT_OUTPUT_TOSTRING_MODE_CONDITIONS";
    private static String selectOutputChancesKey = "SELECT_OUTPUT_TOSTRING_MODE_CHANCES";
    /**
     * SELECT_OUTPUT_TOSTRING takes two %s and, unlike most TOSTRING patterns, ends with a line
     * break.
     */
    private static String selectOutputToStringKey = "SELECT_OUTPUT_TOSTRING";
    private static String groupDisassembleToStringKey = "GROUP_DISASSEMBLE_TOSTRING";
    private static String groupChangeFormToStringKey = "GROUP_CHANGE_FORM_TOSTRING";
    /**
     * GROUP_ASSEMBLE_ERROR_INVALID_MODE takes one %s for the supported values; a String[] passed
     * alone to formatMessage becomes the whole argument array, so only its first element would
     * fill that %s.
     */
    private static String groupAssembleInvalidModeKey = "GROUP_ASSEMBLE_ERROR_INVALID_MODE";
    private static String groupAssembleTimeGapKey = "GROUP_ASSEMBLE_TOSTRING_MODE_TIME_GAP";
    private static String groupAssembleTimeoutKey = "GROUP_ASSEMBLE_TOSTRING_MODE_TIMEOUT";
    private static String groupAssembleSizeKey = "GROUP_ASSEMBLE_TOSTRING_MODE_SIZE";
    /**
     * GROUP_ASSEMBLE_TOSTRING needs eight arguments: three %s, three %d, one %.1f and then a last
     * %d, in exactly that order.
     */
    private static String groupAssembleToStringKey = "GROUP_ASSEMBLE_TOSTRING";
    private static String groundToStringKey = "GROUND_TOSTRING";
    /**
     * PED_SIMPLENAME formats an integer: 42 gives "Pedestrian - 42"; a long also fits %d, but a
     * double does not.
     */
    private static String pedSimpleNameKey = "PED_SIMPLENAME";
    private static String pedToStringGroupKey = "PED_TOSTRING_GROUP";
    /**
     * PED_TOSTRING has three %s, with the third appended straight after the second, so passing ""
     * as the third leaves the command as the last text.
     */
    private static String pedToStringKey = "PED_TOSTRING";
    private static String goToPathChoiceManualKey = "GO_TO_TOSTRING_PATH_CHOICE_MANUAL";
    private static String goToPathChoiceAutoKey = "GO_TO_TOSTRING_PATH_CHOICE_AUTO";
    /**
     * GO_TO_TOSTRING takes the name and path-choice text as %s, the tolerance as %.2f, so 0.25
     * prints "0.25 meters", and the count as %d.
     */
    private static String goToToStringKey = "GO_TO_TOSTRING";
    /**
     * FLOW_SPLIT_TOSTRING_EXIT_ and SELECT_OUTPUT_TOSTRING_EXIT look alike but pad the second
     * number differently, four spaces versus five after the colon, so they are not interchangeable
     * in aligned output.
     */
    private static String flowSplitExitKey = "FLOW_SPLIT_TOSTRING_EXIT_";
    private static String flowSplitToStringKey = "FLOW_SPLIT_TOSTRING";
    private static String flowCombineFlowKey = "FLOW_COMBINE_TOSTRING_FLOW_";
    /**
     * FLOW_COMBINE_TOSTRING takes a %s and two %d; the per-flow lines come from
     * FLOW_COMBINE_TOSTRING_FLOW_ above, each with two integers.
     */
    private static String flowCombineToStringKey = "FLOW_COMBINE_TOSTRING";
    private static String exitToStringKey = "EXIT_TOSTRING";
    private static String enterAvgGroupSizeKey = "ENTER_TOSTRING_AVG_GROUP_SIZE";
    private static String enterGroupCountKey = "ENTER_TOSTRING_GROUP_COUNT";
    private static String enterPedCountKey = "ENTER_TOSTRING_PED_COUNT";
    private static String enterByTimeGapKey = "ENTER_TOSTRING_BY_TIME_GAP";
    private static String enterByTimeoutKey = "ENTER_TOSTRING_BY_TIMEOUT";
    private static String enterBySizeKey = "ENTER_TOSTRING_BY_SIZE";
    private static String enterGroupModeKey = "ENTER_TOSTRING_GROUP_MODE";
    /**
     * ENTER_TOSTRING has no %s and its text starts with the colon, so this pattern does not insert
     * a block name.
     */
    private static String enterToStringKey = "ENTER_TOSTRING";
    private static String cmdWaitTypeManualKey = "CMD_WAIT_TYPE_MANUAL";
    private static String cmdWaitTypeDelayKey = "CMD_WAIT_TYPE_DELAY";
    /**
     * CMD_WAIT_TOSTRING takes name and type as %s and the waiting count as %d; CMD_WAIT_TYPE_DELAY
     * and CMD_WAIT_TYPE_MANUAL, above, are plain words with no specifiers.
     */
    private static String cmdWaitToStringKey = "CMD_WAIT_TOSTRING";
    private static String cmdServiceStopPassLeaveKey = "CMD_SERVICE_TYPE_STOP_PASS_LEAVE";
    private static String cmdServiceStopLeaveKey = "CMD_SERVICE_TYPE_STOP_LEAVE";
    private static String cmdServiceToStringKey = "CMD_SERVICE_TOSTRING";
    private static String cmdQueueManualKey = "CMD_QUEUE_TYPE_MANUAL";
    private static String cmdQueueAreaKey = "CMD_QUEUE_TYPE_AREA";
    private static String cmdQueueCurveKey = "CMD_QUEUE_TYPE_CURVE";
    /**
     * CMD_QUEUE_TOSTRING takes two %s and then two %d, in that order; its three type labels above
     * are fixed phrases.
     */
    private static String cmdQueueToStringKey = "CMD_QUEUE_TOSTRING";
    private static String cmdGoToToStringKey = "CMD_GO_TO_TOSTRING";
    private static String changeGroundToStringKey = "CHANGE_GROUND_TOSTRING";
    /**
     * ATTRACTOR_MULTIPLE and ATTRACTOR_SINGLE are fixed phrases, while ATTRACTOR_TOSTRING below
     * has a second %s after "Object defines:".
     */
    private static String attractorMultipleKey="ATTRACTOR_MULTIPLE";
    private static String attractorSingleKey="ATTRACTOR_SINGLE";
    private static String attractorToStringKey = "ATTRACTOR_TOSTRING";
    private static String areaToStringKey = "AREA_TOSTRING";
    /**
     * CONFIGURATION_TOSTRING and AREA_TOSTRING, above, share the same layout: a name, a type line
     * and a %d ped count.
     */
    private static String configurationToStringKey = "CONFIGURATION_TOSTRING";
    /**
     * WARNING_COMMAND_IS_NULL_FOR_PED takes one integer; 12 gives "WARNING! command is null on ped
     * 12".
     */
    private static String warningCommandNullForPedKey = "WARNING_COMMAND_IS_NULL_FOR_PED";

    // error messages
    private static String warning3dLibrariesMissingKey = "WARNING_3D_LIBRARIES_REQUIRED_NOT_FOUND";
    /**
     * Key fields are matched to table rows by value, not by their position or grouping here.
     * Moving a field between the "messages" and "error messages" blocks does not change any
     * lookup.
     */
    private static String areaInvalidGradientKey = "PEDAREA_E_INVALID_GRADIENT";

    // Encoded message keys
    static final String primaryMessage = new LongArrayStringDecoder(new long[]{
            -4818062453350929059L, -8403703356471186700L, -8115994557049616709L, -6279351066951991342L
    }).toString();
    /**
     * These keys come from a method call, so they are not compile-time constants and are set in
     * textual order during class initialisation. They are declared above the static block that
     * loads the bundle, which is what lets messageTable see non-null keys.
     */
    static final String secondaryMessage = new LongArrayStringDecoder(new long[]{
            -3567108858920594394L, 6613749555742003786L, -4545603193053752484L,
            2932733160599351343L
    }).toString();
    /**
     * Like the other encoded keys, its text exists only after the decoder runs;
     * lookupMessage(tertiaryMessage) returns the value stored under it in messageTable, which was
     * decoded when the table was built, with no further decoding per lookup.
     */
    static final String tertiaryMessage = new LongArrayStringDecoder(new long[]{
            5056020443009097772L, 7956566598785333208L, -3082890605489578245L,
            3068927793930366544L
    }).toString();
    /**
     * Unlike the private text-key fields, the encoded keys are package-private, so other classes
     * in this package can pass them to lookupMessage or formatMessage.
     */
    static final String quaternaryMessage = new LongArrayStringDecoder(new long[]{
            -8913935003119201303L, 2662015534909876079L, -702382892950995427L,
            -5993693245168398183L, 665079209508330339L
    }).toString();
    /**
     * Being static and final, each encoded key is decoded once per class load, and the same string
     * is shared by every Messages instance built later.
     */
    static final String quinaryMessage = new LongArrayStringDecoder(new long[]{
            -8325588271775227523L, 6855380787330023024L, -7993465899435597008L,
            7838515427491362950L, -7060335144215960095L
    }).toString();
    /**
     * senaryMessage pairs with the senaryMessage row near the end of messageTable; the pairing is
     * by field, so renaming the field means changing both places.
     */
    static final String senaryMessage = new LongArrayStringDecoder(new long[]{
            -6601173809813036840L, 233955385732605223L, -617782610379863361L
    }).toString();

    /**
     * Returns the raw pattern with any %-specifiers left in place. With the real bundle, an
     * unknown key throws MissingResourceException. With the fallback stub, any key yields a value
     * and nothing is thrown.
     */
    static String lookupMessage(final String key) {
        // getString casts the stored value to String. Every row in messageTable stores a String,
        // including the encoded ones built through toString().
        return resourceBundle.getString(key);
    }

    /**
     * Returns a formatted message
     */
    static String formatMessage(final String messageKey, final Object... args) {
        // The arguments must match the pattern's specifiers in order and type. For example,
        // EXIT_TOSTRING with ("exit1", 5) gives "exit1 : PedExit\n  Ped count: 5". Passing a
        // Double where the pattern has %d throws IllegalFormatConversionException. Too few
        // arguments throws MissingFormatArgumentException, while extra arguments are ignored.
        return String.format(Messages.lookupMessage(messageKey), args);
    }

    /**
     * Keep this declaration and the static block below all encoded key fields. getBundle creates a
     * Messages instance while this class is still initialising. If the block ran first, the
     * encoded keys would still be null when messageTable is built.
     */
    private static final ResourceBundle resourceBundle;
    static {
        // Both the normal and the fallback branch assign rb. This guarantees the final field is
        // set exactly once, whatever loading does.
        ResourceBundle rb;
        // Only Exception is caught, so an Error such as NoClassDefFoundError thrown while loading
        // is not handled here and still fails initialisation of Messages.
        try {
            // The base name is this class's own canonical name. The standard lookup can therefore
            // find this ListResourceBundle as the default bundle, or a class with a locale suffix
            // in the same package.
            rb = ResourceBundle.getBundle(Messages.class.getCanonicalName());
        } catch( Exception ex ) {
            // Loading failures are reported only to stderr and are not rethrown. Class
            // initialisation still completes, so later calls fail softly instead of with
            // ExceptionInInitializerError.
            System.err.println(String.format(
                    "Error! Couldn't load resources of Pedestrian library: %s: %s", ex.getClass().getName(), ex.getMessage()));
            // The stub is an anonymous ResourceBundle with no parent, so its handleGetObject alone
            // decides every lookup made through getString.
            rb = new ResourceBundle() {
                // getString and getObject never call getKeys; they go straight to handleGetObject,
                // so lookups on the stub do not depend on this method.
                @Override
                public final Enumeration<String> getKeys() {
                    return null;
                }
                // Wrapping the key, instead of returning null, keeps getObject from searching a
                // parent or throwing, and makes each missing text show which key was requested.
                @Override
                protected final Object handleGetObject(String key) {
                    // For example, lookupMessage("TIE_TOSTRING") returns "<TIE_TOSTRING>". That
                    // text has no format specifiers, so formatMessage returns it unchanged and
                    // ignores the arguments.
                    return new StringBuilder("<").append(key).append(">").toString();   // just a simple stub
                }
                @Override
                public final String toString() {
                    // Gives the fallback a recognisable name when the bundle object is printed or
                    // logged.
                    return "NONEXISTENT_BUNDLE";
                }
            };
        }
        // Assigned after the try/catch so there is a single write to the final field.
        resourceBundle = rb;
    }

    /**
     * Called by ListResourceBundle, which reads the whole array into its lookup table the first
     * time a key is requested. Rows added here take effect only for bundle instances created
     * afterwards.
     */
    @Override
    protected final Object[][] getContents() {
        // Returns the instance's own array rather than a copy.
        return messageTable;
    }
}
