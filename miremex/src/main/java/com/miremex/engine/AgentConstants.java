/*
 * Gathers short, unqualified names for values from many enum types, plus a few Class objects, so
 * that a class implementing this interface, or code that statically imports its members, can write
 * SECOND or SIGNAL_RED instead of TimeUnits.SECOND or TrafficLightSignal.SIGNAL_RED. Every field
 * is implicitly public, static and final, and each is initialized by reading the constant it
 * aliases, so an alias and its target are the same object and compare equal with ==. There are no
 * methods and no mutable state. The one ordering rule is that a field initialized from another
 * field of this interface must be declared after that field. Because many names are short and
 * generic, a class that inherits a same-named field from another interface gets an
 * ambiguous-reference compile error when it uses that name unqualified.
 */
package com.miremex.engine;

import com.miremex.engine.markup.AreaAccessRestrictionType;
import com.miremex.engine.markup.ConveyorCustomStationAgentLocation;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorSimpleStationDelayType;
import com.miremex.engine.markup.ConveyorSimpleStationLoadingMode;
import com.miremex.engine.markup.ConveyorSimpleStationProcessingMode;
import com.miremex.engine.markup.ConveyorTurnStationMode;
import com.miremex.engine.markup.ConveyorType;
import com.miremex.engine.markup.DensityMapColorScheme;
import com.miremex.engine.markup.DensityMapDisplayedValue;
import com.miremex.engine.markup.DensityMapType;
import com.miremex.engine.markup.ElevatorDirection;
import com.miremex.engine.markup.ElevatorDoor;
import com.miremex.engine.markup.ElevatorDoorsConfiguration;
import com.miremex.engine.markup.ElevatorMovementMode;
import com.miremex.engine.markup.ElevatorState;
import com.miremex.engine.markup.ElevatorTransferMode;
import com.miremex.engine.markup.EscalatorPedestrianBehavior;
import com.miremex.engine.markup.ExceededQueuePolicy;
import com.miremex.engine.markup.FlowStatisticsDirection;
import com.miremex.engine.markup.JibCraneDrawingType;
import com.miremex.engine.markup.JibCraneMovementMode;
import com.miremex.engine.markup.LiftPlatformDrawingType;
import com.miremex.engine.markup.LiftSelectionMode;
import com.miremex.engine.markup.OverheadCraneDrawingType;
import com.miremex.engine.markup.OverheadCraneGirderDrawingType;
import com.miremex.engine.markup.OverheadCraneMovementMode;
import com.miremex.engine.markup.PalletRackDirection;
import com.miremex.engine.markup.PalletRackType;
import com.miremex.engine.markup.ParkingLotType;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PositionChoiceMode;
import com.miremex.engine.markup.RackOddSingleRackSide;
import com.miremex.engine.markup.RackPlacement;
import com.miremex.engine.markup.RackType;
import com.miremex.engine.markup.RailwaySwitchType;
import com.miremex.engine.markup.RoadDrivingDirection;
import com.miremex.engine.markup.RoadLineStyle;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.markup.RobotEndEffector;
import com.miremex.engine.markup.ServiceGroupBehavior;
import com.miremex.engine.markup.ServiceGroupBehaviorMode;
import com.miremex.engine.markup.ServiceQueueChoicePolicy;
import com.miremex.engine.markup.ServiceWLineType;
import com.miremex.engine.markup.TrafficLightSignal;
import com.miremex.engine.markup.WallFillingType;
import com.miremex.engine.presentation.Navigation3DType;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.Object3DInternalLighting;

/**
 * Meant to be implemented, not instantiated: it declares no methods, so an implementing class only
 * inherits these names. If the implementing class declares its own field with the same name, such
 * as RANDOM or SECOND, that field hides the alias inside the class. The alias is then reachable
 * only as AgentConstants.RANDOM.
 */
public interface AgentConstants {

  // region ------ Type aliases ------
  Class<ExtAgentInteractive> EXT_AGENT_INTERACTIVE = ExtAgentInteractive.class;
  /**
   * These hold class literals, not instances, and each is typed Class<T>, so a generic method
   * taking Class<T> infers T from it. The field name does not always echo the type:
   * EXT_AGENT_NETWORK holds ExtAgentWithSpatialMetrics.class. Go by the right-hand side when
   * tracing uses.
   */
  Class<ExtAgentWithSpatialMetrics> EXT_AGENT_NETWORK = ExtAgentWithSpatialMetrics.class;
  Class<ExtAgentContinuous> EXT_AGENT_CONTINUOUS = ExtAgentContinuous.class;
  Class<ExtAgentDiscrete> EXT_AGENT_DISCRETE = ExtAgentDiscrete.class;
  Class<ExtAgentGIS> EXT_AGENT_GIS = ExtAgentGIS.class;
  /**
   * Evaluating a class literal does not initialize the named class, so reading these fields does
   * not run the static initializers of the Ext types.
   */
  Class<ExtEnvironmentInteractive> EXT_ENVIRONMENT_INTERACTIVE = ExtEnvironmentInteractive.class;
  Class<ExtEnvironmentContinuous> EXT_ENVIRONMENT_CONTINUOUS = ExtEnvironmentContinuous.class;
  Class<ExtEnvironmentDiscrete> EXT_ENVIRONMENT_DISCRETE = ExtEnvironmentDiscrete.class;
  Class<ExtEnvironmentGIS> EXT_ENVIRONMENT_GIS = ExtEnvironmentGIS.class;
  Class<ExtSpace> EXT_SPACE = ExtSpace.class;
  Class<ExtEntity> EXT_ENTITY = ExtEntity.class;

