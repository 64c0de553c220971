package com.miremex.libraries.road;

import com.miremex.libraries.processmodeling.Source;

/**
 * Shared numeric constants. Names repeat the value, and the suffixes only keep equal values apart.
 * VALUE_100, VALUE_100_2 and VALUE_100_3 are all 100.0, so changing one leaves the others
 * unchanged.
 */
public class RoadTrafficLibraryConstants {
  static final double VALUE_0_POINT_3 = 0.3;
  static final double VALUE_0_POINT_25 = 0.25;
  static final double VALUE_250 = 250.0;
  static final int INT_5 = 5;
  static final int INT_3 = 3;
  static final double VALUE_180 = 180.0;
  static final double VALUE_1 = 1.0;
  static final double VALUE_3 = 3.0;
  static final double VALUE_100 = 100.0;
  static final double VALUE_100_2 = 100.0;
  static final double VALUE_100_3 = 100.0;
  static final double VALUE_10 = 10.0;
  static final double VALUE_5 = 5.0;
  static final double VALUE_2 = 2.0;
  static final double VALUE_10_2 = 10.0;
  static final double VALUE_5_2 = 5.0;
  static final double VALUE_1_POINT_9 = 1.9;
  static final double VALUE_2_POINT_8 = 2.8;
  static final double VALUE_4 = 4.0;
  static final double VALUE_60 = 60.0;
  static final double VALUE_0_POINT_8 = 0.8;
  static final double VALUE_1_2 = 1.0;
  static final double VALUE_3_2 = 3.0;
  static final double VALUE_1_3 = 1.0;
  static final double VALUE_20 = 20.0;
  static final double VALUE_250_2 = 250.0;
  static final double VALUE_1_4 = 1.0;
  static final double VALUE_1_5 = 1.0;
  static final double VALUE_0 = 0.0;
  static final double VALUE_60_2 = 60.0;
  static final double VALUE_60_3 = 60.0;
  static final double VALUE_0_POINT_06 = 0.06;
  static final double VALUE_0_POINT_1 = 0.1;
  static final double VALUE_3_3 = 3.0;
  static final double VALUE_10_3 = 10.0;
  static final int INT_60 = 60;
  static final double VALUE_2_2 = 2.0;
  static final double VALUE_3_4 = 3.0;
  static final double VALUE_5_3 = 5.0;
  static final double VALUE_3_5 = 3.0;
  static final double VALUE_2_3 = 2.0;
  /**
   * The literal is what 1.0 / 3 prints, so it equals that division as a double, and 3 * ONE_THIRD
   * is exactly 1.0.
   */
  static final double ONE_THIRD = 0.3333333333333333;
  static final double VALUE_20_2 = 20.0;
  static final double VALUE_10000 = 10000.0;
  static final double VALUE_0_POINT_1_2 = 0.1;
  static final int INT_5_2 = 5;
  static final double VALUE_2_4 = 2.0;
  static final double VALUE_6 = 6.0;
  static final double VALUE_20_3 = 20.0;
  static final double VALUE_0_POINT_5 = 0.5;
  static final double VALUE_5_4 = 5.0;

  /**
   * Throwing here blocks instantiation even through reflection. The class only holds constants and
   * nested types.
   */
  private RoadTrafficLibraryConstants() {
    throw new UnsupportedOperationException();
  }

  enum StartupStage {
    STARTUP_CONFIGURATION
  }

  /**
   * Defines possible types of arrivals to the, so-called, traffic source
   */
  public enum ArrivalType {
    /**
     * Entities are created with the specified interarrival time.
     */
    INTERARRIVAL_TIME(Source.INTERARRIVAL_TIME),

    /**
     * Arrivals to the block can be specified in terms of mapping of the model time into
     * time points when entities arrive.
     */
    ARRIVAL_SCHEDULE(Source.ARRIVAL_SCHEDULE),

    /**
     * Entities can be created from the database table - data source.
     */
    DATABASE_ARRIVAL_TABLE(Source.DATABASE_ARRIVAL_TABLE),

