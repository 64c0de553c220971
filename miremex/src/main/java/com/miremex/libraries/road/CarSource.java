/*
 * Generates car agents by chaining two embedded blocks: a Source that decides when agents arrive,
 * and a CarEnter that places each agent on a road or in a parking lot; the Source output feeds the
 * CarEnter input, and this block's out port is mapped to the CarEnter output. Parameters are
 * public fields, and each set_ method stores the value, pushes it to the embedded block that uses
 * it, then calls onChange. Overridable per-car methods such as road, length, speeds, newCar and
 * onExit are reached from inner subclasses of Source and CarEnter through private adapter methods,
 * with values converted to the embedded blocks' units. The constructor creates the embedded blocks
 * and icon shapes, doCreate copies parameters into the blocks and connects them, doStart starts
 * them, and onStartup checks maxArrivals.
 */
package com.miremex.libraries.road;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.RateUnits;
import com.miremex.engine.Schedule;
import com.miremex.engine.ScheduleWithUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.Road;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Source;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generates cars using one of predefined algorithms of arrival cars.
 */
public class CarSource<T extends Agent> extends CarBlock_xjal {
  /**
   * Selects the arrival mode; it is translated with getSourceType before reaching the embedded
   * source, and toString switches on it.
   */
  public RoadTrafficLibraryConstants.ArrivalType arrivalType;

  /**
   * Stored in arrivals per hour, but the embedded source always receives it in per-second units;
   * for example the default 1000 per hour reaches the source as about 0.2778 per second.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PER_HOUR)
  public double rate;

  /**
   * Forwarded to the embedded source unchanged, by reference.
   */
  public ScheduleWithUnits<RateUnits> rateSchedule;

  /**
   * Forwarded unchanged to the embedded source's modifyRate field.
   */
  public boolean modifyRate;

  /**
   * Forwarded to the embedded source by reference.
   */
  public Schedule<Integer> arrivalSchedule;

  /**
   * Forwarded to the embedded source; its effect lives in the source block.
   */
  public boolean setAgentParametersFromDB;

  /**
   * Table description handed to the embedded source by reference.
   */
  public TableInput databaseTable;

  /**
   * Together with maxArrivals this is passed to the source; onStartup also rejects a negative
   * maxArrivals only when this is true.
   */
  public boolean limitArrivals;

  /**
   * Read by the source only through the copy in copyParametersToSource and set_maxArrivals; the
   * sign check in addLevelElements applies only when limitArrivals is true.
   */
  public int maxArrivals;

  /**
   * Unlike the arrival parameters, this and the two lane fields below go to carEnter, not source.
   */
  public RoadTrafficLibraryConstants.CarOriginType appears;

  /**
   * Copied to carEnter at create time and re-pushed to carEnter by set_laneDirection.
   */
  public RoadTrafficLibraryConstants.CarRoadDirection laneDirection;

  /**
   * Copied to carEnter at create time and re-pushed to carEnter by set_laneSelectionPolicy.
   */
  public RoadTrafficLibraryConstants.LaneSelectionPolicy laneSelectionPolicy;

  /**
   * Defines whether to add car to custom population
   */
  public boolean addCarToCustomPopulation;


  /**
   * Static, so a single array is shared by every CarSource instance; it is filled on the first
   * getParameterNames call and reused afterwards.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;
  /**
   * Short aliases for the enum values so that defaults, toString's switch and callers can name
   * them without the RoadTrafficLibraryConstants prefix.
   */
  public static final RoadTrafficLibraryConstants.ArrivalType INTERARRIVAL_TIME = RoadTrafficLibraryConstants.ArrivalType.INTERARRIVAL_TIME;
  public static final RoadTrafficLibraryConstants.ArrivalType ARRIVAL_SCHEDULE = RoadTrafficLibraryConstants.ArrivalType.ARRIVAL_SCHEDULE;
  public static final RoadTrafficLibraryConstants.ArrivalType MANUAL = RoadTrafficLibraryConstants.ArrivalType.MANUAL;
  public static final RoadTrafficLibraryConstants.ArrivalType RATE = RoadTrafficLibraryConstants.ArrivalType.RATE;
  public static final RoadTrafficLibraryConstants.ArrivalType RATE_SCHEDULE = RoadTrafficLibraryConstants.ArrivalType.RATE_SCHEDULE;
  public static final RoadTrafficLibraryConstants.CarOriginType ON_ROAD = RoadTrafficLibraryConstants.CarOriginType.ON_ROAD;
  public static final RoadTrafficLibraryConstants.CarOriginType IN_PARKING_LOT = RoadTrafficLibraryConstants.CarOriginType.IN_PARKING_LOT;
  public static final RoadTrafficLibraryConstants.CarRoadDirection FORWARD_LANE = RoadTrafficLibraryConstants.CarRoadDirection.FORWARD_LANE;
  public static final RoadTrafficLibraryConstants.CarRoadDirection BACKWARD_LANE = RoadTrafficLibraryConstants.CarRoadDirection.BACKWARD_LANE;
  public static final RoadTrafficLibraryConstants.ArrivalType DATABASE_ARRIVAL_TABLE = RoadTrafficLibraryConstants.ArrivalType.DATABASE_ARRIVAL_TABLE;
  public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_RANDOM = RoadTrafficLibraryConstants.LaneSelectionPolicy.RANDOM;
  public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_MEDIAN = RoadTrafficLibraryConstants.LaneSelectionPolicy.MEDIAN;
  public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_ROADSIDE = RoadTrafficLibraryConstants.LaneSelectionPolicy.ROADSIDE;
  public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_EXPLICITLY = RoadTrafficLibraryConstants.LaneSelectionPolicy.EXPLICITLY;


  /**
   * Created in resetFlags, given parameters and created as embedded in doCreate, and started in
   * doStart; all arrival-related setters forward to it.
   */
  @MireMexInternalAPI
  public Source<T> source;

  /**
   * Receives agents from source.out; its out port is what this block's out port is mapped to, so
   * its count is the number of cars that left this block.
   */
  @MireMexInternalAPI
  public CarEnter<T> carEnter;



  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;



