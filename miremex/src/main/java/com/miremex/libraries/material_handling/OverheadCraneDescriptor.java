/*
 * Holds an overhead crane's parameters: movement mode, whether acceleration is modelled, and a
 * downtime array. It also has overridable per-agent speed and acceleration callbacks, and it
 * passes each bridge's runtime queries and commands to an attached controller. The controller is
 * set from outside through setController. Until it exists, most queries fall back to fixed answers
 * such as zero, IDLE, empty lists or the bridge's initial offsets. Commands and several queries
 * first call refreshStatistics, which asks the model's MHLSettings for a controller for the markup
 * bound by setMarkup, so setMarkup must run before them. Statistics are measured from
 * statisticsStartTime, which is set at create and reset by resetStats.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.BridgeDirection;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.CraneProgram;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.OverheadCrane;
import com.miremex.engine.markup.OverheadCraneBridge;
import com.miremex.engine.markup.OverheadCraneBridgeState;
import com.miremex.engine.markup.OverheadCraneMovementMode;
import com.miremex.engine.markup.material_handling.IOverheadCraneDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Downtime;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OverheadCraneDescriptor<T extends Agent> extends MaintenanceableMarkupDescriptor_xjal implements IOverheadCraneDescriptor<T> {

/**
 * Set to step-by-step mode by setParametersToDefaultValues; changed later through
 * set_movementMode, setMovementMode or setParameter.
 */
public OverheadCraneMovementMode movementMode;
@MireMexInternalCodegenAPI
public OverheadCraneMovementMode _movementMode_DefaultValue_xjal() {return OVERHEAD_CRANE_MOVEMENT_STEP_BY_STEP;}
/**
 * Compares by reference and returns early when nothing changes. On a change the field is stored
 * first, then the per-parameter hook receives the old value, then onChange fires, so both see the
 * new value already in place.
 */
public void set_movementMode(OverheadCraneMovementMode _newValue) {
  if (_newValue == movementMode) {
    return;
  }
  OverheadCraneMovementMode _oldValue = this.movementMode;
  this.movementMode = _newValue;
  onChange_movementMode_xjal(_oldValue);
  onChange();
}
/**
 * Replays the change hook with the current value passed as the old one, for code that assigned the
 * field directly and still wants the hook to run.
 */
protected void onChange_movementMode() {
  onChange_movementMode_xjal(movementMode);
}
@MireMexInternalCodegenAPI
protected void onChange_movementMode_xjal(OverheadCraneMovementMode oldValue) {
}

/**
 * Bridge travel speed in metres per second for the given agent, meant to be overridden; the base
 * returns 0.5 for any agent and flag.
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
public double bridgeSpeed(T agent, boolean requestToMove) {
  return 0.5;
}
/**
 * Converts the overridable metres-per-second value into the requested units; for example, 0.5 MPS
 * requested in kilometres per hour gives 1.8.
 */
public final double bridgeSpeed(T agent, boolean requestToMove, SpeedUnits units) {
  return MPS.convertTo(bridgeSpeed(agent, requestToMove), units);
}
/**
 * This and the next getter both report MPS: the unit the code of bridgeSpeed returns in and the
 * unit of its value.
 */
@MireMexInternalCodegenAPI
public SpeedUnits getUnitsForCodeOf_bridgeSpeed()
{
  return MPS;
}
@MireMexInternalCodegenAPI
public SpeedUnits getUnitsOf_bridgeSpeed()
{
  return MPS;
}
@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
public double trolleySpeed(T agent, boolean requestToMove) {
  return 0.3;
}
public final double trolleySpeed(T agent, boolean requestToMove, SpeedUnits units) {
  return MPS.convertTo(trolleySpeed(agent, requestToMove), units);
}
@MireMexInternalCodegenAPI
public SpeedUnits getUnitsForCodeOf_trolleySpeed()
{
  return MPS;
}
@MireMexInternalCodegenAPI
public SpeedUnits getUnitsOf_trolleySpeed()
{
  return MPS;
}
@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
public double hoistSpeed(T agent, boolean requestToMove) {
  return 0.1;
}
public final double hoistSpeed(T agent, boolean requestToMove, SpeedUnits units) {
  return MPS.convertTo(hoistSpeed(agent, requestToMove), units);
}
@MireMexInternalCodegenAPI
public SpeedUnits getUnitsForCodeOf_hoistSpeed()
{
  return MPS;
}
@MireMexInternalCodegenAPI
public SpeedUnits getUnitsOf_hoistSpeed()
{
  return MPS;
}

