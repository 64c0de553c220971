package com.miremex.engine.markup;

import com.miremex.engine.SpeedUnits;

/**
 * The kinds of road signs a stop line can carry ({@link RoadSignType}); a stop line holds at
 * most one sign of each kind, keyed by its class.
 */
final class RoadSignTypeFactory {

	static final Class<SpeedLimitSign> SPEED_LIMIT = SpeedLimitSign.class;
	static final Class<YieldSign> YIELD = YieldSign.class;
	static final Class<EndOfSpeedLimitSign> END_OF_SPEED_LIMIT = EndOfSpeedLimitSign.class;

	private RoadSignTypeFactory() {
	}

	static final class SpeedLimitSign implements RoadSignType {

		private static final long serialVersionUID = 2411916853021367427L;

		/** meters per second */
		private final double speedLimit;

		SpeedLimitSign(double speedLimitMps) {
			this.speedLimit = speedLimitMps;
		}

		double getSpeedLimit(SpeedUnits units) {
			return SpeedUnits.MPS.convertTo(speedLimit, units);
		}
	}

	static final class YieldSign implements RoadSignType {

		private static final long serialVersionUID = -4375908126518093554L;

		static final YieldSign INSTANCE = new YieldSign();

		private Object readResolve() {
			return INSTANCE;
		}
	}

	static final class EndOfSpeedLimitSign implements RoadSignType {

		private static final long serialVersionUID = 8106279551931874390L;

		static final EndOfSpeedLimitSign INSTANCE = new EndOfSpeedLimitSign();

		private Object readResolve() {
			return INSTANCE;
		}
	}
}
