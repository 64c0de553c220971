package com.miremex.libraries.processmodeling;

import com.miremex.engine.Position;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
import com.miremex.engine.markup.PalletRackApproachDirection;
import com.miremex.engine.markup.PalletRackLocation;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A flowchart block which represents a pick operation in a pallet rack.
 * 
 * @see PalletRack
 */
public class RackPick<T extends com.miremex.engine.Agent> extends DEBlock
{


  /// VARIABLES

  /**
  * Destination type of the agent's movement to its destination after picking
  */
  public DestinationType destinationType;

  /**
  * If <code>true</code>, the agent is delayed for the delay time before it leaves the rack cell.
  */
  public boolean useDelay;

  /**
  * Defines where in the rack the agent is placed for picking: in the aisle, at the cell base
  * or at the cell level
  */
  public RackDestination movementDestination;

  /**
  * If <code>true</code>, the agent has to seize resources before picking.
  */
  public boolean useResources;

  /**
  * Seize policy of the internal seize block.
  */
  public SeizePolicy seizePolicy;

  /**
  * If <code>true</code>, the agent moves with the speed of the unit of the moving resource;
  * its own speed is restored when it leaves the block
  */
  public boolean moveWithSpeedOfResourceUnit;

  /**
  * enable/disable suspending and resuming of entities when their tasks are suspended and resumed
  */
  public boolean suspendResumeEntities;

  /**
  * If <code>true</code>, released moving resources return to their home location.
  */
  public boolean resourcesGoHome;

  /**
  * If <code>true</code>, the resource choice condition, resource selection mode, resource rating
  * and resource comparison are used by the seize block
  */
  public boolean customizeResourceChoice;


  /// DESTINATION PARAM CONSTANTS


  public static final DestinationType DEST_NODE  = DestinationType.DEST_NODE;

  public static final DestinationType DEST_RESOURCE  = DestinationType.DEST_RESOURCE;

  public static final DestinationType DEST_XYZ  = DestinationType.DEST_XYZ;

  public static final DestinationType DEST_AGENT  = DestinationType.DEST_AGENT;

  public static final DestinationType DEST_ATTRACTOR  = DestinationType.DEST_ATTRACTOR;

  public static final DestinationType DEST_NODE_XYZ  = DestinationType.DEST_NODE_XYZ;
  //// SEIZE BLOCK STUFF
  //// constants for parameter "Task preemption policy"

  /**
  * Do not preempt other tasks
  */
  public static final TaskPreemptionPolicy PP_NO_PREEMPTION  = TaskPreemptionPolicy.PP_NO_PREEMPTION;

  /**
  * Terminate tasks with lower priority
  */
  public static final TaskPreemptionPolicy PP_TERMINATE_SERVING  = TaskPreemptionPolicy.PP_TERMINATE_SERVING;

  /**
  * Seize any resource units
  */
  public static final TaskPreemptionPolicy PP_SEIZE_ANY_RESOURCE  = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE;

  /**
  * Wait for the original resource
  */
  public static final TaskPreemptionPolicy PP_WAIT_FOR_ORIGINAL_RESOURCE  = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE;

  /**
  * Continue without resource
  */
  public static final TaskPreemptionPolicy PP_CONTINUE_WITHOUT_RESOURCE  = TaskPreemptionPolicy.PP_CONTINUE_WITHOUT_RESOURCE;

  private com.miremex.engine.Position position;

  //// movement destination constants

  /**
  * The agent is placed at the base of the rack cell
  */
  public static final RackDestination DEST_CELL_BASE  = RackDestination.DEST_CELL_BASE;

  /**
  * The agent stays in the aisle
  */
  public static final RackDestination DEST_AISLE  = RackDestination.DEST_AISLE;

  /**
  * The agent is placed at the level of the rack cell
  */
  public static final RackDestination DEST_CELL_LEVEL  = RackDestination.DEST_CELL_LEVEL;

  /**
  * Seize the whole set of units
  */
  public static final SeizePolicy SEIZE_WHOLE_SET  = SeizePolicy.SEIZE_WHOLE_SET;

  /**
  * Seize units one by one
  */
  public static final SeizePolicy SEIZE_UNITS_ONE_BY_ONE  = SeizePolicy.SEIZE_UNITS_ONE_BY_ONE;
  //// release block stuff
  //// task preemption policies. Notice the difference between PP_NO_PREEMPTION and WPP_NO_PREEMPTION.

  /**
  * Do not preempt other tasks (wrap-up)
  */
  public static final ResourcePreemptionPolicy WPP_NO_PREEMPTION  = ResourcePreemptionPolicy.PP_NO_PREEMPTION;

  /**
  * Terminate tasks (wrap-up)
  */
  public static final ResourcePreemptionPolicy WPP_TERMINATE  = ResourcePreemptionPolicy.PP_TERMINATE;

  /**
  * Always put task to the wrap up tasks queue
  */
  public static final WrapUpPolicy WRAP_UP_ALWAYS  = WrapUpPolicy.WRAP_UP_ALWAYS;

  /**
  * Put task to the wrap up tasks queue only if no other tasks are waiting
  */
  public static final WrapUpPolicy WRAP_UP_IF_NO_TASKS  = WrapUpPolicy.WRAP_UP_IF_NO_TASKS;

  /**
  * The priority of a wrap up task defines what to do with it
  */
  public static final WrapUpPolicy WRAP_UP_PRIORITY_BASED  = WrapUpPolicy.WRAP_UP_PRIORITY_BASED;
  //// constants for parameter "Resource selection mode"

  /**
  * Select some unit
  */
  public static final ResourceSelectionMode RESOURCE_SELECTION_SOME_UNIT  = ResourceSelectionMode.RESOURCE_SELECTION_SOME_UNIT;

  /**
  * The nearest unit
  */
  public static final ResourceSelectionMode RESOURCE_SELECTION_NEAREST  = ResourceSelectionMode.RESOURCE_SELECTION_NEAREST;

  /**
  * Unit chosen by comparison of two units
  */
  public static final ResourceSelectionMode RESOURCE_SELECTION_BASED_ON_COMPARISON  = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_COMPARISON;

  /**
  * Unit chosen by rating value
  */
  public static final ResourceSelectionMode RESOURCE_SELECTION_BASED_ON_RATING_VALUE  = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_RATING_VALUE;


  /**
   * pickStates is keyed by agent. It keeps insertion order and holds one entry per agent in the
   * block.
   */
  private LinkedHashMap<T, PickState> pickStates = new LinkedHashMap<T, PickState>();

  /**
   * suspendBlocks is filled by suspend and keyed by the agent whose task was suspended. The unit
   * routing conditions and needMoveToAisle read it to choose the route after a resume.
   */
  LinkedHashMap<T, SuspendBlock> suspendBlocks = new LinkedHashMap<T, SuspendBlock>();

  public com.miremex.engine.FlowchartMappedPort in = new com.miremex.engine.FlowchartMappedPort(this);

  public com.miremex.engine.FlowchartMappedPort out = new com.miremex.engine.FlowchartMappedPort(this);


  @com.miremex.engine.MireMexInternalCodegenAPI 
  private static String[] parameterNames;

  @com.miremex.engine.MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(RackPick.class);

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  /**
  * Returns default value of the destinationType parameter.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public DestinationType _destinationType_DefaultValue_xjal() { return DEST_NODE; }

  /**
  * See {@link #destinationType  destinationType} property.
  */
  public void set_destinationType(DestinationType destinationType) 
  {
    // An equal value returns early, so the hook and onChange fire only on a real change.
    if( destinationType == this.destinationType ) return;
    DestinationType oldDestinationType = this.destinationType;
    this.destinationType = destinationType;
    onChange_destinationType_xjal(oldDestinationType);
    onChange();
  }

  /**
  * See {@link #destinationType  destinationType} property.
  */
  protected void onChange_destinationType()
  {
    // This reruns the hook with the current value passed as oldValue.
    onChange_destinationType_xjal(this.destinationType);
  }

  /**
  * See {@link #destinationType  destinationType} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_destinationType_xjal(DestinationType oldValue)
  {
    error(Messages.format(Messages.dL, "destinationIsNode"));
    moveToDest.set_destinationType(destinationType.moveToType);
  }

  /**
  * Returns correspondent parameters of moveToDest block.
  */
  public INode destinationNode(T agent)
  {
    return null;
  }

  /**
  * Returns correspondent parameters of moveToDest block.
  */
  public com.miremex.engine.markup.Attractor destinationAttractor(T agent)
  {
    return null;
  }

  /**
  * Returns correspondent parameters of moveToDest block.
  */
  public ResourcePool destinationResource(T agent)
  {
    return null;
  }

  /**
  * Returns correspondent parameters of moveToDest block.
  */
  public com.miremex.engine.Agent destinationAgent(T agent)
  {
    return null;
  }

  /**
  * Returns correspondent parameters of moveToDest block.
  */
  public double destinationX(T agent)
  {
    return 0;
  }

  /**
  * Returns correspondent parameters of moveToDest block.
  */
  public double destinationY(T agent)
  {
    return 0;
  }

  /**
  * Returns correspondent parameters of moveToDest block.
  */
  public double destinationZ(T agent)
  {
    return 0;
  }

  /**
  * Time the agent is delayed in the rack, in seconds.
  */
  @com.miremex.engine.MireMexCustomProposalType(com.miremex.engine.MireMexCustomProposalType.Label.SECOND)
  public double delayTime(T agent, RackSystem system, PalletRack rack, int row, int rowPosition, int level)
  {
    // This is sampled once per agent in startPicking, and only when useDelay is set.
    return triangular(0.5, 1.0, 1.5);
  }

  /**
  * See {@link #delayTime(T, RackSystem, PalletRack, int, int, int) delayTime} for more info.
  */
  public final double delayTime(T agent, RackSystem system, PalletRack rack, int row, int rowPosition, int level, TimeUnits units)
  {
    // This converts the seconds returned by delayTime to the requested units. Example: 90 s asked
    // for in minutes gives 1.5.
    return com.miremex.engine.TimeUnits.SECOND.convertTo(delayTime(agent, system, rack, row, rowPosition, level), units);
  }

  /**
  * See {@link #delayTime(T, RackSystem, PalletRack, int, int, int) delayTime} for more info.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_delayTime()
  {
    return com.miremex.engine.TimeUnits.SECOND;
  }

  /**
  * See {@link #delayTime(T, RackSystem, PalletRack, int, int, int) delayTime} for more info.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_delayTime()
  {
    return com.miremex.engine.TimeUnits.SECOND;
  }

  /**
  * See {@link #useDelay  useDelay} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean _useDelay_DefaultValue_xjal() { return false; }

  /**
  * See {@link #useDelay  useDelay} property.
  */
  public void set_useDelay(boolean useDelay) 
  {
    if( useDelay == this.useDelay ) return;
    boolean oldUseDelay = this.useDelay;
    this.useDelay = useDelay;
    onChange_useDelay_xjal(oldUseDelay);
    onChange();
  }

  /**
  * See {@link #useDelay  useDelay} property.
  */
  protected void onChange_useDelay()
  {
    onChange_useDelay_xjal(this.useDelay);
  }

  /**
  * See {@link #useDelay  useDelay} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_useDelay_xjal(boolean oldValue) {}

  /**
  * See {@link #movementDestination  movementDestination} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public RackDestination _movementDestination_DefaultValue_xjal() { return DEST_CELL_LEVEL; }

  /**
  * See {@link #movementDestination  movementDestination} property.
  */
  public void set_movementDestination(RackDestination movementDestination) 
  {
    if( movementDestination == this.movementDestination ) return;
    RackDestination oldMovementDestination = this.movementDestination;
    this.movementDestination = movementDestination;
    onChange_movementDestination_xjal(oldMovementDestination);
    onChange();
  }

  /**
  * See {@link #movementDestination  movementDestination} property.
  */
  protected void onChange_movementDestination()
  {
    onChange_movementDestination_xjal(this.movementDestination);
  }

  /**
  * See {@link #movementDestination  movementDestination} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_movementDestination_xjal(RackDestination oldValue) {}

  /**
  * Time of the drop per cell level, in seconds.
  * <p>
  * Used only when the movement destination is the cell level.
  */
  @com.miremex.engine.MireMexCustomProposalType(com.miremex.engine.MireMexCustomProposalType.Label.SECOND)
  public double dropTimePerLevel(T agent)
  {
    // The drop time is this value times the level index, so it gives 0 at level 0.
    return 10;
  }

  /**
  * See {@link #dropTimePerLevel(T) dropTimePerLevel} for more info.
  */
  public final double dropTimePerLevel(T agent, TimeUnits units)
  {
    return com.miremex.engine.TimeUnits.SECOND.convertTo(dropTimePerLevel(agent), units);
  }

  /**
  * See {@link #dropTimePerLevel(T) dropTimePerLevel} for more info.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_dropTimePerLevel()
  {
    return com.miremex.engine.TimeUnits.SECOND;
  }

  /**
  * See {@link #dropTimePerLevel(T) dropTimePerLevel} for more info.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_dropTimePerLevel()
  {
    return com.miremex.engine.TimeUnits.SECOND;
  }

  /**
  * See {@link #useResources  useResources} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean _useResources_DefaultValue_xjal() { return false; }

  /**
  * See {@link #useResources  useResources} property.
  */
  public void set_useResources(boolean useResources) 
  {
    if( useResources == this.useResources ) return;
    boolean oldUseResources = this.useResources;
    this.useResources = useResources;
    onChange_useResources_xjal(oldUseResources);
    onChange();
  }

  /**
  * See {@link #useResources  useResources} property.
  */
  protected void onChange_useResources()
  {
    onChange_useResources_xjal(this.useResources);
  }

  /**
  * See {@link #useResources  useResources} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_useResources_xjal(boolean oldValue) {}

  /**
  * Defines resources to be seized by the agent.
  */
  public ResourcePool[][] resourceSets(T agent)
  {
    return new ResourcePool[][]{{}};
  }

  /**
  * See {@link #seizePolicy  seizePolicy} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public SeizePolicy _seizePolicy_DefaultValue_xjal() { return SEIZE_WHOLE_SET; }

  /**
  * See {@link #seizePolicy  seizePolicy} property.
  */
  public void set_seizePolicy(SeizePolicy seizePolicy) 
  {
    if( seizePolicy == this.seizePolicy ) return;
    SeizePolicy oldSeizePolicy = this.seizePolicy;
    this.seizePolicy = seizePolicy;
    onChange_seizePolicy_xjal(oldSeizePolicy);
    onChange();
  }

  /**
  * See {@link #seizePolicy  seizePolicy} property.
  */
  protected void onChange_seizePolicy()
  {
    onChange_seizePolicy_xjal(this.seizePolicy);
  }

