/*
 * Holds the English texts for the Enterprise Library's error messages and toString() reports,
 * keyed by string constants, and resolves them through the standard java.util.ResourceBundle
 * mechanism. Every key constant holds its own name as its value, and the contents table pairs
 * those constants with their texts. ListResourceBundle reads that table through getContents() to
 * build its lookup. get(String) asks ResourceBundle.getBundle for the bundle of the default locale
 * and falls back to the key itself, and format(String, Object...) passes the text found by get to
 * String.format. The class keeps no mutable state of its own; bundle instances are cached by
 * ResourceBundle.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.MireMexInternalAPI;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Default (English) texts of the Enterprise Library's errors and toString() reports, keyed by the
 * constants below. {@link #get(String)} gives the text of a key for the current locale,
 * {@link #format(String, Object...)} fills the arguments into it.
 */
@MireMexInternalAPI
public final class Messages extends ListResourceBundle {

	/**
	 * The value of each key constant equals its own name, so a missing key shows up in output as
	 * that name, for example "ERROR_BATCH_INVALID_SIZE", because get falls back to the key. A
	 * localized sibling bundle must use these same strings as its keys, or its rows are never
	 * found. This text has no placeholder, so format adds nothing to it.
	 */
	public static final String ERROR_BATCH_INVALID_SIZE = "ERROR_BATCH_INVALID_SIZE";
	/**
	 * "Size: " ends with a colon and a space, so a value appended right after it reads "Size: 5".
	 * Most TOSTR keys below follow the same label-then-value shape.
	 */
	public static final String BATCH_TOSTR_SIZE = "BATCH_TOSTR_SIZE";
	public static final String BATCH_TOSTR_PERMANENT = "BATCH_TOSTR_PERMANENT";
	/**
	 * TOSTR_YES and TOSTR_NO give lower-case "yes" and "no", suited to follow a label such as
	 * "Permanent: " and give "Permanent: yes".
	 */
	public static final String TOSTR_YES = "TOSTR_YES";
	public static final String TOSTR_NO = "TOSTR_NO";
	/**
	 * The in and out labels are lower case and end in ": ", so "in: " plus a count gives "in: 3".
	 */
	public static final String TOSTR_STD_IN = "TOSTR_STD_IN";
	public static final String TOSTR_STD_OUT = "TOSTR_STD_OUT";
	public static final String TOSTR_CONTAINS = "TOSTR_CONTAINS";
	/**
	 * The month texts CLOCK_JAN to CLOCK_DEC each start with a space, so text appended after a
	 * number stays separated: "15" + get(CLOCK_JAN) gives "15 Jan".
	 */
	public static final String CLOCK_JAN = "CLOCK_JAN";
	public static final String CLOCK_FEB = "CLOCK_FEB";
	public static final String CLOCK_MAR = "CLOCK_MAR";
	public static final String CLOCK_APR = "CLOCK_APR";
	public static final String CLOCK_MAY = "CLOCK_MAY";
	public static final String CLOCK_JUN = "CLOCK_JUN";
	public static final String CLOCK_JUL = "CLOCK_JUL";
	public static final String CLOCK_AUG = "CLOCK_AUG";
	public static final String CLOCK_SEP = "CLOCK_SEP";
	public static final String CLOCK_OCT = "CLOCK_OCT";
	public static final String CLOCK_NOV = "CLOCK_NOV";
	public static final String CLOCK_DEC = "CLOCK_DEC";
	/**
	 * Unlike the months, the weekday texts CLOCK_SUN to CLOCK_SAT are full names with no leading
	 * space, for example "Sunday".
	 */
	public static final String CLOCK_SUN = "CLOCK_SUN";
	public static final String CLOCK_MON = "CLOCK_MON";
	public static final String CLOCK_TUE = "CLOCK_TUE";
	public static final String CLOCK_WED = "CLOCK_WED";
	public static final String CLOCK_THU = "CLOCK_THU";
	public static final String CLOCK_FRI = "CLOCK_FRI";
	public static final String CLOCK_SAT = "CLOCK_SAT";
	/**
	 * The text has one %s, so format(ERROR_COMBINE_INVALID_MODE, x) with x = 7 gives "Combine
	 * invalid mode: 7". Calling get instead leaves the literal "%s" in the result.
	 */
	public static final String ERROR_COMBINE_INVALID_MODE = "ERROR_COMBINE_INVALID_MODE";
	/**
	 * The two input labels differ only by their digit and both end in ": ".
	 */
	public static final String ASSEMBLER_TOSTR_IN1 = "ASSEMBLER_TOSTR_IN1";
	public static final String ASSEMBLER_TOSTR_IN2 = "ASSEMBLER_TOSTR_IN2";
	/**
	 * This text has no placeholder, so any arguments given to format for it are ignored by
	 * String.format.
	 */
	public static final String ERROR_CONVEYOR_INTERNAL_MOVING_ENTITY_ZERO_SPEED = "ERROR_CONVEYOR_INTERNAL_MOVING_ENTITY_ZERO_SPEED";
	public static final String ERROR_CONVEYOR_INTERNAL_MOVING_ENTITIES_SOME_NOT_ACCUMULATING = "ERROR_CONVEYOR_INTERNAL_MOVING_ENTITIES_SOME_NOT_ACCUMULATING";
	public static final String ERROR_CONVEYOR_INTERNAL_ENTERING_ENTITY_ZERO_SPEED = "ERROR_CONVEYOR_INTERNAL_ENTERING_ENTITY_ZERO_SPEED";
	/**
	 * Two %s placeholders are filled by position: format(key, 4.0, 1.5) gives "Conveyor internal
	 * entering entity insufficient space ahead: 4.0, 1.5". If only one argument is given,
	 * String.format throws MissingFormatArgumentException.
	 */
	public static final String ERROR_CONVEYOR_INTERNAL_ENTERING_ENTITY_INSUFFICIENT_SPACE_AHEAD = "ERROR_CONVEYOR_INTERNAL_ENTERING_ENTITY_INSUFFICIENT_SPACE_AHEAD";
	/**
	 * The two guide texts here take no arguments.
	 */
	public static final String ERROR_INVALID_GUIDE_MUST_BE_POLYLINE = "ERROR_INVALID_GUIDE_MUST_BE_POLYLINE";
	public static final String ERROR_INVALID_GUIDE_CURVE = "ERROR_INVALID_GUIDE_CURVE";
	/**
	 * The conveyor labels for length, space, speed and accumulating are plain prefixes ending in
	 * ": ". CONVEYOR_TOSTR_LENGTH has the same text as TOSTR_LENGTH but a separate key, so a
	 * translation can give them different texts.
	 */
	public static final String CONVEYOR_TOSTR_LENGTH = "CONVEYOR_TOSTR_LENGTH";
	public static final String CONVEYOR_TOSTR_SPACE = "CONVEYOR_TOSTR_SPACE";
	public static final String CONVEYOR_TOSTR_SPEED = "CONVEYOR_TOSTR_SPEED";
	public static final String CONVEYOR_TOSTR_ACCUMULATING = "CONVEYOR_TOSTR_ACCUMULATING";
	/**
	 * The three exiting-entity texts have no placeholders.
	 */
	public static final String ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_ZERO_SPEED = "ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_ZERO_SPEED";
	public static final String ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_MOVING = "ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_MOVING";
	public static final String ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_NOT_AT_EXIT = "ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_NOT_AT_EXIT";
	public static final String ERROR_CONVEYOR_NO_ANIMATION_PATH = "ERROR_CONVEYOR_NO_ANIMATION_PATH";
	public static final String ERROR_CONVEYOR_INVALID_LENGTH = "ERROR_CONVEYOR_INVALID_LENGTH";
	public static final String ERROR_CONVEYOR_INVALID_SPACE = "ERROR_CONVEYOR_INVALID_SPACE";
	/**
	 * One %s: format(key, "speed") gives "Cannot be changed dynamically: speed".
	 */
	public static final String ERROR_CANNOT_BE_CHANGED_DYNAMICALLY = "ERROR_CANNOT_BE_CHANGED_DYNAMICALLY";
	public static final String ERROR_CONVEYOR_INVALID_SPEED = "ERROR_CONVEYOR_INVALID_SPEED";
	public static final String ERROR_CONVEYOR_INTERNAL_MOVING_ENTITIES = "ERROR_CONVEYOR_INTERNAL_MOVING_ENTITIES";
	public static final String ERROR_PATH_REQUIRED_FOR_DELAY_TIME_DEFINED_AS_PATH_LENGTH = "ERROR_PATH_REQUIRED_FOR_DELAY_TIME_DEFINED_AS_PATH_LENGTH";
	/**
	 * One %s takes the offending value: format(key, -2.0) gives "Negative delay time: -2.0".
	 */
	public static final String ERROR_NEGATIVE_DELAY_TIME = "ERROR_NEGATIVE_DELAY_TIME";
	public static final String ERROR_INVALID_GUIDE_PATH = "ERROR_INVALID_GUIDE_PATH";
	public static final String ERROR_INVALID_GUIDE_BAG = "ERROR_INVALID_GUIDE_BAG";
	public static final String ERROR_INVALID_GUIDE_ARRANGED = "ERROR_INVALID_GUIDE_ARRANGED";
	public static final String ERROR_INVALID_GUIDE_SET = "ERROR_INVALID_GUIDE_SET";
	/**
	 * One %s. A null argument is printed by %s as "null" rather than raising an error.
	 */
	public static final String ERROR_UNSUPPOTED_ANIM_TYPE = "ERROR_UNSUPPOTED_ANIM_TYPE";
	/**
	 * "Capacity: " and "Utilization: " are labels. ERROR_CAPACITY is the bare word "Capacity" with
	 * no colon and no placeholder.
	 */
	public static final String TOSTR_CAPACITY = "TOSTR_CAPACITY";
	public static final String TOSTR_UTILIZATION = "TOSTR_UTILIZATION";
	public static final String ERROR_CAPACITY = "ERROR_CAPACITY";
	/**
	 * The key ends in OUTDROPOFF and its text is "Outdropoff: ", a label like the other port
	 * labels.
	 */
	public static final String DROPOFF_TOSTR_OUTDROPOFF = "DROPOFF_TOSTR_OUTDROPOFF";
	public static final String ERROR_EL_PORT_CAN_BE_CONNECTED_WITH_EL_PORT_ONLY = "ERROR_EL_PORT_CAN_BE_CONNECTED_WITH_EL_PORT_ONLY";
	/**
	 * The text starts with a newline, so it begins a new line when appended to a report.
	 * format(key, 3) gives "\nholds 3 resource units". ENTITY_TOSTR_HAS_ENTITIES below follows the
	 * same shape with "contains".
	 */
	public static final String ENTITY_TOSTR_HAS_UNITS = "ENTITY_TOSTR_HAS_UNITS";
	public static final String ENTITY_TOSTR_HAS_ENTITIES = "ENTITY_TOSTR_HAS_ENTITIES";
	/**
	 * Two %s are filled in order. This key and the next have the same shape and differ only in the
	 * word "network".
	 */
	public static final String ERROR_ENTITY_DISPOSAL_POSESSES_UNRELEASED_RES_UNITS = "ERROR_ENTITY_DISPOSAL_POSESSES_UNRELEASED_RES_UNITS";
	public static final String ERROR_ENTITY_DISPOSAL_POSESSES_UNRELEASED_NETWORK_RES_UNITS = "ERROR_ENTITY_DISPOSAL_POSESSES_UNRELEASED_NETWORK_RES_UNITS";
	/**
	 * "State: " is a label, while TOSTR_BLOCKED and TOSTR_NOT_BLOCKED are lower-case values that
	 * can follow it, as in "State: blocked".
	 */
	public static final String TOSTR_STATE = "TOSTR_STATE";
	public static final String TOSTR_BLOCKED = "TOSTR_BLOCKED";
	public static final String TOSTR_NOT_BLOCKED = "TOSTR_NOT_BLOCKED";
	/**
	 * The text begins with a newline and has no placeholder, so it always adds the same line.
	 */
	public static final String INPORT_TOSTR_READY = "INPORT_TOSTR_READY";
	/**
	 * The numbered labels from here through TOSTR_CONTAINS_2 come in pairs, such as "Capacity 1: "
	 * and "Capacity 2: ". TOSTR_ENABLED and TOSTR_DISABLED are lower-case values that fit after
	 * the timeout and preemption labels.
	 */
	public static final String TOSTR_CAPACITY_1 = "TOSTR_CAPACITY_1";
	public static final String TOSTR_CAPACITY_2 = "TOSTR_CAPACITY_2";
	public static final String TOSTR_TIMEOUT_1 = "TOSTR_TIMEOUT_1";
	public static final String TOSTR_ENABLED = "TOSTR_ENABLED";
	public static final String TOSTR_DISABLED = "TOSTR_DISABLED";
	public static final String TOSTR_TIMEOUT_2 = "TOSTR_TIMEOUT_2";
	public static final String TOSTR_PREEMPTION_1 = "TOSTR_PREEMPTION_1";
	public static final String TOSTR_PREEMPTION_2 = "TOSTR_PREEMPTION_2";
	/**
	 * SELECTOUT5_OUT1 and SELECTOUT5_OUT2 are lower-case labels, like SELECTOUT5_OUT0,
	 * SELECTOUT5_OUT3 and SELECTOUT5_OUTD further down.
	 */
	public static final String SELECTOUT5_OUT1 = "SELECTOUT5_OUT1";
	public static final String SELECTOUT5_OUT2 = "SELECTOUT5_OUT2";
	public static final String TOSTR_OUTTIMEOUT1 = "TOSTR_OUTTIMEOUT1";
	public static final String TOSTR_OUTTIMEOUT2 = "TOSTR_OUTTIMEOUT2";
	public static final String TOSTR_OUTPREEMPTED1 = "TOSTR_OUTPREEMPTED1";
	public static final String TOSTR_OUTPREEMPTED2 = "TOSTR_OUTPREEMPTED2";
	public static final String TOSTR_CONTAINS_1 = "TOSTR_CONTAINS_1";
	public static final String TOSTR_CONTAINS_2 = "TOSTR_CONTAINS_2";
	/**
	 * One %s names the item: format(key, "box") gives "Network static item already displayed:
	 * box".
	 */
	public static final String ERROR_NETWORK_STATIC_ITEM_ALREADY_DISPLAYED = "ERROR_NETWORK_STATIC_ITEM_ALREADY_DISPLAYED";
	/**
	 * The three "caused ... not in network" texts take two %s each, filled in the order the
	 * arguments are passed.
	 */
	public static final String ERROR_NETWORK_CAUSED_RESPOOL_NOT_IN_NETWORK = "ERROR_NETWORK_CAUSED_RESPOOL_NOT_IN_NETWORK";
	public static final String ERROR_NETWORK_CAUSED_ORIGIN_NOT_IN_NETWORK = "ERROR_NETWORK_CAUSED_ORIGIN_NOT_IN_NETWORK";
	/**
	 * No placeholder. The text starts with a space and an opening parenthesis and closes it, so it
	 * works as a suffix appended to another message.
	 */
	public static final String NETWORK_LOOK_IN_PRESENTATION = "NETWORK_LOOK_IN_PRESENTATION";
	public static final String ERROR_NETWORK_CAUSED_DEST_NOT_IN_NETWORK = "ERROR_NETWORK_CAUSED_DEST_NOT_IN_NETWORK";
	/**
	 * Three %s, filled by position: format(key, "a", "b", "c") gives "Network caused dest
	 * unreachable: a, b, c". Passing fewer than three arguments throws
	 * MissingFormatArgumentException.
	 */
	public static final String ERROR_NETWORK_CAUSED_DEST_UNREACHABLE = "ERROR_NETWORK_CAUSED_DEST_UNREACHABLE";
	/**
	 * One %s each for the static and portable resource unit texts.
	 */
	public static final String ERROR_NETWORK_CAUSED_STATIC_RESUNIT_CANT_BE_SENT = "ERROR_NETWORK_CAUSED_STATIC_RESUNIT_CANT_BE_SENT";
	public static final String ERROR_NETWORK_CAUSED_PORTABLE_RESUNIT_CANT_BE_SENT = "ERROR_NETWORK_CAUSED_PORTABLE_RESUNIT_CANT_BE_SENT";
	/**
	 * These two texts take no arguments, unlike the "caused" variants above, which take two.
	 */
	public static final String ERROR_NETWORK_ORIGIN_NOT_IN_NETWORK = "ERROR_NETWORK_ORIGIN_NOT_IN_NETWORK";
	public static final String ERROR_NETWORK_DEST_NOT_IN_NETWORK = "ERROR_NETWORK_DEST_NOT_IN_NETWORK";
	/**
	 * From here to ERROR_NETWORK_LINE_TWO_POINTS_IN_NODE the texts take one or two %s. The "two
	 * points" ones need two arguments.
	 */
	public static final String ERROR_NETWORK_DISTANCE_NODE_NOT_IN_NETWORK = "ERROR_NETWORK_DISTANCE_NODE_NOT_IN_NETWORK";
	public static final String ERROR_NETWORK_NODE_RECTANGLES_INTERSECT = "ERROR_NETWORK_NODE_RECTANGLES_INTERSECT";
	public static final String ERROR_NETWORK_CURVES_NOT_SUPPORTED = "ERROR_NETWORK_CURVES_NOT_SUPPORTED";
	public static final String ERROR_NETWORK_POLYLINE_START_NOT_IN_NODE = "ERROR_NETWORK_POLYLINE_START_NOT_IN_NODE";
	public static final String ERROR_NETWORK_POLYLINE_TWO_POINTS_IN_NODE = "ERROR_NETWORK_POLYLINE_TWO_POINTS_IN_NODE";
	public static final String ERROR_NETWORK_POLYLINE_END_POINT_NOT_IN_NODE = "ERROR_NETWORK_POLYLINE_END_POINT_NOT_IN_NODE";
	public static final String ERROR_NETWORK_LINE_START_POINT_NOT_IN_NODE = "ERROR_NETWORK_LINE_START_POINT_NOT_IN_NODE";
	public static final String ERROR_NETWORK_LINE_END_POINT_NOT_IN_NODE = "ERROR_NETWORK_LINE_END_POINT_NOT_IN_NODE";
	public static final String ERROR_NETWORK_LINE_TWO_POINTS_IN_NODE = "ERROR_NETWORK_LINE_TWO_POINTS_IN_NODE";
	/**
	 * The first %s is the segment and the second the network: format(key, "s1", "net") gives
	 * "Warning: duplicate segment s1 removed from network net".
	 */
	public static final String WARNING_NETWORK_REMOVED_DUPLICATE_SEGMENT = "WARNING_NETWORK_REMOVED_DUPLICATE_SEGMENT";
	/**
	 * Network report labels. NETWORK_TOSTR_ITEMS ends with a newline instead of a space, so
	 * whatever follows it starts on its own line.
	 */
	public static final String NETWORK_TOSTR_NODES = "NETWORK_TOSTR_NODES";
	public static final String NETWORK_TOSTR_SEGMENTS = "NETWORK_TOSTR_SEGMENTS";
	public static final String NETWORK_TOSTR_ITEMS = "NETWORK_TOSTR_ITEMS";
	public static final String NETWORK_TOSTR_MOVING = "NETWORK_TOSTR_MOVING";
	public static final String NETWORK_TOSTR_STATIC_SHOWN = "NETWORK_TOSTR_STATIC_SHOWN";
	/**
	 * The transfer and attach texts from here to ERROR_NETWORK_NOT_DEFINED take no arguments.
	 */
	public static final String ERROR_NETWORK_TRANSFER_RESOURCE_SOURCE_NOT_IN_NETWORK = "ERROR_NETWORK_TRANSFER_RESOURCE_SOURCE_NOT_IN_NETWORK";
	public static final String ERROR_NETWORK_TRANSFER_RESOURCE_TARGET_NOT_IN_NETWORK = "ERROR_NETWORK_TRANSFER_RESOURCE_TARGET_NOT_IN_NETWORK";
	public static final String ERROR_NETWORK_TRANSFER_SOURCE_NOT_POSSESS_RESOURCE = "ERROR_NETWORK_TRANSFER_SOURCE_NOT_POSSESS_RESOURCE";
	public static final String ERROR_ENTITY_NOT_IN_NETWORK = "ERROR_ENTITY_NOT_IN_NETWORK";
	public static final String ERROR_ATTACH_STATIC_UNIT = "ERROR_ATTACH_STATIC_UNIT";
	public static final String ERROR_ATTACH_ENTITY_NOT_POSSESS_RESOURCE = "ERROR_ATTACH_ENTITY_NOT_POSSESS_RESOURCE";
	public static final String ERROR_NETWORK_NOT_DEFINED = "ERROR_NETWORK_NOT_DEFINED";
	/**
	 * Of the net-enter texts, ERROR_NETENTER_NO_NETGROUP takes one %s and
	 * ERROR_NETENTER_ENTRY_NOT_IN_GROUP takes two. The others take none.
	 */
	public static final String ERROR_NETENTER_NO_ENTRY_NODE = "ERROR_NETENTER_NO_ENTRY_NODE";
	public static final String ERROR_NETENTER_NO_NETGROUP = "ERROR_NETENTER_NO_NETGROUP";
	public static final String ERROR_NETENTER_ENTRY_NOT_IN_GROUP = "ERROR_NETENTER_ENTRY_NOT_IN_GROUP";
	public static final String ERROR_NETENTER_REENTER = "ERROR_NETENTER_REENTER";
	/**
	 * The exit, move and release texts take no arguments.
	 */
	public static final String ERROR_NETEXIT_ENTITY_NOT_IN_NETWORK = "ERROR_NETEXIT_ENTITY_NOT_IN_NETWORK";
	public static final String ERROR_NETMOVETO_ENTITY_NOT_IN_NETWORK_CANNOT_MOVE = "ERROR_NETMOVETO_ENTITY_NOT_IN_NETWORK_CANNOT_MOVE";
	public static final String ERROR_NETMOVETO_NO_DEST = "ERROR_NETMOVETO_NO_DEST";
	public static final String ERROR_NETRELEASE_NOT_POSSESS = "ERROR_NETRELEASE_NOT_POSSESS";
	public static final String ERROR_NRAP_PORT_CAN_BE_CONNECTED_WITH_NRPP_PORT_ONLY = "ERROR_NRAP_PORT_CAN_BE_CONNECTED_WITH_NRPP_PORT_ONLY";
	/**
	 * "Idle: " and "Busy: " are labels ending in ": ", unlike RESOURCE_UNIT_TOSTR_BUSY and
	 * RESOURCE_UNIT_TOSTR_IDLE, which are bare lower-case words.
	 */
	public static final String TOSTR_IDLE = "TOSTR_IDLE";
	public static final String TOSTR_BUSY = "TOSTR_BUSY";
	public static final String ERROR_CAPACITY_NEGATIVE = "ERROR_CAPACITY_NEGATIVE";
	/**
	 * The home-related texts take two %s, except ERROR_NETRESPOOL_NO_HOME, which takes none, and
	 * ERROR_NETRESPOOL_PATH_NOT_IN_NODE, which takes one.
	 */
	public static final String ERROR_NETRESPOOL_NO_HOME = "ERROR_NETRESPOOL_NO_HOME";
	public static final String ERROR_NETRESPOOL_HOME_NOT_IN_GROUP = "ERROR_NETRESPOOL_HOME_NOT_IN_GROUP";
	public static final String ERROR_NETRESPOOL_HOMEPATH_IN_GROUP = "ERROR_NETRESPOOL_HOMEPATH_IN_GROUP";
	public static final String ERROR_NETRESPOOL_PATH_NOT_IN_NODE = "ERROR_NETRESPOOL_PATH_NOT_IN_NODE";
	public static final String ERROR_NRPP_PORT_CAN_BE_CONNECTED_WITH_NRAP_PORT_ONLY = "ERROR_NRPP_PORT_CAN_BE_CONNECTED_WITH_NRAP_PORT_ONLY";
	public static final String ERROR_NETRESPOOL_CAN_ONLY_BE_CONNECTED_TO_ONE_NETWORK = "ERROR_NETRESPOOL_CAN_ONLY_BE_CONNECTED_TO_ONE_NETWORK";
	/**
	 * These unnumbered timeout and preemption labels sit beside the numbered TOSTR_TIMEOUT_1 and
	 * TOSTR_PREEMPTION_1 ones and have their own texts.
	 */
	public static final String TOSTR_TIMEOUT = "TOSTR_TIMEOUT";
	public static final String TOSTR_PREEMPTION = "TOSTR_PREEMPTION";
	/**
	 * The three NETSEIZE labels end in ": " and are meant to take a value after them.
	 */
	public static final String NETSEIZE_TOSTR_SEND_SEIZED = "NETSEIZE_TOSTR_SEND_SEIZED";
	public static final String NETSEIZE_TOSTR_SEND_SEIZED_TO = "NETSEIZE_TOSTR_SEND_SEIZED_TO";
	public static final String NETSEIZE_TOSTR_ATTACH_SEIZED = "NETSEIZE_TOSTR_ATTACH_SEIZED";
	public static final String TOSTR_OUTTIMEOUT = "TOSTR_OUTTIMEOUT";
	public static final String TOSTR_OUTPREEMPTED = "TOSTR_OUTPREEMPTED";
	public static final String NETSEIZE_TOSTR_QUEUE_CONTAINS = "NETSEIZE_TOSTR_QUEUE_CONTAINS";
	public static final String ERROR_NETSENDTO_ENTITY_NO_IN_NETWORK = "ERROR_NETSENDTO_ENTITY_NO_IN_NETWORK";
	/**
	 * Despite lacking the ERROR_ prefix, this text has one %s: format(key, x) gives "Netsendto
	 * type dest invalid: " followed by x.
	 */
	public static final String NETSENDTO_TYPE_DEST_INVALID = "NETSENDTO_TYPE_DEST_INVALID";
	public static final String ERROR_NETSENDTO_NO_DEST_NODE = "ERROR_NETSENDTO_NO_DEST_NODE";
	public static final String ERROR_NETSENDTO_NOT_POSSESS = "ERROR_NETSENDTO_NOT_POSSESS";
	/**
	 * "Destination: " is a label. The NETSENDTO_TYPE_DEST_* texts below are lower-case words that
	 * can follow it, as in "Destination: home of resource unit".
	 */
	public static final String TOSTR_DESTINATION = "TOSTR_DESTINATION";
	public static final String ERROR_NETSENDTO_INTERNAL_UNKNOWN_ARRIVAL_NOTIFICATION = "ERROR_NETSENDTO_INTERNAL_UNKNOWN_ARRIVAL_NOTIFICATION";
	/**
	 * The four destination-type words have no trailing space or colon.
	 */
	public static final String NETSENDTO_TYPE_DEST_NODE = "NETSENDTO_TYPE_DEST_NODE";
	public static final String NETSENDTO_TYPE_DEST_ENTITY = "NETSENDTO_TYPE_DEST_ENTITY";
	public static final String NETSENDTO_TYPE_DEST_RESOURCE = "NETSENDTO_TYPE_DEST_RESOURCE";
	public static final String NETSENDTO_TYPE_DEST_RESOURCE_HOME = "NETSENDTO_TYPE_DEST_RESOURCE_HOME";
	/**
	 * Three %s: format(key, 1, 2, 3) gives "Netstorage put occupied: 1, 2, 3".
	 */
	public static final String ERROR_NETSTORAGE_PUT_OCCUPIED = "ERROR_NETSTORAGE_PUT_OCCUPIED";
	/**
	 * The remove, reserve and release texts each take four %s. Arguments must be passed in
	 * matching order, because all four placeholders are positional.
	 */
	public static final String ERROR_NETSTORAGE_REMOVE = "ERROR_NETSTORAGE_REMOVE";
	public static final String ERROR_NETSTORAGE_RESERVE = "ERROR_NETSTORAGE_RESERVE";
	public static final String ERROR_NETSTORAGE_RELEASE = "ERROR_NETSTORAGE_RELEASE";
	/**
	 * Storage report labels. NETSTORAGE_TOSTR_ENTITIES is " entities" with a leading space and no
	 * colon, so it is a suffix: "5" + get(NETSTORAGE_TOSTR_ENTITIES) gives "5 entities".
	 */
	public static final String NETSTORAGE_TOSTR_POSITIONS_ROW = "NETSTORAGE_TOSTR_POSITIONS_ROW";
	public static final String NETSTORAGE_TOSTR_LEVELS = "NETSTORAGE_TOSTR_LEVELS";
	public static final String NETSTORAGE_TOSTR_RESERVED_CELLS = "NETSTORAGE_TOSTR_RESERVED_CELLS";
	public static final String NETSTORAGE_TOSTR_ENTITIES = "NETSTORAGE_TOSTR_ENTITIES";
	/**
	 * No placeholders in these two aisle texts.
	 */
	public static final String ERROR_NETSTORAGE_AISLE_INTERSECTS_ENTRY_NODE = "ERROR_NETSTORAGE_AISLE_INTERSECTS_ENTRY_NODE";
	public static final String ERROR_NETSTORAGE_NO_AISLE = "ERROR_NETSTORAGE_NO_AISLE";
	/**
	 * One %s: format(key, "speed") gives "Parameter is not specified: speed".
	 */
	public static final String ERROR_PARAMETER_IS_NOT_SPECIFIED = "ERROR_PARAMETER_IS_NOT_SPECIFIED";
	/**
	 * The entry and aisle group texts take one %s each. ERROR_NETSTORAGE_NO_POSITIONS takes none.
	 */
	public static final String ERROR_NETSTORAGE_ENTRY1_NOT_IN_GROUP = "ERROR_NETSTORAGE_ENTRY1_NOT_IN_GROUP";
	public static final String ERROR_NETSTORAGE_ENTRY2_NOT_IN_GROUP = "ERROR_NETSTORAGE_ENTRY2_NOT_IN_GROUP";
	public static final String ERROR_NETSTORAGE_AISLE_NOT_IN_GROUP = "ERROR_NETSTORAGE_AISLE_NOT_IN_GROUP";
	public static final String ERROR_NETSTORAGE_NO_POSITIONS = "ERROR_NETSTORAGE_NO_POSITIONS";
	/**
	 * One %s. ERROR_STORAGE_NULL takes none and ERROR_NETSTORPICK_NO_ENTITY takes one.
	 */
	public static final String ERROR_NO_INFO_ABOUT_ENTITY = "ERROR_NO_INFO_ABOUT_ENTITY";
	public static final String ERROR_STORAGE_NULL = "ERROR_STORAGE_NULL";
	public static final String ERROR_NETSTORPICK_NO_ENTITY = "ERROR_NETSTORPICK_NO_ENTITY";
	/**
	 * "Resources: " is a label followed by "used" or "not used". "Delay: " is likewise followed by
	 * "on" or "off".
	 */
	public static final String NETSTORAGE_TOSTR_RESOURCES = "NETSTORAGE_TOSTR_RESOURCES";
	public static final String NETSTORAGE_TOSTR_RESOURCES_USED = "NETSTORAGE_TOSTR_RESOURCES_USED";
	public static final String NETSTORAGE_TOSTR_RESOURCES_NOT_USED = "NETSTORAGE_TOSTR_RESOURCES_NOT_USED";
	public static final String NETSTORAGE_TOSTR_DELAY = "NETSTORAGE_TOSTR_DELAY";
	public static final String NETSTORAGE_TOSTR_DELAY_ON = "NETSTORAGE_TOSTR_DELAY_ON";
	public static final String NETSTORAGE_TOSTR_DELAY_OFF = "NETSTORAGE_TOSTR_DELAY_OFF";
	/**
	 * These "contains" and moving labels end in ": " and take a value after them.
	 */
	public static final String NETSTORAGE_TOSTR_SEIZE_QUEUE_CONTAINS = "NETSTORAGE_TOSTR_SEIZE_QUEUE_CONTAINS";
	public static final String NETSTORAGE_TOSTR_MOVING_ENTITIES = "NETSTORAGE_TOSTR_MOVING_ENTITIES";
	public static final String NETSTORAGE_TOSTR_DELAY_CONTAINS = "NETSTORAGE_TOSTR_DELAY_CONTAINS";
	/**
	 * One %s, for the storage that has no empty cells.
	 */
	public static final String ERROR_NETSTORPUT_NO_EMPTY_CELLS = "ERROR_NETSTORPUT_NO_EMPTY_CELLS";
	/**
	 * The cell texts join in order: "Cell to put: " + "closest free cell " + "to the front
	 * entry\n" reads "Cell to put: closest free cell to the front entry\n". The back entry and
	 * "specified explicitly\n" variants also end in a newline.
	 */
	public static final String NETSTORPUT_TOSTR_CELL_TO_PUT = "NETSTORPUT_TOSTR_CELL_TO_PUT";
	public static final String NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST = "NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST";
	public static final String NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST_FRONT = "NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST_FRONT";
	public static final String NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST_BACK = "NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST_BACK";
	public static final String NETSTORPUT_TOSTR_CELL_TO_PUT_SPECIFIED_EXPLICITLY = "NETSTORPUT_TOSTR_CELL_TO_PUT_SPECIFIED_EXPLICITLY";
	/**
	 * No placeholder in this port text.
	 */
	public static final String ERROR_OUT_PORT_CAN_BE_CONNECTED_WITH_IN_PORT_ONLY = "ERROR_OUT_PORT_CAN_BE_CONNECTED_WITH_IN_PORT_ONLY";
	/**
	 * Starts with a newline and has one %s: format(key, 2) gives "\n2 entities are ready to
	 * leave". The next text also starts with a newline but takes no argument.
	 */
	public static final String OUTPORTPUSH_TOSTR_READY = "OUTPORTPUSH_TOSTR_READY";
	public static final String OUTPORTPUSH_TOSTR_ERROR_TIME_SPENT_POSITIVE = "OUTPORTPUSH_TOSTR_ERROR_TIME_SPENT_POSITIVE";
	/**
	 * The two leave-port texts have no placeholders.
	 */
	public static final String ERROR_ENTITY_WASNOT_ABLE_TO_LEAVE_NOT_CONNECTED_PORT = "ERROR_ENTITY_WASNOT_ABLE_TO_LEAVE_NOT_CONNECTED_PORT";
	public static final String ERROR_ENTITY_WASNOT_ABLE_TO_LEAVE_PORT = "ERROR_ENTITY_WASNOT_ABLE_TO_LEAVE_PORT";
	/**
	 * The two pickup texts have no placeholders. PICKUP_TOSTR_INPICKUP is a label ending in ": ".
	 */
	public static final String ERROR_PICKUP_NO_QUEUE = "ERROR_PICKUP_NO_QUEUE";
	public static final String ERROR_PICKUP_ONLY_QUEUE_SUPPORTED = "ERROR_PICKUP_ONLY_QUEUE_SUPPORTED";
	public static final String PICKUP_TOSTR_INPICKUP = "PICKUP_TOSTR_INPICKUP";
	/**
	 * A full sentence with no placeholder, unlike most error texts here, which are built from
	 * their key's words.
	 */
	public static final String QUEUE_INTERNAL_ERROR1 = "QUEUE_INTERNAL_ERROR1";
	/**
	 * TOSTR_WITH_TIMEOUT starts with a space and ends with ")" without an opening parenthesis in
	 * the text itself, so it reads as a suffix.
	 */
	public static final String TOSTR_LENGTH = "TOSTR_LENGTH";
	public static final String TOSTR_WITH_TIMEOUT = "TOSTR_WITH_TIMEOUT";
	/**
	 * One %s goes in the invalid-mode text. The no-pool text takes none.
	 */
	public static final String ERROR_RELEASE_NO_RESOURCE_POOL = "ERROR_RELEASE_NO_RESOURCE_POOL";
	public static final String ERROR_RELEASE_INVALID_MODE = "ERROR_RELEASE_INVALID_MODE";
	public static final String TOSTR_DEFAULT_RESOURCE_POOL = "TOSTR_DEFAULT_RESOURCE_POOL";
	/**
	 * The three port-connection texts from here take no arguments.
	 */
	public static final String ERROR_RESACCESSPORT_CAN_BELONG_TO_SEIZE_OR_RELEASE_ONLY = "ERROR_RESACCESSPORT_CAN_BELONG_TO_SEIZE_OR_RELEASE_ONLY";
	public static final String ERROR_RAP_CAN_ONLY_BE_CONNECTED_TO_RPP = "ERROR_RAP_CAN_ONLY_BE_CONNECTED_TO_RPP";
	public static final String ERROR_RESACCESSPORT_CAN_BE_CONNECTED_TO_RESPOOL_ONLY = "ERROR_RESACCESSPORT_CAN_BE_CONNECTED_TO_RESPOOL_ONLY";
	/**
	 * Only ERROR_RESPOOL_RELEASE_QUANTITY takes an argument, one %s. The other two respool texts
	 * take none.
	 */
	public static final String ERROR_RESPOOL_RELEASE_ENTITY_WO_UNITS = "ERROR_RESPOOL_RELEASE_ENTITY_WO_UNITS";
	public static final String ERROR_RESPOOL_RELEASE_QUANTITY = "ERROR_RESPOOL_RELEASE_QUANTITY";
	public static final String ERROR_RESPOOL_GET_UNIT = "ERROR_RESPOOL_GET_UNIT";
	/**
	 * "Units: " is a label. "individual" and "identical" are lower-case values that can follow it.
	 */
	public static final String RESPOOL_TOSTR_UNITS = "RESPOOL_TOSTR_UNITS";
	public static final String RESPOOL_TOSTR_UNITS_INDIVIDUAL = "RESPOOL_TOSTR_UNITS_INDIVIDUAL";
	public static final String RESPOOL_TOSTR_UNITS_IDENTICAL = "RESPOOL_TOSTR_UNITS_IDENTICAL";
	public static final String TOSTR_PRIORITIES = "TOSTR_PRIORITIES";
	/**
	 * Two %s: format(key, "capacity", -1) gives "Invalid parameter value: capacity, -1".
	 */
	public static final String ERROR_INVALID_PARAMETER_VALUE = "ERROR_INVALID_PARAMETER_VALUE";
	/**
	 * One %s, filled with the argument given to format.
	 */
	public static final String ERROR_RESPOOLPORT_CAN_BE_CONNECTED_TO_RESOURCEACCESSPORT = "ERROR_RESPOOLPORT_CAN_BE_CONNECTED_TO_RESOURCEACCESSPORT";
	/**
	 * Three %s: format(key, "pool", get(RESOURCE_UNIT_TOSTR_BUSY), 0.5) gives "Unit of pool: busy,
	 * utilization 0.5". %s formats the number through its toString, without rounding.
	 */
	public static final String RESOURCE_UNIT_TOSTR = "RESOURCE_UNIT_TOSTR";
	public static final String RESOURCE_UNIT_TOSTR_BUSY = "RESOURCE_UNIT_TOSTR_BUSY";
	public static final String RESOURCE_UNIT_TOSTR_IDLE = "RESOURCE_UNIT_TOSTR_IDLE";
	/**
	 * Two %s: format(key, "pool", 4) gives "Units of pool: 4".
	 */
	public static final String RESOURCEUNITAGGREGATED_TOSTR = "RESOURCEUNITAGGREGATED_TOSTR";
	/**
	 * No placeholder. RESTRICTEDAREA_TOSTR_ENTITIES_INSIDE is a label ending in ": ".
	 */
	public static final String ERROR_RESTRICTEDAREAEND_NO_START = "ERROR_RESTRICTEDAREAEND_NO_START";
	public static final String RESTRICTEDAREA_TOSTR_ENTITIES_INSIDE = "RESTRICTEDAREA_TOSTR_ENTITIES_INSIDE";
	public static final String ERROR_SEIZE_NO_RESOURCE_POOL = "ERROR_SEIZE_NO_RESOURCE_POOL";
	/**
	 * "outT: " and "outF: " keep an upper-case last letter after lower-case "out".
	 */
	public static final String SELECTOUT_TOSTR_OUTT = "SELECTOUT_TOSTR_OUTT";
	public static final String SELECTOUT_TOSTR_OUTF = "SELECTOUT_TOSTR_OUTF";
	public static final String SELECTOUT5_OUT0 = "SELECTOUT5_OUT0";
	public static final String SELECTOUT5_OUT3 = "SELECTOUT5_OUT3";
	public static final String SELECTOUT5_OUTD = "SELECTOUT5_OUTD";
	/**
	 * "Queue capacity: " and "Dc: " are labels ending in ": ".
	 */
	public static final String TOSTR_QUEUE_CAPACITY = "TOSTR_QUEUE_CAPACITY";
	public static final String ASSEMBLER_TOSTR_DC = "ASSEMBLER_TOSTR_DC";
	/**
	 * The arrival-type texts join after this label. "Arrivals defined by: " + get(SOURCE_TOSTR_R)
	 * gives "Arrivals defined by: rate\nRate: ", leaving a second label open for the rate value.
	 * The other types end their line with "\n".
	 */
	public static final String SOURCE_TOSTR_ARRIVAL_TYPE = "SOURCE_TOSTR_ARRIVAL_TYPE";
	public static final String SOURCE_TOSTR_R = "SOURCE_TOSTR_R";
	public static final String SOURCE_TOSTR_IT = "SOURCE_TOSTR_IT";
	public static final String SOURCE_TOSTR_RT = "SOURCE_TOSTR_RT";
	public static final String SOURCE_TOSTR_AT = "SOURCE_TOSTR_AT";
	public static final String SOURCE_TOSTR_M = "SOURCE_TOSTR_M";
	public static final String SOURCE_TOSTR_RS = "SOURCE_TOSTR_RS";
	public static final String SOURCE_TOSTR_AS = "SOURCE_TOSTR_AS";
	/**
	 * "Maximum arrivals: " is a label. The next text has one %s for the unknown arrival type.
	 */
	public static final String SOURCE_TOSTR_MAX_ARR = "SOURCE_TOSTR_MAX_ARR";
	public static final String SOURCE_WRONG_ARRIVAL_TYPE = "SOURCE_WRONG_ARRIVAL_TYPE";
	/**
	 * Label ending in ": ". TIMEMEASURESTART_TOSTR_TIME_DISTR is likewise a label.
	 */
	public static final String SPLIT_TOSTR_OUTCOPY = "SPLIT_TOSTR_OUTCOPY";
	public static final String TIMEMEASURESTART_TOSTR_TIME_DISTR = "TIMEMEASURESTART_TOSTR_TIME_DISTR";
	/**
	 * The time-measure error texts take no arguments.
	 */
	public static final String ERROR_TIME_MEASURE_ENTITY_NOT_FROM_START_OBJECT = "ERROR_TIME_MEASURE_ENTITY_NOT_FROM_START_OBJECT";
	public static final String ERROR_TIME_MEASURE_NO_START = "ERROR_TIME_MEASURE_NO_START";
	/**
	 * One %s, and the text ends with a newline: format(key, 3) gives "Entities measured now: 3\n".
	 */
	public static final String TIMEMEASURE_TOSTR_THE_MAP_CONTAINS = "TIMEMEASURE_TOSTR_THE_MAP_CONTAINS";
	public static final String ERROR_TIME_MEASURE_START_ENTITY_ALREADY = "ERROR_TIME_MEASURE_START_ENTITY_ALREADY";
	/**
	 * No placeholder. Because the text contains no %, format returns it unchanged whatever
	 * arguments are passed.
	 */
	public static final String WARNING_3D_LIBRARIES_REQUIRED_NOT_FOUND = "WARNING_3D_LIBRARIES_REQUIRED_NOT_FOUND";