    /**
     * Arrivals are specified by calling <i>inject</i> function on this block
     * (typically, within other blocks <i>action</i> field) or directly from the
     * simulation experiment (typically, from a button in a GUI).
     */
    MANUAL(Source.MANUAL),

    /**
     * Entities are created according to the rate, specified in the block properties.
     */
    RATE(Source.RATE),


    /**
     * Entities are created according to a rate schedule, specified in the block properties.
     */
    RATE_SCHEDULE(Source.RATE_SCHEDULE);

    /**
     * Set once per constant. Each constant maps to the Source constant of the same name.
     */
    private Source.ArrivalType sourceType;

    ArrivalType(Source.ArrivalType sourceType) {
      this.sourceType = sourceType;
    }


    /**
     * Package-private, so the translation to Source.ArrivalType is visible only inside this
     * package.
     */
    Source.ArrivalType getSourceType() {
      return sourceType;
    }
  }

  /**
   * Defines possible types of destination type for RoadCar.
   */
  public enum CarDestinationType {
    /**
     * Destination is a specified waypoint on the road.
     */
    ROAD,
    /**
     * Destination is specified parking lot.
     */
    PARKING_LOT,

      /**
       * Declaration order fixes ordinal(). Values inserted before existing ones shift the ordinals
       * of the later values.
       */
      STOP_LINE,

      BUS_STOP
  }

  /**
   * Defines possible types of origin type for RoadCar.
   */
  public enum CarOriginType {
    /**
     * Origin is specified waypoint on the road.
     */
    ON_ROAD,

    /**
     * Origin is specified parking lot.
     */
    IN_PARKING_LOT
  }

  /**
   * Defines how elements can determine destination parking in specified parking lot.
   */
  public enum CarParkingLotDestination {
    /**
     * Get the nearest parking to the parking that is given.
     */
    NEAREST,

    /**
     * Get the farthest parking from the parking that is given.
     */
    FARTHEST,

    /**
     * Get random parking.
     */
    RANDOM,

    /**
     * Get specified parking.
     */
    SPECIFIED
  }

  /**
   * Defines destination of RoadCar on the road.
   */
  public enum CarRoadDestination {
    /**
     * Car moves according to it prescription until it reaches the end of forward lane
     * and then disappears from road.
     */
    END_OF_FORWARD_LANE,

    /**
     * Car moves according to it prescription until it reaches the end of backward lane
     * and then disappears from road.
     */
    END_OF_BACKWARD_LANE;
  }

  /**
   * Defines direction of RoadCar on the Road.
   */
  public enum CarRoadDirection {
    /**
     * Car stays in forward lane.
     */
    FORWARD_LANE,

    /**
     * Car go in backward lane.
     */
    BACKWARD_LANE;
  }

    public enum CarStopLineDestinationBehavior {

      /**
       * If car is created on stop line it passes through it.
       */
      PASS_THROUGH_STOP_LINE,

      /**
       * If car is created on stop line it stops before stop line and experience stopping.
       */
      STOP_BEFORE_STOP_LINE
    }

    /**
     * Defines possible situations if RoadCar cannot go to the specified (predefined) destination.
     */
    public enum CarWayNotFoundReason {
      /**
       * Car creates with waypoint (on road at lane or in block's parking).
       */
      WAY_DOES_NOT_EXIST,

      /**
       * Car  could not occupy lane in the right direction because all lanes are occupied.
       */
      COULD_NOT_OCCUPY_APPROPRIATE_LANE,

      /**
       * Car could not find appropriate parking in parking lot.
       */
      COULD_NOT_RESERVE_PARKING_SPACE

    }

    /**
     * Defines the way of determining the lane for car enter on the road or start point.
     */
    public enum LaneSelectionPolicy {
      /**
       * A random lane is chosen between those that have free space.
       */
      RANDOM,

      /**
       * The median lane is determined and the selection is made like for splitter.
       */
      MEDIAN,

      /**
       * The right side is determined and the selection is made like for splitter.
       */
      ROADSIDE,

      /**
       * The explicit lane is determined without processing.
       */
      EXPLICITLY
    }

}
