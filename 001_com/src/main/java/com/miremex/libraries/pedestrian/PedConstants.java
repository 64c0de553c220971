package com.miremex.libraries.pedestrian;

/**
 * The option values of the Pedestrian Library's blocks (how pedestrians arrive, group, queue, are
 * served and chosen among targets) and the distances its geometry checks allow, in meters.
 */
public final class PedConstants {

	/** How far a point may stand outside an area and still count as inside it. */
	public static final double POSITION_TOLERANCE = 0.01;

	/** Added to a pedestrian's radius where its space is reserved. */
	public static final double RADIUS_MARGIN = 0.1;

	/** Added to a pedestrian's radius when its contact with an area is tested. */
	public static final double CONTACT_MARGIN = 0.1;

	private PedConstants() {
	}

	public enum ArrivalType {
		RATE, INTERARRIVAL_TIME, RATE_SCHEDULE, ARRIVAL_SCHEDULE, MANUAL
	}

	public enum LocationType {
		POINT, LINE, AREA, NODE
	}

	public enum GroupingMode {
		SIZE_REACHED, TIMEOUT, TIME_GAP, CUSTOM
	}

	public enum GroupFormation {
		SWARM, CHAIN, FRONT;

		/** The formation's name as the user reads it. */
		public String getName() {
			return Messages.GroupFormation.valueOf(name()).getMessage();
		}
	}

	public enum AssemblingMode {
		BY_MATCHING, BY_CONDITIONS
	}

	public enum ServiceGroupBehaviorType {
		INDIVIDUAL_SERVING, ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE, ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA
	}

	public enum ServiceType {
		POINT, PASSAGE
	}

	public enum QueueType {
		PATH_PM, PATH_SFM, AREA, MANUAL
	}

	public enum QueueChoicePolicy {
		SHORTEST_QUEUE, CLOSEST_QUEUE, CUSTOM
	}

	public enum ExceededQueueLinePolicy {
		EXTEND_QUEUE_TO_THE_FREE_SPACE, CROWD_ROUND_AT_THE_QUEUE_END
	}

	public enum EscalatorChoicePolicy {
		CLOSEST, CLOSEST_QUEUE, CUSTOM
	}

	public enum AttractorChoice {
		FREE, RANDOM, NONE, CUSTOM
	}

	public enum PathChoice {
		AUTO, CUSTOM
	}

	public enum DelayType {
		TIMEOUT, MANUAL
	}

	public enum DelayStartsWhen {
		SINCE_ENTER_BLOCK, SINCE_BEGIN_WAIT, SINCE_MANUAL_CALL
	}

	public enum BehaviorType {
		GO_TO
	}

	/** Keys of the objects the library keeps with the root agent. */
	public enum CustomObjectKeys {
		STARTUP_CONFIGURATION
	}

	/** The same keys under the name some blocks use. */
	public interface CONFIG_KEYS {
		CustomObjectKeys STARTUP_CONFIGURATION = CustomObjectKeys.STARTUP_CONFIGURATION;
	}
}
