/*
 * Gives every message, element name and option constant of the pedestrian blocks a text key, and
 * resolves that key through PedResourceBundle. Each enum constructor stores the string it gets
 * from nextId, and getMessage or formatMessage pass that string on, so the text a constant shows
 * depends on the number it drew. The only mutable state is the counter. Keys are plain decimal
 * strings that hold no enum name, so the shared counter alone keeps them apart across enums.
 */
package com.miremex.libraries.pedestrian;

/**
 * Holds the message-key enums; every constant in every nested enum draws its key from the one
 * shared counter below.
 */
final class Messages {
    /**
     * Shared by all nested enums, so keys are unique across the whole class, not just within one
     * enum.
     */
    private static int idCounter = 0;

    /**
     * Returns the current value and then increments it, so the first call yields "0", the next
     * "1", and so on.
     */
    static String nextId() {
        // Only the enum constant constructors in this class call this, and each constructor runs
        // once while its enum is initialized, so each constant draws one value. The first call
        // also initializes Messages itself, which sets the counter to 0 before it is read.
        return String.valueOf(idCounter++);
    }

    /**
     * Each nested enum is initialized on first use, so its keys depend on which enum the JVM
     * initializes first. Within one enum they follow declaration order. For example, if this enum
     * is initialized first, its 18 constants take "0" to "17" and the next enum starts at "18".
     */
    enum ElevatorMessage {
        /**
         * Inserting, removing or reordering a constant shifts the key of every constant built
         * after it, including those of enums initialized later.
         */
        RESTRICTED_AREAS_ARE_USED_WITH_GROUPS(nextId()),
        LEVELS_IN_MAY_CONTAIN_ERROR_AND_HAVE_THE_SAME_Z_COORDINATE(nextId()),
        AGENTS_THAT_ARE_SPECIFIED_AS_FLOORS_FOR_THE_ELEVATOR_HAVE_DIFFERENT_SCALE_THAT_MAY_CAUSE_ERRORS_CONSIDER_USING_THE_SAME_SCALE(nextId()),
        ELEVATOR_IS_MOVING_AND_CANNOT_DROP_OFF_PASSENGERS(nextId()),
        PED_IS_ALREADY_BEING_DROPPED_OFF(nextId()),
        ELEVATOR_IS_MOVING_AND_CANNOT_PICK_UP_PASSENGERS(nextId()),
        PED_IS_ALREADY_BEING_PICKED_UP(nextId()),
        ELEVATOR_BECAME_IDLE_WHILE_AGENTS_STILL_INSIDE(nextId()),
        ELEVATOR_WON_T_BE_USED_PEDESTRIAN_IS_ALREADY_LOCATED_ON_THE_TARGET_LEVEL(nextId()),
        PEDESTRIAN_ID_ENTERED_UNAVAILABLE_RESITRICTED_AREA_AT_ELEVATOR_EXIT(nextId()),
        PEDESTRIAN_ID_CANNOT_ENTER_RESITRICTED_AREA_AT_ELEVATOR_EXIT(nextId()),
        ELEVATOR_ALREADY_ON_TARGET_FLOOR(nextId()),
        ELEVATOR_CANNOT_PICKUP_PART_OF_THE_GROUP(nextId()),
        ELEVATOR_CANNOT_DROPOFF_PART_OF_THE_GROUP(nextId()),
        ELEVATOR_IGNORES_RESTRICTED_AREAS_AT_EXIT(nextId()),
        CANNOT_CHANGE_ELEVATOR_DOOR_AVAILABILITY(nextId()),
        ELEVATOR_CANNOT_CANCEL_ALL(nextId()),
        ELEVATOR_PED_CANNOT_ENTER_RESTRICTED_AREA(nextId())
        ;
        /**
         * Set once in the constructor; getKey, getMessage and formatMessage all read this same
         * string, so a constant keeps its key for as long as the class is loaded.
         */
        private final String key;

        ElevatorMessage(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        /**
         * Looks up the text registered in PedResourceBundle under this constant's numeric key.
         */
        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }

        /**
         * Passes messageArgs with the key to PedResourceBundle for formatting into the looked-up
         * text.
         */
        @Deprecated
        public String formatMessage(Object... messageArgs) {
            return PedResourceBundle.formatMessage(key, messageArgs);
        }
    }