	/**
	 * Each row pairs a key constant with its default text. ListResourceBundle reads this table to
	 * build its lookup, and a null key or value makes that step throw NullPointerException. To add
	 * a message, declare a constant and add its row here; a constant with no row resolves through
	 * get to its own name. Placeholders follow java.util.Formatter syntax and are filled by
	 * position. A literal percent sign in a text would have to be written "%%" to pass through
	 * format.
	 */
	private final Object[][] contents = {
		{ ERROR_BATCH_INVALID_SIZE, "Batch invalid size" },
		{ BATCH_TOSTR_SIZE, "Size: " },
		{ BATCH_TOSTR_PERMANENT, "Permanent: " },
		{ TOSTR_YES, "yes" },
		{ TOSTR_NO, "no" },
		{ TOSTR_STD_IN, "in: " },
		{ TOSTR_STD_OUT, "out: " },
		{ TOSTR_CONTAINS, "Contains: " },
		{ CLOCK_JAN, " Jan" },
		{ CLOCK_FEB, " Feb" },
		{ CLOCK_MAR, " Mar" },
		{ CLOCK_APR, " Apr" },
		{ CLOCK_MAY, " May" },
		{ CLOCK_JUN, " Jun" },
		{ CLOCK_JUL, " Jul" },
		{ CLOCK_AUG, " Aug" },
		{ CLOCK_SEP, " Sep" },
		{ CLOCK_OCT, " Oct" },
		{ CLOCK_NOV, " Nov" },
		{ CLOCK_DEC, " Dec" },
		{ CLOCK_SUN, "Sunday" },
		{ CLOCK_MON, "Monday" },
		{ CLOCK_TUE, "Tuesday" },
		{ CLOCK_WED, "Wednesday" },
		{ CLOCK_THU, "Thursday" },
		{ CLOCK_FRI, "Friday" },
		{ CLOCK_SAT, "Saturday" },
		{ ERROR_COMBINE_INVALID_MODE, "Combine invalid mode: %s" },
		{ ASSEMBLER_TOSTR_IN1, "In1: " },
		{ ASSEMBLER_TOSTR_IN2, "In2: " },
		{ ERROR_CONVEYOR_INTERNAL_MOVING_ENTITY_ZERO_SPEED, "Conveyor internal moving entity zero speed" },
		{ ERROR_CONVEYOR_INTERNAL_MOVING_ENTITIES_SOME_NOT_ACCUMULATING, "Conveyor internal moving entities some not accumulating" },
		{ ERROR_CONVEYOR_INTERNAL_ENTERING_ENTITY_ZERO_SPEED, "Conveyor internal entering entity zero speed" },
		{ ERROR_CONVEYOR_INTERNAL_ENTERING_ENTITY_INSUFFICIENT_SPACE_AHEAD, "Conveyor internal entering entity insufficient space ahead: %s, %s" },
		{ ERROR_INVALID_GUIDE_MUST_BE_POLYLINE, "Invalid guide must be polyline" },
		{ ERROR_INVALID_GUIDE_CURVE, "Invalid guide curve" },
		{ CONVEYOR_TOSTR_LENGTH, "Length: " },
		{ CONVEYOR_TOSTR_SPACE, "Space: " },
		{ CONVEYOR_TOSTR_SPEED, "Speed: " },
		{ CONVEYOR_TOSTR_ACCUMULATING, "Accumulating: " },
		{ ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_ZERO_SPEED, "Conveyor internal exiting entity zero speed" },
		{ ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_MOVING, "Conveyor internal exiting entity moving" },
		{ ERROR_CONVEYOR_INTERNAL_EXITING_ENTITY_NOT_AT_EXIT, "Conveyor internal exiting entity not at exit" },
		{ ERROR_CONVEYOR_NO_ANIMATION_PATH, "Conveyor no animation path" },
		{ ERROR_CONVEYOR_INVALID_LENGTH, "Conveyor invalid length" },
		{ ERROR_CONVEYOR_INVALID_SPACE, "Conveyor invalid space" },
		{ ERROR_CANNOT_BE_CHANGED_DYNAMICALLY, "Cannot be changed dynamically: %s" },
		{ ERROR_CONVEYOR_INVALID_SPEED, "Conveyor invalid speed" },
		{ ERROR_CONVEYOR_INTERNAL_MOVING_ENTITIES, "Conveyor internal moving entities" },
		{ ERROR_PATH_REQUIRED_FOR_DELAY_TIME_DEFINED_AS_PATH_LENGTH, "Path required for delay time defined as path length" },
		{ ERROR_NEGATIVE_DELAY_TIME, "Negative delay time: %s" },
		{ ERROR_INVALID_GUIDE_PATH, "Invalid guide path" },
		{ ERROR_INVALID_GUIDE_BAG, "Invalid guide bag" },
		{ ERROR_INVALID_GUIDE_ARRANGED, "Invalid guide arranged" },
		{ ERROR_INVALID_GUIDE_SET, "Invalid guide set" },
		{ ERROR_UNSUPPOTED_ANIM_TYPE, "Unsuppoted anim type: %s" },
		{ TOSTR_CAPACITY, "Capacity: " },
		{ TOSTR_UTILIZATION, "Utilization: " },
		{ ERROR_CAPACITY, "Capacity" },
		{ DROPOFF_TOSTR_OUTDROPOFF, "Outdropoff: " },
		{ ERROR_EL_PORT_CAN_BE_CONNECTED_WITH_EL_PORT_ONLY, "El port can be connected with el port only" },
		{ ENTITY_TOSTR_HAS_UNITS, "\nholds %s resource units" },
		{ ENTITY_TOSTR_HAS_ENTITIES, "\ncontains %s entities" },
		{ ERROR_ENTITY_DISPOSAL_POSESSES_UNRELEASED_RES_UNITS, "Entity disposal posesses unreleased res units: %s, %s" },
		{ ERROR_ENTITY_DISPOSAL_POSESSES_UNRELEASED_NETWORK_RES_UNITS, "Entity disposal posesses unreleased network res units: %s, %s" },
		{ TOSTR_STATE, "State: " },
		{ TOSTR_BLOCKED, "blocked" },
		{ TOSTR_NOT_BLOCKED, "not blocked" },
		{ INPORT_TOSTR_READY, "\nan entity is ready" },
		{ TOSTR_CAPACITY_1, "Capacity 1: " },
		{ TOSTR_CAPACITY_2, "Capacity 2: " },
		{ TOSTR_TIMEOUT_1, "Timeout 1: " },
		{ TOSTR_ENABLED, "enabled" },
		{ TOSTR_DISABLED, "disabled" },
		{ TOSTR_TIMEOUT_2, "Timeout 2: " },
		{ TOSTR_PREEMPTION_1, "Preemption 1: " },
		{ TOSTR_PREEMPTION_2, "Preemption 2: " },
		{ SELECTOUT5_OUT1, "out1: " },
		{ SELECTOUT5_OUT2, "out2: " },
		{ TOSTR_OUTTIMEOUT1, "Outtimeout1: " },
		{ TOSTR_OUTTIMEOUT2, "Outtimeout2: " },
		{ TOSTR_OUTPREEMPTED1, "Outpreempted1: " },
		{ TOSTR_OUTPREEMPTED2, "Outpreempted2: " },
		{ TOSTR_CONTAINS_1, "Contains 1: " },
		{ TOSTR_CONTAINS_2, "Contains 2: " },
		{ ERROR_NETWORK_STATIC_ITEM_ALREADY_DISPLAYED, "Network static item already displayed: %s" },
		{ ERROR_NETWORK_CAUSED_RESPOOL_NOT_IN_NETWORK, "Network caused respool not in network: %s, %s" },
		{ ERROR_NETWORK_CAUSED_ORIGIN_NOT_IN_NETWORK, "Network caused origin not in network: %s, %s" },
		{ NETWORK_LOOK_IN_PRESENTATION, " (see the highlighted shapes in the presentation)" },
		{ ERROR_NETWORK_CAUSED_DEST_NOT_IN_NETWORK, "Network caused dest not in network: %s, %s" },
		{ ERROR_NETWORK_CAUSED_DEST_UNREACHABLE, "Network caused dest unreachable: %s, %s, %s" },
		{ ERROR_NETWORK_CAUSED_STATIC_RESUNIT_CANT_BE_SENT, "Network caused static resunit cant be sent: %s" },
		{ ERROR_NETWORK_CAUSED_PORTABLE_RESUNIT_CANT_BE_SENT, "Network caused portable resunit cant be sent: %s" },
		{ ERROR_NETWORK_ORIGIN_NOT_IN_NETWORK, "Network origin not in network" },
		{ ERROR_NETWORK_DEST_NOT_IN_NETWORK, "Network dest not in network" },
		{ ERROR_NETWORK_DISTANCE_NODE_NOT_IN_NETWORK, "Network distance node not in network: %s" },
		{ ERROR_NETWORK_NODE_RECTANGLES_INTERSECT, "Network node rectangles intersect: %s, %s" },
		{ ERROR_NETWORK_CURVES_NOT_SUPPORTED, "Network curves not supported" },
		{ ERROR_NETWORK_POLYLINE_START_NOT_IN_NODE, "Network polyline start not in node: %s" },
		{ ERROR_NETWORK_POLYLINE_TWO_POINTS_IN_NODE, "Network polyline two points in node: %s, %s" },
		{ ERROR_NETWORK_POLYLINE_END_POINT_NOT_IN_NODE, "Network polyline end point not in node: %s" },
		{ ERROR_NETWORK_LINE_START_POINT_NOT_IN_NODE, "Network line start point not in node: %s" },
		{ ERROR_NETWORK_LINE_END_POINT_NOT_IN_NODE, "Network line end point not in node: %s" },
		{ ERROR_NETWORK_LINE_TWO_POINTS_IN_NODE, "Network line two points in node: %s, %s" },
		{ WARNING_NETWORK_REMOVED_DUPLICATE_SEGMENT, "Warning: duplicate segment %s removed from network %s" },
		{ NETWORK_TOSTR_NODES, "Nodes: " },
		{ NETWORK_TOSTR_SEGMENTS, "Segments: " },
		{ NETWORK_TOSTR_ITEMS, "Items:\n" },
		{ NETWORK_TOSTR_MOVING, "Moving: " },
		{ NETWORK_TOSTR_STATIC_SHOWN, "Static shown: " },
		{ ERROR_NETWORK_TRANSFER_RESOURCE_SOURCE_NOT_IN_NETWORK, "Network transfer resource source not in network" },
		{ ERROR_NETWORK_TRANSFER_RESOURCE_TARGET_NOT_IN_NETWORK, "Network transfer resource target not in network" },
		{ ERROR_NETWORK_TRANSFER_SOURCE_NOT_POSSESS_RESOURCE, "Network transfer source not possess resource" },
		{ ERROR_ENTITY_NOT_IN_NETWORK, "Entity not in network" },
		{ ERROR_ATTACH_STATIC_UNIT, "Attach static unit" },
		{ ERROR_ATTACH_ENTITY_NOT_POSSESS_RESOURCE, "Attach entity not possess resource" },
		{ ERROR_NETWORK_NOT_DEFINED, "Network not defined" },
		{ ERROR_NETENTER_NO_ENTRY_NODE, "Netenter no entry node" },
		{ ERROR_NETENTER_NO_NETGROUP, "Netenter no netgroup: %s" },
		{ ERROR_NETENTER_ENTRY_NOT_IN_GROUP, "Netenter entry not in group: %s, %s" },
		{ ERROR_NETENTER_REENTER, "Netenter reenter" },
		{ ERROR_NETEXIT_ENTITY_NOT_IN_NETWORK, "Netexit entity not in network" },
		{ ERROR_NETMOVETO_ENTITY_NOT_IN_NETWORK_CANNOT_MOVE, "Netmoveto entity not in network cannot move" },
		{ ERROR_NETMOVETO_NO_DEST, "Netmoveto no dest" },
		{ ERROR_NETRELEASE_NOT_POSSESS, "Netrelease not possess" },
		{ ERROR_NRAP_PORT_CAN_BE_CONNECTED_WITH_NRPP_PORT_ONLY, "Nrap port can be connected with nrpp port only" },
		{ TOSTR_IDLE, "Idle: " },
		{ TOSTR_BUSY, "Busy: " },
		{ ERROR_CAPACITY_NEGATIVE, "Capacity negative" },
		{ ERROR_NETRESPOOL_NO_HOME, "Netrespool no home" },
		{ ERROR_NETRESPOOL_HOME_NOT_IN_GROUP, "Netrespool home not in group: %s, %s" },
		{ ERROR_NETRESPOOL_HOMEPATH_IN_GROUP, "Netrespool homepath in group: %s, %s" },
		{ ERROR_NETRESPOOL_PATH_NOT_IN_NODE, "Netrespool path not in node: %s" },
		{ ERROR_NRPP_PORT_CAN_BE_CONNECTED_WITH_NRAP_PORT_ONLY, "Nrpp port can be connected with nrap port only" },
		{ ERROR_NETRESPOOL_CAN_ONLY_BE_CONNECTED_TO_ONE_NETWORK, "Netrespool can only be connected to one network" },
		{ TOSTR_TIMEOUT, "Timeout: " },
		{ TOSTR_PREEMPTION, "Preemption: " },
		{ NETSEIZE_TOSTR_SEND_SEIZED, "Send seized: " },
		{ NETSEIZE_TOSTR_SEND_SEIZED_TO, "Send seized to: " },
		{ NETSEIZE_TOSTR_ATTACH_SEIZED, "Attach seized: " },
		{ TOSTR_OUTTIMEOUT, "Outtimeout: " },
		{ TOSTR_OUTPREEMPTED, "Outpreempted: " },
		{ NETSEIZE_TOSTR_QUEUE_CONTAINS, "Queue contains: " },
		{ ERROR_NETSENDTO_ENTITY_NO_IN_NETWORK, "Netsendto entity no in network" },
		{ NETSENDTO_TYPE_DEST_INVALID, "Netsendto type dest invalid: %s" },
		{ ERROR_NETSENDTO_NO_DEST_NODE, "Netsendto no dest node" },
		{ ERROR_NETSENDTO_NOT_POSSESS, "Netsendto not possess" },
		{ TOSTR_DESTINATION, "Destination: " },
		{ ERROR_NETSENDTO_INTERNAL_UNKNOWN_ARRIVAL_NOTIFICATION, "Netsendto internal unknown arrival notification" },
		{ NETSENDTO_TYPE_DEST_NODE, "node" },
		{ NETSENDTO_TYPE_DEST_ENTITY, "entity" },
		{ NETSENDTO_TYPE_DEST_RESOURCE, "resource unit" },
		{ NETSENDTO_TYPE_DEST_RESOURCE_HOME, "home of resource unit" },
		{ ERROR_NETSTORAGE_PUT_OCCUPIED, "Netstorage put occupied: %s, %s, %s" },
		{ ERROR_NETSTORAGE_REMOVE, "Netstorage remove: %s, %s, %s, %s" },
		{ ERROR_NETSTORAGE_RESERVE, "Netstorage reserve: %s, %s, %s, %s" },
		{ ERROR_NETSTORAGE_RELEASE, "Netstorage release: %s, %s, %s, %s" },
		{ NETSTORAGE_TOSTR_POSITIONS_ROW, "Positions row: " },
		{ NETSTORAGE_TOSTR_LEVELS, "Levels: " },
		{ NETSTORAGE_TOSTR_RESERVED_CELLS, "Reserved cells: " },
		{ NETSTORAGE_TOSTR_ENTITIES, " entities" },
		{ ERROR_NETSTORAGE_AISLE_INTERSECTS_ENTRY_NODE, "Netstorage aisle intersects entry node" },
		{ ERROR_NETSTORAGE_NO_AISLE, "Netstorage no aisle" },
		{ ERROR_PARAMETER_IS_NOT_SPECIFIED, "Parameter is not specified: %s" },
		{ ERROR_NETSTORAGE_ENTRY1_NOT_IN_GROUP, "Netstorage entry1 not in group: %s" },
		{ ERROR_NETSTORAGE_ENTRY2_NOT_IN_GROUP, "Netstorage entry2 not in group: %s" },
		{ ERROR_NETSTORAGE_AISLE_NOT_IN_GROUP, "Netstorage aisle not in group: %s" },
		{ ERROR_NETSTORAGE_NO_POSITIONS, "Netstorage no positions" },
		{ ERROR_NO_INFO_ABOUT_ENTITY, "No info about entity: %s" },
		{ ERROR_STORAGE_NULL, "Storage null" },
		{ ERROR_NETSTORPICK_NO_ENTITY, "Netstorpick no entity: %s" },
		{ NETSTORAGE_TOSTR_RESOURCES, "Resources: " },
		{ NETSTORAGE_TOSTR_RESOURCES_USED, "used" },
		{ NETSTORAGE_TOSTR_RESOURCES_NOT_USED, "not used" },
		{ NETSTORAGE_TOSTR_DELAY, "Delay: " },
		{ NETSTORAGE_TOSTR_DELAY_ON, "on" },
		{ NETSTORAGE_TOSTR_DELAY_OFF, "off" },
		{ NETSTORAGE_TOSTR_SEIZE_QUEUE_CONTAINS, "Seize queue contains: " },
		{ NETSTORAGE_TOSTR_MOVING_ENTITIES, "Moving entities: " },
		{ NETSTORAGE_TOSTR_DELAY_CONTAINS, "Delay contains: " },
		{ ERROR_NETSTORPUT_NO_EMPTY_CELLS, "Netstorput no empty cells: %s" },
		{ NETSTORPUT_TOSTR_CELL_TO_PUT, "Cell to put: " },
		{ NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST, "closest free cell " },
		{ NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST_FRONT, "to the front entry\n" },
		{ NETSTORPUT_TOSTR_CELL_TO_PUT_CLOSEST_BACK, "to the back entry\n" },
		{ NETSTORPUT_TOSTR_CELL_TO_PUT_SPECIFIED_EXPLICITLY, "specified explicitly\n" },
		{ ERROR_OUT_PORT_CAN_BE_CONNECTED_WITH_IN_PORT_ONLY, "Out port can be connected with in port only" },
		{ OUTPORTPUSH_TOSTR_READY, "\n%s entities are ready to leave" },
		{ OUTPORTPUSH_TOSTR_ERROR_TIME_SPENT_POSITIVE, "\nerror: entities spent time in the port" },
		{ ERROR_ENTITY_WASNOT_ABLE_TO_LEAVE_NOT_CONNECTED_PORT, "Entity wasnot able to leave not connected port" },
		{ ERROR_ENTITY_WASNOT_ABLE_TO_LEAVE_PORT, "Entity wasnot able to leave port" },
		{ ERROR_PICKUP_NO_QUEUE, "Pickup no queue" },
		{ ERROR_PICKUP_ONLY_QUEUE_SUPPORTED, "Pickup only queue supported" },
		{ PICKUP_TOSTR_INPICKUP, "Inpickup: " },
		{ QUEUE_INTERNAL_ERROR1, "Internal error: the entity was not found in the queue" },
		{ TOSTR_LENGTH, "Length: " },
		{ TOSTR_WITH_TIMEOUT, " with timeout)" },
		{ ERROR_RELEASE_NO_RESOURCE_POOL, "Release no resource pool" },
		{ ERROR_RELEASE_INVALID_MODE, "Release invalid mode: %s" },
		{ TOSTR_DEFAULT_RESOURCE_POOL, "Default resource pool: " },
		{ ERROR_RESACCESSPORT_CAN_BELONG_TO_SEIZE_OR_RELEASE_ONLY, "Resaccessport can belong to seize or release only" },
		{ ERROR_RAP_CAN_ONLY_BE_CONNECTED_TO_RPP, "Rap can only be connected to rpp" },
		{ ERROR_RESACCESSPORT_CAN_BE_CONNECTED_TO_RESPOOL_ONLY, "Resaccessport can be connected to respool only" },
		{ ERROR_RESPOOL_RELEASE_ENTITY_WO_UNITS, "Respool release entity wo units" },
		{ ERROR_RESPOOL_RELEASE_QUANTITY, "Respool release quantity: %s" },
		{ ERROR_RESPOOL_GET_UNIT, "Respool get unit" },
		{ RESPOOL_TOSTR_UNITS, "Units: " },
		{ RESPOOL_TOSTR_UNITS_INDIVIDUAL, "individual" },
		{ RESPOOL_TOSTR_UNITS_IDENTICAL, "identical" },
		{ TOSTR_PRIORITIES, "Priorities: " },
		{ ERROR_INVALID_PARAMETER_VALUE, "Invalid parameter value: %s, %s" },
		{ ERROR_RESPOOLPORT_CAN_BE_CONNECTED_TO_RESOURCEACCESSPORT, "Respoolport can be connected to resourceaccessport: %s" },
		{ RESOURCE_UNIT_TOSTR, "Unit of %s: %s, utilization %s" },
		{ RESOURCE_UNIT_TOSTR_BUSY, "busy" },
		{ RESOURCE_UNIT_TOSTR_IDLE, "idle" },
		{ RESOURCEUNITAGGREGATED_TOSTR, "Units of %s: %s" },
		{ ERROR_RESTRICTEDAREAEND_NO_START, "Restrictedareaend no start" },
		{ RESTRICTEDAREA_TOSTR_ENTITIES_INSIDE, "Entities inside: " },
		{ ERROR_SEIZE_NO_RESOURCE_POOL, "Seize no resource pool" },
		{ SELECTOUT_TOSTR_OUTT, "outT: " },
		{ SELECTOUT_TOSTR_OUTF, "outF: " },
		{ SELECTOUT5_OUT0, "out0: " },
		{ SELECTOUT5_OUT3, "out3: " },
		{ SELECTOUT5_OUTD, "outD: " },
		{ TOSTR_QUEUE_CAPACITY, "Queue capacity: " },
		{ ASSEMBLER_TOSTR_DC, "Dc: " },
		{ SOURCE_TOSTR_ARRIVAL_TYPE, "Arrivals defined by: " },
		{ SOURCE_TOSTR_R, "rate\nRate: " },
		{ SOURCE_TOSTR_IT, "interarrival time\n" },
		{ SOURCE_TOSTR_RT, "rate table\n" },
		{ SOURCE_TOSTR_AT, "arrival table\n" },
		{ SOURCE_TOSTR_M, "manual calls of inject()\n" },
		{ SOURCE_TOSTR_RS, "rate schedule\n" },
		{ SOURCE_TOSTR_AS, "arrival schedule\n" },
		{ SOURCE_TOSTR_MAX_ARR, "Maximum arrivals: " },
		{ SOURCE_WRONG_ARRIVAL_TYPE, "Source wrong arrival type: %s" },
		{ SPLIT_TOSTR_OUTCOPY, "Outcopy: " },
		{ TIMEMEASURESTART_TOSTR_TIME_DISTR, "Time distribution: " },
		{ ERROR_TIME_MEASURE_ENTITY_NOT_FROM_START_OBJECT, "Time measure entity not from start object" },
		{ ERROR_TIME_MEASURE_NO_START, "Time measure no start" },
		{ TIMEMEASURE_TOSTR_THE_MAP_CONTAINS, "Entities measured now: %s\n" },
		{ ERROR_TIME_MEASURE_START_ENTITY_ALREADY, "Time measure start entity already" },
		{ WARNING_3D_LIBRARIES_REQUIRED_NOT_FOUND, "Warning: the libraries required for 3D animation were not found" },
	};