/**
 * Defaults to false through setParametersToDefaultValues; changes follow the same compare, store,
 * hook and onChange order as movementMode.
 */
public boolean accelerationEnabled;
@MireMexInternalCodegenAPI
public boolean _accelerationEnabled_DefaultValue_xjal() {return false;}
public void set_accelerationEnabled(boolean _newValue) {
  if (_newValue == accelerationEnabled) {
    return;
  }
  boolean _oldValue = this.accelerationEnabled;
  this.accelerationEnabled = _newValue;
  onChange_accelerationEnabled_xjal(_oldValue);
  onChange();
}
protected void onChange_accelerationEnabled() {
  onChange_accelerationEnabled_xjal(accelerationEnabled);
}
@MireMexInternalCodegenAPI
protected void onChange_accelerationEnabled_xjal(boolean oldValue) {
}

@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
public double bridgeAcceleration(T agent, boolean requestToMove) {
  return 0.3;
}
/**
 * For example, 0.3 MPS_SQ requested in MPS_SQ is returned unchanged, while other units get the
 * proportional conversion.
 */
public final double bridgeAcceleration(T agent, boolean requestToMove, AccelerationUnits units) {
  return MPS_SQ.convertTo(bridgeAcceleration(agent, requestToMove), units);
}
@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsForCodeOf_bridgeAcceleration()
{
  return MPS_SQ;
}
@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsOf_bridgeAcceleration()
{
  return MPS_SQ;
}

@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
public double bridgeDeceleration(T agent, boolean requestToMove) {
  return 0.3;
}
public final double bridgeDeceleration(T agent, boolean requestToMove, AccelerationUnits units) {
  return MPS_SQ.convertTo(bridgeDeceleration(agent, requestToMove), units);
}
@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsForCodeOf_bridgeDeceleration()
{
  return MPS_SQ;
}
@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsOf_bridgeDeceleration()
{
  return MPS_SQ;
}

@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
public double trolleyAcceleration(T agent, boolean requestToMove) {
  return 0.3;
}
public final double trolleyAcceleration(T agent, boolean requestToMove, AccelerationUnits units) {
  return MPS_SQ.convertTo(trolleyAcceleration(agent, requestToMove), units);
}
@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsForCodeOf_trolleyAcceleration()
{
  return MPS_SQ;
}
@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsOf_trolleyAcceleration()
{
  return MPS_SQ;
}

@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
public double trolleyDeceleration(T agent, boolean requestToMove) {
  return 0.3;
}
public final double trolleyDeceleration(T agent, boolean requestToMove, AccelerationUnits units) {
  return MPS_SQ.convertTo(trolleyDeceleration(agent, requestToMove), units);
}
@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsForCodeOf_trolleyDeceleration()
{
  return MPS_SQ;
}
@MireMexInternalCodegenAPI
public AccelerationUnits getUnitsOf_trolleyDeceleration()
{
  return MPS_SQ;
}

/**
 * Empty event hooks for subclasses to override. The base does nothing on loading, unloading,
 * reaching a target, finishing a movement, a state change, a seize or a release.
 */
public void onLoading(OverheadCraneBridge bridge, T agent) {
}
public void onUnloading(OverheadCraneBridge bridge, T agent) {
}
public void onTargetReached(OverheadCraneBridge bridge){}
public void onBridgeMovementFinished(OverheadCraneBridge bridge){}
public void onBridgeStateChange(T agent, OverheadCraneBridge bridge, OverheadCraneBridgeState newState){}
public void onSeize(OverheadCraneBridge crane, T agent){}
public void onRelease(OverheadCraneBridge crane, T agent){}
/**
 * Default is null; getDowntimeBlocks returns this same array, so a null here reaches callers as
 * null.
 */
public Downtime[] downtimes;
@MireMexInternalCodegenAPI
public Downtime[] _downtimes_DefaultValue_xjal() {return null;}
/**
 * The check is by reference, so editing elements of the current array and passing it back fires
 * neither the hook nor onChange.
 */
