package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Storage;
import com.miremex.libraries.modules.rack_system_module.CellPointer;
import com.miremex.libraries.modules.rack_system_module.RackBayQueue;
import com.miremex.libraries.modules.rack_system_module.RackRemoveInternal;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;
import java.io.Serializable;
import java.util.LinkedHashMap;

public class Retrieve<T extends Agent> extends MHLBlock_xjal {

  /**
   * Defines what type of destination the taken agent is going to be taken to
   */
  public enum DestinationType {
    /**
     * Each constant pairs the MoveTo type with the MoveByTransporter type. A null means that block
     * has no matching destination kind.
     */
    DEST_NODE(MoveTo.DEST_NODE, MoveByTransporter.DEST_NODE),
    DEST_ATTRACTOR(MoveTo.DEST_ATTRACTOR, MoveByTransporter.DEST_ATTRACTOR),
    /**
     * Resource pool destinations can only be reached by MoveTo; there is no transporter
     * counterpart.
     */
    DEST_RESOURCE(MoveTo.DEST_RESOURCE, null),
    /**
     * A transporter cannot target an agent directly, so this maps to a coordinate destination.
     */
    DEST_AGENT(MoveTo.DEST_AGENT, MoveByTransporter.DEST_XYZ),
    DEST_XYZ(MoveTo.DEST_XYZ, MoveByTransporter.DEST_XYZ),
    DEST_NODE_XYZ(MoveTo.DEST_NODE_XYZ, MoveByTransporter.DEST_XYZ),
    /**
     * Path and conveyor destinations exist only for transporter movement; MoveTo has no
     * equivalent.
     */
    DEST_PATH(null, MoveByTransporter.DEST_PATH),
    DEST_CONVEYOR(null, MoveByTransporter.DEST_CONVEYOR),
    DEST_POSITION_ON_CONVEYOR(null, MoveByTransporter.DEST_POSITION_ON_CONVEYOR),
    /**
     * A conveyor station is handled by the transporter as a position on a conveyor.
     */
    DEST_CONVEYOR_STATION(null, MoveByTransporter.DEST_POSITION_ON_CONVEYOR);

    private final MoveTo.DestinationType moveToType;
    private final MoveByTransporter.DestinationType moveByType;

    DestinationType(MoveTo.DestinationType moveToType, MoveByTransporter.DestinationType moveByType) {
      this.moveToType = moveToType;
      this.moveByType = moveByType;
    }

    MoveTo.DestinationType getMoveToType() {
      return moveToType;
    }

    MoveByTransporter.DestinationType getMoveByType() {
      return moveByType;
    }
  }

  /**
   * Internal container for the destination of a retrieved agent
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
      type = DEST_NODE;
    }

    Destination(Attractor attractor) {
      this.attractor = attractor;
      type = DEST_ATTRACTOR;
    }

    Destination(ResourcePool resourcePool) {
      this.resourcePool = resourcePool;
      type = DEST_RESOURCE;
    }

    Destination(Agent agent) {
      this.agent = agent;
      type = DEST_AGENT;
    }

    Destination(Point point) {
      this.point = point;
      type = DEST_XYZ;
    }

    Destination(INode node, Point point) {
      this.node = node;
      this.point = point;
      type = DEST_NODE_XYZ;
    }
  }

  /**
   * Per-agent data kept while the agent passes through this block. Each agent gets its own
   * CellPointer.
   */
  private class AgentState implements Serializable {
    final T agent;
    double aisleDistance;
    double slotDistance;
    double retrieveTime;
    Position retrievedPosition;
    Destination destination;
    Storage storage;
    boolean taken;
    /**
     * Copies the block's resource type when the state is created. A later change to the block
     * parameter does not affect agents already tracked.
     */
    RackResourceType resourceType = Retrieve.this.resourceType;
    ResourcePool resourcePool;
    TransporterFleet fleet;
    CellPointer cellPointer = new CellPointer();

    AgentState(T agent) {
      this.agent = agent;
    }

    /**
     * -1 marks an agent taken from the cell rather than the aisle.
     */
    void computeAisleDistance(T agent) {
      if (takeAgentFrom == TAKE_FROM_AISLE) {
        this.aisleDistance = computeRetrievingTime(agent);
      } else {
        this.aisleDistance = -1;
      }
    }

    /**
     * Free space movement starts from the slot entrance; network movement starts from the path
     * exit. The destination is resolved last, after the position is known.
     */
    void locateStorageSlot(T agent) {
      if(isFreeSpaceNavigation()){
        retrievedPosition = getStorageController(cellPointer.getStorage()).getSlotEntranceRemove(cellPointer.getUnit(), cellPointer.getBay());
      }
      else{
        retrievedPosition = getStorageController(cellPointer.getStorage()).getPathExitRemove(cellPointer.getUnit(), cellPointer.getBay());
        // For non-transporter handling a missing path exit already counts as free space. This
        // error is therefore reachable only with a transporter that is not in free space
        // navigation.
        if(retrievedPosition == null){
          error(Messages.ErrorMessage.FAILED_TO_RETRIEVE_AGENT_NO_NETWORK.format(agent,cellPointer.getStorage().getName(), cellPointer.getBay(), cellPointer.getUnit()));
        }
      }
      // Only agents with no resource or with PML get their destination fixed here. For other
      // resource types, destination is left unchanged by this method.
      if(Retrieve.this.resourceType == RESOURCE_NONE || Retrieve.this.resourceType == RESOURCE_PML) {
        setDestination(agent);
      }
    }