  // endregion ---- Type aliases ----


  SpaceType SPACE_UNDEFINED = SpaceType.SPACE_UNDEFINED;

  /**
   * Enum-typed fields are not compile-time constants, so a read is not inlined into the caller.
   * The first read of any field here initializes the whole interface. That runs every initializer
   * in this file and therefore initializes every enum type referenced below.
   */
  SpaceType SPACE_CONTINUOUS = SpaceType.SPACE_CONTINUOUS;

  SpaceType SPACE_DISCRETE = SpaceType.SPACE_DISCRETE;

  /**
   * The two deprecated aliases below are initialized from SPACE_CONTINUOUS and SPACE_DISCRETE, not
   * from SpaceType, so they must stay after those declarations; an interface field initializer
   * cannot refer by simple name to a field declared later. Old and new names yield the same
   * constant, so == treats them alike.
   */
  SpaceType SPACE_GIS = SpaceType.SPACE_GIS;

  /** @see #SPACE_CONTINUOUS */
  @Deprecated
  SpaceType SPACE_CONTINUOUS_2D = SPACE_CONTINUOUS;

  /** @see #SPACE_DISCRETE */
  @Deprecated
  SpaceType SPACE_DISCRETE_2D = SPACE_DISCRETE;

  /**
   * These reach a nested enum, so callers can drop both the EventTimeout and Mode qualifiers. The
   * annotation does not change the value; each field is the Mode constant of the same name.
   */
  @MireMexInternalCodegenAPI
  EventTimeout.Mode EVENT_TIMEOUT_MODE_CYCLIC = EventTimeout.Mode.EVENT_TIMEOUT_MODE_CYCLIC;
  @MireMexInternalCodegenAPI
  EventTimeout.Mode EVENT_TIMEOUT_MODE_ONCE = EventTimeout.Mode.EVENT_TIMEOUT_MODE_ONCE;
  /**
   * Only these three Mode constants get aliases here. Any other constant of EventTimeout.Mode must
   * still be written with its qualifier.
   */
  @MireMexInternalCodegenAPI
  EventTimeout.Mode EVENT_TIMEOUT_MODE_USER = EventTimeout.Mode.EVENT_TIMEOUT_MODE_USER;

  // communication modes
  MessageDeliveryType ALL = MessageDeliveryType.ALL;
  /**
   * These names carry no type prefix, so ALL and RANDOM are the most likely to collide with a
   * same-named member of an implementing class. After such a collision, the unqualified name no
   * longer means the MessageDeliveryType value.
   */
  MessageDeliveryType ALL_CONNECTED = MessageDeliveryType.ALL_CONNECTED;
  MessageDeliveryType ALL_NEIGHBORS = MessageDeliveryType.ALL_NEIGHBORS;
  MessageDeliveryType RANDOM = MessageDeliveryType.RANDOM;
  MessageDeliveryType RANDOM_CONNECTED = MessageDeliveryType.RANDOM_CONNECTED;
  MessageDeliveryType RANDOM_NEIGHBOR = MessageDeliveryType.RANDOM_NEIGHBOR;

  // cell directions
  CellDirection NORTH = CellDirection.NORTH;
  /**
   * Each alias has the same name as its CellDirection constant. For example, SOUTH.name() returns
   * "SOUTH", and CellDirection.valueOf("SOUTH") returns the very object held in this field.
   */
  CellDirection SOUTH = CellDirection.SOUTH;
  CellDirection EAST = CellDirection.EAST;
  CellDirection WEST = CellDirection.WEST;
  CellDirection NORTHEAST = CellDirection.NORTHEAST;
  CellDirection NORTHWEST = CellDirection.NORTHWEST;
  CellDirection SOUTHEAST = CellDirection.SOUTHEAST;
  CellDirection SOUTHWEST = CellDirection.SOUTHWEST;

  // 3d navigation types
  Navigation3DType WINDOW_3D_NAVIGATION_NONE = Navigation3DType.WINDOW_3D_NAVIGATION_NONE;
  /**
   * The field names repeat the Navigation3DType constant names exactly, so text written with
   * name() can be read back with valueOf using the alias's own name.
   */
  Navigation3DType WINDOW_3D_NAVIGATION_FULL = Navigation3DType.WINDOW_3D_NAVIGATION_FULL;
  Navigation3DType WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO = Navigation3DType.WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO;
  Navigation3DType WINDOW_3D_NAVIGATION_ROTATION_ONLY = Navigation3DType.WINDOW_3D_NAVIGATION_ROTATION_ONLY;

  // 3d shapes rotation parameterization
  Object3DAxisOrder OBJECT_3D_XYZ_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_XYZ_AXIS_ORDER;
  /**
   * Only the enum order of each value is fixed here; these fields add no rotation logic and only
   * forward the Object3DAxisOrder constants.
   */
  Object3DAxisOrder OBJECT_3D_YZX_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER;
  Object3DAxisOrder OBJECT_3D_ZXY_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_ZXY_AXIS_ORDER;