    /**
     * Keys continue from the shared counter after the enums initialized earlier, so they are never
     * "0"-based unless this enum is initialized first.
     */
    enum ElementName {
        /**
         * Worked example: if ElevatorMessage was initialized before this enum and no other enum
         * was, its 18 draws leave the counter at 18, so AREA_DESCRIPTOR gets "18" and the 29th
         * constant, WAIT_TOUCH_TOLERANCE, gets "46".
         */
        AREA_DESCRIPTOR(nextId()),
        AREA_DESCRIPTOR_MAXIMUM_SPEED(nextId()),
        AREA_DESCRIPTOR_SPEED_FACTOR(nextId()),
        AREA_DESCRIPTOR_THROUGHPUT(nextId()),
        AREA_DESCRIPTOR_MOVING_SPEED(nextId()),
        CHANGE_GROUND(nextId()),
        DENSITY_MAP(nextId()),
        ENTER(nextId()),
        ENTER_GROUPS(nextId()),
        EXIT(nextId()),
        GO_TO(nextId()),
        GROUP_ASSEMBLE(nextId()),
        GROUP_CHANGE_FORMATION(nextId()),
        GROUP_DISASSEMBLE(nextId()),
        SERVICE(nextId()),
        ESCALATOR(nextId()),
        ELEVATOR(nextId()),
        SETTINGS(nextId()),
        SETTINGS_SD(nextId()),
        SINK(nextId()),
        SOURCE(nextId()),
        SOURCE_GROUPS(nextId()),
        SOURCE_ARRIVAL(nextId()),
        SOURCE_ARRIVAL_RATE(nextId()),
        SOURCE_MAXIMUM_ARRIVALS(nextId()),
        WAIT(nextId()),
        WAIT_DELAY_STARS_WHEN(nextId()),
        WAIT_CAPACITY(nextId()),
        WAIT_TOUCH_TOLERANCE(nextId()),
        ;
        private final String key;

        ElementName(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        /**
         * The text is looked up by the number alone, so it follows the key drawn at
         * initialization, not the constant's name or ordinal.
         */
        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }

        public String formatMessage(Object... messageArgs) {
            return PedResourceBundle.formatMessage(key, messageArgs);
        }
    }

    /**
     * Public option enums use the same counter scheme, so their keys also depend on initialization
     * order.
     */
    public enum ServiceGroupBehavior {
        /**
         * Continuing the example, after ElevatorMessage and ElementName the counter stands at 47,
         * so these three constants would take "47", "48" and "49"; if this enum were initialized
         * first, they would take "0" to "2".
         */
        INDIVIDUAL_SERVING(nextId()),
        ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE(nextId()),
        ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA(nextId());

        private String key;

        ServiceGroupBehavior(String key) {
            this.key = key;
        }

        /**
         * Package-private, so code outside this package reaches the key only through the text that
         * getMessage returns.
         */
        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }

    public enum QueueChoicePolicy {
        SHORTEST_QUEUE(nextId()),
        CLOSEST_QUEUE(nextId()),
        /**
         * Constants with the same name, such as CUSTOM here and in StopCondition, ScaleType and
         * AttractorChoice, each call nextId separately, so their keys differ and their texts are
         * looked up separately.
         */
        CUSTOM(nextId());

        private String key;

        QueueChoicePolicy(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }

    /**
     * Five keys are drawn one after another in declaration order; the first is the total count of
     * constants in all enums initialized before this one.
     */
    enum ErrorMessage {
        ERROR_PLE_BLOCK_COUNT(nextId()),
        ERROR_PLE_UNSUPPORTED_BLOCKS(nextId()),
        ERROR_PLE_BLOCK_TOTAL_COUNT(nextId()),
        ERROR_PLE_SIMULATION_TIME(nextId()),
        ERROR_NOT_AVAILABLE(nextId()),
        ;
        private String key;

        ErrorMessage(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }

        public String formatMessage(Object... messageArgs) {
            return PedResourceBundle.formatMessage(key, messageArgs);
        }
    }

    /**
     * As in ErrorMessage and ScaleType, the list ends with a comma before the semicolon; that
     * comma adds no constant and draws no key.
     */
    enum StopCondition {
        SIZE_REACHED(nextId()),
        TIMEOUT(nextId()),
        TIME_GAP(nextId()),
        CUSTOM(nextId()),
        ;
        private String key;

        StopCondition(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }

    /**
     * Reordering SWARM, CHAIN and FRONT changes both their ordinals and which of the three
     * consecutive keys each one receives.
     */
    public enum GroupFormation {
        SWARM(nextId()),
        CHAIN(nextId()),
        FRONT(nextId());

