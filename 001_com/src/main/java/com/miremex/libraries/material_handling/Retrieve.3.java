package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.libraries.modules.rack_system_module.RackBayQueue;
import com.miremex.libraries.modules.rack_system_module.RackRemoveInternal;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourcePreemptionPolicy;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;
import com.miremex.libraries.processmodeling.WrapUpPolicy;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Retrieve<T extends Agent> extends MHLBlock_xjal {
  /**
   * These public parameter fields can be written by setParameter directly, which bypasses their
   * set_ methods.
   */
  public RackResourceType resourceType;

  public boolean retrieveFromDeepPosition;

  public DestinationType destinationType;

  public DestinationType destinationTypeTransporter;

  public TakeAgentFrom takeAgentFrom;

  public ReleaseTransporter.DestinationType transporterReleaseDestinationType;

  public boolean customizeResourceChoice;

  public boolean customizeTransporterChoice;

  public SeizeTransporter.DispatchingPolicy dispatchingPolicy;

  @MireMexInternalCodegenAPI
  private static String[] codegenStrings;

  private boolean resourceChoiceDone;

  private boolean transporterChoiceDone;

  /**
   * Per-agent state keyed by the agent. Iteration follows insertion order, and putting an agent
   * that is already present keeps its first position.
   */
  private LinkedHashMap<T, Retrieve<T>.AgentState> agentStates = new LinkedHashMap<T, Retrieve<T>.AgentState>();

  /**
   * Built once when the class is initialized and shared by every instance through
   * getElementDesciptors.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors29 = createElementDescriptors(Retrieve.class);

  public Release<T> release;

  public PlainTransfer<T> plainTransfer;

  public MoveTo<T> moveToDest;

  public SeizeTransporter<T> seizeTrans;

  public MoveByTransporter<T> moveToDestT;

  public Seize<T> seize;

  public SeizeCrane<T> seizeCr;

  public MoveByCrane<T> moveToDestC;

  public RackRemoveInternal rackRemoveInternal;

  public SelectOutput<Agent> selectOutput;

  public SelectOutputOut<T> transporterSeize;

  public SelectOutputIn<T> selectOutputIn1;

  public SelectOutputOut<T> craneSeize;

  public SelectOutputOut<T> resourceSeize;

  public SelectOutputOut<T> withoutResource;

  public SelectOutputOut<T> transporterRelease;

  public SelectOutputOut<T> craneRelease;

  public SelectOutputOut<T> resourceRelease;

  public SelectOutputIn<T> selectOutputIn2;

  public RackBayQueue rackBayQueue;

  public Delay<T> WA_1;

  public MoveByTransporter<T> moveToDestTWithoutRelease;

  public SelectOutputOut<T> transporterWithoutRelease;

  public SelectOutputOut<T> transporterAlreadySeized;

  public Delay<T> setTransporter;

  public SelectOutputOut<T> resourceAlreadySeized;

  public Delay<T> setPML;

  public Delay<T> clearPML;

  private Level[] levels26;

  private static volatile int[] cachedIndices;

  public enum TakeAgentFrom {
    TAKE_FROM_CELL,
    TAKE_FROM_AISLE
  }

  // Hooks for user code, empty by default.
  public void onReleaseResource(T agent, Agent resource) {
    Retrieve retrieve = this;
  }

  public void onReleaseTransporter(T agent, Agent transporter) {
    Retrieve retrieve = this;
  }

  public void onExit(T agent) {
    Retrieve retrieve = this;
  }

  public void onRemove(T agent) {
    Retrieve retrieve = this;
  }

  public void TransporterOnTaskTerminated(T agent, Agent transporter) {
    Retrieve retrieve = this;
  }

  public void onTaskSuspendedTransporter(T agent, Agent transporter) {
    Retrieve retrieve = this;
  }

  public void onTaskSuspendedResource(T agent, Agent resource) {
    Retrieve retrieve = this;
  }

  public void onTaskResumedTransporter(T agent, Agent transporter) {
    Retrieve retrieve = this;
  }

  public void onTaskResumedResource(T agent, Agent resource) {
    Retrieve retrieve = this;
  }

  /**
   * Superclass defaults are applied first, then this block's nine parameters.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    resourceType = _resourceType_DefaultValue_xjal();
    retrieveFromDeepPosition = _retrieveFromDeepPosition_DefaultValue_xjal();
    destinationType = _destinationType_DefaultValue_xjal();
    destinationTypeTransporter = _destinationTypeTransporter_DefaultValue_xjal();
    takeAgentFrom = _takeAgentFrom_DefaultValue_xjal();
    transporterReleaseDestinationType = _transporterReleaseDestinationType_DefaultValue_xjal();
    customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal();
    customizeTransporterChoice = _customizeTransporterChoice_DefaultValue_xjal();
    dispatchingPolicy = _dispatchingPolicy_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String name, Object value, boolean doSetterCall) {
    // Returns true when the name is one of this block's parameters, and any other name is passed
    // to the superclass. With doSetterCall the set_ method is called; otherwise the field is
    // written directly and whatever the setter does is skipped. A value of the wrong type throws
    // ClassCastException, and null for a boolean parameter throws NullPointerException when
    // unboxed.
    switch (name) {
    case "resourceType": {
      if (doSetterCall) {
        set_resourceType((RackResourceType)value); 
      } else {
        this.resourceType = (RackResourceType)value; 
      }
      return true;
    }
    case "retrieveFromDeepPosition": {
      if (doSetterCall) {
        set_retrieveFromDeepPosition((boolean)value); 
      } else {
        this.retrieveFromDeepPosition = (boolean)value; 
      }
      return true;
    }
    case "destinationType": {
      if (doSetterCall) {
        set_destinationType((DestinationType)value); 
      } else {
        this.destinationType = (DestinationType)value; 
      }
      return true;
    }
    case "destinationTypeTransporter": {
      if (doSetterCall) {
        set_destinationTypeTransporter((DestinationType)value); 
      } else {
        this.destinationTypeTransporter = (DestinationType)value; 
      }
      return true;
    }
    case "takeAgentFrom": {
      if (doSetterCall) {
        set_takeAgentFrom((TakeAgentFrom)value); 
      } else {
        this.takeAgentFrom = (TakeAgentFrom)value; 
      }
      return true;
    }
    case "transporterReleaseDestinationType": {
      if (doSetterCall) {
        set_transporterReleaseDestinationType((ReleaseTransporter.DestinationType)value); 
      } else {
        this.transporterReleaseDestinationType = (ReleaseTransporter.DestinationType)value; 
      }
      return true;
    }
    case "customizeResourceChoice": {
      if (doSetterCall) {
        set_customizeResourceChoice((boolean)value); 
      } else {
        this.customizeResourceChoice = (boolean)value; 
      }
      return true;
    }
    case "customizeTransporterChoice": {
      if (doSetterCall) {
        set_customizeTransporterChoice((boolean)value); 
      } else {
        this.customizeTransporterChoice = (boolean)value; 
      }
      return true;
    }
    case "dispatchingPolicy": {
      if (doSetterCall) {
        set_dispatchingPolicy((SeizeTransporter.DispatchingPolicy)value); 
      } else {
        this.dispatchingPolicy = (SeizeTransporter.DispatchingPolicy)value; 
      }
      return true;
    }
    }
    return super.setParameter(name, value, doSetterCall);
  }

  @Override
  public <T> T getParameter(String name) {
    switch (name) {
    case "resourceType": {
      return (T)resourceType;
    }
    case "retrieveFromDeepPosition": {
      return (T)(Object)retrieveFromDeepPosition;
    }
    case "destinationType": {
      return (T)destinationType;
    }
    case "destinationTypeTransporter": {
      return (T)destinationTypeTransporter;
    }
    case "takeAgentFrom": {
      return (T)takeAgentFrom;
    }
    case "transporterReleaseDestinationType": {
      return (T)transporterReleaseDestinationType;
    }
    case "customizeResourceChoice": {
      return (T)(Object)customizeResourceChoice;
    }
    case "customizeTransporterChoice": {
      return (T)(Object)customizeTransporterChoice;
    }
    case "dispatchingPolicy": {
      return (T)dispatchingPolicy;
    }
    }
    return super.getParameter(name);
  }

  @Override
  public String[] getParameterNames() {
    // The list is cached in a static field, so every instance shares one array: the superclass
    // names come first, then this block's nine. A caller that changes the returned array changes
    // it for all instances. There is no locking, so two threads may both build the list, but they
    // build equal arrays and either write is fine to keep.
    String[] names = codegenStrings;
    if (names == null) {
      ArrayList<String> cachedNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      cachedNames.add("resourceType");
      cachedNames.add("retrieveFromDeepPosition");
      cachedNames.add("destinationType");
      cachedNames.add("destinationTypeTransporter");
      cachedNames.add("takeAgentFrom");
      cachedNames.add("transporterReleaseDestinationType");
      cachedNames.add("customizeResourceChoice");
      cachedNames.add("customizeTransporterChoice");
      cachedNames.add("dispatchingPolicy");
      names = codegenStrings = cachedNames.toArray(new String[cachedNames.size()]);
    }
    return names;
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors29;
  }

  /**
   * This is static, so all Retrieve instances share one Scale object, and getScale returns it.
   */
  @MireMexCustomProposalPriority(
    type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT
  )
  public static final Scale scale = new Scale(10.0);

  @Override
  public Scale getScale() {
    return scale;
  }

  @Override
  public String getNameOf(Agent agent) {
    // Matching is by reference identity, not equals. A null argument matches the first field that
    // is still null, so before the blocks exist getNameOf(null) returns "release".
    if (agent == this.release) {
      return "release";
    }
    if (agent == this.plainTransfer) {
      return "plainTransfer";
    }
    if (agent == this.moveToDest) {
      return "moveToDest";
    }
    if (agent == this.seizeTrans) {
      return "seizeTrans";
    }
    if (agent == this.moveToDestT) {
      return "moveToDestT";
    }
    if (agent == this.seize) {
      return "seize";
    }
    if (agent == this.seizeCr) {
      return "seizeCr";
    }
    if (agent == this.moveToDestC) {
      return "moveToDestC";
    }
    if (agent == this.rackRemoveInternal) {
      return "rackRemoveInternal";
    }
    if (agent == this.selectOutput) {
      return "selectOutput";
    }
    if (agent == this.transporterSeize) {
      return "transporterSeize";
    }
    if (agent == this.selectOutputIn1) {
      return "selectOutputIn1";
    }
    if (agent == this.craneSeize) {
      return "craneSeize";
    }
    if (agent == this.resourceSeize) {
      return "resourceSeize";
    }
    if (agent == this.withoutResource) {
      return "withoutResource";
    }
    if (agent == this.transporterRelease) {
      return "transporterRelease";
    }
    if (agent == this.craneRelease) {
      return "craneRelease";
    }
    if (agent == this.resourceRelease) {
      return "resourceRelease";
    }
    if (agent == this.selectOutputIn2) {
      return "selectOutputIn2";
    }
    if (agent == this.rackBayQueue) {
      return "rackBayQueue";
    }
    if (agent == this.WA_1) {
      return "WA_1";
    }
    if (agent == this.moveToDestTWithoutRelease) {
      return "moveToDestTWithoutRelease";
    }
    if (agent == this.transporterWithoutRelease) {
      return "transporterWithoutRelease";
    }
    if (agent == this.transporterAlreadySeized) {
      return "transporterAlreadySeized";
    }
    if (agent == this.setTransporter) {
      return "setTransporter";
    }
    if (agent == this.resourceAlreadySeized) {
      return "resourceAlreadySeized";
    }
    if (agent == this.setPML) {
      return "setPML";
    }
    if (agent == this.clearPML) {
      return "clearPML";
    }
    return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> agentList) {
    return super.getNameOf(agentList);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
    return super.getAnimationSettingsOf(agentList);
  }

  /**
   * Each override hands the call to a Retrieve method and passes the Release block itself as the
   * first argument. Unit release goes to releaseResource and agent exit goes to releaseRackItem.
   */
  protected Release<T> instantiate_release_xjal() {
    return new Release<T>(getEngine(), this, null) {
      public boolean movingGoHome(T agent, Agent resource) {
        return Retrieve.this.shouldGoHomeAfterRelease(this, agent, resource);
      }

      public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent resource) {
        return Retrieve.this.wrapUpPolicy(this, agent, resource);
      }

      public double wrapUpTaskPriority(T agent, Agent resource) {
        return Retrieve.this.wrapUpPriority(this, agent, resource);
      }

      public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent resource) {
        return Retrieve.this.wrapUpPreemptionPolicy(this, agent, resource);
      }

      public void onReleaseUnit(T agent, Agent resource) {
        Retrieve.this.releaseResource(this, agent, resource);
      }

      public void onExit(T agent) {
        Retrieve.this.releaseRackItem(this, agent);
      }
    };
  }

  private void configureRelease(Release<T> release, TableInput table) {
    // Releases everything that was seized through this block's own seize and nothing else. The
    // array holds the value the seize field has at the moment this runs, so seize must already be
    // created by then or the array will hold null.
    release.releaseMode = Release.ALL_FROM_SEIZES;
    release.seizeBlocks = new Seize[] { this.seize };
  }

  @MireMexInternalCodegenAPI
  private void configureReleaseDefaults(Release<T> release, TableInput table) {
  }

  /**
   * Entering this block is handled by exitPlainTransfer, which receives this block and the agent.
   */
  protected PlainTransfer<T> instantiate_plainTransfer_xjal() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      public void onEnter(T agent) {
        Retrieve.this.exitPlainTransfer(this, agent);
      }
    };
  }

  private void configurePlainTransfer(PlainTransfer<T> plainTransfer, TableInput table) {
  }

  @MireMexInternalCodegenAPI
  private void configurePlainTransferDefaults(PlainTransfer<T> plainTransfer, TableInput table) {
  }

  /**
   * Every destination and speed callback is passed to a Retrieve method together with this MoveTo
   * block. Entering attaches the seized resource, and removal is handled by removeMoveTo.
   */
  protected MoveTo<T> instantiate_moveToDest_xjal() {
    return new MoveTo<T>(getEngine(), this, null) {
      public INode destinationNode(T agent) {
        return Retrieve.this.moveToNode(this, agent);
      }

      public Attractor destinationAttractor(T agent) {
        return Retrieve.this.moveToAttractor(this, agent);
      }

      public ResourcePool destinationResource(T agent) {
        return Retrieve.this.moveToResourcePool(this, agent);
      }

      public Agent destinationAgent(T agent) {
        return Retrieve.this.moveToAgent(this, agent);
      }

      public double destinationX(T agent) {
        return Retrieve.this.moveToX(this, agent);
      }

      public double destinationY(T agent) {
        return Retrieve.this.moveToY(this, agent);
      }

      public double destinationZ(T agent) {
        return Retrieve.this.moveToZ(this, agent);
      }

      public double destinationRotation(T agent) {
        return Retrieve.this.moveToSpeed(this, agent);
      }

      public boolean setSpeed(T agent) {
        return Retrieve.this.isMoveToEnabled(this, agent);
      }

      public double speed(T agent) {
        return Retrieve.this.moveToTimeout(this, agent);
      }

      @MireMexInternalCodegenAPI
      public SpeedUnits getUnitsForCodeOf_speed() {
        // The value returned by speed is read in meters per second.
        return MPS;
      }

      public void onEnter(T agent) {
        Retrieve.this.attachSeizedResource(this, agent);
      }

      public void onRemove(T agent) {
        Retrieve.this.removeMoveTo(this, agent);
      }
    };
  }

  /**
   * Only the fields set here are configured; all others keep what MoveTo already holds.
   */
  private void configureMoveTo(MoveTo<T> moveTo, TableInput table) {
    moveTo.mode = moveTo._mode_DefaultValue_xjal();
    // The MoveTo destination type is taken from this block's destinationType at configure time.
    // That field must be non-null here, and a later change to it is not seen by the MoveTo block
    // until it is configured again.
    moveTo.destinationType = this.destinationType.getMoveToType();
    moveTo.destinationInNetwork = moveTo._destinationInNetwork_DefaultValue_xjal();
    moveTo.useOffsets = moveTo._useOffsets_DefaultValue_xjal();
    moveTo.straightMovement = moveTo._straightMovement_DefaultValue_xjal();
    // Rotation at the destination is always applied, whatever MoveTo's own default is. The other
    // settings keep MoveTo's defaults.
    moveTo.destinationUseRotation = true;
    moveTo.restoreSpeedOnArrival = moveTo._restoreSpeedOnArrival_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void configureMoveToDefaults(MoveTo<T> moveTo, TableInput table) {
  }

  /**
   * As with the other blocks, each SeizeTransporter callback is passed to Retrieve together with
   * this block. This covers fleet choice, coordinates, priority, preemption, choice and rating
   * rules, downtime, and task lifecycle events.
   */
  protected SeizeTransporter<T> instantiate_seizeTrans_xjal() {
    return new SeizeTransporter<T>(getEngine(), this, null) {
      @Override
      public TransporterFleet fleet(T agent) {
        return Retrieve.this.seizeTransporterFleet(this, agent);
      }

      @Override
      public double destinationX(T agent, Agent transporter) {
        return Retrieve.this.seizeTransporterX(this, agent, transporter);
      }

      @Override
      public double destinationY(T agent, Agent transporter) {
        return Retrieve.this.seizeTransporterY(this, agent, transporter);
      }

      @Override
      public double destinationZ(T agent, Agent transporter) {
        return Retrieve.this.seizeTransporterZ(this, agent, transporter);
      }

      @Override
      public Level destinationLevel(T agent, Agent transporter) {
        return Retrieve.this.seizeTransporterLevel(this, agent, transporter);
      }

      @Override
      public double priority(T agent) {
        return Retrieve.this.seizeTransporterPriority(this, agent);
      }

      @Override
      public TransporterTaskPreemptionPolicy taskPreemptionPolicy(T agent) {
        return Retrieve.this.seizeTransporterPreemptionPolicy(this, agent);
      }

      @Override
      public boolean transporterChoiceCondition(T agent, Agent transporter,
          TransporterFleet<?> fleet) {
        return Retrieve.this.isTransporterChoiceAllowed(this, agent, transporter, fleet);
      }

      @Override
      public boolean transporterComparison(Agent bestTransporter, Agent nextTransporter,
          T agent) {
        return Retrieve.this.isTransporterComparisonTrue(this, bestTransporter, nextTransporter, agent);
      }

      @Override
      public double transporterRating(Agent transporter, T agent) {
        return Retrieve.this.transporterRatingValue(this, transporter, agent);
      }

      @Override
      public TransporterTaskPreemptionPolicy atDowntimePolicy(T agent, Agent transporter,
          Downtime downtime) {
        return Retrieve.this.seizeTransporterAtDowntime(this, agent, transporter, downtime);
      }

      @Override
      public Enter terminatedTasksEnter(T agent, Agent transporter) {
        return Retrieve.this.seizeTransporterTerminatedEnter(this, agent, transporter);
      }

      @Override
      public void onSeizeTransporter(T agent, Agent transporter) {
        Retrieve.this.onSeizeTransporterResource(this, agent, transporter);
      }

      @Override
      public void onTaskTerminated(T agent, Agent transporter) {
        Retrieve.this.onTransporterTaskTerminated(this, agent, transporter);
      }

      @Override
      public void onRemove(T agent) {
        Retrieve.this.onSeizeTransporterRemove(this, agent);
      }

      @Override
      public void onExit(T agent) {
        Retrieve.this.onSeizeTransporterCleanup(this, agent);
      }

      @Override
      public void onTaskSuspended(T agent, Agent transporter) {
        Retrieve.this.suspendTransporterTask(this, agent, transporter);
      }

      @Override
      public void onTaskResumed(T agent, Agent transporter) {
        Retrieve.this.resumeTransporterTask(this, agent, transporter);
      }
    };
  }

  /**
   * Transporters are always sent to explicit coordinates, which seizeTrans reads through the
   * seizeTransporterX, Y, Z and Level handlers. customizeTransporterChoice and dispatchingPolicy
   * are copied when this runs, so later changes to this block's fields do not reach seizeTrans.
   */
  private void configureSeizeTransporter(SeizeTransporter<T> seizeTransporter, TableInput table) {
    seizeTransporter.destinationType = SeizeTransporter.DEST_XYZ;
    seizeTransporter.customizeTransporterChoice = this.customizeTransporterChoice;
    seizeTransporter.dispatchingPolicy = this.dispatchingPolicy;
    seizeTransporter.canceledDestinationType = seizeTransporter._canceledDestinationType_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void configureSeizeTransporterDefaults(SeizeTransporter<T> seizeTransporter,
      TableInput table) {
  }

  // A destination of one of the supported kinds; the type tells which field is set.
  private static class Destination implements Serializable {
    /**
     * Each constructor sets this to match the field it fills, and the other fields stay null.
     * DEST_NODE_XYZ is the only type that fills two fields, node and point. There are no setters,
     * so a Destination does not change after it is built.
     */
    private DestinationType type;

    private INode node;

    private Attractor attractor;

    private ResourcePool resourcePool;

    private Agent agent;

    private Point point;

    Destination(INode node) {
      this.node = node;
      this.type = DestinationType.DEST_NODE;
    }

    Destination(Attractor attractor) {
      this.attractor = attractor;
      this.type = DestinationType.DEST_ATTRACTOR;
    }

    Destination(ResourcePool resourcePool) {
      this.resourcePool = resourcePool;
      this.type = DestinationType.DEST_RESOURCE;
    }

    Destination(Agent agent) {
      this.agent = agent;
      this.type = DestinationType.DEST_AGENT;
    }

    Destination(Point point) {
      this.point = point;
      this.type = DestinationType.DEST_XYZ;
    }

    /**
     * Keeps both the node and the point; any code reading a DEST_NODE_XYZ destination must expect
     * both to be set.
     */
    Destination(INode node, Point point) {
      this.node = node;
      this.point = point;
      this.type = DestinationType.DEST_NODE_XYZ;
    }
  }
}
