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
		RATE, INTERARRIVAL_TIME, RATE_SCHEDULE, ARRIVAL_SCHEDULE, MANUAL;

		public String getName() {
			return Messages.ArrivalType.valueOf(name()).getMessage();
		}

		/** The arrival type of the Process Modeling source that makes the pedestrians. */
		public com.miremex.libraries.processmodeling.Source.ArrivalType toSourceArrivalType() {
			return com.miremex.libraries.processmodeling.Source.ArrivalType.valueOf(name());
		}
	}

	public enum LocationType {
		POINT, LINE, AREA, NODE
	}

	public enum GroupingMode {
		SIZE_REACHED, TIMEOUT, TIME_GAP, CUSTOM;

		public String getName() {
			return Messages.StopCondition.valueOf(name()).getMessage();
		}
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
		INDIVIDUAL_SERVING, ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE, ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;

		public String getName() {
			return Messages.ServiceGroupBehavior.valueOf(name()).getMessage();
		}

		/** The type of the service markup's group behavior (SERVICE_GROUP_ and this name). */
		public static ServiceGroupBehaviorType fromBehavior(com.miremex.engine.markup.ServiceGroupBehavior behavior) {
			return valueOf(behavior.name().substring("SERVICE_GROUP_".length()));
		}
	}

	public enum ServiceType {
		POINT, PASSAGE
	}

	public enum QueueType {
		PATH_PM, PATH_SFM, AREA, MANUAL
	}

	public enum QueueChoicePolicy {
		SHORTEST_QUEUE, CLOSEST_QUEUE, CUSTOM;

		public String getName() {
			return Messages.QueueChoicePolicy.valueOf(name()).getMessage();
		}
	}

	public enum ExceededQueueLinePolicy {
		EXTEND_QUEUE_TO_THE_FREE_SPACE, CROWD_ROUND_AT_THE_QUEUE_END
	}

	public enum EscalatorChoicePolicy {
		CLOSEST, CLOSEST_QUEUE, CUSTOM;

		/** The shown name; the message keys have none for CLOSEST, which shows as it is named. */
		public String getName() {
			return this == CLOSEST ? name() : Messages.EscalatorChoicePolicy.valueOf(name()).getMessage();
		}
	}

	public enum AttractorChoice {
		FREE, RANDOM, NONE, CUSTOM;

		public String getName() {
			return Messages.AttractorChoice.valueOf(name()).getMessage();
		}
	}

	public enum PathChoice {
		AUTO, CUSTOM
	}

	public enum DelayType {
		TIMEOUT, MANUAL;

		public String getName() {
			return Messages.DelayType.valueOf(name()).getMessage();
		}

		/** The type of the Process Modeling delay that keeps the pedestrians. */
		public com.miremex.libraries.processmodeling.Delay.Type toDelayType() {
			return com.miremex.libraries.processmodeling.Delay.Type.valueOf(name());
		}
	}

	public enum DelayStartsWhen {
		SINCE_ENTER_BLOCK, SINCE_BEGIN_WAIT, SINCE_MANUAL_CALL;

		public String getName() {
			return Messages.DelayStartsWhen.valueOf(name()).getMessage();
		}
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