  // 3d shapes lighting
  Object3DInternalLighting OBJECT_3D_INTERNAL_LIGHTING_OFF = Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_OFF;
  Object3DInternalLighting OBJECT_3D_INTERNAL_LIGHTING_INSIDE = Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_INSIDE;
  Object3DInternalLighting OBJECT_3D_INTERNAL_LIGHTING_GLOBAL = Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_GLOBAL;

  // flow statistics flow direction
  FlowStatisticsDirection FLOW_STATISTICS_LEFT = FlowStatisticsDirection.FLOW_STATISTICS_LEFT;
  FlowStatisticsDirection FLOW_STATISTICS_RIGHT = FlowStatisticsDirection.FLOW_STATISTICS_RIGHT;
  FlowStatisticsDirection FLOW_STATISTICS_BOTH = FlowStatisticsDirection.FLOW_STATISTICS_BOTH;

  // density map color scheme
  DensityMapColorScheme LOGARITHMIC_COLOR_SCHEME = DensityMapColorScheme.LOGARITHMIC;
  /**
   * The field names differ from the enum's own here. LINEAR_COLOR_SCHEME holds
   * DensityMapColorScheme.LINEAR, whose name() is "LINEAR", so valueOf("LINEAR_COLOR_SCHEME")
   * throws IllegalArgumentException. Such an alias also cannot serve as a case label in a switch
   * over the enum, because case labels need the constant's own name.
   */
  DensityMapColorScheme LINEAR_COLOR_SCHEME = DensityMapColorScheme.LINEAR;
  DensityMapColorScheme CUSTOM_COLOR_SCHEME = DensityMapColorScheme.CUSTOM;

  // density map type
  DensityMapType PEDESTRIAN_MAP_TYPE = DensityMapType.PEDESTRIAN;
  /**
   * Renamed the same way as the color schemes: TRANSPORTER_MAP_TYPE is DensityMapType.TRANSPORTER,
   * so text stored through name() reads "TRANSPORTER".
   */
  DensityMapType TRANSPORTER_MAP_TYPE = DensityMapType.TRANSPORTER;

  // density map value
  DensityMapDisplayedValue DENSITY_VALUE_MEAN = DensityMapDisplayedValue.DENSITY_VALUE_MEAN;
  /**
   * Unlike the two groups above, these names match the DensityMapDisplayedValue constants exactly,
   * so switch labels and valueOf use the same spelling as the field.
   */
  DensityMapDisplayedValue DENSITY_VALUE_MAX = DensityMapDisplayedValue.DENSITY_VALUE_MAX;

  // PositionChoiceMode
  PositionChoiceMode POSITION_CHOICE_RANDOM = PositionChoiceMode.POSITION_CHOICE_RANDOM;
  PositionChoiceMode POSITION_CHOICE_ARRANGED = PositionChoiceMode.POSITION_CHOICE_ARRANGED;
  PositionChoiceMode POSITION_CHOICE_BY_ATTRACTORS = PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS;

  // QueueChoicePolicy
  ServiceQueueChoicePolicy SERVICE_QUEUE_LONGEST = ServiceQueueChoicePolicy.SERVICE_QUEUE_LONGEST;
  /**
   * These are six aliases, each the ServiceQueueChoicePolicy constant of the same name. Renaming
   * one would break every caller that uses it, even though the enum value itself would be
   * unchanged.
   */
  ServiceQueueChoicePolicy SERVICE_QUEUE_CLOSEST_STRICT = ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_STRICT;
  ServiceQueueChoicePolicy SERVICE_QUEUE_CLOSEST_NON_EMPTY = ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_NON_EMPTY;
  ServiceQueueChoicePolicy SERVICE_QUEUE_NEXT_ROUND_ROBIN = ServiceQueueChoicePolicy.SERVICE_QUEUE_NEXT_ROUND_ROBIN;
  ServiceQueueChoicePolicy SERVICE_QUEUE_PRIORITY = ServiceQueueChoicePolicy.SERVICE_QUEUE_PRIORITY;
  ServiceQueueChoicePolicy SERVICE_QUEUE_CUSTOM = ServiceQueueChoicePolicy.SERVICE_QUEUE_CUSTOM;

  // Exceeded queue policy
  ExceededQueuePolicy EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE = ExceededQueuePolicy.EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE;
  /**
   * Both aliases keep the full ExceededQueuePolicy names, prefix included, so the field and the
   * enum constant can be swapped in source without any other edit.
   */
  ExceededQueuePolicy EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END = ExceededQueuePolicy.EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END;

  // markup: services W
  ServiceWLineType SERVICE_TYPE_POINT = ServiceWLineType.SERVICE_TYPE_POINT;
  ServiceWLineType SERVICE_TYPE_LINEAR = ServiceWLineType.SERVICE_TYPE_LINEAR;

  // Service group behavior mode
  ServiceGroupBehaviorMode SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS = ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS;
  ServiceGroupBehaviorMode SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP = ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP;

  // Service group behavior
  ServiceGroupBehavior SERVICE_GROUP_INDIVIDUAL_SERVING = ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING;
  /**
   * These long names are kept exactly as the enum spells them. Shortening one here would make it
   * differ from name() and stop it from matching switch labels.
   */
  ServiceGroupBehavior SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE = ServiceGroupBehavior.SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
  ServiceGroupBehavior SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA = ServiceGroupBehavior.SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;

