package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;
import com.miremex.libraries.modules.rack_system_module.BayPointer;
import com.miremex.libraries.modules.rack_system_module.CellPointer;
import com.miremex.libraries.modules.rack_system_module.RackBayQueue;
import com.miremex.libraries.modules.rack_system_module.RackItemExtension;
import com.miremex.libraries.modules.rack_system_module.RackModuleHelper;
import com.miremex.libraries.modules.rack_system_module.RackRemoveInternal;
import com.miremex.libraries.modules.rack_system_module.StorageController;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourceSelectionMode;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Flowchart block that takes an agent out of its rack storage cell. It optionally seizes a
 * resource pool unit or a transporter, and keeps per-agent state between the callbacks of its
 * inner blocks.
 */
public class Retrieve<T extends Agent> extends MHLBlock_xjal {

  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  // region Variables
  private boolean resourceChoiceDone;
  private boolean transporterChoiceDone;
  // endregion

  // region Parameters
  //--------------------------------------------------------

  public static final RackResourceType RESOURCE_PML = RackResourceType.RESOURCE_PML;
  public static final RackResourceType RESOURCE_TRANSPORTER = RackResourceType.RESOURCE_TRANSPORTER;
  public RackResourceType resourceType;

  public boolean retrieveFromDeepPosition;

  public static final TakeAgentFrom TAKE_FROM_AISLE = TakeAgentFrom.TAKE_FROM_AISLE;
  public TakeAgentFrom takeAgentFrom;

  /**
   * Holds per-agent state for registered agents, in insertion order.
   */
  private LinkedHashMap<T, AgentState> agentStates = new LinkedHashMap<>();
  /**
   * Each constructor sets exactly one destination kind and its matching fields. Fields for other
   * kinds stay null, so readers must check type first.
   */
  private static class Destination implements Serializable {
    private DestinationType type;
    private INode node;
    private Attractor attractor;
    private ResourcePool resourcePool;
    private Agent agent;
    private Point point;
    Destination(INode node) {
      this.node = node;
      type = DestinationType.DEST_NODE;
    }
    Destination(Attractor attractor) {
      this.attractor = attractor;
      type = DestinationType.DEST_ATTRACTOR;
    }
    Destination(ResourcePool resourcePool) {
      this.resourcePool = resourcePool;
      type = DestinationType.DEST_RESOURCE;
    }
    Destination(Agent agent) {
      this.agent = agent;
      type = DestinationType.DEST_AGENT;
    }
    Destination(Point point) {
      this.point = point;
      type = DestinationType.DEST_XYZ;
    }
    Destination(INode node, Point point) {
      this.node = node;
      this.point = point;
      type = DestinationType.DEST_NODE_XYZ;
    }
  }
  //endregion Parameters - end

  @MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors29 = createElementDescriptors(Retrieve.class);

  public Release<T> release;
  public Seize<T> seize;

  public SelectOutputOut<T> transporterSeize;
  public SelectOutputOut<T> resourceSeize;
  public SelectOutputOut<T> withoutResource;

  public SelectOutputOut<T> transporterRelease;
  public SelectOutputOut<T> resourceRelease;

  protected Level level;
  private Level[] levels;

  // region Logic
  //---------------------------------------------------------------------------------------------
  // Internal logic
  //---------------------------------------------------------------------------------------------

  private double moveByTransporterDestinationY(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return Y coordinate of the destination position
    return destinationYTransporter(agent, transporter);
  }

  private double moveByTransporterDestinationZ(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return Z coordinate of the destination position
    return destinationZTransporter(agent, transporter);
  }

  private boolean moveByTransporterDestinationInNetwork(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return true if the destination position is located in a network
    return destinationInNetworkTransporter(agent, transporter);
  }

  private INetwork moveByTransporterDestinationNetwork(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return network containing the destination position
    return destinationNetworkTransporter(agent, transporter);
  }

  private Level moveByTransporterDestinationLevel(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination floor level
    return destinationLevelTransporter(agent, transporter);
  }

  private double moveByTransporterUnloadingTime(final MoveByTransporter<T> _this, final T agent) {
    // Return time of item unloading by transporter
    return transporterUnloadingTime(agent, SECOND);
  }