	/**
	 * ListResourceBundle calls this to fill its lookup table the first time a key is requested.
	 */
	@Override
	protected Object[][] getContents() {
		// Returns the field itself rather than a copy, so the table's rows are shared with the
		// caller.
		return contents;
	}

	/**
	 * The text of the key for the default locale; the key itself when no bundle has it.
	 */
	public static String get(String key) {
		// getString throws MissingResourceException when no bundle in the chain has the key.
		// getBundle throws the same exception when it finds no bundle for the base name, so this
		// one catch covers both cases.
		try {
			// The base name is the class's fully qualified name, so getBundle looks for
			// locale-specific bundles of that name for Locale.getDefault() and falls back to this
			// class. Through the parent chain, a key missing from a localized bundle resolves to
			// the English text here. ResourceBundle caches loaded bundles, so repeated calls do
			// not rebuild the table.
			return ResourceBundle.getBundle(Messages.class.getName()).getString(key);
		} catch (MissingResourceException e) {
			// Returning the key keeps reporting going: get("NO_SUCH_KEY") gives "NO_SUCH_KEY". A
			// null key is not covered, because getString throws NullPointerException for it and
			// that is not caught here.
			return key;
		}
	}

	/**
	 * The text of the key with the arguments filled in.
	 */
	public static String format(String key, Object... args) {
		// String.format uses the default locale and fills the %s placeholders left to right:
		// format(ERROR_NEGATIVE_DELAY_TIME, -1.5) gives "Negative delay time: -1.5". Too few
		// arguments throw MissingFormatArgumentException, and extra ones are ignored. If get fell
		// back to the key name, which has no %, the key is returned as is.
		return String.format(get(key), args);
	}
}