  /**
   * Like the PalletRackDirection and PathDrawingType groups below, this group has no heading
   * comment. Each field still maps to the constant of the same name.
   */
  PalletRackType PALLET_RACK_SINGLE_AISLE_LEFT = PalletRackType.PALLET_RACK_SINGLE_AISLE_LEFT;
  PalletRackType PALLET_RACK_SINGLE_AISLE_RIGHT = PalletRackType.PALLET_RACK_SINGLE_AISLE_RIGHT;
  PalletRackType PALLET_RACK_TWO_AISLES = PalletRackType.PALLET_RACK_TWO_AISLES;
  PalletRackType PALLET_RACK_TWO_PALLET_RACKS = PalletRackType.PALLET_RACK_TWO_PALLET_RACKS;

  PalletRackDirection PALLET_RACK_NO_DIRECTION = PalletRackDirection.PALLET_RACK_NO_DIRECTION;
  PalletRackDirection PALLET_RACK_LEFT_TO_RIGHT = PalletRackDirection.PALLET_RACK_LEFT_TO_RIGHT;
  PalletRackDirection PALLET_RACK_RIGHT_TO_LEFT = PalletRackDirection.PALLET_RACK_RIGHT_TO_LEFT;

  PathDrawingType PATH_DASHEDLINE = PathDrawingType.PATH_DASHEDLINE;
  PathDrawingType PATH_LINE = PathDrawingType.PATH_LINE;
  /**
   * PATH_ROAD, PATH_RAILROAD and PATH_CONVEYOR are drawing styles of PathDrawingType. They are a
   * different type from ConveyorType and RoadLineStyle further down, so they cannot stand in for
   * those values.
   */
  PathDrawingType PATH_ROAD = PathDrawingType.PATH_ROAD;
  PathDrawingType PATH_RAILROAD = PathDrawingType.PATH_RAILROAD;
  PathDrawingType PATH_CONVEYOR = PathDrawingType.PATH_CONVEYOR;

  // markup: filling type
  WallFillingType WALL_FILL_NONE = WallFillingType.WALL_FILL_NONE;
  WallFillingType WALL_FILL_SOLID = WallFillingType.WALL_FILL_SOLID;
  WallFillingType WALL_FILL_HATCHING = WallFillingType.WALL_FILL_HATCHING;

  // markup: Pedestrian behaviour on escalator
  EscalatorPedestrianBehavior ESCALATOR_STAY_ALL = EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL;
  EscalatorPedestrianBehavior ESCALATOR_WALK_ALL = EscalatorPedestrianBehavior.ESCALATOR_WALK_ALL;
  EscalatorPedestrianBehavior ESCALATOR_WALK_ON_LEFT_SIDE = EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_LEFT_SIDE;
  EscalatorPedestrianBehavior ESCALATOR_WALK_ON_RIGHT_SIDE = EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_RIGHT_SIDE;

  // markup: time units
  TimeUnits MILLISECOND = TimeUnits.MILLISECOND;
  /**
   * An inherited field shadows a static-import-on-demand. In a class that implements this
   * interface and also writes import static java.util.Calendar.*, SECOND means TimeUnits.SECOND,
   * not the int Calendar.SECOND.
   */
  TimeUnits SECOND = TimeUnits.SECOND;
  TimeUnits MINUTE = TimeUnits.MINUTE;
  TimeUnits HOUR = TimeUnits.HOUR;
  TimeUnits DAY = TimeUnits.DAY;
  TimeUnits WEEK = TimeUnits.WEEK;
  TimeUnits MONTH = TimeUnits.MONTH;
  TimeUnits YEAR = TimeUnits.YEAR;

  // markup: common units (length)
  LengthUnits MILLIMETER = LengthUnits.MILLIMETER;
  /**
   * Each length alias is a LengthUnits value, not a numeric factor, so arithmetic such as 5 *
   * METER does not compile. Any conversion has to go through the enum type.
   */
  LengthUnits CENTIMETER = LengthUnits.CENTIMETER;
  LengthUnits METER = LengthUnits.METER;
  LengthUnits KILOMETER = LengthUnits.KILOMETER;
  LengthUnits INCH = LengthUnits.INCH;
  LengthUnits FOOT = LengthUnits.FOOT;
  LengthUnits YARD = LengthUnits.YARD;
  LengthUnits MILE = LengthUnits.MILE;
  LengthUnits NAUTICAL_MILE = LengthUnits.NAUTICAL_MILE;

  // Area units
  AreaUnits SQ_MILLIMETER = AreaUnits.SQ_MILLIMETER;
  AreaUnits SQ_CENTIMETER = AreaUnits.SQ_CENTIMETER;
  /**
   * The SQ_ prefix keeps area aliases apart from the length aliases: SQ_METER is an AreaUnits
   * value and METER is a LengthUnits value, so a parameter of either type rejects the other at
   * compile time.
   */
  AreaUnits SQ_METER = AreaUnits.SQ_METER;
  AreaUnits SQ_KILOMETER = AreaUnits.SQ_KILOMETER;

  AreaUnits SQ_INCH = AreaUnits.SQ_INCH;
  AreaUnits SQ_FOOT = AreaUnits.SQ_FOOT;
  AreaUnits SQ_YARD = AreaUnits.SQ_YARD;
  AreaUnits SQ_MILE = AreaUnits.SQ_MILE;
  AreaUnits SQ_NAUTICAL_MILE = AreaUnits.SQ_NAUTICAL_MILE;