  /**
  * See {@link #seizePolicy  seizePolicy} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_seizePolicy_xjal(SeizePolicy oldValue) 
  {
    // configureSeize copies seizePolicy only once at creation. Later changes reach the inner seize
    // only through this hook.
    seize.set_seizePolicy(this.seizePolicy);
  }

  @com.miremex.engine.MireMexInternalAPI
  public Seize<T> seize;

  /**
  * See {@link #moveWithSpeedOfResourceUnit  moveWithSpeedOfResourceUnit} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean _moveWithSpeedOfResourceUnit_DefaultValue_xjal() { return false; }

  /**
  * See {@link #moveWithSpeedOfResourceUnit  moveWithSpeedOfResourceUnit} property.
  */
  public void set_moveWithSpeedOfResourceUnit(boolean moveWithSpeedOfResourceUnit) 
  {
    if( moveWithSpeedOfResourceUnit == this.moveWithSpeedOfResourceUnit ) return;
    boolean oldMoveWithSpeedOfResourceUnit = this.moveWithSpeedOfResourceUnit;
    this.moveWithSpeedOfResourceUnit = moveWithSpeedOfResourceUnit;
    onChange_moveWithSpeedOfResourceUnit_xjal(oldMoveWithSpeedOfResourceUnit);
    onChange();
  }

  /**
  * See {@link #moveWithSpeedOfResourceUnit  moveWithSpeedOfResourceUnit} property.
  */
  protected void onChange_moveWithSpeedOfResourceUnit()
  {
    onChange_moveWithSpeedOfResourceUnit_xjal(this.moveWithSpeedOfResourceUnit);
  }

  /**
  * See {@link #moveWithSpeedOfResourceUnit  moveWithSpeedOfResourceUnit} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_moveWithSpeedOfResourceUnit_xjal(boolean oldValue) {}

  /**
  * Defines priority of the seize task.
  */
  public double priority(T agent)
  {
    return 0;
  }

  /**
  * Defines if the task may preempt other tasks.
  */
  public boolean taskMayPreemptOtherTasks(T agent)
  {
    return true;
  }

  /**
  * Defines task preemption policy.
  */
  public TaskPreemptionPolicy taskPreemptionPolicy(T agent)
  {
    return PP_NO_PREEMPTION;
  }

  /**
  * Defines where to put the agent when its task is terminated.
  */
  public Enter terminatedTasksEnter(T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    return null;
  }

  /**
  * See {@link #suspendResumeEntities  suspendResumeEntities} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean _suspendResumeEntities_DefaultValue_xjal() { return true; }

  /**
  * See {@link #suspendResumeEntities  suspendResumeEntities} property.
  */
  public void set_suspendResumeEntities(boolean suspendResumeEntities) 
  {
    if( suspendResumeEntities == this.suspendResumeEntities ) return;
    boolean oldSuspendResumeEntities = this.suspendResumeEntities;
    this.suspendResumeEntities = suspendResumeEntities;
    onChange_suspendResumeEntities_xjal(oldSuspendResumeEntities);
    onChange();
  }

  /**
  * See {@link #suspendResumeEntities  suspendResumeEntities} property.
  */
  protected void onChange_suspendResumeEntities()
  {
    onChange_suspendResumeEntities_xjal(this.suspendResumeEntities);
  }

  /**
  * See {@link #suspendResumeEntities  suspendResumeEntities} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_suspendResumeEntities_xjal(boolean oldValue) 
  {
    // The inner seize copies this flag only in configureSeize, so runtime changes are pushed here.
    seize.set_suspendResumeEntities(this.suspendResumeEntities);
  }

  /**
  * See {@link #resourcesGoHome  resourcesGoHome} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean _resourcesGoHome_DefaultValue_xjal() { return true; }

  /**
  * See {@link #resourcesGoHome  resourcesGoHome} property.
  */
  public void set_resourcesGoHome(boolean resourcesGoHome) 
  {
    if( resourcesGoHome == this.resourcesGoHome ) return;
    boolean oldResourcesGoHome = this.resourcesGoHome;
    this.resourcesGoHome = resourcesGoHome;
    onChange_resourcesGoHome_xjal(oldResourcesGoHome);
    onChange();
  }

  /**
  * See {@link #resourcesGoHome  resourcesGoHome} property.
  */
  protected void onChange_resourcesGoHome()
  {
    onChange_resourcesGoHome_xjal(this.resourcesGoHome);
  }

  /**
  * See {@link #resourcesGoHome  resourcesGoHome} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_resourcesGoHome_xjal(boolean oldValue) {}

  /**
  * Defines wrap up policy of the release block.
  */
  public WrapUpPolicy wrapUpTaskPolicyType(T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    return WRAP_UP_ALWAYS;
  }

  /**
  * Defines wrap up priority
  */
  public double wrapUpTaskPriority(T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    return 0;
  }