    private void setDestination(T agent) {
      // Only the six MoveTo-compatible types are handled. Path and conveyor types fall through to
      // the error.
      switch (destinationType) {
        case DEST_NODE:
          INode node = destinationNode(agent);
          destination = new Destination(node);
          break;
        case DEST_ATTRACTOR:
          Attractor attractor = destinationAttractor(agent);
          destination = new Destination(attractor);
          break;
        case DEST_RESOURCE:
          ResourcePool pool = destinationResource(agent);
          destination = new Destination(pool);
          break;
        case DEST_AGENT:
          Agent agent1 = destinationAgent(agent);
          destination = new Destination(agent1);
          break;
        case DEST_XYZ:
          double destinationX = destinationX(agent);
          double destinationY = destinationY(agent);
          double destinationZ = destinationZ(agent);
          destination = new Destination(new Point(destinationX, destinationY, destinationZ));
          break;
        case DEST_NODE_XYZ:
          // Reuses the locals declared in earlier cases, which share the switch scope.
          node = destinationNode(agent);
          destinationX = destinationX(agent);
          destinationY = destinationY(agent);
          destinationZ = destinationZ(agent);
          destination = new Destination(node, new Point(destinationX, destinationY,  destinationZ));
          break;
        default:
          error("Unsupported destination type");
      }
    }

    /**
     * @return true if the transporter fleet navigates in free space or,
     * without a transporter, if the cell has no path exit.
     */
    private boolean isFreeSpaceNavigation() {
      if (resourceType == RESOURCE_TRANSPORTER) {
        TransporterFleet fleet = this.fleet;
        if (fleet != null && fleet.navigationType == TransporterNavigationType.FREE_SPACE_NAVIGATION) {
          return true;
        }
        return false;
      }
      // Without a transporter, a cell with no path exit is treated as free space navigation.
      if (getPathExitPosition() == null) {
        return true;
      }
      return false;
    }

    /**
     * @return true if path type is path guided navigation.
     */
    private boolean isPathGuided() {
      TransporterFleet fleet = resourceType == RESOURCE_TRANSPORTER ? this.fleet : null;
      if ((fleet != null) && (fleet.navigationType == TransporterNavigationType.PATH_GUIDED_NAVIGATION)) {
        return true;
      }
      return false;
    }

    private Position getPathExitPosition() {
      return getStorageController(cellPointer.getStorage()).getPathExitRemove(cellPointer.getUnit(), cellPointer.getBay());
    }

    private Position getSlotEntrancePosition() {
      return getStorageController(cellPointer.getStorage()).getSlotEntranceRemove(cellPointer.getUnit(), cellPointer.getBay());
    }
  }

  /**
   * Insertion order is kept, so iteration follows the order in which agents were added.
   */
  private LinkedHashMap<T, AgentState> agentStates = new LinkedHashMap<>();