  private ReleaseTransporter.TransporterReleaseMovingPolicy moveByTransporterReleaseMovingPolicy(final MoveByTransporter<T> _this, final Agent agent) {
    // Return policy of moving after the transport is released
    return transporterReleaseMovingPolicy(agent);
  }

  private Path moveByTransporterReleaseDestinationPath(final MoveByTransporter<T> _this, final Agent agent) {
    // Return destination path where the transporter should be positioned after releasing
    return transporterReleaseDestinationPath(agent);
  }

  private boolean moveByTransporterReleaseDestinationPathOffsetFromBeginning(final MoveByTransporter<T> _this, final Agent agent) {
    // Return true if the position offset should be calculated from the beginning of the destination path
    return transporterReleaseDestinationPathOffsetFromBeginning(agent);
  }

  private double moveByTransporterReleaseDestinationPathOffset(final MoveByTransporter<T> _this, final Agent agent) {
    // Return position offset from the beginning, or from the end of the destination path where the transporter should be positioned after releasing
    return transporterReleaseDestinationPathOffset(agent, METER);
  }

  private Attractor moveByTransporterReleaseDestinationAttractor(final MoveByTransporter<T> _this, final Agent agent) {
    // Return destination attractor where the transporter should be positioned after releasing
    return transporterReleaseDestinationAttractor(agent);
  }

  private Node moveByTransporterReleaseDestinationNode(final MoveByTransporter<T> _this, final Agent agent) {
    // Return destination node where the transporter should be positioned after releasing
    return transporterReleaseDestinationNode(agent);
  }

  private ConveyorPath moveByTransporterReleaseDestinationConveyor(final MoveByTransporter<T> _this, final Agent agent) {
    // Return destination conveyor where the transporter should be positioned after releasing
    return transporterReleaseDestinationConveyor(agent);
  }

  private boolean moveByTransporterReleaseDestinationConveyorOffsetFromBeginning(final MoveByTransporter<T> _this, final Agent agent) {
    // Return true if position offset should be calculated from the beginning of the destination conveyor
    return transporterReleaseDestinationConveyorOffsetFromBeginning(agent);
  }

  private double moveByTransporterReleaseDestinationConveyorOffset(final MoveByTransporter<T> _this, final Agent agent) {
    // Return position offset from the beginning, or from the end of the destination conveyor where the transporter should be positioned after releasing
    return transporterReleaseDestinationConveyorOffset(agent, METER);
  }

  private PositionOnConveyor moveByTransporterReleaseDestinationPositionOnConveyor(final MoveByTransporter<T> _this, final Agent agent) {
    // Return position on conveyor where the transporter should be positioned after releasing
    return transporterReleaseDestinationPositionOnConveyor(agent);
  }

  private ConveyorStation moveByTransporterReleaseDestinationConveyorStation(final MoveByTransporter<T> _this, final Agent agent) {
    // Return conveyor station where the transporter should be positioned after releasing
    return transporterReleaseDestinationConveyorStation(agent);
  }

  private double moveByTransporterReleaseDestinationX(final MoveByTransporter<T> _this, final Agent agent) {
    // Return XYZ coordinates of the destination position where the transporter should be positioned after releasing
    return transporterReleaseDestinationX(agent);
  }

  private double moveByTransporterReleaseDestinationY(final MoveByTransporter<T> _this, final Agent agent) {
    // Return XYZ coordinates of the destination position where the transporter should be positioned after releasing
    return transporterReleaseDestinationY(agent);
  }

  private double moveByTransporterReleaseDestinationZ(final MoveByTransporter<T> _this, final Agent agent) {
    // Return XYZ coordinates of the destination position where the transporter should be positioned after releasing
    return transporterReleaseDestinationZ(agent);
  }

  private boolean moveByTransporterReleaseDestinationInNetwork(final MoveByTransporter<T> _this, final Agent agent) {
    // Return true if the destination position is located in a network
    return transporterReleaseDestinationInNetwork(agent);
  }

  private INetwork moveByTransporterReleaseDestinationNetwork(final MoveByTransporter<T> _this, final Agent agent) {
    // Return network containing the destination position
    return transporterReleaseDestinationNetwork(agent);
  }

  private Level moveByTransporterReleaseDestinationLevel(final MoveByTransporter<T> _this, final Agent agent) {
    // Return destination floor level
    return transporterReleaseDestinationLevel(agent);
  }