  // markup: rate units
  RateUnits PER_MILLISECOND = RateUnits.PER_MILLISECOND;
  /**
   * The PER_ prefix separates rates from the time units above. PER_HOUR is a RateUnits value and
   * HOUR is a TimeUnits value, and comparing them with == does not compile because the two enum
   * types are unrelated.
   */
  RateUnits PER_SECOND = RateUnits.PER_SECOND;
  RateUnits PER_MINUTE = RateUnits.PER_MINUTE;
  RateUnits PER_HOUR = RateUnits.PER_HOUR;
  RateUnits PER_DAY = RateUnits.PER_DAY;
  RateUnits PER_WEEK = RateUnits.PER_WEEK;
  RateUnits PER_MONTH = RateUnits.PER_MONTH;
  RateUnits PER_YEAR = RateUnits.PER_YEAR;


  // markup: velocity units (metric)
  SpeedUnits MPS = SpeedUnits.MPS;
  /**
   * The metric and combined groups are split by comments only; all six aliases are of the same
   * SpeedUnits type. MPS and MPH differ in one letter but name different constants, so check the
   * right-hand side when editing.
   */
  SpeedUnits KPH = SpeedUnits.KPH;
  // markup: velocity units (combined)
  SpeedUnits FPS = SpeedUnits.FPS;
  SpeedUnits FPM = SpeedUnits.FPM;
  SpeedUnits MPH = SpeedUnits.MPH;
  SpeedUnits KN = SpeedUnits.KN;

  // markup: acceleration units
  AccelerationUnits MPS_SQ = AccelerationUnits.MPS_SQ;
  /**
   * The _SQ suffix keeps these apart from the speed aliases MPS and FPS, which belong to a
   * different type.
   */
  AccelerationUnits FPS_SQ = AccelerationUnits.FPS_SQ;

  // markup: mass, weight or volume units
  AmountUnits LITER = AmountUnits.LITER;
  /**
   * Mass and volume share one type, so a parameter typed AmountUnits accepts both LITER and
   * KILOGRAM; the type system does not keep them apart.
   */
  AmountUnits OIL_BARREL = AmountUnits.OIL_BARREL;
  AmountUnits CUBIC_METER = AmountUnits.CUBIC_METER;
  AmountUnits KILOGRAM = AmountUnits.KILOGRAM;
  AmountUnits TON = AmountUnits.TON;

  // markup: mass, weight or volume flow rate units
  FlowRateUnits LITER_PER_SECOND = FlowRateUnits.LITER_PER_SECOND;
  /**
   * These names pair with the amount aliases above, but each one is an independent FlowRateUnits
   * constant. LITER_PER_SECOND is not built from LITER and SECOND at run time.
   */
  FlowRateUnits OIL_BARREL_PER_SECOND = FlowRateUnits.OIL_BARREL_PER_SECOND;
  FlowRateUnits CUBIC_METER_PER_SECOND = FlowRateUnits.CUBIC_METER_PER_SECOND;
  FlowRateUnits KILOGRAM_PER_SECOND = FlowRateUnits.KILOGRAM_PER_SECOND;
  FlowRateUnits TON_PER_SECOND = FlowRateUnits.TON_PER_SECOND;

  // markup : angle units
  AngleUnits TURN = AngleUnits.TURN;
  AngleUnits RADIAN = AngleUnits.RADIAN;
  /**
   * RADIAN and DEGREE are AngleUnits values, while RAD_PER_SECOND and DEG_PER_SECOND below are
   * RotationSpeedUnits values. An angle parameter does not accept the rotation speed aliases.
   */
  AngleUnits DEGREE = AngleUnits.DEGREE;

  // markup: rotation speed units
  RotationSpeedUnits RPM = RotationSpeedUnits.RPM;
  RotationSpeedUnits RAD_PER_SECOND = RotationSpeedUnits.RAD_PER_SECOND;
  RotationSpeedUnits DEG_PER_SECOND = RotationSpeedUnits.DEG_PER_SECOND;

  // markup: traffic light signals
  TrafficLightSignal SIGNAL_RED = TrafficLightSignal.SIGNAL_RED;
  TrafficLightSignal SIGNAL_YELLOW = TrafficLightSignal.SIGNAL_YELLOW;
  TrafficLightSignal SIGNAL_GREEN = TrafficLightSignal.SIGNAL_GREEN;
  /**
   * SIGNAL_NONE is an ordinary value of the same enum as the three colored signals. A
   * TrafficLightSignal variable holding it is not null, so a null check does not detect it.
   */
  TrafficLightSignal SIGNAL_NONE = TrafficLightSignal.SIGNAL_NONE;

  // markup: parking lots type
  ParkingLotType PARKING_LOT_PARALLEL = ParkingLotType.PARKING_LOT_PARALLEL;
  ParkingLotType PARKING_LOT_PERPENDICULAR = ParkingLotType.PARKING_LOT_PERPENDICULAR;
  ParkingLotType PARKING_LOT_DIAGONAL = ParkingLotType.PARKING_LOT_DIAGONAL;

  // odd single rack side
  RackOddSingleRackSide RACK_ODD_LEFT = RackOddSingleRackSide.RACK_ODD_LEFT;
  RackOddSingleRackSide RACK_ODD_RIGHT = RackOddSingleRackSide.RACK_ODD_RIGHT;