  /**
   * Connector that passes incoming agents
   */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);

  /**
   * Connector that passes agents that finish the process at this block
   */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);

  public Release<T> release;

  /**
   * Retrieve internal Move Agent block
   */
  public PlainTransfer<T> plainTransfer;

  /**
   * Moves agent to the destination without resources required
   */
  public MoveTo<T> moveToDest;

  /**
   * Seize transporter
   */
  public SeizeTransporter<T> seizeTrans;

  /**
   * Move by transporter to Destination
   */
  public MoveByTransporter<T> moveToDestT;

  /**
   * Seize resource
   */
  public Seize<T> seize;

  /**
   * Seize crane to take agent
   */
  public SeizeCrane<T> seizeCr;

  /**
   * Move by crane to destination
   */
  public MoveByCrane<T> moveToDestC;

  public RackRemoveInternal rackRemoveInternal;

  public SelectOutput<Agent> selectOutput;

  /**
   * To seize transporter
   */
  public SelectOutputOut<T> transporterSeize;

  /**
   * To combine branches back into one after seizing transporter
   */
  public SelectOutputIn<T> selectOutputIn1;

  /**
   * To seize a crane
   */
  public SelectOutputOut<T> craneSeize;

  /**
   * To seize resource pool
   */
  public SelectOutputOut<T> resourceSeize;

  /**
   * To let the agent move free without any required resources
   */
  public SelectOutputOut<T> withoutResource;

  /**
   * To release transporter
   */
  public SelectOutputOut<T> transporterRelease;

  /**
   * To release crane
   */
  public SelectOutputOut<T> craneRelease;

  /**
   * To release ResourcePool resource
   */
  public SelectOutputOut<T> resourceRelease;

  /**
   * To combine branches after releasing resources
   */
  public SelectOutputIn<T> selectOutputIn2;

  public RackBayQueue rackBayQueue;

  public Delay<T> WA_1;

  public SelectOutputOut<T> transporterWithoutRelease;

  public SelectOutputOut<T> transporterAlreadySeized;

  public Delay<T> clearPML;

  public DestinationType destinationType;

  /**
   * Where to take the agent from
   */
  public TakeAgentFrom takeAgentFrom;

  private boolean resourceChoiceDone;

  private boolean transporterChoiceDone;

  /**
   * Specifies where to take agent from
   */
  public enum TakeAgentFrom {
    TAKE_FROM_CELL, TAKE_FROM_AISLE
  }

  /**
   * Type of the resource that is going to handle the retrieval of agent from the storage location
   */
  public RackResourceType resourceType;

  /**
   * Destroys both ports and every inner block before the parent, so super.onDestroy() runs last. A
   * new inner block must be added here as well.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    this.in.onDestroy();
    this.out.onDestroy();
    this.release.onDestroy();
    this.plainTransfer.onDestroy();
    this.moveToDest.onDestroy();
    this.seizeTrans.onDestroy();
    this.moveToDestT.onDestroy();
    this.seize.onDestroy();
    this.seizeCr.onDestroy();
    this.moveToDestC.onDestroy();
    this.rackRemoveInternal.onDestroy();
    this.selectOutput.onDestroy();
    this.transporterSeize.onDestroy();
    this.selectOutputIn1.onDestroy();
    this.craneSeize.onDestroy();
    this.resourceSeize.onDestroy();
    this.withoutResource.onDestroy();
    this.transporterRelease.onDestroy();
    this.craneRelease.onDestroy();
    this.resourceRelease.onDestroy();
    this.selectOutputIn2.onDestroy();
    this.rackBayQueue.onDestroy();
    this.WA_1.onDestroy();
    this.moveToDestTWithoutRelease.onDestroy();
    this.transporterWithoutRelease.onDestroy();
    this.transporterAlreadySeized.onDestroy();
    this.setTransporter.onDestroy();
    this.resourceAlreadySeized.onDestroy();
    this.setPML.onDestroy();
    this.clearPML.onDestroy();
    super.onDestroy();
  }

  /**
   * Finishes the parent first, then each inner block. Unlike onDestroy, the ports are not finished
   * here. A new inner block must be added here too.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    this.release.doFinish();
    this.plainTransfer.doFinish();
    this.moveToDest.doFinish();
    this.seizeTrans.doFinish();
    this.moveToDestT.doFinish();
    this.seize.doFinish();
    this.seizeCr.doFinish();
    this.moveToDestC.doFinish();
    this.rackRemoveInternal.doFinish();
    this.selectOutput.doFinish();
    this.transporterSeize.doFinish();
    this.selectOutputIn1.doFinish();
    this.craneSeize.doFinish();
    this.resourceSeize.doFinish();
    this.withoutResource.doFinish();
    this.transporterRelease.doFinish();
    this.craneRelease.doFinish();
    this.resourceRelease.doFinish();
    this.selectOutputIn2.doFinish();
    this.rackBayQueue.doFinish();
    this.WA_1.doFinish();
    this.moveToDestTWithoutRelease.doFinish();
    this.transporterWithoutRelease.doFinish();
    this.transporterAlreadySeized.doFinish();
    this.setTransporter.doFinish();
    this.resourceAlreadySeized.doFinish();
    this.setPML.doFinish();
    this.clearPML.doFinish();
  }

  /**
   * Shorthand constants so code inside this class can use the plain enum names.
   */
  public static final RackResourceType RESOURCE_PML = RackResourceType.RESOURCE_PML;

  public static final RackResourceType RESOURCE_TRANSPORTER = RackResourceType.RESOURCE_TRANSPORTER;

  public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;

  public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;

  public static final DestinationType DEST_AGENT = DestinationType.DEST_AGENT;

  public static final DestinationType DEST_NODE_XYZ = DestinationType.DEST_NODE_XYZ;

  public static final DestinationType DEST_RESOURCE = DestinationType.DEST_RESOURCE;

  public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ;

  public static final RackResourceType RESOURCE_NONE = RackResourceType.RESOURCE_NONE;

  public static final DestinationType DEST_PATH = DestinationType.DEST_PATH;

  public static final DestinationType DEST_POSITION_ON_CONVEYOR = DestinationType.DEST_POSITION_ON_CONVEYOR;

  public static final DestinationType DEST_CONVEYOR = DestinationType.DEST_CONVEYOR;

  public static final DestinationType DEST_CONVEYOR_STATION = DestinationType.DEST_CONVEYOR_STATION;

  public static final TakeAgentFrom TAKE_FROM_AISLE = TakeAgentFrom.TAKE_FROM_AISLE;

  public Delay<T> setTransporter;

  public SelectOutputOut<T> resourceAlreadySeized;

  public Delay<T> setPML;

  /**
   * Moves by transporter without releasing it
   */
  public MoveByTransporter<T> moveToDestTWithoutRelease;
}
