/*
 * Moves material items by transporter through a composite flowchart: in → seizeNeeded → optional
 * seize and loading → a manual delay → releaseNeeded → optional unloading, release and conveyor
 * check → plainTransfer → out. While an item waits in the delay, its transporter is sent through a
 * separate enter → selectOutput → line-guided or free-space send-to → exit chain, and that exit
 * ends the delay. A deliveries map keyed by item holds each item's resolved target from
 * seizeNeeded until plainTransfer or removal. Overridable callbacks supply destinations, times and
 * policies, many forwarded to the embedded seize and release blocks; suspend and resume re-route
 * items through two resume entries.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.ResourceUnitTask;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Behaves as one flowchart block whose in and out ports are mapped onto the embedded seizeNeeded
 * input and plainTransfer output. Iterating it walks the items currently held in deliveries in
 * arrival order, and size() counts the same entries, so both cover items at any stage between
 * seizeNeeded and plainTransfer. The ResourceCompatibleBlock role is served by suspend, resume and
 * remove, which search the embedded blocks in a fixed order for the given agent.
 */
public class MoveByTransporter<T extends Agent>
    extends MHLBlock_xjal
    implements ResourceCompatibleBlock, Iterable<T> {

  /**
   * The DEST_* constants re-export the nested DestinationType values so model code can write
   * MoveByTransporter.DEST_NODE; resolveDestinationLocation switches on these to pick one resolver
   * per delivery, and DEST_NODE is the default.
   */
  public static final DestinationType DEST_PATH = DestinationType.DEST_PATH;
  public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;
  public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;
  public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ;
  public static final DestinationType DEST_POSITION_ON_CONVEYOR =
      DestinationType.DEST_POSITION_ON_CONVEYOR;
  public static final DestinationType DEST_CONVEYOR = DestinationType.DEST_CONVEYOR;
  public static final DestinationType DEST_CONVEYOR_STATION =
      DestinationType.DEST_CONVEYOR_STATION;
  /**
   * Holds an item for the whole time its transporter travels: initDelay gives it MANUAL type, and
   * it lets the item go when stopDelayOnExit calls stopDelay after the transporter leaves the
   * send-to chain. Entries come from loading, from seizeNeeded's false branch, and from
   * resumeNonDeliveredAgent through loading.
   */
  public Delay<T> delay;
  /**
   * Start of the transporter sub-chain. handleDelayEnter and resume hand the transporter in here,
   * and its onEnter resolves and stores the item's destination before selectOutput picks a
   * navigation mode.
   */
  public Enter<Agent> enter;
  /**
   * End of the transporter sub-chain; both send-to blocks feed it, and its onExit ends the
   * serviced item's stay in delay.
   */
  public Exit<Agent> exit;
  /**
   * Receives seizeNeeded's true branch and feeds loading. Its per-item callbacks are overridden to
   * call this block's seize*, canceled* and policy methods, and its destination, dispatching and
   * canceled-destination settings are copied in by initSeize and later pushed by the matching
   * setters.
   */
  public SeizeTransporter<T> seize;
  /**
   * Frees the transporter after unloading and passes the item on to destinationIsConveyor; its
   * destination type comes from releaseDestinationType and its destination and policy callbacks
   * forward to the release* methods here.
   */
  public ReleaseTransporter<T> release;
  /**
   * Timed stage between seize and delay, also re-entered through resumeNonDeliveredAgent. Its
   * duration comes from loadingTime in seconds, and startLoading and finishLoading lock and unlock
   * the transporter's movement around it.
   */
  public Delay<T> loading;
  /**
   * First block behind the in port. Its onEnter creates the item's deliveries record, and its
   * condition sends the item to seize when seizeTransporter is true, otherwise straight to delay
   * on the assumption that the item already has a transporter.
   */
  public SelectOutput<T> seizeNeeded;
  /**
   * Splits items leaving delay: true goes through unloading and release, false goes directly to
   * plainTransfer with the transporter still attached.
   */
  public SelectOutput<T> releaseNeeded;
  public Delay<T> unloading;
  /**
   * Common last stage: the no-release route, the conveyor route and the direct-placement route all
   * merge here. Its entry drops the item's deliveries record and its output backs the out port.
   */
  public PlainTransfer<T> plainTransfer;
  /**
   * Places items whose recorded target is a conveyor offset onto that conveyor, reading the stored
   * location through recordedLocation and orientation through the changeOrientation and
   * orientation callbacks.
   */
  public ConveyorEnter_xjal<T> conveyorEnter_xjal;
  /**
   * Splits released items by whether their recorded target is a conveyor offset; on the false
   * branch the item is moved straight to the recorded location as it exits.
   */
  public SelectOutput<Agent> destinationIsConveyor;
  /**
   * Sends path-guided transporters to lineGuidedSendTo and all others to freeSpaceSendTo, based on
   * the transporter's navigation type.
   */
  public SelectOutput<Agent> selectOutput;
  /**
   * Moves transporters that are not path-guided toward the target from resolveFreeSpaceLocation,
   * which turns node and attractor targets into node locations.
   */
  public FreeSpaceSendTo_xjal<Agent> freeSpaceSendTo;
  /**
   * Moves path-guided transporters toward the recorded target after it has been snapped onto the
   * transporter's network.
   */
  public LineGuidedSendTo_xjal<Agent> lineGuidedSendTo;
  /**
   * Re-entry into loading used by resume when a suspended item has to go through loading and
   * transport again.
   */
  public Enter<Agent> resumeNonDeliveredAgent;
  /**
   * Re-entry into unloading used by resume for items that were suspended while unloading.
   */
  public Enter<Agent> resumeUnloading;
  /**
   * Plain 10-point sans-serif font for the counter texts; the out and in counters reuse this same
   * instance.
   */
  @MireMexInternalCodegenAPI protected static final Font _iconInfoSize_Font = new Font("SansSerif", 0, 10);
  @MireMexInternalCodegenAPI protected static final Font _iconInfoOut_Font = _iconInfoSize_Font;
  @MireMexInternalCodegenAPI protected static final Font _iconInfoIn_Font = _iconInfoSize_Font;
  /**
   * Numeric shape ids of the icon shapes. onShapeClick dispatches on three of them (_iconInfo 5,
   * _iconInfoButton 18, _iconClickSensor 20), and _SHAPE_NEXT_ID_xjal is one past the last.
   */
  @MireMexInternalCodegenAPI protected static final int _iconInfoSize = 2;
  @MireMexInternalCodegenAPI protected static final int _iconInfoOut = 3;
  @MireMexInternalCodegenAPI protected static final int _iconInfoIn = 4;
  @MireMexInternalCodegenAPI protected static final int _iconInfo = 5;
  @MireMexInternalCodegenAPI protected static final int _rectangle = 6;
  @MireMexInternalCodegenAPI protected static final int _iconBarActive = 7;
  @MireMexInternalCodegenAPI protected static final int _iconOval3 = 8;
  @MireMexInternalCodegenAPI protected static final int _iconLine5 = 9;
  @MireMexInternalCodegenAPI protected static final int _iconLine3 = 10;
  @MireMexInternalCodegenAPI protected static final int _oval = 11;
  @MireMexInternalCodegenAPI protected static final int _arc = 12;
  @MireMexInternalCodegenAPI protected static final int _arc1 = 13;
  @MireMexInternalCodegenAPI protected static final int _polyline = 14;
  @MireMexInternalCodegenAPI protected static final int _iconOval4 = 15;
  @MireMexInternalCodegenAPI protected static final int _iconOval5 = 16;
  @MireMexInternalCodegenAPI protected static final int _iconMnemonic = 17;
  @MireMexInternalCodegenAPI protected static final int _iconInfoButton = 18;
  @MireMexInternalCodegenAPI protected static final int _iconInfoButtonLine = 19;
  @MireMexInternalCodegenAPI protected static final int _iconClickSensor = 20;
  @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 21;
  /**
   * Icon shapes built in onBeforeInit, except iconInfo and iconMnemonic, which onInitDone
   * assembles afterwards as groups of the others.
   */
  protected ShapeText iconInfoSize;
  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoIn;
  protected ShapeGroup iconInfo;
  protected ShapeRectangle rectangle;
  protected ShapeRectangle iconBarActive;
  protected ShapeOval iconOval3;
  protected ShapeLine iconLine5;
  protected ShapePolyLine iconLine3;
  protected ShapeOval oval;
  protected ShapeArc arc;
  protected ShapeArc arc1;
  protected ShapePolyLine polyline;
  protected ShapeOval iconOval4;
  protected ShapeOval iconOval5;
  protected ShapeGroup iconMnemonic;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine iconInfoButtonLine;
  protected ShapePolyLine iconClickSensor;
  /**
   * Presentation level created in initStructure; levels holds the superclass levels with level1
   * appended and is what getLevels returns.
   */
  protected Level level1;
  private Level[] levels;
  /**
   * Outer ports; doCreate maps in onto seizeNeeded.in and out onto plainTransfer.out, and the icon
   * counters show their counts.
   */
  public FlowchartMappedPort in;
  public FlowchartMappedPort out;
  /**
   * Set by resetPlainVariables to the owner when the owner is a Store (and retrieve likewise for a
   * Retrieve), otherwise null; recomputed whenever the owner changes.
   */
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient Store store;
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient Retrieve retrieve;
  /**
   * Block parameters with defaults from the matching _…_DefaultValue_xjal methods. Change them
   * through the set_ methods so the embedded seize and release blocks receive the new value where
   * a hook pushes it.
   */
  public MoveByTransporter.DestinationType destinationType;
  public boolean seizeTransporter;
  public SeizeTransporter.DestinationType seizeDestinationType;
  public boolean customizeTransporterChoice;
  public SeizeTransporter.DispatchingPolicy dispatchingPolicy;
  public ReleaseTransporter.DestinationType canceledDestinationType;
  public boolean releaseTransporter;
  public ReleaseTransporter.DestinationType releaseDestinationType;
  /**
   * Static, so the list built on the first getParameterNames call is shared by every instance
   * afterwards.
   */
  @MireMexInternalCodegenAPI private static String[] parameterNamesCache;
  /**
   * Per-item records, insertion ordered. An entry is created when the item enters seizeNeeded,
   * gets its location when the item's transporter enters the enter block, and is dropped at
   * plainTransfer or by remove; several lookups dereference the entry without a null check, so
   * these steps must happen in that order.
   */
  private LinkedHashMap<T, MoveByTransporter<T>.Delivery> deliveries;
  /**
   * The PICKUP_* constants alias SeizeTransporter destination types for use as
   * seizeDestinationType; PICKUP_AGENT is the default.
   */
  public static final SeizeTransporter.DestinationType PICKUP_AGENT = SeizeTransporter.DEST_AGENT;
  public static final SeizeTransporter.DestinationType PICKUP_PATH = SeizeTransporter.DEST_PATH;
  public static final SeizeTransporter.TransporterTaskPreemptionPolicy PP_NO_PREEMPTION =
      SeizeTransporter.PP_NO_PREEMPTION;
  public static final SeizeTransporter.TransporterTaskPreemptionPolicy PP_SEIZE_ANY_RESOURCE =
      SeizeTransporter.PP_SEIZE_ANY_RESOURCE;
  public static final SeizeTransporter.DestinationType PICKUP_ATTRACTOR = SeizeTransporter.DEST_ATTRACTOR;
  public static final SeizeTransporter.DestinationType PICKUP_NODE = SeizeTransporter.DEST_NODE;
  public static final SeizeTransporter.DestinationType PICKUP_XYZ = SeizeTransporter.DEST_XYZ;
  public static final SeizeTransporter.DestinationType PICKUP_CONVEYOR = SeizeTransporter.DEST_CONVEYOR;
  public static final SeizeTransporter.DestinationType PICKUP_POSITION_ON_CONVEYOR =
      SeizeTransporter.DEST_POSITION_ON_CONVEYOR;
  public static final SeizeTransporter.DestinationType PICKUP_CONVEYOR_STATION =
      SeizeTransporter.DEST_CONVEYOR_STATION;
  /**
   * Moving and return policies re-exported from ReleaseTransporter for releaseMovingPolicy,
   * canceledMovingPolicy and releaseReturnPolicy.
   */
  public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_RETURNS_TO_HOME =
      ReleaseTransporter.MP_RETURNS_TO_HOME;
  public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_RETURNS_TO_NEAREST_HOME =
      ReleaseTransporter.MP_RETURNS_TO_NEAREST_HOME;
  public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_STAYS_WHERE_IT_IS =
      ReleaseTransporter.MP_STAYS_WHERE_IT_IS;
  public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_SOME_TRANSPORTER =
      SeizeTransporter.DISPATCHING_POLICY_SOME_TRANSPORTER;
  public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_NEAREST =
      SeizeTransporter.DISPATCHING_POLICY_NEAREST;
  public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_BASED_ON_COMPARISON =
      SeizeTransporter.DISPATCHING_POLICY_BASED_ON_COMPARISON;
  public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_BASED_ON_RATING_VALUE =
      SeizeTransporter.DISPATCHING_POLICY_BASED_ON_RATING_VALUE;
  public static final SeizeTransporter.DispatchingPolicy DISPATCHING_POLICY_SHORTEST_PATH =
      SeizeTransporter.DISPATCHING_POLICY_SHORTEST_PATH;
  public static final ReleaseTransporter.TransporterReleaseMovingPolicy MP_GO_TO = ReleaseTransporter.MP_GO_TO;
  public static final ReleaseTransporter.TransporterReleaseReturnPolicy RP_EACH_TIME =
      ReleaseTransporter.RP_EACH_TIME;
  public static final ReleaseTransporter.TransporterReleaseReturnPolicy RP_IF_NO_OTHER_TASKS =
      ReleaseTransporter.RP_IF_NO_OTHER_TASKS;
  public static final ReleaseTransporter.DestinationType RELEASE_PATH = ReleaseTransporter.DEST_PATH;
  public static final ReleaseTransporter.DestinationType RELEASE_ATTRACTOR = ReleaseTransporter.DEST_ATTRACTOR;
  public static final ReleaseTransporter.DestinationType RELEASE_NODE = ReleaseTransporter.DEST_NODE;
  public static final ReleaseTransporter.DestinationType RELEASE_XYZ = ReleaseTransporter.DEST_XYZ;
  public static final ReleaseTransporter.DestinationType RELEASE_CONVEYOR = ReleaseTransporter.DEST_CONVEYOR;
  public static final ReleaseTransporter.DestinationType RELEASE_POSITION_ON_CONVEYOR =
      ReleaseTransporter.DEST_POSITION_ON_CONVEYOR;
  public static final ReleaseTransporter.DestinationType RELEASE_CONVEYOR_STATION =
      ReleaseTransporter.DEST_CONVEYOR_STATION;
  /**
   * CANCELED_* and RELEASE_* alias the same ReleaseTransporter.DestinationType values, so for
   * example CANCELED_NODE == RELEASE_NODE; they differ only in which parameter they are written
   * for.
   */
  public static final ReleaseTransporter.DestinationType CANCELED_PATH = ReleaseTransporter.DEST_PATH;
  public static final ReleaseTransporter.DestinationType CANCELED_ATTRACTOR = ReleaseTransporter.DEST_ATTRACTOR;
  public static final ReleaseTransporter.DestinationType CANCELED_NODE = ReleaseTransporter.DEST_NODE;
  public static final ReleaseTransporter.DestinationType CANCELED_XYZ = ReleaseTransporter.DEST_XYZ;
  public static final ReleaseTransporter.DestinationType CANCELED_CONVEYOR = ReleaseTransporter.DEST_CONVEYOR;
  public static final ReleaseTransporter.DestinationType CANCELED_POSITION_ON_CONVEYOR =
      ReleaseTransporter.DEST_POSITION_ON_CONVEYOR;
  public static final ReleaseTransporter.DestinationType CANCELED_CONVEYOR_STATION =
      ReleaseTransporter.DEST_CONVEYOR_STATION;
  public static final SeizeTransporter.TransporterTaskPreemptionPolicy PP_TERMINATE =
      SeizeTransporter.PP_TERMINATE;
  public static final SeizeTransporter.TransporterTaskPreemptionPolicy PP_WAIT_FOR_ORIGINAL =
      SeizeTransporter.PP_WAIT_FOR_ORIGINAL;
  /**
   * Built once when the class loads, from MoveByTransporter.class, and returned as is by
   * getElementDesciptors.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors =
      createElementDescriptors(MoveByTransporter.class);
  @MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * Default DEST_NODE; setParametersToDefaultValues applies it without running the change hook.
   */
  @MireMexInternalCodegenAPI
  public MoveByTransporter.DestinationType _destinationType_DefaultValue_xjal() {
    return DEST_NODE;
  }

  /**
   * Acts only when the value changes; enum constants compare correctly by reference. The hook is
   * empty, so the new type takes effect when resolveDestinationLocation next reads the field, that
   * is for transporters entering the enter block afterwards, while already recorded deliveries
   * keep their targets.
   */
  public void set_destinationType(MoveByTransporter.DestinationType newDestinationType) {
    if (newDestinationType != this.destinationType) {
      MoveByTransporter.DestinationType oldValue = this.destinationType;
      this.destinationType = newDestinationType;
      this.onChange_destinationType_xjal(oldValue);
      this.onChange();
    }

  }

  /**
   * Re-runs the change hook with the current value passed in as the old value, so a parameter can
   * be re-applied without being changed.
   */
  protected void onChange_destinationType() {
    this.onChange_destinationType_xjal(this.destinationType);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_destinationType_xjal(MoveByTransporter.DestinationType oldValue) {
  }

  /**
   * The delivery destination callbacks default to null or zero. The one matching destinationType
   * has to be overridden, otherwise its resolver reports PARAMETER_IS_NOT_SPECIFIED. unit is the
   * item being carried and agent is its transporter.
   */
  public Path destinationPath(T unit, Agent agent) {
    return null;
  }

  /**
   * true measures destinationPathOffset from the path start; false makes resolvePathLocation
   * measure it back from the end.
   */
  public boolean destinationPathOffsetFromBeginning(T unit, Agent agent) {
    return true;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double destinationPathOffset(T unit, Agent agent) {
    return (double)0.0F;
  }

  /**
   * Converts the meter value into outUnits; resolvePathLocation asks for METER, so there the value
   * passes unchanged.
   */
  public final double destinationPathOffset(T unit, Agent agent, LengthUnits outUnits) {
    return METER.convertTo(this.destinationPathOffset(unit, agent), outUnits);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_destinationPathOffset() {
    return METER;
  }

  /**
   * Target for DEST_ATTRACTOR, wrapped in a LocationAttractor; free-space sending later turns it
   * into a node location.
   */
  public Attractor destinationAttractor(T unit, Agent agent) {
    return null;
  }

  public Node destinationNode(T unit, Agent agent) {
    return null;
  }

  /**
   * Target conveyor for DEST_CONVEYOR, combined with destinationConveyorOffset and the
   * from-beginning flag below.
   */
  public ConveyorPath destinationConveyor(T unit, Agent agent) {
    return null;
  }

  public boolean destinationConveyorOffsetFromBeginning(T unit, Agent agent) {
    return true;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double destinationConveyorOffset(T unit, Agent agent) {
    return (double)0.0F;
  }

  public final double destinationConveyorOffset(T unit, Agent agent, LengthUnits outUnits) {
    return METER.convertTo(this.destinationConveyorOffset(unit, agent), outUnits);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_destinationConveyorOffset() {
    return METER;
  }

  /**
   * For DEST_POSITION_ON_CONVEYOR the position's own conveyor and offset are used as they are,
   * with no from-beginning flag.
   */
  public PositionOnConveyor destinationPositionOnConveyor(T unit, Agent agent) {
    return null;
  }

  /**
   * For DEST_CONVEYOR_STATION the target offset is derived from the station's offset and length in
   * resolveConveyorStationLocation.
   */
  public ConveyorStation destinationConveyorStation(T unit, Agent agent) {
    return null;
  }

  /**
   * Read by conveyorEnter, through forwardChangeOrientation and forwardOrientation, when the item
   * is placed on a conveyor destination.
   */
  public boolean changeOrientation(T unit) {
    return false;
  }

  public AgentOrientation orientation(T unit) {
    return AGENT_ORIENTATION_FRONT;
  }

  /**
   * Coordinates for DEST_XYZ. With every default left in place the target is the point (0, 0, 0)
   * in the item's own network, level or space.
   */
  public double destinationX(T unit, Agent agent) {
    return (double)0.0F;
  }

  public double destinationY(T unit, Agent agent) {
    return (double)0.0F;
  }

  public double destinationZ(T unit, Agent agent) {
    return (double)0.0F;
  }

  /**
   * Decides whether resolveXyzLocation tries destinationNetwork (true) or destinationLevel
   * (false); a null from either falls back to the item's own network, then level, then space.
   */
  public boolean destinationInNetwork(T unit, Agent agent) {
    return false;
  }

  public INetwork destinationNetwork(T unit, Agent agent) {
    return null;
  }

  public Level destinationLevel(T unit, Agent agent) {
    return null;
  }

  /**
   * Default true: items are routed through seize and loading unless this is turned off.
   */
  @MireMexInternalCodegenAPI
  public boolean _seizeTransporter_DefaultValue_xjal() {
    return true;
  }

  /**
   * The hook is empty because the field is read where needed: shouldSeize for each item entering
   * seizeNeeded, handleDelayEnter to decide whether the fleet hears that a transporter was taken,
   * and resume to decide whether the seize flag is checked. A change therefore affects items from
   * the next such read on.
   */
  public void set_seizeTransporter(boolean newSeizeTransporter) {
    if (newSeizeTransporter != this.seizeTransporter) {
      boolean oldValue = this.seizeTransporter;
      this.seizeTransporter = newSeizeTransporter;
      this.onChange_seizeTransporter_xjal(oldValue);
      this.onChange();
    }

  }

  protected void onChange_seizeTransporter() {
    this.onChange_seizeTransporter_xjal(this.seizeTransporter);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_seizeTransporter_xjal(boolean oldValue) {
  }

  /**
   * Called by the embedded seize block through forwardFleet to get the fleet for an item; the
   * default returns null.
   */
  public TransporterFleet fleet(T unit) {
    return null;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double loadingTime(T agent) {
    return this.triangular((double)0.5F, (double)1.0F, (double)1.5F);
  }

  /**
   * Converts the seconds value to outUnits; forwardLoadingTime asks for SECOND, matching the
   * loading delay's declared time unit, so the value passes unchanged.
   */
  public final double loadingTime(T agent, TimeUnits outUnits) {
    return SECOND.convertTo(this.loadingTime(agent), outUnits);
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_loadingTime() {
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_loadingTime() {
    return SECOND;
  }

  /**
   * Default PICKUP_AGENT for where the seized transporter is sent to pick the item up.
   */
  @MireMexInternalCodegenAPI
  public SeizeTransporter.DestinationType _seizeDestinationType_DefaultValue_xjal() {
    return PICKUP_AGENT;
  }

  /**
   * Unlike destinationType, a change here is pushed into the embedded seize block by the hook, so
   * seize must already exist (after onStructureReady) or the hook fails on a null seize.
   */
  public void set_seizeDestinationType(
      SeizeTransporter.DestinationType newSeizeDestinationType) {
    if (newSeizeDestinationType != this.seizeDestinationType) {
      SeizeTransporter.DestinationType oldValue = this.seizeDestinationType;
      this.seizeDestinationType = newSeizeDestinationType;
      this.onChange_seizeDestinationType_xjal(oldValue);
      this.onChange();
    }

  }

  protected void onChange_seizeDestinationType() {
    this.onChange_seizeDestinationType_xjal(this.seizeDestinationType);
  }

  /**
   * Pushes the current field rather than oldValue, so calling it through
   * onChange_seizeDestinationType simply re-synchronises seize.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_seizeDestinationType_xjal(SeizeTransporter.DestinationType oldValue) {
    this.seize.set_destinationType(this.seizeDestinationType);
  }

  /**
   * Pickup callbacks, called by the embedded seize block through the forwardSeize* methods with
   * the item and the transporter.
   */
  public Path seizeDestinationPath(T unit, Agent agent) {
    return null;
  }

  /**
   * Defaults to false here, unlike the true default of the delivery, canceled and release
   * counterparts.
   */
  public boolean seizeDestinationPathOffsetFromBeginning(T unit, Agent agent) {
    return false;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double seizeDestinationPathOffset(T unit, Agent agent) {
    return (double)0.0F;
  }

  public final double seizeDestinationPathOffset(T unit, Agent agent, LengthUnits outUnits) {
    return METER.convertTo(this.seizeDestinationPathOffset(unit, agent), outUnits);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_seizeDestinationPathOffset() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_seizeDestinationPathOffset() {
    return METER;
  }

  public Attractor seizeDestinationAttractor(T unit, Agent agent) {
    return null;
  }

  public Node seizeDestinationNode(T unit, Agent agent) {
    return null;
  }

  public ConveyorPath seizeDestinationConveyor(T unit, Agent agent) {
    return null;
  }

  public boolean seizeDestinationConveyorOffsetFromBeginning(T unit, Agent agent) {
    return false;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double seizeDestinationConveyorOffset(T unit, Agent agent) {
    return (double)0.0F;
  }

  public final double seizeDestinationConveyorOffset(T unit, Agent agent, LengthUnits outUnits) {
    return METER.convertTo(this.seizeDestinationConveyorOffset(unit, agent), outUnits);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_seizeDestinationConveyorOffset() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_seizeDestinationConveyorOffset() {
    return METER;
  }

  public PositionOnConveyor seizeDestinationPositionOnConveyor(T unit, Agent agent) {
    return null;
  }

  public ConveyorStation seizeDestinationConveyorStation(T unit, Agent agent) {
    return null;
  }

  public double seizeDestinationX(T unit, Agent agent) {
    return (double)0.0F;
  }

  public double seizeDestinationY(T unit, Agent agent) {
    return (double)0.0F;
  }

  public double seizeDestinationZ(T unit, Agent agent) {
    return (double)0.0F;
  }

  public boolean seizeDestinationInNetwork(T unit, Agent agent) {
    return false;
  }

  public INetwork seizeDestinationNetwork(T unit, Agent agent) {
    return null;
  }

  public Level seizeDestinationLevel(T unit, Agent agent) {
    return null;
  }

  /**
   * Priority of the item's transport task, forwarded to seize through forwardPriority; defaults to
   * 0.
   */
  public double priority(T unit) {
    return (double)0.0F;
  }

  /**
   * Preemption settings forwarded per item to seize: by default the task may preempt others and
   * uses PP_NO_PREEMPTION as its own policy.
   */
  public boolean taskMayPreemptOtherTasks(T unit) {
    return true;
  }

  public SeizeTransporter.TransporterTaskPreemptionPolicy taskPreemptionPolicy(T unit) {
    return PP_NO_PREEMPTION;
  }

  /**
   * Default false; when changed through the setter the value is pushed into seize.
   */
  @MireMexInternalCodegenAPI
  public boolean _customizeTransporterChoice_DefaultValue_xjal() {
    return false;
  }

  /**
   * Same change-check pattern as the other setters; the hook copies the new flag into seize, which
   * requires seize to exist.
   */
  public void set_customizeTransporterChoice(boolean newCustomizeTransporterChoice) {
    if (newCustomizeTransporterChoice != this.customizeTransporterChoice) {
      boolean oldValue = this.customizeTransporterChoice;
      this.customizeTransporterChoice = newCustomizeTransporterChoice;
      this.onChange_customizeTransporterChoice_xjal(oldValue);
      this.onChange();
    }

  }

  protected void onChange_customizeTransporterChoice() {
    this.onChange_customizeTransporterChoice_xjal(this.customizeTransporterChoice);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_customizeTransporterChoice_xjal(boolean oldValue) {
    this.seize.set_customizeTransporterChoice(this.customizeTransporterChoice);
  }

  /**
   * Forwarded to seize with the item, an agent and the chosen fleet; by default it returns true
   * for every input.
   */
  public boolean transporterChoiceCondition(T unit, Agent agent, TransporterFleet<?> chosenFleet) {
    return true;
  }

  /**
   * Default DISPATCHING_POLICY_NEAREST, copied into seize by initSeize.
   */
  @MireMexInternalCodegenAPI
  public SeizeTransporter.DispatchingPolicy _dispatchingPolicy_DefaultValue_xjal() {
    return DISPATCHING_POLICY_NEAREST;
  }

  /**
   * The hook forwards the new policy to seize.set_dispatchingPolicy; equal values are ignored
   * before any hook runs.
   */
  public void set_dispatchingPolicy(
      SeizeTransporter.DispatchingPolicy newDispatchingPolicy) {
    if (newDispatchingPolicy != this.dispatchingPolicy) {
      SeizeTransporter.DispatchingPolicy oldValue = this.dispatchingPolicy;
      this.dispatchingPolicy = newDispatchingPolicy;
      this.onChange_dispatchingPolicy_xjal(oldValue);
      this.onChange();
    }

  }

  protected void onChange_dispatchingPolicy() {
    this.onChange_dispatchingPolicy_xjal(this.dispatchingPolicy);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_dispatchingPolicy_xjal(
      SeizeTransporter.DispatchingPolicy oldValue) {
    this.seize.set_dispatchingPolicy(this.dispatchingPolicy);
  }

  /**
   * Forwarded to seize through forwardTransporterComparison and forwardTransporterRating; the
   * defaults are false and 0, so an unmodified comparison prefers neither candidate and every
   * rating ties.
   */
  public boolean transporterComparison(Agent region, Agent agent, T unit) {
    return false;
  }

  public double transporterRating(Agent region, T unit) {
    return (double)0.0F;
  }

  /**
   * Handed to seize as its atDowntimePolicy; default PP_WAIT_FOR_ORIGINAL.
   */
  public SeizeTransporter.TransporterTaskPreemptionPolicy seizeAtDowntimePolicy(T unit, Agent region, Downtime downtime) {
    return PP_WAIT_FOR_ORIGINAL;
  }

  /**
   * Handed to seize as its terminatedTasksEnter; the default returns null.
   */
  public Enter seizeTerminatedTasksEnter(T unit, Agent region) {
    return null;
  }

  /**
   * The canceled* family is forwarded to the embedded seize block, not to release;
   * canceledMovingPolicy defaults to MP_RETURNS_TO_HOME.
   */
  public ReleaseTransporter.TransporterReleaseMovingPolicy canceledMovingPolicy(
      Agent property) {
    return MP_RETURNS_TO_HOME;
  }

  /**
   * Default CANCELED_NODE, the same value as RELEASE_NODE.
   */
  @MireMexInternalCodegenAPI
  public ReleaseTransporter.DestinationType _canceledDestinationType_DefaultValue_xjal() {
    return CANCELED_NODE;
  }

  /**
   * A change is pushed into seize by the hook below, so seize must already exist when this is
   * called.
   */
  public void set_canceledDestinationType(
      ReleaseTransporter.DestinationType newCanceledDestinationType) {
    if (newCanceledDestinationType != this.canceledDestinationType) {
      ReleaseTransporter.DestinationType oldValue = this.canceledDestinationType;
      this.canceledDestinationType = newCanceledDestinationType;
      this.onChange_canceledDestinationType_xjal(oldValue);
      this.onChange();
    }

  }

  protected void onChange_canceledDestinationType() {
    this.onChange_canceledDestinationType_xjal(this.canceledDestinationType);
  }

  /**
   * Copies the current canceled destination type into seize.set_canceledDestinationType.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_canceledDestinationType_xjal(ReleaseTransporter.DestinationType oldValue) {
    this.seize.set_canceledDestinationType(this.canceledDestinationType);
  }

  /**
   * Canceled destination callbacks called by seize through the forwardCanceled* methods with a
   * single agent argument.
   */
  public Path canceledDestinationPath(Agent region) {
    return null;
  }

  /**
   * Defaults to true, measuring the canceled path offset from the path start.
   */
  public boolean canceledDestinationPathOffsetFromBeginning(Agent region) {
    return true;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double canceledDestinationPathOffset(Agent region) {
    return (double)0.0F;
  }

  public final double canceledDestinationPathOffset(Agent region, LengthUnits outUnits) {
    return METER.convertTo(this.canceledDestinationPathOffset(region), outUnits);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_canceledDestinationPathOffset() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_canceledDestinationPathOffset() {
    return METER;
  }

  public Attractor canceledDestinationAttractor(Agent region) {
    return null;
  }

  public Node canceledDestinationNode(Agent region) {
    return null;
  }

  public ConveyorPath canceledDestinationConveyor(Agent region) {
    return null;
  }

  public boolean canceledDestinationConveyorOffsetFromBeginning(Agent region) {
    return true;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double canceledDestinationConveyorOffset(Agent region) {
    return (double)0.0F;
  }

  public final double canceledDestinationConveyorOffset(Agent region, LengthUnits outUnits) {
    return METER.convertTo(this.canceledDestinationConveyorOffset(region), outUnits);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_canceledDestinationConveyorOffset() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_canceledDestinationConveyorOffset() {
    return METER;
  }

  public PositionOnConveyor canceledDestinationPositionOnConveyor(Agent region) {
    return null;
  }

  public ConveyorStation canceledDestinationConveyorStation(Agent region) {
    return null;
  }

  public double canceledDestinationX(Agent property) {
    return (double)0.0F;
  }

  public double canceledDestinationY(Agent property) {
    return (double)0.0F;
  }

  public double canceledDestinationZ(Agent property) {
    return (double)0.0F;
  }

  public boolean canceledDestinationInNetwork(Agent region) {
    return false;
  }

  public INetwork canceledDestinationNetwork(Agent region) {
    return null;
  }

  public Level canceledDestinationLevel(Agent region) {
    return null;
  }

  @MireMexInternalCodegenAPI
  public boolean _releaseTransporter_DefaultValue_xjal() {
    return true;
  }

  /**
   * The hook is empty because shouldRelease reads the field each time an item leaves delay, so a
   * change applies to items leaving afterwards.
   */
  public void set_releaseTransporter(boolean newReleaseTransporter) {
    if (newReleaseTransporter != this.releaseTransporter) {
      boolean oldValue = this.releaseTransporter;
      this.releaseTransporter = newReleaseTransporter;
      this.onChange_releaseTransporter_xjal(oldValue);
      this.onChange();
    }

  }

  protected void onChange_releaseTransporter() {
    this.onChange_releaseTransporter_xjal(this.releaseTransporter);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_releaseTransporter_xjal(boolean oldValue) {
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double unloadingTime(T unit) {
    return this.triangular((double)0.5F, (double)1.0F, (double)1.5F);
  }

  /**
   * Converts from SECOND to outUnits, mirroring the loadingTime overload.
   */
  public final double unloadingTime(T agent, TimeUnits outUnits) {
    return SECOND.convertTo(this.unloadingTime(agent), outUnits);
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_unloadingTime() {
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_unloadingTime() {
    return SECOND;
  }

  /**
   * Handed to release as its movingPolicy; default MP_RETURNS_TO_HOME.
   */
  public ReleaseTransporter.TransporterReleaseMovingPolicy releaseMovingPolicy(Agent region) {
    return MP_RETURNS_TO_HOME;
  }

  @MireMexInternalCodegenAPI
  public ReleaseTransporter.DestinationType _releaseDestinationType_DefaultValue_xjal() {
    return RELEASE_NODE;
  }

  /**
   * A change is pushed into release by the hook, which requires the release block to exist.
   */
  public void set_releaseDestinationType(
      ReleaseTransporter.DestinationType newReleaseDestinationType) {
    if (newReleaseDestinationType != this.releaseDestinationType) {
      ReleaseTransporter.DestinationType oldValue = this.releaseDestinationType;
      this.releaseDestinationType = newReleaseDestinationType;
      this.onChange_releaseDestinationType_xjal(oldValue);
      this.onChange();
    }

  }

  protected void onChange_releaseDestinationType() {
    this.onChange_releaseDestinationType_xjal(this.releaseDestinationType);
  }

  /**
   * Copies the current field into release.set_destinationType, whatever oldValue was.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_releaseDestinationType_xjal(ReleaseTransporter.DestinationType oldValue) {
    this.release.set_destinationType(this.releaseDestinationType);
  }

  /**
   * Release destination callbacks, called by release through the forwardRelease* methods with a
   * single agent argument.
   */
  public Path releaseDestinationPath(Agent region) {
    return null;
  }

  public boolean releaseDestinationPathOffsetFromBeginning(Agent region) {
    return true;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double releaseDestinationPathOffset(Agent region) {
    return (double)0.0F;
  }

  public final double releaseDestinationPathOffset(Agent region, LengthUnits outUnits) {
    return METER.convertTo(this.releaseDestinationPathOffset(region), outUnits);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_releaseDestinationPathOffset() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_releaseDestinationPathOffset() {
    return METER;
  }

  public Attractor releaseDestinationAttractor(Agent region) {
    return null;
  }

  public Node releaseDestinationNode(Agent region) {
    return null;
  }

  public ConveyorPath releaseDestinationConveyor(Agent region) {
    return null;
  }

  public boolean releaseDestinationConveyorOffsetFromBeginning(Agent region) {
    return true;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double releaseDestinationConveyorOffset(Agent region) {
    return (double)0.0F;
  }

  public final double releaseDestinationConveyorOffset(Agent region, LengthUnits outUnits) {
    return METER.convertTo(this.releaseDestinationConveyorOffset(region), outUnits);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_releaseDestinationConveyorOffset() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_releaseDestinationConveyorOffset() {
    return METER;
  }

  public PositionOnConveyor releaseDestinationPositionOnConveyor(Agent region) {
    return null;
  }

  public ConveyorStation releaseDestinationConveyorStation(Agent region) {
    return null;
  }

  public double releaseDestinationX(Agent region) {
    return (double)0.0F;
  }

  public double releaseDestinationY(Agent region) {
    return (double)0.0F;
  }

  public double releaseDestinationZ(Agent region) {
    return (double)0.0F;
  }

  public boolean releaseDestinationInNetwork(Agent region) {
    return false;
  }

  public INetwork releaseDestinationNetwork(Agent region) {
    return null;
  }

  public Level releaseDestinationLevel(Agent region) {
    return null;
  }

  /**
   * Handed to release as its returnPolicy; default RP_IF_NO_OTHER_TASKS.
   */
  public ReleaseTransporter.TransporterReleaseReturnPolicy releaseReturnPolicy(
      Agent property) {
    return RP_IF_NO_OTHER_TASKS;
  }

  /**
   * Vertex offsets of icon polylines relative to each shape's position. The DX, DY and DZ arrays
   * of one shape must each have the point count passed to its constructor: 3 for iconLine3, 4 for
   * polyline, 3 for iconInfoButton, 5 for iconClickSensor.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDX_xjal() {
    return new double[]{(double)0.0F, (double)4.0F, (double)0.0F};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDY_xjal() {
    return new double[]{(double)0.0F, (double)4.0F, (double)8.0F};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDZ_xjal() {
    return new double[]{(double)0.0F, (double)0.0F, (double)0.0F};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDX_xjal() {
    return new double[]{(double)0.0F, (double)0.0F, (double)10.0F, (double)10.0F};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDY_xjal() {
    return new double[]{(double)0.0F, (double)4.0F, (double)4.0F, (double)0.0F};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDZ_xjal() {
    return new double[]{(double)0.0F, (double)0.0F, (double)0.0F, (double)0.0F};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    return new double[]{(double)0.0F, (double)10.0F, (double)10.0F};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[]{(double)0.0F, (double)10.0F, (double)0.0F};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal() {
    return new double[]{(double)0.0F, (double)0.0F, (double)0.0F};
  }

  /**
   * Five vertices outlining the clickable area over the icon; the shape is drawn with no colours
   * and only handles clicks.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal() {
    return new double[]{(double)0.0F, (double)0.0F, (double)38.0F, (double)38.0F, (double)30.0F};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal() {
    return new double[]{(double)0.0F, (double)28.0F, (double)28.0F, (double)8.0F, (double)0.0F};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal() {
    return new double[]{(double)0.0F, (double)0.0F, (double)0.0F, (double)0.0F, (double)0.0F};
  }

  /**
   * Empty user hook, called when an item enters seizeNeeded, after its deliveries record has been
   * created.
   */
  public void onEnter(T unit) {
  }

  public void onAtExit(T unit) {
  }

  /**
   * Called when the item enters plainTransfer, after its deliveries record has been removed.
   */
  public void onExit(T unit) {
  }

  public void onTaskTerminated(T unit, Agent agent) {
  }

  /**
   * Called when an item is removed from delay, loading, unloading or seize.
   */
  public void onRemove(T unit) {
  }

  /**
   * Called by seize through forwardOnSeizeTransporter with the item and the seized transporter.
   */
  public void onSeizeTransporter(T unit, Agent agent) {
  }

  /**
   * The loading and unloading hooks receive the item's transporter and run right after its
   * movement lock has been set (started) or cleared (finished).
   */
  public void onLoadingStarted(T unit, Agent agent) {
  }

  public void onLoadingFinished(T unit, Agent agent) {
  }

  /**
   * Suspension and resumption hooks for the transport task, called by seize through the forward
   * methods.
   */
  public void onTaskSuspended(T unit, Agent agent) {
  }

  public void onTaskResumed(T unit, Agent agent) {
  }

  public void onReleaseTransporter(T unit, Agent agent) {
  }

  public void onUnloadingStarted(T unit, Agent agent) {
  }

  public void onUnloadingFinished(T unit, Agent agent) {
  }

  /**
   * Assigns the fields directly, bypassing the set_ methods, so no hook runs and nothing reaches
   * seize or release; initSeize and initRelease copy the values across later in doCreate.
   */
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    this.destinationType = this._destinationType_DefaultValue_xjal();
    this.seizeTransporter = this._seizeTransporter_DefaultValue_xjal();
    this.seizeDestinationType = this._seizeDestinationType_DefaultValue_xjal();
    this.customizeTransporterChoice = this._customizeTransporterChoice_DefaultValue_xjal();
    this.dispatchingPolicy = this._dispatchingPolicy_DefaultValue_xjal();
    this.canceledDestinationType = this._canceledDestinationType_DefaultValue_xjal();
    this.releaseTransporter = this._releaseTransporter_DefaultValue_xjal();
    this.releaseDestinationType = this._releaseDestinationType_DefaultValue_xjal();
  }

  /**
   * invoke=true goes through the setter (change check, hook, onChange); false writes the field
   * only, so for example seizeDestinationType set that way does not reach an already created
   * seize. The value is cast to the parameter type, so a wrong type throws ClassCastException and
   * a null boolean throws NullPointerException on unboxing; unknown names go to the superclass.
   */
  public boolean setParameter(String parameterName, Object value, boolean invoke) {
    switch(parameterName) {
    case "destinationType":
      if (invoke) {
        this.set_destinationType((DestinationType)value);
      } else {
        this.destinationType = (DestinationType)value;
      }

      return true;
    case "seizeDestinationType":
      if (invoke) {
        this.set_seizeDestinationType((SeizeTransporter.DestinationType)value);
      } else {
        this.seizeDestinationType = (SeizeTransporter.DestinationType)value;
      }

      return true;
    case "releaseTransporter":
      if (invoke) {
        this.set_releaseTransporter((Boolean)value);
      } else {
        this.releaseTransporter = (Boolean)value;
      }

      return true;
    case "releaseDestinationType":
      if (invoke) {
        this.set_releaseDestinationType((ReleaseTransporter.DestinationType)value);
      } else {
        this.releaseDestinationType = (ReleaseTransporter.DestinationType)value;
      }

      return true;
    case "canceledDestinationType":
      if (invoke) {
        this.set_canceledDestinationType((ReleaseTransporter.DestinationType)value);
      } else {
        this.canceledDestinationType = (ReleaseTransporter.DestinationType)value;
      }

      return true;
    case "seizeTransporter":
      if (invoke) {
        this.set_seizeTransporter((Boolean)value);
      } else {
        this.seizeTransporter = (Boolean)value;
      }

      return true;
    case "dispatchingPolicy":
      if (invoke) {
        this.set_dispatchingPolicy((SeizeTransporter.DispatchingPolicy)value);
      } else {
        this.dispatchingPolicy = (SeizeTransporter.DispatchingPolicy)value;
      }

      return true;
    case "customizeTransporterChoice":
      if (invoke) {
        this.set_customizeTransporterChoice((Boolean)value);
      } else {
        this.customizeTransporterChoice = (Boolean)value;
      }

      return true;
    default:
      return super.setParameter(parameterName, value, invoke);
    }
  }

  /**
   * The method's own type variable T hides the class's item type T and is unchecked, so a mismatch
   * surfaces only where the caller assigns the result; booleans are returned boxed.
   */
  public <T> T getParameter(String parameterName) {
    switch(parameterName) {
    case "destinationType":
      return (T) this.destinationType;
    case "seizeDestinationType":
      return (T) this.seizeDestinationType;
    case "releaseTransporter":
      return (T) Boolean.valueOf(this.releaseTransporter);
    case "releaseDestinationType":
      return (T) this.releaseDestinationType;
    case "canceledDestinationType":
      return (T) this.canceledDestinationType;
    case "seizeTransporter":
      return (T) Boolean.valueOf(this.seizeTransporter);
    case "dispatchingPolicy":
      return (T) this.dispatchingPolicy;
    case "customizeTransporterChoice":
      return (T) Boolean.valueOf(this.customizeTransporterChoice);
    default:
      return super.getParameter(parameterName);
    }
  }

  /**
   * The first call appends the eight names of this block, in declaration order, after the
   * superclass names; later calls return the cached array.
   */
  public String[] getParameterNames() {
    if (parameterNamesCache == null) {
      List<String> parameters = new ArrayList(Arrays.asList(super.getParameterNames()));
      parameters.add("destinationType");
      parameters.add("seizeTransporter");
      parameters.add("seizeDestinationType");
      parameters.add("customizeTransporterChoice");
      parameters.add("dispatchingPolicy");
      parameters.add("canceledDestinationType");
      parameters.add("releaseTransporter");
      parameters.add("releaseDestinationType");
      // Sizing the array to the list avoids a second allocation inside toArray.
      parameterNamesCache = parameters.toArray(new String[parameters.size()]);
    }

    return parameterNamesCache;
  }

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  /**
   * Resolves an embedded block to its field name by reference identity, checking the seventeen
   * fields in declaration order before deferring to the superclass.
   */
  public String getNameOf(Agent subcomponent) {
    if (subcomponent == this.delay) {
      return "delay";
    } else if (subcomponent == this.enter) {
      return "enter";
    } else if (subcomponent == this.exit) {
      return "exit";
    } else if (subcomponent == this.seize) {
      return "seize";
    } else if (subcomponent == this.release) {
      return "release";
    } else if (subcomponent == this.loading) {
      return "loading";
    } else if (subcomponent == this.seizeNeeded) {
      return "seizeNeeded";
    } else if (subcomponent == this.releaseNeeded) {
      return "releaseNeeded";
    } else if (subcomponent == this.unloading) {
      return "unloading";
    } else if (subcomponent == this.plainTransfer) {
      return "plainTransfer";
    } else if (subcomponent == this.conveyorEnter_xjal) {
      return "conveyorEnter_xjal";
    } else if (subcomponent == this.destinationIsConveyor) {
      return "destinationIsConveyor";
    } else if (subcomponent == this.selectOutput) {
      return "selectOutput";
    } else if (subcomponent == this.freeSpaceSendTo) {
      return "freeSpaceSendTo";
    } else if (subcomponent == this.lineGuidedSendTo) {
      return "lineGuidedSendTo";
    } else if (subcomponent == this.resumeNonDeliveredAgent) {
      return "resumeNonDeliveredAgent";
    } else {
      return subcomponent == this.resumeUnloading ? "resumeUnloading" : super.getNameOf(subcomponent);
    }
  }

  public AgentAnimationSettings getAnimationSettingsOf(Agent subcomponent) {
    return super.getAnimationSettingsOf(subcomponent);
  }

  public String getNameOf(AgentList<?> subcomponent) {
    return super.getNameOf(subcomponent);
  }

  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> subcomponent) {
    return super.getAnimationSettingsOf(subcomponent);
  }

  /**
   * Delay variant wired back into this block: entry triggers the transporter hand-off in
   * handleDelayEnter and removal calls onRemove. Database logging is switched off here, as for the
   * other embedded blocks that override it.
   */
  protected Delay<T> instantiate_delay_xjal() {
    return new Delay<T>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      public void onEnter(T unit, double time) {
        MoveByTransporter.this.handleDelayEnter(this, unit, time);
      }

      public void onRemove(T unit) {
        MoveByTransporter.this.handleDelayRemove(this, unit);
      }
    };
  }

  /**
   * MANUAL type leaves the item in place until stopDelay is called, which is what lets the
   * transporter's travel time define the stay.
   */
  private void initDelay(Delay<T> agent, TableInput tableDB_xjal) {
    agent.type = Delay.MANUAL;
    agent.capacity = agent._capacity_DefaultValue_xjal();
    // Lifts the capacity limit so any number of items can be in transit at once.
    agent.maximumCapacity = true;
    agent.entityLocation = agent._entityLocation_DefaultValue_xjal();
    agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
    agent.restoreEntityLocationOnExit = agent._restoreEntityLocationOnExit_DefaultValue_xjal();
    agent.forceStatisticsCollection = agent._forceStatisticsCollection_DefaultValue_xjal();
  }

  /**
   * Every embedded block gets speed 10 in MPS through its apply…Speed method during doCreate.
   */
  @MireMexInternalCodegenAPI
  private void applyDelaySpeed(Delay<T> agent, TableInput tableDB_xjal) {
    agent.setSpeed((double)10.0F, MPS);
  }

  /**
   * Enter block for transporters; its onEnter resolves and stores the destination of the item
   * being carried.
   */
  protected Enter<Agent> instantiate_enter_xjal() {
    return new Enter<Agent>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      // Runs on each entry, including re-entry from resume, so the target is recomputed from the
      // current callbacks each time.
      public void onEnter(Agent agent) {
        MoveByTransporter.this.recordDeliveryLocation(this, agent);
      }
    };
  }

  private void initEnter(Enter<Agent> agent, TableInput tableDB_xjal) {
    agent.locationType = agent._locationType_DefaultValue_xjal();
    agent.locationXYZInNetwork = agent._locationXYZInNetwork_DefaultValue_xjal();
    agent.addToCustomPopulation = agent._addToCustomPopulation_DefaultValue_xjal();
    agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void applyEnterSpeed(Enter<Agent> agent, TableInput tableDB_xjal) {
    agent.setSpeed((double)10.0F, MPS);
  }

  /**
   * Exit block for transporters; leaving it ends the carried item's delay.
   */
  protected Exit<Agent> instantiate_exit_xjal() {
    return new Exit<Agent>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      public void onExit(Agent agent) {
        MoveByTransporter.this.stopDelayOnExit(this, agent);
      }
    };
  }

  private void initExit(Exit<Agent> agent, TableInput tableDB_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void applyExitSpeed(Exit<Agent> agent, TableInput tableDB_xjal) {
    agent.setSpeed((double)10.0F, MPS);
  }

  /**
   * Every per-item callback of seize is redirected to this block's overridable methods, so a user
   * customises only this block. The offset unit getters are fixed to METER to match the
   * forwarders, which request METER.
   */
  protected SeizeTransporter<T> instantiate_seize_xjal() {
    return new SeizeTransporter<T>(this.getEngine(), this, null) {
      @Override
      public TransporterFleet fleet(T unit) {
        return MoveByTransporter.this.forwardFleet(this, unit);
      }

      @Override
      public Path destinationPath(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationPath(this, unit, agent);
      }

      @Override
      public boolean destinationPathOffsetFromBeginning(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationPathOffsetFromBeginning(this, unit, agent);
      }

      @Override
      public double destinationPathOffset(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationPathOffset(this, unit, agent);
      }

      // Must stay METER: forwardSeizeDestinationPathOffset converts the user value into meters
      // before returning it.
      @Override
      @MireMexInternalCodegenAPI
      public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
        return METER;
      }

      @Override
      public Attractor destinationAttractor(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationAttractor(this, unit, agent);
      }

      @Override
      public Node destinationNode(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationNode(this, unit, agent);
      }

      @Override
      public ConveyorPath destinationConveyor(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationConveyor(this, unit, agent);
      }

      @Override
      public boolean destinationConveyorOffsetFromBeginning(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationConveyorOffsetFromBeginning(this, unit, agent);
      }

      @Override
      public double destinationConveyorOffset(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationConveyorOffset(this, unit, agent);
      }

      @Override
      @MireMexInternalCodegenAPI
      public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
        return METER;
      }

      @Override
      public PositionOnConveyor destinationPositionOnConveyor(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationPositionOnConveyor(this, unit, agent);
      }

      @Override
      public ConveyorStation destinationConveyorStation(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationConveyorStation(this, unit, agent);
      }

      @Override
      public double destinationX(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationX(this, unit, agent);
      }

      @Override
      public double destinationY(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationY(this, unit, agent);
      }

      @Override
      public double destinationZ(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationZ(this, unit, agent);
      }

      @Override
      public boolean destinationInNetwork(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationInNetwork(this, unit, agent);
      }

      @Override
      public INetwork destinationNetwork(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationNetwork(this, unit, agent);
      }

      @Override
      public Level destinationLevel(T unit, Agent agent) {
        return MoveByTransporter.this.forwardSeizeDestinationLevel(this, unit, agent);
      }

      @Override
      public double priority(T unit) {
        return MoveByTransporter.this.forwardPriority(this, unit);
      }

      @Override
      public boolean taskMayPreemptOtherTasks(T unit) {
        return MoveByTransporter.this.forwardTaskMayPreemptOtherTasks(this, unit);
      }

      @Override
      public SeizeTransporter.TransporterTaskPreemptionPolicy taskPreemptionPolicy(T unit) {
        return MoveByTransporter.this.forwardTaskPreemptionPolicy(this, unit);
      }

      @Override
      public boolean transporterChoiceCondition(T unit, Agent agent, TransporterFleet<?> chosenFleet) {
        return MoveByTransporter.this.forwardTransporterChoiceCondition(this, unit, agent, chosenFleet);
      }

      @Override
      public boolean transporterComparison(Agent region, Agent agent, T unit) {
        return MoveByTransporter.this.forwardTransporterComparison(this, region, agent, unit);
      }

      @Override
      public double transporterRating(Agent region, T unit) {
        return MoveByTransporter.this.forwardTransporterRating(this, region, unit);
      }

      @Override
      public SeizeTransporter.TransporterTaskPreemptionPolicy atDowntimePolicy(T unit, Agent region, Downtime downtime) {
        return MoveByTransporter.this.forwardSeizeAtDowntimePolicy(this, unit, region, downtime);
      }

      @Override
      public Enter terminatedTasksEnter(T unit, Agent region) {
        return MoveByTransporter.this.forwardSeizeTerminatedTasksEnter(this, unit, region);
      }

      @Override
      public ReleaseTransporter.TransporterReleaseMovingPolicy canceledMovingPolicy(
          Agent property) {
        return MoveByTransporter.this.forwardCanceledMovingPolicy(this, property);
      }

      @Override
      public Path canceledDestinationPath(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationPath(this, region);
      }

      @Override
      public boolean canceledDestinationPathOffsetFromBeginning(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationPathOffsetFromBeginning(this, region);
      }

      @Override
      public double canceledDestinationPathOffset(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationPathOffset(this, region);
      }

      @Override
      @MireMexInternalCodegenAPI
      public LengthUnits getUnitsForCodeOf_canceledDestinationPathOffset() {
        return METER;
      }

      @Override
      public Attractor canceledDestinationAttractor(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationAttractor(this, region);
      }

      @Override
      public Node canceledDestinationNode(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationNode(this, region);
      }

      @Override
      public ConveyorPath canceledDestinationConveyor(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationConveyor(this, region);
      }

      @Override
      public boolean canceledDestinationConveyorOffsetFromBeginning(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationConveyorOffsetFromBeginning(this, region);
      }

      @Override
      public double canceledDestinationConveyorOffset(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationConveyorOffset(this, region);
      }

      @Override
      @MireMexInternalCodegenAPI
      public LengthUnits getUnitsForCodeOf_canceledDestinationConveyorOffset() {
        return METER;
      }

      @Override
      public PositionOnConveyor canceledDestinationPositionOnConveyor(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationPositionOnConveyor(this, region);
      }

      @Override
      public ConveyorStation canceledDestinationConveyorStation(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationConveyorStation(this, region);
      }

      @Override
      public double canceledDestinationX(Agent property) {
        return MoveByTransporter.this.forwardCanceledDestinationX(this, property);
      }

      @Override
      public double canceledDestinationY(Agent property) {
        return MoveByTransporter.this.forwardCanceledDestinationY(this, property);
      }

      @Override
      public double canceledDestinationZ(Agent property) {
        return MoveByTransporter.this.forwardCanceledDestinationZ(this, property);
      }

      @Override
      public boolean canceledDestinationInNetwork(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationInNetwork(this, region);
      }

      @Override
      public INetwork canceledDestinationNetwork(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationNetwork(this, region);
      }

      @Override
      public Level canceledDestinationLevel(Agent region) {
        return MoveByTransporter.this.forwardCanceledDestinationLevel(this, region);
      }

      @Override
      public void onSeizeTransporter(T unit, Agent agent) {
        MoveByTransporter.this.forwardOnSeizeTransporter(this, unit, agent);
      }

      @Override
      public void onTaskTerminated(T unit, Agent agent) {
        MoveByTransporter.this.forwardOnTaskTerminated(this, unit, agent);
      }

      @Override
      public void onRemove(T unit) {
        MoveByTransporter.this.forwardOnRemove(this, unit);
      }

      @Override
      public void onTaskSuspended(T unit, Agent agent) {
        MoveByTransporter.this.forwardOnTaskSuspended(this, unit, agent);
      }

      @Override
      public void onTaskResumed(T unit, Agent agent) {
        MoveByTransporter.this.forwardOnTaskResumed(this, unit, agent);
      }
    };
  }

  /**
   * Copies the four seize-related parameters at creation time; later changes arrive through the
   * set_ hooks.
   */
  private void initSeize(SeizeTransporter<T> agent, TableInput tableDB_xjal) {
    agent.destinationType = this.seizeDestinationType;
    agent.customizeTransporterChoice = this.customizeTransporterChoice;
    agent.dispatchingPolicy = this.dispatchingPolicy;
    agent.canceledDestinationType = this.canceledDestinationType;
  }

  @MireMexInternalCodegenAPI
  private void finishSeize(SeizeTransporter<T> agent, TableInput tableDB_xjal) {
  }

  /**
   * Release variant whose destination and policy callbacks call the release* methods of this
   * block; its onReleaseTransporter fires the block's hook.
   */
  protected ReleaseTransporter<T> instantiate_release_xjal() {
    return new ReleaseTransporter<T>(this.getEngine(), this, null) {
      @Override
      public ReleaseTransporter.TransporterReleaseMovingPolicy movingPolicy(Agent property) {
        return MoveByTransporter.this.forwardReleaseMovingPolicy(this, property);
      }

      @Override
      public Path destinationPath(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationPath(this, region);
      }

      @Override
      public boolean destinationPathOffsetFromBeginning(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationPathOffsetFromBeginning(this, region);
      }

      @Override
      public double destinationPathOffset(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationPathOffset(this, region);
      }

      @Override
      @MireMexInternalCodegenAPI
      public LengthUnits getUnitsForCodeOf_destinationPathOffset() {
        return METER;
      }

      @Override
      public Attractor destinationAttractor(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationAttractor(this, region);
      }

      @Override
      public Node destinationNode(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationNode(this, region);
      }

      @Override
      public ConveyorPath destinationConveyor(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationConveyor(this, region);
      }

      @Override
      public boolean destinationConveyorOffsetFromBeginning(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationConveyorOffsetFromBeginning(this, region);
      }

      @Override
      public double destinationConveyorOffset(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationConveyorOffset(this, region);
      }

      @Override
      @MireMexInternalCodegenAPI
      public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
        return METER;
      }

      @Override
      public PositionOnConveyor destinationPositionOnConveyor(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationPositionOnConveyor(this, region);
      }

      @Override
      public ConveyorStation destinationConveyorStation(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationConveyorStation(this, region);
      }

      @Override
      public double destinationX(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationX(this, region);
      }

      @Override
      public double destinationY(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationY(this, region);
      }

      @Override
      public double destinationZ(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationZ(this, region);
      }

      @Override
      public boolean destinationInNetwork(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationInNetwork(this, region);
      }

      @Override
      public INetwork destinationNetwork(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationNetwork(this, region);
      }

      @Override
      public Level destinationLevel(Agent region) {
        return MoveByTransporter.this.forwardReleaseDestinationLevel(this, region);
      }

      @Override
      public ReleaseTransporter.TransporterReleaseReturnPolicy returnPolicy(Agent property) {
        return MoveByTransporter.this.forwardReleaseReturnPolicy(this, property);
      }

      @Override
      public void onReleaseTransporter(T unit, Agent agent) {
        MoveByTransporter.this.forwardOnReleaseTransporter(this, unit, agent);
      }
    };
  }

  /**
   * Copies releaseDestinationType once at creation; later changes arrive through
   * set_releaseDestinationType.
   */
  private void initRelease(ReleaseTransporter<T> agent, TableInput tableDB_xjal) {
    agent.destinationType = this.releaseDestinationType;
  }

  @MireMexInternalCodegenAPI
  private void finishRelease(ReleaseTransporter<T> agent, TableInput tableDB_xjal) {
  }

  /**
   * Timed delay for loading: duration from forwardLoadingTime, with the transporter locked for the
   * whole stay.
   */
  protected Delay<T> instantiate_loading_xjal() {
    return new Delay<T>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      // Declared in SECOND by the getter below, matching the unit in which forwardLoadingTime
      // returns the value.
      public double delayTime(T unit) {
        return MoveByTransporter.this.forwardLoadingTime(this, unit);
      }

      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_delayTime() {
        return SECOND;
      }

      // onEnter locks the transporter and onExit unlocks it, so the two must stay paired; suspend
      // unlocks it itself for items taken out midway.
      public void onEnter(T unit, double time) {
        MoveByTransporter.this.startLoading(this, unit, time);
      }

      public void onExit(T unit) {
        MoveByTransporter.this.finishLoading(this, unit);
      }

      public void onRemove(T unit) {
        MoveByTransporter.this.handleLoadingRemove(this, unit);
      }
    };
  }

  /**
   * Keeps the default delay type, unlike initDelay's MANUAL, so the stay is timed by delayTime
   * rather than ended by stopDelay.
   */
  private void initLoading(Delay<T> agent, TableInput tableDB_xjal) {
    agent.type = agent._type_DefaultValue_xjal();
    agent.capacity = agent._capacity_DefaultValue_xjal();
    agent.maximumCapacity = true;
    agent.entityLocation = agent._entityLocation_DefaultValue_xjal();
    agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
    agent.restoreEntityLocationOnExit = agent._restoreEntityLocationOnExit_DefaultValue_xjal();
    agent.forceStatisticsCollection = agent._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void applyLoadingSpeed(Delay<T> agent, TableInput tableDB_xjal) {
    agent.setSpeed((double)10.0F, MPS);
  }

  /**
   * Decision block for whether to seize; entering it also starts the item's tracking in
   * deliveries.
   */
  protected SelectOutput<T> instantiate_seizeNeeded_xjal() {
    return new SelectOutput<T>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      public boolean condition(T unit) {
        return MoveByTransporter.this.shouldSeize(this, unit);
      }

      public void onEnter(T unit) {
        MoveByTransporter.this.recordSeizeNeededEntry(this, unit);
      }
    };
  }

  /**
   * Routes by the deterministic condition, which returns seizeTransporter.
   */
  private void initSeizeNeeded(SelectOutput<T> agent, TableInput tableDB_xjal) {
    agent.conditionIsProbabilistic = false;
    agent.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void applySeizeNeededSpeed(SelectOutput<T> agent, TableInput tableDB_xjal) {
    agent.setSpeed((double)10.0F, MPS);
  }

  /**
   * Decision block for whether to release; it has no entry hook, so it does not touch deliveries.
   */
  protected SelectOutput<T> instantiate_releaseNeeded_xjal() {
    return new SelectOutput<T>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      public boolean condition(T unit) {
        return MoveByTransporter.this.shouldRelease(this, unit);
      }
    };
  }

  private void initReleaseNeeded(SelectOutput<T> agent, TableInput tableDB_xjal) {
    agent.conditionIsProbabilistic = false;
    agent.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void applyReleaseNeededSpeed(SelectOutput<T> agent, TableInput tableDB_xjal) {
    agent.setSpeed((double)10.0F, MPS);
  }

  /**
   * Timed delay for unloading; mirrors loading with unloadingTime, startUnloading and
   * finishUnloading.
   */
  protected Delay<T> instantiate_unloading_xjal() {
    return new Delay<T>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      public double delayTime(T unit) {
        return MoveByTransporter.this.forwardUnloadingTime(this, unit);
      }

      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_delayTime() {
        return SECOND;
      }

      public void onEnter(T unit, double time) {
        MoveByTransporter.this.startUnloading(this, unit, time);
      }

      public void onExit(T unit) {
        MoveByTransporter.this.finishUnloading(this, unit);
      }

      public void onRemove(T unit) {
        MoveByTransporter.this.handleUnloadingRemove(this, unit);
      }
    };
  }

  private void initUnloading(Delay<T> agent, TableInput tableDB_xjal) {
    agent.type = agent._type_DefaultValue_xjal();
    agent.capacity = agent._capacity_DefaultValue_xjal();
    agent.maximumCapacity = true;
    agent.entityLocation = agent._entityLocation_DefaultValue_xjal();
    agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
    agent.restoreEntityLocationOnExit = agent._restoreEntityLocationOnExit_DefaultValue_xjal();
    agent.forceStatisticsCollection = agent._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void applyUnloadingSpeed(Delay<T> agent, TableInput tableDB_xjal) {
    agent.setSpeed((double)10.0F, MPS);
  }

  /**
   * Final stage before the out port; its entry callbacks fire the onAtExit hook and then drop the
   * deliveries record before onExit.
   */
  protected PlainTransfer<T> instantiate_plainTransfer_xjal() {
    return new PlainTransfer<T>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      // Fires the user's onAtExit hook through forwardOnAtExit.
      public void onAtEnter(T unit) {
        MoveByTransporter.this.forwardOnAtExit(this, unit);
      }

      public void onEnter(T unit) {
        MoveByTransporter.this.releasePlainTransferRecord(this, unit);
      }
    };
  }

  private void initPlainTransfer(PlainTransfer<T> agent, TableInput tableDB_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void applyPlainTransferSpeed(PlainTransfer<T> agent, TableInput tableDB_xjal) {
    agent.setSpeed((double)10.0F, MPS);
  }

  /**
   * Conveyor placement block; the location it uses is the one recorded when the transporter
   * entered the enter block.
   */
  protected ConveyorEnter_xjal<T> instantiate_conveyorEnter_xjal_xjal() {
    return new ConveyorEnter_xjal<T>(this.getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      // Returns the stored location without re-resolving it, so the conveyor target matches the
      // one the transporter was sent to.
      @Override
      public ILocation location(T unit) {
        return MoveByTransporter.this.recordedLocation(this, unit);
      }

      @Override
      public boolean changeOrientation(T unit) {
        return MoveByTransporter.this.forwardChangeOrientation(this, unit);
      }

      @Override
      public AgentOrientation orientation(T unit) {
        return MoveByTransporter.this.forwardOrientation(this, unit);
      }
    };
  }

  private void initConveyorEnter(ConveyorEnter_xjal<T> agent, TableInput tableDB_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void finishConveyorEnter(ConveyorEnter_xjal<T> agent, TableInput tableDB_xjal) {
  }

  /**
   * Checks whether the recorded target is a conveyor offset; only the false branch has an exit
   * action.
   */
  protected SelectOutput<Agent> instantiate_destinationIsConveyor_xjal() {
    return new SelectOutput<Agent>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      public boolean condition(Agent property) {
        return MoveByTransporter.this.hasConveyorOffsetLocation(this, property);
      }

      // Items not going onto a conveyor are moved directly to the recorded location as they leave.
      public void onExitFalse(Agent agent) {
        MoveByTransporter.this.placeOnRecordedLocation(this, agent);
      }
    };
  }

  private void initDestinationIsConveyor(SelectOutput<Agent> agent, TableInput tableDB_xjal) {
    agent.conditionIsProbabilistic = false;
    agent.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void finishDestinationIsConveyor(SelectOutput<Agent> agent, TableInput tableDB_xjal) {
  }

  /**
   * Chooses line-guided sending for path-guided transporters and free-space sending otherwise.
   */
  protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
    return new SelectOutput<Agent>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      public boolean condition(Agent property) {
        return MoveByTransporter.this.isPathGuided(this, property);
      }
    };
  }

  private void initSelectOutput(SelectOutput<Agent> agent, TableInput tableDB_xjal) {
    agent.conditionIsProbabilistic = false;
    agent.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void finishSelectOutput(SelectOutput<Agent> agent, TableInput tableDB_xjal) {
  }

  /**
   * Free-space send-to; its target, start and end actions all come from this block.
   */
  protected FreeSpaceSendTo_xjal<Agent> instantiate_freeSpaceSendTo_xjal() {
    return new FreeSpaceSendTo_xjal<Agent>(this.getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }

      @Override
      public ILocation targetLocation(Agent property) {
        // The target is computed at send time from the deliveries record, not copied from the
        // enter step.
        return MoveByTransporter.this.freeSpaceTargetLocation(this, property);
      }

      @Override
      public void onEnter(Agent agent) {
        MoveByTransporter.this.beginFreeSpaceDelivery(this, agent);
      }

      @Override
      public void onExit(Agent agent) {
        MoveByTransporter.this.completeFreeSpaceDelivery(this, agent);
      }
    };
  }

  private void initFreeSpaceSendTo(FreeSpaceSendTo_xjal<Agent> agent, TableInput tableDB_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void finishFreeSpaceSendTo(FreeSpaceSendTo_xjal<Agent> agent, TableInput tableDB_xjal) {
  }

  /**
   * Line-guided send-to; its target is the recorded location snapped onto the transporter's
   * network.
   */
  protected LineGuidedSendTo_xjal<Agent> instantiate_lineGuidedSendTo_xjal() {
    return new LineGuidedSendTo_xjal<Agent>(this.getEngine(), this, null) {
      @Override
      public ILocation targetLocation(Agent property) {
        return MoveByTransporter.this.lineGuidedTargetLocation(this, property);
      }

      @Override
      public void onEnter(Agent agent) {
        MoveByTransporter.this.beginLineGuidedDelivery(this, agent);
      }

      @Override
      public void onExit(Agent agent) {
        MoveByTransporter.this.completeLineGuidedDelivery(this, agent);
      }
    };
  }

  private void initLineGuidedSendTo(LineGuidedSendTo_xjal<Agent> agent, TableInput tableDB_xjal) {
  }

  @MireMexInternalCodegenAPI
  private void finishLineGuidedSendTo(LineGuidedSendTo_xjal<Agent> agent, TableInput tableDB_xjal) {
  }

  /**
   * Re-entry point into loading; resume hands items here after taking them out of delay or
   * loading.
   */
  protected Enter<Agent> instantiate_resumeNonDeliveredAgent_xjal() {
    return new Enter<Agent>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }
    };
  }

  private void initResumeNonDeliveredAgent(Enter<Agent> agent, TableInput tableDB_xjal) {
    agent.locationType = agent._locationType_DefaultValue_xjal();
    agent.locationXYZInNetwork = agent._locationXYZInNetwork_DefaultValue_xjal();
    agent.addToCustomPopulation = agent._addToCustomPopulation_DefaultValue_xjal();
    agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void applyResumeNonDeliveredSpeed(Enter<Agent> agent, TableInput tableDB_xjal) {
    agent.setSpeed((double)10.0F, MPS);
  }

  protected Enter<Agent> instantiate_resumeUnloading_xjal() {
    return new Enter<Agent>(this.getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType forStatistics) {
        return false;
      }
    };
  }

  private void initResumeUnloading(Enter<Agent> agent, TableInput tableDB_xjal) {
    agent.locationType = agent._locationType_DefaultValue_xjal();
    agent.locationXYZInNetwork = agent._locationXYZInNetwork_DefaultValue_xjal();
    agent.addToCustomPopulation = agent._addToCustomPopulation_DefaultValue_xjal();
    agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void applyResumeUnloadingSpeed(Enter<Agent> agent, TableInput tableDB_xjal) {
    agent.setSpeed((double)10.0F, MPS);
  }

  /**
   * Handles an item arriving in delay, whether via loading or directly from seizeNeeded's false
   * branch.
   */
  private void handleDelayEnter(Delay<T> agent, T unit, double time) {
    MaterialItemExtension modelUnitExt = MaterialItemExtension.ext(unit);
    Agent transporter = modelUnitExt.getTransporter();
    // An item without a transporter is reported as AGENT_DOES_NOT_HAVE_SEIZED_TRANSPORTER.
    if (transporter == null) {
      this.error(Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_TRANSPORTER.format(unit));
    }

    // An item still registered on a conveyor controller is removed from it so the transporter can
    // carry it.
    ConveyorPathController_xjal path_controller = modelUnitExt.getConveyorController();
    if (path_controller != null) {
      path_controller.removeAgentItem(unit);
    }

    // When seize is bypassed the item arrives with a transporter already assigned, so the fleet is
    // told it has been taken here instead.
    if (!this.seizeTransporter) {
      TransporterExtension transporterExt = transporter.ext(TransporterExtension.class);
      transporterExt.getFleet().onTransporterTaken(transporter);
    }

    // Starts the transporter sub-chain; the item stays in the manual delay until that chain's exit
    // calls stopDelay.
    this.enter.take(transporter);
  }

  /**
   * Removal from delay only fires the user's onRemove hook; the deliveries record is left to
   * remove() to clear.
   */
  private void handleDelayRemove(Delay<T> agent, T unit) {
    this.onRemove(unit);
  }

  /**
   * Returns the entity the given resource is servicing, read from its ResourceUnitExtension;
   * callers cast it to the item type.
   */
  private Agent getServicedEntityOf(Agent resource) {
    ResourceUnitExtension ext = resource.ext(ResourceUnitExtension.class);
    return ext.getServicedEntity();
  }

  /**
   * Resolves the delivery target for the item the given transporter is servicing, according to
   * destinationType.
   */
  private ILocation resolveDestinationLocation(Agent resource) {
    if (this.destinationType == null) {
      this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destintationType"));
    }

    // Unchecked cast of the serviced entity to the item type; a different entity type fails where
    // it is first used as T.
    T unit = (T) this.getServicedEntityOf(resource);
    // Each case calls one resolver that reads only the callbacks for that type; an unhandled value
    // throws the UNSUPPORTED error.
    switch (this.destinationType) {
      case DEST_NODE:
        return this.resolveNodeLocation(unit, resource);
      case DEST_ATTRACTOR:
        return this.resolveAttractorLocation(unit, resource);
      case DEST_PATH:
        return this.resolvePathLocation(unit, resource);
      case DEST_CONVEYOR:
        return this.resolveConveyorLocation(unit, resource);
      case DEST_POSITION_ON_CONVEYOR:
        return this.resolvePositionOnConveyorLocation(unit, resource);
      case DEST_CONVEYOR_STATION:
        return this.resolveConveyorStationLocation(unit, resource);
      case DEST_XYZ:
        return this.resolveXyzLocation(unit, resource);
      default:
        throw this.error(Messages.ErrorMessage.UNSUPPORTED.format("destintation type"));
    }
  }

  /**
   * Builds a path-offset location from destinationPath and destinationPathOffset in meters.
   */
  private ILocation resolvePathLocation(T unit, Agent resource) {
    Path path = this.destinationPath(unit, resource);
    if (path == null) {
      this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destintationPath"));
    }

    double offset = this.destinationPathOffset(unit, resource, METER);
    // A negative offset is reported as PARAMETER_MUST_BE_GREATER_THAN with limit 0; zero is
    // accepted.
    if (offset < (double)0.0F) {
      this.error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("destinationPathOffset", 0));
    }

    // Measures from the end when the flag is false: on a 20 m path an offset of 5 gives 20 − 5 =
    // 15 m from the start.
    if (!this.destinationPathOffsetFromBeginning(unit, resource)) {
      offset = path.length(METER) - offset;
    }

    return new LocationPathOffset(path, offset, null);
  }

  /**
   * Wraps the attractor; a null attractor is reported as a missing parameter first.
   */
  private ILocation resolveAttractorLocation(T unit, Agent resource) {
    Attractor attractor = this.destinationAttractor(unit, resource);
    if (attractor == null) {
      this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAttractor"));
    }

    return new LocationAttractor(attractor);
  }

  /**
   * Builds a node location at a position chosen on the node, after checking the node is set.
   */
  private ILocation resolveNodeLocation(T unit, Agent resource) {
    Node node = this.destinationNode(unit, resource);
    if (node == null) {
      this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationNode"));
    }

    // choosePosition is called with null as its second argument, so it picks the position from the
    // node alone.
    Position pos = MarkupUtils.choosePosition(node, null);
    return new LocationNode(node, pos);
  }

  /**
   * Builds an XYZ location; the three coordinates are always read, even when only the fallback
   * container is used.
   */
  private ILocation resolveXyzLocation(T unit, Agent resource) {
    double x = this.destinationX(unit, resource);
    double y = this.destinationY(unit, resource);
    double z = this.destinationZ(unit, resource);
    Point point = new Point(x, y, z);
    boolean inNetwork = this.destinationInNetwork(unit, resource);
    // The in-network branch uses destinationNetwork and the other branch destinationLevel; either
    // returning null drops to the fallback below.
    if (inNetwork) {
      INetwork network = this.destinationNetwork(unit, resource);
      if (network != null) {
        return new LocationXYZ(network, point);
      }
    } else {
      Level level = this.destinationLevel(unit, resource);
      if (level != null) {
        return new LocationXYZ(level, point);
      }
    }

    // Falls back to the item's own network, then its level, then its space, so with defaults the
    // point (0, 0, 0) lands in whichever container the item is in.
    if (unit.getNetwork() != null) {
      return new LocationXYZ(unit.getNetwork(), point);
    } else if (unit.getLevel() != null) {
      return new LocationXYZ(unit.getLevel(), point);
    } else {
      return new LocationXYZ(unit.getSpace(), point);
    }
  }

  /**
   * Builds a conveyor-offset location from destinationConveyor and destinationConveyorOffset in
   * meters.
   */
  private ILocation resolveConveyorLocation(T unit, Agent resource) {
    ConveyorPath conveyor = this.destinationConveyor(unit, resource);
    if (conveyor == null) {
      this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationConveyor"));
    }

    double offset = this.destinationConveyorOffset(unit, resource, METER);
    if (offset < (double)0.0F) {
      this.error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("destinationConveyorOffset", 0));
    }

    // Measures from the conveyor end when the flag is false: on a 30 m conveyor an offset of 8
    // gives 22 m.
    if (!this.destinationConveyorOffsetFromBeginning(unit, resource)) {
      offset = conveyor.length(METER) - offset;
    }

    return new LocationConveyorOffset(conveyor, offset);
  }

  /**
   * Uses the position's conveyor and its offset in meters directly; no range check is done here.
   */
  private ILocation resolvePositionOnConveyorLocation(T unit, Agent resource) {
    PositionOnConveyor positionOnConveyor = this.destinationPositionOnConveyor(unit, resource);
    if (positionOnConveyor == null) {
      this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationPositionOnConveyor"));
    }

    double offset = positionOnConveyor.getOffset(METER);
    return new LocationConveyorOffset(positionOnConveyor.getConveyor(), offset);
  }

  /**
   * Builds a conveyor-offset location on the station's conveyor, reported as a missing parameter
   * when no station is given.
   */
  private ILocation resolveConveyorStationLocation(T unit, Agent resource) {
    ConveyorStation station = this.destinationConveyorStation(unit, resource);
    if (station == null) {
      this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationConveyorStation"));
    }

    // Subtracts half the station length from its offset: a station with offset 12 m and length 4 m
    // gives 12 − 2 = 10 m.
    double offset = station.getOffset(METER) - station.getLength(METER) * 0.5;
    return new LocationConveyorOffset(station.getConveyor(), offset);
  }

  /**
   * Bridges plainTransfer's onAtEnter to the user's onAtExit hook.
   */
  private void forwardOnAtExit(PlainTransfer<T> agent, T unit) {
    this.onAtExit(unit);
  }

  /**
   * Runs when a transporter enters the enter block: finds the item it services and stores the
   * resolved target in that item's record.
   */
  private void recordDeliveryLocation(Enter<Agent> agent, Agent transporter) {
    Agent unit = TransporterExtension.ext(transporter).getServicedEntity();
    // Needs the record created in recordSeizeNeededEntry; a missing one throws
    // NullPointerException. On re-entry from resume the stored target is overwritten.
    this.deliveries.get(unit).location = this.resolveDestinationLocation(transporter);
  }

  /**
   * Ends the serviced item's manual delay as the transporter leaves the sub-chain, which sends the
   * item on to releaseNeeded.
   */
  private void stopDelayOnExit(Exit<Agent> agent, Agent transporter) {
    Agent unit = TransporterExtension.ext(transporter).getServicedEntity();
    this.delay.stopDelay(unit);
  }

  /**
   * Drops the item's record before calling onExit, so inside onExit the item no longer counts in
   * size() or iteration.
   */
  private void releasePlainTransferRecord(PlainTransfer<T> agent, T unit) {
    this.deliveries.remove(unit);
    this.onExit(unit);
  }

  /**
   * The forward* methods ignore the calling block argument and call the matching overridable
   * method of this block, so overriding that method is enough to change the embedded block's
   * behaviour.
   */
  private void forwardOnReleaseTransporter(ReleaseTransporter<T> agent, T unit, Agent resource) {
    this.onReleaseTransporter(unit, resource);
  }

  private void forwardOnTaskResumed(SeizeTransporter<T> agent, T unit, Agent resource) {
    this.onTaskResumed(unit, resource);
  }

  private void forwardOnTaskSuspended(SeizeTransporter<T> agent, T unit, Agent resource) {
    this.onTaskSuspended(unit, resource);
  }

  private void forwardOnRemove(SeizeTransporter<T> agent, T unit) {
    this.onRemove(unit);
  }

  private void forwardOnTaskTerminated(SeizeTransporter<T> agent, T unit, Agent resource) {
    this.onTaskTerminated(unit, resource);
  }

  private void forwardOnSeizeTransporter(SeizeTransporter<T> agent, T unit, Agent resource) {
    this.onSeizeTransporter(unit, resource);
  }

  /**
   * Supplies seize with the fleet chosen by fleet(unit).
   */
  private TransporterFleet forwardFleet(SeizeTransporter<T> agent, T unit) {
    return this.fleet(unit);
  }

  private SeizeTransporter.TransporterTaskPreemptionPolicy forwardSeizeAtDowntimePolicy(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource,
      Downtime downtime) {
    return this.seizeAtDowntimePolicy(unit, resource, downtime);
  }

  private double forwardTransporterRating(
      SeizeTransporter<T> agent,
      Agent resource,
      T unit) {
    return this.transporterRating(resource, unit);
  }

  /**
   * Passes the two candidates in the order received as transporterComparison's first two
   * arguments, followed by the item.
   */
  private boolean forwardTransporterComparison(
      SeizeTransporter<T> agent,
      Agent candidate1,
      Agent candidate2,
      T unit) {
    return this.transporterComparison(candidate1, candidate2, unit);
  }

  /**
   * Reorders nothing: the item, agent and fleet go straight to transporterChoiceCondition.
   */
  private boolean forwardTransporterChoiceCondition(
      SeizeTransporter<T> agent,
      T unit,
      Agent region,
      TransporterFleet<?> chosenFleet) {
    return this.transporterChoiceCondition(unit, region, chosenFleet);
  }

  private SeizeTransporter.TransporterTaskPreemptionPolicy forwardTaskPreemptionPolicy(
      SeizeTransporter<T> agent,
      T unit) {
    return this.taskPreemptionPolicy(unit);
  }

  private boolean forwardTaskMayPreemptOtherTasks(SeizeTransporter<T> agent, T unit) {
    return this.taskMayPreemptOtherTasks(unit);
  }

  private double forwardPriority(SeizeTransporter<T> agent, T unit) {
    return this.priority(unit);
  }

  private Level forwardSeizeDestinationLevel(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationLevel(unit, resource);
  }

  private INetwork forwardSeizeDestinationNetwork(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationNetwork(unit, resource);
  }

  private boolean forwardSeizeDestinationInNetwork(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationInNetwork(unit, resource);
  }

  private double forwardSeizeDestinationZ(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationZ(unit, resource);
  }

  private double forwardSeizeDestinationY(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationY(unit, resource);
  }

  private double forwardSeizeDestinationX(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationX(unit, resource);
  }

  private ConveyorStation forwardSeizeDestinationConveyorStation(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationConveyorStation(unit, resource);
  }

  private PositionOnConveyor forwardSeizeDestinationPositionOnConveyor(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationPositionOnConveyor(unit, resource);
  }

  /**
   * Requests meters so the value matches the METER unit the seize override declares for this
   * offset.
   */
  private double forwardSeizeDestinationConveyorOffset(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationConveyorOffset(unit, resource, METER);
  }

  private boolean forwardSeizeDestinationConveyorOffsetFromBeginning(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationConveyorOffsetFromBeginning(unit, resource);
  }

  private ConveyorPath forwardSeizeDestinationConveyor(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationConveyor(unit, resource);
  }

  private Node forwardSeizeDestinationNode(SeizeTransporter<T> agent, T unit, Agent resource) {
    return this.seizeDestinationNode(unit, resource);
  }

  private Attractor forwardSeizeDestinationAttractor(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationAttractor(unit, resource);
  }

  private double forwardSeizeDestinationPathOffset(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationPathOffset(unit, resource, METER);
  }

  private boolean forwardSeizeDestinationPathOffsetFromBeginning(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationPathOffsetFromBeginning(unit, resource);
  }

  private Path forwardSeizeDestinationPath(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeDestinationPath(unit, resource);
  }

  /**
   * Release forwarders take only the agent argument and pass it on; offset forwarders below
   * request METER.
   */
  private double forwardReleaseDestinationZ(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationZ(resource);
  }

  private double forwardReleaseDestinationY(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationY(resource);
  }

  private double forwardReleaseDestinationX(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationX(resource);
  }

  private Level forwardReleaseDestinationLevel(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationLevel(resource);
  }

  private INetwork forwardReleaseDestinationNetwork(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationNetwork(resource);
  }

  private boolean forwardReleaseDestinationInNetwork(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationInNetwork(resource);
  }

  private ConveyorStation forwardReleaseDestinationConveyorStation(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationConveyorStation(resource);
  }

  private PositionOnConveyor forwardReleaseDestinationPositionOnConveyor(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationPositionOnConveyor(resource);
  }

  private double forwardReleaseDestinationConveyorOffset(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationConveyorOffset(resource, METER);
  }

  private boolean forwardReleaseDestinationConveyorOffsetFromBeginning(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationConveyorOffsetFromBeginning(resource);
  }

  private ConveyorPath forwardReleaseDestinationConveyor(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationConveyor(resource);
  }

  private Node forwardReleaseDestinationNode(ReleaseTransporter<T> agent, Agent resource) {
    return this.releaseDestinationNode(resource);
  }

  private Attractor forwardReleaseDestinationAttractor(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationAttractor(resource);
  }

  private double forwardReleaseDestinationPathOffset(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationPathOffset(resource, METER);
  }

  private boolean forwardReleaseDestinationPathOffsetFromBeginning(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationPathOffsetFromBeginning(resource);
  }

  private Path forwardReleaseDestinationPath(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseDestinationPath(resource);
  }

  private ReleaseTransporter.TransporterReleaseMovingPolicy forwardReleaseMovingPolicy(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseMovingPolicy(resource);
  }

  private ReleaseTransporter.TransporterReleaseReturnPolicy forwardReleaseReturnPolicy(
      ReleaseTransporter<T> agent,
      Agent resource) {
    return this.releaseReturnPolicy(resource);
  }

  /**
   * Canceled-destination forwarders, called by seize; offsets are requested in METER as for the
   * other forwarders.
   */
  private Level forwardCanceledDestinationLevel(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationLevel(resource);
  }

  private INetwork forwardCanceledDestinationNetwork(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationNetwork(resource);
  }

  private boolean forwardCanceledDestinationInNetwork(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationInNetwork(resource);
  }

  private double forwardCanceledDestinationZ(SeizeTransporter<T> agent, Agent resource) {
    return this.canceledDestinationZ(resource);
  }

  private double forwardCanceledDestinationY(SeizeTransporter<T> agent, Agent resource) {
    return this.canceledDestinationY(resource);
  }

  private double forwardCanceledDestinationX(SeizeTransporter<T> agent, Agent resource) {
    return this.canceledDestinationX(resource);
  }

  private ConveyorStation forwardCanceledDestinationConveyorStation(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationConveyorStation(resource);
  }

  private PositionOnConveyor forwardCanceledDestinationPositionOnConveyor(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationPositionOnConveyor(resource);
  }

  private double forwardCanceledDestinationConveyorOffset(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationConveyorOffset(resource, METER);
  }

  private boolean forwardCanceledDestinationConveyorOffsetFromBeginning(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationConveyorOffsetFromBeginning(resource);
  }

  private ConveyorPath forwardCanceledDestinationConveyor(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationConveyor(resource);
  }

  private Node forwardCanceledDestinationNode(SeizeTransporter<T> agent, Agent resource) {
    return this.canceledDestinationNode(resource);
  }

  private Attractor forwardCanceledDestinationAttractor(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationAttractor(resource);
  }

  private double forwardCanceledDestinationPathOffset(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationPathOffset(resource, METER);
  }

  private boolean forwardCanceledDestinationPathOffsetFromBeginning(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationPathOffsetFromBeginning(resource);
  }

  private Path forwardCanceledDestinationPath(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledDestinationPath(resource);
  }

  private ReleaseTransporter.TransporterReleaseMovingPolicy forwardCanceledMovingPolicy(
      SeizeTransporter<T> agent,
      Agent resource) {
    return this.canceledMovingPolicy(resource);
  }

  private Enter forwardSeizeTerminatedTasksEnter(
      SeizeTransporter<T> agent,
      T unit,
      Agent resource) {
    return this.seizeTerminatedTasksEnter(unit, resource);
  }

  /**
   * Returns loadingTime in seconds, the unit loading declares for delayTime.
   */
  private double forwardLoadingTime(Delay<T> agent, T unit) {
    return this.loadingTime(unit, SECOND);
  }

  /**
   * Locks the item's transporter so it stays put while the item is loaded, then fires
   * onLoadingStarted.
   */
  private void startLoading(Delay<T> agent, T unit, double time) {
    Agent resource = MaterialItemExtension.ext(unit).getTransporter();
    TransporterExtension resourceExt = resource.ext(TransporterExtension.class);
    resourceExt.setMovementLocked(true);
    this.onLoadingStarted(unit, resource);
  }

  /**
   * Unlocks the transporter before onLoadingFinished, so the hook can already move it.
   */
  private void finishLoading(Delay<T> agent, T unit) {
    Agent resource = MaterialItemExtension.ext(unit).getTransporter();
    TransporterExtension transporterExt = resource.ext(TransporterExtension.class);
    transporterExt.setMovementLocked(false);
    this.onLoadingFinished(unit, resource);
  }

  /**
   * Removal from loading only fires the user's onRemove hook.
   */
  private void handleLoadingRemove(Delay<T> agent, T unit) {
    this.onRemove(unit);
  }

  /**
   * Reads the current flag on every routing decision; the item argument is not used.
   */
  private boolean shouldSeize(SelectOutput<T> agent, T unit) {
    return this.seizeTransporter;
  }

  /**
   * Starts tracking the item with an empty record, replacing any record if the same item enters
   * again, then calls onEnter.
   */
  private void recordSeizeNeededEntry(SelectOutput<T> agent, T unit) {
    this.deliveries.put(unit, new Delivery());
    this.onEnter(unit);
  }

  /**
   * Reads the current releaseTransporter flag; the item argument is not used.
   */
  private boolean shouldRelease(SelectOutput<T> agent, T unit) {
    return this.releaseTransporter;
  }

  private double forwardUnloadingTime(Delay<T> agent, T unit) {
    return this.unloadingTime(unit, SECOND);
  }

  /**
   * Locks the transporter during unloading and fires onUnloadingStarted, mirroring startLoading.
   */
  private void startUnloading(Delay<T> agent, T unit, double time) {
    Agent resource = MaterialItemExtension.ext(unit).getTransporter();
    TransporterExtension resourceExt = resource.ext(TransporterExtension.class);
    resourceExt.setMovementLocked(true);
    this.onUnloadingStarted(unit, resource);
  }

  /**
   * Clears the unloading lock before firing onUnloadingFinished.
   */
  private void finishUnloading(Delay<T> agent, T unit) {
    Agent resource = MaterialItemExtension.ext(unit).getTransporter();
    TransporterExtension transporterExt = resource.ext(TransporterExtension.class);
    transporterExt.setMovementLocked(false);
    this.onUnloadingFinished(unit, resource);
  }

  private void handleUnloadingRemove(Delay<T> agent, T unit) {
    this.onRemove(unit);
  }

  /**
   * Returns the location recorded when the transporter entered the enter block; an item with no
   * record throws NullPointerException.
   */
  private ILocation recordedLocation(ConveyorEnter_xjal<T> agent, T unit) {
    MoveByTransporter<T>.Delivery delivery = this.deliveries.get(unit);
    return delivery.location;
  }

  private boolean forwardChangeOrientation(ConveyorEnter_xjal<T> agent, T unit) {
    return this.changeOrientation(unit);
  }

  private AgentOrientation forwardOrientation(ConveyorEnter_xjal<T> agent, T unit) {
    return this.orientation(unit);
  }

  /**
   * Looks up the record by the agent arriving from release and asks whether its location is a
   * conveyor offset.
   */
  private boolean hasConveyorOffsetLocation(SelectOutput<Agent> agent, Agent transporter) {
    MoveByTransporter<T>.Delivery delivery = this.deliveries.get(transporter);
    return delivery.isConveyorOffset();
  }

  /**
   * Moves the arriving agent to the location in its record when the target is not a conveyor
   * offset.
   */
  private void placeOnRecordedLocation(SelectOutput<Agent> agent, Agent transporter) {
    MoveByTransporter<T>.Delivery delivery = this.deliveries.get(transporter);
    MarkupUtils.moveAgentToLocation(transporter, delivery.location);
  }

  /**
   * True only for transporters whose navigation type is PATH_GUIDED_NAVIGATION.
   */
  private boolean isPathGuided(SelectOutput<Agent> agent, Agent transporter) {
    return TransporterExtension.ext(transporter).getNavigationType() == TransporterNavigationType.PATH_GUIDED_NAVIGATION;
  }

  private ILocation freeSpaceTargetLocation(FreeSpaceSendTo_xjal<Agent> agent, Agent transporter) {
    return this.resolveFreeSpaceLocation(transporter);
  }

  /**
   * Marks the transporter as delivering as it starts its free-space move.
   */
  private void beginFreeSpaceDelivery(FreeSpaceSendTo_xjal<Agent> agent, Agent transporter) {
    TransporterExtension transporterExt = TransporterExtension.ext(transporter);
    transporterExt.setState(TransporterState.DELIVERING);
    // Clears the carried entity's network while it moves with the transporter.
    transporterExt.getServicedEntity().setNetwork(null);
  }

  /**
   * On arrival the fleet is told the destination was reached, and the transporter is set to
   * PROCESSING.
   */
  private void completeFreeSpaceDelivery(FreeSpaceSendTo_xjal<Agent> agent, Agent transporter) {
    TransporterExtension transporterExt = TransporterExtension.ext(transporter);
    // The fleet is notified before the state change, so fleet code runs while the transporter is
    // still DELIVERING.
    transporterExt.getFleet().onDestinationReached(transporter);
    transporterExt.setState(TransporterState.PROCESSING);
  }

  /**
   * Snaps the recorded target onto the transporter's current network, casting it to Network.
   */
  private ILocation resolveNetworkPathLocation(Agent transporter) {
    Network network = (Network)transporter.getNetwork();
    T unit = (T) this.getServicedEntityOf(transporter);
    MoveByTransporter<T>.Delivery delivery = this.deliveries.get(unit);
    // The record is found through the item the transporter is servicing, so the item's record must
    // already hold a location.
    ILocation location = MarkupUtils.snapToNetwork(network, delivery.location);
    // A target that cannot be snapped is reported as TRANSPORTER_PATH_NOT_FOUND with the current
    // and target locations as readable strings; a missing current location is passed as null.
    if (location == null) {
      ILocation currentLocation = TransporterExtension.ext(transporter).getCurrentLocation();
      this.error(Messages.ErrorMessage.TRANSPORTER_PATH_NOT_FOUND.format(currentLocation == null ? null : currentLocation.toUserFriendlyString(), delivery.location.toUserFriendlyString()));
    }

    return location;
  }

  private ILocation lineGuidedTargetLocation(LineGuidedSendTo_xjal<Agent> agent, Agent transporter) {
    return this.resolveNetworkPathLocation(transporter);
  }

  /**
   * Same start and finish steps as free-space delivery: DELIVERING on entry, fleet notification
   * and PROCESSING on exit.
   */
  private void beginLineGuidedDelivery(LineGuidedSendTo_xjal<Agent> agent, Agent transporter) {
    TransporterExtension transporterExt = TransporterExtension.ext(transporter);
    transporterExt.setState(TransporterState.DELIVERING);
    transporterExt.getServicedEntity().setNetwork(null);
  }

  private void completeLineGuidedDelivery(LineGuidedSendTo_xjal<Agent> agent, Agent transporter) {
    TransporterExtension transporterExt = TransporterExtension.ext(transporter);
    transporterExt.getFleet().onDestinationReached(transporter);
    transporterExt.setState(TransporterState.PROCESSING);
  }

  // Node and attractor targets are handed over as node locations with a copy of their point.
  private ILocation resolveFreeSpaceLocation(Agent transporter) {
    T unit = (T) this.getServicedEntityOf(transporter);
    // Reads the record by the serviced item; other kinds, such as path offsets, conveyor offsets
    // and XYZ points, are returned as the recorded object itself.
    ILocation location = this.deliveries.get(unit).location;
    if (location instanceof LocationNode) {
      location = new LocationNode(((LocationNode)location).getNode(), new Point(((LocationNode)location).getPoint()));
    }

    // Attractor targets become node locations built from the attractor's node, so free-space
    // sending gets a node location for both node and attractor targets.
    if (location instanceof LocationAttractor) {
      location = new LocationNode(((LocationAttractor)location).getNode(), new Point(((LocationAttractor)location).getPoint()));
    }

    return location;
  }

  /**
   * Creates only the ports and the deliveries map; the embedded blocks appear later through
   * instantiateBaseStructure_xjal.
   */
  public MoveByTransporter() {
    this.in = new FlowchartMappedPort(this);
    this.out = new FlowchartMappedPort(this);
    this.deliveries = new LinkedHashMap();
  }

  /**
   * Takes all eight parameters in declaration order and assigns them directly, so no hooks run
   * (the embedded blocks do not exist yet).
   */
  public MoveByTransporter(DestinationType destinationType, boolean seizeTransporter, SeizeTransporter.DestinationType seizeDestinationType,
      boolean customizeTransporterChoice, SeizeTransporter.DispatchingPolicy dispatchingPolicy, ReleaseTransporter.DestinationType canceledDestinationType, boolean releaseTransporter, ReleaseTransporter.DestinationType releaseDestinationType) {
    this.in = new FlowchartMappedPort(this);
    this.out = new FlowchartMappedPort(this);
    this.deliveries = new LinkedHashMap();
    // Marks the parameters as set before assigning them.
    this.markParametersAreSet();
    this.destinationType = destinationType;
    this.seizeTransporter = seizeTransporter;
    this.seizeDestinationType = seizeDestinationType;
    this.customizeTransporterChoice = customizeTransporterChoice;
    this.dispatchingPolicy = dispatchingPolicy;
    this.canceledDestinationType = canceledDestinationType;
    this.releaseTransporter = releaseTransporter;
    this.releaseDestinationType = releaseDestinationType;
  }

  @MireMexInternalCodegenAPI
  private void getTopBlock() {
  }

  /**
   * Engine-aware constructor: after the superclass is built it immediately instantiates the
   * embedded blocks and shapes through onStructureReady.
   */
  public MoveByTransporter(Engine engine, Agent owner, AgentList<? extends MoveByTransporter> agentList) {
    super(engine, owner, agentList);
    this.in = new FlowchartMappedPort(this);
    this.out = new FlowchartMappedPort(this);
    this.deliveries = new LinkedHashMap();
    this.onStructureReady();
  }

  /**
   * Refreshes store and retrieve after the superclass handles the owner change, since both are
   * derived from the owner.
   */
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    this.resetPlainVariables();
  }

  /**
   * Builds the embedded structure for instances created without the engine-aware constructor.
   */
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    this.onStructureReady();
  }

  /**
   * Instantiates the seventeen embedded blocks before initStructure, then builds the level and
   * icon shapes, then resolves store and retrieve.
   */
  @MireMexInternalCodegenAPI
  private void onStructureReady() {
    this.delay = this.instantiate_delay_xjal();
    this.enter = this.instantiate_enter_xjal();
    this.exit = this.instantiate_exit_xjal();
    this.seize = this.instantiate_seize_xjal();
    this.release = this.instantiate_release_xjal();
    this.loading = this.instantiate_loading_xjal();
    this.seizeNeeded = this.instantiate_seizeNeeded_xjal();
    this.releaseNeeded = this.instantiate_releaseNeeded_xjal();
    this.unloading = this.instantiate_unloading_xjal();
    this.plainTransfer = this.instantiate_plainTransfer_xjal();
    this.conveyorEnter_xjal = this.instantiate_conveyorEnter_xjal_xjal();
    this.destinationIsConveyor = this.instantiate_destinationIsConveyor_xjal();
    this.selectOutput = this.instantiate_selectOutput_xjal();
    this.freeSpaceSendTo = this.instantiate_freeSpaceSendTo_xjal();
    this.lineGuidedSendTo = this.instantiate_lineGuidedSendTo_xjal();
    this.resumeNonDeliveredAgent = this.instantiate_resumeNonDeliveredAgent_xjal();
    this.resumeUnloading = this.instantiate_resumeUnloading_xjal();
    // initStructure creates level1 and the base shapes that onInitDone later groups in doCreate.
    this.initStructure();
    // Resolves store and retrieve from the current owner.
    this.resetPlainVariables();
  }

  /**
   * Derives store and retrieve from the owner's type; either can be null.
   */
  @MireMexInternalCodegenAPI
  private void resetPlainVariables() {
    this.store = this.get_Store();
    this.retrieve = this.get_Retrieve();
  }

  /**
   * Creation order matters: icon groups, the level and presentation come first, then each embedded
   * block is configured and created, and only then are ports connected.
   */
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    this.getTopBlock();
    this.prepareVariables();
    // Ensures the root agent has a custom object under the "UsdCollections" key, creating an empty
    // LinkedHashMap when absent; the returned value is not used here.
    this.getRootAgent().ext(ExtRootModelAgent.class)
        .getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    // onInitDone needs the shapes built by onBeforeInit during initStructure, and level1.addAll
    // needs the groups it makes.
    this.onInitDone();
    this.onLevelsCreated();
    // The icon's shape list includes the groups built a few lines earlier, and the icon is offset
    // by 430, −560.
    this.level1.initialize();
    presentation.initialize_xjal(false, false, new Object[]{this.level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    this.getTopBlock();
    icon.initialize_xjal((ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.material_handling.MoveByTransporter.icon",
        "modelElementDescriptors"), true, true,
        new Object[]{this.iconInfo, this.rectangle, this.iconBarActive, this.iconMnemonic, this.iconInfoButton, this.iconInfoButtonLine,
        this.iconClickSensor});
    icon.setIconOffsets(430.0, -560.0);
    // Each block gets its parameters and speed or finish step before createAsEmbedded, so it is
    // created with the final settings.
    this.initDelay(this.delay, null);
    this.applyDelaySpeed(this.delay, null);
    this.delay.createAsEmbedded();
    this.initEnter(this.enter, null);
    this.applyEnterSpeed(this.enter, null);
    this.enter.createAsEmbedded();
    this.initExit(this.exit, null);
    this.applyExitSpeed(this.exit, null);
    this.exit.createAsEmbedded();
    this.initSeize(this.seize, null);
    this.finishSeize(this.seize, null);
    this.seize.createAsEmbedded();
    this.initRelease(this.release, null);
    this.finishRelease(this.release, null);
    this.release.createAsEmbedded();
    this.initLoading(this.loading, null);
    this.applyLoadingSpeed(this.loading, null);
    this.loading.createAsEmbedded();
    this.initSeizeNeeded(this.seizeNeeded, null);
    this.applySeizeNeededSpeed(this.seizeNeeded, null);
    this.seizeNeeded.createAsEmbedded();
    this.initReleaseNeeded(this.releaseNeeded, null);
    this.applyReleaseNeededSpeed(this.releaseNeeded, null);
    this.releaseNeeded.createAsEmbedded();
    this.initUnloading(this.unloading, null);
    this.applyUnloadingSpeed(this.unloading, null);
    this.unloading.createAsEmbedded();
    this.initPlainTransfer(this.plainTransfer, null);
    this.applyPlainTransferSpeed(this.plainTransfer, null);
    this.plainTransfer.createAsEmbedded();
    this.initConveyorEnter(this.conveyorEnter_xjal, null);
    this.finishConveyorEnter(this.conveyorEnter_xjal, null);
    this.conveyorEnter_xjal.createAsEmbedded();
    this.initDestinationIsConveyor(this.destinationIsConveyor, null);
    this.finishDestinationIsConveyor(this.destinationIsConveyor, null);
    this.destinationIsConveyor.createAsEmbedded();
    this.initSelectOutput(this.selectOutput, null);
    this.finishSelectOutput(this.selectOutput, null);
    this.selectOutput.createAsEmbedded();
    this.initFreeSpaceSendTo(this.freeSpaceSendTo, null);
    this.finishFreeSpaceSendTo(this.freeSpaceSendTo, null);
    this.freeSpaceSendTo.createAsEmbedded();
    this.initLineGuidedSendTo(this.lineGuidedSendTo, null);
    this.finishLineGuidedSendTo(this.lineGuidedSendTo, null);
    this.lineGuidedSendTo.createAsEmbedded();
    this.initResumeNonDeliveredAgent(this.resumeNonDeliveredAgent, null);
    this.applyResumeNonDeliveredSpeed(this.resumeNonDeliveredAgent, null);
    this.resumeNonDeliveredAgent.createAsEmbedded();
    this.initResumeUnloading(this.resumeUnloading, null);
    this.applyResumeUnloadingSpeed(this.resumeUnloading, null);
    this.resumeUnloading.createAsEmbedded();
    // Main chain: seize → loading → delay, and in maps onto seizeNeeded so external items enter at
    // the seize decision.
    this.seize.out.connect((Port)this.loading.in);
    this.loading.out.connect((Port)this.delay.in);
    this.in.map((Port)this.seizeNeeded.in);
    this.seizeNeeded.outT.connect((Port)this.seize.in);
    // Items that skip seizing go straight to delay, bypassing loading.
    this.seizeNeeded.outF.connect((Port)this.delay.in);
    this.delay.out.connect((Port)this.releaseNeeded.in);
    this.releaseNeeded.outT.connect((Port)this.unloading.in);
    this.unloading.out.connect((Port)this.release.in);
    // Items that keep their transporter skip unloading, release and conveyor placement.
    this.releaseNeeded.outF.connect((Port)this.plainTransfer.in);
    this.out.map((Port)this.plainTransfer.out);
    // Conveyor placement and direct placement both end in plainTransfer, so every released item
    // passes the same last stage.
    this.plainTransfer.in.connect((Port)this.conveyorEnter_xjal.out);
    this.conveyorEnter_xjal.in.connect((Port)this.destinationIsConveyor.outT);
    this.destinationIsConveyor.in.connect((Port)this.release.out);
    this.destinationIsConveyor.outF.connect((Port)this.plainTransfer.in);
    // Transporter sub-chain: enter → selectOutput → line-guided or free-space send-to → exit.
    this.enter.out.connect((Port)this.selectOutput.in);
    this.freeSpaceSendTo.out.connect((Port)this.exit.in);
    this.selectOutput.outF.connect(this.freeSpaceSendTo.in);
    this.selectOutput.outT.connect(this.lineGuidedSendTo.in);
    this.lineGuidedSendTo.out.connect((Port)this.exit.in);
    // Resume entries join mid-chain, at loading and at unloading.
    this.resumeNonDeliveredAgent.out.connect((Port)this.loading.in);
    this.resumeUnloading.out.connect((Port)this.unloading.in);
    // Applies initial conditions after all ports are connected.
    this.setupInitialConditions_xjal(MoveByTransporter.class);
    this.createLevels();
  }

  /**
   * Starts the superclass first, then each embedded block in the same order they were created.
   */
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    this.delay.startAsEmbedded();
    this.enter.startAsEmbedded();
    this.exit.startAsEmbedded();
    this.seize.startAsEmbedded();
    this.release.startAsEmbedded();
    this.loading.startAsEmbedded();
    this.seizeNeeded.startAsEmbedded();
    this.releaseNeeded.startAsEmbedded();
    this.unloading.startAsEmbedded();
    this.plainTransfer.startAsEmbedded();
    this.conveyorEnter_xjal.startAsEmbedded();
    this.destinationIsConveyor.startAsEmbedded();
    this.selectOutput.startAsEmbedded();
    this.freeSpaceSendTo.startAsEmbedded();
    this.lineGuidedSendTo.startAsEmbedded();
    this.resumeNonDeliveredAgent.startAsEmbedded();
    this.resumeUnloading.startAsEmbedded();
  }

  /**
   * Re-runs prepareVariables after the superclass sets up its plain variables.
   */
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    this.prepareVariables();
  }

  @MireMexInternalCodegenAPI
  private void prepareVariables() {
  }

  /**
   * Returns the owner when it is a Store, otherwise null; get_Retrieve works the same way for
   * Retrieve.
   */
  public Store get_Store() {
    Agent owner = this.getOwner();
    return (Store)(owner instanceof Store ? owner : null);
  }

  public Retrieve get_Retrieve() {
    Agent owner = this.getOwner();
    return (Retrieve)(owner instanceof Retrieve ? owner : null);
  }

  /**
   * Appends the seventeen embedded blocks to the superclass list, or to a new list when the
   * superclass returns null.
   */
  public List<Object> getEmbeddedObjects() {
    List<Object> _xjal_embedded = super.getEmbeddedObjects();
    if (_xjal_embedded == null) {
      _xjal_embedded = new LinkedList();
    }

    ((List)_xjal_embedded).add(this.delay);
    ((List)_xjal_embedded).add(this.enter);
    ((List)_xjal_embedded).add(this.exit);
    ((List)_xjal_embedded).add(this.seize);
    ((List)_xjal_embedded).add(this.release);
    ((List)_xjal_embedded).add(this.loading);
    ((List)_xjal_embedded).add(this.seizeNeeded);
    ((List)_xjal_embedded).add(this.releaseNeeded);
    ((List)_xjal_embedded).add(this.unloading);
    ((List)_xjal_embedded).add(this.plainTransfer);
    ((List)_xjal_embedded).add(this.conveyorEnter_xjal);
    ((List)_xjal_embedded).add(this.destinationIsConveyor);
    ((List)_xjal_embedded).add(this.selectOutput);
    ((List)_xjal_embedded).add(this.freeSpaceSendTo);
    ((List)_xjal_embedded).add(this.lineGuidedSendTo);
    ((List)_xjal_embedded).add(this.resumeNonDeliveredAgent);
    ((List)_xjal_embedded).add(this.resumeUnloading);
    return (List)_xjal_embedded;
  }

  public AgentList<? extends MoveByTransporter> getPopulation() {
    return (AgentList)super.getPopulation();
  }

  public List<? extends MoveByTransporter> agentsInRange(double range) {
    return (List<? extends MoveByTransporter>)super.agentsInRange(range);
  }

  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType forStatistics) {
    return false;
  }

  /**
   * Destroys the ports and embedded blocks before the superclass, in creation order.
   */
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    this.in.onDestroy();
    this.out.onDestroy();
    this.delay.onDestroy();
    this.enter.onDestroy();
    this.exit.onDestroy();
    this.seize.onDestroy();
    this.release.onDestroy();
    this.loading.onDestroy();
    this.seizeNeeded.onDestroy();
    this.releaseNeeded.onDestroy();
    this.unloading.onDestroy();
    this.plainTransfer.onDestroy();
    this.conveyorEnter_xjal.onDestroy();
    this.destinationIsConveyor.onDestroy();
    this.selectOutput.onDestroy();
    this.freeSpaceSendTo.onDestroy();
    this.lineGuidedSendTo.onDestroy();
    this.resumeNonDeliveredAgent.onDestroy();
    this.resumeUnloading.onDestroy();
    super.onDestroy();
  }

  /**
   * Finishes the superclass first, then each embedded block.
   */
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    this.delay.doFinish();
    this.enter.doFinish();
    this.exit.doFinish();
    this.seize.doFinish();
    this.release.doFinish();
    this.loading.doFinish();
    this.seizeNeeded.doFinish();
    this.releaseNeeded.doFinish();
    this.unloading.doFinish();
    this.plainTransfer.doFinish();
    this.conveyorEnter_xjal.doFinish();
    this.destinationIsConveyor.doFinish();
    this.selectOutput.doFinish();
    this.freeSpaceSendTo.doFinish();
    this.lineGuidedSendTo.doFinish();
    this.resumeNonDeliveredAgent.doFinish();
    this.resumeUnloading.doFinish();
  }

  /**
   * Counts items with a deliveries record, from seizeNeeded entry to plainTransfer or removal;
   * items in seize's queue are included.
   */
  public int size() {
    return this.deliveries.size();
  }

  /**
   * Tries seize, delay, loading and unloading in turn and returns the suspended item, or null.
   */
  @MireMexInternalAPI
  public T suspend(Agent resource) {
    // Stops when seize either returns an item or already reports the agent as suspended; in the
    // second case null is returned without a warning.
    T unit = this.seize.suspend(resource);
    // The same rule applies to delay just below: an agent already suspended there returns null
    // quietly.
    if (unit == null && !this.seize.isSeizeSuspended(resource)) {
      unit = this.delay.suspend(resource);
      if (unit == null && !this.delay.isSuspended(resource)) {
        // Suspending during loading leaves startLoading's lock set, so it is cleared here for the
        // transporter found through the agent's MaterialItemExtension.
        unit = this.loading.suspend(resource);
        if (unit != null) {
          // A missing transporter skips the unlock but still counts as a successful suspension.
          Agent transporter = MaterialItemExtension.ext(resource).getTransporter();
          if (transporter != null) {
            TransporterExtension transporterExt = transporter.ext(TransporterExtension.class);
            transporterExt.setMovementLocked(false);
          }

          return unit;
        } else {
          // Unloading gets the same unlock as loading.
          unit = this.unloading.suspend(resource);
          if (unit != null) {
            Agent transporter = MaterialItemExtension.ext(resource).getTransporter();
            if (transporter != null) {
              TransporterExtension transporterExt = transporter.ext(TransporterExtension.class);
              transporterExt.setMovementLocked(false);
            }

            return unit;
          } else {
            // No block holds the agent: logs a warning and returns null.
            MHLLogger.warning(MoveByTransporter.class, "Can't suspend agent=%s", resource);
            return null;
          }
        }
      } else {
        return unit;
      }
    } else {
      return unit;
    }
  }

  /**
   * Tries seize, delay, loading and unloading in turn, re-injecting the agent where needed, and
   * returns the resumed item or null.
   */
  @MireMexInternalAPI
  public T resume(Agent resource) {
    // Seize handles its own resumption; nothing more is needed here.
    T unit = this.seize.resume(resource);
    if (unit != null) {
      return unit;
    } else {
      // For an item resumed in delay, the next step depends on whether its transport task was
      // interrupted before delivery.
      unit = this.delay.resume(resource);
      if (unit != null) {
        // Takes the item's first resource unit as its transporter.
        Agent transporter = unit.resourceUnits().get(0);
        // With seizing on and no resume flag set, the item is pulled out of delay and restarted
        // from loading; otherwise the transporter simply re-enters the send chain with a freshly
        // resolved target.
        if (this.seizeTransporter && !this.consumeSeizeFlag(transporter)) {
          this.delay.remove(resource);
          this.delay.cancelRemoveCallback(resource);
          this.resumeNonDeliveredAgent.take(resource);
        } else {
          // The item stays in delay; a new enter step recomputes the destination and resends the
          // transporter.
          this.enter.take(transporter);
        }

        return unit;
      } else {
        // Items suspended in loading are removed and restarted through resumeNonDeliveredAgent, so
        // loading and its time sample are redone from the start.
        unit = this.loading.resume(resource);
        if (unit != null) {
          this.loading.remove(resource);
          this.loading.cancelRemoveCallback(resource);
          this.resumeNonDeliveredAgent.take(resource);
          return unit;
        } else {
          // Items suspended in unloading restart unloading through resumeUnloading.
          unit = this.unloading.resume(resource);
          if (unit != null) {
            this.unloading.remove(resource);
            this.unloading.cancelRemoveCallback(resource);
            this.resumeUnloading.take(resource);
            return unit;
          } else {
            MHLLogger.warning(MoveByTransporter.class, "Can't resume agent=%s", resource);
            return null;
          }
        }
      }
    }
  }

  /**
   * Tries release, lineGuidedSendTo, freeSpaceSendTo, delay and seize in that order and stops at
   * the first that removes the agent.
   */
  @MireMexInternalAPI
  public Agent remove(Agent resource, FlowchartBlock block) {
    // Short-circuit evaluation means at most one of these blocks removes the agent.
    if (this.release.remove(resource, block) == null && this.lineGuidedSendTo.remove(resource, block) == null && this.freeSpaceSendTo.remove(resource, block) == null && this.delay.remove(resource, block) == null && this.seize.remove(resource, block) == null) {
      // Not found anywhere but still tracked: logs a warning that the agent is being delivered and
      // leaves its record.
      if (this.deliveries.containsKey(resource)) {
        MHLLogger.warning(MoveByTransporter.class, "Cannot remove agent '%s' being delivered", resource);
      }

      return null;
    } else {
      // A successful removal also drops the agent's deliveries record.
      this.deliveries.remove(resource);
      return resource;
    }
  }

  /**
   * Multi-line summary with counts; the seize and loading lines appear only when seizing is on,
   * and the unloading line only when releasing is on.
   */
  public String toString() {
    StringBuilder builder = new StringBuilder().append(this.getFullName()).append(": MoveByTransporter\n")
        .append("  In:                  ").append(this.in.count()).append("\n").append("  Out:                 ")
        .append(this.out.count()).append("\n").append("  Contains:            ").append(this.size()).append("\n");
    builder.append("  Seize transporter:   ").append(this.seizeTransporter).append("\n");
    // seize.size() and numberOfLoading() are listed only while seizeTransporter is true.
    if (this.seizeTransporter) {
      builder.append("  Seize size:          ").append(this.seize.size()).append("\n");
      builder.append("  Number of loading:   ").append(this.numberOfLoading()).append("\n");
    }

    builder.append("  Release transporter: ").append(this.releaseTransporter).append("\n");
    if (this.releaseTransporter) {
      builder.append("  Number of unloading: ").append(this.numberOfUnloading()).append("\n");
    }

    return builder.toString();
  }

  /**
   * Iterates deliveries' keys in insertion order; changing the block while iterating throws
   * ConcurrentModificationException, as for any LinkedHashMap view.
   */
  public Iterator<T> iterator() {
    return this.deliveries.keySet().iterator();
  }

  /**
   * Delegates to seize so it re-checks transporter choice conditions, for one agent or for all.
   */
  public void recalculateResourceChoiceConditions(Agent agent) {
    this.seize.recalculateResourceChoiceConditions(agent);
  }

  public void recalculateResourceChoiceConditions() {
    this.seize.recalculateResourceChoiceConditions();
  }

  /**
   * Items currently in loading; numberOfUnloading does the same for unloading.
   */
  public int numberOfLoading() {
    return this.loading.size();
  }

  public int numberOfUnloading() {
    return this.unloading.size();
  }

  /**
   * Answers only for ports plainTransfer recognises; the returned port is found from seizeNeeded's
   * outputT.
   */
  @MireMexInternalAPI
  public InPort getInPort(Port<?, ?> outPort) {
    return this.plainTransfer.getInPort(outPort) != null ? this.seizeNeeded.getInPort((Port)this.seizeNeeded.outputT.out) : null;
  }

  // Reads the subtask's resume flag and clears it.
  private boolean consumeSeizeFlag(Agent resource) {
    ResourceUnitTask currentTask = TransporterExtension.ext(resource).currentTask();
    // Any other current task, or none, yields false, which makes resume send the item back through
    // loading when seizing is on.
    if (currentTask instanceof SeizeTransporter.TransporterServiceSubtask subtask) {
      boolean resumed = subtask.resumeFlag;
      subtask.resumeFlag = false;
      return resumed;
    }

    return false;
  }

  /**
   * Returns the current model time.
   */
  private double addLevelElements() {
    return this.time();
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
    return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
  }

  @MireMexInternalCodegenAPI
  private void onLevelsCreated() {
    this.level1.addAll();
  }

  /**
   * Dispatches clicks on icon shapes by id: the info group hides the counters, the info button
   * toggles them, and the click sensor consumes the click.
   */
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int id, int button, double x, double y) {
    switch(id) {
    // Clicking the counters group hides them and returns false.
    case 5:
      ShapeGroup iconInfo = this.iconInfo;
      this.setCountersVisible(false);
      break;
    // Toggles counter visibility and returns false.
    case 18:
      ShapePolyLine iconInfoButton = this.iconInfoButton;
      if (!this.isCountersVisible()) {
        this.setCountersVisible(true);
      } else {
        this.setCountersVisible(false);
      }
      break;
    // Returns true without any other action.
    case 20:
      ShapePolyLine iconClickSensor = this.iconClickSensor;
      return true;
    default:
      return super.onShapeClick(id, button, x, y);
    }

    return false;
  }

  /**
   * Places the size counter and shows the number of tracked deliveries; the update methods below
   * refresh on each redraw.
   */
  @MireMexInternalCodegenAPI
  private void updateSizeText(ShapeText iconInfoSize) {
    iconInfoSize.setX((double)20.0F);
    iconInfoSize.setY((double)-27.0F);
    iconInfoSize.setText(this.size());
  }

  @MireMexInternalCodegenAPI
  private void updateOutText(ShapeText iconInfoOut) {
    iconInfoOut.setX((double)41.0F);
    iconInfoOut.setY((double)0.0F);
    iconInfoOut.setText(this.out.count());
  }

  @MireMexInternalCodegenAPI
  private void updateInText(ShapeText iconInfoIn) {
    iconInfoIn.setX((double)-1.0F);
    iconInfoIn.setY((double)0.0F);
    iconInfoIn.setText(this.in.count());
  }

  @MireMexInternalCodegenAPI
  private void updateInfoGroup(ShapeGroup iconInfo) {
    iconInfo.setVisible(this.isCountersVisible());
  }

  /**
   * The rectangle fill depends on whether delay's in-port has counted any arrivals.
   */
  @MireMexInternalCodegenAPI
  private void updateRectangleFill(ShapeRectangle rectangle) {
    // Delay's in-count is a running total, so after the first arrival the fill stays in its active
    // colour.
    rectangle.setFillColor(ConveyPresentationUtils.fillColor(this.delay.in.count() > 0L));
  }

  /**
   * Bar width from activeBarWidth with a 40 maximum, based on whether any delivery is tracked.
   */
  @MireMexInternalCodegenAPI
  private void updateBarActive(ShapeRectangle iconBarActive) {
    iconBarActive.setWidth(ConveyPresentationUtils.activeBarWidth(this, this.size() > 0, (double)40.0F));
    iconBarActive.setFillColor(ConveyPresentationUtils.activeBarColor);
  }

  @MireMexInternalCodegenAPI
  private void updateInfoButtonFill(ShapePolyLine iconInfoButton) {
    iconInfoButton.setFillColor(ConveyPresentationUtils.infoButtonColor);
  }

  @MireMexInternalCodegenAPI
  private void updateInfoButtonLine(ShapeLine iconInfoButtonLine) {
    iconInfoButtonLine.setColor(ColorConstants.white);
  }

  /**
   * Creates the non-grouped icon shapes; those with dynamic content refresh through their
   * updateDynamicProperties overrides.
   */
  @MireMexInternalCodegenAPI
  private void onBeforeInit() {
    // Counter texts start at "0" and are replaced on each update by size, out count and in count.
    this.iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, (double)20.0F, (double)-15.0F, (double)0.0F, (double)0.0F, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
      public void updateDynamicProperties() {
        MoveByTransporter.this.updateSizeText(this);
        super.updateDynamicProperties();
      }
    };
    this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, (double)30.0F, (double)0.0F, (double)0.0F, (double)0.0F, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
      public void updateDynamicProperties() {
        MoveByTransporter.this.updateOutText(this);
        super.updateDynamicProperties();
      }
    };
    this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, (double)10.0F, (double)0.0F, (double)0.0F, (double)0.0F, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
      public void updateDynamicProperties() {
        MoveByTransporter.this.updateInText(this);
        super.updateDynamicProperties();
      }
    };
    this.rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, (double)430.0F, (double)-565.0F, (double)0.0F, (double)0.0F, null, ColorConstants.purple, (double)40.0F, (double)30.0F, (double)10.0F, (double)1.0F, LINE_STYLE_SOLID) {
      public void updateDynamicProperties() {
        MoveByTransporter.this.updateRectangleFill(this);
        super.updateDynamicProperties();
      }
    };
    this.iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, (double)430.0F, (double)-565.0F, (double)0.0F, (double)0.0F, null, ColorConstants.purple, (double)10.0F, (double)30.0F, (double)10.0F, (double)1.0F, LINE_STYLE_SOLID) {
      public void updateDynamicProperties() {
        MoveByTransporter.this.updateBarActive(this);
        super.updateDynamicProperties();
      }
    };
    this.iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, (double)-1.0F, (double)10.0F, (double)0.0F, (double)0.0F, null, ColorConstants.white, (double)2.0F, (double)2.0F, (double)10.0F, (double)1.0F, LINE_STYLE_SOLID);
    this.iconLine5 = new ShapeLine(SHAPE_DRAW_2D, true, (double)1.0F, (double)-1.0F, (double)0.0F, ColorConstants.white, (double)8.0F, (double)0.0F, (double)0.0F, (double)2.0F, (double)10.0F, LINE_STYLE_SOLID);
    this.iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, (double)9.0F, (double)-5.0F, (double)0.0F, ColorConstants.white, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, (double)10.0F, (double)2.0F, LINE_STYLE_SOLID);
    this.oval = new ShapeOval(SHAPE_DRAW_2D, true, (double)-11.5F, (double)-6.5F, (double)0.0F, (double)0.0F, null, ColorConstants.white, (double)2.0F, (double)2.0F, (double)10.0F, (double)1.0F, LINE_STYLE_SOLID);
    this.arc = new ShapeArc(SHAPE_DRAW_2D, true, (double)-11.5F, (double)-6.5F, (double)0.0F, (double)0.0F, ColorConstants.white, null, (double)5.0F, (double)5.0F, (double)10.0F, (double)0.0F, 3.141592653589793, 1.5707963267948966, (double)2.0F, LINE_STYLE_SOLID);
    this.arc1 = new ShapeArc(SHAPE_DRAW_2D, true, (double)-11.5F, (double)-6.5F, (double)0.0F, (double)0.0F, ColorConstants.white, null, (double)8.0F, (double)8.0F, (double)10.0F, (double)0.0F, 3.141592653589793, 1.5707963267948966, (double)2.0F, LINE_STYLE_SOLID);
    this.polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, (double)-9.0F, (double)2.0F, (double)0.0F, ColorConstants.white, null, 4, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, (double)10.0F, (double)2.0F, LINE_STYLE_SOLID);
    this.iconOval4 = new ShapeOval(SHAPE_DRAW_2D, true, (double)-7.0F, (double)10.0F, (double)0.0F, (double)0.0F, null, ColorConstants.white, (double)2.0F, (double)2.0F, (double)10.0F, (double)1.0F, LINE_STYLE_SOLID);
    this.iconOval5 = new ShapeOval(SHAPE_DRAW_2D, true, (double)-4.0F, (double)-1.0F, (double)0.0F, (double)0.0F, null, ColorConstants.white, 2.5, 2.5, (double)10.0F, (double)1.0F, LINE_STYLE_SOLID);
    // The info button forwards clicks to onShapeClick with its own id 18.
    this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, (double)460.0F, (double)-565.0F, (double)0.0F, null, ColorConstants.purple, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, (double)10.0F, (double)1.0F, LINE_STYLE_SOLID) {
      public void updateDynamicProperties() {
        MoveByTransporter.this.updateInfoButtonFill(this);
        super.updateDynamicProperties();
      }

      public boolean onClick(double clickX, double clickY) {
        return MoveByTransporter.this.onShapeClick(18, 0, clickX, clickY);
      }
    };
    this.iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, (double)460.0F, (double)-565.0F, (double)0.0F, ColorConstants.white, (double)10.0F, (double)10.0F, (double)0.0F, (double)1.0F, (double)10.0F, LINE_STYLE_SOLID) {
      public void updateDynamicProperties() {
        MoveByTransporter.this.updateInfoButtonLine(this);
        super.updateDynamicProperties();
      }
    };
    // The click sensor forwards clicks to onShapeClick with id 20.
    this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, (double)431.0F, (double)-564.0F, (double)0.0F, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, (double)10.0F, (double)1.0F, LINE_STYLE_SOLID) {
      public boolean onClick(double clickX, double clickY) {
        return MoveByTransporter.this.onShapeClick(20, 0, clickX, clickY);
      }
    };
  }

  /**
   * Groups shapes built in onBeforeInit, so it has to run after initStructure.
   */
  @MireMexInternalCodegenAPI
  private void onInitDone() {
    // The counters group shows only when counters are visible and hides them when clicked.
    this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, (double)430.0F, (double)-550.0F, (double)0.0F, (double)0.0F, new Object[]{this.iconInfoSize, this.iconInfoOut, this.iconInfoIn}) {
      public void updateDynamicProperties() {
        MoveByTransporter.this.updateInfoGroup(this);
        super.updateDynamicProperties();
      }

      public boolean onClick(double clickX, double clickY) {
        return MoveByTransporter.this.onShapeClick(5, 0, clickX, clickY);
      }
    };
    // Groups the nine glyph shapes of the icon into one mnemonic group.
    this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, (double)451.0F, (double)-549.0F, (double)0.0F, (double)0.0F, new Object[]{this.iconOval3, this.iconLine5, this.iconLine3, this.oval, this.arc, this.arc1, this.polyline, this.iconOval4, this.iconOval5});
  }

  @MireMexInternalCodegenAPI
  private void createLevels() {
  }

  /**
   * Creates level1, extends the superclass levels with it, then builds the icon shapes.
   */
  private void initStructure() {
    this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, (double)0.0F, true, true);
    // getLevels returns this array, so it must be built before any level lookup.
    this.levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{this.level1});
    this.onBeforeInit();
  }

  public Level[] getLevels() {
    return this.levels;
  }

  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  /**
   * Names the outer ports by identity and defers any other port to the superclass.
   */
  public String getNameOf(Port<?, ?> port) {
    if (port == this.in) {
      return "in";
    } else {
      return port == this.out ? "out" : super.getNameOf(port);
    }
  }

  /**
   * Per-item record in deliveries; holds only the delivery target, which is null until the
   * transporter enters the enter block.
   */
  private class Delivery implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Transient with custom serialization, so default Java serialization skips it.
     */
    @MireMexCustomSerialization
    private transient ILocation location;

    private Delivery() {
    }

    /**
     * True when the stored location reports LOCATION_CONVEYOR_OFFSET; a null location throws
     * NullPointerException.
     */
    boolean isConveyorOffset() {
      return this.location.getType() == LocationType.LOCATION_CONVEYOR_OFFSET;
    }
  }

  /**
   * Delivery destination kinds; resolveDestinationLocation handles every constant with its own
   * resolver.
   */
  public static enum DestinationType {
    DEST_NODE,
    DEST_ATTRACTOR,
    DEST_PATH,
    DEST_CONVEYOR,
    DEST_POSITION_ON_CONVEYOR,
    DEST_CONVEYOR_STATION,
    DEST_XYZ;
  }
}