  // road driving direction
  RoadDrivingDirection ROAD_LEFT_HAND = RoadDrivingDirection.ROAD_LEFT_HAND;
  /**
   * Only two driving directions are aliased, and each keeps the RoadDrivingDirection constant's
   * own name.
   */
  RoadDrivingDirection ROAD_RIGHT_HAND = RoadDrivingDirection.ROAD_RIGHT_HAND;

  // road line
  RoadLineStyle ROAD_LINE_SINGLE = RoadLineStyle.ROAD_LINE_SINGLE;
  RoadLineStyle ROAD_LINE_SINGLE_DASHED = RoadLineStyle.ROAD_LINE_SINGLE_DASHED;
  RoadLineStyle ROAD_LINE_DOUBLE = RoadLineStyle.ROAD_LINE_DOUBLE;
  /**
   * The four line styles combine single or double with solid or dashed. Each is a separate
   * RoadLineStyle constant, not a combination of flags.
   */
  RoadLineStyle ROAD_LINE_DOUBLE_DASHED = RoadLineStyle.ROAD_LINE_DOUBLE_DASHED;

  // conveyors: type
  ConveyorType CONVEYOR_TYPE_ROLLER = ConveyorType.CONVEYOR_TYPE_ROLLER;
  ConveyorType CONVEYOR_TYPE_BELT = ConveyorType.CONVEYOR_TYPE_BELT;
  ConveyorType CONVEYOR_TYPE_CELL = ConveyorType.CONVEYOR_TYPE_CELL;

  // conveyors: simple workstation delay type
  ConveyorSimpleStationDelayType CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT = ConveyorSimpleStationDelayType.CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT;
  /**
   * These two aliases and the loading, processing and turn mode groups that follow each keep the
   * full constant name, prefix included.
   */
  ConveyorSimpleStationDelayType CONVEYOR_SIMPLE_STATION_DELAY_TYPE_MANUAL = ConveyorSimpleStationDelayType.CONVEYOR_SIMPLE_STATION_DELAY_TYPE_MANUAL;

  // conveyors: simple workstation loading mode
  ConveyorSimpleStationLoadingMode SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING = ConveyorSimpleStationLoadingMode.SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING;
  ConveyorSimpleStationLoadingMode SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING = ConveyorSimpleStationLoadingMode.SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING;

  // conveyors: simple workstation processing mode
  ConveyorSimpleStationProcessingMode SIMPLE_STATION_PROCESSING_WHEN_AGENT_ENTERS = ConveyorSimpleStationProcessingMode.SIMPLE_STATION_PROCESSING_WHEN_AGENT_ENTERS;
  ConveyorSimpleStationProcessingMode SIMPLE_STATION_PROCESSING_WHEN_CAPACITY_FULL = ConveyorSimpleStationProcessingMode.SIMPLE_STATION_PROCESSING_WHEN_CAPACITY_FULL;

  // conveyors: turn station mode
  ConveyorTurnStationMode TURN_STATION_MODE_ANGLE = ConveyorTurnStationMode.TURN_STATION_MODE_ANGLE;
  ConveyorTurnStationMode TURN_STATION_MODE_ORIENTATION = ConveyorTurnStationMode.TURN_STATION_MODE_ORIENTATION;

  // Agent’s orientation for conveyors
  AgentOrientation AGENT_ORIENTATION_FRONT = AgentOrientation.AGENT_ORIENTATION_FRONT;
  /**
   * These four orientation aliases sit under the conveyor heading. Each is the AgentOrientation
   * constant of the same name.
   */
  AgentOrientation AGENT_ORIENTATION_REAR = AgentOrientation.AGENT_ORIENTATION_REAR;
  AgentOrientation AGENT_ORIENTATION_LEFT = AgentOrientation.AGENT_ORIENTATION_LEFT;
  AgentOrientation AGENT_ORIENTATION_RIGHT = AgentOrientation.AGENT_ORIENTATION_RIGHT;

  // jib crane platform head types
  JibCraneDrawingType JIB_CRANE_INDUSTRIAL = JibCraneDrawingType.JIB_CRANE_INDUSTRIAL;
  JibCraneDrawingType JIB_CRANE_CAT_HEAD = JibCraneDrawingType.JIB_CRANE_CAT_HEAD;
  JibCraneDrawingType JIB_CRANE_FLAT_TOP = JibCraneDrawingType.JIB_CRANE_FLAT_TOP;

  // railway switch types
  RailwaySwitchType RAILWAY_SWITCH_ALL_TO_ALL = RailwaySwitchType.RAILWAY_SWITCH_ALL_TO_ALL;
  RailwaySwitchType RAILWAY_SWITCH_SINGLE_SLIP = RailwaySwitchType.RAILWAY_SWITCH_SINGLE_SLIP;
  /**
   * Three railway switch kinds are aliased here. Adding a kind to RailwaySwitchType gives it no
   * short name until a field is added here.
   */
  RailwaySwitchType RAILWAY_SWITCH_DOUBLE_SLIP = RailwaySwitchType.RAILWAY_SWITCH_DOUBLE_SLIP;