  private ReleaseTransporter.TransporterReleaseReturnPolicy moveByTransporterReleaseReturnPolicy(final MoveByTransporter<T> _this, final Agent agent) {
    // Return policy of returning transport to its original position after releasing
    return transporterReleaseReturnPolicy(agent);
  }

  private void moveByTransporterRemove(final MoveByTransporter<T> _this, final T agent) {
    onRemove(agent);
  }

  private void moveByTransporterRelease(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // The seized resource is cleared before onReleaseTransporter runs, so the callback already
    // sees the item as unheld.
    RackItemExtension.ext(agent).setSeizedResource(null);
    onReleaseTransporter(agent, transporter);
  }

  private void moveByTransporterUnloadingStart(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Called at the beginning of the item unloading by transporter
    onUnloadingStart(agent, transporter);
  }

  private void moveByTransporterUnloadingFinish(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Called when item unloading by transporter is finished
    onUnloadingFinished(agent, transporter);
  }

  private ResourcePool[][] seizeResourcePools(final Seize<T> _this, final T agent) {
    // Return resource pool to seize from
    return new ResourcePool[][]{{getAgentState(agent).resourcePool}};
  }

  private boolean seizeAllowed(final Seize<T> _this, final T agent, final Agent resource) {
    // Condition to define whether seize should be performed immediately
    return true;
  }

  private double seizeTargetX(final Seize<T> _this, final T agent, final Agent resource) {
    // Return 'x' destination where transport object has to be moved after seizing
    return getAgentState(agent).retrievedPosition.x;
  }

  private double seizeTargetY(final Seize<T> _this, final T agent, final Agent resource) {
    // Return 'y' destination where transport object has to be moved after seizing
    return getAgentState(agent).retrievedPosition.y;
  }

  private double seizeTargetZ(final Seize<T> _this, final T agent, final Agent resource) {
    // Return 'z' destination where transport object has to be moved after seizing
    return getAgentState(agent).retrievedPosition.z;
  }

  private double seizePriority(final Seize<T> _this, final T agent) {
    // Return the priority of the agents waiting for resources
    return priority(agent);
  }

  private boolean seizeMayPreemptOtherTasks(final Seize<T> _this, final T agent) {
    // Return true if resource task can preempt other tasks of the same resource
    return taskMayPreemptOtherTasks(agent);
  }

  private TaskPreemptionPolicy seizePreemptionPolicy(final Seize<T> _this, final T agent) {
    // Return the preemption policy of the resource task
    return resourceTaskPreemptionPolicy(agent);
  }

  private boolean seizeChoiceCondition(final Seize<T> _this, final T agent, final Agent selected, final ResourcePool resourcePool) {
    // Return true if resource can be seized
    return resourceChoiceCondition(agent, selected, resourcePool);
  }

  private ResourceSelectionMode seizeSelectionMode(final Seize<T> _this, final T agent, final ResourcePool resourcePool) {
    // Return resource selection mode
    return resourceSelectionMode(agent, resourcePool);
  }

  private double seizeRating(final Seize<T> _this, final Agent agent, final T resource) {
    // Return resource rating - used to select the resources for seizing
    return resourceRating(agent, resource);
  }

  private boolean seizeComparison(final Seize<T> _this, final Agent o1, final Agent o2, final T target) {
    // Return true if first rated resource is better than second rated
    return resourceComparison(o1, o2, target);
  }

  private Release seizeRelease(final Seize<T> _this, final T agent, final Agent resource) {
    // Return the Release block for the seized resources
    return release;
  }

  private void seizeStart(final Seize<T> _this, final T agent, final Agent resource) {
    RackItemExtension.ext(agent).setSeizedResource(resource);
    onSeizeResource(agent, resource);
    // The agent's current speed is parked in retrieveTime before the next line overwrites it with
    // the resource speed. Swapping these two lines would store the resource speed and lose the
    // agent's own value.
    getAgentState(agent).retrieveTime = agent.getSpeed();
    agent.setSpeed(resource.getSpeed());
  }

  private void seizeResourceArrived(final Seize<T> _this, final T agent, final Agent resource) {
    // Called when the resource arrives at the agent
    onResourceArrived(agent, resource);
  }

