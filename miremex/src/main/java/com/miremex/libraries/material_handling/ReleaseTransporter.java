package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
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
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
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
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourceTaskEnd;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.ResourceUnitTask;
import com.miremex.libraries.processmodeling.ResourceUnitWrapUpTask;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.WrapUpPolicy;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ReleaseTransporter<T extends Agent> extends MHLBlock_xjal implements ResourceCompatibleBlock {

  /** Moving policies for transporters **/
  public static enum TransporterReleaseMovingPolicy{
    /** Transporter stays where it is after finishing the task */
    MP_STAYS_WHERE_IT_IS,
    /** Transporter returns to its home after finishing the task */
    MP_RETURNS_TO_HOME,
    /** Transporter returns to the nearest home after finishing the task */
    MP_RETURNS_TO_NEAREST_HOME,
    /** Transporter goes to the specified destination after finishing the task */
    MP_GO_TO
  };
  /** Return policies specify if the transporter needs to return home if there are more tasks on hand **/
  public static enum TransporterReleaseReturnPolicy{
    /** Returns to the home each time after finishing the task */
    RP_EACH_TIME,
    /** Returns to the home only if there are no other tasks */
    RP_IF_NO_OTHER_TASKS
  };

  public static final TransporterReleaseMovingPolicy MP_RETURNS_TO_NEAREST_HOME = TransporterReleaseMovingPolicy.MP_RETURNS_TO_NEAREST_HOME;
  public static final TransporterReleaseMovingPolicy MP_RETURNS_TO_HOME = TransporterReleaseMovingPolicy.MP_RETURNS_TO_HOME;
  public static final TransporterReleaseMovingPolicy MP_STAYS_WHERE_IT_IS = TransporterReleaseMovingPolicy.MP_STAYS_WHERE_IT_IS;

  public static final TransporterReleaseReturnPolicy RP_EACH_TIME = TransporterReleaseReturnPolicy.RP_EACH_TIME;
  public static final TransporterReleaseReturnPolicy RP_IF_NO_OTHER_TASKS = TransporterReleaseReturnPolicy.RP_IF_NO_OTHER_TASKS;

  /**
   * The method is called each time a transporter has to be released to determine the moving policy.
   * Depending on the policy, the transporter can return home, go to a destination or remain at its current position.
   * @return Transporter moving policy.
   */
  public  TransporterReleaseMovingPolicy movingPolicy(com.miremex.engine.Agent triggeredAgent) {
    // Default policy. It is queried for every released transporter, so an override may decide per
    // transporter.
    return MP_RETURNS_TO_HOME;
  }

  public static final TransporterReleaseMovingPolicy MP_GO_TO = TransporterReleaseMovingPolicy.MP_GO_TO;

  /** Specifies how the destination of the transporter should be specified */
  public static enum DestinationType{
    /** Transporter should go to the explicitly specified node */
    DEST_NODE,
    /** Transporter should go to the explicitly specified attractor */
    DEST_ATTRACTOR,
    /** Transporter should go to a point on the provided path */
    DEST_PATH,
    /** Transporter should go to a point on the provided conveyor */
    DEST_CONVEYOR,
    /** Transporter should go to the specified position on a conveyor */
    DEST_POSITION_ON_CONVEYOR,
    /** Transporter should go to the specified station on a conveyor */
    DEST_CONVEYOR_STATION,
    /** Transporter should go to the given coordinates */
    DEST_XYZ,
  };

  public static final DestinationType DEST_PATH = DestinationType.DEST_PATH;
  public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;
  public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;
  public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ;
  public static final DestinationType DEST_CONVEYOR = DestinationType.DEST_CONVEYOR;
  public static final DestinationType DEST_POSITION_ON_CONVEYOR = DestinationType.DEST_POSITION_ON_CONVEYOR;
  public static final DestinationType DEST_CONVEYOR_STATION = DestinationType.DEST_CONVEYOR_STATION;

  /**
   * Specifies how the destination of the transporter should be specified
   */
  public DestinationType destinationType;

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ReleaseTransporter.class);

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * The method is called when a destination path is used for specifying the transporter destination and returns the
   * destination path.
   * @return Path to use for specifying the transporter destination
   */
  public  Path destinationPath(com.miremex.engine.Agent triggeredAgent) {
    return null;
  }

  /**
   * The method is called when a destination path is used for specifying the transporter destination and results in
   * logical expression specifying whether the destination specified as offset from the start ("true") or the end ("false")
   * of the given path.
   * @return Whether the destination path offset starts from the beginning or the end of the given path.
   */
  public  boolean destinationPathOffsetFromBeginning(com.miremex.engine.Agent triggeredAgent) {
    return true;
  }

  /**
   * The method is called when a destination path is used for specifying the transporter destination and returns a
   * position on the chosen path defined either as distance from the path's start or end.
   * @return The position on the destination path to mark as the transporter destination. Measured in meters.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public  double destinationPathOffset(com.miremex.engine.Agent triggeredAgent) {
    return 0;
  }

  /**
   * Returns the destination path offset converted to the given length units.
   */
  public final  double destinationPathOffset(com.miremex.engine.Agent triggeredAgent, LengthUnits unit) {
    // The user value is taken in meters and converted to the requested unit.
    return METER.convertTo(destinationPathOffset(triggeredAgent), unit);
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
   * The method is called when attractors are used for specifying transporter destinations and returns the attractor
   * specifying the destination.
   * @return Attractor which transporters should be routed to
   */
  public  Attractor destinationAttractor(com.miremex.engine.Agent triggeredAgent) {
    return null;
  }

  /**
   * The method is called when nodes are used for specifying transporter destinations and returns the node
   * specifying the destination.
   *
   * @return Node which transporters should be routed to
   */
  public  Node destinationNode(com.miremex.engine.Agent triggeredAgent) {
    return null;
  }

  /**
   * The method is called when a destination conveyor is used for specifying the transporter destination and returns the
   * destination conveyor.
   * @return Conveyor to use for specifying the transporter destination
   */
  public  ConveyorPath destinationConveyor(com.miremex.engine.Agent triggeredAgent) {
    return null;
  }

  /**
   * The method is called when a destination conveyor is used for specifying the transporter destination and results in
   * logical expression specifying whether the destination specified as offset from the start ("true") or the end ("false")
   * of the given conveyor.
   * @return Whether the destination conveyor offset starts from the beginning or the end of the given conveyor.
   */
  public  boolean destinationConveyorOffsetFromBeginning(com.miremex.engine.Agent triggeredAgent) {
    return true;
  }

  /**
   * The method is called when a destination conveyor is used for specifying the transporter destination and returns a
   * position on the chosen conveyor defined either as distance from the conveyor's start or end.
   * @return The position on the destination conveyor to mark as the transporter destination specified in meters.
   *   To get the position in other units, use {@link #destinationConveyorOffset(com.miremex.engine.Agent, LengthUnits)}
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public  double destinationConveyorOffset(com.miremex.engine.Agent triggeredAgent) {
    return 0;
  }

  /**
   * Returns the destination conveyor offset converted to the given length units.
   * @param unit The length units of the result.
   */
  public final  double destinationConveyorOffset(com.miremex.engine.Agent triggeredAgent, LengthUnits unit) {
    return METER.convertTo(destinationConveyorOffset(triggeredAgent), unit);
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
   * The method is called when a position on a conveyor is used for specifying the transporter destination and
   * returns that position.
   * @return The position on a conveyor to mark as the transporter destination
   */
  public  PositionOnConveyor destinationPositionOnConveyor(com.miremex.engine.Agent triggeredAgent) {
    return null;
  }

  /**
   * The method is called when a destination station is used for specifying the transporter destination and returns a
   * position on the chosen conveyor defined as a station on a conveyor.
   * @return The station on the destination conveyor to mark as the transporter destination
   */
  public  ConveyorStation destinationConveyorStation(com.miremex.engine.Agent triggeredAgent) {
    return null;
  }

  /**
   * The method is called when a destination point in space is used for specifying the transporter destination and
   * returns X coordinate of that point.
   * @return X coordinate of the point.
   */
  public  double destinationX(com.miremex.engine.Agent triggeredAgent) {
    return 0;
  }

  /**
   * The method is called when a destination point in space is used for specifying the transporter destination and
   * returns Y coordinate of that point.
   * @return Y coordinate of the point.
   */
  public  double destinationY(com.miremex.engine.Agent triggeredAgent) {
    return 0;
  }

  /**
   * The method is called when a destination point in space is used for specifying the transporter destination and
   * returns Z coordinate of that point.
   * @return Z coordinate of the point.
   */
  public  double destinationZ(com.miremex.engine.Agent triggeredAgent) {
    return 0;
  }

  /**
   * The method is called when a destination point in space is used for specifying the transporter destination and
   * results in logical expression specifying whether the point is located in a network or on a given level.
   * @return Flag indicating whether the point is located in a network or at a particular level.
   */
  public  boolean destinationInNetwork(com.miremex.engine.Agent triggeredAgent) {
    return false;
  }

  /**
   * The method is called when a destination point in space is used for specifying the transporter destination, the
   * point is located in a network (see {@link #destinationInNetwork(com.miremex.engine.Agent)}),
   * and returns the destination network.
   *
   * @return The destination network of the transporter, may be {@code null}.
   */
  public  INetwork destinationNetwork(com.miremex.engine.Agent triggeredAgent) {
    return null;
  }

  /**
   * The method is called when a destination point in space is used for specifying the transporter destination, the
   * point is located at a particular level (see {@link #destinationInNetwork(com.miremex.engine.Agent)}),
   * and returns the destination level.
   *
   * @return The destination level of the transporter, may be {@code null}.
   */
  public  Level destinationLevel(com.miremex.engine.Agent triggeredAgent) {
    return null;
  }

  /**
   * The method is called each time a transporter has to be released to determine the return policy.
   * @return Transporter return policy.
   */
  public  TransporterReleaseReturnPolicy returnPolicy(com.miremex.engine.Agent triggeredAgent) {
    // Default policy. It is ignored for transporters whose moving policy is MP_STAYS_WHERE_IT_IS.
    return RP_IF_NO_OTHER_TASKS;
  }

  /**
   * On enter action called when an item enters the block.
   * @param agent Item entering the block.
   */
  public  void onEnter(T agent) {
  }

  /**
   * On release transporter action called when a transporter is released.
   * @param agent Item entering the block.
   * @param transporter Transporter being released.
   */
  public  void onReleaseTransporter(T agent, com.miremex.engine.Agent transporter) {
  }

  /**
   * On exit action called when an item exits the block.
   * @param agent Item exiting the block.
   */
  public  void onExit(T agent) {
  }

  /**
   * Input port.
   */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);

  /**
   * Output port.
   */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);

  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient SeizeTransporter seizeTransporter;

  @MireMexInternalCodegenAPI
  public DestinationType _destinationType_DefaultValue_xjal() {
    return DEST_NODE;
  }


  protected void onChange_destinationType() {
    // first notify self
    onChange_destinationType_xjal(destinationType);
  }


  @MireMexInternalCodegenAPI
  protected void onChange_destinationType_xjal(
      final DestinationType oldValue) {
    // Default implementation is empty.
  }

  /**
   * Specifies how the destination of the transporter should be specified
   */
  public void set_destinationType(
      final DestinationType new_destinationType) {
    // Setting the current value again is a no-op, and no change callbacks fire. Otherwise the old
    // value is passed to onChange_destinationType_xjal before onChange runs.
    if(new_destinationType == destinationType) {
      return;
    }

    final DestinationType old_destinationType = destinationType;

    destinationType = new_destinationType;

    onChange_destinationType_xjal(old_destinationType);
    onChange();
  }

  /**
   * Insertion-ordered map from transporter to the target resolved for its current trip. It holds
   * at most one entry per transporter, because computeIfAbsent never overwrites an existing one.
   */
  private LinkedHashMap<com.miremex.engine.Agent, ILocation> locations = new LinkedHashMap();

  /* Service functions for managing locations of regular transporters */

  private void removeAgentOnExit(ResourceTaskEnd<com.miremex.engine.Agent> taskEnd, com.miremex.engine.Agent transporter,
      com.miremex.engine.Agent agent) {
    locations.remove(transporter);
  }

  private void removeAgent(ResourceTaskEnd<com.miremex.engine.Agent> taskEnd, com.miremex.engine.Agent transporter) {
    locations.remove(transporter);
  }

  /* Navigation to get transporter destination */

  private ILocation freeSpaceTargetLocation(FreeSpaceSendTo_xjal<com.miremex.engine.Agent> free, com.miremex.engine.Agent transporter) {
   return movingLocation(transporter);
  }

  private ILocation movingLocation(com.miremex.engine.Agent transporter) {
    return resolveMovingLocation(transporter);
  }

  /**
   * Resolves the same moving target as free-space navigation, then converts it to a location on
   * the transporter's own network. If no conversion exists, a path-not-found error is raised
   * naming both ends. The current location may be unknown and is then passed as null.
   */
  private ILocation networkPathLocation(com.miremex.engine.Agent transporter) {
    Network network = (Network)transporter.getNetwork();
    ILocation target = resolveMovingLocation(transporter);
    ILocation loc2 = MarkupUtils.snapToNetworkKeepNode(network, target, true);
    if (loc2 == null) {
      ILocation current = TransporterExtension.ext(transporter).getCurrentLocation();
      error(Messages.ErrorMessage.TRANSPORTER_PATH_NOT_FOUND.format(
          current == null ? null : current.toUserFriendlyString(),
          target.toUserFriendlyString()));
    }
    return loc2;
  }

  /**
   * Removes agent from the send-to blocks of this block
   *
   * @param
   *   agent the agent which needs to be removed
   * @return The {@link com.miremex.engine.Agent}, or {@code null} if
   *   it could not be found.
   */
  public  com.miremex.engine.Agent remove(
      final com.miremex.engine.Agent agent,
      final FlowchartBlock requestingBlock) {
    // Tries the free-space block first. The line-guided block is asked only if the agent was not
    // found there. The cached target is dropped only when one of them held the agent.
    if(freeSpaceSendTo.remove(agent, requestingBlock) == null && lineGuidedSendTo.remove(agent, requestingBlock) == null) {
      return null;
    }
    locations.remove(agent);
    return agent;
  }

  @MireMexInternalAPI
  public InPort getInPort(final Port<?, ?> inPort) {
    // Only ports that plainTransfer recognises resolve. The answer is then taken from
    // isTransporterSeized for its true-output port. Any other port gives null.
    if (plainTransfer.getInPort(inPort) != null) {
      return isTransporterSeized.getInPort(isTransporterSeized.outputT.out);
    } else {
      return null;
    }
  }

  private double now() {
    return time();
  }

  /**
   * The condition of {@link #selectOutput}.
   * @return {@code true} if {@link #lineGuidedSendTo} should be used, {@code false} — if {@link #freeSpaceSendTo}
   */
   private boolean isPathGuided(SelectOutput<com.miremex.engine.Agent> selectOutput, com.miremex.engine.Agent item) {
    // True sends the transporter to lineGuidedSendTo, false to freeSpaceSendTo. The choice depends
    // only on the transporter's navigation type.
    TransporterExtension ext = TransporterExtension.ext(item);
    return ext.getNavigationType() == TransporterNavigationType.PATH_GUIDED_NAVIGATION;
  }

  private ILocation resolveMovingLocation(com.miremex.engine.Agent transporter) {
    // movingPolicy is called again here after isMovingToHome and wrapUpPolicyFor have already used
    // it. A user override should return the same policy for the same transporter during one
    // release, or the routing and the target can disagree. MP_STAYS_WHERE_IT_IS is not handled in
    // this switch, because isMovingToHome sends such transporters to taskEnd without a target.
    TransporterReleaseMovingPolicy mp = movingPolicy(transporter);
    if (mp == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("movingPolicy"));
    }
    switch (mp) {
      case MP_RETURNS_TO_HOME:
        // The target is computed once per transporter and cached in locations, so later requests
        // during the same trip reuse it. The entry is dropped in removeAgentOnExit, removeAgent,
        // remove and onLineGuidedTargetReach, and the next release then resolves a fresh target.
        return locations.computeIfAbsent(transporter, this::currentSlotLocation);
      case MP_RETURNS_TO_NEAREST_HOME:
        return locations.computeIfAbsent(transporter, this::moveToNearestSlot);
      case MP_GO_TO:
        return resolveDestination(transporter);
      default:
        throw error(Messages.ErrorMessage.UNSUPPORTED.format("moving policy"));
    }
  }

  /**
   * Keeps the transporter's reserved home slot unless the fleet's nearest slot sits on a different
   * node and is strictly closer. For example, reserved slot 12 m away and nearest slot 5 m away:
   * the reservation moves to the nearer slot. With equal distances the current reservation is
   * kept. A reservation must already exist, because currentSlot is dereferenced.
   */
  private ILocation moveToNearestSlot(com.miremex.engine.Agent transporter) {
    TransporterExtension ext = TransporterExtension.ext(transporter);
    LocationSlot currentSlot = ext.getReservation();
    Point currentPosition = transporter.getPosition();
    LocationSlot slot = ext.getFleet().findHomeLocation(currentPosition);
    if (slot != null && currentSlot.getLocation().getNode() != slot.getLocation().getNode()) {
      // Switch to the other slot if it is closer than the reserved one
      double D1 = currentPosition.distance(currentSlot.getLocation().getPoint());
      double D2 = currentPosition.distance(slot.getLocation().getPoint());
      if (D2 < D1) {
        // The old slot is released before the new one is reserved, so the transporter never holds
        // two slots.
        currentSlot.release();
        ext.setHomeLocation(slot);
      }
    }
    // Read again from the extension rather than returning slot, so the result is the reservation
    // after any switch.
    return ext.getReservation().getLocation();
  }

  private ILocation resolveDestination(com.miremex.engine.Agent triggered) {
    if (destinationType == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destintationType"));
    }
    switch (destinationType) {
      case DEST_NODE:
        return nodeDestination(triggered);
      case DEST_ATTRACTOR:
        return attractorDestination(triggered);
      case DEST_PATH:
        return pathDestination(triggered);
      case DEST_CONVEYOR:
        return conveyorDestination(triggered);
      case DEST_POSITION_ON_CONVEYOR:
        return positionOnConveyorDestination(triggered);
      case DEST_CONVEYOR_STATION:
        return conveyorStationDestination(triggered);
      case DEST_XYZ:
        return xyzDestination(triggered);
      default:
        throw error(Messages.ErrorMessage.UNSUPPORTED.format("destintation type"));
    }
  }

  private ILocation currentSlotLocation(com.miremex.engine.Agent transporter) {
    return TransporterExtension.ext(transporter).getReservation().getLocation();
  }

  /**
   * Converts the user's offset to a distance from the path start in meters. Negative offsets are
   * reported as an error. Counted from the end, offset 5 m on a 20 m path becomes 15 m from the
   * start.
   */
  private ILocation pathDestination(com.miremex.engine.Agent triggered) {
    Path path = destinationPath(triggered);
    if (path == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destintationPath"));
    }
    double offset = destinationPathOffset(triggered);
    if (offset < 0) {
      error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("destinationPathOffset", 0));
    }
    if (!destinationPathOffsetFromBeginning(triggered)) {
      offset = path.length(METER) - offset;
    }
    return new LocationPathOffset(path, offset, null);
  }

  private ILocation attractorDestination(com.miremex.engine.Agent triggered) {
    Attractor attractor = destinationAttractor(triggered);
    if (attractor == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAttractor"));
    }
    return new LocationAttractor(attractor);
  }

  private ILocation nodeDestination(com.miremex.engine.Agent triggered) {
    Node node = destinationNode(triggered);
    if (node == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationNode"));
    }
    return new LocationNode(node);
  }

  /**
   * Fallback order: the network or level chosen by destinationInNetwork, if the user returns one.
   * Otherwise the transporter's own network, then its level, and finally its space. A null user
   * network or level therefore does not raise an error.
   */
  private ILocation xyzDestination(com.miremex.engine.Agent triggered) {
    double x = destinationX(triggered);
    double y = destinationY(triggered);
    double z = destinationZ(triggered);
    Point point = new Point(x, y, z);
    if (destinationInNetwork(triggered)) {
      INetwork network = destinationNetwork(triggered);
      if (network != null) {
        return new LocationXYZ(network, point);
      }
    } else {
      Level level = destinationLevel(triggered);
      if (level != null) {
        return new LocationXYZ(level, point);
      }
    }
    if (triggered.getNetwork() != null) {
      return new LocationXYZ(triggered.getNetwork(), point);
    }
    if (triggered.getLevel() != null) {
      return new LocationXYZ(triggered.getLevel(), point);
    }
    return new LocationXYZ(triggered.getSpace(), point);
  }

  /**
   * Same conversion as pathDestination, but for a conveyor. The offset is requested in meters
   * through the unit-aware overload. An offset of 3 m from the end of a 12 m conveyor becomes 9 m
   * from its start.
   */
  private ILocation conveyorDestination(com.miremex.engine.Agent triggered) {
    ConveyorPath conveyor = destinationConveyor(triggered);
    if (conveyor == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationConveyor"));
    }
    double offset = destinationConveyorOffset(triggered, METER);
    if (offset < 0) {
      error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("destinationConveyorOffset", 0));
    }
    if (!destinationConveyorOffsetFromBeginning(triggered)) {
      offset = conveyor.length(METER) - offset;
    }
    return new LocationConveyorOffset(conveyor, offset);
  }

  private ILocation positionOnConveyorDestination(com.miremex.engine.Agent triggered) {
    PositionOnConveyor position = destinationPositionOnConveyor(triggered);
    if (position == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationPositionOnConveyor"));
    }
    // The stored position is read in meters and used as is, with no range check.
    double offset = position.getOffset(METER);
    return new LocationConveyorOffset(position.getConveyor(), offset);
  }

  private ILocation conveyorStationDestination(com.miremex.engine.Agent triggered) {
    ConveyorStation station = destinationConveyorStation(triggered);
    if (station == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationConveyorStation"));
    }
    // The target is placed half the station length before the station's offset. A station at 10 m
    // that is 4 m long gives a target at 8 m on its conveyor.
    double offset = station.getOffset(METER) - 0.5 * station.getLength(METER);
    return new LocationConveyorOffset(station.getConveyor(), offset);
  }

  /**
   * Maps the two user policies onto Release's wrap-up policy. A transporter that stays where it is
   * always gets a wrap-up, regardless of the return policy. For the moving policies, RP_EACH_TIME
   * means always and RP_IF_NO_OTHER_TASKS means only when no other task is queued.
   */
  private WrapUpPolicy wrapUpPolicyFor(com.miremex.engine.Agent transporter) {
    TransporterReleaseMovingPolicy mp = movingPolicy(transporter);
    if (mp == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("movingPolicy"));
    }
    switch (mp) {
      case MP_STAYS_WHERE_IT_IS:
        return WrapUpPolicy.WRAP_UP_ALWAYS;
      case MP_RETURNS_TO_HOME:
      case MP_RETURNS_TO_NEAREST_HOME:
      case MP_GO_TO:
        TransporterReleaseReturnPolicy rp = returnPolicy(transporter);
        if (rp == null) {
          error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("returnPolicy"));
        }
        switch (rp) {
          case RP_EACH_TIME:
            return WrapUpPolicy.WRAP_UP_ALWAYS;
          case RP_IF_NO_OTHER_TASKS:
            return WrapUpPolicy.WRAP_UP_IF_NO_TASKS;
          default:
            throw error(Messages.ErrorMessage.UNSUPPORTED.format("return policy"));
        }
      default:
        throw error(Messages.ErrorMessage.UNSUPPORTED.format("moving policy"));
    }
  }

  /**
   * Returns null for an item that holds no transporter. Otherwise it returns the pool that owns
   * the item's transporter.
   */
  private ResourcePool resourcePoolOf(com.miremex.engine.Agent item) {
    com.miremex.engine.Agent transporter = MaterialItemExtension.ext(item).getTransporter();
    if (transporter == null) {
      return null;
    } else {
      return transporter.ext(ResourceUnitExtension.class).resourcePool();
    }
  }

  /* Methods used for underlying Release block */

  /**
   * This method is called to find out what transporters are needed for the given agent
   * to pass through the block.
   *
   * @param theAgent
   *   the {@link com.miremex.engine.Agent}
   * @return The pools of the transporters to release.
   */
  private  ResourcePool[] resourcesOf(
      final Release<T> block,
      final T theAgent) {
    // Always exactly one pool, that of the item's own transporter. Release uses it because
    // configureRelease sets SPECIFIED_RESOURCES.
    return new ResourcePool[]{resourcePoolOf(theAgent)};
  }

  /**
   * This method is called to determine whether the transporter should go home after the task assigned by wrap up block or not.
   *
   * @return {@code true} if the transporter should go home after the task assigned by wrap up block, otherwise {@code false}
   */
  private  boolean shouldGoHome(
      final Release<T> block,
      final T theAgent,
      final com.miremex.engine.Agent transporter) {
    // Always false. The trip home is driven by the wrap-up flow wired in doCreate, not by Release
    // itself.
    return false;
  }

  /**
   * Wrap-up policy of the released transporter.
   */
  private  WrapUpPolicy wrapUpPolicyType(
      final Release<T> block,
      final T theAgent,
      final com.miremex.engine.Agent transporter) {
    return wrapUpPolicyFor(transporter);
  }

  /**
   * On exit action of this block.
   *
   * @param theAgent
   *   the {@link com.miremex.engine.Agent}
   */
  private  void handleExit(
      final Release<T> block,
      final T theAgent) {
    onExit(theAgent);
  }

  /* Methods used for underlying Free Space Send block */

  private void onFreeSpaceEnter(FreeSpaceSendTo_xjal<com.miremex.engine.Agent> block, com.miremex.engine.Agent transporter) {
    // Every transporter entering a send-to block is marked GOING_HOME, including those sent to a
    // user destination with MP_GO_TO.
    TransporterExtension.ext(transporter).setState(TransporterState.GOING_HOME);
  }

  /* Methods used for underlying Line Guided Send block */

  private void onLineGuidedEnter(LineGuidedSendTo_xjal<com.miremex.engine.Agent> block, com.miremex.engine.Agent transporter) {
    TransporterExtension.ext(transporter).setState(TransporterState.GOING_HOME);
  }

  /* Methods used for underlying Select output block */

  private  boolean isSeized(SelectOutput<T> selectOutput, T value) {
    com.miremex.engine.Agent transporter = MaterialItemExtension.ext(value).getTransporter();
    return transporter != null;
  }

  /* Methods used for underlying Plain Transfer */

  public PlainTransfer<com.miremex.engine.Agent> plainTransfer;

  /**
   * on exit false action of this select output block.
   *
   * @param theAgent
   *   the {@link com.miremex.engine.Agent}
   */
  private  void handleSeizeFalse(
      final SelectOutput<T> block,
      final T theAgent) {
    // Items without a transporter never enter Release. Both user callbacks are fired here, so
    // onEnter and onExit run once per item on either path.
    onEnter(theAgent);
    onExit(theAgent);
  }

  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient Retrieve retrieve;

  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient Store store;

  /**
   * Walks up from the owner. The result is non-null only when this block sits directly inside a
   * SeizeTransporter.
   */
  public  SeizeTransporter get_SeizeTransporter() {
    com.miremex.engine.Agent owner = getOwner();
    if (owner instanceof SeizeTransporter) {
      return (SeizeTransporter)owner;
    }
    return null;
  }

  /**
   * The direct owner is checked first, then the MoveByTransporter found through an owning
   * SeizeTransporter.
   */
  public  MoveByTransporter get_MoveByTransporter() {
    com.miremex.engine.Agent owner = getOwner();
    if (owner instanceof MoveByTransporter) {
      return (MoveByTransporter)owner;
    }
    SeizeTransporter owner1 = get_SeizeTransporter();
    if (owner1 != null) {
      MoveByTransporter result = owner1.get_MoveByTransporter();
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * Search order: direct owner, then through SeizeTransporter, then through MoveByTransporter. The
   * first non-null result wins.
   */
  public  Store get_Store() {
    com.miremex.engine.Agent owner = getOwner();
    if (owner instanceof Store) {
      return (Store)owner;
    }
    SeizeTransporter owner1 = get_SeizeTransporter();
    if (owner1 != null) {
      Store result = owner1.get_Store();
      if (result != null) {
        return result;
      }
    }
    MoveByTransporter owner2 = get_MoveByTransporter();
    if (owner2 != null) {
      Store result = owner2.get_Store();
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * Never checks the direct owner. It only looks through SeizeTransporter and then
   * MoveByTransporter.
   */
  public  Retrieve get_Retrieve() {
    SeizeTransporter owner = get_SeizeTransporter();
    if (owner != null) {
      Retrieve result = owner.get_Retrieve();
      if (result != null) {
        return result;
      }
    }
    MoveByTransporter owner2 = get_MoveByTransporter();
    if (owner2 != null) {
      Retrieve result = owner2.get_Retrieve();
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    final StringBuilder string = new StringBuilder();

    string.append(getFullName());
    string.append(": ");
    string.append("ReleaseTransporter\n");
    string.append("  In: ");
    string.append(in.count());
    string.append('\n');
    string.append("  Out: ");
    string.append(out.count());
    string.append('\n');

    return string.toString();
  }

  public Release<T> release;

  public ResourceTaskEnd<com.miremex.engine.Agent> taskEnd;

  public SelectOutput<com.miremex.engine.Agent> isMovingToHome;

  public SelectOutput<com.miremex.engine.Agent> selectOutput;

  public FreeSpaceSendTo_xjal<Agent> freeSpaceSendTo;

  public LineGuidedSendTo_xjal<Agent> lineGuidedSendTo;

  public SelectOutput<T> isTransporterSeized;

  @MireMexInternalCodegenAPI
  protected final static Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
  @MireMexInternalCodegenAPI
  protected final static Font _iconInfoIn_Font = _iconInfoOut_Font;

  @MireMexInternalCodegenAPI
  protected  static final int _iconInfoOut = 2;

  protected ShapeText iconInfoOut;

  @MireMexInternalCodegenAPI
  private  void updateInCount(final ShapeText it) {
    it.setX(41);
    it.setY(0);
    it.setText(in.count());
  } /* end updateInCount() */

  @MireMexInternalCodegenAPI
  protected  static final int _iconInfoIn = 3;

  protected ShapeText iconInfoIn;

  @MireMexInternalCodegenAPI
  private  void updateOutCount(final ShapeText it) {
    it.setX(-1);
    it.setY(0);
    it.setText(out.count());
  } /* end updateOutCount() */

  @MireMexInternalCodegenAPI
  protected  static final int _iconInfo = 4;

  protected ShapeGroup iconInfo;

  @MireMexInternalCodegenAPI
  private  void updateCountersVisibility(final ShapeGroup it) {
    it.setVisible(isCountersVisible());
  }

  @MireMexInternalCodegenAPI
  protected  static final int _rectangle = 5;

  protected ShapeRectangle rectangle;

  @MireMexInternalCodegenAPI
  private  void updateRectangleFill(final ShapeRectangle it) {
      // The block is highlighted while items are present at the input of isTransporterSeized.
      it.setFillColor(ConveyPresentationUtils.fillColor(isTransporterSeized.in.count() > 0));
  }

  @MireMexInternalCodegenAPI
  protected  final static double[] _polyline1_pointsDX_xjal() {return new double[] {0.0, 4.0, 8.0};}

  @MireMexInternalCodegenAPI
  protected  final static double[] _polyline1_pointsDY_xjal() {return new double[] {0.0, 4.0, 0.0};}

  @MireMexInternalCodegenAPI
  protected  final static double[] _polyline1_pointsDZ_xjal() {return new double[] {0.0, 0.0, 0.0};}

  @MireMexInternalCodegenAPI
  protected  static final int _polyline1 = 6;

  protected ShapePolyLine polyline1;

  @MireMexInternalCodegenAPI
  protected  static final int _oval = 7;

  protected ShapeOval oval;

  @MireMexInternalCodegenAPI
  protected  static final int _arc = 8;

  protected ShapeArc arc;

  @MireMexInternalCodegenAPI
  protected  static final int _arc1 = 9;

  protected ShapeArc arc1;

  @MireMexInternalCodegenAPI
  protected  static final int _iconOval3 = 10;

  protected ShapeOval iconOval3;

  @MireMexInternalCodegenAPI
  protected  final static double[] _polyline_pointsDX_xjal() {return new double[] {0.0, 0.0, 10.0, 10.0};}

  @MireMexInternalCodegenAPI
  protected  final static double[] _polyline_pointsDY_xjal() {return new double[] {0.0, 4.0, 4.0, 0.0};}

  @MireMexInternalCodegenAPI
  protected  final static double[] _polyline_pointsDZ_xjal() {return new double[] {0.0, 0.0, 0.0, 0.0};}

  @MireMexInternalCodegenAPI
  protected  static final int _polyline = 11;

  protected ShapePolyLine polyline;

  @MireMexInternalCodegenAPI
  protected  static final int _iconOval4 = 12;

  protected ShapeOval iconOval4;

  @MireMexInternalCodegenAPI
  protected  static final int _iconOval5 = 13;

  protected ShapeOval iconOval5;

  @MireMexInternalCodegenAPI
  protected  static final int _iconMnemonic = 14;

  protected ShapeGroup iconMnemonic;

  @MireMexInternalCodegenAPI
  protected  static final int _iconInfoButton = 15;

  protected ShapePolyLine iconInfoButton;

  @MireMexInternalCodegenAPI
  protected  final static double[] _iconInfoButton_pointsDX_xjal() {return new double[] {0.0, 10.0, 10.0};}

  @MireMexInternalCodegenAPI
  protected  final static double[] _iconInfoButton_pointsDY_xjal() {return new double[] {0.0, 10.0, 0.0};}

  @MireMexInternalCodegenAPI
  protected  final static double[] _iconInfoButton_pointsDZ_xjal() {return new double[] {0.0, 0.0, 0.0};}

  @MireMexInternalCodegenAPI
  private  void updatePolyFill(final ShapePolyLine it) {
    it.setFillColor(ConveyPresentationUtils.infoButtonColor);
  }

  @MireMexInternalCodegenAPI
  protected  static final int _iconInfoButtonLine = 16;

  protected ShapeLine iconInfoButtonLine;

  @MireMexInternalCodegenAPI
  private  void updateLineColor(final ShapeLine it) {
    it.setColor(ColorConstants.white);
  }

  @MireMexInternalCodegenAPI
  protected  static final int _iconClickSensor = 17;

  protected ShapePolyLine iconClickSensor;

  @MireMexInternalCodegenAPI
  protected  final static double[] _iconClickSensor_pointsDX_xjal() {return new double[] {0.0, 0.0, 38.0, 38.0, 30.0};}

  @MireMexInternalCodegenAPI
  protected  final static double[] _iconClickSensor_pointsDY_xjal() {return new double[] {0.0, 28.0, 28.0, 8.0, 0.0};}

  @MireMexInternalCodegenAPI
  protected  final static double[] _iconClickSensor_pointsDZ_xjal() {return new double[] {0.0, 0.0, 0.0, 0.0, 0.0};}

  @MireMexInternalCodegenAPI
  private void populateLevel1() {
    level1.addAll(new LevelElement[] {});
  }

  @MireMexInternalCodegenAPI
  protected  static final int _SHAPE_NEXT_ID_xjal = 18;

  @MireMexInternalCodegenAPI
  @Override
  public boolean onShapeClick(final int id, final int _shape_index, final double _x, final double _y) {
    switch(id) {
    case _iconInfoButton: {
      // Toggles the counters. Clicking the counters group itself only hides them.
      final ShapePolyLine it = iconInfoButton;
      /* counters */
      if(!isCountersVisible()) {
         setCountersVisible(true);
      }
      else {
         setCountersVisible(false);
      }
      break;
    }
    case _iconClickSensor: {
      final ShapePolyLine it = iconClickSensor;
      // Returning true consumes the click, so it is not passed further.
      return true; // Do nothing
    }
    case _rectangle: {
      final ShapeRectangle it = rectangle;
      return true; // Do nothing
    }
    case _iconInfo: {
      final ShapeGroup it = iconInfo;
      setCountersVisible(false);
      break;
    }
    default: {
      return super.onShapeClick(id, _shape_index, _x, _y);
    }
    }

    return false;
  } /* end onShapeClick(final int, final int, final double, final double) */

  private Level[] levels;

  protected  Level level1;

  @Override
  public Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private  void createShapes() {
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30, 0.0, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties() {
        updateInCount(this);
        super.updateDynamicProperties();
      }
    };

    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10, 0.0, 0, 0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
        updateOutCount(this);
        super.updateDynamicProperties();
      }
    };

    rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 180.0, -465.0, 0, 0, null, ColorConstants.purple, 40, 30, 10, 1, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateRectangleFill(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      @Override
      public boolean onClick(final double _x, final double _y) {
        return ReleaseTransporter.this.onShapeClick(_rectangle, 0, _x, _y);
      }

    };

    polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, 6, 5, 0, null, ColorConstants.white, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID);

    oval = new ShapeOval(SHAPE_DRAW_2D, true, -5,-9,0, 0, null, ColorConstants.white, 2,2,10,1,LINE_STYLE_SOLID);

    arc = new ShapeArc(SHAPE_DRAW_2D, true, -5,-9,0, 0,ColorConstants.white, null,5,5,10,0,Math.PI,Math.PI / 2,2,LINE_STYLE_SOLID);

    arc1 = new ShapeArc(SHAPE_DRAW_2D, true, -5,-9,0, 0,ColorConstants.white, null,8,8,10,0,Math.PI,Math.PI / 2,2,LINE_STYLE_SOLID);

    iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, 3,2,0, 0, null, ColorConstants.white, 2,2,10,1,LINE_STYLE_SOLID);

    polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -5, -6, 0, ColorConstants.white, null, 4, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);

    iconOval4 = new ShapeOval(SHAPE_DRAW_2D, true, -3,2,0, 0, null, ColorConstants.white, 2,2,10,1,LINE_STYLE_SOLID);

    iconOval5 = new ShapeOval(SHAPE_DRAW_2D, true, 14,-4,0, 0, null, ColorConstants.white, 2.5,2.5,10,1,LINE_STYLE_SOLID);

    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 210.0, -465.0, 0, null, ColorConstants.purple, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updatePolyFill(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      @Override
      public boolean onClick(final double _x, final double _y) {
        return ReleaseTransporter.this.onShapeClick(_iconInfoButton, 0, _x, _y);
      }

    };

    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 210.0, -465.0, 0, ColorConstants.white, 10, 10, 0, 1, 10, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateLineColor(this);
        super.updateDynamicProperties();
      }
    };

    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 181.0, -464.0, 0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean onClick(final double _x, final double _y) {
        return ReleaseTransporter.this.onShapeClick(_iconClickSensor, 0, _x, _y);
      }

    };
  }

  @MireMexInternalCodegenAPI
  private  void createIconGroups() {
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 180.0, -450.0, 0, 0, new Object[] {iconInfoOut, iconInfoIn}) {
      @Override
      public void updateDynamicProperties() {
        updateCountersVisibility(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      @Override
      public boolean onClick(final double _x, final double _y) {
        return ReleaseTransporter.this.onShapeClick(_iconInfo, 0, _x, _y);
      }

    };

    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 195.0, -446.0, 0, 0, new Object[] {polyline1, oval, arc, arc1, iconOval3, polyline, iconOval4, iconOval5});
  }

  @MireMexInternalCodegenAPI
  private  void finishCreate() {
  }

  private  void initLevels() {
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0., true, true);
    // This block's level is appended after the superclass levels. Shapes are created only after
    // level1 exists.
    levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1});
    createShapes();  /* Now this is the last part */
  }

  @MireMexInternalCodegenAPI
  @Override
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  @MireMexInternalCodegenAPI
  @Override
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    // The superclass must update the owner first, so refreshParentRefs sees the new one.
    super.onOwnerChanged_xjal();
    refreshParentRefs();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // The default constructor does not build the embedded blocks. This is the path that creates
    // them when that constructor was used.
    instantiateEmbedded();
  }

  @MireMexInternalCodegenAPI
  private  void instantiateEmbedded() {
    release = instantiate_release_xjal();
    taskEnd = instantiate_taskEnd_xjal();
    isMovingToHome = instantiate_isMovingToHome_xjal();
    selectOutput = instantiate_selectOutput_xjal();
    freeSpaceSendTo = instantiate_freeSpaceSendTo_xjal();
    lineGuidedSendTo = instantiate_lineGuidedSendTo_xjal();
    isTransporterSeized = instantiate_isTransporterSeized_xjal();
    plainTransfer = instantiate_plainTransfer_xjal();

    initLevels();
    refreshParentRefs();
  }

  @MireMexInternalCodegenAPI
  private  void refreshParentRefs() {
    // These cached parent links are transient references. They are recomputed after instantiation
    // and on every owner change, so they always follow the current owner.
    seizeTransporter = get_SeizeTransporter();
    store = get_Store();
    retrieve = get_Retrieve();
  }

  /**
   * Creates the block as an embedded object of the given owner.
   */
  public ReleaseTransporter(
      final Engine engine,
      final com.miremex.engine.Agent owner,
      final AgentList<? extends ReleaseTransporter> population) {
    super(engine, owner, population);
    instantiateEmbedded();
  }

  /**
   * Default constructor.
   */
  public
  ReleaseTransporter() {
  }

  /**
   * Creates the block with the given destination type; parameters are marked as set.
   */
  public
  ReleaseTransporter(
      final DestinationType destinationType) {
    super();
    // Parameters are marked as set before the destination type is stored.
    markParametersAreSet();
    this.destinationType = destinationType;
  }

  /**
   * Returns parameter values to the default ones.
   *
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    // The superclass defaults are restored first, then this block's destination type returns to
    // DEST_NODE.
    this.destinationType = _destinationType_DefaultValue_xjal();
  }

  /**
   * Sets value of parameter by its name.
   *
   * @param parameter The parameter name
   * @param value The value to set
   */
  @Override
  public boolean setParameter(String parameter, Object value, boolean fireAndNotOnChange) {
    switch (parameter) {
      case "destinationType":{
        // With fireAndNotOnChange false, the field is assigned directly and no change callbacks
        // fire. The value must be a DestinationType, or the cast throws.
        if (fireAndNotOnChange) {
          set_destinationType((DestinationType)value);
        } else {
          this.destinationType = (DestinationType)value;
        }
        return true;
      }
      default:
        return super.setParameter(parameter, value, fireAndNotOnChange);
    }
  }

  @Override
  public <T> T getParameter(String parameter) {
    switch (parameter) {
      case "destinationType":{
        return (T) destinationType;
      }
      default:
        return (T) super.getParameter(parameter);
    }
  }

  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;

  @Override
  public String[] getParameterNames() {
    // Built once from the superclass names plus "destinationType" and stored in a static field, so
    // all instances share the first result.
    String[] parameterNames = parameterNamesCache;
    if (parameterNames == null){
      List<String> superNames = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      superNames.add("destinationType");
      parameterNames = superNames.toArray(new String[superNames.size()]);
      parameterNamesCache = parameterNames;
    }
    return parameterNames;
  }

  @Override
  public  AgentList<? extends ReleaseTransporter> getPopulation() {
    return (AgentList<? extends ReleaseTransporter>)super.getPopulation();
  }

  @Override
  public  List<? extends ReleaseTransporter> agentsInRange(final double _range) {
    return (List<? extends ReleaseTransporter>)super.agentsInRange(_range);
  }

  @MireMexInternalCodegenAPI
  private  void prepareCreate() {
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(LoggingType type) {
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent obj) {
    return super.isEmbeddedAgentPresentationVisible(obj);
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    super.doCreate();
    prepareCreate();
    prepareSetup();

    Map usdCollections = (Map)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap());

    // The icon groups reference shapes made in createShapes during instantiation, so they must be
    // built before the icon is initialised below.
    createIconGroups();
    populateLevel1();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[] {level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

    prepareCreate();
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ReleaseTransporter.icon", "modelElementDescriptors"), true, true, new Object[] {iconInfo,rectangle,iconMnemonic,iconInfoButton,iconInfoButtonLine,iconClickSensor});
    icon.setIconOffsets(
      180.0, -460.);
    // Each embedded block is configured and given its speed before createAsEmbedded, so it is
    // created with these settings.
    configureRelease(release, (TableInput)null);
    applyReleaseSpeed(release, (TableInput)null);
    release.createAsEmbedded();
    configureTaskEnd(taskEnd, (TableInput)null);
    applyTaskEndSpeed(taskEnd, null);
    taskEnd.createAsEmbedded();
    configureIsMovingToHome(isMovingToHome, (TableInput)null);
    applyIsMovingToHomeSpeed(isMovingToHome, (TableInput)null);
    isMovingToHome.createAsEmbedded();
    configureSelectOutput(selectOutput, (TableInput)null);
    applySelectOutputSpeed(selectOutput, (TableInput)null);
    selectOutput.createAsEmbedded();
    configureFreeSpaceSendTo(freeSpaceSendTo, (TableInput)null);
    applyFreeSpaceSendToSpeed(freeSpaceSendTo, (TableInput)null);
    freeSpaceSendTo.createAsEmbedded();
    configureLineGuidedSendTo(lineGuidedSendTo, (TableInput)null);
    applyLineGuidedSendToSpeed(lineGuidedSendTo, (TableInput)null);
    lineGuidedSendTo.createAsEmbedded();
    configureIsTransporterSeized(isTransporterSeized, null);
    applyIsTransporterSeizedSpeed(isTransporterSeized, null);
    isTransporterSeized.createAsEmbedded();
    configurePlainTransfer(plainTransfer, null);
    applyPlainTransferSpeed(plainTransfer, null);
    plainTransfer.createAsEmbedded();

    // Wires the wrap-up flow. Transporters leaving Release through wrapUp go to isMovingToHome.
    // Those whose moving policy is MP_STAYS_WHERE_IT_IS go straight to taskEnd. The rest go
    // through selectOutput to a send-to block, which hands them to taskEnd on arrival. All ports
    // must be created (createAsEmbedded above) before they are connected here.
    isMovingToHome.in.connect(release.wrapUp);
    isMovingToHome.outF.connect(taskEnd.in);
    selectOutput.in.connect(isMovingToHome.outT);
    selectOutput.outF.connect(freeSpaceSendTo.in);
    freeSpaceSendTo.out.connect(taskEnd.in);
    lineGuidedSendTo.in.connect(selectOutput.outT);
    lineGuidedSendTo.out.connect(taskEnd.in);
    // Item flow: the block's input maps to isTransporterSeized. Items that hold a transporter pass
    // through Release. Items without one skip Release and go directly to plainTransfer. Both paths
    // merge in plainTransfer, whose output is the block's output.
    in.map(isTransporterSeized.in);
    isTransporterSeized.outT.connect(release.in);
    release.out.connect(plainTransfer.in);
    isTransporterSeized.outF.connect(plainTransfer.in);
    out.map(plainTransfer.out);
    setupInitialConditions_xjal(ReleaseTransporter.class);
    finishCreate();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    // Embedded blocks start only after this block's own start.
    super.doStart();
    release.startAsEmbedded();
    taskEnd.startAsEmbedded();
    isMovingToHome.startAsEmbedded();
    selectOutput.startAsEmbedded();
    freeSpaceSendTo.startAsEmbedded();
    lineGuidedSendTo.startAsEmbedded();
    isTransporterSeized.startAsEmbedded();
    plainTransfer.startAsEmbedded();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    prepareSetup();
  }

  @MireMexInternalCodegenAPI
  private  void prepareSetup() {
  }

  @MireMexInternalCodegenAPI
  @Override
  public  void onDestroy() {
    // Ports and embedded blocks are destroyed before the superclass.
    in.onDestroy();
    out.onDestroy();
    release.onDestroy();
    taskEnd.onDestroy();
    isMovingToHome.onDestroy();
    selectOutput.onDestroy();
    freeSpaceSendTo.onDestroy();
    lineGuidedSendTo.onDestroy();
    isTransporterSeized.onDestroy();
    plainTransfer.onDestroy();
    super.onDestroy();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doFinish() {
    super.doFinish();
    release.doFinish();
    taskEnd.doFinish();
    isMovingToHome.doFinish();
    selectOutput.doFinish();
    freeSpaceSendTo.doFinish();
    lineGuidedSendTo.doFinish();
    isTransporterSeized.doFinish();
    plainTransfer.doFinish();
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> result = super.getEmbeddedObjects();
    // The superclass may return null, so a fresh list is used. The embedded blocks are then
    // appended in creation order.
    if (result == null) {
      result = new LinkedList<>();
    }
    result.add(release);
    result.add(taskEnd);
    result.add(isMovingToHome);
    result.add(selectOutput);
    result.add(freeSpaceSendTo);
    result.add(lineGuidedSendTo);
    result.add(isTransporterSeized);
    result.add(plainTransfer);
    return result;
  }

  private  void configureRelease(final Release<T> it, final TableInput table) {
    // SPECIFIED_RESOURCES makes Release ask resources() which pools to release, which is
    // resourcesOf above.
    it.releaseMode = Release.SPECIFIED_RESOURCES;
    it.seizeBlocks = it._seizeBlocks_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private  void applyReleaseSpeed(final Release<T> it, final TableInput table) {
    it.setSpeed(10.0, MPS);
  }

  protected  Release<T> instantiate_release_xjal() {
    return new Release<T>(getEngine(), this, null) {
      public  ResourcePool[] resources(final T theAgent) {
        return resourcesOf(this, theAgent);
      }

      public  boolean movingGoHome(final T theAgent, final com.miremex.engine.Agent agent) {
        return shouldGoHome(this, theAgent, agent);
      }

      public  WrapUpPolicy wrapUpTaskPolicyType(final T theAgent, final com.miremex.engine.Agent agent) {
        return wrapUpPolicyType(this, theAgent, agent);
      }

      public  void onEnter(final T theAgent) {
        handleEnter(this, theAgent);
      }

      public  void onReleaseUnit(final T theAgent, final com.miremex.engine.Agent agent) {
        handleReleaseUnit(this, theAgent, agent);
      }

      public  void onExit(final T theAgent) {
        handleExit(this, theAgent);
      }

      public  void onWrapUpTerminated(final com.miremex.engine.Agent agent, final T theAgent) {
        handleWrapUpTerminated(this, agent, theAgent);
      }

    };
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> port) {
    if (port == in) return "in";
    if (port == out) return "out";
    return super.getNameOf(port);
  }

  @Override
  public String getNameOf(final com.miremex.engine.Agent agent) {
      // Matched by reference against the embedded block fields. Unknown agents fall back to the
      // superclass.
      if (agent == this.release) {
          return "release";
      }
      if (agent == this.taskEnd) {
          return "taskEnd";
      }
      if (agent == this.isMovingToHome) {
          return "isMovingToHome";
      }
      if (agent == this.selectOutput) {
          return "selectOutput";
      }
      if (agent == this.freeSpaceSendTo) {
          return "freeSpaceSendTo";
      }
      if (agent == this.lineGuidedSendTo) {
          return "lineGuidedSendTo";
      }
      if (agent == this.isTransporterSeized) {
          return "isTransporterSeized";
      }
      if (agent == this.plainTransfer) {
          return "plainTransfer";
      }
      return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(final com.miremex.engine.Agent agent) {
      return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(final AgentList<?> agentList) {
      return super.getNameOf(agentList);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(final AgentList<?> agentList) {
      return super.getAnimationSettingsOf(agentList);
  }

  protected  ResourceTaskEnd<com.miremex.engine.Agent> instantiate_taskEnd_xjal() {
    return new ResourceTaskEnd<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public  void onExit(final com.miremex.engine.Agent theAgent, final com.miremex.engine.Agent agent) {
        removeAgentOnExit(this, theAgent, agent);
      }

      public  void onRemove(final com.miremex.engine.Agent theAgent) {
        removeAgent(this, theAgent);
      }

    };
  }

  @MireMexInternalCodegenAPI
  private  void applyTaskEndSpeed(final ResourceTaskEnd<Agent> it, final TableInput table) {
    it.setSpeed(10.0, MPS);
  }

  private  void configureTaskEnd(final ResourceTaskEnd<Agent> it, final TableInput table) {
  }

  protected  SelectOutput<com.miremex.engine.Agent> instantiate_isMovingToHome_xjal() {
    return new SelectOutput<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public  boolean condition(final com.miremex.engine.Agent theAgent) {
        return isMovingPolicyEnabled(this, theAgent);
      }

    };
  }

  @MireMexInternalCodegenAPI
  private  void applyIsMovingToHomeSpeed(final SelectOutput<Agent> it, final TableInput table) {
    it.setSpeed(10.0, MPS);
  }

  private  void configureIsMovingToHome(final SelectOutput<Agent> it, final TableInput table) {
    // The condition is deterministic rather than a probability. The same setting is used for
    // selectOutput and isTransporterSeized.
    it.conditionIsProbabilistic = false;
    it.choiceIsVolatile = true;
  }

  private  boolean isMovingPolicyEnabled(final SelectOutput<com.miremex.engine.Agent> sOut, final com.miremex.engine.Agent theAgent) {
    // Transporters that stay where they are leave through the false port straight to taskEnd.
    return movingPolicy(theAgent) != MP_STAYS_WHERE_IT_IS;
  }

  protected  SelectOutput<com.miremex.engine.Agent> instantiate_selectOutput_xjal() {
    return new SelectOutput<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public  boolean condition(final com.miremex.engine.Agent theAgent) {
        return isPathGuided(this, theAgent);
      }

    };
  }

  @MireMexInternalCodegenAPI
  private  void applySelectOutputSpeed(final SelectOutput<Agent> it, final TableInput table) {
  }

  private  void configureSelectOutput(final SelectOutput<Agent> it, final TableInput table) {
    it.conditionIsProbabilistic = false;
    it.choiceIsVolatile = true;
  }

  protected  FreeSpaceSendTo_xjal<Agent> instantiate_freeSpaceSendTo_xjal() {
    return new FreeSpaceSendTo_xjal<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      public  ILocation targetLocation(final com.miremex.engine.Agent theAgent) {
        return freeSpaceTargetLocation(this, theAgent);
      }

      public  void onEnter(final com.miremex.engine.Agent theAgent) {
        onFreeSpaceEnter(this, theAgent);
      }

      public  void onExit(final com.miremex.engine.Agent theAgent) {
        onFreeSpaceExit(this, theAgent);
      }

    };
  }

  @MireMexInternalCodegenAPI
  private  void applyFreeSpaceSendToSpeed(final FreeSpaceSendTo_xjal<Agent> it, final TableInput table) {
  }

  private  void configureFreeSpaceSendTo(final FreeSpaceSendTo_xjal<Agent> it, final TableInput table) {
  }

  /**
   * The fleet is told about the arrival before the transporter becomes IDLE again. The same order
   * is used for line-guided exits.
   */
  private  void onFreeSpaceExit(FreeSpaceSendTo_xjal<com.miremex.engine.Agent> free, com.miremex.engine.Agent item) {
    TransporterExtension theAgent = TransporterExtension.ext(item);
    theAgent.getFleet().onDestinationReached(item);
    theAgent.setState(TransporterState.IDLE);
  }

  protected  LineGuidedSendTo_xjal<Agent> instantiate_lineGuidedSendTo_xjal() {
    return new LineGuidedSendTo_xjal<Agent>(getEngine(), this, null) {
      public  ILocation targetLocation(final com.miremex.engine.Agent theAgent) {
        return lineGuidedTargetLocation(this, theAgent);
      }

      public  void onEnter(final com.miremex.engine.Agent theAgent) {
        onLineGuidedEnter(this, theAgent);
      }

      public  void onExit(final com.miremex.engine.Agent theAgent) {
        onLineGuidedExit(this, theAgent);
      }

      public  void onTargetReach(final com.miremex.engine.Agent theAgent) {
        onLineGuidedTargetReach(this, theAgent);
      }

    };
  }

  @MireMexInternalCodegenAPI
  private  void applyLineGuidedSendToSpeed(final LineGuidedSendTo_xjal<Agent> it, final TableInput table) {
  }

  private  void configureLineGuidedSendTo(final LineGuidedSendTo_xjal<Agent> it, final TableInput table) {
  }

  /**
   * Target of {@link ReleaseTransporter#lineGuidedSendTo}: the moving location resolved on the transporter's network.
   */
  private  ILocation lineGuidedTargetLocation(LineGuidedSendTo_xjal<com.miremex.engine.Agent> movingToTargetLocation, com.miremex.engine.Agent theAgent) {
    return networkPathLocation(theAgent);
  }

  private  void onLineGuidedExit(LineGuidedSendTo_xjal<com.miremex.engine.Agent> lineGuided, com.miremex.engine.Agent item) {
    TransporterExtension theAgent = TransporterExtension.ext(item);
    theAgent.getFleet().onDestinationReached(item);
    theAgent.setState(TransporterState.IDLE);
  }

  private  void onLineGuidedTargetReach(LineGuidedSendTo_xjal<com.miremex.engine.Agent> lineGuided, com.miremex.engine.Agent item) {
    // Reaching the target consumes the cached location. If the target was a node whose point
    // carries a rotation, the transporter is turned to it. A NaN rotation means none is set, and
    // the current heading is kept.
    ILocation removed = locations.remove(item);
    if (removed != null && removed instanceof LocationNode) {
      Point point = ((LocationNode)removed).getPoint();
      if (point instanceof Position && !Double.isNaN(((Position)point).rotation)) {
        item.setRotation(((Position)point).rotation);
      }
    }
  }

  protected  SelectOutput<T> instantiate_isTransporterSeized_xjal() {
    return new SelectOutput<T>(getEngine(), this, null) {
      public  boolean condition(final T value) {
        return isSeized(this, value);
      }

      public  void onExitFalse(final T value) {
        handleSeizeFalse(this, value);
      }

    };
  }

  @MireMexInternalCodegenAPI
  private  void applyIsTransporterSeizedSpeed(final SelectOutput<T> it, final TableInput table) {
  }

  private  void configureIsTransporterSeized(final SelectOutput<T> it, final TableInput table) {
    it.conditionIsProbabilistic = false;
    it.choiceIsVolatile = true;
  }

  protected  PlainTransfer<com.miremex.engine.Agent> instantiate_plainTransfer_xjal() {
    return new PlainTransfer<Agent>(getEngine(), this, null);
  }

  @MireMexInternalCodegenAPI
  private  void applyPlainTransferSpeed(final PlainTransfer<Agent> it, final TableInput table) {
  }

  private  void configurePlainTransfer(final PlainTransfer<Agent> it, final TableInput table) {
  }

  /**
   * Handles action on enter for particular agent
   *
   * @param theAgent
   *   the {@link com.miremex.engine.Agent}
   */
  private  void handleEnter(
      final Release<T> block,
      final T theAgent) {
    // The transporter is not null here, because isTransporterSeized lets only items that hold a
    // transporter reach Release. It is marked IDLE before the user's onEnter runs.
    TransporterExtension.ext(MaterialItemExtension.ext(theAgent).getTransporter()).setState(TransporterState.IDLE);
    onEnter(theAgent);
  }

  /**
   * Handles action on release transporter for particular agent
   *
   * @param theAgent
   *   the {@link com.miremex.engine.Agent}
   */
  private  void handleReleaseUnit(
      final Release<T> block,
      final T theAgent,
      final com.miremex.engine.Agent agent) {
    // Only applies while the transporter's fleet is blocked. With a moving policy and
    // RP_EACH_TIME, the fleet schedules the return. Otherwise the wrap-up task that this Release
    // block queued for the transporter is removed, so it does not wait on a return trip.
    if (TransporterExtension.ext(agent).isFleetBlocked()) {
      if (movingPolicy(agent) != MP_STAYS_WHERE_IT_IS && returnPolicy(agent) == RP_EACH_TIME)
      {
        agent.ext(TransporterExtension.class).getFleet().scheduleReturn(agent);
      } else {
        // Drop the wrap-up task created by this release block
        ResourceUnitExtension resourceUnit = agent.ext(ResourceUnitExtension.class);
        // The intersection cast makes the lambda serializable, which lets the predicate be stored
        // with the unit's state. It matches only wrap-up tasks created by this block's own
        // Release, so tasks from other release blocks stay queued.
        ResourceUnitTask unitTask = resourceUnit.findTask((Predicate<ResourceUnitTask> & Serializable)task ->
            task instanceof ResourceUnitWrapUpTask && ((ResourceUnitWrapUpTask)task).getReleaseBlock() == block);
        if (unitTask != null) {
          resourceUnit.removeTask(unitTask);
        }
      }
    }
    // Fires for every released transporter, whether or not the wrap-up task was changed above.
    onReleaseTransporter(theAgent, agent);
  }

  /**
   * Handles action on when wrap up is over for particular agent
   *
   * @param theAgent
   *   the {@link com.miremex.engine.Agent}
   */
  private  void handleWrapUpTerminated(
      final Release<T> block,
      final com.miremex.engine.Agent transporter,
      final T theAgent) {
    // A transporter already picked up by another task keeps its state. Only one with no current
    // task is set back to IDLE.
    if (transporter != null) {
      ResourceUnitExtension transporterUnitExt = transporter.ext(ResourceUnitExtension.class);
      ResourceUnitTask currentTask = transporterUnitExt.currentTask();
      if (currentTask == null) {
        TransporterExtension.ext(transporter).setState(TransporterState.IDLE);
      }
    }
  }

}