  /**
   * Mapped onto carEnter.out during doCreate; updateIconInfoOut and the icon fill methods read its
   * count.
   */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);


  /**
   * Returns early on an identical value so neither the embedded source nor onChange is notified
   * twice; otherwise the order is store, forward to source, then onChange, so onChange already
   * sees the embedded block updated.
   */
  public void set_arrivalType(RoadTrafficLibraryConstants.ArrivalType value) {
    if(value == arrivalType) { return; }
    RoadTrafficLibraryConstants.ArrivalType oldValue = arrivalType;
    arrivalType = value;
    onChange_arrivalType_xjal(oldValue);
    onChange();
  }
  
  /**
   * Re-pushes the current value without changing it; the current value is passed as oldValue
   * because the forwarding method does not read that argument.
   */
  protected void onChange_arrivalType() {
    onChange_arrivalType_xjal(arrivalType);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_arrivalType_xjal(RoadTrafficLibraryConstants.ArrivalType oldValue) {
    // The road-level arrival type is mapped to the Source's own arrival type before being set, so
    // the two enums never have to match directly.
    source.set_arrivalType(arrivalType.getSourceType());
  }

  @MireMexInternalCodegenAPI
  public RoadTrafficLibraryConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
    return RATE;
  }

  /**
   * Uses == on doubles, so setting the same number is ignored, while NaN never equals itself and
   * therefore always triggers forwarding and onChange.
   */
  public void set_rate(double value) {
    if(value == rate) { return; }
    double oldValue = rate;
    rate = value;
    onChange_rate_xjal(oldValue);
    onChange();
  }
  
  protected void onChange_rate() {
    onChange_rate_xjal(rate);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_rate_xjal(double oldValue) {
    // Converts before forwarding because the embedded source works in per-second units; with rate
    // 1800 per hour the source gets 0.5.
    source.set_rate(rate(RateUnits.PER_SECOND));
  }

  public double rate(RateUnits units) {
    // The stored value is per hour, so this converts from PER_HOUR to the requested unit; asking
    // for PER_HOUR returns the field unchanged.
    return PER_HOUR.convertTo(rate, units);
  }

  /**
   * Converts the caller's value into per hour and then goes through the normal setter, including
   * its equality check; 0.5 per second becomes 1800 per hour.
   */
  public void set_rate(double value, RateUnits units) {
    set_rate(units.convertTo(value, PER_HOUR));
  }

  /**
   * Both unit methods report per hour, matching how the field is stored and how rate(units)
   * converts it.
   */
  @MireMexInternalCodegenAPI
  public RateUnits getUnitsForCodeOf_rate() {
    return RateUnits.PER_HOUR;
  }

  @MireMexInternalCodegenAPI
  public RateUnits getUnitsOf_rate() {
    return RateUnits.PER_HOUR;
  }

  @MireMexInternalCodegenAPI
  public double _rate_DefaultValue_xjal() {
    return 1000;
  }


  /**
   * Meant to be overridden; the default is 10 seconds and SourceClass reaches it through
   * sourceInterarrivalTime, which asks for seconds.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double interarrivalTime() {
    return 10;
  }

  /**
   * Converts time.
   */
  public final double interarrivalTime(TimeUnits units) {
    // Converts from the declared seconds into the requested unit; with the default 10 and
    // TimeUnits.SECOND the result stays 10.
    return SECOND.convertTo(interarrivalTime(), units);
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_interarrivalTime() {
    return TimeUnits.SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_interarrivalTime() {
    return TimeUnits.SECOND;
  }


  /**
   * Compares by reference, so mutating the same schedule object and setting it again does not
   * forward or call onChange.
   */
  public void set_rateSchedule(ScheduleWithUnits<RateUnits> value) {
    if(value == rateSchedule) { return; }
    ScheduleWithUnits<RateUnits> oldValue = rateSchedule;
    rateSchedule = value;
    onChange_rateSchedule_xjal(oldValue);
    onChange();
  }

  protected void onChange_rateSchedule() {
    onChange_rateSchedule_xjal(rateSchedule);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_rateSchedule_xjal(ScheduleWithUnits<RateUnits> oldValue) {
    // Passed without conversion; the schedule carries its own rate units.
    source.set_rateSchedule(rateSchedule);
  }

  @MireMexInternalCodegenAPI
  public ScheduleWithUnits<RateUnits> _rateSchedule_DefaultValue_xjal() {
    return null;
  }



  /**
   * Same store, forward, onChange order as the other setters; a repeated value is ignored.
   */
  public void set_modifyRate(boolean value) {
    if(value == modifyRate) { return; }
    boolean oldValue = modifyRate;
    modifyRate = value;
    onChange_modifyRate_xjal(oldValue);
    onChange();
  }
  
  protected void onChange_modifyRate() {
    onChange_modifyRate_xjal(modifyRate);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_modifyRate_xjal(boolean oldValue) {
    source.set_modifyRate(modifyRate);
  }

  @MireMexInternalCodegenAPI
  public boolean _modifyRate_DefaultValue_xjal() {
    return false;
  }


  /**
   * Meant to be overridden; the default returns the demand rate unchanged, in per-second units.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PER_SECOND)
  public double rateExpression(double demandRate) {
    return demandRate;
  }

  /**
   * Converts per-second expression.
   */
  public final double rateExpression(double demandRate, RateUnits units) {
    // The overridable one-argument form is called first, and its per-second result is then
    // converted; SourceClass asks for PER_SECOND, so the value passes through unconverted.
    double valuePerSecond = rateExpression(demandRate);
    return PER_SECOND.convertTo(valuePerSecond, units);
  }

  @MireMexInternalCodegenAPI
  public RateUnits getUnitsForCodeOf_rateExpression() {
    return RateUnits.PER_SECOND;
  }

  @MireMexInternalCodegenAPI
  public RateUnits getUnitsOf_rateExpression() {
    return RateUnits.PER_SECOND;
  }


  /**
   * Reference comparison as with rateSchedule: only a different schedule object triggers
   * forwarding.
   */
  public void set_arrivalSchedule(Schedule<Integer> value) {
    if(value == arrivalSchedule) { return; }
    Schedule<Integer> oldValue = arrivalSchedule;
    arrivalSchedule = value;
    onChange_arrivalSchedule_xjal(oldValue);
    onChange();
  }
  
  protected void onChange_arrivalSchedule() {
    onChange_arrivalSchedule_xjal(arrivalSchedule);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_arrivalSchedule_xjal(Schedule<Integer> oldValue) {
    source.set_arrivalSchedule(arrivalSchedule);
  }

  @MireMexInternalCodegenAPI
  public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
    return null;
  }



  /**
   * Follows the common setter pattern and forwards to the embedded source.
   */
  public void set_setAgentParametersFromDB(boolean value) {
    if(value == setAgentParametersFromDB) { return; }
    boolean oldValue = setAgentParametersFromDB;
    setAgentParametersFromDB = value;
    onChange_setAgentParametersFromDB_xjal(oldValue);
    onChange();
  }
  
  protected void onChange_setAgentParametersFromDB() {
    onChange_setAgentParametersFromDB_xjal(setAgentParametersFromDB);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_setAgentParametersFromDB_xjal(boolean oldValue) {
    source.set_setAgentParametersFromDB(setAgentParametersFromDB);
  }

  @MireMexInternalCodegenAPI
  public boolean _setAgentParametersFromDB_DefaultValue_xjal() {
    return false;
  }



  /**
   * Reference comparison; the new table description is forwarded to the embedded source as is.
   */
  public void set_databaseTable(TableInput value) {
    if(value == databaseTable) { return; }
    TableInput oldValue = databaseTable;
    databaseTable = value;
    onChange_databaseTable_xjal(oldValue);
    onChange();
  }

  protected void onChange_databaseTable() {
    onChange_databaseTable_xjal(databaseTable);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_databaseTable_xjal(TableInput oldValue) {
    source.set_databaseTable(databaseTable);
  }

  @MireMexInternalCodegenAPI
  public TableInput _databaseTable_DefaultValue_xjal() {
    return null;
  }


  /**
   * Returns the arrival date handed to the embedded source; null by default.
   */
  public Date arrivalDate() {
    return null;
  }


  @MireMexInternalCodegenAPI
  public boolean _limitArrivals_DefaultValue_xjal() {
    return false;
  }

  /**
   * Follows the common setter pattern; the embedded source receives the new flag immediately.
   */
  public void set_limitArrivals(boolean value) {
    if(value == limitArrivals) { return; }
    boolean oldValue = limitArrivals;
    limitArrivals = value;
    onChange_limitArrivals_xjal(oldValue);
    onChange();
  }

  protected void onChange_limitArrivals() {
    onChange_limitArrivals_xjal(limitArrivals);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_limitArrivals_xjal(boolean oldValue) {
    source.set_limitArrivals(limitArrivals);
  }


  @MireMexInternalCodegenAPI
  public int _maxArrivals_DefaultValue_xjal() {
    return 1000;
  }

  /**
   * Accepts any int, including negatives; the only sign check is the one run from onStartup, and
   * only when limitArrivals is true.
   */
  public void set_maxArrivals(int value) {
    if(value == maxArrivals) { return; }
    int oldValue = maxArrivals;
    maxArrivals = value;
    onChange_maxArrivals_xjal(oldValue);
    onChange();
  }

  protected void onChange_maxArrivals() {
    onChange_maxArrivals_xjal(maxArrivals);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_maxArrivals_xjal(int oldValue) {
    source.set_maxArrivals(maxArrivals);
  }


  @MireMexInternalCodegenAPI
  public RoadTrafficLibraryConstants.CarOriginType _appears_DefaultValue_xjal() {
    return ON_ROAD;
  }

  /**
   * Forwards to carEnter, because where a car first appears is decided there, not in the source.
   */
  public void set_appears(RoadTrafficLibraryConstants.CarOriginType value) {
    if(value == appears) { return; }
    RoadTrafficLibraryConstants.CarOriginType oldValue = appears;
    appears = value;
    onChange_appears_xjal(oldValue);
    onChange();
  }

  protected void onChange_appears() {
    onChange_appears_xjal(appears);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_appears_xjal(RoadTrafficLibraryConstants.CarOriginType oldValue) {
    carEnter.set_appears(appears);
  }

  /**
   * Returns the road at which the car will be generated.
   */
  public Road road(T source) {
    return null;
  }

  @MireMexInternalCodegenAPI
  public RoadTrafficLibraryConstants.CarRoadDirection _laneDirection_DefaultValue_xjal() {
    return FORWARD_LANE;
  }

  public void set_laneDirection(RoadTrafficLibraryConstants.CarRoadDirection value) {
    if(value == laneDirection) { return; }
    RoadTrafficLibraryConstants.CarRoadDirection oldValue = laneDirection;
    laneDirection = value;
    onChange_laneDirection_xjal(oldValue);
    onChange();
  }

  protected void onChange_laneDirection() {
    onChange_laneDirection_xjal(laneDirection);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_laneDirection_xjal(RoadTrafficLibraryConstants.CarRoadDirection oldValue) {
    carEnter.set_laneDirection(laneDirection);
  }

  @MireMexInternalCodegenAPI
  public RoadTrafficLibraryConstants.LaneSelectionPolicy _laneSelectionPolicy_DefaultValue_xjal(){
    return LANE_RANDOM;
  }

  public void set_laneSelectionPolicy(RoadTrafficLibraryConstants.LaneSelectionPolicy value) {
    if(value == laneSelectionPolicy) { return; }
    RoadTrafficLibraryConstants.LaneSelectionPolicy oldValue = laneSelectionPolicy;
    laneSelectionPolicy = value;
    onChange_laneSelectionPolicy_xjal(oldValue);
    onChange();
  }

  protected void onChange_laneSelectionPolicy() {
    onChange_laneSelectionPolicy_xjal(laneSelectionPolicy);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_laneSelectionPolicy_xjal(RoadTrafficLibraryConstants.LaneSelectionPolicy oldValue){
    carEnter.set_laneSelectionPolicy(laneSelectionPolicy);
  }

  /**
   * Overridable lane index per car; default 0, reached from CarEnterClass through enterLaneIndex.
   */
  public int laneIndex(T source) {
    return 0;
  }

  /**
   * Returns the roadside number at which the car appears; 1 by default.
   */
  public int roadsideNumber(T source) {
    // Reached from CarEnterClass through enterRoadsideNumber, with the car agent as argument.
    return 1;
  }

  /**
   * Returns the parking lot at which the car will be generated.
   */
  public ParkingLot parkingLot(T source) {
    // Reached from CarEnterClass through enterParkingLot; the default returns null.
    return null;
  }


  /**
   * Creates a new car agent.
   *
   * @return newly created car agent
   */
  public Agent newCar() {
    // return just empty agent
    return new Agent();
  }

  /**
   * Car length in meters, 5 by default, asked per car by CarEnterClass through enterLength.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double length(T source) {
    return 5;
  }

  /**
   * Converts length.
   */
  public final double length(T source, LengthUnits units) {
    // Takes the overridable meter value and converts it; asking in METER returns it unchanged.
    double valueInDefaultUnits = length(source);
    return METER.convertTo(valueInDefaultUnits, units);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_length() {
    return LengthUnits.METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_length() {
    return LengthUnits.METER;
  }


  /**
   * Per-car initial speed in km/h, 60 by default, read by CarEnterClass through enterInitialSpeed.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.KPH)
  public double initialSpeed(T source) {
    return 60;
  }

  /**
   * Converts speed.
   */
  public final double initialSpeed(T source, SpeedUnits units) {
    // Converts the km/h value into the requested unit; 60 km/h asked in SpeedUnits.MPS gives about
    // 16.67.
    double valueInDefaultUnits = initialSpeed(source);
    return KPH.convertTo(valueInDefaultUnits, units);
  }

  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_initialSpeed() {
    return SpeedUnits.KPH;
  }

  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_initialSpeed() {
    return SpeedUnits.KPH;
  }


  /**
   * Per-car preferred speed in km/h, 60 by default, read by CarEnterClass through
   * enterPreferredSpeed.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.KPH)
  public double preferredSpeed(T source) {
    return 60;
  }

  /**
   * Converts speed.
   */
  public final double preferredSpeed(T source, SpeedUnits units) {
    // Same conversion as initialSpeed: 60 km/h becomes about 16.67 in meters per second.
    double valueInDefaultUnits = preferredSpeed(source);
    return KPH.convertTo(valueInDefaultUnits, units);
  }

  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_preferredSpeed() {
    return SpeedUnits.KPH;
  }

  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_preferredSpeed() {
    return SpeedUnits.KPH;
  }



  /**
   * Per-car maximum acceleration in meters per second squared, 1.8 by default.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
  public double maxAcceleration(T source) {
    return 1.8;
  }

  /**
   * Converts acceleration.
   */
  public final double maxAcceleration(T source, AccelerationUnits units) {
    // Converts from MPS_SQ; with the same unit the value comes back as 1.8.
    double valueInDefaultUnits = maxAcceleration(source);
    return MPS_SQ.convertTo(valueInDefaultUnits, units);
  }

  @MireMexInternalCodegenAPI
  public AccelerationUnits getUnitsForCodeOf_maxAcceleration() {
    return AccelerationUnits.MPS_SQ;
  }

  @MireMexInternalCodegenAPI
  public AccelerationUnits getUnitsOf_maxAcceleration() {
    return AccelerationUnits.MPS_SQ;
  }



  /**
   * Per-car maximum deceleration in meters per second squared, 4.2 by default.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
  public double maxDeceleration(T source) {
    return 4.2;
  }

  /**
   * Converts deceleration.
   */
  public final double maxDeceleration(T source, AccelerationUnits units) {
    // Converts the overridable MPS_SQ value into the requested acceleration unit.
    double valueInDefaultUnits = maxDeceleration(source);
    return MPS_SQ.convertTo(valueInDefaultUnits, units);
  }

  @MireMexInternalCodegenAPI
  public AccelerationUnits getUnitsForCodeOf_maxDeceleration() {
    return AccelerationUnits.MPS_SQ;
  }

  @MireMexInternalCodegenAPI
  public AccelerationUnits getUnitsOf_maxDeceleration() {
    return AccelerationUnits.MPS_SQ;
  }


  
  /**
   * Forwards to the source's field, which is named addToCustomPopulation, not
   * addCarToCustomPopulation.
   */
  public void set_addCarToCustomPopulation(boolean value) {
    if(value == addCarToCustomPopulation) { return; }
    boolean oldValue = addCarToCustomPopulation;
    addCarToCustomPopulation = value;
    onChange_addCarToCustomPopulation_xjal(oldValue);
    onChange();
  }
  
  protected void onChange_addCarToCustomPopulation() {
    onChange_addCarToCustomPopulation_xjal(addCarToCustomPopulation);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_addCarToCustomPopulation_xjal(boolean oldValue) {
    source.set_addToCustomPopulation(addCarToCustomPopulation);
  }

  @MireMexInternalCodegenAPI
  public boolean _addCarToCustomPopulation_DefaultValue_xjal() {
    return false;
  }


  /**
   * Returns the agent population new cars are added to when
   * {@link #addCarToCustomPopulation addCarToCustomPopulation} is set.
   */
  public AgentList carPopulation(T source) {
    return null;
  }


  /**
   * Called when a car leaves the embedded carEnter block.
   */
  public void onExit(T source) {

  }

  /**
   * Assigns the fields directly rather than through the set_ methods, so nothing is forwarded to
   * source or carEnter and onChange is not called; the superclass defaults are applied first.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    arrivalType = _arrivalType_DefaultValue_xjal();
    rate = _rate_DefaultValue_xjal();
    rateSchedule = _rateSchedule_DefaultValue_xjal();
    modifyRate = _modifyRate_DefaultValue_xjal();
    arrivalSchedule = _arrivalSchedule_DefaultValue_xjal();
    setAgentParametersFromDB = _setAgentParametersFromDB_DefaultValue_xjal();
    databaseTable = _databaseTable_DefaultValue_xjal();
    limitArrivals = _limitArrivals_DefaultValue_xjal();
    maxArrivals = _maxArrivals_DefaultValue_xjal();
    appears = _appears_DefaultValue_xjal();
    laneDirection = _laneDirection_DefaultValue_xjal();
    laneSelectionPolicy = _laneSelectionPolicy_DefaultValue_xjal();
    addCarToCustomPopulation = _addCarToCustomPopulation_DefaultValue_xjal();
  }

  /**
   * Returns true when the name is one of this class's parameters and passes any other name to the
   * superclass. notifyChange chooses between the setter path, which forwards and calls onChange,
   * and a bare field write. Wrong value types throw ClassCastException, and a null boolean or enum
   * cast behaves as Java unboxing and casting do.
   */
  @Override
  public boolean setParameter(String paramName, Object value, boolean notifyChange) {
    switch (paramName) {
      case "arrivalType":
        if (notifyChange) {
          set_arrivalType((RoadTrafficLibraryConstants.ArrivalType) value);
        } else {
          this.arrivalType = (RoadTrafficLibraryConstants.ArrivalType) value;
        }
        return true;
      case "rate":
        if (notifyChange) {
          // Going through Number lets an Integer, Long or Double be supplied for rate.
          set_rate(((Number) value).doubleValue());
        } else {
          this.rate = ((Number) value).doubleValue();
        }
        return true;
      case "rateSchedule":
        if (notifyChange) {
          set_rateSchedule((ScheduleWithUnits<RateUnits>) value);
        } else {
          this.rateSchedule = (ScheduleWithUnits<RateUnits>) value;
        }
        return true;
      case "modifyRate":
        if (notifyChange) {
          set_modifyRate((boolean) value);
        } else {
          this.modifyRate = (boolean) value;
        }
        return true;
      case "arrivalSchedule":
        if (notifyChange) {
          set_arrivalSchedule((Schedule<Integer>) value);
        } else {
          this.arrivalSchedule = (Schedule<Integer>) value;
        }
        return true;
      case "setAgentParametersFromDB":
        if (notifyChange) {
          set_setAgentParametersFromDB((boolean) value);
        } else {
          this.setAgentParametersFromDB = (boolean) value;
        }
        return true;
      case "databaseTable":
        if (notifyChange) {
          set_databaseTable((TableInput) value);
        } else {
          this.databaseTable = (TableInput) value;
        }
        return true;
      case "limitArrivals":
        if (notifyChange) {
          set_limitArrivals((boolean) value);
        } else {
          this.limitArrivals = (boolean) value;
        }
        return true;
      case "maxArrivals":
        if (notifyChange) {
          // intValue truncates fractions, so 12.9 becomes 12, and a long beyond int range wraps.
          set_maxArrivals(((Number) value).intValue());
        } else {
          this.maxArrivals = ((Number) value).intValue();
        }
        return true;
      case "appears":
        if (notifyChange) {
          set_appears((RoadTrafficLibraryConstants.CarOriginType) value);
        } else {
          this.appears = (RoadTrafficLibraryConstants.CarOriginType) value;
        }
        return true;
      case "laneDirection":
        if (notifyChange) {
          set_laneDirection((RoadTrafficLibraryConstants.CarRoadDirection) value);
        } else {
          this.laneDirection = (RoadTrafficLibraryConstants.CarRoadDirection) value;
        }
        return true;
      case "laneSelectionPolicy":
        if (notifyChange) {
          set_laneSelectionPolicy((RoadTrafficLibraryConstants.LaneSelectionPolicy) value);
        } else {
          this.laneSelectionPolicy = (RoadTrafficLibraryConstants.LaneSelectionPolicy) value;
        }
        return true;
      case "addCarToCustomPopulation":
        if (notifyChange) {
          set_addCarToCustomPopulation((boolean) value);
        } else {
          this.addCarToCustomPopulation = (boolean) value;
        }
        return true;
      default:
        return super.setParameter(paramName, value, notifyChange);
    }
  }

  /**
   * Returns the value of the parameter specified.
   *
   * @param paramName   the name of the parameter to retrieve the value of.
   * @param <T>         expected class of parameter.
   *
   * @return            parameter value.
   */
  @Override
  public <T> T getParameter(String paramName) {
    // Primitives are boxed before the unchecked cast, so a wrong expected type only fails where
    // the caller assigns the result.
    switch (paramName) {
      case "arrivalType":
        return (T) this.arrivalType;
      case "rate":
        return (T) (Double) this.rate;
      case "rateSchedule":
        return (T) this.rateSchedule;
      case "modifyRate":
        return (T) (Boolean) this.modifyRate;
      case "arrivalSchedule":
        return (T) this.arrivalSchedule;
      case "setAgentParametersFromDB":
        return (T) (Boolean) this.setAgentParametersFromDB;
      case "databaseTable":
        return (T) this.databaseTable;
      case "limitArrivals":
        return (T) (Boolean) this.limitArrivals;
      case "maxArrivals":
        return (T) (Integer) this.maxArrivals;
      case "appears":
        return (T) this.appears;
      case "laneDirection":
        return (T) this.laneDirection;
      case "laneSelectionPolicy":
        return (T) this.laneSelectionPolicy;
      case "addCarToCustomPopulation":
        return (T) (Boolean) this.addCarToCustomPopulation;
      default:
        return (T) super.getParameter(paramName);
    }
  }

  /**
   * Returns an array of parameter names of this object.
   *
   * @return An array containing the names of the parameters
   */
  @Override
  public String[] getParameterNames() {
    // Builds the list once: the superclass names first, then this class's thirteen names, which
    // must match the cases handled in setParameter and getParameter.
    if (parameterNamesCache == null) {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("arrivalType");
      list.add("rate");
      list.add("rateSchedule");
      list.add("modifyRate");
      list.add("arrivalSchedule");
      list.add("setAgentParametersFromDB");
      list.add("databaseTable");
      list.add("limitArrivals");
      list.add("maxArrivals");
      list.add("appears");
      list.add("laneDirection");
      list.add("laneSelectionPolicy");
      list.add("addCarToCustomPopulation");
      parameterNamesCache = list.toArray(new String[list.size()]);
    }
    return parameterNamesCache;
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Returns the static map, which is built once when the class is initialised.
    return elementDescriptors;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(CarSource.class);

  @Override
  public String getNameOf(Agent child) {
    // Identity checks against the two embedded blocks; any other child is named by the superclass.
    if(child == source) { return "source"; }
    if(child == carEnter) { return "carEnter"; }
    return super.getNameOf(child);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent child) {
    return super.getAnimationSettingsOf(child);
  }

  @Override
  public String getNameOf(AgentList<?> child) {
    return super.getNameOf(child);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> child) {
    return super.getAnimationSettingsOf(child);
  }

  /**
   * Non-static inner class so each overridden callback can call the enclosing block's private
   * adapters, which in turn call CarSource's overridable methods.
   */
  @SuppressWarnings("unchecked")
  @MireMexInternalCodegenAPI
  private class SourceClass extends Source<T> {
    protected SourceClass(Engine _engine, Agent _owner, AgentList<SourceClass> _population) {
      super(_engine, _owner, _population);
    }

    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType type) {
      // Disables database logging for every logging type in this embedded source.
      return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public RateUnits getUnitsForCodeOf_rate() {
      // Declares per-second because copyParametersToSource and onChange_rate_xjal hand the source
      // a rate already converted to per second.
      return RateUnits.PER_SECOND;
    }

    /**
     * Inter-arrival time.
     * <p>
     * @return inter-arrival time
     */
    public double interarrivalTime() {
      // Delegates to the outer block, which returns the interarrival time in seconds to match
      // getUnitsForCodeOf_interarrivalTime.
      return sourceInterarrivalTime(this);
    }

    @Override
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_interarrivalTime() {
      return TimeUnits.SECOND;
    }

    @Override
    public double rateExpression(double demandRate) {
      // Delegates to the outer block, which returns the value in per-second units to match
      // getUnitsForCodeOf_rateExpression.
      return sourceRateExpression(this, demandRate);
    }

    @Override
    @MireMexInternalCodegenAPI
    public RateUnits getUnitsForCodeOf_rateExpression() {
      return RateUnits.PER_SECOND;
    }

    @Override
    public Date arrivalDate() {
      return sourceArrivalDate(this);
    }

    @Override
    public Agent newEntity() {
      // Every entity the source creates comes from CarSource.newCar.
      return sourceNewEntity(this);
    }

    @Override
    public AgentList population(T source) {
      // The population is chosen per agent by the outer carPopulation method.
      return sourcePopulation(this, source);
    }

    @Override
    public void onAtExit(T source) {
      // Routed to sourceOnAtExit, which detaches the agent from its space rather than calling the
      // user's onExit.
      sourceOnAtExit(this, source);
    }
  }

  protected Source<T> instantiate_source_xjal() {
    // The source is owned by this block and belongs to no population (null).
    return new SourceClass(getEngine(), this, null);
  }

  /**
   * Writes fields directly before the source is created as embedded, so the source starts with
   * these values without any onChange notification.
   */
  private void copyParametersToSource(Source<T> instance, TableInput database) {
    // The arrival type is translated and the rate converted to per second, as in the matching
    // onChange methods.
    instance.arrivalType = arrivalType.getSourceType();
    instance.rate = rate(RateUnits.PER_SECOND);
    // Source fields with no CarSource counterpart take the source's own default values.
    instance.firstArrivalMode = instance._firstArrivalMode_DefaultValue_xjal();
    instance.firstArrivalTime = instance._firstArrivalTime_DefaultValue_xjal();
    instance.rateSchedule = rateSchedule;
    instance.modifyRate = modifyRate;
    instance.arrivalSchedule = arrivalSchedule;
    instance.setAgentParametersFromDB = setAgentParametersFromDB;
    instance.databaseTable = databaseTable;
    instance.multipleEntitiesPerArrival = instance._multipleEntitiesPerArrival_DefaultValue_xjal();
    instance.limitArrivals = limitArrivals;
    instance.maxArrivals = maxArrivals;
    instance.locationType = instance._locationType_DefaultValue_xjal();
    instance.locationXYZInNetwork = instance._locationXYZInNetwork_DefaultValue_xjal();
    instance.enableCustomStartTime = instance._enableCustomStartTime_DefaultValue_xjal();
    instance.startTime = instance._startTime_DefaultValue_xjal();
    instance.addToCustomPopulation = addCarToCustomPopulation;
    // These two are fixed to false whatever the CarSource parameters are.
    instance.pushProtocol = false;
    instance.discardHangingEntities = false;
  }

  /**
   * Runs after copyParametersToSource and before createAsEmbedded, so anything set here would
   * override the copied values.
   */
  @MireMexInternalCodegenAPI
  private void configureSourceHook(Source<T> instance, TableInput database) {
    /*empty*/
  }

  /**
   * Inner subclass of CarEnter whose per-car callbacks all delegate to CarSource's overridable
   * methods through the private enter adapters.
   */
  @SuppressWarnings("unchecked")
  private class CarEnterClass extends CarEnter<T> {

    protected CarEnterClass(Engine _engine, Agent _owner, AgentList<CarEnterClass> _population) {
      super(_engine, _owner, _population);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType type) {
      // Disables database logging for every logging type in this embedded block.
      return false;
    }

    @Override
    public Road road(T agent) {
      return enterRoad(this, agent);
    }

    @Override
    public int laneIndex(T agent) {
      return enterLaneIndex(this, agent);
    }

    @Override
    public int roadsideNumber(T agent) {
      return enterRoadsideNumber(this, agent);
    }

    @Override
    public ParkingLot parkingLot(T agent) {
      return enterParkingLot(this, agent);
    }

    @Override
    public double length(T agent) {
      return enterLength(this, agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_length() {
      // The declared units match the defaults of the outer length, speed and acceleration methods,
      // which return meters, km/h and m/s² unconverted.
      return LengthUnits.METER;
    }

    @Override
    public double initialSpeed(T agent) {
      return enterInitialSpeed(this, agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_initialSpeed() {
      return SpeedUnits.KPH;
    }

    @Override
    public double preferredSpeed(T agent) {
      return enterPreferredSpeed(this, agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_preferredSpeed() {
      return SpeedUnits.KPH;
    }

    @Override
    public double maxAcceleration(T agent) {
      return enterMaxAcceleration(this, agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public AccelerationUnits getUnitsForCodeOf_maxAcceleration() {
      return AccelerationUnits.MPS_SQ;
    }

    @Override
    public double maxDeceleration(T agent) {
      return enterMaxDeceleration(this, agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public AccelerationUnits getUnitsForCodeOf_maxDeceleration() {
      return AccelerationUnits.MPS_SQ;
    }

    @Override
    public void onExit(T agent) {
      enterOnExit(this, agent);
    }
  }

  /**
   * The carEnter block is owned by this block and belongs to no population (null).
   */
  protected CarEnter<T> instantiate_carEnter_xjal() {
    return new CarEnterClass(getEngine(), this, null);
  }



  /**
   * Only appears, laneDirection and laneSelectionPolicy are copied; the per-car values are asked
   * for through the overridden callbacks instead.
   */
  private void copyParametersToEnter(CarEnter<T> instance, TableInput database) {
    instance.appears = appears;
    instance.laneDirection = laneDirection;
    instance.laneSelectionPolicy = laneSelectionPolicy;
  }

  /**
   * Runs after copyParametersToEnter and before carEnter.createAsEmbedded.
   */
  @MireMexInternalCodegenAPI
  private void configureEnterHook(CarEnter<T> instance, TableInput database) {
    /*empty*/
  }


  /**
   * The calling source is not consulted; the value is always converted to seconds, so the default
   * is 10.
   */
  private double sourceInterarrivalTime(Source<T> source) {
    return interarrivalTime(TimeUnits.SECOND);
  }

  /**
   * The converted result always comes out in per-second units, matching SourceClass's declared
   * unit.
   */
  private double sourceRateExpression(Source<T> source, double demandRate) {
    return rateExpression(demandRate, RateUnits.PER_SECOND);
  }

  private Date sourceArrivalDate(Source<T> source) {
    return arrivalDate();
  }

  /**
   * Gives the source the agent built by the overridable newCar.
   */
  private Agent sourceNewEntity(Source<T> source) {
    return newCar();
  }

  /**
   * Hands the arriving agent to carPopulation, whose result the source uses as the population.
   */
  private AgentList sourcePopulation(Source<T> source, T agent) {
    return carPopulation(agent);
  }

  /**
   * Clears the agent's space as it leaves the source; the user's onExit hook is wired to
   * carEnter's exit instead.
   */
  private void sourceOnAtExit(Source<T> source, T agent) {
    agent.setSpace(null);
  }

  /**
   * These enter adapters ignore the calling carEnter instance and pass only the car agent to the
   * overridable methods, returning their values in the units declared by CarEnterClass.
   */
  private Road enterRoad(CarEnter<T> instance, T agent) {
    return road(agent);
  }

  private int enterLaneIndex(CarEnter<T> instance, T agent) {
    return laneIndex(agent);
  }

  private int enterRoadsideNumber(CarEnter<T> instance, T agent){
    return roadsideNumber(agent);
  }

  private ParkingLot enterParkingLot(CarEnter<T> instance, T agent) {
    return parkingLot(agent);
  }

  private double enterLength(CarEnter<T> instance, T agent) {
    return length(agent);
  }

  private double enterInitialSpeed(CarEnter<T> instance, T agent) {
    return initialSpeed(agent);
  }

  private double enterPreferredSpeed(CarEnter<T> instance, T agent) {
    return preferredSpeed(agent);
  }

  private double enterMaxAcceleration(CarEnter<T> instance, T agent) {
    return maxAcceleration(agent);
  }

  private double enterMaxDeceleration(CarEnter<T> instance, T agent) {
    return maxDeceleration(agent);
  }

  /**
   * Calls the user hook when a car leaves carEnter, which is also when it leaves through this
   * block's out port.
   */
  private void enterOnExit(CarEnter<T> instance, T agent) {
    onExit(agent);
  }

  

  /**
   * Injects the given number of new agents through the embedded source.
   */
  public void inject(int size) {
    // toString lists the MANUAL arrival type as driven by calling inject, so this is the entry
    // point for that mode.
    source.inject(size);
  }

  /**
   * Builds a multi-line summary: the name line, an arrival-type line, a max-arrivals line only
   * when arrivals are limited and the mode is not MANUAL, and a final cars-arrived line without a
   * trailing newline. For RATE the unit is per hour, so rate(units) prints the stored value. A
   * null arrivalType makes the enum switch throw NullPointerException.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append(getFullName() + ": CarSource\n");

    sb.append("  Arrival type:\t");
    switch(arrivalType) {
      case INTERARRIVAL_TIME:
        sb.append("interarrival time\n");
        break;
      case ARRIVAL_SCHEDULE:
        sb.append("arrival schedule\n");
        break;
      case DATABASE_ARRIVAL_TABLE:
        sb.append("arrival table in database\n");
        break;
      case MANUAL:
        sb.append("manual by calling inject()\n");
        break;
      case RATE:
        RateUnits units = getUnitsForCodeOf_rate();
        sb.append("rate = " + format(rate(units)) + " " + units.getName() + "\n");
        break;

        case RATE_SCHEDULE:
        sb.append("rate schedule\n");
        break;
    }
    if (limitArrivals && arrivalType != MANUAL) {
      sb.append("  Max arrivals:\t" + format(maxArrivals) + "\n");
    }
    // Counts cars leaving carEnter, which can lag count(), since that one counts agents leaving
    // the source.
    sb.append("Cars arrived:\t" + format(carEnter.out.count()));
    return sb.toString();
  }


  /**
   * Returns the number of agents that have left the embedded source.
   */
  public long count() {
    // Counts agents leaving the source, not cars leaving this block, which toString reports from
    // carEnter.out.
    return source.out.count();
  }


  /**
   * Checks that the maximum number of arrivals is non-negative when arrivals are limited.
   */
  private void addLevelElements(){
    // Called from onStartup; error builds the exception that is thrown, and a limit of zero passes
    // the check.
    if (limitArrivals && maxArrivals < 0) {
      throw error("Maximum number of arrivals must be non-negative");
    }
  }


  /**
   * Injects a single new entity into the system.
   */
  public void inject() {
    // Equivalent to inject(1).
    inject(1);
  }


  /**
   * Returns the current model time.
   */
  private double initShapes(){
    return time();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent child) {
    return super.isEmbeddedAgentPresentationVisible(child);
  }


  /**
   * The arc covering the icon; its onClick reports index _iconClickSensor, which onShapeClick
   * consumes by returning true.
   */
  protected ShapeArc iconClickSensor;

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
  /**
   * Shows out.count(); its text is refreshed by updateIconInfoOut.
   */
  protected ShapeText iconInfoOut;

  /**
   * Group holding iconInfoOut, shown only while counters are visible.
   */
  protected ShapeGroup iconInfo;

  /**
   * The boolean argument makes java.awt.Color read the int as ARGB including its alpha byte.
   */
  protected static final Color _iconBackground_Fill_Color = new Color(-11513776, true);
  protected ShapeOval iconBackground;


  /**
   * Vertex offsets relative to the polyline's x and y; the five entries match the point count 5
   * given in finishCreate, and the zero Z offsets keep the shape flat.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    return new double[] {0.0, 0.0, -2.375, -4.375, -6.375};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[] {0.0, -5.625, -4.5, -2.875, 0.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal() {
    return new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
  }

  protected ShapePolyLine iconInfoButton;


  /**
   * Three vertices, matching the point count 3 given in finishCreate.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButtonLine_pointsDX_xjal() {
    return new double[] {0.0, 6.0, 6.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButtonLine_pointsDY_xjal() {
    return new double[] {0.0, 0.0, -5.25};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButtonLine_pointsDZ_xjal() {
    return new double[] {0.0, 0.0, 0.0};
  }

  protected ShapePolyLine iconInfoButtonLine;


  /**
   * Four vertices, matching the point count 4 given in finishCreate for iconRoof.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconRoof_pointsDX_xjal() {
    return new double[] {0.0, 2.0, 9.0, 11.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconRoof_pointsDY_xjal() {
    return new double[] {0.0, -5.0, -5.0, 0.0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconRoof_pointsDZ_xjal() {
    return new double[] {0.0, 0.0, 0.0, 0.0};
  }

  protected ShapePolyLine iconRoof;

  protected ShapeRoundedRectangle iconBody;

  protected ShapeRoundedRectangle iconWheelLeft;

  protected ShapeRoundedRectangle iconWheelRight;

  protected static final Color _iconHeadLightLeft_Fill_Color = new Color(-11513776, true);
  protected ShapeOval iconHeadLightLeft;

  protected static final Color _iconHeadLightRight_Fill_Color = new Color(-11513776, true);
  protected ShapeOval iconHeadLightRight;

  protected ShapeGroup iconMnemonic;



  @MireMexInternalCodegenAPI
  private void initIcon(){
    level1.addAll(new LevelElement[] {
    });
  }

  /**
   * Shape indices shared by the onClick overrides and onShapeClick; they must stay distinct, and
   * _SHAPE_NEXT_ID_xjal is one past the highest, 14 + 1 = 15.
   */
  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 2;

  /**
   * The click sensor is consumed by returning true. The info group hides the counters and the info
   * button toggles them; both then break and return false. Unknown indices go to the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeIndex, int subshapeIndex, double x, double y) {
    switch(shapeIndex) {
    case _iconClickSensor: {
      ShapeArc root = iconClickSensor;
      return true;
    }
    case _iconInfo: {
      ShapeGroup root = iconInfo;
      setCountersVisible(false);
      break;
    }
    case _iconInfoButton: {
      ShapePolyLine root = iconInfoButton;
      if (!isCountersVisible()) {
        setCountersVisible(true);
      } else {
        setCountersVisible(false);
      }
      break;
    }
    default:
      return super.onShapeClick(shapeIndex, subshapeIndex, x, y);
    }
    return false;
  }

  /**
   * Runs on every dynamic update, resetting the position and replacing the text with the current
   * out count.
   */
  @MireMexInternalCodegenAPI
  private void updateIconInfoOut(ShapeText shapeRoot) {
    shapeRoot.setX(1);
    shapeRoot.setY(0);
    shapeRoot.setText(out.count());
  }

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut = 3;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 4;

  /**
   * Ties the group's visibility to the counters flag that the info button toggles.
   */
  @MireMexInternalCodegenAPI
  private void updateIconInfo(ShapeGroup shapeRoot) {
    shapeRoot.setVisible(isCountersVisible());
  }

  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = 5;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = 6;

  @MireMexInternalCodegenAPI
  private void updateIconBackground(ShapeOval shapeRoot) {
    // The fill changes once at least one car has left through out.
    shapeRoot.setFillColor(ShapeStyles.backgroundFill(out.count() > 0L));
  }

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButtonLine = 7;

  @MireMexInternalCodegenAPI
  private void updateIconInfoButton(ShapePolyLine shapeRoot) {
    shapeRoot.setFillColor(ShapeStyles.infoButtonFill);
  }

  @MireMexInternalCodegenAPI
  private void updateIconInfoButtonLine(ShapePolyLine shapeRoot) {
    shapeRoot.setLineColor(ColorConstants.white);
  }

  @MireMexInternalCodegenAPI
  protected static final int _iconRoof = 8;

  @MireMexInternalCodegenAPI
  protected static final int _iconBody = 9;

  @MireMexInternalCodegenAPI
  protected static final int _iconWheelLeft = 10;

  @MireMexInternalCodegenAPI
  protected static final int _iconWheelRight = 11;

  @MireMexInternalCodegenAPI
  protected static final int _iconHeadLightLeft = 12;

  @MireMexInternalCodegenAPI
  private void updateIconHeadLightLeft(ShapeOval shapeRoot) {
    // Both headlights use the same fill rule as the background oval, so they all change together
    // when the first car leaves.
    shapeRoot.setFillColor(ShapeStyles.backgroundFill(out.count() > 0L));
  }

  @MireMexInternalCodegenAPI
  protected static final int _iconHeadLightRight = 13;

  @MireMexInternalCodegenAPI
  private void updateIconHeadLightRight(ShapeOval shapeRoot) {
    shapeRoot.setFillColor(ShapeStyles.backgroundFill(out.count() > 0L));
  }

  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 14;

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 15;


  /**
   * Returns the array built in initOwnerState: the superclass levels followed by level1.
   */
  @Override
  public Level[] getLevels() { return levels; }

  protected Level level1;
  private Level[] levels;

  /**
   * Builds the leaf shapes; it runs from initOwnerState during construction, before createLevels
   * in doCreate groups them, so those groups find these fields already set. Dynamic shapes
   * override updateDynamicProperties to apply their update method before the superclass refresh,
   * and clickable shapes route onClick to onShapeClick with their index.
   */
  @MireMexInternalCodegenAPI
  private void finishCreate(){
    this.iconClickSensor = new ShapeArc(SHAPE_DRAW_2D, true,
        390.0, -190.0, 0.0, 0.0, null, null, 11.5, 11.5, 10.0, 0.0, -1.6580627893946132, 5.061454830783556,
        1.0, LINE_STYLE_SOLID) {
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return CarSource.this.onShapeClick(_iconClickSensor, 0, x, y);
      }
    };
    // Starts with the text "0" until the first update replaces it with the out count.
    this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true,
        -14.0, -4.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties() {
        updateIconInfoOut(this);
        super.updateDynamicProperties();
      }
    };
    this.iconBackground = new ShapeOval(SHAPE_DRAW_2D, true,
        390.0, -190.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 12.0, 12.0, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateIconBackground(this);
        super.updateDynamicProperties();
      }
    };
    this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true,
        386.0, -195.625, 0.0, null, null, 5, _iconInfoButton_pointsDX_xjal(),
        _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateIconInfoButton(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return CarSource.this.onShapeClick(_iconInfoButton, 0, x, y);
      }
    };
    this.iconInfoButtonLine = new ShapePolyLine(SHAPE_DRAW_2D, true,
        379.5, -195.5, 0.0, null, null, 3, _iconInfoButtonLine_pointsDX_xjal(),
        _iconInfoButtonLine_pointsDY_xjal(), _iconInfoButtonLine_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateIconInfoButtonLine(this);
        super.updateDynamicProperties();
      }
    };
    // Roof, body and wheels are plain shapes with no update override, so they never change after
    // creation.
    this.iconRoof = new ShapePolyLine(SHAPE_DRAW_2D, true,
        -7.5, 0.0, 0.0, ColorConstants.white, null, 4, _iconRoof_pointsDX_xjal(),
        _iconRoof_pointsDY_xjal(), _iconRoof_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID);
    this.iconBody = new ShapeRoundedRectangle(true,
        -8.5, -2.0, 0.0, null, ColorConstants.white, 13.0, 5.0, 2.0, 1.0, LINE_STYLE_SOLID);
    this.iconWheelLeft = new ShapeRoundedRectangle(true,
        -7.5, -1.0, 0.0, null, ColorConstants.white, 2.0, 6.0, 1.0, 1.0, LINE_STYLE_SOLID);
    this.iconWheelRight = new ShapeRoundedRectangle(true,
        1.5, -1.0, 0.0, null, ColorConstants.white, 2.0, 6.0, 1.0, 1.0, LINE_STYLE_SOLID);
    this.iconHeadLightLeft = new ShapeOval(SHAPE_DRAW_2D, true,
        -6.0, 0.5, 0.0, 0.0, null, _iconHeadLightLeft_Fill_Color, 1.5, 1.5, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateIconHeadLightLeft(this);
        super.updateDynamicProperties();
      }
    };
    this.iconHeadLightRight = new ShapeOval(SHAPE_DRAW_2D, true,
        2.0, 0.5, 0.0, 0.0, null, _iconHeadLightRight_Fill_Color, 1.5, 1.5, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateIconHeadLightRight(this);
        super.updateDynamicProperties();
      }
    };
  }

  /**
   * Builds the two groups from shapes that finishCreate already created; it is called from
   * doCreate.
   */
  @MireMexInternalCodegenAPI
  private void createLevels() {
    // The info group holds only the counter text.
    this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true,
        400.0, -190.0, 0.0, 0.0, new Object[] {
        iconInfoOut
    }) {
      @Override
      public void updateDynamicProperties() {
        updateIconInfo(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return CarSource.this.onShapeClick(_iconInfo, 0, x, y);
      }
    };
    // Positioned at the same point as the background oval and click sensor, so the car outline
    // sits on the oval.
    this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true,
        390.0, -190.0, 0.0, 0.0, new Object[] {
        iconRoof,
        iconBody,
        iconWheelLeft,
        iconWheelRight,
        iconHeadLightLeft,
        iconHeadLightRight
    });
  }

  @MireMexInternalCodegenAPI
  private void initStructure() {

  }

  /**
   * Creates level1, appends it to the superclass levels and then builds the leaf shapes; this runs
   * from resetFlags during construction.
   */
  private void initOwnerState() {
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);

    levels = UtilitiesArray.concatenateArrays(
        super.getLevels(),
        new Level[] { level1 });

    finishCreate();
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?,?> child) {
    // Identity check so the mapped out port reports the name "out".
    if(child == out) { return "out"; }
    return super.getNameOf(child);
  }

  /**
   * The superclass is constructed first, then resetFlags creates the embedded blocks and shapes;
   * parameters reach the embedded blocks only later, in doCreate.
   */
  public CarSource(Engine engine, Agent owner, AgentList<? extends CarSource> population) {
    super(engine, owner, population);
    resetFlags();
  }


  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    getTopBlock();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    // Runs resetFlags again, so source, carEnter, level1, the levels array and the leaf shapes are
    // replaced with new instances.
    super.instantiateBaseStructure_xjal();
    resetFlags();
  }

  @MireMexInternalCodegenAPI
  private void resetFlags() {
    // The source is created before carEnter, and both exist before initOwnerState builds the
    // presentation objects.
    source = instantiate_source_xjal();
    carEnter = instantiate_carEnter_xjal();

    initOwnerState();
    getTopBlock();
  }

  @MireMexInternalCodegenAPI
  private void getTopBlock() {

  }

  /**
   * Leaves every field at its Java default; source and carEnter remain null unless
   * instantiateBaseStructure_xjal later runs resetFlags.
   */
  public CarSource() {
  }

  /**
   * Generates cars using one of predefined algorithms of arrival cars.
   * <p>
   * @param arrivalType
   * Defines how car arrivals are generated.
   * <p>
   * @param rate
   * The per-hour rate of car arrivals.
   * <p>
   * @param rateSchedule
   * The rate schedule.
   * <p>
   * @param modifyRate
   * The modifyRate setting passed to the embedded source.
   * <p>
   * @param arrivalSchedule
   * The arrival schedule.
   * <p>
   * @param setAgentParametersFromDB
   * If this flag is true, and if the source is using database arrivals,
   * then column names in the table are used to assign agent parameters.
   * <p>
   * @param databaseTable
   * The database and table information to be used for arrivals.
   * <p>
   * @param limitArrivals
   * Set to true to limit the total number of arrivals.
   * And define the maximum number of arrivals with maxArrivals parameter.
   * <p>
   * @param maxArrivals
   * Defines the limit for the total number of arrivals.
   * <p>
   * @param appears
   * Specifies the origin of appearance of the car.
   * It can appear on specified road or in specified parking lot
   * <p>
   * @param laneDirection
   * The direction of car movement to set for agents.
   * <p>
   * @param laneSelectionPolicy
   * Specifies the policy of choosing the lane in which cars appear.
   * <p>
   *  @param addCarToCustomPopulation
   *  If true, new cars are added to the population returned by
   *  {@link #carPopulation carPopulation}.
   */
  public CarSource(RoadTrafficLibraryConstants.ArrivalType arrivalType, double rate, ScheduleWithUnits<RateUnits> rateSchedule, boolean modifyRate,
                   Schedule<Integer> arrivalSchedule, boolean setAgentParametersFromDB, TableInput databaseTable, boolean limitArrivals,
                   int maxArrivals, RoadTrafficLibraryConstants.CarOriginType appears, RoadTrafficLibraryConstants.CarRoadDirection laneDirection, RoadTrafficLibraryConstants.LaneSelectionPolicy laneSelectionPolicy,
                   boolean addCarToCustomPopulation) {
    // Parameters are assigned directly, without the set_ methods, because no embedded blocks exist
    // yet; markParametersAreSet runs first.
    super();
    markParametersAreSet();
    this.arrivalType = arrivalType;
    this.rate = rate;
    this.rateSchedule = rateSchedule;
    this.modifyRate = modifyRate;
    this.arrivalSchedule = arrivalSchedule;
    this.setAgentParametersFromDB = setAgentParametersFromDB;
    this.databaseTable = databaseTable;
    this.limitArrivals = limitArrivals;
    this.maxArrivals = maxArrivals;
    this.appears = appears;
    this.laneDirection = laneDirection;
    this.laneSelectionPolicy = laneSelectionPolicy;
    this.addCarToCustomPopulation = addCarToCustomPopulation;
  }

  @MireMexInternalCodegenAPI
  private void prepareCreate() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    prepareCreate();
    onPlainVariablesSetup();
    // Gets, or creates through the supplier, an empty insertion-ordered map registered on the root
    // agent under that key.
    Map<String, Object> customObject = (Map<String, Object>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections",()->{
      Map ret = new LinkedHashMap();
      return ret;
    });
    // Groups and levels are initialised before the presentation, since initialize_xjal is given
    // level1.
    createLevels();
    initIcon();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[] {
      level1
    });
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    prepareCreate();
    // The icon is initialised with the click sensor, info group, background, info button, its line
    // and the car group, in that order.
    icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.road.CarSource.icon", "modelElementDescriptors"), true, true, new Object[] {
      iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic
    });
    icon.setIconOffsets(370.0, -190.0);
    // Each embedded block gets its parameters and hook before createAsEmbedded, so it is created
    // with this block's settings.
    copyParametersToSource(source, (TableInput)null);
    configureSourceHook(source, null);
    source.createAsEmbedded();
    copyParametersToEnter(carEnter, (TableInput)null);
    configureEnterHook(carEnter, null);
    carEnter.createAsEmbedded();
    // Connected only after both blocks are created; the source output feeds carEnter, and this
    // block's out stands for carEnter's out.
    source.out.connect((Port) carEnter.in);
    out.map((Port) carEnter.out);
    setupInitialConditions_xjal(CarSource.class);
    initStructure();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension extension) {
    // Acts only when the new extension provides both spatial metrics and a space type and the
    // agent's current spatial-metrics extension has no space type. The speed is 10 pixels per
    // minute turned into meters per second: with 10 pixels per meter, 10 / 10 / 60 is about
    // 0.0167.
    if (extension instanceof ExtAgentWithSpatialMetrics && (Object) extension instanceof ExtWithSpaceType && !((Object) tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
      double nominalSpeedPixelsPerMin = 10;
      double nominalSpeed = nominalSpeedPixelsPerMin / getScale().pixelsPerUnit(LengthUnits.METER) / 60;
      ((ExtAgentWithSpatialMetrics) extension).setSpeed(nominalSpeed, SpeedUnits.MPS);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // The superclass starts first, then the source, then carEnter, matching the order of creation.
    super.doStart();
    source.startAsEmbedded();
    carEnter.startAsEmbedded();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onStartup() {
    // The maxArrivals check runs here, after doStart has already started the embedded blocks.
    super.onStartup();
    addLevelElements();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    onPlainVariablesSetup();
  }

  @MireMexInternalCodegenAPI
  private void onPlainVariablesSetup() {

  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // A null list from the superclass is replaced by a new one; source and then carEnter are
    // appended.
    List<Object> res = super.getEmbeddedObjects();
    if (res == null) res = new LinkedList<>();
    res.add(source);
    res.add(carEnter);
    return res;
  }
  
  @Override
  public AgentList<? extends CarSource> getPopulation() {
    return (AgentList<? extends CarSource>) super.getPopulation();
  }

  @Override
  public List<? extends CarSource> agentsInRange(double maxDistance) {
    return (List<? extends CarSource>)super.agentsInRange(maxDistance);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // The out port is torn down first, then the embedded blocks, and the superclass last.
    out.onDestroy();
    source.onDestroy();
    carEnter.onDestroy();
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    // Unlike onDestroy, the superclass finishes first and the embedded blocks after it, source
    // before carEnter.
    super.doFinish();
    source.doFinish();
    carEnter.doFinish();
  }
}
