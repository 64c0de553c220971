/*
 * Turns each car agent arriving at the in port into a car placed on a road lane or in a parking
 * lot, then lets it out through the out port. Cars first pass an embedded PlainTransfer, whose
 * enter callback builds a CarSpawnState from the per-car settings and registers it with a road
 * network descriptor. They then reach an embedded Hold in conditional mode, whose condition tries
 * to place the car. The maps spawnStates, pendingAgents and laneRanges, keyed by car, carry data
 * between these steps. Three parameters pick the origin, the lane direction and the lane selection
 * policy.
 */
package com.miremex.libraries.road;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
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
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.PlainTransfer;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The per-car methods below take the car as argument and return fixed defaults, so a subclass can
 * override them to give each car its own road, lane, parking lot or dynamics. spawnCar calls them
 * for each arriving car.
 */
public class CarEnter<T extends Agent> extends CarBlock_xjal  {
  /**
   * With this default of null, spawnCar raises "Road is not specified" for every on-road car until
   * the method is overridden.
   */
  public Road road(T agentCar) { return null; }
  public int laneIndex(T agentCar) { return 0; }
  public int roadsideNumber(T agentCar) { return 1; }
  /**
   * Likewise, a null parking lot makes spawnCar fail for IN_PARKING_LOT cars with "Parking lot is
   * not specified".
   */
  public ParkingLot parkingLot(T agentCar) { return null; }
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double length(T agentCar) { return 5.0D; }
  /**
   * Converts the meter value of length to the requested unit; spawnCar asks for METER, so
   * CarSpawnState receives the length in meters, 5.0 by default.
   */
  public final double length(T agentCar, LengthUnits units) { return METER.convertTo(length(agentCar), units); }
  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_length() { return METER; }
  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_length() { return METER; }
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.KPH)
  public double initialSpeed(T agentCar) { return 60.0D; }
  /**
   * Worked example: the default 60 km/h converted to SpeedUnits.MPS gives 60 / 3.6 ≈ 16.67, the
   * value spawnCar stores as the initial speed of an on-road car.
   */
  public final double initialSpeed(T agentCar, SpeedUnits units) { return 
      KPH.convertTo(initialSpeed(agentCar), units); }
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_initialSpeed() { return KPH; }
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_initialSpeed() { return KPH; }
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.KPH)
  public double preferredSpeed(T agentCar) { return 60.0D; }
  public final double preferredSpeed(T agentCar, SpeedUnits units) {
      return KPH.convertTo(preferredSpeed(agentCar), units); }
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_preferredSpeed() { return KPH; }
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_preferredSpeed() { return KPH; }
  /**
   * Acceleration and deceleration are given in meters per second squared, so the MPS_SQ
   * conversions that spawnCar requests return the defaults 1.8 and 4.2 unchanged.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
  public double maxAcceleration(T agentCar) { return 1.8D; }
  public final double maxAcceleration(T agentCar, AccelerationUnits units) { return 
      MPS_SQ.convertTo(maxAcceleration(agentCar), units); }
  @MireMexInternalCodegenAPI
  public AccelerationUnits getUnitsForCodeOf_maxAcceleration() { return MPS_SQ; }
  @MireMexInternalCodegenAPI
  public AccelerationUnits getUnitsOf_maxAcceleration() { return MPS_SQ; }
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
  public double maxDeceleration(T agentCar) { return 4.2D; }
  public final double maxDeceleration(T agentCar, AccelerationUnits units) {
      return MPS_SQ.convertTo(maxDeceleration(agentCar), 
          units); }
  @MireMexInternalCodegenAPI
  public AccelerationUnits getUnitsForCodeOf_maxDeceleration() { return MPS_SQ; }
  @MireMexInternalCodegenAPI
  public AccelerationUnits getUnitsOf_maxDeceleration() { return MPS_SQ; }
  /**
   * Called from onHoldEnter right after the car's cached lane range is dropped; the default does
   * nothing, so overriding it is the place for per-car exit logic.
   */
  public void onExit(T agentCar) {}
  /**
   * Defaults for the three parameters are an on-road origin, the forward lane and random lane
   * selection; setParametersToDefaultValues assigns them without firing hooks.
   */
  @MireMexInternalCodegenAPI
  public RoadTrafficLibraryConstants.CarOriginType _appears_DefaultValue_xjal() { return ON_ROAD; }
  /**
   * Determines the starting location of the car {@code on road} or {@code in parking lot}.
   */
  public RoadTrafficLibraryConstants.CarOriginType appears;
  /**
   * Set the value of <code>appears</code> and calls the change handlers.
   * @param appears The new value of appears.
   */
  public void set_appears(RoadTrafficLibraryConstants.CarOriginType appears) {
    // Returning early on an equal value keeps the change hook and onChange from running when
    // nothing changed; otherwise the field is updated first and the hook then receives the
    // previous value.
    if ( appears == this.appears ) return;
    RoadTrafficLibraryConstants.CarOriginType oldVal = this.appears;
    this.appears = appears;
    onChange_appears_xjal(oldVal);
    onChange();
  }
  /**
   * Passes the current value to the hook, as no previous value is kept at this point.
   */
  protected void onChange_appears() { onChange_appears_xjal(this.appears); }
  /**
   * Override to customize that logic.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_appears_xjal(RoadTrafficLibraryConstants.CarOriginType oldValue) {
    // override to add extra logic
  }
  @MireMexInternalCodegenAPI
  public RoadTrafficLibraryConstants.CarRoadDirection _laneDirection_DefaultValue_xjal() {
      return FORWARD_LANE; }
  /**
   * Determines whether the car moves along the {@code forward lane} or {@code backward lane}.
   */
  public RoadTrafficLibraryConstants.CarRoadDirection laneDirection;
  /**
   * Set the value of <code>laneDirection</code>. <p/> Determines whether the car moves along the
   * {@code forward lane} or {@code backward lane}.
   * @param laneDirection The new value of laneDirection.
   */
  public void set_laneDirection(RoadTrafficLibraryConstants.CarRoadDirection laneDirection) {
    // Same pattern as set_appears: the field is updated, the hook gets the old direction, then
    // onChange runs.
    if ( laneDirection == this.laneDirection ) return;
    RoadTrafficLibraryConstants.CarRoadDirection oldVal = this.laneDirection;
    this.laneDirection = laneDirection;
    onChange_laneDirection_xjal(oldVal);
    onChange();
  }
  protected void onChange_laneDirection() { onChange_laneDirection_xjal(this.laneDirection); }
  /**
   * Override to customize that logic.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_laneDirection_xjal(RoadTrafficLibraryConstants.CarRoadDirection oldValue) {
    // override to add extra logic
  }
  @MireMexInternalCodegenAPI
  public RoadTrafficLibraryConstants.LaneSelectionPolicy _laneSelectionPolicy_DefaultValue_xjal() {
      return LANE_RANDOM; }
  /**
   * Determines the policy for selecting the lane to place a car.
   */
  public RoadTrafficLibraryConstants.LaneSelectionPolicy laneSelectionPolicy;
  /**
   * Set the value of <code>laneSelectionPolicy</code>. <p/> Determines the policy for selecting the
   * lane to place a car.
   * @param laneSelectionPolicy The new value of laneSelectionPolicy.
   */
  public void set_laneSelectionPolicy(RoadTrafficLibraryConstants.LaneSelectionPolicy 
      laneSelectionPolicy) {
    // Enum constants are compared by reference, so setting the same policy again is ignored.
    if ( laneSelectionPolicy == this.laneSelectionPolicy ) return;
    RoadTrafficLibraryConstants.LaneSelectionPolicy oldVal = this.laneSelectionPolicy;
    this.laneSelectionPolicy = laneSelectionPolicy;
    onChange_laneSelectionPolicy_xjal(oldVal);
    onChange();
  }
  protected void onChange_laneSelectionPolicy() {
    onChange_laneSelectionPolicy_xjal(this.laneSelectionPolicy);
  }
  /**
   * Override to customize that logic.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_laneSelectionPolicy_xjal(
      RoadTrafficLibraryConstants.LaneSelectionPolicy oldValue) {
    // override to add extra logic
  }
  /**
   * Aliases of the library enum constants, so this class and its subclasses can compare the
   * parameters without qualifying the enum type.
   */
  public static final RoadTrafficLibraryConstants.CarOriginType ON_ROAD =
      RoadTrafficLibraryConstants.CarOriginType.ON_ROAD;
  public static final RoadTrafficLibraryConstants.CarOriginType IN_PARKING_LOT =
      RoadTrafficLibraryConstants.CarOriginType.IN_PARKING_LOT;
  public static final RoadTrafficLibraryConstants.CarRoadDirection FORWARD_LANE =
      RoadTrafficLibraryConstants.CarRoadDirection.FORWARD_LANE;
  public static final RoadTrafficLibraryConstants.CarRoadDirection BACKWARD_LANE =
      RoadTrafficLibraryConstants.CarRoadDirection.BACKWARD_LANE;
  /**
   * Spawn state per car, added by spawnCar when the car enters the transfer and removed by
   * removeCar; canReleaseCar reports a missing entry as an internal error. initPlainVariables
   * creates it as a LinkedHashMap, which keeps insertion order.
   */
  private Map<T, CarSpawnState> spawnStates;
  @MireMexCustomSerialization
  private transient Set<Agent> pendingAgents;
  public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_RANDOM =
      RoadTrafficLibraryConstants.LaneSelectionPolicy.RANDOM;
  public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_MEDIAN =
      RoadTrafficLibraryConstants.LaneSelectionPolicy.MEDIAN;
  public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_ROADSIDE =
      RoadTrafficLibraryConstants.LaneSelectionPolicy.ROADSIDE;
  public static final RoadTrafficLibraryConstants.LaneSelectionPolicy LANE_EXPLICITLY =
      RoadTrafficLibraryConstants.LaneSelectionPolicy.EXPLICITLY;
  /**
   * Cache of each car's unclamped lane range, filled lazily by getLaneRange and cleared for a car
   * in onHoldEnter, so the range computed for a car stays fixed until then even if the parameters
   * change.
   */
  @MireMexCustomSerialization
  private transient Map<T, Pair<Integer, Integer>> laneRanges;
  /**
   * Static, so it is shared by all instances and filled on the first getParameterNames call.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors =
      createElementDescriptors(CarEnter.class);
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  
  
  /**
   * Called when a car enters the embedded transfer. It validates the settings for the chosen
   * origin, resolves the road network descriptor through getStartupConf, collects the target lane
   * nodes or the parking lot node, and stores a CarSpawnState that is also registered with the
   * descriptor; the actual placement is left to placeCar. Each failed check throws the exception
   * built by error(), which an owning CarSource creates when there is one.
   */
  private void spawnCar(T entity) {
      Road road = null;
      List<Graph<LaneNode, LaneSegment>.Node> lanes = null;
      ParkingLot parkingLot = null;
      ParkingLotNode parkingLotNode = null;
      CarSpawnState state;
      final RoadNetworkDescriptor roadNetworkDescriptor;
      // Each branch either assigns state and the final roadNetworkDescriptor or throws, which is
      // what lets both be used after the if chain.
      if (appears == ON_ROAD) {
          road = road(entity);
          if (null == road) {
              throw error( "Road is not specified" );
          }
          if (null == laneDirection) {
              throw error( "Lane direction is not specified" );
          }
          // The descriptor comes from the road's network; it is kept in the state and used again
          // by removeCar and placeCar.
          roadNetworkDescriptor = getStartupConf().getOrCreateDescriptor(road.getRoadNetwork(), this);
          lanes = new ArrayList<>();
          final int laneCount;
          if (laneDirection == FORWARD_LANE) {
              laneCount = road.getForwardLanesCount();
          } else {
              laneCount = road.getBackwardLanesCount();
          }
          // A zero count is rejected here because getLaneRange below would clamp both ends to -1,
          // leaving the lane list empty.
          if (0 == laneCount) {
              if (laneDirection == FORWARD_LANE) {
                  throw error( "Road does not have forward lanes" );
              }
              if (laneDirection == BACKWARD_LANE) {
                  throw error( "Road does not have backward lanes" );
              }
          }
          // This check must run before getLaneRange, which clamps indexes to the last lane: on a
          // 3-lane road an explicit index of 5 would otherwise become lane 2 without any error.
          if (laneSelectionPolicy == LANE_EXPLICITLY) {
              if(laneIndex(entity) >= laneCount) {
                  throw error( "Lane index specified in <%s> block exceeds the number of " +
                          "lanes on road <%s>. Indexing starts from lane 0, closest to the roadside.", getName(),
                          road.getName() );
              }
          }
          // The cached range is clamped to laneCount - 1. With 3 lanes, RANDOM (0, MAX_VALUE)
          // becomes lanes 0 to 2, MEDIAN (MAX_VALUE, MAX_VALUE) becomes lane 2 alone, and ROADSIDE
          // with roadsideNumber 2 becomes lanes 0 to 1.
          Pair<Integer, Integer> laneRange = getLaneRange(entity, laneCount);
          int first = laneRange.getFirst();
          int second = laneRange.getSecond();
          // Both ends are inclusive, so a range (1, 1) yields exactly one lane node.
          for(int i = first; i <= second; i++) {
              Graph<LaneNode, LaneSegment>.Node laneNode = findLaneNode(roadNetworkDescriptor, road, laneDirection, i);
              // A null node means the connection point of lane i has no graph node; the lane
              // counts are checked again first to give the more specific message.
              if (null == laneNode) {
                  if (laneDirection == FORWARD_LANE && road.getForwardLanesCount() == 0) {
                      throw error( "Road does not have forward lanes" );
                  }
                  if (laneDirection == BACKWARD_LANE && road.getBackwardLanesCount() == 0) {
                      throw error( "Road does not have backward lanes" );
                  }
                  throw error( "Road direction or lane with the specified index does not exist" );
              }
              lanes.add(laneNode);
          }
          // Guards against an empty lane list, since placeCar would then have no lane to try.
          if (lanes.size() == 0) {
              throw error( "Road direction or lanes with the specified indexes do not exist" );
          }
          // All quantities are converted to meters, m/s and m/s² here, so CarSpawnState holds the
          // same units whatever the per-car methods return.
          state = new CarSpawnState(entity, length(entity, LengthUnits.METER), preferredSpeed(entity, SpeedUnits.MPS),
                  maxAcceleration(entity, AccelerationUnits.MPS_SQ), maxDeceleration(entity, AccelerationUnits.MPS_SQ),
                  initialSpeed(entity, SpeedUnits.MPS), road, laneDirection, lanes, this, roadNetworkDescriptor);
      } else if (appears == IN_PARKING_LOT) {
          parkingLot = parkingLot(entity);
          if (null == parkingLot) {
              throw error( "Parking lot is not specified" );
          }
          // Parking lot cars get no lane list and no initial speed; the state carries the lot and
          // its node instead, and placeCar picks its branch by the non-null lot.
          roadNetworkDescriptor = getStartupConf().getOrCreateDescriptor(parkingLot.getRoadNetwork(), this);
          parkingLotNode = (ParkingLotNode) roadNetworkDescriptor.getParkingLotNode(parkingLot);
          state = new CarSpawnState(entity, length(entity, LengthUnits.METER), preferredSpeed(entity, SpeedUnits.MPS),
                  maxAcceleration(entity, AccelerationUnits.MPS_SQ), maxDeceleration(entity, AccelerationUnits.MPS_SQ),
                  parkingLot, parkingLotNode, this, roadNetworkDescriptor);
      } else {
          throw error( "INTERNAL ERROR: Unknown type of origin for car" );
      }
      // The state is kept by key for canReleaseCar and registered with the descriptor; removeCar
      // undoes both once the car is placed, pending or cancelled.
      spawnStates.put(entity, state);
      roadNetworkDescriptor.registerCar(state);
  }

  /**
   * Maps the incoming connection point of lane i to its node in the descriptor's graph, taking the
   * point from the forward or backward side according to the laneDirection field. The result may
   * be null, which spawnCar turns into an error.
   */
  private Graph<LaneNode, LaneSegment>.Node findLaneNode(
      RoadNetworkDescriptor roadNetworkDescriptor, Road road, RoadTrafficLibraryConstants.CarRoadDirection direction, final int i) {
    return roadNetworkDescriptor.getGraph().getNode(
        roadNetworkDescriptor.getNodeValue(laneDirection == FORWARD_LANE
        ? road.getForwardIncomingConnectionPoint(i) : road.getBackwardIncomingConnectionPoint(i)));
  }

  /**
   * Undoes spawnCar for one car: drops its state, unregisters it from the descriptor kept in that
   * state and clears any pending mark. The agent must have a spawn state, since the state's
   * descriptor is read without a null check.
   */
  private void removeCar(T agent) {
      CarSpawnState state = spawnStates.remove(agent);
      RoadNetworkDescriptor networkDescriptor = state.getDescriptor();
      networkDescriptor.unregisterCar(state);
      pendingAgents.remove(agent);
  }

  /**
   * Returns true if the car was put into the network. The parking lot branch fails while every
   * space of the lot is kept for a car, the road branch when no listed lane accepts the car.
   */
  boolean placeCar(CarSpawnState state) {
      // The parking lot in the state decides the branch: set by spawnCar for IN_PARKING_LOT cars,
      // null for on-road cars.
      RoadNetworkDescriptor rndescr = state.getDescriptor();
      // A negative result from reserveSpace means no space was reserved; the method then returns
      // false and the spawn state is kept.
      if (state.getParkingLot() != null) {
          // The car stands in a free space of the lot, taken at random.
          if (rndescr.reserveSpace(state.getAgent(), new ParkingLotDestination(state.getParkingLotNode(),
                  RoadTrafficLibraryConstants.CarParkingLotDestination.RANDOM, -1)) < 0) {
              return false;
          }
          boolean result = true;
          // Once a space is reserved, the car's extension is bound to the network's car object and
          // receives the dynamics from the state before its position is updated.
          CarExtension carExt = CarExtensionLookup.getExtension(state.getAgent());
          carExt.setCar(rndescr.getCar(state.getAgent()));
          carExt.setLength(state.getLength());
          carExt.setPreferredSpeed(state.getPreferredSpeed());
          carExt.setMaxAcceleration(state.getMaxAcceleration());
          carExt.setMaxDeceleration(state.getMaxDeceleration());
          carExt.setParkingLot(state.getParkingLot());
          // Puts the agent into the space of the lot's layout before updatePosition runs.
          carExt.getAgent().setSpace(state.getParkingLot().getLayout().getSpace());
          carExt.updatePosition();
          return result;
      } else {
          // Lanes are tried from a copy, so removing tried lanes leaves the list held by the state
          // intact.
          ArrayList<Graph<LaneNode, LaneSegment>.Node> lanes = new ArrayList<>();
          lanes.addAll(state.getLanes());
          Graph<LaneNode, LaneSegment>.Node lane;
          while (lanes.size() > 0) {
              // A random remaining lane is picked and removed before the attempt, so the loop
              // makes as many attempts as the state lists lanes.
              lane = lanes.get(uniform_discr(lanes.size() - 1));
              lanes.remove(lane);
              // assignCar decides whether the lane takes the car; on success the extension gets
              // the dynamics, the initial speed as manual speed, and startAction is called with
              // the lane node's value.
              if (rndescr.assignCar(state, lane)) {
                  CarExtension carExt = CarExtensionLookup.getExtension(state.getAgent());
                  carExt.setCar(rndescr.getCar(state.getAgent()));
                  carExt.setLength(state.getLength());
                  carExt.setPreferredSpeed(state.getPreferredSpeed());
                  carExt.setMaxAcceleration(state.getMaxAcceleration());
                  carExt.setMaxDeceleration(state.getMaxDeceleration());
                  carExt.setManualSpeed(state.getInitialSpeed());
                  carExt.startAction(lane.getValue());
                  // Puts the agent into the road's space.
                  carExt.getAgent().setSpace(state.getRoad().getSpace());
                  // The range comes from the cache, recomputed if absent, and is not clamped: for
                  // RANDOM the extension receives (0, Integer.MAX_VALUE) rather than the road's
                  // lane count.
                  final Pair<Integer, Integer> laneRange = state.getEnter().getLaneRange(state.getAgent());
                  carExt.setLaneSelectionPolicy(laneRange.getFirst(), laneRange.getSecond());
                  return true;
              }
          }
          // Every listed lane refused the car; the spawn state is kept.
          return false;
      }
  }

  /**
   * Marks a car so that the next evaluation of the hold condition for it drops the car;
   * recalculateConditions is called so the hold evaluates the condition again after the mark is
   * set.
   */
  void addPendingAgent(T agent) {
      pendingAgents.add(agent);
      hold.recalculateConditions();
  }

  /**
   * Serves as the hold's condition. It returns false once the car has been handled, either dropped
   * because it is pending or placed by placeCar, and in both cases removeCar clears its state; it
   * returns true only when placement failed and the state is kept.
   */
  private boolean canReleaseCar(T entity) {
      if (pendingAgents.contains(entity)) {
          removeCar(entity);
          return false;
      }
      CarSpawnState state = spawnStates.get(entity);
      // A car at the hold without a spawn state did not pass spawnCar, which is reported as an
      // internal error.
      if (state != null) {
          if (placeCar(state)) {
              removeCar(entity);
              return false;
          } else {
              return true;
          }
      } else {
          throw error( "INTERNAL ERROR: Inconsistent state" );
      }
  }

  /**
   * Counts cars that left through the out port, which doCreate maps to the hold's output.
   */
  public long count() {
      return out.count();
  }
  
  /**
   * Cached and unclamped; callers that need real lane indexes use the overload with a lane count.
   */
  Pair<Integer, Integer> getLaneRange(T agentCar) {
      return laneRanges.computeIfAbsent(agentCar, this::computeLaneRange);
  }

  /**
   * Parking lot cars get the full range (0, Integer.MAX_VALUE) without consulting the policy.
   */
  private Pair<Integer, Integer> computeLaneRange(T agentCar) {
      return appears == RoadTrafficLibraryConstants.CarOriginType.ON_ROAD ? computeDefaultLaneRange(agentCar)
              : new Pair<>(0, Integer.MAX_VALUE);
  }

  /**
   * Clamps both ends to the last valid index: laneCount 4 with a cached (0, MAX_VALUE) gives (0,
   * 3), while (2, 2) stays (2, 2). The lower end is not raised, so a laneCount of 0 yields (-1,
   * -1).
   */
  Pair<Integer, Integer> getLaneRange(T agentCar, int laneCount) {
      final int maxLaneIdx = laneCount - 1;
      Pair<Integer, Integer> integerIntegerPair = getLaneRange(agentCar);
      return new Pair<>(Math.min(integerIntegerPair.getFirst(), maxLaneIdx),
              Math.min(integerIntegerPair.getSecond(), maxLaneIdx));
  }

  /**
   * Turns the per-car settings and the policy into an inclusive lane range, lane 0 being closest
   * to the roadside. Values past the real lane count are left for getLaneRange(agent, laneCount)
   * to clamp.
   */
  private Pair<Integer, Integer> computeDefaultLaneRange(T agentCar) {
      final int settingsIndex = laneIndex(agentCar);
      final int settingsLanesCount = roadsideNumber(agentCar);
      Pair<Integer, Integer> value;
      if (settingsLanesCount < 1) {
          error("The number of lanes where the car can appear must be a positive integer.");
      }
      if (settingsIndex < 0) {
          error("Lane index must not be negative. Indexing starts from lane 0, closest to the road side.");
      }
      // A null policy makes this switch throw NullPointerException, as any switch on a null enum
      // does.
      switch (laneSelectionPolicy) {
          // ROADSIDE with roadsideNumber 3 gives (0, 2); with a value of 0 the max keeps the upper
          // end at 0.
          case ROADSIDE:
              // we, internally, start lane numbering from 0
              value = new Pair(0, Math.max(0, settingsLanesCount-1));
              break;
          case RANDOM:
              // lane range will be determined in runtime based on actual lane count
              value = new Pair(0, Integer.MAX_VALUE);
              break;
          case MEDIAN:
              // clamped to the actual lane count, this leaves only the lane farthest from the roadside
              value = new Pair(Integer.MAX_VALUE, Integer.MAX_VALUE);
              break;
          // EXPLICITLY with laneIndex 2 gives (2, 2); a negative index is raised to 0 by the max.
          case EXPLICITLY:
              // we, internally, start lane numbering from 0
              int laneSettingsForInternal = Math.max(0, settingsIndex);
              value = new Pair(laneSettingsForInternal, laneSettingsForInternal);
              break;
          // Reached only by a policy constant not handled above.
          default:
              throw new IncompatibleClassChangeError();
      }
      return value;
  }
  
  /**
   * Reference to the plainTransfer object
   */
  @MireMexInternalAPI
  public PlainTransfer<T> plainTransfer;
  /**
   * Factory method that creates the <code>plainTransfer</code> object.
   */
  protected PlainTransfer<T> instantiate_plainTransfer_xjal() {
    // The transfer does not log to the database and forwards its enter and cancel callbacks to
    // this block, which is how spawnCar and removeCar get called.
    return (PlainTransfer<T>)(new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType where) {
        return false;
      }
      @SuppressWarnings("unchecked")
      @Override
      public void onAtEnter(T entity) {
        CarEnter.this.onPlainTransferEnter(this, entity);
      }
      @SuppressWarnings("unchecked")
      @Override
      public void onCancelEnter(T entity) {
        CarEnter.this.onPlainTransferCancel(this, entity);
      }
    });
  }
  @MireMexInternalCodegenAPI
  private void setupPlainTransfer(PlainTransfer<T> obj, TableInput modelDBProperties) {
  }
  /**
   * Connects all properties of <code>plainTransfer</code> object as they were set in the dialog.
   */
  private void configurePlainTransfer(PlainTransfer<T> obj, TableInput modelDBProperties) {
  }
  /**
   * Reference to the hold object
   */
  @MireMexInternalAPI
  public Hold<T> hold;
  /**
   * Factory method that creates the <code>hold</code> object.
   */
  protected Hold<T> instantiate_hold_xjal() {
    // The hold does not log to the database, takes its condition from canReleaseCar and forwards
    // its enter callback to onHoldEnter.
    return (Hold<T>)(new Hold<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType where) {
        return false;
      }
      @SuppressWarnings("unchecked")
      @Override
      public boolean condition(T entity) {
        return CarEnter.this.checkHoldCondition(this, entity);
      }
      @SuppressWarnings("unchecked")
      @Override
      public void onEnter(T entity) {
        CarEnter.this.onHoldEnter(this, entity);
      }
    });
  }
  @MireMexInternalCodegenAPI
  private void setupHold(Hold<T> obj, TableInput modelDBProperties) {
  }
  /**
   * Connects all properties of <code>hold</code> object as they were set in the dialog.
   */
  private void configureHold(Hold<T> obj, TableInput modelDBProperties) {
    // The mode is fixed to CONDITIONAL, while the self-block count and the initially blocked flag
    // take the hold's own default values.
    obj.mode = Hold.CONDITIONAL;
    obj.nEntitiesForSelfBlock = obj._nEntitiesForSelfBlock_DefaultValue_xjal();
    obj.initiallyBlocked = obj._initiallyBlocked_DefaultValue_xjal();
  }
  /**
   * The spawn state is built when the car enters the transfer, before the car moves on to the
   * hold.
   */
  private void onPlainTransferEnter(PlainTransfer<T> block, T entity) {
      spawnCar(entity);
  }
  /**
   * A cancelled entry undoes spawnCar through removeCar, so the car leaves no state or
   * registration behind.
   */
  private void onPlainTransferCancel(PlainTransfer<T> block, T entity) {
      removeCar(entity);
  }
  private boolean checkHoldCondition(Hold<T> block, T entity) {
      return canReleaseCar(entity);
  }
  /**
   * Drops the cached lane range so a later pass of the same agent computes it afresh, then runs
   * the onExit hook.
   */
  private void onHoldEnter(Hold<T> block, T entity) {
      this.laneRanges.remove(entity);
      this.onExit(entity);
  }
  /**
   * Reports the number of cars that left the hold, formatted by the base class.
   */
  @Override
  public String toString() {
    StringBuffer stats = new StringBuffer();
    stats.append( getFullName() ).append( ": CarEnter\n" );
    stats.append("Cars entered:\t").append(format(hold.out.count()));
    return stats.toString();
  }
  /**
   * Assigns defaults straight to the fields, so no change hooks or onChange run.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    appears = _appears_DefaultValue_xjal();
    laneDirection = _laneDirection_DefaultValue_xjal();
    laneSelectionPolicy = _laneSelectionPolicy_DefaultValue_xjal();
  }
  /**
   * At model startup the setters run, firing hooks and onChange for changed values; otherwise the
   * field is assigned directly. Unknown names go to the superclass.
   */
  @Override
  public boolean setParameter(String name, Object value, boolean onModelStartup) {
    switch (name) {
      case "appears":
        if ( onModelStartup ) {
          set_appears((RoadTrafficLibraryConstants.CarOriginType ) value);
        } else {
          this.appears = (RoadTrafficLibraryConstants.CarOriginType ) value;
        }
        return true;
      case "laneDirection":
        if ( onModelStartup ) {
          set_laneDirection((RoadTrafficLibraryConstants.CarRoadDirection ) value);
        } else {
          this.laneDirection = (RoadTrafficLibraryConstants.CarRoadDirection ) value;
        }
        return true;
      case "laneSelectionPolicy":
        if ( onModelStartup ) {
          set_laneSelectionPolicy((RoadTrafficLibraryConstants.LaneSelectionPolicy ) value);
        } else {
          this.laneSelectionPolicy = (RoadTrafficLibraryConstants.LaneSelectionPolicy ) value;
        }
        return true;
    }
    return super.setParameter(name, value, onModelStartup);
  }
  /**
   * The method's own type variable T hides the class's T; the cast is unchecked, so a caller
   * expecting the wrong type gets a ClassCastException where the result is used.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String name) {
    switch (name) {
      case "appears":
        return (T) this.appears;
      case "laneDirection":
        return (T) this.laneDirection;
      case "laneSelectionPolicy":
        return (T) this.laneSelectionPolicy;
    }
    return super.getParameter(name);
  }
  /**
   * The static cache is shared by all instances: on the first call the names are assembled as the
   * superclass names followed by appears, laneDirection and laneSelectionPolicy.
   */
  @Override
  public String[] getParameterNames() {
    String[] res = parameterNamesCache;
    if (res == null) {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("appears");
      list.add("laneDirection");
      list.add("laneSelectionPolicy");
      res = list.toArray(new String[list.size()]);
      parameterNamesCache = res;
    }
    return res;
  }
  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors() { return elementDescriptors; }
  /**
   * Names the two embedded blocks by identity; other children are named by the superclass.
   */
  @Override
  public String getNameOf(Agent child) {
    if (child == plainTransfer) return "plainTransfer";
    if (child == hold) return "hold";
    return super.getNameOf(child);
  }
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent child) {
    return super.getAnimationSettingsOf(child);
  }
  @Override 
  public String getNameOf(AgentList<?> agentList) {
    return super.getNameOf(agentList);
  }
  @Override 
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
    return super.getAnimationSettingsOf(agentList);
  }
  
  
  
  public double getTime() {
    return time();
  }
  
  public CarEnter() {}
  /**
   * Sets the three parameters directly after marking parameters as set, so no change hooks fire.
   */
  public CarEnter(RoadTrafficLibraryConstants.CarOriginType appears,
      RoadTrafficLibraryConstants.CarRoadDirection laneDirection,
      RoadTrafficLibraryConstants.LaneSelectionPolicy laneSelectionPolicy) {
    super();
    this.markParametersAreSet();
    this.appears = appears;
    this.laneDirection = laneDirection;
    this.laneSelectionPolicy = laneSelectionPolicy;
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }
  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
  protected static final Color _iconBackground_Fill_Color = new Color(-11513776, true);
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal() {return new double[] {0,0,38,38,30};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal() {return new double[] {0,28,28,8,0};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal() {return new double[] {0,0,0,0,0};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {return new double[] {0,10.,10.};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {return new double[] {0,10.,0};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal() {return new double[] {0,0,0};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDX_xjal() {return new double[] {0,-5.,-5};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDY_xjal() {return new double[] {0,0,7};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDZ_xjal() {return new double[] {0,0,0};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine5_pointsDX_xjal() {return new double[] {0,4,1.959434878635765e-15};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine5_pointsDY_xjal() {return new double[] {0,4,8};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine5_pointsDZ_xjal() {return new double[] {0,0,0};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine4_pointsDX_xjal() {return new double[] {0,-5.,-5};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine4_pointsDY_xjal() {return new double[] {0,0,-7};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine4_pointsDZ_xjal() {return new double[] {0,0,0};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconRoof_pointsDX_xjal() {return new double[] {0,2,10,12};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconRoof_pointsDY_xjal() {return new double[] {0,-5,-5,0};}
  @MireMexInternalCodegenAPI
  protected static final double[] _iconRoof_pointsDZ_xjal() {return new double[] {0,0,0,0};}
  protected static final Color _iconHeadLightLeft_Fill_Color = new Color(-11513776, true);
  protected static final Color _iconHeadLightRight_Fill_Color = new Color(-11513776, true);
  /**
   * Shape ids start at 2 and each following icon shape takes the next number; _SHAPE_NEXT_ID_xjal
   * is the first id after them, and onShapeClick switches on these values.
   */
  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 2;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut = _iconClickSensor + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn = _iconInfoOut + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = _iconInfoIn + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = _iconInfo + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = _iconBackground + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButtonLine = _iconInfoButton + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine3 = _iconInfoButtonLine + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine5 = _iconLine3 + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine4 = _iconLine5 + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine6 = _iconLine4 + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconRoof = _iconLine6 + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconBody = _iconRoof + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconWheelLeft = _iconBody + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconWheelRight = _iconWheelLeft + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconHeadLightLeft = _iconWheelRight + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconHeadLightRight = _iconHeadLightLeft + 1;
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = _iconHeadLightRight + 1;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = _iconMnemonic + 1;
  protected ShapePolyLine iconClickSensor;
  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoIn;
  protected ShapeGroup iconInfo;
  protected ShapeRectangle iconBackground;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine iconInfoButtonLine;
  protected ShapePolyLine iconLine3;
  protected ShapePolyLine iconLine5;
  protected ShapePolyLine iconLine4;
  protected ShapeLine iconLine6;
  protected ShapePolyLine iconRoof;
  protected ShapeRoundedRectangle iconBody;
  protected ShapeRoundedRectangle iconWheelLeft;
  protected ShapeRoundedRectangle iconWheelRight;
  protected ShapeOval iconHeadLightLeft;
  protected ShapeOval iconHeadLightRight;
  protected ShapeGroup iconMnemonic;
  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    level1.addAll(new LevelElement[0] );
  }
  @MireMexInternalCodegenAPI
  @Override
  public boolean onShapeClick(int shapeId, int modifiers, double mouseX, double mouseY) {
    // The info button toggles counter visibility and a click on the counters hides them, both
    // returning false; the click sensor returns true. Other ids go to the superclass.
    switch (shapeId) {
      case _iconInfoButton:
        ShapePolyLine infoButton = iconInfoButton;
        setCountersVisible(!isCountersVisible());
        return false;
      case _iconInfo:
        ShapeGroup info = iconInfo;
        setCountersVisible(false);
        return false;
      case _iconClickSensor:
        ShapePolyLine clickSensor = iconClickSensor;
        return true;
    }
    return super.onShapeClick( shapeId, modifiers, mouseX, mouseY );
  }
  /**
   * Shows the number of cars that left through out to the right of the icon; updateInText shows
   * cars received at in on the left.
   */
  @MireMexInternalCodegenAPI
  private void updateOutText(ShapeText text) {
    text.setX(41);
    text.setY(0);
    text.setText(out.count());
  }
  @MireMexInternalCodegenAPI
  private void updateInText(ShapeText text) {
    text.setX(-1);
    text.setY(0);
    text.setText(in.count());
  }
  @MireMexInternalCodegenAPI
  private void updateCountersGroup(ShapeGroup group) {
    group.setVisible(isCountersVisible());
  }
  /**
   * The background and both head lights share one fill rule, which depends only on whether any car
   * has arrived at in.
   */
  @MireMexInternalCodegenAPI
  private void updateBackground(ShapeRectangle rectangle) {
    rectangle.setFillColor(ShapeStyles.backgroundFill(in.count() > 0));
  }
  @MireMexInternalCodegenAPI
  private void updateInfoButton(ShapePolyLine line) {
    line.setFillColor(ShapeStyles.infoButtonFill);
  }
  @MireMexInternalCodegenAPI
  private void updateInfoButtonLine(ShapeLine line) {
    line.setColor(ColorConstants.white);
  }
  @MireMexInternalCodegenAPI
  private void updateHeadLightLeft(ShapeOval oval) {
    oval.setFillColor(ShapeStyles.backgroundFill(in.count() > 0));
  }
  @MireMexInternalCodegenAPI
  private void updateHeadLightRight(ShapeOval oval) {
    oval.setFillColor(ShapeStyles.backgroundFill(in.count() > 0));
  }
  protected Level level1;
  private Level[] levels;
  @Override
  public Level[] getLevels() { return levels; }
  /**
   * Builds the icon shapes; each one with an updateDynamicProperties override refreshes its text
   * or colour before the base update. Must run before initIconGroups, whose groups are built from
   * these fields.
   */
  @MireMexInternalCodegenAPI
  private void initIconShapes() {
    iconClickSensor = new ShapePolyLine( SHAPE_DRAW_2D, true, 191D, -204D, 0D, null, null, 5,
                                         _iconClickSensor_pointsDX_xjal(),
                                         _iconClickSensor_pointsDY_xjal(),
                                         _iconClickSensor_pointsDZ_xjal(), true, 10D, 1D,
                                         LINE_STYLE_SOLID ) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean onClick(double mouseX, double mouseY) {
        return onShapeClick( _iconClickSensor, 0, mouseX, mouseY );
      }
    };
    iconInfoOut = new ShapeText( SHAPE_DRAW_2D, true, 22D, 1D, 0D, 0D, ColorConstants.blue, "0",
                                 _iconInfoOut_Font, ALIGNMENT_LEFT ) {
      @Override
      public void updateDynamicProperties() {
        updateOutText(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoIn = new ShapeText( SHAPE_DRAW_2D, true, 8D, 1D, 0D, 0D, ColorConstants.blue, "0",
                                _iconInfoIn_Font, ALIGNMENT_RIGHT ) {
      @Override
      public void updateDynamicProperties() {
        updateInText(this);
        super.updateDynamicProperties();
      }
    };
    iconBackground = new ShapeRectangle( SHAPE_DRAW_2D, true, 190D, -205D, 0D, 0D, null,
                                         _iconBackground_Fill_Color, 40D, 30D, 10D, 1D,
                                         LINE_STYLE_SOLID ) {
      @Override
      public void updateDynamicProperties() {
        updateBackground(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoButton = new ShapePolyLine( SHAPE_DRAW_2D, true, 220D, -205D, 0D, null, null, 3,
                                        _iconInfoButton_pointsDX_xjal(),
                                        _iconInfoButton_pointsDY_xjal(),
                                        _iconInfoButton_pointsDZ_xjal(), true, 10D, 1D,
                                        LINE_STYLE_SOLID ) {
      @Override
      public void updateDynamicProperties() {
        updateInfoButton(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      @Override
      public boolean onClick(double mouseX, double mouseY) {
        return onShapeClick( _iconInfoButton, 0, mouseX, mouseY );
      }
    };
    iconInfoButtonLine = new ShapeLine( SHAPE_DRAW_2D, true, 220D, -205D, 0D, null, 10D, 10D, 0D,
                                        1D, 10D, LINE_STYLE_SOLID ) {
      @Override
      public void updateDynamicProperties() {
        updateInfoButtonLine(this);
        super.updateDynamicProperties();
      }
    };
    iconLine3 = new ShapePolyLine( SHAPE_DRAW_2D, true, 1D, -14D, 0D, ColorConstants.white, null,
                                   3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(),
                                   _iconLine3_pointsDZ_xjal(), false, 10D, 3D, LINE_STYLE_SOLID );
    iconLine5 = new ShapePolyLine( SHAPE_DRAW_2D, true, -10D, -8D, 0D, ColorConstants.white, null,
                                   3, _iconLine5_pointsDX_xjal(), _iconLine5_pointsDY_xjal(),
                                   _iconLine5_pointsDZ_xjal(), false, 10D, 2D, LINE_STYLE_SOLID );
    iconLine4 = new ShapePolyLine( SHAPE_DRAW_2D, true, 1D, 6D, 0D, ColorConstants.white, null, 3,
                                   _iconLine4_pointsDX_xjal(), _iconLine4_pointsDY_xjal(),
                                   _iconLine4_pointsDZ_xjal(), false, 10D, 3D, LINE_STYLE_SOLID );
    iconLine6 = new ShapeLine( SHAPE_DRAW_2D, true, -15D, -4D, 0D, ColorConstants.white, 5D, 0D, 0D,
                               2D, 10D, LINE_STYLE_SOLID );
    iconRoof = new ShapePolyLine( SHAPE_DRAW_2D, true, 1D, -4D, 0D, ColorConstants.white, null, 4,
                                  _iconRoof_pointsDX_xjal(), _iconRoof_pointsDY_xjal(),
                                  _iconRoof_pointsDZ_xjal(), false, 10D, 1D, LINE_STYLE_SOLID );
    iconBody = new ShapeRoundedRectangle( true, 0D, -6D, 0D, null, ColorConstants.white, 14D, 5D,
                                          2D, 1D, LINE_STYLE_SOLID );
    iconWheelLeft = new ShapeRoundedRectangle( true, 0.5D, -5D, 0D, null, ColorConstants.white, 2D,
                                               6D, 1D, 1D, LINE_STYLE_SOLID );
    iconWheelRight = new ShapeRoundedRectangle( true, 11.5D, -5D, 0D, null, ColorConstants.white,
                                                2D, 6D, 1D, 1D, LINE_STYLE_SOLID );
    iconHeadLightLeft = new ShapeOval( SHAPE_DRAW_2D, true, 2.5D, -3.5D, 0D, 0D, null,
                                       _iconHeadLightLeft_Fill_Color, 1.5D, 1.5D, 10D, 1D,
                                       LINE_STYLE_SOLID ) {
      @Override
      public void updateDynamicProperties() {
        updateHeadLightLeft(this);
        super.updateDynamicProperties();
      }
    };
    iconHeadLightRight = new ShapeOval( SHAPE_DRAW_2D, true, 11.5D, -3.5D, 0D, 0D, null,
                                        _iconHeadLightRight_Fill_Color, 1.5D, 1.5D, 10D, 1D,
                                        LINE_STYLE_SOLID ) {
      @Override
      public void updateDynamicProperties() {
        updateHeadLightRight(this);
        super.updateDynamicProperties();
      }
    };
  }
  /**
   * Groups the counters into iconInfo, which reacts to clicks, and the car drawing into
   * iconMnemonic. It runs from doCreate after initLevels has created the shapes; earlier, the
   * fields it reads would still be null.
   */
  @MireMexInternalCodegenAPI
  private void initIconGroups() {
    iconInfo = new ShapeGroup( this, SHAPE_DRAW_2D, true, 190D, -190D, 0D, 0D, new Object[] {
                                   iconInfoOut, iconInfoIn
    } ) {
      @Override
      public void updateDynamicProperties() {
        updateCountersGroup(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      @Override
      public boolean onClick(double mouseX, double mouseY) {
        return onShapeClick( _iconInfo, 0, mouseX, mouseY );
      }
    };
    iconMnemonic = new ShapeGroup( this, SHAPE_DRAW_2D, true, 210D, -186D, 0D, 0D, new Object[] {
                                       iconLine3, iconLine5, iconLine4, iconLine6, iconRoof,
                                       iconBody, iconWheelLeft, iconWheelRight, iconHeadLightLeft,
                                       iconHeadLightRight
    } );
  }
  @MireMexInternalCodegenAPI
  private void onCreateFinished() {
  }
  @MireMexInternalCodegenAPI
  @Override
  public ShapeTopLevelPresentationGroup getPresentationShape() { return presentation; }
  @MireMexInternalCodegenAPI
  @Override
  public ShapeModelElementsGroup getModelElementsShape() { return icon; }
  /**
   * Appends level1 to the superclass levels and then creates the icon shapes.
   */
  private void initLevels() {
    level1 = new Level( this, "level1", SHAPE_DRAW_2D3D, 0D, true, true );
    levels = UtilitiesArray.concatenateArrays( super.getLevels(), new Level[] {
                 level1
    } );
    initIconShapes();
  }
  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> port) {
    if (port == out) return "out";
    if (port == in) return "in";
    return super.getNameOf(port);
  }
  /**
   * Ports of the block; doCreate maps in to the transfer's input and out to the hold's output.
   */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);
  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  /**
   * Builds the embedded blocks and shapes at construction; doCreate later configures and wires
   * them.
   */
  public CarEnter(Engine engine, Agent owner, AgentList<? extends CarEnter> population) {
    super( engine, owner, population );
    initBaseStructure();
  }
  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    onOwnerUpdated();
  }
  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    initBaseStructure();
  }
  /**
   * Instantiates both embedded blocks before the levels and shapes; called from the engine
   * constructor and from instantiateBaseStructure_xjal.
   */
  @MireMexInternalCodegenAPI
  private void initBaseStructure() {
    
    //////////////////////////////////////////////////////////////////
    // instantiates embedded objects
    //////////////////////////////////////////////////////////////////
    
    plainTransfer = instantiate_plainTransfer_xjal();
    hold = instantiate_hold_xjal();
    
    
    //////////////////////////////////////////////////////////////////
    // inits visual elements
    //////////////////////////////////////////////////////////////////
    
    initLevels();
    onOwnerUpdated();
  }
  @MireMexInternalCodegenAPI
  private void onOwnerUpdated() {
    
    
  }
  @MireMexInternalCodegenAPI
  private void beforeCreate() {
  }
  /**
   * Order matters: plain variables first so the maps exist before any car arrives, then the
   * presentation, then each embedded block is configured, set up and created, and only then are
   * the ports wired.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    super.doCreate();
    beforeCreate();
    initPlainVariables();
    
    //////////////////////////////////////////////////////////////////
    // inits visual elements
    //////////////////////////////////////////////////////////////////
    
    Map<Object, Object> globalMap = 
      getRootAgent().ext(ExtRootModelAgent.class)
            .getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    initIconGroups();
    addLevelElements();
    level1.initialize();
    presentation.initialize_xjal( false, false, new Object[] {
                                      level1
    } );
    presentation.getConfiguration3D().setBackgroundColor( ColorConstants.silver );
    beforeCreate();
    icon.initialize_xjal( (ModelElementDescriptorUtils[]) getElementProperty( "com.miremex.libraries.road.CarEnter.icon",
                            "modelElementDescriptors" ), true, true, new Object[] {
                              iconClickSensor,
                          iconInfo,
                          iconBackground,
                          iconInfoButton,
                          iconInfoButtonLine,
                          iconMnemonic
    } ); 
    icon.setIconOffsets( 190D, -200D );
    configurePlainTransfer( (PlainTransfer)plainTransfer, (TableInput)null );
    setupPlainTransfer( (PlainTransfer)plainTransfer, (TableInput)null );
    plainTransfer.createAsEmbedded();
    configureHold( (Hold)hold, (TableInput)null );
    setupHold( (Hold)hold, (TableInput)null );
    hold.createAsEmbedded();
    
    // A car thus flows from in to the transfer, where spawnCar runs, on to the hold, where
    // canReleaseCar is evaluated, and out through the hold's output.
    in.map( plainTransfer.in );
    (hold.in).connect( plainTransfer.out );
    out.map( hold.out );
    setupInitialConditions_xjal( CarEnter.class );
    onCreateFinished();
  }
  /**
   * Starts the block itself, then the transfer, then the hold.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    super.doStart();
    plainTransfer.startAsEmbedded();
    hold.startAsEmbedded();
  }
  @MireMexInternalCodegenAPI
  @Override
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    initPlainVariables();
  }
  /**
   * Creates a new empty map, set and cache; it runs from doCreate and from
   * setupPlainVariables_xjal, so the transient fields are rebuilt as well.
   */
  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
    spawnStates = new LinkedHashMap<>();
    pendingAgents = new LinkedHashSet();
    laneRanges = new HashMap<>();
  }
  /**
   * Returns the owner when it is a CarSource, else null.
   */
  public CarSource get_CarSource() {
    Agent agent = getOwner();
    return agent instanceof CarSource ? (CarSource)agent : null;
  }
  /**
   * Adds the two blocks to the superclass list, starting a new list when the superclass returns
   * null.
   */
  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> result = super.getEmbeddedObjects();
    if ( result == null ) result = new LinkedList<>();
    result.add( plainTransfer );
    result.add( hold );
    return result;
  }
  @Override
  public AgentList<? extends CarEnter> getPopulation() {
    return (AgentList<? extends CarEnter>)super.getPopulation();
  }
  @Override
  public List<? extends CarEnter> agentsInRange(double distance) {
    return (List<? extends CarEnter>)super.agentsInRange(distance);
  }
  /**
   * Tears down the ports before the embedded blocks, then the block itself.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    out.onDestroy();
    in.onDestroy();
    plainTransfer.onDestroy();
    hold.onDestroy();
    super.onDestroy();
  }
  @MireMexInternalCodegenAPI
  @Override
  public void doFinish() {
    super.doFinish();
    plainTransfer.doFinish();
    hold.doFinish();
  }
  /**
   * When the owner is a CarSource the exception is created by that owner, so messages from
   * spawnCar and the other checks are reported through it; otherwise the superclass builds it.
   */
  @Override
  public RuntimeException error(String message) {
    if (getOwner() instanceof CarSource) {
        return ((CarSource)getOwner()).error(message);
    } else {
        return super.error(message);
    }
  }
  /**
   * The formatted variant routes the same way; spawnCar uses it with the block and road names.
   */
  @Override
  public RuntimeException error(String format, Object... args) {
    if (getOwner() instanceof CarSource) {
        return ((CarSource)getOwner()).error(format, args);
    } else {
        return super.error(format, args);
    }
  }
}