  /**
  * Defines wrap up task preemption policy.
  */
  public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    return WPP_NO_PREEMPTION;
  }

  /**
  * See {@link #customizeResourceChoice  customizeResourceChoice} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean _customizeResourceChoice_DefaultValue_xjal() { return false; }

  /**
  * See {@link #customizeResourceChoice  customizeResourceChoice} property.
  */
  public void set_customizeResourceChoice(boolean customizeResourceChoice) 
  {
    if( customizeResourceChoice == this.customizeResourceChoice ) return;
    boolean oldCustomizeResourceChoice = this.customizeResourceChoice;
    this.customizeResourceChoice = customizeResourceChoice;
    onChange_customizeResourceChoice_xjal(oldCustomizeResourceChoice);
    onChange();
  }

  /**
  * See {@link #customizeResourceChoice  customizeResourceChoice} property.
  */
  protected void onChange_customizeResourceChoice()
  {
    onChange_customizeResourceChoice_xjal(this.customizeResourceChoice);
  }

  /**
  * See {@link #customizeResourceChoice  customizeResourceChoice} property.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_customizeResourceChoice_xjal(boolean oldValue) 
  {
    // The inner seize copies this flag only in configureSeize, so runtime changes are pushed here.
    seize.set_customizeResourceChoice(this.customizeResourceChoice);
  }

  /**
  * Defines the condition for choosing a resource unit.
  */
  public boolean resourceChoiceCondition(T agent, com.miremex.engine.Agent resourcePoolOwner, ResourcePool pool)
  {
    return true;
  }

  /**
  * Defines method of choice of a particular unit from the pool.
  */
  public ResourceSelectionMode resourceSelectionMode(T agent, ResourcePool pool)
  {
    return RESOURCE_SELECTION_SOME_UNIT;
  }

  /**
  * Defines resource suitability for the task.
  */
  public double resourceRating(com.miremex.engine.Agent resource, T agent)
  {
    return 0;
  }

  /**
  * Compares two resource units for the task.
  */
  public boolean resourceComparison(com.miremex.engine.Agent defaultResource, com.miremex.engine.Agent resourceToCompare, T agent)
  {
    return false;
  }

  /**
  * This code is executed when agent enters the block. 
  */
  public void onEnter(T agent)
  {
  }

  /**
  * Called when the agent leaves the seize block.
  */
  private void resourcesArrived(T agent)
  {
    // This runs on the agent's exit from seize, after startPicking has saved its speed. A speed
    // set here is undone by removePickState.
    if( moveWithSpeedOfResourceUnit )
    {
      ResourcePool resourcePool = movingResource(agent);
      if( resourcePool != null )
      {
        // Only a moving resource can lend its speed; another pool type raises an error. A null
        // pool leaves the agent at its own speed.
        if( resourcePool.type != ResourceType.RESOURCE_MOVING )
          error("Moving resource is required: %s", resourcePool.getFullName());

        ExtEntityImpl agentExt = agent.ext(BlockLookups.entityExtension);
        com.miremex.engine.Agent movementResource = agentExt.firstHeldUnit(resourcePool, null);
        if( movementResource == null ) 
          errorInModel(Messages.format(Messages.eI, agent, resourcePool.getFullName()));
        // The agent moves on with the speed of the unit serving it.
        agentExt.setSpeed(movementResource.getSpeed());
      }
    }
    // startPicking has already run here, because needSeize comes before seize in the flow.
    PickState pickState = pickStates.get(agent);
    onResourcesArrived(agent, pickState.rackSystem(), pickState.palletRack(), pickState.row, pickState.cellPosition, pickState.level);
  }

  /**
  * Called when the agent leaves the seize block.
  */
  public void onResourcesArrived(T agent, RackSystem rackSystem, PalletRack rack, int row, int rowPosition, int level)
  {
  }

  /**
  * Defines moving resource.
  */
  public ResourcePool movingResource(T agent)
  {
    return null;
  }

  /**
  * Called when the delay starts.
  */
  public void onDelayStarts(T agent, double delayTime, RackSystem rackSystem, PalletRack rack, int row, int rowPosition, int level)
  {
  }

  /**
  * Called when the delay ends.
  */
  public void onDelayEnds(T agent)
  {
  }

  private void finishAgent(T agent)
  {
    // The pick state is removed before onExit. onExit therefore sees the agent's own speed already
    // restored and can no longer look up its pick state.
    removePickState(agent);
    onExit(agent);
  }

  /**
  * This code is executed when agent leaves the block. 
  */
  public void onExit(T agent)
  {
  }

  /**
  * Called when a task is terminated
  */
  public void onTaskTerminated(T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
  }

  /**
  * Called when a task is suspended
  */
  public void onTaskSuspended(T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
  }

  /**
  * Called when a task is resumed
  */
  public void onTaskResumed(T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
  }

  @Override
  public void setParametersToDefaultValues()
  {  
    super.setParametersToDefaultValues();
    // Defaults are assigned without hooks; doCreate copies them into the inner blocks later.
    destinationType =  _destinationType_DefaultValue_xjal();
    useDelay =  _useDelay_DefaultValue_xjal();
    movementDestination =  _movementDestination_DefaultValue_xjal();
    useResources =  _useResources_DefaultValue_xjal();
    seizePolicy =  _seizePolicy_DefaultValue_xjal();
    moveWithSpeedOfResourceUnit =  _moveWithSpeedOfResourceUnit_DefaultValue_xjal();
    suspendResumeEntities =  _suspendResumeEntities_DefaultValue_xjal();
    resourcesGoHome =  _resourcesGoHome_DefaultValue_xjal();
    customizeResourceChoice =  _customizeResourceChoice_DefaultValue_xjal();
  }

  @Override
  public String[] getParameterNames()
  {
    // The list is built once and cached in a static field shared by all instances. The superclass
    // names come first and this block's nine are appended. Example: a superclass list of 5 names
    // yields 14.
    String[] names = parameterNames; 
    if (names == null) 
    { 
      java.util.List<String> namesList = new ArrayList<String>(java.util.Arrays.asList(super.getParameterNames()));
      namesList.add("destinationType");
      namesList.add("useDelay");
      namesList.add("movementDestination");
      namesList.add("useResources");
      namesList.add("seizePolicy");
      namesList.add("moveWithSpeedOfResourceUnit");
      namesList.add("suspendResumeEntities");
      namesList.add("resourcesGoHome");
      namesList.add("customizeResourceChoice");
      parameterNames = namesList.toArray(new String[namesList.size()]); 
      names = parameterNames;
    }
    return names;
  }

  @Override
  public boolean setParameter(String name, Object paramValue, boolean usePropertySetters)
    {
    // With usePropertySetters false the field is assigned directly and no onChange hook runs.
    // Inner blocks then keep their previous setting; for example, seize keeps the old seizePolicy.
    switch (name)
    {
      case "destinationType":
      {
        if (usePropertySetters)
          set_destinationType((DestinationType) paramValue);
        else
          this.destinationType = (DestinationType) paramValue;
        return true;
      }
      case "useDelay":
      {
        if (usePropertySetters)
          set_useDelay((Boolean) paramValue);
        else
          this.useDelay = (Boolean) paramValue;
        return true;
      }
      case "movementDestination":
      {
        if (usePropertySetters)
          set_movementDestination((RackDestination) paramValue);
        else
          this.movementDestination = (RackDestination) paramValue;
        return true;
      }
      case "useResources":
      {
        if (usePropertySetters)
          set_useResources((Boolean) paramValue);
        else
          this.useResources = (Boolean) paramValue;
        return true;
      }
      case "seizePolicy":
      {
        if (usePropertySetters)
          set_seizePolicy((SeizePolicy) paramValue);
        else
          this.seizePolicy = (SeizePolicy) paramValue;
        return true;
      }
      case "moveWithSpeedOfResourceUnit":
      {
        if (usePropertySetters)
          set_moveWithSpeedOfResourceUnit((Boolean) paramValue);
        else
          this.moveWithSpeedOfResourceUnit = (Boolean) paramValue;
        return true;
      }
      case "suspendResumeEntities":
      {
        if (usePropertySetters)
          set_suspendResumeEntities((Boolean) paramValue);
        else
          this.suspendResumeEntities = (Boolean) paramValue;
        return true;
      }
      case "resourcesGoHome":
      {
        if (usePropertySetters)
          set_resourcesGoHome((Boolean) paramValue);
        else
          this.resourcesGoHome = (Boolean) paramValue;
        return true;
      }
      case "customizeResourceChoice":
      {
        if (usePropertySetters)
          set_customizeResourceChoice((Boolean) paramValue);
        else
          this.customizeResourceChoice = (Boolean) paramValue;
        return true;
      }
    }

      return super.setParameter(name, paramValue, usePropertySetters);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getParameter(String name)
  {
    switch (name)
    {
      case "destinationType":
        return (T) this.destinationType;
      case "useDelay":
        // Booleans are boxed so that the unchecked cast to T yields a Boolean.
        return (T) (Boolean) this.useDelay;
      case "movementDestination":
        return (T) this.movementDestination;
      case "useResources":
        return (T) (Boolean) this.useResources;
      case "seizePolicy":
        return (T) this.seizePolicy;
      case "moveWithSpeedOfResourceUnit":
        return (T) (Boolean) this.moveWithSpeedOfResourceUnit;
      case "suspendResumeEntities":
        return (T) (Boolean) this.suspendResumeEntities;
      case "resourcesGoHome":
        return (T) (Boolean) this.resourcesGoHome;
      case "customizeResourceChoice":
        return (T) (Boolean) this.customizeResourceChoice;
    }

    return super.getParameter(name);
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.util.Map<String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors()
  {
    return elementDescriptors;
  }

  @Override
  public String getNameOf(com.miremex.engine.Agent agent){
    if(agent==needSeize) return "needSeize";
    if(agent==moveToDest) return "moveToDest";
    if(agent==seize) return "seize";
    if(agent==needDelay) return "needDelay";
    if(agent==delay) return "delay";
    if(agent==needRelease) return "needRelease";
    if(agent==release) return "release";
    if(agent==needAttach) return "needAttach";
    if(agent==attach) return "attach";
    if(agent==exit) return "exit";
    if(agent==moveUnitToAisle) return "moveUnitToAisle";
    if(agent==noApproach) return "noApproach";
    if(agent==unitStart) return "unitStart";
    if(agent==drop) return "drop";
    if(agent==needDrop) return "needDrop";
    if(agent==needMoveToAisle) return "needMoveToAisle";
    if(agent==moveToAisle) return "moveToAisle";
    if(agent==agentinRack) return "agentinRack";
    if(agent==moveUnitToAgent) return "moveUnitToAgent";
    if(agent==approach) return "approach";
    if(agent==approachNewPosition) return "approachNewPosition";
    if(agent==agentInNetwork) return "agentInNetwork";
    if(agent==noApproachAfterResume) return "noApproachAfterResume";
    if(agent==moveUnitToAisleAgain) return "moveUnitToAisleAgain";
    return super.getNameOf(agent);
  }

  @Override
  public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.Agent agent)
  {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(com.miremex.engine.AgentList<?> list)
  { 
    return super.getNameOf(list);
  } 

  @Override
  public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.AgentList<?> list)
  { 
    return super.getAnimationSettingsOf(list);
  } 


  @com.miremex.engine.MireMexInternalAPI
  public SelectOutput<T> needSeize;

  protected SelectOutput<T> instantiate_needSeize_xjal()
  {
    return new SelectOutput<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}
      @Override
      public boolean condition(T agent)
      {
        return RackPick.this.needSeizeCondition(this, agent);
      }

      @Override
      public void onEnter(T agent) 
      {
        RackPick.this.needSeizeOnEnter(this, agent);
      }

    };
  }

  /**
  * Initially configures needSeize block from internal parameters.
  */
  private void configureNeedSeize(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }

  /**
  * Initially configures needSeize block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setNeedSeizeSpeed(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public MoveTo<T> moveToDest;

  protected MoveTo<T> instantiate_moveToDest_xjal()
  {
    return new MoveTo<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}
      @Override
      public INode destinationNode(T agent)
      {
        return RackPick.this.moveToDestNode(this, agent);
      }
      @Override
      public com.miremex.engine.markup.Attractor destinationAttractor(T agent)
      {
        return RackPick.this.moveToDestAttractor(this, agent);
      }
      @Override
      public ResourcePool destinationResource(T agent)
      {
        return RackPick.this.moveToDestResource(this, agent);
      }
      @Override
      public com.miremex.engine.Agent destinationAgent(T agent)
      {
        return RackPick.this.moveToDestAgent(this, agent);
      }
      @Override
      public double destinationX(T agent)
      {
        return RackPick.this.moveToDestX(this, agent);
      }
      @Override
      public double destinationY(T agent)
      {
        return RackPick.this.moveToDestY(this, agent);
      }
      @Override
      public double destinationZ(T agent)
      {
        return RackPick.this.moveToDestZ(this, agent);
      }

      @Override
      public void onEnter(T agent) 
      {
        RackPick.this.moveToDestOnEnter(this, agent);
      }

    };
  }

  /**
  * Initially configures moveToDest block from internal parameters.
  */
  private void configureMoveToDest(MoveTo<T> block, com.miremex.engine.database.TableInput table)
  {
    block.mode = block._mode_DefaultValue_xjal();
    // The type is mapped through moveToType, and only this setting is copied; the others take
    // MoveTo defaults.
    block.destinationType = destinationType.moveToType;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = block._straightMovement_DefaultValue_xjal();
    block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }

  /**
  * Initially configures moveToDest block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setMoveToDestSpeed(MoveTo<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }


  protected Seize<T> instantiate_seize_xjal()
  {
    return new Seize<T>(getEngine(), this, null){
      @Override
      public ResourcePool[][] resourceSets(T agent)
      {
        return RackPick.this.seizeResourceSets(this, agent);
      }

      @Override
      public double priority(T agent)
      {
        return RackPick.this.seizePriority(this, agent);
      }

      @Override
      public boolean taskMayPreemptOtherTasks(T agent)
      {
        return RackPick.this.seizeTaskMayPreemptOtherTasks(this, agent);
      }

      @Override
      public TaskPreemptionPolicy taskPreemptionPolicy(T agent)
      {
        return RackPick.this.seizeTaskPreemptionPolicy(this, agent);
      }

      @Override
      public Enter terminatedTasksEnter(T agent, com.miremex.engine.Agent resourcePoolOwner)
      {
        return RackPick.this.seizeTerminatedTasksEnter(this, agent, resourcePoolOwner);
      }

      @Override
      public boolean resourceChoiceCondition(T agent, com.miremex.engine.Agent resourcePoolOwner, ResourcePool pool)
      {
        return RackPick.this.seizeResourceChoiceCondition(this, agent, resourcePoolOwner, pool);
      }

      @Override
      public ResourceSelectionMode resourceSelectionMode(T agent, ResourcePool pool)
      {
        return RackPick.this.seizeResourceSelectionMode(this, agent, pool);
      }

      @Override
      public double resourceRating(com.miremex.engine.Agent resource, T agent)
      {
        return RackPick.this.seizeResourceRating(this, resource, agent);
      }

      @Override
      public boolean resourceComparison(com.miremex.engine.Agent defaultResource, com.miremex.engine.Agent resourceToCompare, T agent)
      {
        return RackPick.this.seizeResourceComparison(this, defaultResource, resourceToCompare, agent);
      }

      @Override
      public Release canceledUnitsRelease(T agent, com.miremex.engine.Agent resourcePoolOwner)
      {
        return RackPick.this.seizeCanceledUnitsRelease(this, agent, resourcePoolOwner);
      }

      @Override
      public void onExit(T agent) 
      {
        RackPick.this.seizeOnExit(this, agent);
      }
      @Override
      public void onTaskTerminated(T agent, com.miremex.engine.Agent resourcePoolOwner)
      {
        RackPick.this.seizeOnTaskTerminated(this, agent, resourcePoolOwner);
      }
      @Override
      public void onTaskSuspended(T agent, com.miremex.engine.Agent resourcePoolOwner)
      {
        RackPick.this.seizeOnTaskSuspended(this, agent, resourcePoolOwner);
      }
      @Override
      public void onTaskResumed(T agent, com.miremex.engine.Agent resourcePoolOwner)
      {
        RackPick.this.seizeOnTaskResumed(this, agent, resourcePoolOwner);
      }

    };
  }

  /**
  * Initially configures seize block from internal parameters.
  */
  private void configureSeize(Seize<T> block, com.miremex.engine.database.TableInput table)
  {
    block.seizeFromOnePool = block._seizeFromOnePool_DefaultValue_xjal();
    block.seizePolicy = this.seizePolicy;
    block.capacity = block._capacity_DefaultValue_xjal();
    block.maximumCapacity = true;
    block.destinationType = block._destinationType_DefaultValue_xjal();
    block.entityLocationQueue = block._entityLocationQueue_DefaultValue_xjal();
    block.terminatedTaskProcessing = block._terminatedTaskProcessing_DefaultValue_xjal();
    block.suspendResumeEntities = this.suspendResumeEntities;
    block.customizeResourceChoice = this.customizeResourceChoice;
    block.taskStartBlocksAreConnected = block._taskStartBlocksAreConnected_DefaultValue_xjal();
    block.taskStartBlocks = block._taskStartBlocks_DefaultValue_xjal();
    block.enableTimeout = block._enableTimeout_DefaultValue_xjal();
    block.enablePreemption = block._enablePreemption_DefaultValue_xjal();
    // Together with seizeCanceledUnitsRelease returning release, canceled units are handled by
    // this block's own release wrap-up.
    block.canceledUnitsBehavior = Seize.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;
    block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
    block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
    block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
  }

  /**
  * Initially configures seize block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setSeizeSpeed(Seize<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public SelectOutput<T> needDelay;

  protected SelectOutput<T> instantiate_needDelay_xjal()
  {
    return new SelectOutput<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}
      @Override
      public boolean condition(T agent)
      {
        return RackPick.this.needDelayCondition(this, agent);
      }

      @Override
      public void onEnter(T agent) 
      {
        RackPick.this.needDelayOnEnter(this, agent);
      }

    };
  }

  /**
  * Initially configures needDelay block from internal parameters.
  */
  private void configureNeedDelay(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }

  /**
  * Initially configures needDelay block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setNeedDelaySpeed(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public Delay<T> delay;

  protected Delay<T> instantiate_delay_xjal()
  {
    return new Delay<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}
      @Override
      public double delayTime(T agent)
      {
        return RackPick.this.delayBlockTime(this, agent);
      }

      // Seconds match the unit in which startPicking stores delayTime.
      @Override @com.miremex.engine.MireMexInternalCodegenAPI 
      public TimeUnits getUnitsForCodeOf_delayTime(){ return com.miremex.engine.TimeUnits.SECOND; }
      @Override
      public void onEnter(T agent, double delayTime) 
      {
        RackPick.this.delayBlockOnEnter(this, agent, delayTime);
      }

      @Override
      public void onExit(T agent) 
      {
        RackPick.this.delayBlockOnExit(this, agent);
      }

    };
  }

  /**
  * Initially configures delay block from internal parameters.
  */
  private void configureDelay(Delay<T> block, com.miremex.engine.database.TableInput table)
  {
    block.type = block._type_DefaultValue_xjal();
    block.capacity = block._capacity_DefaultValue_xjal();
    block.maximumCapacity = true;
    block.entityLocation = block._entityLocation_DefaultValue_xjal();
    block.pushProtocol = true;
    block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
    block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
  }

  /**
  * Initially configures delay block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setDelaySpeed(Delay<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public SelectOutput<T> needRelease;

  protected SelectOutput<T> instantiate_needRelease_xjal()
  {
    return new SelectOutput<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}
      @Override
      public boolean condition(T agent)
      {
        return RackPick.this.needReleaseCondition(this, agent);
      }

    };
  }

  /**
  * Initially configures needRelease block from internal parameters.
  */
  private void configureNeedRelease(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }

  /**
  * Initially configures needRelease block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setNeedReleaseSpeed(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public Release<T> release;

  protected Release<T> instantiate_release_xjal()
  {
    return new Release<T>(getEngine(), this, null){
      @Override
      public boolean movingGoHome(T agent, com.miremex.engine.Agent resourcePoolOwner)
      {
        return RackPick.this.releaseMovingGoHome(this, agent, resourcePoolOwner);
      }

      @Override
      public WrapUpPolicy wrapUpTaskPolicyType(T agent, com.miremex.engine.Agent resourcePoolOwner)
      {
        return RackPick.this.releaseWrapUpPolicyType(this, agent, resourcePoolOwner);
      }

      @Override
      public double wrapUpTaskPriority(T agent, com.miremex.engine.Agent resourcePoolOwner)
      {
        return RackPick.this.releaseWrapUpPriority(this, agent, resourcePoolOwner);
      }

      @Override
      public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, com.miremex.engine.Agent resourcePoolOwner)
      {
        return RackPick.this.releaseWrapUpPreemptionPolicy(this, agent, resourcePoolOwner);
      }


    };
  }

  /**
  * Initially configures release block from internal parameters.
  */
  private void configureRelease(Release<T> block, com.miremex.engine.database.TableInput table)
  {
    // This releases the units the agent took through this block's seize, and only those.
    block.releaseMode = Release.ALL_FROM_SEIZES;
    block.seizeBlocks = new Seize[]{seize};
  }

  /**
  * Initially configures release block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setReleaseSpeed(Release<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public SelectOutput<T> needAttach;

  protected SelectOutput<T> instantiate_needAttach_xjal()
  {
    return new SelectOutput<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}
      @Override
      public boolean condition(T agent)
      {
        return RackPick.this.needAttachCondition(this, agent);
      }

    };
  }

  /**
  * Initially configures needAttach block from internal parameters.
  */
  private void configureNeedAttach(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }

  /**
  * Initially configures needAttach block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setNeedAttachSpeed(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public ResourceAttach<T> attach;

  protected ResourceAttach<T> instantiate_attach_xjal()
  {
    return new ResourceAttach<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}

    };
  }

  /**
  * Initially configures attach block from internal parameters.
  */
  private void configureAttach(ResourceAttach<T> block, com.miremex.engine.database.TableInput table)
  {
    // Only units taken through this block's seize are attached to the agent.
    block.attachMode = ResourceAttach.ALL_FROM_SEIZES;
    block.seizeBlocks = new Seize[]{seize};
  }

  /**
  * Initially configures attach block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setAttachSpeed(ResourceAttach<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public PlainTransfer<T> exit;

  protected PlainTransfer<T> instantiate_exit_xjal()
  {
    return new PlainTransfer<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}

      @Override
      public void onEnter(T agent) 
      {
        RackPick.this.exitOnEnter(this, agent);
      }

    };
  }

  /**
  * Initially configures exit block from internal parameters.
  */
  private void configureExit(PlainTransfer<T> block, com.miremex.engine.database.TableInput table)
  {
  }

  /**
  * Initially configures exit block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setExitSpeed(PlainTransfer<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public MoveTo<com.miremex.engine.Agent> moveUnitToAisle;

  protected MoveTo<com.miremex.engine.Agent> instantiate_moveUnitToAisle_xjal()
  {
    return new MoveTo<com.miremex.engine.Agent>(getEngine(), this, null){@com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {return this;}

      @Override @com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent agent) { return this;}
      @Override
      public double destinationX(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAisleX(this, resourceUnit);
      }
      @Override
      public double destinationY(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAisleY(this, resourceUnit);
      }
      @Override
      public double destinationZ(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAisleZ(this, resourceUnit);
      }
      @Override
      public double destinationRotation(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAisleRotation(this, resourceUnit);
      }



    };
  }

  /**
  * Initially configures moveUnitToAisle block from internal parameters.
  */
  private void configureMoveUnitToAisle(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.mode = block._mode_DefaultValue_xjal();
    // The unit ends at the aisle point facing aisleRotation, the rotation returned by
    // getPositionInAisle.
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = block._straightMovement_DefaultValue_xjal();
    block.destinationUseRotation = true;
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }

  /**
  * Initially configures moveUnitToAisle block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setMoveUnitToAisleSpeed(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public SelectOutput<com.miremex.engine.Agent> noApproach;

  protected SelectOutput<com.miremex.engine.Agent> instantiate_noApproach_xjal()
  {
    return new SelectOutput<com.miremex.engine.Agent>(getEngine(), this, null){@com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {return this;}

      @Override @com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent agent) { return this;}
      @Override
      public boolean condition(com.miremex.engine.Agent agent)
      {
        return RackPick.this.noApproachCondition(this, agent);
      }


    };
  }

  /**
  * Initially configures noApproach block from internal parameters.
  */
  private void configureNoApproach(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }

  /**
  * Initially configures noApproach block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setNoApproachSpeed(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public ResourceTaskStart<com.miremex.engine.Agent> unitStart;

  protected ResourceTaskStart<com.miremex.engine.Agent> instantiate_unitStart_xjal()
  {
    return new ResourceTaskStart<com.miremex.engine.Agent>(getEngine(), this, null){@com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {return this;}

      @Override @com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent agent) { return this;}

    };
  }

  /**
  * Initially configures unitStart block from internal parameters.
  */
  private void configureUnitStart(ResourceTaskStart<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.defaultUnitsStart = block._defaultUnitsStart_DefaultValue_xjal();
  }

  /**
  * Initially configures unitStart block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setUnitStartSpeed(ResourceTaskStart<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public MoveTo<T> drop;

  protected MoveTo<T> instantiate_drop_xjal()
  {
    return new MoveTo<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}
      @Override
      public double destinationX(T agent)
      {
        return RackPick.this.dropX(this, agent);
      }
      @Override
      public double destinationY(T agent)
      {
        return RackPick.this.dropY(this, agent);
      }
      @Override
      public double destinationZ(T agent)
      {
        return RackPick.this.dropZ(this, agent);
      }
      @Override
      public MoveTo.MovementType movementType(T agent)
      {
        return RackPick.this.dropMovementType(this, agent);
      }
      @Override
      public double tripTime(T agent)
      {
        return RackPick.this.dropTripTime(this, agent);
      }
      // Seconds match the unit in which startPicking stores dropTime.
      @Override @com.miremex.engine.MireMexInternalCodegenAPI 
      public TimeUnits getUnitsForCodeOf_tripTime(){ return com.miremex.engine.TimeUnits.SECOND; }

    };
  }

  /**
  * Initially configures drop block from internal parameters.
  */
  private void configureDrop(MoveTo<T> block, com.miremex.engine.database.TableInput table)
  {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    // The straight movement keeps the drop on the vertical line from cellLevelZ to cellZ.
    block.straightMovement = true;
    block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
    block.restoreSpeedOnArrival = true;
  }

  /**
  * Initially configures drop block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setDropSpeed(MoveTo<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public SelectOutput<T> needDrop;

  protected SelectOutput<T> instantiate_needDrop_xjal()
  {
    return new SelectOutput<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}
      @Override
      public boolean condition(T agent)
      {
        return RackPick.this.needDropCondition(this, agent);
      }

      @Override
      public void onEnter(T agent) 
      {
        RackPick.this.needDropOnEnter(this, agent);
      }

    };
  }

  /**
  * Initially configures needDrop block from internal parameters.
  */
  private void configureNeedDrop(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }

  /**
  * Initially configures needDrop block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setNeedDropSpeed(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public SelectOutput<T> needMoveToAisle;

  protected SelectOutput<T> instantiate_needMoveToAisle_xjal()
  {
    return new SelectOutput<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}
      @Override
      public boolean condition(T agent)
      {
        return RackPick.this.needMoveToAisleCondition(this, agent);
      }

    };
  }

  /**
  * Initially configures needMoveToAisle block from internal parameters.
  */
  private void configureNeedMoveToAisle(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }

  /**
  * Initially configures needMoveToAisle block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setNeedMoveToAisleSpeed(SelectOutput<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public MoveTo<T> moveToAisle;

  protected MoveTo<T> instantiate_moveToAisle_xjal()
  {
    return new MoveTo<T>(getEngine(), this, null){
      @Override @com.miremex.engine.MireMexInternalCodegenAPI         public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) { return false;}
      @Override
      public double destinationX(T agent)
      {
        return RackPick.this.moveToAisleX(this, agent);
      }
      @Override
      public double destinationY(T agent)
      {
        return RackPick.this.moveToAisleY(this, agent);
      }
      @Override
      public double destinationZ(T agent)
      {
        return RackPick.this.moveToAisleZ(this, agent);
      }

    };
  }

  /**
  * Initially configures moveToAisle block from internal parameters.
  */
  private void configureMoveToAisle(MoveTo<T> block, com.miremex.engine.database.TableInput table)
  {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = true;
    block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }

  /**
  * Initially configures moveToAisle block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setMoveToAisleSpeed(MoveTo<T> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public SelectOutput<com.miremex.engine.Agent> agentinRack;

  protected SelectOutput<com.miremex.engine.Agent> instantiate_agentinRack_xjal()
  {
    return new SelectOutput<com.miremex.engine.Agent>(getEngine(), this, null){@com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {return this;}

      @Override @com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent agent) { return this;}
      @Override
      public boolean condition(com.miremex.engine.Agent agent)
      {
        return RackPick.this.agentInRackCondition(this, agent);
      }


    };
  }

  /**
  * Initially configures agentinRack block from internal parameters.
  */
  private void configureAgentInRack(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }

  /**
  * Initially configures agentinRack block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setAgentInRackSpeed(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public MoveTo<com.miremex.engine.Agent> moveUnitToAgent;

  protected MoveTo<com.miremex.engine.Agent> instantiate_moveUnitToAgent_xjal()
  {
    return new MoveTo<com.miremex.engine.Agent>(getEngine(), this, null){@com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {return this;}

      @Override @com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent agent) { return this;}
      @Override
      public double destinationX(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAgentX(this, resourceUnit);
      }
      @Override
      public double destinationY(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAgentY(this, resourceUnit);
      }
      @Override
      public double destinationZ(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAgentZ(this, resourceUnit);
      }



    };
  }

  /**
  * Initially configures moveUnitToAgent block from internal parameters.
  */
  private void configureMoveUnitToAgent(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = block._straightMovement_DefaultValue_xjal();
    block.destinationUseRotation = true;
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }

  /**
  * Initially configures moveUnitToAgent block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setMoveUnitToAgentSpeed(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public MoveTo<com.miremex.engine.Agent> approach;

  protected MoveTo<com.miremex.engine.Agent> instantiate_approach_xjal()
  {
    return new MoveTo<com.miremex.engine.Agent>(getEngine(), this, null){@com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {return this;}

      @Override @com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent agent) { return this;}
      @Override
      public double destinationX(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.approachX(this, resourceUnit);
      }
      @Override
      public double destinationY(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.approachY(this, resourceUnit);
      }
      @Override
      public double destinationZ(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.approachZ(this, resourceUnit);
      }



    };
  }

  /**
  * Initially configures approach block from internal parameters.
  */
  private void configureApproach(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = true;
    block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }

  /**
  * Initially configures approach block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setApproachSpeed(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public MoveTo<com.miremex.engine.Agent> approachNewPosition;

  protected MoveTo<com.miremex.engine.Agent> instantiate_approachNewPosition_xjal()
  {
    return new MoveTo<com.miremex.engine.Agent>(getEngine(), this, null){@com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {return this;}

      @Override @com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent agent) { return this;}
      @Override
      public double destinationX(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.approachNewPositionX(this, resourceUnit);
      }
      @Override
      public double destinationY(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.approachNewPositionY(this, resourceUnit);
      }
      @Override
      public double destinationZ(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.approachNewPositionZ(this, resourceUnit);
      }



    };
  }

  /**
  * Initially configures approachNewPosition block from internal parameters.
  */
  private void configureApproachNewPosition(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = true;
    block.destinationUseRotation = true;
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }

  /**
  * Initially configures approachNewPosition block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setApproachNewPositionSpeed(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public SelectOutput<com.miremex.engine.Agent> agentInNetwork;

  protected SelectOutput<com.miremex.engine.Agent> instantiate_agentInNetwork_xjal()
  {
    return new SelectOutput<com.miremex.engine.Agent>(getEngine(), this, null){@com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {return this;}

      @Override @com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent agent) { return this;}
      @Override
      public boolean condition(com.miremex.engine.Agent agent)
      {
        return RackPick.this.agentInNetworkCondition(this, agent);
      }


    };
  }

  /**
  * Initially configures agentInNetwork block from internal parameters.
  */
  private void configureAgentInNetwork(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }

  /**
  * Initially configures agentInNetwork block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setAgentInNetworkSpeed(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public SelectOutput<com.miremex.engine.Agent> noApproachAfterResume;

  protected SelectOutput<com.miremex.engine.Agent> instantiate_noApproachAfterResume_xjal()
  {
    return new SelectOutput<com.miremex.engine.Agent>(getEngine(), this, null){@com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {return this;}

      @Override @com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent agent) { return this;}
      @Override
      public boolean condition(com.miremex.engine.Agent agent)
      {
        return RackPick.this.noApproachAfterResumeCondition(this, agent);
      }


    };
  }

  /**
  * Initially configures noApproachAfterResume block from internal parameters.
  */
  private void configureNoApproachAfterResume(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.conditionIsProbabilistic = false;
    block.choiceIsVolatile = true;
  }

  /**
  * Initially configures noApproachAfterResume block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setNoApproachAfterResumeSpeed(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  @com.miremex.engine.MireMexInternalAPI
  public MoveTo<com.miremex.engine.Agent> moveUnitToAisleAgain;

  protected MoveTo<com.miremex.engine.Agent> instantiate_moveUnitToAisleAgain_xjal()
  {
    return new MoveTo<com.miremex.engine.Agent>(getEngine(), this, null){@com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative() {return this;}

      @Override @com.miremex.engine.MireMexInternalAPI public com.miremex.engine.FlowchartBlock getFlowchartBlockRepresentative(com.miremex.engine.Agent agent) { return this;}
      @Override
      public double destinationX(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAisleAgainX(this, resourceUnit);
      }
      @Override
      public double destinationY(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAisleAgainY(this, resourceUnit);
      }
      @Override
      public double destinationZ(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAisleAgainZ(this, resourceUnit);
      }
      @Override
      public double destinationRotation(com.miremex.engine.Agent resourceUnit)
      {
        return RackPick.this.moveUnitToAisleAgainRotation(this, resourceUnit);
      }



    };
  }

  /**
  * Initially configures moveUnitToAisleAgain block from internal parameters.
  */
  private void configureMoveUnitToAisleAgain(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.mode = block._mode_DefaultValue_xjal();
    block.destinationType = MoveTo.DEST_XYZ;
    block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
    block.useOffsets = block._useOffsets_DefaultValue_xjal();
    block.straightMovement = block._straightMovement_DefaultValue_xjal();
    block.destinationUseRotation = true;
    block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
  }

  /**
  * Initially configures moveUnitToAisleAgain block speed from internal parameters.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setMoveUnitToAisleAgainSpeed(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.database.TableInput table)
  {
    block.setSpeed(10.0, MPS);
  }

  /**
  * needSeize block s condition.
  * <p>
  * The agents leaving needSeize block via output <b>true</b> skip the seize block.
  */
  private boolean needSeizeCondition(SelectOutput<T> block, T agent)
  {
    return !useResources;
  }

  /**
  * Calls the onEnter callback and creates the pick state of the agent.
  */
  private void needSeizeOnEnter(SelectOutput<T> block, T agent)
  {
    // onEnter runs before startPicking reads the agent's speed and rack cell. Anything onEnter
    // changes on the agent is therefore taken into the pick state.
    onEnter(agent);
    // The pick state must exist before the agent leaves needSeize. Both the agent path and the
    // resource-unit routes look it up from here on.
    startPicking(agent);
  }

  /**
  * moveToDest block s destination node.
  * <p>
  * Set according to the {@link #destinationType destinationType} property.
  */
  private INode moveToDestNode(MoveTo<T> block, T agent)
  {
    return RackPick.this.destinationNode(agent);
  }

  /**
  * moveToDest block s destination attractor.
  * <p>
  * Set according to the {@link #destinationType destinationType} property.
  */
  private com.miremex.engine.markup.Attractor moveToDestAttractor(MoveTo<T> block, T agent)
  {
    return RackPick.this.destinationAttractor(agent);
  }

  /**
  * moveToDest block s destination resource.
  * <p>
  * Set according to the {@link #destinationType destinationType} property.
  */
  private ResourcePool moveToDestResource(MoveTo<T> block, T agent)
  {
    return RackPick.this.destinationResource(agent);
  }

  /**
  * moveToDest block s destination agent.
  * <p>
  * Set according to the {@link #destinationType destinationType} property.
  */
  private com.miremex.engine.Agent moveToDestAgent(MoveTo<T> block, T agent)
  {
    return RackPick.this.destinationAgent(agent);
  }

  /**
  * moveToDest block s destination X coordinate.
  * <p>
  * Set according to the {@link #destinationType destinationType} property.
  */
  private double moveToDestX(MoveTo<T> block, T agent)
  {
    return RackPick.this.destinationX(agent);
  }

  /**
  * moveToDest block s destination Y coordinate.
  * <p>
  * Set according to the {@link #destinationType destinationType} property.
  */
  private double moveToDestY(MoveTo<T> block, T agent)
  {
    return RackPick.this.destinationY(agent);
  }

  /**
  * moveToDest block s destination Z coordinate.
  * <p>
  * Set according to the {@link #destinationType destinationType} property.
  */
  private double moveToDestZ(MoveTo<T> block, T agent)
  {
    return RackPick.this.destinationZ(agent);
  }

  /**
  * On enter of moveToDest block the agent is removed from the rack.
  */
  private void moveToDestOnEnter(MoveTo<T> block, T agent)
  {
    // This runs after the pick at the cell or aisle is complete. The agent is taken out of the
    // rack before it heads for its destination.
    pickStates.get(agent).rack.remove(agent);
  }

  /**
  * seize block s resource sets.
  * <p>
  * Resource sets from associated {@link PickState}.
  */
  private ResourcePool[][] seizeResourceSets(Seize<T> block, T agent)
  {
    return RackPick.this.pickState(agent).resourceSets;
  }

  /**
  * seize block s priority.
  */
  private double seizePriority(Seize<T> block, T agent)
  {
    return RackPick.this.priority(agent);
  }

  /**
  * seize block s "task may preempt other tasks" property.
  * <p>
  * Set according to {@link #taskMayPreemptOtherTasks taskMayPreemptOtherTasks} method.
  */
  private boolean seizeTaskMayPreemptOtherTasks(Seize<T> block, T agent)
  {
    return RackPick.this.taskMayPreemptOtherTasks(agent);
  }

  /**
  * seize block s preemption policy.
  * <p>
  * Set according to {@link #taskPreemptionPolicy taskPreemptionPolicy} method.
  */
  private com.miremex.engine.TaskPreemptionPolicy seizeTaskPreemptionPolicy(Seize<T> block, T agent)
  {
    return RackPick.this.taskPreemptionPolicy(agent);
  }

  /**
  * seize block s terminated tasks behavior.
  * <p>
  * Set according to {@link #terminatedTasksEnter terminatedTasksEnter} method.
  */
  private Enter seizeTerminatedTasksEnter(Seize<T> block, T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    return RackPick.this.terminatedTasksEnter(agent, resourcePoolOwner);
  }

  /**
  * seize block s "resource choice condition" property.
  * <p>
  * Set according the {@link #resourceChoiceCondition resourceChoiceCondition} method.
  */
  private boolean seizeResourceChoiceCondition(Seize<T> block, T agent, com.miremex.engine.Agent resourcePoolOwner, ResourcePool pool)
  {
    return RackPick.this.resourceChoiceCondition(agent, resourcePoolOwner, pool);
  }

  /**
  * seize block s "resource selection mode" property.
  * <p>
  * Set according the {@link #resourceSelectionMode resourceSelectionMode} method.
  */
  private ResourceSelectionMode seizeResourceSelectionMode(Seize<T> block, T agent, ResourcePool pool)
  {
    return RackPick.this.resourceSelectionMode(agent, pool);
  }

  /**
  * seize block s resource rating function.
  * <p>
  * Set according the {@link #resourceRating resourceRating} method.
  */
  private double seizeResourceRating(Seize<T> block, com.miremex.engine.Agent resource, T agent)
  {
    return RackPick.this.resourceRating(resource, agent);
  }

  /**
  * seize block s resource comparison function.
  * <p>
  * Set according the {@link #resourceComparison resourceComparison} method.
  */
  private boolean seizeResourceComparison(Seize<T> block, com.miremex.engine.Agent defaultResource, com.miremex.engine.Agent resourceToCompare, T agent)
  {
    return RackPick.this.resourceComparison(defaultResource, resourceToCompare, agent);
  }

  /**
  * seize block s canceled units behavior: the units go to the internal release block.
  */
  private Release seizeCanceledUnitsRelease(Seize<T> block, T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    // Canceled units always go to this block's release.
    return release;
  }

  /**
  * On exit from seize block the resources have arrived.
  */
  private void seizeOnExit(Seize<T> block, T agent)
  {
    RackPick.this.resourcesArrived(agent);
  }

  /**
  * On seize terminated:
  */
  private void seizeOnTaskTerminated(Seize<T> block, T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    // The state is removed, and the speed restored, before the user callback runs.
    // onTaskTerminated thus sees neither the pick state nor a unit's speed on the agent.
    removePickState(agent);

    // call user callback in the end of handling
    RackPick.this.onTaskTerminated(agent, resourcePoolOwner);
  }

  /**
  * On seize suspended.
  */
  private void seizeOnTaskSuspended(Seize<T> block, T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    RackPick.this.onTaskSuspended(agent, resourcePoolOwner);
  }

  /**
  * On seize resumed.
  */
  private void seizeOnTaskResumed(Seize<T> block, T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    RackPick.this.onTaskResumed(agent, resourcePoolOwner);
  }

  /**
  * needDelay block s condition.
  */
  private boolean needDelayCondition(SelectOutput<T> block, T agent)
  {
    // True skips the delay and goes straight to needDrop.
    return !useDelay;
  }

  /**
  * On enter of needDelay block the agent's activity type is set to WORK.
  */
  private void needDelayOnEnter(SelectOutput<T> block, T agent)
  {
    agent.ext(BlockLookups.entityExtension).setFlowchartActivityType(com.miremex.engine.FlowchartActivityType.WORK, RackPick.this);
  }

  /**
  * Delay block s "Delay time" parameter.
  * <p>
  * using associated pick state's "delay time".
  */
  private double delayBlockTime(Delay<T> block, T agent)
  {
    // delayTime is drawn once per agent in startPicking, and only when useDelay is set; otherwise
    // it stays 0. Example: a draw of 1.2 makes the agent wait 1.2 s.
    return RackPick.this.pickState(agent).delayTime;
  }

  /**
  * On enter of delay block the onDelayStarts callback is called.
  */
  private void delayBlockOnEnter(Delay<T> block, T agent, double delayTime)
  {
    PickState pickState = RackPick.this.pickStates.get(agent);
    // The value arrives in seconds, and getUnitsForCodeOf_delayTime is also seconds, so it passes
    // unchanged. Example: 1.2 s is reported as 1.2.
    onDelayStarts(agent, com.miremex.engine.TimeUnits.SECOND.convertTo(delayTime, getUnitsForCodeOf_delayTime()), pickState.rackSystem(), pickState.palletRack(), pickState.row, pickState.cellPosition, pickState.level);
  }

  /**
  * On exit of delay block the onDelayEnds callback is called.
  */
  private void delayBlockOnExit(Delay<T> block, T agent)
  {
    RackPick.this.onDelayEnds(agent);
  }

  /**
  * needRelease block s condition.
  */
  private boolean needReleaseCondition(SelectOutput<T> block, T agent)
  {
    // True sends the agent straight to exit, so release runs only when resources were seized.
    return !useResources;
  }

  /**
  * release block s "'moving resource' goes home" property.
  * <p>
  * Defined by the {@link #resourcesGoHome resourcesGoHome} parameter.
  */
  private boolean releaseMovingGoHome(Release<T> block, T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    return resourcesGoHome;
  }

  /**
  * release block s wrap up policy type.
  * <p>
  * Set according to {@link #wrapUpTaskPolicyType wrapUpTaskPolicyType} method.
  */
  private WrapUpPolicy releaseWrapUpPolicyType(Release<T> block, T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    return RackPick.this.wrapUpTaskPolicyType(agent, resourcePoolOwner);
  }

  /**
  * release block s wrap up priority.
  * <p>
  * Set according to {@link #wrapUpTaskPriority wrapUpTaskPriority} method.
  */
  private double releaseWrapUpPriority(Release<T> block, T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    return RackPick.this.wrapUpTaskPriority(agent, resourcePoolOwner);
  }

  /**
  * release block s wrap up preemption policy.
  * <p>
  * Set according to {@link #wrapUpTaskPreemptionPolicy wrapUpTaskPreemptionPolicy} method.
  */
  private ResourcePreemptionPolicy releaseWrapUpPreemptionPolicy(Release<T> block, T agent, com.miremex.engine.Agent resourcePoolOwner)
  {
    return RackPick.this.wrapUpTaskPreemptionPolicy(agent, resourcePoolOwner);
  }

  /**
  * needAttach block s condition.
  */
  private boolean needAttachCondition(SelectOutput<T> block, T agent)
  {
    // True skips attach, since no units were seized.
    return !useResources;
  }

  /**
  * On enter to exit block:
  * <p>
  * <li>finish</li>
  */
  private void exitOnEnter(PlainTransfer<T> block, T agent)
  {
    RackPick.this.finishAgent(agent);
  }

  /**
  * moveUnitToAisle block s X destination coordinate (for a resource unit).
  */
  private double moveUnitToAisleX(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    // Units head for the same aisle point the agent uses in moveToAisle.
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).aisleX;
  }

  /**
  * moveUnitToAisle block s Y destination coordinate (for a resource unit).
  */
  private double moveUnitToAisleY(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).aisleY;
  }

  /**
  * moveUnitToAisle block s Z destination coordinate (for a resource unit).
  */
  private double moveUnitToAisleZ(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).aisleZ;
  }

  /**
  * moveUnitToAisle block s "destination rotation" property (for a resource unit).
  * <p>
  * The rotation value from pick state.
  */
  private double moveUnitToAisleRotation(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).aisleRotation;
  }

  /**
  * noApproach block s condition.
  * <p>
  * True if destination is aisle (no need to approach the cell)
  */
  private boolean noApproachCondition(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.Agent agent)
  {
    // With DEST_AISLE the unit stops at the aisle point and is handed to seize. Any other
    // destination sends it on through approach to the cell base point cellX, cellY, cellZ.
    return RackPick.this.movementDestination == DEST_AISLE;
  }

  /**
  * drop block s X destination coordinate.
  * <p>
  * Uses pick state.
  */
  private double dropX(MoveTo<T> block, T agent)
  {
    return RackPick.this.pickState(agent).cellX;
  }

  /**
  * drop block s Y destination coordinate.
  * <p>
  * Uses pick state.
  */
  private double dropY(MoveTo<T> block, T agent)
  {
    return RackPick.this.pickState(agent).cellY;
  }

  /**
  * drop block s Z destination coordinate.
  * <p>
  * Uses pick state.
  */
  private double dropZ(MoveTo<T> block, T agent)
  {
    return RackPick.this.pickState(agent).cellZ;
  }

  /**
  * drop block s movement type: trip time.
  */
  private MoveTo.MovementType dropMovementType(MoveTo<T> block, T agent)
  {
    // The drop is timed, not speed-driven: it lasts dropTime seconds whatever the height. Example:
    // level 3 takes 30 s at the default rate.
    return MoveTo.MOVE_TRIP_TIME;
  }

  /**
  * drop block s trip time.
  */
  private double dropTripTime(MoveTo<T> block, T agent)
  {
    return RackPick.this.pickState(agent).dropTime;
  }

  /**
  * needDrop block s condition.
  * <p>
  * The drop is needed only if the agent picks at the cell level.
  */
  private boolean needDropCondition(SelectOutput<T> block, T agent)
  {
    // The drop is taken on false, so only DEST_CELL_LEVEL routes through drop, which brings the
    // agent from cellLevelZ down to cellZ. The other destinations go straight to needAttach.
    return RackPick.this.movementDestination != DEST_CELL_LEVEL;
  }

  /**
  * On enter event: the agent is placed at its picking position.
  */
  private void needDropOnEnter(SelectOutput<T> block, T agent)
  {
    PickState pickState = RackPick.this.pickState(agent);
    switch( RackPick.this.movementDestination )
    {
      case DEST_AISLE:
        // The agent stays in the aisle and no drop follows.
        agent.jumpTo(pickState.aisleX, pickState.aisleY, pickState.aisleZ);
        break;
      case DEST_CELL_BASE:
        agent.jumpTo(pickState.cellX, pickState.cellY, pickState.cellZ);
        break;
      case DEST_CELL_LEVEL:
        // placed at the cell level, the drop then moves the agent down to the cell base
        agent.jumpTo(pickState.cellX, pickState.cellY, pickState.cellLevelZ);
        break;
    }
  }

  /**
  * needMoveToAisle block s condition.
  */
  private boolean needMoveToAisleCondition(SelectOutput<T> block, T agent)
  {
    // Agents with DEST_AISLE are already at the aisle point, so they skip moveToAisle. An agent
    // recorded as suspended in moveToDest is also sent straight to moveToDest rather than back
    // through the aisle.
    return RackPick.this.movementDestination != DEST_AISLE  &&
      RackPick.this.suspendBlocks.get(agent) != SuspendBlock.BLOCK_MOVE_TO_DEST;
  }

  /**
  * moveToAisle block's X destination coordinate.
  * <p>
  * From the pick state.
  */
  private double moveToAisleX(MoveTo<T> block, T agent)
  {
    return RackPick.this.pickState(agent).aisleX;
  }

  /**
  * moveToAisle block's Y destination coordinate.
  * <p>
  * From the pick state.
  */
  private double moveToAisleY(MoveTo<T> block, T agent)
  {
    return RackPick.this.pickState(agent).aisleY;
  }

  /**
  * moveToAisle block's Z destination coordinate.
  * <p>
  * From the pick state.
  */
  private double moveToAisleZ(MoveTo<T> block, T agent)
  {
    return RackPick.this.pickState(agent).aisleZ;
  }

  /**
  * agentinRack block s condition: the agent was not suspended while moving to the aisle
  * or to the destination.
  */
  private boolean agentInRackCondition(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.Agent agent)
  {
    // This is true when the agent has no suspension recorded in a movement block. The unit then
    // goes to the aisle point and approaches the cell. A BLOCK_MOVE_TO_DEST or BLOCK_MOVE_TO_AISLE
    // entry sends the unit through agentInNetwork instead.
    return RackPick.this.suspendBlocks.get(BlockLookups.servicedEntity(agent)) != SuspendBlock.BLOCK_MOVE_TO_DEST  &&
      RackPick.this.suspendBlocks.get(BlockLookups.servicedEntity(agent)) != SuspendBlock.BLOCK_MOVE_TO_AISLE;
  }

  /**
  * moveUnitToAgent block s X destination coordinate (for a resource unit).
  * <p>
  * To agent.
  */
  private double moveUnitToAgentX(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return BlockLookups.servicedEntity(resourceUnit).getX();
  }

  /**
  * moveUnitToAgent block s Y destination coordinate (for a resource unit).
  * <p>
  * To agent.
  */
  private double moveUnitToAgentY(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return BlockLookups.servicedEntity(resourceUnit).getY();
  }

  /**
  * moveUnitToAgent block s Z destination coordinate (for a resource unit).
  * <p>
  * To agent.
  */
  private double moveUnitToAgentZ(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return BlockLookups.servicedEntity(resourceUnit).getZ();
  }

  /**
  * approach block's X destination coordinate.
  * <p>
  * To target position in cell.
  */
  private double approachX(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).cellX;
  }

  /**
  * approach block's Y destination coordinate.
  * <p>
  * To target position in cell.
  */
  private double approachY(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).cellY;
  }

  /**
  * approach block's Z destination coordinate.
  * <p>
  * To target position in cell.
  */
  private double approachZ(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).cellZ;
  }

  /**
  * approachNewPosition block's X destination coordinate.
  * <p>
  * To the current position of the agent.
  */
  private double approachNewPositionX(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return BlockLookups.servicedEntity(resourceUnit).getX();
  }

  /**
  * approachNewPosition block's Y destination coordinate.
  * <p>
  * To the current position of the agent.
  */
  private double approachNewPositionY(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return BlockLookups.servicedEntity(resourceUnit).getY();
  }

  /**
  * approachNewPosition block's Z destination coordinate.
  * <p>
  * To the current position of the agent.
  */
  private double approachNewPositionZ(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return BlockLookups.servicedEntity(resourceUnit).getZ();
  }

  /**
  * agentInNetwork block s condition: the agent was suspended while moving to the destination.
  */
  private boolean agentInNetworkCondition(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.Agent agent)
  {
    // This is true only for BLOCK_MOVE_TO_DEST, which sends the unit through moveUnitToAgent.
    // Otherwise the suspension was in moveToAisle, and the unit goes to the aisle again through
    // moveUnitToAisleAgain.
    return RackPick.this.suspendBlocks.get(BlockLookups.servicedEntity(agent)) == SuspendBlock.BLOCK_MOVE_TO_DEST;
  }

  /**
  * noApproachAfterResume block s condition.
  * <p>
  * True if destination is aisle (no need to approach the cell)
  */
  private boolean noApproachAfterResumeCondition(SelectOutput<com.miremex.engine.Agent> block, com.miremex.engine.Agent agent)
  {
    // This is the same test as noApproach, applied on the route after a resume. True hands the
    // unit to seize at the aisle, and false sends it through approachNewPosition.
    return RackPick.this.movementDestination == DEST_AISLE;
  }

  /**
  * moveUnitToAisleAgain block s X destination coordinate (for a resource unit).
  */
  private double moveUnitToAisleAgainX(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).aisleX;
  }

  /**
  * moveUnitToAisleAgain block s Y destination coordinate (for a resource unit).
  */
  private double moveUnitToAisleAgainY(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).aisleY;
  }

  /**
  * moveUnitToAisleAgain block s Z destination coordinate (for a resource unit).
  */
  private double moveUnitToAisleAgainZ(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).aisleZ;
  }

  /**
  * moveUnitToAisleAgain block s "destination rotation" property (for a resource unit).
  * <p>
  * The rotation value from pick state.
  */
  private double moveUnitToAisleAgainRotation(MoveTo<com.miremex.engine.Agent> block, com.miremex.engine.Agent resourceUnit)
  {
    return RackPick.this.pickState(BlockLookups.servicedEntity(resourceUnit)).aisleRotation;
  }

  /**
  * Returns the number of agents in the seize block.
  */
  public int queueSize()
  {
    // Only agents in seize are counted here, unlike size().
    return seize.size();
  }

  private void startPicking(T agent)
  {
    PickState set = new PickState();
    // The speed is saved before a resource unit can change it in resourcesArrived. removePickState
    // puts this value back when moveWithSpeedOfResourceUnit is set.
    set.speed = agent.getSpeed();

    // obtain resource sets
    if( useResources )
    {
      set.resourceSets = resourceSets(agent);
      if( BlockLookups.noPoolSets(set.resourceSets) )
        error(Messages.format(Messages.ez, "resourceSets"));
    }

    // find the rack cell of the agent
    set.rack = rackSystem(agent);
    if( set.rack == null )
      error(Messages.format(Messages.ah));
    PalletRackLocation position = set.rack.getCellOf(agent);
    if( position == null )
    {
      error(Messages.format(Messages.ai, BlockLookups.rackName(set.rack)));
    }

    // choose the aisle side according to approach direction
    PalletRackApproachDirection approach = set.rack.getApproachDirection(agent, position.row);
    if( approach == null )
      errorInModel(Messages.format(Messages.eH, BlockLookups.rackName(set.rack)));
    set.row = position.row;
    set.cellPosition = position.position;
    set.level = position.level;
    // fromLeft starts as true, so an approach value not listed below leaves the left aisle
    // selected.
    switch( approach )
    {
      // The branch on approach decides fromLeft, and fromLeft decides every target computed in
      // computeTargets. That covers the aisle point, the cell entry and the rotation. Changing the
      // side here moves both the agent and the resource units to the other aisle.
      case APPROACH_FROM_LEFT_AISLE:
        set.fromLeft = true;
        break;
      case APPROACH_FROM_RIGHT_AISLE:
        set.fromLeft = false;
        break;
      case APPROACH_FROM_BOTH_AISLES:
        // When both aisles are allowed, the left one is always chosen. This is the same value as
        // the field default.
        set.fromLeft = true; // select left aisle
        break;
    }

    // delay time
    if( useDelay )
      set.delayTime = delayTime(agent, set.rackSystem(), set.palletRack(), set.row, set.cellPosition, set.level,  com.miremex.engine.TimeUnits.SECOND);

    // drop time
    if( movementDestination == RackDestination.DEST_CELL_LEVEL )
    {
      // Drop time grows linearly with the level index and is 0 at level 0. Example: level 3 with
      // the default 10 s per level gives a 30 s drop. It is stored in seconds because the drop
      // block reads it with seconds as its code units.
      set.dropTime = set.level * dropTimePerLevel(agent, com.miremex.engine.TimeUnits.SECOND);
    }

    // compute various target positions
    set.computeTargets();

    // There is one entry per agent, and a later startPicking for the same agent replaces it. The
    // entry stays until the agent reaches exit or its seize task is terminated. Every coordinate,
    // time and callback argument of the pick is read from it.
    pickStates.put(agent, set);
  }

  /**
  * Returns the rack system assigned for given agent.
  * @return rack system to be picked by given agent.
  */
  public com.miremex.engine.markup.PalletRackAccess<?> rackSystem(T agent)
  {
    return null; 
  }

  /**
  * Returns a string representation of the block.
  */
  @Override
  public String toString()
  {
    String s = getFullName();
    s += ": RackPick\n";

    s += Messages.format(Messages.ak) +
      (useResources?Messages.format(Messages.au):Messages.format(Messages.av)) +
      "\n";

    s += Messages.format(Messages.al) +
      (useDelay?Messages.format(Messages.aw):Messages.format(Messages.ax)) +
      "\n";

    s += Messages.format(Messages.dR) + in + "\n";
    s += Messages.format(Messages.dS) + out + "\n";

    // The seize queue is reported only when resources are in use.
    if(useResources)
    {
      s += Messages.format(Messages.am) + format(seize.queue.size()) +
        "\n";
    }

    s += Messages.format(Messages.an) +
      format(moveToDest.size()) +
      "\n";

    if(useDelay)
    {
      s += Messages.format(Messages.ao) +
        format(delay.size()) +
        "\n";
    }

    return s;
  }

  /**
  * Returns the pick state of the agent; an error is raised if there is none.
  */
  private PickState pickState(T agent)
  {
    // All target and time getters go through this lookup. A missing entry means the agent was not
    // started through needSeize or has already been finished, and it raises an error instead of
    // yielding zero coordinates.
    PickState pickState = pickStates.get(agent);
    if( pickState == null )
      throw error(Messages.format(Messages.aj, agent));

    return pickState;
  }

  /**
  * Removes and returns internal pick data for this agent.
  */
  private PickState removePickState(T agent)
  {
    // Speed is restored only when moveWithSpeedOfResourceUnit is set, since only then does
    // resourcesArrived replace it. With the flag off, the speed the agent has at this point is
    // left as it is.
    PickState set = pickStates.remove(agent);
    suspendBlocks.remove(agent);
    if( moveWithSpeedOfResourceUnit )
      agent.setSpeed(set.speed);
    return set;
  }

  /**
  * Per-agent picking data: rack cell, times and computed target positions.
  */
  private class PickState implements java.io.Serializable
  {
    private static final long serialVersionUID = 1L;
    double speed;                          // speed of the agent on entry

    ResourcePool[][] resourceSets;

    PalletRackAccess<?> rack;

    int row, cellPosition, level;  // rack location of the agent

    boolean fromLeft =true; // side from which to approach the rack cell

    // DELAY
    double delayTime;

    // computed target positions
    double aisleX, aisleY, aisleZ, aisleRotation;
    double cellX, cellY, cellZ;
    double cellLevelZ; // Z-coordinate of the cell level

    // DROP
    double dropTime; // trip time of the drop movement

    void computeTargets()
    {
      Position temp=null;
      // For DEST_AISLE neither case runs, so cellX, cellY, cellZ and cellLevelZ stay 0. Only the
      // aisle fields hold real positions for that destination.
      switch (movementDestination)
      {
        case DEST_CELL_LEVEL:
          // for this type, initially compute the entry point in form of level coordinate
          temp = rack.getPositionAtCellEntry(
            row, cellPosition, level, fromLeft, position
          );
          // Only z is kept from the level entry point; x and y come from the base point below. The
          // agent is therefore placed at (cellX, cellY, cellLevelZ), and drop moves it straight
          // down to cellZ.
          cellLevelZ = temp.z;
          // and then fall through to compute also the point at floor level
        case DEST_CELL_BASE:
          // DEST_CELL_LEVEL at level 0 reuses the entry point just computed, because it already
          // lies at the base. DEST_CELL_BASE arrives here with temp still null, so it always
          // computes the base point. Example: an agent at level 2 first gets the level-2 entry for
          // cellLevelZ, then the level-0 entry for cellX, cellY and cellZ.
          if (level > 0 || temp == null)
          {
            temp = rack.getPositionAtCellEntry(
              row, cellPosition, /*level basement*/0, fromLeft, position
            );
          }
          cellX = temp.x; cellY = temp.y; cellZ = temp.z;
          break;
        default:
          break;
      }

      // position in the aisle next to the cell
      temp = rack.getPositionInAisle(row, cellPosition, fromLeft, position);
      aisleX = temp.x; aisleY = temp.y; aisleZ = temp.z; aisleRotation = temp.rotation;
    }

    /**
     * This is null when the rack is a single PalletRack or another access kind, and callbacks then
     * receive a null rackSystem.
     */
    RackSystem rackSystem()
    { return rack instanceof RackSystem ? ((RackSystem)rack) : null; }

    /**
     * For a RackSystem the pallet rack is picked by the agent's row; an unrecognised access kind
     * gives null.
     */
    PalletRack palletRack()
    { return rack instanceof PalletRack ?
      ((PalletRack)rack) :
        rack instanceof RackSystem ?
          (((RackSystem)rack).getPalletRack(row)) :
            rack instanceof RackDescriptor_xjal ?
              ((RackDescriptor_xjal)rack).palletRack :
                null;
    }
}