  private void seizeRemove(final Seize<T> _this, final T agent) {
    onRemove(agent);
  }

  private void seizeTaskSuspended(final Seize<T> _this, final T agent, final Agent resource) {
    // While the task is suspended, the item records no seized resource. seizeTaskResumed sets it
    // back, so rackRemoveStart only sees a resource that currently holds the task.
    RackItemExtension.ext(agent).setSeizedResource(null);
    onTaskSuspendedResource(agent, resource);
  }

  private void seizeTaskResumed(final Seize<T> _this, final T agent, final Agent resource) {
    RackItemExtension.ext(agent).setSeizedResource(resource);
    onTaskResumedResource(agent, resource);
  }

  private void seizeCraneRemove(final SeizeCrane<T> _this, final T agent) {
    onRemove(agent);
  }

  private double moveByCraneTargetX(final MoveByCrane<T> _this, final T agent) {
    // Only a Destination built with a Point (DEST_XYZ or DEST_NODE_XYZ) has point set. Every other
    // kind leaves it null.
    return getAgentState(agent).destination.point.x;
  }

  private double moveByCraneTargetY(final MoveByCrane<T> _this, final T agent) {
    return getAgentState(agent).destination.point.y;
  }

  private double moveByCraneTargetZ(final MoveByCrane<T> _this, final T agent) {
    return getAgentState(agent).destination.point.z;
  }

  private void moveByCraneRemove(final MoveByCrane<T> _this, final T agent) {
    onRemove(agent);
  }

  private void rackRemoveStart(final RackRemoveInternal _this, final Agent agent) {
    AgentState s = getAgentState((T)agent);
    final CellPointer cp = s.cellPointer;
    final Agent resource = RackItemExtension.ext(agent).getSeizedResource();
    if (resource != null) {
      // From here until outputReleaseCannotBePreempted clears the flag, the seized unit cannot be
      // preempted. The item can therefore not lose its carrier halfway through leaving the cell.
      resource.ext(ResourceUnitExtension.class).setCannotBePreempted(true);
    }
    // In free space navigation the resource is placed at the slot entrance, adjusted for its
    // length. Otherwise it goes to the position stored in retrievedPosition. Without a seized
    // resource, nothing is moved.
    if(resource != null && s.isFreeSpaceNavigation()) {
      StorageController manager = getStorageController(cp.getStorage());
      resource.setPosition(manager.getLengthAdjustedSlotEntrance(cp.getUnit(), cp.getBay(), resource,false));
    } else if(resource != null) {
      resource.setPosition(s.retrievedPosition);
    }
    // This must run before onRetrievalStart, because that callback receives s.aisleDistance as
    // computed here.
    s.computeAisleDistance(agent);
    if(takeAgentFrom == TAKE_FROM_AISLE) {
      StorageCell cell = s.cellPointer.getStorage().getCell(s.cellPointer.getUnit(), s.cellPointer.getBay(), s.cellPointer.getLevel(), s.cellPointer.getDepth());
      // onRetrievalStart is called only when items are taken from the aisle. It receives the
      // distance computed just above and the exact storage cell.
      onRetrievalStart((T)agent,  resource, s.aisleDistance, cell);
    }
    if (resource != null) {
      // The resource's automatic horizontal rotation setting is saved in taken and switched off
      // for the removal. rackRemoveFinish writes taken back, so both methods must see the same
      // seized resource.
      s.taken = resource.isAutomaticHorizontalRotation();
      resource.setAutomaticHorizontalRotation(false);
    }
  }

  private void rackRemoveFinish(final RackRemoveInternal _this, final Agent agent) {
    AgentState s = getAgentState((T)agent);
    CellPointer cp = s.cellPointer;
    final Agent resource = ((RackItemExtension)agent.ext(RackItemExtension.class)).getSeizedResource();
    // fleet is set only when resourceType is RESOURCE_TRANSPORTER (see registerAgent). This
    // release pairs with acquireTransporter in delayTransporterEnter. The level here is taken from
    // the storage, while acquire used the transporter's own level.
    if(getAgentState((T)agent).fleet != null) {
      Level level = cp.getStorage().getLevel();
      getSettings().getLevelSettings(level).releaseTransporter(resource);
    }
    // An aisleDistance of -1 means no aisle distance applies. Only with a real distance is the
    // agent moved to positionOf(agent) at the end of removal.
    if(getAgentState((T)agent).aisleDistance != -1) {
      agent.setPosition(positionOf(agent));
    }
    if(takeAgentFrom == TAKE_FROM_AISLE) {
      // This is called only in the aisle mode, matching the onRetrievalStart call in
      // rackRemoveStart.
      onRetrievalFinished((T)agent);
    }
    if (resource != null) {
      resource.setAutomaticHorizontalRotation(s.taken);
    }
  }