public void set_downtimes(Downtime[] _newValue) {
  if (_newValue == downtimes) {
    return;
  }
  Downtime[] _oldValue = this.downtimes;
  this.downtimes = _newValue;
  onChange_downtimes_xjal(_oldValue);
  onChange();
}
protected void onChange_downtimes() {
  onChange_downtimes_xjal(downtimes);
}
@MireMexInternalCodegenAPI
protected void onChange_downtimes_xjal(Downtime[] oldValue) {
}

@Override
public void setParametersToDefaultValues() {
  super.setParametersToDefaultValues();
  this.movementMode = _movementMode_DefaultValue_xjal();
  this.accelerationEnabled = _accelerationEnabled_DefaultValue_xjal();
  this.downtimes = _downtimes_DefaultValue_xjal();
}

@Override
public boolean setParameter(String _name, Object _value, boolean _notify) {
  switch (_name) {
  case "movementMode":
    if (_notify) set_movementMode((OverheadCraneMovementMode)_value);
    else movementMode = (OverheadCraneMovementMode)_value;
    return true;
  case "accelerationEnabled":
    if (_notify) set_accelerationEnabled((boolean)_value);
    else accelerationEnabled = (boolean)_value;
    return true;
  case "downtimes":
    if (_notify) set_downtimes((Downtime[])_value);
    else downtimes = (Downtime[])_value;
    return true;
  };
  return super.setParameter(_name, _value, _notify);
}

@Override
@SuppressWarnings("unchecked")
public <T> T getParameter(String _name) {
  switch (_name) {
  case "movementMode":
    return (T)movementMode;
  case "accelerationEnabled":
    return (T)(Boolean)accelerationEnabled;
  case "downtimes":
    return (T)downtimes;
  };
  return super.getParameter(_name);
}

@MireMexInternalCodegenAPI
private static String[] parameterNamesCache;

@Override
public String[] getParameterNames() {
  // Built lazily: the superclass names come first and the three crane parameters are appended,
  // keeping that order in the cached array.
  if (parameterNamesCache == null) {
    List<String> nameList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
    nameList.addAll(Arrays.asList("movementMode", "accelerationEnabled", "downtimes"));
    parameterNamesCache = nameList.toArray(new String[nameList.size()]);
  }
  return parameterNamesCache;
}

@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors24 = createElementDescriptors(OverheadCraneDescriptor.class);
@Override
@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors() {
  return elementDescriptors24;
}
@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
public static final Scale scale = new Scale(10.0);
@Override
public Scale getScale() {
  return scale;
}

@MireMexCustomSerialization
private transient OverheadCraneMultiController_xjal controller;

void setController(OverheadCraneMultiController_xjal controller) {
	this.controller = controller;
}

/**
 * Restarts the descriptor's statistics clock at the current model time in seconds, then the
 * controller's statistics if one exists.
 */
public void resetStats() {
	statisticsStartTime = time(SECOND);

	if (controller != null) {
		controller.resetStats();
	}
}

public boolean isReady(OverheadCraneBridge bridge) {
	// Without a controller every bridge is reported ready.
	return controller == null ? true : controller.isReady(bridge);
}

public double getUtilization() {
  return controller == null ? 0 : controller.getUtilization();
}

/**
 * Returns null without a controller. Otherwise the controller's point is rescaled by the markup
 * space's pixels per metre divided by the controller scale's pixels per metre. For example, 10
 * px/m in the space and 20 px/m in the scale gives a factor of 0.5, so (4, 6, 2) becomes (2, 3,
 * 1). The x, y and z fields of the returned point are multiplied in place.
 */
public Point getCurrentHookPosition(OverheadCraneBridge bridge){
  if (controller == null) {
    return null;
  }
  Point res = controller.getCurrentHookPosition(bridge);
  double factor = controller.markup.getSpace().toPixels(1, LengthUnits.METER) / controller.getScale().toPixels(1, LengthUnits.METER);
  res.x *= factor; res.y *= factor; res.z *= factor;
  return res;
}

/**
 * Public wrapper that routes through set_movementMode, so the change hook and onChange still fire.
 */