  // markup: movementmode
  JibCraneMovementMode JIB_CRANE_MOVEMENT_STEP_BY_STEP = JibCraneMovementMode.JIB_CRANE_MOVEMENT_STEP_BY_STEP;
  /**
   * This pairs with the overhead crane modes below, which have the same step-by-step and
   * concurrent names but a different type. JIB_CRANE_MOVEMENT_CONCURRENT and
   * OVERHEAD_CRANE_MOVEMENT_CONCURRENT are not interchangeable.
   */
  JibCraneMovementMode JIB_CRANE_MOVEMENT_CONCURRENT = JibCraneMovementMode.JIB_CRANE_MOVEMENT_CONCURRENT;

  // overhead crane frame types
  OverheadCraneDrawingType OVERHEAD_CRANE_BRIDGE = OverheadCraneDrawingType.OVERHEAD_CRANE_BRIDGE;
  OverheadCraneDrawingType OVERHEAD_CRANE_GANTRY = OverheadCraneDrawingType.OVERHEAD_CRANE_GANTRY;

  // overhead crane girder types
  OverheadCraneGirderDrawingType OVERHEAD_CRANE_GIRDER_SINGLE_FLAT = OverheadCraneGirderDrawingType.OVERHEAD_CRANE_GIRDER_SINGLE_FLAT;
  OverheadCraneGirderDrawingType OVERHEAD_CRANE_GIRDER_DOUBLE_TIE = OverheadCraneGirderDrawingType.OVERHEAD_CRANE_GIRDER_DOUBLE_TIE;

  // markup: overhead crane movementmode
  OverheadCraneMovementMode OVERHEAD_CRANE_MOVEMENT_STEP_BY_STEP = OverheadCraneMovementMode.OVERHEAD_CRANE_MOVEMENT_STEP_BY_STEP;
  OverheadCraneMovementMode OVERHEAD_CRANE_MOVEMENT_CONCURRENT = OverheadCraneMovementMode.OVERHEAD_CRANE_MOVEMENT_CONCURRENT;
  /**
   * Only the overhead crane has this third mode; JibCraneMovementMode has no alias for it here.
   */
  OverheadCraneMovementMode OVERHEAD_CRANE_MOVEMENT_INDEPENDENT_HOIST = OverheadCraneMovementMode.OVERHEAD_CRANE_MOVEMENT_INDEPENDENT_HOIST;

  // markup rack spot block: rackPlacement
  RackPlacement RACK_PLACEMENT_STAND_ALONE = RackPlacement.RACK_PLACEMENT_STAND_ALONE;
  RackPlacement RACK_PLACEMENT_BACK_TO_BACK = RackPlacement.RACK_PLACEMENT_BACK_TO_BACK;

  // markup rack spot block: rackType
  RackType RACK_TYPE_SELECTIVE = RackType.RACK_TYPE_SELECTIVE;
  RackType RACK_TYPE_DRIVE_IN = RackType.RACK_TYPE_DRIVE_IN;
  RackType RACK_TYPE_FIFO_FLOW = RackType.RACK_TYPE_FIFO_FLOW;
  /**
   * The four rack kinds are separate RackType constants. RACK_TYPE_FIFO_FLOW and
   * RACK_TYPE_LIFO_FLOW differ only in the constant chosen, and this file holds no queueing logic.
   */
  RackType RACK_TYPE_LIFO_FLOW = RackType.RACK_TYPE_LIFO_FLOW;

  // Lift selection mode
  LiftSelectionMode LIFT_SELECTION_MODE_FIFO = LiftSelectionMode.LIFT_SELECTION_MODE_FIFO;
  LiftSelectionMode LIFT_SELECTION_MODE_PRIORITY = LiftSelectionMode.LIFT_SELECTION_MODE_PRIORITY;
  /**
   * LIFT_SELECTION_MODE_COMPARISON completes the three selection aliases, each mapped to the
   * LiftSelectionMode constant of the same name.
   */
  LiftSelectionMode LIFT_SELECTION_MODE_COMPARISON = LiftSelectionMode.LIFT_SELECTION_MODE_COMPARISON;

  LiftPlatformDrawingType LIFT_PLATFORM_FLAT = LiftPlatformDrawingType.LIFT_PLATFORM_FLAT;
  LiftPlatformDrawingType LIFT_PLATFORM_ROLLER = LiftPlatformDrawingType.LIFT_PLATFORM_ROLLER;

  // Elevator doors configuration
  @MireMexInternalAPI ElevatorDoorsConfiguration ELEVATOR_DOORS_FRONT_XJAL = ElevatorDoorsConfiguration.FRONT;
  /**
   * The two _XJAL aliases and the plain pair below hold the same two constants, FRONT and
   * FRONT_REAR. So ELEVATOR_DOORS_FRONT_XJAL == ELEVATOR_DOORS_FRONT is true, and the two fields
   * differ only in the annotation.
   */
  @MireMexInternalAPI ElevatorDoorsConfiguration ELEVATOR_DOORS_FRONT_REAR_XJAL = ElevatorDoorsConfiguration.FRONT_REAR;

  /**
   * These aliases add a prefix that the enum constants lack. ELEVATOR_DOORS_FRONT_REAR is
   * ElevatorDoorsConfiguration.FRONT_REAR, whose name() returns "FRONT_REAR".
   */
  ElevatorDoorsConfiguration ELEVATOR_DOORS_FRONT = ElevatorDoorsConfiguration.FRONT;
  ElevatorDoorsConfiguration ELEVATOR_DOORS_FRONT_REAR = ElevatorDoorsConfiguration.FRONT_REAR;