  private Boolean rackRemoveHasPosition(final RackRemoveInternal _this, final Agent agent) {
    return getAgentState((T)agent).isFreeSpaceNavigation();
  }

  private double rackRemoveLowering(final RackRemoveInternal _this, final Agent agent) {
    return getAgentState((T)agent).aisleDistance;
  }

  private double rackRemoveLoweringSpeed(final RackRemoveInternal _this, final Agent agent, final Agent resource) {
    // Lowering speed is returned in meters per second.
    return loweringSpeed(agent, resource, SpeedUnits.MPS);
  }

  /**
   * Any type other than PML, including the transporter type, makes this condition true.
   */
  private boolean outputIsNotPml(final SelectOutput<Agent> _this, final Agent agent) {
    // Return true if resourceType is not equal to RESOURCE_PML
    return resourceType != RESOURCE_PML;
  }

  private SelectOutputOut outputSeizeTarget(final SelectOutputIn<T> _this, final T agent) {
    return selectSeizeOutput(agent);
  }

  private SelectOutputOut outputReleaseTarget(final SelectOutputIn<T> _this, final T agent) {
    return selectReleaseOutput(agent);
  }

  private void outputReleaseCannotBePreempted(final SelectOutputIn<T> _this, final T agent) {
    final Agent resource = RackItemExtension.ext(agent).getSeizedResource();
    if (resource != null) {
      // This undoes the setCannotBePreempted(true) from rackRemoveStart. An agent that reaches
      // release without a seized resource has nothing to reset.
      resource.ext(ResourceUnitExtension.class).setCannotBePreempted(false);
    }
  }

  private BayPointer queueBay(final RackBayQueue _this, final Agent agent) {
    // Agents are queued per bay of the cell they occupy, so retrievals from different bays do not
    // wait on each other.
    return getAgentState((T)agent).cellPointer.slot().bay();
  }

  private void queueAccessRetrieve(final RackBayQueue _this, final Agent agent, final BayPointer bay) {
    RackItemExtension rack = RackItemExtension.ext(agent);
    StorageController manager = getStorageController(rack.getStorage());
    // When retrieveFromDeepPosition is true, the accessibility check is skipped, so items behind
    // others can be taken. Otherwise the cell is highlighted before the error is raised, so the
    // blocking cell can be seen.
    boolean accessible = retrieveFromDeepPosition || manager.isAccessibleToRetrieve(rack);
    if (!accessible) {
      CellPointer cell = rack.getCurrentCell();
      RackModuleHelper.highlightCell(cell);
      error(MaterialHandlingMessages.ErrorMessage.CELL_IS_NOT_ACCESSIBLE_REMOVE.format(cell, agent));
    }
    manager.onBayAccessRetrieving(rack);
  }

  private void queueRemove(final RackBayQueue _this, final Agent agent) {
    onRemove((T)agent);
  }

  /**
   * The delay is zero, so the block serves only to run delayEnter at the moment of entry.
   */
  private double delayTime2(final Delay<T> _this, final T agent) {
    return 0;
  }

  private void delayEnter(final Delay<T> _this, final T agent, final double t) {
    // The agent's state is created here on entry. Every later getAgentState call for this agent
    // depends on this registration having happened first.
    registerAgent(agent);
    AgentState s = getAgentState(agent);
    onEnter(agent, s.cellPointer.getStorage().getCell(s.cellPointer.getUnit(), s.cellPointer.getBay(), s.cellPointer.getLevel(), s.cellPointer.getDepth()));
  }

  private void delayRemove(final Delay<T> _this, final T agent) {
    onRemove(agent);
  }