public void setMovementMode(OverheadCraneMovementMode mode){
	set_movementMode(mode);
}



public OverheadCraneMovementMode getMovementMode(){
  return movementMode;
}

public boolean isAccelerationEnabled(){
  return accelerationEnabled;
}

public void setAccelerationEnabled(boolean enable){
	set_accelerationEnabled(enable);
}

@MireMexCustomSerialization
private transient OverheadCrane overheadCrane;

public void setMarkup(AbstractMarkup markup) {
  overheadCrane = (OverheadCrane)markup;
}

@Override
public AbstractMarkup getMarkup() {
  return overheadCrane;
}

/**
 * Binds the crane markup to the model's MHLSettings, but only while no controller is attached.
 * If the model has no settings yet, new ones are built here with this descriptor as the second
 * constructor argument. They then get default parameters, create and start, in that order, before
 * getController makes the crane's controller.
 */
@Override
void refreshStatistics(){
  if (controller == null){
    if (overheadCrane == null){
      error("Internal error: markup is not ready yet!");
    }
    MHLSettings settings = MHLUtils.getStartupConf(this).getSettings();
    if (settings == null){
      // Settings built here are created with this descriptor passed in; onDestroy later destroys
      // settings only when their owner is this descriptor.
      settings = new MHLSettings(getEngine(), this, null);
      settings.setParametersToDefaultValues();
      settings.create();
      settings.start();
    }
    settings.getController((Crane)overheadCrane);
  }
}

/**
 * Model time in seconds when statistics began. Both resetStats overloads and initPlainVariables
 * set it, and timeInState measures idle time from it when there is no controller.
 */
private double statisticsStartTime;

public double getStatisticsStartTime(){
  return statisticsStartTime;
}

/**
 * Returns the controller's hook position as is, without the pixel rescaling done in
 * getCurrentHookPosition; null without a controller.
 */
public Position getAbsoluteHookPosition(OverheadCraneBridge bridge){
  if (controller == null){
    return null;
  }
  return controller.getHookPosition(bridge);
}

/**
 * Does not call refreshStatistics, so a repair issued before any controller exists does nothing,
 * whereas fail below first tries to obtain one.
 */
public void repair(OverheadCraneBridge bridge){
  if (controller != null){
    controller.repair(bridge);
  }  
}

public void fail(OverheadCraneBridge bridge){
  refreshStatistics();
  if (controller != null){
    controller.fail(bridge);
  }
}

public boolean isFailed(OverheadCraneBridge bridge){
  return controller == null ? false : controller.isFailed(bridge);
}

public void resetStats(OverheadCraneBridge bridge){
  statisticsStartTime = time(SECOND);
  if (controller != null){
    controller.resetStats(bridge);
  }
}

public double getUtilization(OverheadCraneBridge bridge){
  return controller == null ? 0 : controller.getUtilization(bridge);
}

public boolean isLoaded(OverheadCraneBridge bridge){
  return controller == null ? false : controller.isLoaded(bridge);
}

/**
 * refreshStatistics runs first, so the first move of a crane can bring up its controller before
 * the move request is passed on with its priority and working-trip flag.
 */
public void moveBridge(OverheadCraneBridge bridge, Point targetPoint, double priority, boolean workingTrip){
  refreshStatistics();
  if (controller != null){
    controller.moveBridge(bridge, targetPoint, priority, workingTrip);
  }
}

/**
 * Checked only once a controller exists. The offset must lie within the range of the bridge with
 * this index on the bound crane markup; otherwise the model errors with the bridge's full name.
 */
public void validateInitialPosition(OverheadCraneBridge bridge, double offset){
  if (controller == null){
    return;
  }
  if (!MarkupUtils.isInBridgeRange(overheadCrane, bridge.getIndex(), offset)){
    error(Messages.ErrorMessage.OVERHEAD_BRIDGE_INVALID_PARKING_POSITION.format(bridge.getFullName()));
  }
}

/**
 * A bridge with no controller behind it reports IDLE.
 */
public OverheadCraneBridgeState getState(OverheadCraneBridge bridge){
	if (controller != null){
    return controller.getState(bridge);
  }
	return OverheadCraneBridgeState.IDLE;
}