/**
* Destination types of the movement to the destination, mapped to MoveTo destination types
*/
public enum DestinationType
{
  DEST_NODE(MoveTo.DEST_NODE),
  DEST_ATTRACTOR(MoveTo.DEST_ATTRACTOR),
  DEST_RESOURCE(MoveTo.DEST_RESOURCE),
  DEST_AGENT(MoveTo.DEST_AGENT),
  DEST_XYZ(MoveTo.DEST_XYZ),
  DEST_NODE_XYZ(MoveTo.DEST_NODE_XYZ);

  private final MoveTo.DestinationType moveToType;

  DestinationType(MoveTo.DestinationType moveToType)
  {
    this.moveToType = moveToType;
  }
}

  /**
  * Refreshes objects that are dependent on the object owner.
  */
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
    refreshOwnerDependents();
  }

  /**
  * Instantiates the embedded blocks.
  */
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();
    instantiateBlocks();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void instantiateBlocks()
  {
    // Every inner block must exist before doCreate. configureRelease and configureAttach capture
    // seize, and the connections reference every block.
    needSeize = instantiate_needSeize_xjal();
    moveToDest = instantiate_moveToDest_xjal();
    seize = instantiate_seize_xjal();
    needDelay = instantiate_needDelay_xjal();
    delay = instantiate_delay_xjal();
    needRelease = instantiate_needRelease_xjal();
    release = instantiate_release_xjal();
    needAttach = instantiate_needAttach_xjal();
    attach = instantiate_attach_xjal();
    exit = instantiate_exit_xjal();
    moveUnitToAisle = instantiate_moveUnitToAisle_xjal();
    noApproach = instantiate_noApproach_xjal();
    unitStart = instantiate_unitStart_xjal();
    drop = instantiate_drop_xjal();
    needDrop = instantiate_needDrop_xjal();
    needMoveToAisle = instantiate_needMoveToAisle_xjal();
    moveToAisle = instantiate_moveToAisle_xjal();
    agentinRack = instantiate_agentinRack_xjal();
    moveUnitToAgent = instantiate_moveUnitToAgent_xjal();
    approach = instantiate_approach_xjal();
    approachNewPosition = instantiate_approachNewPosition_xjal();
    agentInNetwork = instantiate_agentInNetwork_xjal();
    noApproachAfterResume = instantiate_noApproachAfterResume_xjal();
    moveUnitToAisleAgain = instantiate_moveUnitToAisleAgain_xjal();
    // createLevel also creates the icon shapes. createIconGroups in doCreate groups them, so this
    // must run first.
    createLevel();

    refreshOwnerDependents();
  }

  /**
  * Re-initializes object owner dependent stuff.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void refreshOwnerDependents()
  {
  }

  /**
  * Constructs RackPick block with default values of parameters.
  */
  public RackPick()
  {
    super();
  }

  /**
  * Constructs RackPick block instance with the specified parameters.
  * @param _destinationType  see {@link #destinationType}
  * @param _useDelay  see {@link #useDelay}
  * @param _movementDestination  see {@link #movementDestination}
  * @param _useResources  see {@link #useResources}
  * @param _seizePolicy  see {@link #seizePolicy}
  * @param _moveWithSpeedOfResourceUnit  see {@link #moveWithSpeedOfResourceUnit}
  * @param _suspendResumeEntities  see {@link #suspendResumeEntities}
  * @param _resourcesGoHome  see {@link #resourcesGoHome}
  * @param _customizeResourceChoice  see {@link #customizeResourceChoice}
  */
  public RackPick(DestinationType _destinationType, boolean _useDelay, RackDestination _movementDestination, boolean _useResources, SeizePolicy _seizePolicy, boolean _moveWithSpeedOfResourceUnit, boolean _suspendResumeEntities, boolean _resourcesGoHome, boolean _customizeResourceChoice)
  {
    super();
    markParametersAreSet();
    // These are plain assignments, so no hooks run. The inner seize takes seizePolicy,
    // suspendResumeEntities and customizeResourceChoice in configureSeize during doCreate.
    destinationType = _destinationType;
    useDelay = _useDelay;
    movementDestination = _movementDestination;
    useResources = _useResources;
    seizePolicy = _seizePolicy;
    moveWithSpeedOfResourceUnit = _moveWithSpeedOfResourceUnit;
    suspendResumeEntities = _suspendResumeEntities;
    resourcesGoHome = _resourcesGoHome;
    customizeResourceChoice = _customizeResourceChoice;
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void prepareCreate()
  {
  }

  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void doCreate() 
  {
    super.doCreate();
    prepareCreate();
    // The position must exist before any agent arrives, because computeTargets passes it to the
    // rack queries.
    createPosition();
    java.util.Map<String, Object> mapForUsd = null;
    mapForUsd = (java.util.Map<String, Object>)
      getRootAgent().
      ext(com.miremex.engine.ExtRootModelAgent.class)
      .getCustomObject("UsdCollections", () -> { return new LinkedHashMap<String, Object>(); });

    createIconGroups();
    addLevelElements();
    level.initialize();
    presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0.0, 0.0, 0.0, new Object[]{ 
      level
}
    );
    presentation.getConfiguration3D().setBackgroundColor(com.miremex.engine.presentation.ColorConstants.silver);

    prepareCreate();
    icon = new ShapeModelElementsGroup(this, (com.miremex.engine.presentation.ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.processmodeling.RackPick.icon", "modelElementDescriptors"),
      new Object[]{ 
      iconClickSensor,iconInfo,iconBackground,iconBarActive,iconInfoButton,iconInfoButtonLine,iconMnemonic      
}
    );
    icon.setIconOffsets(50.0, 30.0);

    setupSpace(500.0, 500.0, 0.0);
    disableSteps();

    setNetworkUserDefined();
    setLayoutType(LAYOUT_USER_DEFINED);
    // Each block is configured and given its speed before createAsEmbedded. All blocks are created
    // before any port is connected below.
    configureNeedSeize(needSeize, null);
    setNeedSeizeSpeed(needSeize, null);
    needSeize.createAsEmbedded();
    configureMoveToDest(moveToDest, null);
    setMoveToDestSpeed(moveToDest, null);
    moveToDest.createAsEmbedded();
    configureSeize(seize, null);
    setSeizeSpeed(seize, null);
    seize.createAsEmbedded();
    configureNeedDelay(needDelay, null);
    setNeedDelaySpeed(needDelay, null);
    needDelay.createAsEmbedded();
    configureDelay(delay, null);
    setDelaySpeed(delay, null);
    delay.createAsEmbedded();
    configureNeedRelease(needRelease, null);
    setNeedReleaseSpeed(needRelease, null);
    needRelease.createAsEmbedded();
    configureRelease(release, null);
    setReleaseSpeed(release, null);
    release.createAsEmbedded();
    configureNeedAttach(needAttach, null);
    setNeedAttachSpeed(needAttach, null);
    needAttach.createAsEmbedded();
    configureAttach(attach, null);
    setAttachSpeed(attach, null);
    attach.createAsEmbedded();
    configureExit(exit, null);
    setExitSpeed(exit, null);
    exit.createAsEmbedded();
    configureMoveUnitToAisle(moveUnitToAisle, null);
    setMoveUnitToAisleSpeed(moveUnitToAisle, null);
    moveUnitToAisle.createAsEmbedded();
    configureNoApproach(noApproach, null);
    setNoApproachSpeed(noApproach, null);
    noApproach.createAsEmbedded();
    configureUnitStart(unitStart, null);
    setUnitStartSpeed(unitStart, null);
    unitStart.createAsEmbedded();
    configureDrop(drop, null);
    setDropSpeed(drop, null);
    drop.createAsEmbedded();
    configureNeedDrop(needDrop, null);
    setNeedDropSpeed(needDrop, null);
    needDrop.createAsEmbedded();
    configureNeedMoveToAisle(needMoveToAisle, null);
    setNeedMoveToAisleSpeed(needMoveToAisle, null);
    needMoveToAisle.createAsEmbedded();
    configureMoveToAisle(moveToAisle, null);
    setMoveToAisleSpeed(moveToAisle, null);
    moveToAisle.createAsEmbedded();
    configureAgentInRack(agentinRack, null);
    setAgentInRackSpeed(agentinRack, null);
    agentinRack.createAsEmbedded();
    configureMoveUnitToAgent(moveUnitToAgent, null);
    setMoveUnitToAgentSpeed(moveUnitToAgent, null);
    moveUnitToAgent.createAsEmbedded();
    configureApproach(approach, null);
    setApproachSpeed(approach, null);
    approach.createAsEmbedded();
    configureApproachNewPosition(approachNewPosition, null);
    setApproachNewPositionSpeed(approachNewPosition, null);
    approachNewPosition.createAsEmbedded();
    configureAgentInNetwork(agentInNetwork, null);
    setAgentInNetworkSpeed(agentInNetwork, null);
    agentInNetwork.createAsEmbedded();
    configureNoApproachAfterResume(noApproachAfterResume, null);
    setNoApproachAfterResumeSpeed(noApproachAfterResume, null);
    noApproachAfterResume.createAsEmbedded();
    configureMoveUnitToAisleAgain(moveUnitToAisleAgain, null);
    setMoveUnitToAisleAgainSpeed(moveUnitToAisleAgain, null);
    moveUnitToAisleAgain.createAsEmbedded();

    // The agent path runs in this order: in, needSeize, then seize or straight on, needDelay,
    // delay or straight on, needDrop, then drop or straight on. It continues with needAttach,
    // attach or straight on, needMoveToAisle, moveToAisle or straight on, moveToDest, needRelease,
    // release or straight on, exit and out.
    needRelease.outF.connect(release.in);
    seize.out.connect(needDelay.in);
    needSeize.outT.connect(needDelay.in);
    in.map(needSeize.in);
    out.map(exit.out);
    delay.out.connect(needDrop.in);
    needDelay.outT.connect(needDrop.in);
    needDelay.outF.connect(delay.in);
    needMoveToAisle.outT.connect(moveToAisle.in);
    needAttach.outF.connect(attach.in);
    attach.out.connect(needMoveToAisle.in);
    exit.in.connect(release.out);
    needRelease.outT.connect(exit.in);
    // The resource-unit path starts at unitStart and goes to agentinRack. From there a unit either
    // moves to the aisle and possibly approaches the cell, goes to the agent's new position, or
    // moves to the aisle again. Every branch ends at seize.preparedUnits.
    noApproach.in.connect(moveUnitToAisle.out);
    noApproach.outT.connect(seize.preparedUnits);
    needDrop.outF.connect(drop.in);
    drop.out.connect(needAttach.in);
    needDrop.outT.connect(needAttach.in);
    needMoveToAisle.in.connect(needAttach.outT);
    moveToDest.in.connect(needMoveToAisle.outF);
    needSeize.outF.connect(seize.in);
    moveToDest.out.connect(needRelease.in);
    moveToAisle.out.connect(moveToDest.in);
    moveUnitToAisle.in.connect(agentinRack.outT);
    agentinRack.in.connect(unitStart.out);
    moveUnitToAgent.out.connect(seize.preparedUnits);
    seize.preparedUnits.connect(approach.out);
    approach.in.connect(noApproach.outF);
    agentinRack.outF.connect(agentInNetwork.in);
    agentInNetwork.outT.connect(moveUnitToAgent.in);
    moveUnitToAisleAgain.in.connect(agentInNetwork.outF);
    moveUnitToAisleAgain.out.connect(noApproachAfterResume.in);
    approachNewPosition.in.connect(noApproachAfterResume.outF);
    noApproachAfterResume.outT.connect(seize.preparedUnits);
    approachNewPosition.out.connect(seize.preparedUnits);

    setupInitialConditions_xjal(RackPick.class);
    afterConnections();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public void setupExt_xjal(com.miremex.engine.AgentExtension ext)
  {
    if (ext instanceof com.miremex.engine.ExtAgentWithSpatialMetrics && ext instanceof com.miremex.engine.ExtWithSpaceType)
    {
      com.miremex.engine.ExtAgentWithSpatialMetrics agentExt = (com.miremex.engine.ExtAgentWithSpatialMetrics)ext;
      // The speed is 1/60 m/s, that is one meter per minute. It is applied only when the block's
      // own spatial extension is not a space-type one.
      if(!(tryExt(com.miremex.engine.ExtAgentWithSpatialMetrics.class) instanceof com.miremex.engine.ExtWithSpaceType))
         agentExt.setSpeed(0.016666666666666666, MPS);
    }
  }

  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void doStart() 
  {
    super.doStart();
    needSeize.startAsEmbedded();
    moveToDest.startAsEmbedded();
    seize.startAsEmbedded();
    needDelay.startAsEmbedded();
    delay.startAsEmbedded();
    needRelease.startAsEmbedded();
    release.startAsEmbedded();
    needAttach.startAsEmbedded();
    attach.startAsEmbedded();
    exit.startAsEmbedded();
    moveUnitToAisle.startAsEmbedded();
    noApproach.startAsEmbedded();
    unitStart.startAsEmbedded();
    drop.startAsEmbedded();
    needDrop.startAsEmbedded();
    needMoveToAisle.startAsEmbedded();
    moveToAisle.startAsEmbedded();
    agentinRack.startAsEmbedded();
    moveUnitToAgent.startAsEmbedded();
    approach.startAsEmbedded();
    approachNewPosition.startAsEmbedded();
    agentInNetwork.startAsEmbedded();
    noApproachAfterResume.startAsEmbedded();
    moveUnitToAisleAgain.startAsEmbedded();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI 
  public void setupPlainVariables_xjal()
  {
    createPosition();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI 
  private void createPosition()
  {
    // One Position is shared by all pick states of this block and passed to every rack query.
    // computeTargets copies the result fields out right after each query.
    position = new com.miremex.engine.Position();
  }

  @Override
  public java.util.List<Object> getEmbeddedObjects()
  {
    java.util.List<Object> embeddedObjects = super.getEmbeddedObjects();
    if (embeddedObjects == null)
    {
      embeddedObjects = new java.util.LinkedList<>();
    }
    embeddedObjects.add(needSeize);
    embeddedObjects.add(moveToDest);
    embeddedObjects.add(seize);
    embeddedObjects.add(needDelay);
    embeddedObjects.add(delay);
    embeddedObjects.add(needRelease);
    embeddedObjects.add(release);
    embeddedObjects.add(needAttach);
    embeddedObjects.add(attach);
    embeddedObjects.add(exit);
    embeddedObjects.add(moveUnitToAisle);
    embeddedObjects.add(noApproach);
    embeddedObjects.add(unitStart);
    embeddedObjects.add(drop);
    embeddedObjects.add(needDrop);
    embeddedObjects.add(needMoveToAisle);
    embeddedObjects.add(moveToAisle);
    embeddedObjects.add(agentinRack);
    embeddedObjects.add(moveUnitToAgent);
    embeddedObjects.add(approach);
    embeddedObjects.add(approachNewPosition);
    embeddedObjects.add(agentInNetwork);
    embeddedObjects.add(noApproachAfterResume);
    embeddedObjects.add(moveUnitToAisleAgain);
    return embeddedObjects;
  }


  /**
  * Returns population of RackPick agents.
  */
  @Override
  public com.miremex.engine.AgentList<? extends RackPick> getPopulation()
  {
    return super.getPopulation();
  }


  /**
  * Returns agents within the given distance.
  */
  @Override
  public java.util.List<? extends RackPick> agentsInRange(double dist)
  {
    return super.agentsInRange(dist);
  }

  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void onDestroy()
  {
    // Ports are released first, then the inner blocks, and the superclass last.
    in.onDestroy();
    out.onDestroy();
    needSeize.onDestroy();
    moveToDest.onDestroy();
    seize.onDestroy();
    needDelay.onDestroy();
    delay.onDestroy();
    needRelease.onDestroy();
    release.onDestroy();
    needAttach.onDestroy();
    attach.onDestroy();
    exit.onDestroy();
    moveUnitToAisle.onDestroy();
    noApproach.onDestroy();
    unitStart.onDestroy();
    drop.onDestroy();
    needDrop.onDestroy();
    needMoveToAisle.onDestroy();
    moveToAisle.onDestroy();
    agentinRack.onDestroy();
    moveUnitToAgent.onDestroy();
    approach.onDestroy();
    approachNewPosition.onDestroy();
    agentInNetwork.onDestroy();
    noApproachAfterResume.onDestroy();
    moveUnitToAisleAgain.onDestroy();
    super.onDestroy();
  }

  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void doFinish()
  {
    // The superclass finishes first, then each inner block in creation order.
    super.doFinish();
    needSeize.doFinish();
    moveToDest.doFinish();
    seize.doFinish();
    needDelay.doFinish();
    delay.doFinish();
    needRelease.doFinish();
    release.doFinish();
    needAttach.doFinish();
    attach.doFinish();
    exit.doFinish();
    moveUnitToAisle.doFinish();
    noApproach.doFinish();
    unitStart.doFinish();
    drop.doFinish();
    needDrop.doFinish();
    needMoveToAisle.doFinish();
    moveToAisle.doFinish();
    agentinRack.doFinish();
    moveUnitToAgent.doFinish();
    approach.doFinish();
    approachNewPosition.doFinish();
    agentInNetwork.doFinish();
    noApproachAfterResume.doFinish();
    moveUnitToAisleAgain.doFinish();
  }

/**
* Internal blocks in which an agent can be suspended
*/
public enum SuspendBlock
{
  /**
   * Suspend records all five values. Only BLOCK_MOVE_TO_DEST and BLOCK_MOVE_TO_AISLE change
   * routing, in agentinRack, agentInNetwork and needMoveToAisle.
   */
  BLOCK_MOVE_TO_DEST,
  BLOCK_MOVE_TO_AISLE,
  BLOCK_DROP,
  BLOCK_DELAY,
  BLOCK_SEIZE
}

  /**
  * Returns how many agents are in the seize, delay, drop and movement blocks.
  */
  public int size()
  {
    // Only these five blocks are counted; agents in the select steps, attach, release and exit are
    // not. The value drives the size counter and the active bar on the icon.
    return seize.size() + delay.size() + drop.size() + moveToAisle.size() + moveToDest.size();
  }

  @com.miremex.engine.MireMexInternalAPI
  @Override
  public com.miremex.engine.FlowchartActivityType defaultAgentActivityType()
  {
    // This is the default activity; needDelayOnEnter sets WORK when the agent reaches the picking
    // steps.
    return com.miremex.engine.FlowchartActivityType.WAIT;
  }

  /// TASK HANDLING API
  /**
  * Recalculates resource choice conditions of the seize block.
  */
  public void recalculateResourceChoiceConditions()
  {
    seize.recalculateResourceChoiceConditions();
  }

  public void recalculateResourceChoiceConditions(com.miremex.engine.Agent resourcePoolOwner) 
  { 
     seize.recalculateResourceChoiceConditions(resourcePoolOwner); 
  }

  /**
  * Suspends the agent in the internal block where it currently is.
  * <p>Note, <code>pickState</code> and data structures are maintained and not cleaned.<p>
  */
  @Override
  public T suspend(com.miremex.engine.Agent resourcePoolOwner)
  {

    // try each sub-activity, if any of them is suspending this task
    T result = seize.suspend(resourcePoolOwner);
    // Sub-blocks are tried in this order, and the first one holding a task of the owner wins. The
    // owner is stored, cast to T, as the key in suspendBlocks. The unit routing and
    // needMoveToAisle read that key.
    if (result != null)
    {
      suspendBlocks.put((T)resourcePoolOwner, SuspendBlock.BLOCK_SEIZE);
      return result;
    }

    result = delay.suspend(resourcePoolOwner);
    if (result != null)
    {
      suspendBlocks.put((T)resourcePoolOwner, SuspendBlock.BLOCK_DELAY);
      return result;
    }

    result = drop.suspend(resourcePoolOwner);
    if (result != null)
    {
      suspendBlocks.put((T)resourcePoolOwner, SuspendBlock.BLOCK_DROP);
      return result;
    }


    result = moveToAisle.suspend(resourcePoolOwner);
    if (result != null)
    {
      suspendBlocks.put((T)resourcePoolOwner, SuspendBlock.BLOCK_MOVE_TO_AISLE);
      return result;
    }

    result = moveToDest.suspend(resourcePoolOwner);
    if (result != null)
    {
      suspendBlocks.put((T)resourcePoolOwner, SuspendBlock.BLOCK_MOVE_TO_DEST);
      return result;
    }

    // Null means none of the five blocks holds a task of this owner, and then nothing is recorded.
    return result;
  }

  /**
  * Resumes the suspended agent.
  * @return resumed agent, or null if it was not suspended in this block.
  */
  @Override
  public T resume(com.miremex.engine.Agent resourcePoolOwner)
  {
    // try each sub-activity, if any of them is resuming this task
    T result = seize.resume(resourcePoolOwner);
    if (result != null) return result;

    result = delay.resume(resourcePoolOwner);
    if (result != null) return result;

    result = drop.resume(resourcePoolOwner);
    if (result != null) return result;

    result = moveToAisle.resume(resourcePoolOwner);
    if (result != null)
    {
      // Units are attached again only for these two blocks, because moveToAisle and moveToDest
      // come after the attach step. Seize, delay and drop come before attach and resume without
      // it.
      attachAfterResume(resourcePoolOwner);
      return result;
    }
    result = moveToDest.resume(resourcePoolOwner);
    if (result != null)
    {
      attachAfterResume(resourcePoolOwner);
      return result;
    }
    return result;
  }

  /**
  * Attaches the non-static units seized by the seize block to the agent.
  */
  public void attachAfterResume(com.miremex.engine.Agent resourcePoolOwner)
  {
    ExtEntityImpl ent =
      resourcePoolOwner.ext(BlockLookups.entityExtension);
    for (com.miremex.engine.Agent unit:ent.d)
    {
      ResourceUnitExtension ext = unit.ext(BlockLookups.unitExtension);
      // Static units are skipped. Of the rest, only units matched to this block's seize are
      // attached, so units held through other seize blocks are left untouched.
      if(ext.getResourceType()!= ResourceType.RESOURCE_STATIC)
      {
        if( BlockLookups.servingSeize(ext) == seize)
        {
          ext.setAttached(resourcePoolOwner);
        }
      }
    }
  }

  /**
  * Current model time.
  */
  private double currentTime()
  {
    return time();
  }

  /**
  * Always returns false as Library element doesn't have public presentation
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return false;
  }

  /**
  * For internal use only.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent agent)
  {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final Font _iconInfoSize_Font = new Font("SansSerif", Font.PLAIN, 10);

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font = _iconInfoSize_Font;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn_Font = _iconInfoSize_Font;

  /**
  * iconBackground shape fill color.
  */
  protected static final Color _iconBackground_Fill_Color = new Color(0xff7aa1d9, true);

  /**
  * iconBarActive shape fill color.
  */
  protected static final Color _iconBarActive_Fill_Color = new Color(0xff7aa1d9, true);

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 1;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _iconInfoSize = 2;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _iconInfoOut = 3;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _iconInfoIn = 4;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _iconInfo = 5;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _iconBackground = 6;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _iconBarActive = 7;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = 8;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _iconInfoButtonLine = 9;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _line = 10;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _line1 = 11;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _line2 = 12;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _rectangle1 = 13;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _rectangle2 = 14;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _polyline3 = 15;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _polyline4 = 16;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 17;

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 18;

  /**
  * iconClickSensor
  */
  protected ShapePolyLine iconClickSensor;

  /**
  * iconInfoSize
  */
  protected ShapeText iconInfoSize;

  /**
  * iconInfoOut
  */
  protected ShapeText iconInfoOut;

  /**
  * iconInfoIn
  */
  protected ShapeText iconInfoIn;

  /**
  * iconInfo
  */
  protected ShapeGroup iconInfo;

  /**
  * iconBackground
  */
  protected ShapeRectangle iconBackground;

  /**
  * iconBarActive
  */
  protected ShapeRectangle iconBarActive;

  /**
  * iconInfoButton
  */
  protected ShapePolyLine iconInfoButton;

  /**
  * iconInfoButtonLine
  */
  protected ShapeLine iconInfoButtonLine;

  /**
  * line
  */
  protected ShapeLine line;

  /**
  * line1
  */
  protected ShapeLine line1;

  /**
  * line2
  */
  protected ShapeLine line2;

  /**
  * rectangle1
  */
  protected ShapeRectangle rectangle1;

  /**
  * rectangle2
  */
  protected ShapeRectangle rectangle2;

  /**
  * polyline3
  */
  protected ShapePolyLine polyline3;

  /**
  * polyline4
  */
  protected ShapePolyLine polyline4;

  /**
  * iconMnemonic
  */
  protected ShapeGroup iconMnemonic;

  /**
  * level
  */
  protected Level level;

  /**
  * levels
  */
  private Level[] levels;

  /**
  * Handles internal shape click. The id of the corresponding shape
  * is passed as the first argument, the subShape id is passed as
  * the second argument.
  * @param id id of shape that was clicked
  * @param subId subId of clicked shape
  * @param x click x coordinate
  * @param y click y coordinate
  * @return true if click was handled.
  */
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean onShapeClick(int id, int subId, double x, double y)
  {
    switch (id)
    {
      // The click sensor consumes the click. iconInfo hides the counters and the info button
      // toggles them; both return false.
      case _iconClickSensor: 
        ShapePolyLine iconClickSensorShape = iconClickSensor;
        return true;

      case _iconInfo: 
        ShapeGroup iconInfoShape = iconInfo;
        setCountersVisible(false);
        return false;

      case _iconInfoButton: 
        ShapePolyLine iconInfoButtonShape = iconInfoButton;
        // toggle counters visibility
        if( !isCountersVisible() )
        {
          setCountersVisible(true);
        }
        else
        {
          setCountersVisible(false);
        }
        return false;

      default:
        return super.onShapeClick(id, subId, x, y);
    }
  }

  /**
  * Called when updating the iconInfoSize
  * @param shape the iconInfoSize shape
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void updateSizeText(ShapeText shape)
  {
    shape.setX(20.0);
    shape.setY(-27.0);

    shape.setText(size());
  }

  /**
  * Called when updating the iconInfoOut
  * @param shape the iconInfoOut shape
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void updateOutText(ShapeText shape)
  {
    shape.setX(41.0);
    shape.setY(0.0);

    shape.setText(out.count());
  }

  /**
  * Called when updating the iconInfoIn
  * @param shape the iconInfoIn shape
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void updateInText(ShapeText shape)
  {
    shape.setX(-1.0);
    shape.setY(0.0);

    shape.setText(in.count());
  }

  /**
  * Called when updating the iconInfo
  * @param shape the iconInfo shape
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void updateIconInfoVisibility(ShapeGroup shape)
  {
    shape.setVisible(isCountersVisible());
  }

  /**
  * Called when updating the iconBackground
  * @param shape the iconBackground shape
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void updateBackgroundFill(ShapeRectangle shape)
  {
    // The fill depends only on whether any agent has entered through in.
    shape.setFillColor(BlockIcons.stateColor(in.count() > 0L));
  }

  /**
  * Called when updating the iconBarActive
  * @param shape the iconBarActive shape
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void updateBarActive(ShapeRectangle shape)
  {
    // The width switches on size() > 0. Here 40 equals the background rectangle's width.
    shape.setWidth(BlockIcons.occupancyBarWidth(this, size() > 0, 40.0));
    shape.setFillColor(BlockIcons.busyFill);
  }

  /**
  * Called when updating the iconInfoButton
  * @param shape the iconInfoButton shape
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void updateInfoButtonFill(ShapePolyLine shape)
  {
    shape.setFillColor(BlockIcons.groupFill);
  }

  /**
  * Called when updating the iconInfoButtonLine
  * @param shape the iconInfoButtonLine shape
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void updateInfoButtonLine(ShapeLine shape)
  {
    shape.setColor(com.miremex.engine.presentation.ColorConstants.white);
  }

  /**
  * Returns the levels of this block.
  */
  public Level[] getLevels()
  {
    return levels;
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal()
  {
    // This outlines a 38 x 28 area whose top right corner is cut from (30,0) to (38,8).
    return new double[]{0.0,0.0,38.0,38.0,30.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal()
  {
    return new double[]{0.0,28.0,28.0,8.0,0.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal()
  {
    return new double[]{0.0,0.0,0.0,0.0,0.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal()
  {
    return new double[]{0.0,10.0,10.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal()
  {
    return new double[]{0.0,10.0,0.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal()
  {
    return new double[]{0.0,0.0,0.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDX_xjal()
  {
    return new double[]{0.0,4.0,0.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDY_xjal()
  {
    return new double[]{0.0,4.0,8.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDZ_xjal()
  {
    return new double[]{0.0,0.0,0.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _polyline4_pointsDX_xjal()
  {
    return new double[]{0.0,3.0,3.0,9.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _polyline4_pointsDY_xjal()
  {
    return new double[]{0.0,0.0,8.0,8.0};
  }

	@com.miremex.engine.MireMexInternalCodegenAPI
  protected static final double[] _polyline4_pointsDZ_xjal()
  {
    return new double[]{0.0,0.0,0.0,0.0};
  }

  /**
  * Add embedded user elements
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void addLevelElements()
  {
    // level
    level.addAll(new com.miremex.engine.markup.LevelElement[]{});
  }

  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public String getNameOf(com.miremex.engine.Port<?,?> port)
  {
    if( port == in )
      return "in";
    if( port == out )
      return "out";
    return super.getNameOf(port);
  }


  protected com.miremex.engine.presentation.ShapeTopLevelPresentationGroup presentation;

  /**
  * Presentation of the block.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape()
  {
    return presentation;
  }

  protected com.miremex.engine.presentation.ShapeModelElementsGroup icon;

  /**
  * Icon of the block.
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() 
  {
    return icon;
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void createIconShapes()
  {
    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 51.000000, 36.000000, 0.000000, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.000000, LINE_STYLE_SOLID) 
    {
      @com.miremex.engine.MireMexInternalCodegenAPI
      public boolean onClick(double x, double y)
      {
        return RackPick.this.onShapeClick(_iconClickSensor, 0, x, y);
      }
    }
    ;
    iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 15.000000, -15.000000, 0.000000, 0.000000, com.miremex.engine.presentation.ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) 
    {
      @Override
      public void updateDynamicProperties()
      {
        updateSizeText(this);
        super.updateDynamicProperties();
      }

    }
    ;
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.000000, 1.000000, 0.000000, 0.000000, com.miremex.engine.presentation.ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) 
    {
      @Override
      public void updateDynamicProperties()
      {
        updateOutText(this);
        super.updateDynamicProperties();
      }

    }
    ;
    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.000000, 1.000000, 0.000000, 0.000000, com.miremex.engine.presentation.ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) 
    {
      @Override
      public void updateDynamicProperties()
      {
        updateInText(this);
        super.updateDynamicProperties();
      }

    }
    ;
    iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 50.000000, 35.000000, 0.000000, 0.000000, null, _iconBackground_Fill_Color, 40.000000, 30.000000, 10.0, 1.000000, LINE_STYLE_SOLID) 
    {
      @Override
      public void updateDynamicProperties()
      {
        updateBackgroundFill(this);
        super.updateDynamicProperties();
      }
    }
    ;
    iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 50.000000, 35.000000, 0.000000, 0.000000, null, _iconBarActive_Fill_Color, 10.000000, 30.000000, 10.0, 1.000000, LINE_STYLE_SOLID) 
    {
      @Override
      public void updateDynamicProperties()
      {
        updateBarActive(this);
        super.updateDynamicProperties();
      }
    }
    ;
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 80.000000, 35.000000, 0.000000, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.000000, LINE_STYLE_SOLID) 
    {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoButtonFill(this);
        super.updateDynamicProperties();
      }
    
      @com.miremex.engine.MireMexInternalCodegenAPI
      public boolean onClick(double x, double y)
      {
        return RackPick.this.onShapeClick(_iconInfoButton, 0, x, y);
      }

    }
    ;
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 80.000000, 35.000000, 0.000000, null, 10.000000, 10.000000, 0.000000, 1.000000, 10.000000, LINE_STYLE_SOLID) 
    {
      @Override
      public void updateDynamicProperties()
      {
        updateInfoButtonLine(this);
        super.updateDynamicProperties();
      }
    }
    ;
    line = new ShapeLine(SHAPE_DRAW_2D, true, -16.000000, -2.000000, 0.000000, com.miremex.engine.presentation.ColorConstants.white, 10.000000, 0.000000, 0.000000, 2.000000, 10.0, LINE_STYLE_SOLID);
    line1 = new ShapeLine(SHAPE_DRAW_2D, true, -16.000000, 9.000000, 0.000000, com.miremex.engine.presentation.ColorConstants.white, 10.000000, 0.000000, 0.000000, 2.000000, 10.0, LINE_STYLE_SOLID);
    line2 = new ShapeLine(SHAPE_DRAW_2D, true, -17.000000, -11.000000, 0.000000, com.miremex.engine.presentation.ColorConstants.white, 0.000000, 22.000000, 0.000000, 2.000000, 10.0, LINE_STYLE_SOLID);
    rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D, true, -13.000000, 2.000000, 0.000000, 0.000000, null, com.miremex.engine.presentation.ColorConstants.white, 7.000000, 4.000000, 10.0, 1.000000, LINE_STYLE_SOLID);
    rectangle2 = new ShapeRectangle(SHAPE_DRAW_2D, true, -13.000000, -9.000000, 0.000000, 0.000000, null, com.miremex.engine.presentation.ColorConstants.white, 7.000000, 4.000000, 10.0, 1.000000, LINE_STYLE_SOLID);
    polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 5.000000, -3.000000, 0.000000, com.miremex.engine.presentation.ColorConstants.white, null, 3, _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10.0, 2.000000, LINE_STYLE_SOLID);
    polyline4 = new ShapePolyLine(SHAPE_DRAW_2D, true, -4.000000, -7.000000, 0.000000, com.miremex.engine.presentation.ColorConstants.white, null, 4, _polyline4_pointsDX_xjal(), _polyline4_pointsDY_xjal(), _polyline4_pointsDZ_xjal(), false, 10.0, 2.000000, LINE_STYLE_SOLID);
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void createIconGroups()
  {
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.000000, 50.000000, 0.000000, 0.000000, iconInfoSize, iconInfoOut, iconInfoIn) 
    {
      @Override
      public void updateDynamicProperties()
      {
        updateIconInfoVisibility(this);
        super.updateDynamicProperties();
      }
    
      @com.miremex.engine.MireMexInternalCodegenAPI
      public boolean onClick(double x, double y)
      {
        return RackPick.this.onShapeClick(_iconInfo, 0, x, y);
      }

    }
    ;
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 75.000000, 50.000000, 0.000000, 0.000000, line, line1, line2, rectangle1, rectangle2, polyline3, polyline4);
  }

  /**
  * Post connections actions.<br>
  * Called at the end of doCreate().
  */
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void afterConnections()
  {
  }

  /**
  * Creates the level and the icon shapes.
  */
  private void createLevel()
  {
    // The single level is also kept in levels for getLevels.
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
    levels = new Level[]{level};
    createIconShapes();
  }

  public RackPick(com.miremex.engine.Engine _engine, com.miremex.engine.Agent _owner, com.miremex.engine.AgentList<? extends RackPick> _ownerList)
  {
    super(_engine, _owner, _ownerList);
    instantiateBlocks();
  }

}