        private String key;

        GroupFormation(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }

    public enum EscalatorChoicePolicy {
        CLOSEST_QUEUE(nextId()),
        CUSTOM(nextId());

        private String key;

        EscalatorChoicePolicy(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }

    /**
     * Keys here follow the same rule: declaration order within the enum, offset by whatever the
     * counter reached before this enum was initialized.
     */
    enum ValidationMessage {
        /**
         * The largest enum after ElementName: 23 constants, so it moves the counter forward by 23
         * and takes a block such as "0" to "22" when it is initialized first.
         */
        PARAMETER_IS_NOT_SPECIFIED(nextId()),
        PARAMETER_MUST_BE_GREATHER_THAN(nextId()),
        PARAMETER_SHOULD_NOT_BE(nextId()),
        PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY(nextId()),
        PARAMETER_SHOULD_BE_IN_RANGE(nextId()),
        MORE_THAN_ONE_SETTINGS_ON_DIAGRAM(nextId()),
        UNREACHABLE_TARGET(nextId()),
        POINT_IS_OUT_OF_GROUND_BOUNDS(nextId()),
        ARGUMENT_IS_NULL(nextId()),
        ELEMENT_DOES_NOT_BELONG_TO(nextId()),
        PATHWAY_LOCATED_DIFFERENT_GROUND(nextId()),
        QUEUE_ARE_NOT_SPECIFIED_FOR_SERVICES(nextId()),
        PED_INSIDE_ELEVATOR(nextId()),
        INVALID_TIMEOUT_FOR_PED(nextId()),
        ELEVATOR_CANNOT_SERVE_LEVEL(nextId()),
        ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_DROP_OFF_PASSENGERS(nextId()),
        CANNOT_DROPOFF_PEDESTRIAN_IS_NOT_INSIDE_THE_ELEVATOR(nextId()),
        NO_AVAILABLE_DOORS_FOR_ELEVATOR_AT_LEVEL(nextId()),
        ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_MOVE(nextId()),
        ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_PICK_UP_PASSENGERS(nextId()),
        CANNOT_PICKUP_PEDESTRIAN_NOT_FOUND_IN_WAITING_QUEUE(nextId()),
        ELEVATOR_CANNOT_TRANSFER_A_GROUP_OF_THIS_SIZE(nextId()),
        QUEUE_IS_NOT_FOUND_IN_SERVICE(nextId()),
        ;
        private final String key;

        ValidationMessage(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }

        public String formatMessage(Object... messageArgs) {
            return PedResourceBundle.formatMessage(key, messageArgs);
        }
    }

    enum ScaleType {
        LINEAR(nextId()),
        LOGARITHMIC(nextId()),
        CUSTOM(nextId()),
        ;
        private String key;

        ScaleType(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }

    /**
     * If the counter stood at 100 when this enum is initialized, TIMEOUT would get "100" and
     * MANUAL "101"; the values depend only on how many draws came before.
     */
    public enum DelayType {
        TIMEOUT(nextId()),
        MANUAL(nextId());

        private String key;

        DelayType(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }

    public enum DelayStartsWhen {
        SINCE_ENTER_BLOCK(nextId()),
        SINCE_BEGIN_WAIT(nextId()),
        SINCE_MANUAL_CALL(nextId());

        private String key;

        DelayStartsWhen(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }

    /**
     * Four keys in declaration order, so NONE holds the smallest of the four and CUSTOM the
     * largest, whatever the offset.
     */
    public enum AttractorChoice {
        NONE(nextId()),
        RANDOM(nextId()),
        FREE(nextId()),
        CUSTOM(nextId());

        private String key;

        AttractorChoice(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }

    public enum AssemblingMode {
        BY_CONDITIONS(nextId()),
        BY_MATCHING(nextId());

        private String key;

        AssemblingMode(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }

    /**
     * The 15 enums here hold 109 constants in all. Once every enum has been initialized, one after
     * another, the keys in use run from "0" to "108" whatever the order was; the order changes
     * only which enum owns which block.
     */
    public enum ArrivalType {
        RATE(nextId()),
        INTERARRIVAL_TIME(nextId()),
        RATE_SCHEDULE(nextId()),
        ARRIVAL_SCHEDULE(nextId()),
        MANUAL(nextId());

        private String key;

        ArrivalType(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        public String getMessage() {
            return PedResourceBundle.getMessage(key);
        }
    }
}