/**
 * Returns whichever agent the controller records as having seized this bridge, looked up through
 * the bridge cast to Crane; null without a controller.
 */
public Agent getAgent(OverheadCraneBridge bridge){
  if (controller != null){
    return controller.getSeizer((Crane)bridge);
  }
  return null;
}

/**
 * Runs refreshStatistics first, then asks the controller directly without the null fallback used
 * by the plain queries.
 */
public Point getTargetPoint(OverheadCraneBridge bridge){
  refreshStatistics();
	return controller.getTargetPoint(bridge);
}

public double getPriority(OverheadCraneBridge bridge){
  if (controller != null){
    return controller.getPriority(bridge);
  }
  return 0;
}

public BridgeDirection getDirection(OverheadCraneBridge bridge){
  if (controller != null){
    return controller.getDirection(bridge);
  }
  return BridgeDirection.NONE;
}

/**
 * The requested units are passed straight to the controller, which does its own conversion here.
 */
public double getBridgeDistanceTo(OverheadCraneBridge bridge, Point point, LengthUnits units){
  refreshStatistics();
	return controller.getBridgeDistanceTo(bridge, point, units);
}

/**
 * Returns an immutable empty list when there is no controller, so callers must not add to it.
 */
public List<Agent> getQueue(Crane crane) {
  if (controller != null){
    return controller.getQueue(crane);
  }
  return Collections.emptyList();
}

/**
 * The controller reports metres, which are converted to the requested units, e.g. 2.5 metres
 * requested in centimetres gives 250. Before a controller exists, the bridge's configured initial
 * offset is returned in those units. The trolley and hook variants below follow the same rule.
 */
public double getCurrentBridgeOffset(OverheadCraneBridge bridge, LengthUnits units){
  if (controller != null){
    double lengthMeters = controller.getCurrentBridgeOffset(bridge);
    return METER.convertTo(lengthMeters, units);
  }
  return bridge.getInitialBridgeOffset(units);
}

public double getCurrentTrolleyOffset(OverheadCraneBridge bridge, LengthUnits units){
  if (controller != null){
    double lengthMeters = controller.getCurrentTrolleyOffset(bridge);
    return METER.convertTo(lengthMeters, units);
  }
  return bridge.getInitialTrolleyOffset(units);
}

public double getCurrentHookOffset(OverheadCraneBridge bridge, LengthUnits units){
  if (controller != null){
    double lengthMeters = controller.getCurrentHookOffset(bridge);
    return METER.convertTo(lengthMeters, units);
  }
  return bridge.getInitialHookOffset(units);
}

/**
 * Passes true to the controller's attachAgent and detachAgent, after refreshStatistics has had a
 * chance to set up the controller.
 */
public void attachAgentAnimation(OverheadCraneBridge bridge, T agent) {
  refreshStatistics();
  controller.attachAgent((Crane)bridge, agent, true);
}

public void detachAgentAnimation(OverheadCraneBridge bridge) {
  refreshStatistics();
  controller.detachAgent((Crane)bridge, true);
}

public Position getHookPosition(OverheadCraneBridge bridge) {
  refreshStatistics();
  return controller.getHookPosition(bridge);
}

public Position getBridgePosition(OverheadCraneBridge bridge){
  refreshStatistics();
  return controller.getBridgePosition(bridge);
}

public Position getTrolleyPosition(OverheadCraneBridge bridge){
  refreshStatistics();
  return controller.getTrolleyPosition(bridge);
}

/**
 * Accessibility of a point is decided by the controller for the bridge cast to Crane.
 */
public boolean canArriveAt(OverheadCraneBridge bridge, Point agentCoordinate){
  refreshStatistics();
  return controller.isAccessible((Crane)bridge, agentCoordinate);  
}

@SuppressWarnings("unchecked")
public List<Agent> getAgents(){
  if (controller != null){
    return controller.getAgents();
  }
  return Collections.emptyList();
}

@SuppressWarnings("unchecked")
public List<Agent> getAgentsInQueue(){
  if (controller != null){
    return controller.getQueue((Crane)overheadCrane);
  }
  return Collections.emptyList();
}

public List<OverheadCraneBridge> getBridgesOnRouteTo(OverheadCraneBridge bridge, Point agentCoordinate){
  refreshStatistics();
  return controller.getBridgesOnRouteTo(bridge, agentCoordinate);
}