  private Path destinationPathForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination path where the transporter should move
    return destinationPathTransporter(agent, transporter);
  }

  private boolean destinationPathOffsetFromBeginningForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return true if position offset should be calculated from the beginning of the destination path
    return destinationPathOffsetFromBeginningTransporter(agent, transporter);
  }

  private double destinationPathOffsetForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return position offset from the beginning, or from the end of the destination path where the transporter should move
    return destinationPathOffsetTransporter(agent, transporter, METER);
  }

  private Attractor destinationAttractorForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination attractor where the transporter should move
    return destinationAttractorTransporter(agent, transporter);
  }

  private Node destinationNodeForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination node where the transporter should move
    return destinationNodeTransporter(agent, transporter);
  }

  private ConveyorPath destinationConveyorForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination conveyor where the transporter should move
    return destinationConveyorTransporter(agent, transporter);
  }

  private boolean destinationConveyorOffsetFromBeginningForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return true if position offset should be calculated from the beginning of the destination conveyor
    return destinationConveyorOffsetFromBeginningTransporter(agent, transporter);
  }

  private double destinationConveyorOffsetForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return position offset from the beginning, or from the end of the destination conveyor where the transporter should move
    return destinationConveyorOffsetTransporter(agent, transporter, METER);
  }

  private PositionOnConveyor destinationPositionOnConveyorForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return position on conveyor where the transporter should move
    return destinationPositionOnConveyorTransporter(agent, transporter);
  }

  private ConveyorStation destinationConveyorStationForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return conveyor station where the transporter should move
    return destinationConveyorStationTransporter(agent, transporter);
  }

  private boolean changeOrientationForTransporter(final MoveByTransporter<T> _this, final T agent) {
    // Return true if the agent orientation should be changed
    return changeOrientation(agent);
  }

  private AgentOrientation orientationForTransporter(final MoveByTransporter<T> _this, final T agent) {
    // Return the orientation to apply
    return orientation(agent);
  }

  private double destinationXForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return XYZ coordinates of the destination position
    return destinationXTransporter(agent, transporter);
  }

  private double destinationYForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return XYZ coordinates of the destination position
    return destinationYTransporter(agent, transporter);
  }

  private double destinationZForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return XYZ coordinates of the destination position
    return destinationZTransporter(agent, transporter);
  }

  private boolean destinationInNetworkForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return true if the destination position is located in a network
    return destinationInNetworkTransporter(agent, transporter);
  }

  private INetwork destinationNetworkForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return network containing the destination position
    return destinationNetworkTransporter(agent, transporter);
  }

  private Level destinationLevelForTransporter(final MoveByTransporter<T> _this, final T agent, final Agent transporter) {
    // Return destination floor level
    return destinationLevelTransporter(agent, transporter);
  }

  private void moveByTransporterClearSeized(final MoveByTransporter<T> _this, final T agent) {
    RackItemExtension.ext(agent).setSeizedResource(null);
  }

  private void moveByTransporterRemoveAgent(final MoveByTransporter<T> _this, final T agent) {
    onRemove(agent);
  }

  /**
   * The delay is zero, so the block serves only to run delayTransporterEnter on entry.
   */
  private double delayTransporterTime(final Delay<T> _this, final T agent) {
    return 0;
  }

  private void delayTransporterEnter(final Delay<T> _this, final T agent, final double t) {
    // The transporter is recorded as the seized resource and acquired on its own current level.
    // rackRemoveFinish later releases it on the storage's level.
    Agent resource = transporterOf(agent);
    RackItemExtension.ext(agent).setSeizedResource(resource);
    Level level = resource.getLevel();
    getSettings().getLevelSettings(level).acquireTransporter(resource);
    // A path-guided transporter is made inactive while it carries the item.
    if (getAgentState(agent).isPathGuided()) {
      TransporterExtension.ext(resource).setActive(false);
    }
  }

  /**
   * The delay is zero, so the block serves only to run delayResourceEnter on entry.
   */
  private double delayResourceTime(final Delay<T> _this, final T agent) {
    return 0;
  }

  private void delayResourceEnter(final Delay<T> _this, final T agent, final double t) {
    Agent resource = findMovingResourceUnit(agent);
    RackItemExtension.ext(agent).setSeizedResource(resource);
    // As in seizeStart, the agent's own speed goes into retrieveTime before being replaced by the
    // resource speed, so this order must be kept.
    getAgentState(agent).retrieveTime = agent.getSpeed();
    agent.setSpeed(resource.getSpeed());
  }

  /**
   * The delay is zero and delayFinish does nothing, so agents pass straight through.
   */
  private double delayOffsetTime(final Delay<T> _this, final T agent) {
    return 0;
  }

  private void delayFinish(final Delay<T> _this, final T agent, final double t) {
  }

  //---------------------------------------------------------------------------------------------
  // Helper functions
  //---------------------------------------------------------------------------------------------

  private void registerAgent(T agent) {
    // This builds the per-agent state. A missing pool (PML) or fleet (transporter) raises an
    // error, as does an item with no storage. The state is stored last, once the cell pointer and
    // slot are resolved.
    AgentState s = new AgentState(agent);

    if(resourceType == RESOURCE_PML) {
      s.resourcePool = resourcePool(agent);
      if(s.resourcePool == null) {
        error(MaterialHandlingMessages.ErrorMessage.ARGUMENT_IS_NULL.format("resourcePool"));
      }
    }
    if(resourceType == RESOURCE_TRANSPORTER) {
      s.fleet = fleet(agent);
      if(s.fleet == null) {
        error(MaterialHandlingMessages.ErrorMessage.ARGUMENT_IS_NULL.format("fleet"));
      }
    }
    s.storage = RackItemExtension.ext(agent).getStorage();
    if (s.storage == null) {
      error(MaterialHandlingMessages.ErrorMessage.FAILED_TO_REMOVE_AGENT_NOT_IN_STORAGE.format(agent));
    }
    s.cellPointer = RackItemExtension.ext(agent).getCurrentCell();
    s.locateStorageSlot(agent);
    // Putting an agent that is already present replaces its state, while LinkedHashMap keeps its
    // original insertion position.
    agentStates.put(agent, s);
  }

  private AgentState getAgentState(T agent) {
    AgentState s = agentStates.get(agent);
    // An agent that never passed delayEnter has no state, and any callback that reaches it raises
    // an internal error.
    if (s == null) {
      error("Internal error: no info about agent %s", agent);
    }
    return s;
  }

  private StorageController getStorageController(Storage storage) {
    return getSettings().getStorageController(storage);
  }

  /**
   * This counts agents currently held in agentStates.
   */
  public int size() {
    return agentStates.size();
  }

  /**
   * Any resourceType other than transporter or PML, including one added later, routes to
   * withoutResource.
   */
  private SelectOutputOut selectSeizeOutput(Agent agent) {
    switch (resourceType) {
    case RESOURCE_TRANSPORTER:
      return transporterSeize;
    case RESOURCE_PML:
      return resourceSeize;
    default:
      return withoutResource;
    }
  }

  /**
   * Only transporters use a separate release port. PML and every other type share resourceRelease.
   */
  private SelectOutputOut selectReleaseOutput(Agent agent) {
    // Choose the out port according to resourceType
    switch (resourceType) {
      case RESOURCE_TRANSPORTER:
        return transporterRelease;
      default:
        return resourceRelease;
    }
  }

  //---------------------------------------------------------------------------------------------
  // Private helpers
  //---------------------------------------------------------------------------------------------

  private double computeRetrievingTime(Agent agent) {
    AgentState state = getAgentState((T) agent);

    final StorageSystem system = (StorageSystem) state.cellPointer.getStorage().getStorageSystem();
    final Storage storage = state.cellPointer.getStorage();
    final Agent pml = RackItemExtension.ext(agent).getSeizedResource();
    final StorageCell cell = storage.getCell(state.cellPointer.getUnit(), state.cellPointer.getBay(), state.cellPointer.getLevel(), state.cellPointer.getDepth());
    // The retrieving time is requested in seconds, so callers must treat the result as seconds.
    final double retrievingTime = retrievingTime(agent, storage, system, cell, pml, TimeUnits.SECOND);
    // A negative time is rejected. Zero is allowed, and means an instant retrieval.
    if (retrievingTime < 0) {
      error(MaterialHandlingMessages.ErrorMessage.INVALID_PARAMETER_VALUE.format("delayTime", retrievingTime));
    }
    return retrievingTime;
  }
  //---------------------------------------------------------------------------------------------
  //endregion Logic - end
}