  // Elevator state
  ElevatorState ELEVATOR_STATE_IDLE = ElevatorState.IDLE;
  /**
   * ELEVATOR_STATE_FAILED is ElevatorState.FAILED. The enum's own names are IDLE, FAILED, LOADING
   * and MOVING; name() returns these, and switch case labels must use them.
   */
  ElevatorState ELEVATOR_STATE_FAILED = ElevatorState.FAILED;
  ElevatorState ELEVATOR_STATE_LOADING = ElevatorState.LOADING;
  ElevatorState ELEVATOR_STATE_MOVING = ElevatorState.MOVING;

  // Elevator transfer mode
  ElevatorTransferMode TRANSFER_MODE_AUTOMATIC = ElevatorTransferMode.TRANSFER_MODE_AUTOMATIC;
  ElevatorTransferMode TRANSFER_MODE_MANUAL = ElevatorTransferMode.TRANSFER_MODE_MANUAL;

  // Elevator movement mode
  ElevatorMovementMode ELEVATOR_MOVEMENT_BY_SPEED = ElevatorMovementMode.ELEVATOR_MOVEMENT_BY_SPEED;
  ElevatorMovementMode ELEVATOR_MOVEMENT_BY_TIME_PER_LEVEL = ElevatorMovementMode.ELEVATOR_MOVEMENT_BY_TIME_PER_LEVEL;

  // Elevator move direction
  ElevatorDirection ELEVATOR_DIRECTION_UP = ElevatorDirection.ELEVATOR_DIRECTION_UP;
  ElevatorDirection ELEVATOR_DIRECTION_DOWN = ElevatorDirection.ELEVATOR_DIRECTION_DOWN;
  /**
   * ELEVATOR_DIRECTION_NONE is a real constant alongside UP and DOWN, so a direction variable can
   * hold it instead of null.
   */
  ElevatorDirection ELEVATOR_DIRECTION_NONE = ElevatorDirection.ELEVATOR_DIRECTION_NONE;

  // Elevator door - relative to elevator
  ElevatorDoor ELEVATOR_DOOR_FRONT = ElevatorDoor.ELEVATOR_DOOR_FRONT;
  /**
   * ElevatorDoor is a different type from ElevatorDoorsConfiguration above. ELEVATOR_DOOR_FRONT
   * and ELEVATOR_DOORS_FRONT are not interchangeable, and comparing them with == does not compile.
   */
  ElevatorDoor ELEVATOR_DOOR_REAR = ElevatorDoor.ELEVATOR_DOOR_REAR;

  // Conveyor custom station agent location
  ConveyorCustomStationAgentLocation CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR = ConveyorCustomStationAgentLocation.CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR;
  ConveyorCustomStationAgentLocation CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER = ConveyorCustomStationAgentLocation.CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER;
  /**
   * Three location aliases are given here, each the ConveyorCustomStationAgentLocation constant of
   * the same name.
   */
  ConveyorCustomStationAgentLocation CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM = ConveyorCustomStationAgentLocation.CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM;

  // Areas access restriction type
  AreaAccessRestrictionType AREA_ACCESS_RESTRICTION_BY_CAPACITY = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CAPACITY;
  AreaAccessRestrictionType AREA_ACCESS_RESTRICTION_BY_THROUGHPUT = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_THROUGHPUT;
  AreaAccessRestrictionType AREA_ACCESS_RESTRICTION_BY_SCHEDULE = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_SCHEDULE;
  AreaAccessRestrictionType AREA_ACCESS_RESTRICTION_BY_CONDITION = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CONDITION;
  /**
   * Five restriction kinds are aliased here. AREA_ACCESS_RESTRICTION_MANUAL is just as much an
   * enum value as the other four, so it is never null.
   */
  AreaAccessRestrictionType AREA_ACCESS_RESTRICTION_MANUAL = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_MANUAL;

  // Conveyor direction
  ConveyorDirection CONVEYOR_FORWARD = ConveyorDirection.CONVEYOR_FORWARD;
  /**
   * Only forward and backward are aliased, and each keeps the ConveyorDirection constant's own
   * name.
   */
  ConveyorDirection CONVEYOR_BACKWARD = ConveyorDirection.CONVEYOR_BACKWARD;

// Robots
  // Robot approach type
  RobotApproachType ROBOT_APPROACH_TOP_SIDE = RobotApproachType.ROBOT_APPROACH_TOP_SIDE;
  RobotApproachType ROBOT_APPROACH_NEAREST_SIDE = RobotApproachType.ROBOT_APPROACH_NEAREST_SIDE;

  // Robot end effector
  RobotEndEffector ROBOT_END_EFFECTOR_GRIPPER = RobotEndEffector.ROBOT_END_EFFECTOR_GRIPPER;
  /**
   * ROBOT_END_EFFECTOR_NONE is an ordinary enum value listed among the real effectors. A field set
   * to it is not null, so only a comparison against this value detects it.
   */
  RobotEndEffector ROBOT_END_EFFECTOR_NONE = RobotEndEffector.ROBOT_END_EFFECTOR_NONE;
  RobotEndEffector ROBOT_END_EFFECTOR_VACUUM_GRIPPER = RobotEndEffector.ROBOT_END_EFFECTOR_VACUUM_GRIPPER;
  RobotEndEffector ROBOT_END_EFFECTOR_WELDING_GUN = RobotEndEffector.ROBOT_END_EFFECTOR_WELDING_GUN;

}