/**
 * Like moveBridge, obtains a controller first and then hands it the whole program for the bridge.
 */
public void moveBridgeByProgram(OverheadCraneBridge bridge, CraneProgram program){
  refreshStatistics();
  if (controller != null){
    controller.moveBridgeByProgram(bridge, program);
  }
}

/**
 * Without a controller, each call returns a new empty CraneProgram rather than null.
 */
public CraneProgram getBridgeProgram(OverheadCraneBridge bridge){
  if (controller == null){
    return new CraneProgram();
  }
  return controller.getBridgeProgram(bridge);
}

public double totalTravellingTime(OverheadCraneBridge bridge, TimeUnits units){
  if (controller == null){
    return 0;
  }
  return controller.totalTimeTravelling(bridge, units);
}

/**
 * Conflict time maps to the controller's time spent slaved; totalDistanceInConflict below likewise
 * maps to the slave distance.
 */
public double totalTimeInConflicts(OverheadCraneBridge bridge, TimeUnits units){
  if (controller == null){
    return 0;
  }
  return controller.totalTimeSlaved(bridge, units);
}


/**
 * Without a controller, the bridge counts as idle since statisticsStartTime. For example, with a
 * start at 100 s and a current time of 160 s, IDLE gives 60 seconds (1 minute if minutes are asked
 * for) and every other state gives 0.
 */
public double timeInState(OverheadCraneBridge bridge, OverheadCraneBridgeState state, TimeUnits units){
  if (controller == null){
    if (state == OverheadCraneBridgeState.IDLE){
      return SECOND.convertTo(time(SECOND) - statisticsStartTime, units);
    }
    return 0;
  }
  return controller.getTotalStateTimeInUnits(bridge, state, units);
}

public double averageCycleTime(OverheadCraneBridge bridge, TimeUnits units){
  if (controller == null){
    return 0;
  }
  return controller.averageTimeCycle(bridge, units);
}

public double totalTravelledDistance(OverheadCraneBridge bridge, LengthUnits units){
  if (controller == null){
    return 0;
  }
  return controller.totalDistanceTravelled(bridge, units);
}

public double totalTransportationDistance(OverheadCraneBridge bridge, LengthUnits units){
  if (controller == null){
    return 0;
  }
  return controller.totalDistanceTransportation(bridge, units);
}

public double totalDistanceInConflict(OverheadCraneBridge bridge, LengthUnits units){
  if (controller == null){
    return 0;
  }
  return controller.totalDistanceSlave(bridge, units);
}

/**
 * Counts come from the controller as integers; zero before one exists.
 */
public int numberOfAgentsHandled(OverheadCraneBridge bridge){
  if (controller != null){
    return controller.numberOfAgentsHandled(bridge);
  }
  return 0;
}

public int numberOfConflicts(OverheadCraneBridge bridge){
  if (controller != null){
    return controller.numberOfConflicts(bridge);
  }  
  return 0;
}
@Override
public IDowntime<T>[] getDowntimeBlocks() {
  return downtimes;
}
/**
 * The controller reports metres per second, converted to the requested units; 0 without a
 * controller. The hoist and trolley variants behave the same way.
 */
public double getCurrentBridgeSpeed(OverheadCraneBridge bridge, SpeedUnits units){
  if (controller == null){
    return 0;
  }
  double v = controller.getCurrentBridgeSpeed(bridge);
  return MPS.convertTo(v, units);
}

public double getCurrentHoistSpeed(OverheadCraneBridge bridge, SpeedUnits units){
  if (controller == null){
    return 0;
  }
  double v = controller.getCurrentHoistSpeed(bridge);
  return MPS.convertTo(v, units);
}

public double getCurrentTrolleySpeed(OverheadCraneBridge bridge, SpeedUnits units){
  if (controller == null){
    return 0;
  }
  double v = controller.getCurrentTrolleySpeed(bridge);
  return MPS.convertTo(v, units);
}

private double currentTime() {
  return time();
}

