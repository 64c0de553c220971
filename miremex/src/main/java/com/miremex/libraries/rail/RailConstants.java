/*
 * Holds constant types for the rail library: plain option enums for targets, routes, exits,
 * locations, distances, acceleration and blocked-track handling. FirstArrivalMode and ArrivalType
 * each wrap the matching constant of the process-modeling Source block, which getSource exposes.
 */
package com.miremex.libraries.rail;

import com.miremex.libraries.processmodeling.Source;

/*******************************************************************************************************************************************
 * constants <b>public</b>
 ******************************************************************************************************************************************/
public class RailConstants {

	/**
	 * A compile-time flag that is fixed to false.
	 */
	static final boolean DEBUG_ENABLED = false;

	enum StartupConfiguration {
		STARTUP_CONFIGURATION
	}

	public enum TargetType {
		TARGET_NOT_SPECIFIED,
		TARGET_AT_TRACK_OFFSET,
		TARGET_AT_POINT_ON_TRACK
	}

	public enum RouteType {
		ROUTE_NOT_SPECIFIED,
		ROUTE_LIST_OF_TRACKS,
		ROUTE_AUTO
	}

	public enum ReasonOfExit {
		EXIT_AT_TARGET, EXIT_HIT, EXIT_YARD
	}

	public enum LocationType {
		TRACK_OFFSET, POSITION_ON_TRACK
	}

	/**
	 * Each constant carries the Source first-arrival mode of the same name, passed in by its
	 * constructor.
	 */
	public enum FirstArrivalMode {
		AFTER_TIMEOUT(Source.AFTER_TIMEOUT),
		AT_START(Source.AT_START),
		AT_TIME(Source.AT_TIME);

		private Source.FirstArrivalMode source;

		FirstArrivalMode(Source.FirstArrivalMode sFAM) {
			source = sFAM;
		}

		Source.FirstArrivalMode getSource() {
			return source;
		}
	}

	public enum DistanceIs {
		DISTANCE_IS_TRAVELED_BY_TRAIN, DISTANCE_IS_FROM_SWITCH_TO_TRAIN_TAIL
	}

	public enum AccelerationOptions {
		ACCELERATE_YES, ACCELERATE_NO, ACCELERATE_CONDITION
	}

	public enum BlockedTrackHandling {
		STOP_AT_SWITCH, RECALCULATE_ROUTE
	}

	/**
	 * Each constant maps one to one onto the Source arrival type of the same name.
	 */
	public enum ArrivalType {
		INTERARRIVAL_TIME(Source.INTERARRIVAL_TIME),
		ARRIVAL_SCHEDULE(Source.ARRIVAL_SCHEDULE),
		DATABASE_ARRIVAL_TABLE(Source.DATABASE_ARRIVAL_TABLE),
		MANUAL(Source.MANUAL);

		private Source.ArrivalType source;

		ArrivalType(Source.ArrivalType sAT) {
			source = sAT;
		}

		Source.ArrivalType getSource() {
			return source;
		}
	}


}