@MireMexInternalCodegenAPI
protected final static int _STATECHART_COUNT_xjal = 0;
@Override
@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {
  return super.isPublicPresentationDefined();
}
@Override
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
  return super.isEmbeddedAgentPresentationVisible(agent);
}
/**
 * Created hidden in onLevelsCreated and put into the level by addLevelElements during doCreate.
 */
protected ShapeText text;
@MireMexInternalCodegenAPI
protected final static Font _text_Font = new Font("SansSerif", 0, 10);
protected Level level;
@MireMexInternalCodegenAPI
private void addLevelElements() {
  level.addAll(text);
}
private Level[] levels21;
@Override
public Level[] getLevels() {
  return levels21;
}
@MireMexInternalCodegenAPI
protected final static int _text = 2;
@MireMexInternalCodegenAPI
private void onLevelsCreated() {
  // The text shape is created at (70, 90) with the class's font and then hidden at once.
  text = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 90.0, 0.0, 0.0, ColorConstants.black, "if you are going to rename this\nmethods, then fix strings in \nOverheadCraneParameterHelper", _text_Font, ALIGNMENT_LEFT);
  text.setVisible(false);
}
@MireMexInternalCodegenAPI
protected final static int _SHAPE_NEXT_ID_xjal = 3;
@MireMexInternalCodegenAPI
private void initCustomObjects() {
}
@MireMexInternalCodegenAPI
private void onCreateFinished() {
}
/**
 * Appends this class's level after the superclass levels, then creates the text shape. Because
 * createLevels runs from initStructure, the level and text already exist when doCreate adds the
 * text into the level.
 */
private void createLevels() {
  level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
  levels21 = UtilitiesArray.concatenateArrays(super.getLevels(), level);
  onLevelsCreated();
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


/**
 * Passes engine, owner and population to the superclass, then builds the levels and text.
 */
public OverheadCraneDescriptor(com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends OverheadCraneDescriptor> _population) {
  super(engine, owner, _population);
  initStructure();
}

@Override
@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal() {
  super.onOwnerChanged_xjal();
  onOwnerUpdated();
}

@Override
@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
  super.instantiateBaseStructure_xjal();
  initStructure();
}
@MireMexInternalCodegenAPI
private void initStructure() {
  createLevels();
  // Additional post-create logic: 
  onOwnerUpdated();
}
@MireMexInternalCodegenAPI
private void onOwnerUpdated() {
}


/**
 * Builds no levels itself; instantiateBaseStructure_xjal reaches initStructure to create them.
 */
public OverheadCraneDescriptor() {}

/**
 * Marks the parameters as set and assigns the three fields directly, so no change hooks or
 * onChange run.
 */
public OverheadCraneDescriptor(OverheadCraneMovementMode movementMode, boolean accelerationEnabled, Downtime[] downtimes) {
  markParametersAreSet();
  this.movementMode = movementMode;
  this.accelerationEnabled = accelerationEnabled;
  this.downtimes = downtimes;
}

@MireMexInternalCodegenAPI
@Override
public void doCreate() {
  super.doCreate();
  initPlainVariables();
  // Fetches the root agent's shared "UsdCollections" map, creating an empty insertion-ordered map
  // on first use.
  Map _collections = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
  initCustomObjects();
  addLevelElements();
  level.initialize();
  presentation.initialize_xjal(false, false, new Object[]{level});
  presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
  icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.OverheadCraneDescriptor.icon", "modelElementDescriptors"), false, true);
  icon.setIconOffsets(0.0, 0.0);
  setupInitialConditions_xjal(OverheadCraneDescriptor.class);
  // Additional post-init logic: 
  onCreateFinished();
}
@MireMexInternalCodegenAPI
@Override
public void doStart(){
  super.doStart();
}
@MireMexInternalCodegenAPI
@Override
public void setupPlainVariables_xjal() {
  super.setupPlainVariables_xjal();
  initPlainVariables();
}
/**
 * Both doCreate and setupPlainVariables_xjal call this, so either one restarts the statistics
 * clock at the current time in seconds.
 */
@MireMexInternalCodegenAPI
private void initPlainVariables() {
  statisticsStartTime = time(SECOND);
}

@Override
@SuppressWarnings("unchecked")
public AgentList<? extends OverheadCraneDescriptor> getPopulation() {
    return (AgentList<? extends OverheadCraneDescriptor>)super.getPopulation();
}

@Override
@SuppressWarnings("unchecked")
public List<? extends OverheadCraneDescriptor> agentsInRange(double distance) {
    return (List<? extends OverheadCraneDescriptor>)super.agentsInRange(distance);
}

@MireMexInternalCodegenAPI
public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
  switch(loggingType) {
    default:
      return false;
  }
}

@Override
public void onDestroy() {
  // Is settings owned by us. Destroy them when owner is dead
  MHLSettings settings = MHLUtils.getStartupConf(this).getSettings();
  // Settings owned by another element are left alone, and they are destroyed before the superclass
  // teardown.
  if (settings != null && settings.getOwner() == this) {
    settings.onDestroy();
  }
  super.onDestroy();
}

/**
 * Obtains a controller first and then returns its proxy object for the bridge.
 */
public Object getPMLProxy(OverheadCraneBridge bridge) {
  refreshStatistics(); 
  return controller.getPMLProxy(bridge);
}

/**
 * The block is cast to Downtime, so an IDowntime of another class throws ClassCastException. The
 * manual start, stop and active-check methods below cast it the same way after refreshStatistics.
 */
public void restartMaintenanceTriggers(OverheadCraneBridge object, IDowntime<?> block) {
  refreshStatistics();
  controller.restartMaintenanceTriggers(object, (Downtime)block);
}

public void startMaintenanceManually(OverheadCraneBridge object, IDowntime<?> block) {
  refreshStatistics(); 
  controller.startMaintenanceManually(object, (Downtime)block);
}
public void stopMaintenanceManually(OverheadCraneBridge object, IDowntime<?> block) {
  refreshStatistics(); 
  controller.stopMaintenanceManually(object, (Downtime)block);
}
public boolean isMaintenanceActive(OverheadCraneBridge object, IDowntime<?> block) {
  refreshStatistics();
  return controller.isMaintenanceActive(object, (Downtime)block);
}
/**
 * Assigns the array directly after a cast, skipping the reference check, hooks and onChange that
 * set_downtimes applies.
 */
public void setDowntimeBlocks(IDowntime<?>[] blocks) {
  downtimes = (Downtime[])blocks;
}
/**
 * Returns the controller's raw mean time to repair, with no unit conversion; the overloads with
 * TimeUnits convert through toTimeUnits.
 */
public double mttr(OverheadCraneBridge object) {
  if (controller == null) {
    return 0;
  }
  return controller.mttr(object);
}
public double mtbf(OverheadCraneBridge object) {
  if (controller == null) {
    return 0;
  }
  return controller.mtbf(object);  
}
public double mttr(OverheadCraneBridge object, TimeUnits units) {
  if (controller == null) {
    return 0;
  }
  return toTimeUnits(controller.mttr(object), units);    
}
public double mtbf(OverheadCraneBridge object, TimeUnits units) {
  if (controller == null) {
    return 0;
  }
  return toTimeUnits(controller.mtbf(object), units);
}
public double mttr(OverheadCraneBridge object, IDowntime block) {
  // checkFailureActivity runs before the controller check, so the block is validated against the
  // crane even when the method then returns 0. The other per-block mttr and mtbf overloads do the
  // same.
  checkFailureActivity(overheadCrane, (Downtime)block);
  if (controller == null) {
    return 0;
  }
  return controller.mttrFor(object, (Downtime)block);
}
public double mtbf(OverheadCraneBridge object, IDowntime block) {
  checkFailureActivity(overheadCrane, (Downtime)block);
  if (controller == null) {
    return 0;
  }
  return controller.mtbfFor(object, (Downtime)block);  
}
public double mttr(OverheadCraneBridge object, IDowntime block, TimeUnits units) {
  checkFailureActivity(overheadCrane, (Downtime)block);
  if (controller == null) {
    return 0;
  }
  return toTimeUnits(controller.mttrFor(object, (Downtime)block), units);      
}
public double mtbf(OverheadCraneBridge object, IDowntime block, TimeUnits units) {
  checkFailureActivity(overheadCrane, (Downtime)block);
  if (controller == null) {
    return 0;
  }
  return toTimeUnits(controller.mtbfFor(object, (Downtime)block), units);
}
}
