/*
 * Runs the downtime tasks of one material-handling markup element through an embedded flowchart of
 * process blocks. setMaintenanceController binds the element's controller and starts a
 * DowntimeTaskHandler for each configured downtime. Tasks created by those handlers or by manual
 * starts go into the inner TaskQueue, which asks the controller whether each one should start now,
 * be prepared for, or wait. A started task is pushed into enter, may first move the equipment, and
 * is then routed by task type to a seize-and-delay path, a plain delay or a manual
 * wait-for-callback delay, all ending in maintenanceTaskSink. One task is tracked as current;
 * finishing or terminating it runs its callback and either starts the highest-priority pending
 * task or tells the controller to stop the downtime.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.IMaintenanceableMarkup;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.DowntimeDescriptor;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourcePreemptionPolicy;
import com.miremex.libraries.processmodeling.ResourceUnitTaskHandler;
import com.miremex.libraries.processmodeling.ResourceUsageState;
import com.miremex.libraries.processmodeling.ScheduledTaskQueue_xjal;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutput5;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.StatisticManager;
import com.miremex.libraries.processmodeling.WrapUpPolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Serves as ResourceUnitTaskHandler.IMaintenanceableProxy for the handlers it creates, each of
 * which receives this object in its constructor; busy notifications come back through
 * becameBusyCallback.
 */
public class MaintenanceController_xjal extends FlowchartBlock implements ResourceUnitTaskHandler.IMaintenanceableProxy {

  /**
   * <b>List of downtimes</b><br/>
   * Select downtime blocks that can be triggered for this equipment
   */
  public Collection<IDowntime> downtimeList;

  /**
   * Filled by getParameterNames on its first call and then shared by every instance; null until
   * that call.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /**
   * The equipment whose downtimes are run. It is passed to every Downtime callback and to each
   * handler created in setMaintenanceController, so it has to be assigned before that call.
   */
  @MireMexCustomSerialization
  public transient IMaintenanceableMarkup mhlEntity;

  /**
   * Only its fail_repair downtime is read, in setMaintenanceController, so this must be non-null
   * by then.
   */
  @MireMexCustomSerialization
  public transient MHLSettings settings;

  /**
   * Set by setMaintenanceController and cleared by resetRuntimeState. Queue decisions, busy time,
   * usage state and resource destinations all delegate to it, so they fail with
   * NullPointerException while it is null.
   */
  @MireMexCustomSerialization
  transient IMaintenanceableController controller;
  /**
   * The task now inside the flowchart, or null when none is. It is set when a task is passed to
   * enter and cleared when the task reaches the sink or is terminated; isCurrentDowntime, the
   * preemption checks and the getters that throw on null all read it.
   */
  MHLMaintenanceTask currentTask;

  /**
   * Tasks waiting to start; replaced by an empty queue in resetRuntimeState, which drops anything
   * pending.
   */
  private TaskQueue taskQueue;

  /**
   *   Task Handlers
   */
  public ArrayList<DowntimeTaskHandler> taskHandlers = new ArrayList<>();

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(MaintenanceController_xjal.class);


  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final Scale scale = new Scale(10.0);

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * <b>Task Sink</b><br/>
   * Sink for handling finalization of tasks on the entity
   */
  public Sink<MHLMaintenanceTask> maintenanceTaskSink;
  /**
   * <b>Delay for task</b><br/>
   * <b>Delay</b> block for handling delay tasks
   */
  public Delay<MHLMaintenanceTask> maintenanceTaskDelay;
  /**
   * <b>Enter</b><br/>
   * <b>Enter</b> block for starting maintenance tasks.
   */
  public Enter<MHLMaintenanceTask> enter;
  /**
   * <b>Task type</b><br/>
   * Defines what action should be taken for task
   */
  public SelectOutput5<MHLMaintenanceTask> taskType;
  /**
   * <b>Release</b><br/>
   * <b>Release</b> block for releasing reserved resources from task
   */
  public Release<MHLMaintenanceTask> release;
  /**
   * Check if should release resources
   */
  public SelectOutput<MHLMaintenanceTask> needRelease;
  /**
   * <b>Delay for Wait Callback tasks</b><br/>
   * <b>Delay</b> block for handling waiting callback task
   */
  public Delay<MHLMaintenanceTask> delayWaitCallback;
  /**
   * Choose in which location to stay for task
   */
  public SelectOutput<MHLMaintenanceTask> selectOutput;
  /**
   * <b>Move to Location Delay</b><br/>
   * <b>Delay</b> block for handling moving to maintenance location task
   */
  public Delay<MHLMaintenanceTask> moveToMaintLocationDelay;
  /**
   * Shared by every handler created in setMaintenanceController; postConfigureScheduledTaskQueue
   * gives it this controller as environment.
   */
  public ScheduledTaskQueue_xjal scheduledTaskQueue_xjal;
  /**
   * One block for all tasks: its destination type and one-pool flag are overwritten by
   * copySeizeParams for each task just before the task enters it.
   */
  public Seize<MHLMaintenanceTask> seize;
  /**
   * Placed between taskType's first exit and seize only so that copySeizeParams runs when a task
   * enters it.
   */
  public PlainTransfer<MHLMaintenanceTask> setSeizeStaticParams;

  /**
   * Task agents live here; add_tasks(Downtime) appends one for each downtime task built in this
   * class, and remove_tasks takes one out.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "MHLMaintenanceTask")
  public _tasks_Population tasks = new _tasks_Population(this);

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 1;


  protected Level level;

  private Level[] levels;

  protected ShapeTopLevelPresentationGroup presentation;

  protected ShapeModelElementsGroup icon;

  /**
   * The owner cast to JibCraneController_xjal, or null for any other owner; refreshed on creation
   * and whenever the owner changes.
   */
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient JibCraneController_xjal jibCraneController_xjal;

  /**
   * The fail_repair downtime from settings. Handlers are made only from downtimeList, so this
   * downtime has a handler only if it is also listed there; the failure helpers compare tasks
   * against it by identity.
   */
  @MireMexCustomSerialization
  transient Downtime failRepairDowntime = null;

  /**
   * One-shot listeners: notifyBusyListeners calls each once and unregisters it. The set ignores a
   * second registration of the same listener and keeps insertion order.
   */
  private Set<ResourceUnitTaskHandler.BusyStateListener> busyListeners = new LinkedHashSet<>();


  /**
   * The default for downtimeList is null, so after setParametersToDefaultValues the list stays
   * null until one is supplied; setMaintenanceController iterates it and needs it non-null.
   */
  @MireMexInternalCodegenAPI
  public Collection<IDowntime> _downtimeList_DefaultValue_xjal() {
    MaintenanceController_xjal controller_xjal = this;
    return null;
  }

  public void set_downtimeList(Collection<IDowntime> downtimeList) {
    // Identity comparison: passing the same collection object again fires no change hooks, even if
    // its contents have changed.
    if(downtimeList==this.downtimeList) return;
    // The old value is kept so the hook can receive it after the field has been replaced; the hook
    // in this class does nothing with it.
    Collection downtimeList1 = this.downtimeList;
    this.downtimeList = downtimeList;
    onChange_downtimeList_xjal(downtimeList1);
    onChange();
  }

  /**
   * Passes the current list as the old value, because no earlier value is kept at this point.
   */
  protected void onChange_downtimeList() {
    onChange_downtimeList_xjal(downtimeList);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_downtimeList_xjal(Collection<IDowntime> oldValue) {}

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    downtimeList = _downtimeList_DefaultValue_xjal();
  }


  @Override
  public boolean setParameter(java.lang.String parameterName, java.lang.Object value, boolean notify) {
    // Only downtimeList is handled here; any other name goes to the superclass. With notify false
    // the field is assigned directly and neither change hook runs.
    switch(parameterName) {
      case "downtimeList": {
        if(notify) {
          set_downtimeList((Collection<IDowntime>)value);
        } else {
          downtimeList = (Collection<IDowntime>) value;
        }

        return true;
      }
    }
    return super.setParameter(parameterName, value, notify);
  }


  @Override
  public <T> T getParameter(java.lang.String parameterName) {
    switch(parameterName) {
      case "downtimeList": {
        return (T) downtimeList;
      }
    }
    return super.getParameter(parameterName);
  }


  @Override
  public java.lang.String[] getParameterNames() {
    // Built once from the superclass names with downtimeList appended last, then reused from the
    // static cache. Example: a superclass reporting two names gives an array of three.
    java.lang.String[] parameters = parameterNames;
    if(parameters == null) {
      List parametersList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      parametersList.add("downtimeList");
      parameters = (java.lang.String[])parametersList.toArray(new java.lang.String[parametersList.size()]);
      parameterNames = parameters;
    }
    return parameters;
  }


  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }


  @Override
  public Scale getScale() {
    return scale;
  }


  @Override
  public String getNameOf(Agent a) {
    // Identity comparison against each embedded block; any other agent is named by the superclass.
    if(a == maintenanceTaskSink)
      return "maintenanceTaskSink";
    if(a == maintenanceTaskDelay)
      return "maintenanceTaskDelay";
    if(a == enter)
      return "enter";
    if(a == taskType)
      return "taskType";
    if(a == release)
      return "release";
    if(a == needRelease)
      return "needRelease";
    if(a == delayWaitCallback)
      return "delayWaitCallback";
    if(a == selectOutput)
      return "selectOutput";
    if(a == moveToMaintLocationDelay)
      return "moveToMaintLocationDelay";
    if(a == scheduledTaskQueue_xjal)
      return "scheduledTaskQueue_xjal";
    if(a == seize)
      return "seize";
    if(a == setSeizeStaticParams)
      return "setSeizeStaticParams";
    return super.getNameOf(a);
  }


  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent a) {
    return super.getAnimationSettingsOf(a);
  }

  public String getNameOf(AgentList<?> b) {
    if(b == tasks)
      return "tasks";
    return super.getNameOf(b);
  }


  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> a) {
    return super.getAnimationSettingsOf(a);
  }

  public MHLMaintenanceTask tasks(int i) {
    return tasks.get(i);
  }

  /**
   * Full population path: setupTask applies the default downtimeBlock, then postConfigureTask and
   * create run, then the task is started.
   */
  public MHLMaintenanceTask add_tasks() {
    int index = tasks.size();
    MHLMaintenanceTask a = instantiate_tasks_xjal(index);
    tasks.callSetupParameters(a, index);
    tasks.callCreate(a, index);
    a.start();
    return a;
  }

  /**
   * Marks parameters as set before creation so the supplied downtime is assigned as downtimeBlock
   * directly; callers then fill the remaining fields with fillTaskFromDowntime.
   */
  public MHLMaintenanceTask add_tasks(Downtime downtime) {
    int index = tasks.size();
    MHLMaintenanceTask a = instantiate_tasks_xjal(index);
    a.markParametersAreSet();
    a.downtimeBlock = downtime;
    tasks.callCreate(a, index);
    a.start();
    return a;
  }

  /**
   * Returns false with no side effects when the task is not in the population; otherwise detaches
   * it from the flowchart and marks it destroyed.
   */
  public boolean remove_tasks(MHLMaintenanceTask a) {
    if(!tasks._remove(a)) return false;
    a.removeFromFlowchart();
    a.setDestroyed();
    a.removeUsdObjects();
    return true;
  }

  protected Sink<MHLMaintenanceTask> instantiate_maintenanceTaskSink_xjal() {
    // Every task that is not terminated ends in this block, so a task's normal completion always
    // runs through finishTaskAndAdvance.
    Sink<MHLMaintenanceTask> _p0_instance = new Sink<MHLMaintenanceTask>(getEngine(), this, null) {
      public void finishTask(MHLMaintenanceTask a) {
        MaintenanceController_xjal.this.finishTaskAndAdvance(this, a);
      }

      @Override
      public void onEnter(MHLMaintenanceTask a) {
        finishTask(a);
      }
    };
    return _p0_instance;
  }

  private void setupMaintenanceTaskSink(Sink<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  @MireMexInternalCodegenAPI
  private void postConfigureMaintenanceTaskSink(Sink<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  protected Delay<MHLMaintenanceTask> instantiate_maintenanceTaskDelay_xjal() {
    // Holds seize-path and plain-delay tasks for getTaskDelay seconds; entering reports the task's
    // start to its downtime block.
    Delay<MHLMaintenanceTask> _p0_instance = new Delay<MHLMaintenanceTask>(getEngine(), this, null) {
      public double computeDelay(MHLMaintenanceTask a) {
        return MaintenanceController_xjal.this.getMaintenanceDelayTime(this, a);
      }

      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_delayTime() {
        // Delays are in seconds, matching getTaskDelay and the taskDuration read with SECOND in
        // fillTaskFromDowntime.
        return SECOND;
      }

      public void onDelayStart(MHLMaintenanceTask a, double t) {
        MaintenanceController_xjal.this.onMaintenanceDelayStart(this, a, t);
      }

      @Override
      public void onEnter(MHLMaintenanceTask a, double t) {
        onDelayStart(a, t);
      }

      @Override
      public double delayTime(MHLMaintenanceTask a) {
        return computeDelay(a);
      }
    };
    return _p0_instance;
  }

  private void setupMaintenanceTaskDelay(Delay<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {
    _p0_instance.type = _p0_instance._type_DefaultValue_xjal();
    _p0_instance.capacity = _p0_instance._capacity_DefaultValue_xjal();
    _p0_instance.maximumCapacity = _p0_instance._maximumCapacity_DefaultValue_xjal();
    _p0_instance.entityLocation = _p0_instance._entityLocation_DefaultValue_xjal();
    _p0_instance.pushProtocol = _p0_instance._pushProtocol_DefaultValue_xjal();
    _p0_instance.restoreEntityLocationOnExit = _p0_instance._restoreEntityLocationOnExit_DefaultValue_xjal();
    _p0_instance.forceStatisticsCollection = _p0_instance._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void postConfigureMaintenanceTaskDelay(Delay<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  protected Enter<MHLMaintenanceTask> instantiate_enter_xjal() {
    // Tasks are pushed in with enter.take. Entering registers the task as current and takes it off
    // the queue; removing a task from this block calls its downtime's terminate callback.
    Enter<MHLMaintenanceTask> _p0_instance = new Enter<MHLMaintenanceTask>(getEngine(), this, null) {
      public void enterDowntime(MHLMaintenanceTask a) {
        MaintenanceController_xjal.this.onDowntimeEnter(this, a);
      }

      public void terminateDowntime(MHLMaintenanceTask a) {
        MaintenanceController_xjal.this.onDowntimeTerminate(this, a);
      }

      @Override
      public void onEnter(MHLMaintenanceTask a) {
        enterDowntime(a);
      }

      @Override
      public void onRemove(MHLMaintenanceTask a) {
        terminateDowntime(a);
      }
    };
    return _p0_instance;
  }

  private void setupEnter(Enter<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {
    _p0_instance.locationType = _p0_instance._locationType_DefaultValue_xjal();
    _p0_instance.locationXYZInNetwork = _p0_instance._locationXYZInNetwork_DefaultValue_xjal();
    _p0_instance.addToCustomPopulation = _p0_instance._addToCustomPopulation_DefaultValue_xjal();
    _p0_instance.pushProtocol = _p0_instance._pushProtocol_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void postConfigureEnter(Enter<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  protected SelectOutput5<MHLMaintenanceTask> instantiate_taskType_xjal() {
    // Routes by task type: out1 for tasks with resources, out2 for plain delays, out3 for
    // wait-for-callback, out4 for flowchart downtimes and out5 for anything else. Both out4 and
    // out5 report an error on exit and still lead to the sink.
    SelectOutput5<MHLMaintenanceTask> _p0_instance = new SelectOutput5<MHLMaintenanceTask>(getEngine(), this, null) {
      public boolean isWithResources(MHLMaintenanceTask a) {
        return MaintenanceController_xjal.this.isTaskWithResources(this, a);
      }

      public boolean isDelay(MHLMaintenanceTask a) {
        return MaintenanceController_xjal.this.isTaskDelay(this, a);
      }

      public boolean isWaitCallback(MHLMaintenanceTask a) {
        return MaintenanceController_xjal.this.isTaskWaitCallback(this, a);
      }

      public boolean isFlowchart(MHLMaintenanceTask a) {
        return MaintenanceController_xjal.this.isTaskFlowchart(this, a);
      }

      public void reportFlowchart(MHLMaintenanceTask a) {
        MaintenanceController_xjal.this.reportFlowchartDowntimeUnsupported(this, a);
      }

      public void reportUnsupported(MHLMaintenanceTask a) {
        MaintenanceController_xjal.this.reportUnsupportedDowntimeType(this, a);
      }

      @Override
      public void onExit5(MHLMaintenanceTask a) {
        reportUnsupported(a);
      }

      @Override
      public void onExit4(MHLMaintenanceTask a) {
        reportFlowchart(a);
      }

      @Override
      public boolean condition4(MHLMaintenanceTask a) {
        return isFlowchart(a);
      }

      @Override
      public boolean condition3(MHLMaintenanceTask a) {
        return isWaitCallback(a);
      }

      @Override
      public boolean condition2(MHLMaintenanceTask a) {
        return isDelay(a);
      }

      @Override
      public boolean condition1(MHLMaintenanceTask a) {
        return isWithResources(a);
      }
    };
    return _p0_instance;
  }

  private void setupTaskType(SelectOutput5<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {
    // With TYPE_CONDITIONS, condition1 to condition4 choose out1 to out4 and a task matching none
    // of them leaves through out5.
    _p0_instance.type = SelectOutput5.TYPE_CONDITIONS;
    _p0_instance.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void postConfigureTaskType(SelectOutput5<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  protected Release<MHLMaintenanceTask> instantiate_release_xjal() {
    // Releases the units seized for the task; each unit returns home only if the task's downtime
    // says so, and wrap-up is always priority based.
    Release<MHLMaintenanceTask> _p0_instance = new Release<MHLMaintenanceTask>(getEngine(), this, null) {
      public boolean shouldMoveHome(MHLMaintenanceTask a, Agent b) {
        return MaintenanceController_xjal.this.shouldMoveToHome(this, a, b);
      }

      public WrapUpPolicy wrapUpPolicy(MHLMaintenanceTask a, Agent b) {
        return MaintenanceController_xjal.this.getWrapUpPolicy(this, a, b);
      }

      @Override
      public boolean movingGoHome(MHLMaintenanceTask a, Agent b) {
        return shouldMoveHome(a, b);
      }

      @Override
      public WrapUpPolicy wrapUpTaskPolicyType(MHLMaintenanceTask a, Agent b) {
        return wrapUpPolicy(a, b);
      }
    };
    return _p0_instance;
  }

  private void setupRelease(Release<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {
    _p0_instance.releaseMode = _p0_instance._releaseMode_DefaultValue_xjal();
    _p0_instance.seizeBlocks = _p0_instance._seizeBlocks_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void postConfigureRelease(Release<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  protected SelectOutput<MHLMaintenanceTask> instantiate_needRelease_xjal() {
    // Tasks holding resource units pass through release before the sink; tasks holding none go
    // straight to the sink.
    SelectOutput<MHLMaintenanceTask> _p0_instance = new SelectOutput<MHLMaintenanceTask>(getEngine(), this, null) {
      public boolean hasUnits(MHLMaintenanceTask a) {
        return MaintenanceController_xjal.this.hasResourceUnits(this, a);
      }

      @Override
      public boolean condition(MHLMaintenanceTask a) {
        return hasUnits(a);
      }
    };
    return _p0_instance;
  }

  private void setupNeedRelease(SelectOutput<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {
    _p0_instance.conditionIsProbabilistic = false;
    _p0_instance.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void postConfigureNeedRelease(SelectOutput<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  protected Delay<MHLMaintenanceTask> instantiate_delayWaitCallback_xjal() {
    // Holds wait-for-callback tasks with no computed duration until the delay is stopped, as
    // stopTaskManually does with stopDelayForAll, or until the task is removed by
    // terminateCurrentTask.
    Delay<MHLMaintenanceTask> _p0_instance = new Delay<MHLMaintenanceTask>(getEngine(), this, null) {
      public void waitCallbackStart(MHLMaintenanceTask a, double t) {
        MaintenanceController_xjal.this.onWaitCallbackStart(this, a, t);
      }

      @Override
      public void onEnter(MHLMaintenanceTask a, double t) {
        waitCallbackStart(a, t);
      }
    };
    return _p0_instance;
  }

  private void setupDelayWaitCallback(Delay<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {
    // MANUAL: the task does not leave after a computed time, only when the delay is stopped.
    _p0_instance.type = Delay.MANUAL;
    _p0_instance.capacity = _p0_instance._capacity_DefaultValue_xjal();
    _p0_instance.maximumCapacity = _p0_instance._maximumCapacity_DefaultValue_xjal();
    _p0_instance.entityLocation = _p0_instance._entityLocation_DefaultValue_xjal();
    _p0_instance.pushProtocol = _p0_instance._pushProtocol_DefaultValue_xjal();
    _p0_instance.restoreEntityLocationOnExit = _p0_instance._restoreEntityLocationOnExit_DefaultValue_xjal();
    _p0_instance.forceStatisticsCollection = _p0_instance._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void postConfigureDelayWaitCallback(Delay<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  protected SelectOutput<MHLMaintenanceTask> instantiate_selectOutput_xjal() {
    // outT sends the task straight to taskType; outF sends it through moveToMaintLocationDelay so
    // the equipment moves first.
    SelectOutput<MHLMaintenanceTask> _p0_instance = new SelectOutput<MHLMaintenanceTask>(getEngine(), this, null) {
      public boolean isStayWhere(MHLMaintenanceTask a) {
        return MaintenanceController_xjal.this.isStayWhereItIs(this, a);
      }

      @Override
      public boolean condition(MHLMaintenanceTask a) {
        return isStayWhere(a);
      }
    };
    return _p0_instance;
  }

  private void setupSelectOutput(SelectOutput<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {
    _p0_instance.conditionIsProbabilistic = false;
    _p0_instance.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void postConfigureSelectOutput(SelectOutput<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  protected Delay<MHLMaintenanceTask> instantiate_moveToMaintLocationDelay_xjal() {
    // Holds the task while a movable controller relocates the equipment; removing the task from
    // this block, as terminateCurrentTask does, discards the pending movement.
    Delay<MHLMaintenanceTask> _p0_instance = new Delay<MHLMaintenanceTask>(getEngine(), this, null) {
      public void moveController(MHLMaintenanceTask a, double t) {
        MaintenanceController_xjal.this.moveControllerForMaintenance(this, a, t);
      }

      public void discardMovement(MHLMaintenanceTask a) {
        MaintenanceController_xjal.this.discardMovementOnTerminate(this, a);
      }

      @Override
      public void onEnter(MHLMaintenanceTask a, double t) {
        moveController(a, t);
      }

      @Override
      public void onRemove(MHLMaintenanceTask a) {
        discardMovement(a);
      }
    };
    return _p0_instance;
  }

  private void setupMoveToMaintLocationDelay(Delay<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {
    // MANUAL: the task leaves only when the delay is stopped, not after a computed time.
    _p0_instance.type = Delay.MANUAL;
    _p0_instance.capacity = _p0_instance._capacity_DefaultValue_xjal();
    _p0_instance.maximumCapacity = _p0_instance._maximumCapacity_DefaultValue_xjal();
    _p0_instance.entityLocation = _p0_instance._entityLocation_DefaultValue_xjal();
    _p0_instance.pushProtocol = _p0_instance._pushProtocol_DefaultValue_xjal();
    _p0_instance.restoreEntityLocationOnExit = _p0_instance._restoreEntityLocationOnExit_DefaultValue_xjal();
    _p0_instance.forceStatisticsCollection = _p0_instance._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void postConfigureMoveToMaintLocationDelay(Delay<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  protected ScheduledTaskQueue_xjal instantiate_scheduledTaskQueue_xjal_xjal() {
    ScheduledTaskQueue_xjal _p0_instance = new ScheduledTaskQueue_xjal(getEngine(), this, null);
    return _p0_instance;
  }

  private void setupScheduledTaskQueue(ScheduledTaskQueue_xjal _p0_instance, TableInput _p0_table) {}

  @MireMexInternalCodegenAPI
  private void postConfigureScheduledTaskQueue(ScheduledTaskQueue_xjal _p0_instance, TableInput _p0_table) {
    // The queue gets this controller as its environment.
    _p0_instance.setEnvironment(this);
  }

  protected MHLMaintenanceTask instantiate_tasks_xjal(int index) {
    // The new task joins the population at once, before any setup step runs.
    MHLMaintenanceTask _p0_instance = new MHLMaintenanceTask(getEngine(), this, tasks);
    tasks._add(_p0_instance);
    return _p0_instance;
  }

  private void setupTask(MHLMaintenanceTask _p0_instance, int index, TableInput _p0_table) {
    // Only used on the full setup path; add_tasks(Downtime) skips it and sets downtimeBlock
    // itself.
    _p0_instance.downtimeBlock = _p0_instance._downtimeBlock_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void postConfigureTask(MHLMaintenanceTask _p0_instance, int index, TableInput _p0_table) {
    _p0_instance.setEnvironment(this);
    // Every task is placed at the origin of this controller's space.
    _p0_instance.setXYZ(0.0, 0.0, 0.0);
  }

  protected Seize<MHLMaintenanceTask> instantiate_seize_xjal() {
    // Node, attractor, resource sets, pool, quantity and whether to send units all come from the
    // task's downtime block for mhlEntity; the XYZ destination comes from the controller for each
    // unit.
    Seize<MHLMaintenanceTask> _p0_instance = new Seize<MHLMaintenanceTask>(getEngine(), this, null) {
      public INode nodeFor(MHLMaintenanceTask a, Agent b) {
        return a.downtimeBlock.destinationNode(mhlEntity, b);
      }

      public Attractor attractorFor(MHLMaintenanceTask a, Agent b) {
        return a.downtimeBlock.destinationAttractor(mhlEntity, b);
      }

      public ResourcePool[][] resourceSetsFor(MHLMaintenanceTask a) {
        return a.downtimeBlock.resourceSets(mhlEntity);
      }

      public ResourcePool resourcePoolFor(MHLMaintenanceTask a) {
        return MaintenanceController_xjal.this.getResourcePool(this, a);
      }

      public int resourceQuantityFor(MHLMaintenanceTask a) {
        return MaintenanceController_xjal.this.getResourceQuantity(this, a);
      }

      public boolean sendResourcesFor(MHLMaintenanceTask a, Agent r) {
        return MaintenanceController_xjal.this.shouldSendResources(this, a, r);
      }

      // Each axis is asked separately, so the controller's destination for unit b is looked up
      // three times per unit.
      public double destinationXFor(MHLMaintenanceTask a, Agent b) {
        return MaintenanceController_xjal.this.getDestinationX(this, a, b);
      }

      public double destinationYFor(MHLMaintenanceTask a, Agent b) {
        return MaintenanceController_xjal.this.getDestinationY(this, a, b);
      }

      public double destinationZFor(MHLMaintenanceTask a, Agent b) {
        return MaintenanceController_xjal.this.getDestinationZ(this, a, b);
      }

      @Override
      public Attractor destinationAttractor(MHLMaintenanceTask a, Agent b) {
        return attractorFor(a, b);
      }

      @Override
      public boolean sendResources(MHLMaintenanceTask a, Agent r) {
        return sendResourcesFor(a, r);
      }

      @Override
      public int resourceQuantity(MHLMaintenanceTask a) {
        return resourceQuantityFor(a);
      }

      @Override
      public ResourcePool[][] resourceSets(MHLMaintenanceTask a) {
        return resourceSetsFor(a);
      }

      @Override
      public ResourcePool resourcePool(MHLMaintenanceTask a) {
        return resourcePoolFor(a);
      }

      @Override
      public INode destinationNode(MHLMaintenanceTask a, Agent b) {
        return nodeFor(a, b);
      }

      @Override
      public double destinationY(MHLMaintenanceTask a, Agent b) {
        return destinationYFor(a, b);
      }

      @Override
      public double destinationZ(MHLMaintenanceTask a, Agent b) {
        return destinationZFor(a, b);
      }

      @Override
      public double destinationX(MHLMaintenanceTask a, Agent b) {
        return destinationXFor(a, b);
      }
    };
    return _p0_instance;
  }

  private void setupSeize(Seize<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {
    // seizeFromOnePool and destinationType here are start values only; copySeizeParams overwrites
    // both from each task as it arrives.
    _p0_instance.seizeFromOnePool = true;
    _p0_instance.seizePolicy = _p0_instance._seizePolicy_DefaultValue_xjal();
    _p0_instance.capacity = _p0_instance._capacity_DefaultValue_xjal();
    _p0_instance.maximumCapacity = true;
    _p0_instance.destinationType = Seize.DEST_XYZ;
    _p0_instance.entityLocationQueue = _p0_instance._entityLocationQueue_DefaultValue_xjal();
    _p0_instance.terminatedTaskProcessing = _p0_instance._terminatedTaskProcessing_DefaultValue_xjal();
    _p0_instance.suspendResumeEntities = _p0_instance._suspendResumeEntities_DefaultValue_xjal();
    _p0_instance.customizeResourceChoice = _p0_instance._customizeResourceChoice_DefaultValue_xjal();
    _p0_instance.taskStartBlocksAreConnected = _p0_instance._taskStartBlocksAreConnected_DefaultValue_xjal();
    _p0_instance.taskStartBlocks = _p0_instance._taskStartBlocks_DefaultValue_xjal();
    _p0_instance.enableTimeout = _p0_instance._enableTimeout_DefaultValue_xjal();
    _p0_instance.enablePreemption = _p0_instance._enablePreemption_DefaultValue_xjal();
    _p0_instance.canceledUnitsBehavior = _p0_instance._canceledUnitsBehavior_DefaultValue_xjal();
    _p0_instance.pushProtocol = _p0_instance._pushProtocol_DefaultValue_xjal();
    _p0_instance.restoreEntityLocationOnExit = _p0_instance._restoreEntityLocationOnExit_DefaultValue_xjal();
    _p0_instance.forceStatisticsCollection = _p0_instance._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void postConfigureSeize(Seize<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  protected PlainTransfer<MHLMaintenanceTask> instantiate_setSeizeStaticParams_xjal() {
    PlainTransfer<MHLMaintenanceTask> _p0_instance = new PlainTransfer<MHLMaintenanceTask>(getEngine(), this, null) {
      public void copySeize(MHLMaintenanceTask a) {
        MaintenanceController_xjal.this.copySeizeParams(this, a);
      }

      @Override
      public void onAtEnter(MHLMaintenanceTask a) {
        copySeize(a);
      }
    };
    return _p0_instance;
  }

  private void setupSetSeizeStaticParams(PlainTransfer<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  @MireMexInternalCodegenAPI
  private void postConfigureSetSeizeStaticParams(PlainTransfer<MHLMaintenanceTask> _p0_instance, TableInput _p0_table) {}

  /**
   * The finished task's callback runs first, before the next task is chosen. currentTask is then
   * cleared, and the highest-priority pending task starts only if the controller accepts its
   * priority for next processing; otherwise the downtime is stopped.
   */
  private void finishTaskAndAdvance(Sink<MHLMaintenanceTask> sink, MHLMaintenanceTask a) {

    if (a.callback != null) {
      a.callback.run();
    }

    currentTask=null;
    MHLMaintenanceTask nextTask = taskQueue.getNextTask();
    // Back-to-back tasks keep the downtime running: the next task is only passed to enter, without
    // stopping and restarting the downtime.
    if (nextTask != null && controller.shouldBeProcessedNext(nextTask.getPriority())) {
      enter.take(nextTask);
      currentTask = nextTask;
    } else {
      controller.stopDowntime();
    }
    // onFinish uses the finished task's own block, not currentTask, which may already hold the
    // next task.
    a.downtimeBlock.onFinish(mhlEntity, null);
  }

  private double getMaintenanceDelayTime(Delay<MHLMaintenanceTask> delay, MHLMaintenanceTask task) {
    return getTaskDelay(task);
  }

  private void onMaintenanceDelayStart(Delay<MHLMaintenanceTask> delay, MHLMaintenanceTask task, double startTime) {
    // Fires when a task enters maintenanceTaskDelay, so for a task with resources the start is
    // reported only after its units have been seized.
    task.downtimeBlock.onStart(mhlEntity, null);
  }

  private void onDowntimeEnter(Enter<MHLMaintenanceTask> enter, MHLMaintenanceTask task) {
    // A different task entering while one is current is reported as an error; entering with
    // currentTask already equal to this task is accepted.
    if (currentTask != null && currentTask != task) {
      error("Internal error: new downtime started without finishig previous one");
    }
    currentTask = task;
    controller.registerDowntimeType(task);
    // Taking the task off the queue here means getNextTask can never pick a task that has already
    // started.
    taskQueue.removeTask(task);
  }

  private void onDowntimeTerminate(Enter<MHLMaintenanceTask> enter, MHLMaintenanceTask task) {
    task.downtimeBlock.onTerminateCallback(mhlEntity, null);
  }

  private boolean isTaskWithResources(SelectOutput5<MHLMaintenanceTask> selectOutput, MHLMaintenanceTask task) {
    return task.taskType == Downtime.TASK_DELAY_WITH_RESOURCES;
  }

  private boolean isTaskDelay(SelectOutput5<MHLMaintenanceTask> selectOutput, MHLMaintenanceTask task) {
    return task.taskType == Downtime.TASK_DELAY;
  }

  private boolean isTaskWaitCallback(SelectOutput5<MHLMaintenanceTask> selectOutput, MHLMaintenanceTask task) {
    return task.taskType == Downtime.TASK_WAIT_CALLBACK;
  }

  private boolean isTaskFlowchart(SelectOutput5<MHLMaintenanceTask> selectOutput, MHLMaintenanceTask task){
    return task.taskType == Downtime.TASK_FLOWCHART;
  }

  private void reportFlowchartDowntimeUnsupported(SelectOutput5<MHLMaintenanceTask> selectOutput, MHLMaintenanceTask task) {
    mhlEntity.error(new StringBuilder().append("Error in ").append(getMarkupName(mhlEntity)).append(" is detected: Material Handling Library elements do not support Downtime blocks that send downtimed resources to flowchart.").toString());
  }

  private void reportUnsupportedDowntimeType(SelectOutput5<MHLMaintenanceTask> selectOutput, MHLMaintenanceTask task) {
    mhlEntity.error("unsupported downtime block type");
  }

  private boolean shouldMoveToHome(Release<MHLMaintenanceTask> release, MHLMaintenanceTask task, Agent b) {
    return task.downtimeBlock.moveToHomeLocation(b);
  }

  private WrapUpPolicy getWrapUpPolicy(Release<MHLMaintenanceTask> release, MHLMaintenanceTask task, Agent b) {
    // Priority-based wrap-up for every task and unit.
    return Release.WRAP_UP_PRIORITY_BASED;
  }

  private boolean hasResourceUnits(SelectOutput<MHLMaintenanceTask> selectOutput, MHLMaintenanceTask task) {
    // True when the task holds at least one unit, which sends it through release.
    return !task.resourceUnits().isEmpty();
  }

  private void onWaitCallbackStart(Delay<MHLMaintenanceTask> delay, MHLMaintenanceTask a, double t) {
    a.downtimeBlock.onStart(mhlEntity, null);
  }

  private boolean isStayWhereItIs(SelectOutput<MHLMaintenanceTask> selectOutput, MHLMaintenanceTask a) {
    // Only a Crane entity ever moves: any other markup stays where it is whatever the downtime's
    // setting. Example: a Crane whose downtime uses MBD_GO_TO leaves through outF and moves; a
    // conveyor-type markup with the same setting leaves through outT.
    return a.downtimeBlock.moveBeforeDowntime == Downtime.MBD_STAY_WHERE_IT_IS || !(mhlEntity instanceof Crane);
  }

  private void moveControllerForMaintenance(Delay<MHLMaintenanceTask> delay, MHLMaintenanceTask task, double startTime) {
    // A controller that cannot move is not asked to.
    if (controller instanceof IMovableMaintenanceableController) {
      moveForMaintenance((IMovableMaintenanceableController) controller, task);
    }
  }

  private void discardMovementOnTerminate(Delay<MHLMaintenanceTask> delay, MHLMaintenanceTask task) {
    // Only a movable controller has a movement to discard.
    if (controller instanceof IMovableMaintenanceableController) {
      ((IMovableMaintenanceableController) controller).discardMovementToDowntimeLocation();
    }
  }

  private ResourcePool getResourcePool(Seize<MHLMaintenanceTask> seize, MHLMaintenanceTask a) {
    return a.downtimeBlock.resourcePool(mhlEntity);
  }

  private int getResourceQuantity(Seize<MHLMaintenanceTask> seize, MHLMaintenanceTask a) {
    return a.downtimeBlock.resourceQuantity(mhlEntity);
  }

  private boolean shouldSendResources(Seize<MHLMaintenanceTask> seize, MHLMaintenanceTask a, Agent r) {
    return a.downtimeBlock.sendResources(mhlEntity, r);
  }

  private double getDestinationX(Seize<MHLMaintenanceTask> seize, MHLMaintenanceTask a, Agent b) {
    // The controller decides each unit's destination, since fillTaskFromDowntime turns DEST_ENTITY
    // into DEST_XYZ.
    return controller.getDowntimeResourceDestination(b).x;
  }

  private double getDestinationY(Seize<MHLMaintenanceTask> seize, MHLMaintenanceTask a, Agent b) {
    return controller.getDowntimeResourceDestination(b).y;
  }

  private double getDestinationZ(Seize<MHLMaintenanceTask> seize, MHLMaintenanceTask a, Agent b) {
    return controller.getDowntimeResourceDestination(b).z;
  }

  private void copySeizeParams(PlainTransfer<MHLMaintenanceTask> plainTransfer, MHLMaintenanceTask a) {
    // Writes this task's values into the single shared seize block, which therefore always carries
    // the settings of the task that entered it last.
    seize.set_destinationType(a.destinationType);
    seize.set_seizeFromOnePool(a.seizeFromOnePool);
  }

  /**
   * When a handler exists for the downtime, that handler triggers the occurrence itself. Otherwise
   * a task is built directly, filled from the downtime and enqueued; for the fail/repair downtime
   * a warning is issued first when the current task cannot be preempted, but the task is still
   * queued.
   */
  void startDowntimeManually(Downtime downtime) {
    Optional<DowntimeTaskHandler> foundHandler = taskHandlers.stream()
        .filter(h -> h.getDowntime() == downtime)
        .findFirst();
    if ( foundHandler.isPresent() ) { // Handler found
      foundHandler.get().triggerTaskOccurrenceManually(true);
    } else {
      if (downtime == failRepairDowntime) {
        if (currentTask !=null ) {
          if (currentTask.preemptionPolicy ==  ResourcePreemptionPolicy.PP_NO_PREEMPTION) {
            warning(Messages.WarningMessage.FAIL_CANNOT_START_NOW.format(mhlEntity.getName()));
          }
        }
      }
      // handler is not found
      MHLMaintenanceTask a = add_tasks(downtime);
      fillTaskFromDowntime(a, downtime);
      taskQueue.enqueue(a);
    }
  }


  void stopTaskManually(Downtime downtime) {
    // Acts only while a wait-for-callback task is held: the checks below report misuse through
    // mhlEntity.error, then every waiting task is released towards the sink.
    if (delayWaitCallback.size() !=0) {
      if (maintenanceTaskDelay.size() !=0 && downtime == maintenanceTaskDelay.get(0).downtimeBlock &&
          maintenanceTaskDelay.get(0).taskType !=DowntimeDescriptor.TaskType.TASK_WAIT_CALLBACK){
        mhlEntity.error(String.format("Method stopTask(...) is unsupported for task type %s", maintenanceTaskDelay.get(0).taskType));
      }
      if (delayWaitCallback.size() ==0 || downtime != delayWaitCallback.get(0).downtimeBlock) {
        mhlEntity.error(String.format("Markup %s cannot perform manual maintenance finish since it is not currently in maintenance from block %s.",
            mhlEntity.getName(), downtime.getFullName()));
      }
      delayWaitCallback.stopDelayForAll();
    }
    // A task still moving to its maintenance location is not stopped; only a warning is given.
    if (moveToMaintLocationDelay.size() !=0 && downtime == moveToMaintLocationDelay.get(0).downtimeBlock) {
      warning(Messages.WarningMessage.STOP_TASK_IGNORED.getText(), downtime.getName(),getMarkupName(mhlEntity));
    }
  }

  void decrementCycles() {
    // Every handler counts down one cycle, in list order.
    taskHandlers.forEach(ResourceUnitTaskHandler::decrementCyclesCount);
  }

  /**
   * Needs mhlEntity, settings and a non-null downtimeList, each element of which is cast to
   * Downtime, and must run before any task is enqueued, since the queue calls the controller.
   * Calling it twice adds a second handler for each downtime.
   */
  void setMaintenanceController(IMaintenanceableController controller) {
    this.controller=controller;
    for (IDowntime d: downtimeList) {
      // Create task handler for each entity downtime property
      DowntimeTaskHandler dt_handler = new DowntimeTaskHandler<>(this, mhlEntity, (Downtime) d, scheduledTaskQueue_xjal,
          new StringBuilder().append("Downtime ").append(d.getName()).append(": ").toString());
      // Each handler is started as soon as it is added, in list order; lookups by downtime later
      // take the first match.
      taskHandlers.add(dt_handler);
      dt_handler.start();
    }
    // Read after the handlers have been started, so it is still null while the handler loop runs.
    this.failRepairDowntime = settings.fail_repair;
  }

  void resetDowntimeTriggers(Downtime downtime, boolean cyclesAndSchedule) {
    // First handler whose downtime matches by identity, or null.
    DowntimeTaskHandler foundHandler = taskHandlers.stream()
        .filter(h -> h.getDowntime()==downtime)
        .findFirst().orElse(null);
    if (foundHandler == null) {
      downtime.error("Block is not associated with the entity %s", mhlEntity.getName());
      return;
    }
    foundHandler.resetTriggers(cyclesAndSchedule);
    // A handler whose downtime is running now is reset but not restarted.
    if (!isCurrentDowntime(downtime)) {
      foundHandler.start();
    }
  }

  /**
   * Delay in seconds, matching the SECOND units of maintenanceTaskDelay. A schedule-triggered task
   * lasts from its creationTime until the schedule's next value change. Example: creationTime
   * 100 and next change at 130, in a model whose time unit is minutes, gives 30 minutes, returned
   * as 1800. Other tasks use taskDuration, which fillTaskFromDowntime already read in seconds.
   */
  private double getTaskDelay(MHLMaintenanceTask task) {
    if (task.triggerType == DowntimeDescriptor.TriggerType.TRIGGER_SCHEDULE) {
      return (toTimeUnits(task.schedule.getTimeOfNextValue(task.creationTime) - task.creationTime,  SECOND));
    }
    return task.taskDuration;
  }

  boolean isCurrentDowntime(Downtime downtime) {
    // Identity comparison of downtime blocks; false whenever no task is current.
    if (currentTask == null || currentTask.downtimeBlock != downtime) {
      return false;
    }
    return true;
  }

  /**
   * Uses the Agent name when the markup is an agent, else the AbstractMarkup name; any other
   * markup gets the fixed default string.
   */
  String getMarkupName(IMaintenanceableMarkup markup) {
    String name = "srakich";
    if (markup instanceof Agent) {
      name = ((Agent) markup).getName();
    } else if (markup instanceof AbstractMarkup) {
      name = ((AbstractMarkup)markup).getName();
    }
    return name;
  }

  /**
   * The callback runs when the task reaches the sink or is terminated; the task then goes through
   * the same enqueue decision as any other.
   */
  void startTaskWithCallback(DowntimeTaskHandler dttHandler, Runnable callback) {
    MHLMaintenanceTask task = add_tasks(dttHandler.getDowntime());
    fillTaskFromDowntime(task, dttHandler.getDowntime());
    task.callback = callback;
    taskQueue.enqueue(task);
  }

  /**
   * getTaskForHandler removes the handler's pending task in every case. Preparation is cancelled
   * only when that task was the next to run and no remaining pending task is accepted by
   * shouldBeProcessedNext. Example: pending A with priority 8 from dh and B with priority 3; A is
   * next and is removed; if the controller accepts priority 3, B keeps the preparation, otherwise
   * cancelDT_prep is called.
   */
  void cancelPreparation(DowntimeTaskHandler dh) {
    MHLMaintenanceTask nextTask = taskQueue.getNextTask();

    MHLMaintenanceTask next = taskQueue.getTaskForHandler(dh);

    if (next != null && nextTask == next) {
      if (taskQueue.pendingTasks.stream().anyMatch(t -> controller.shouldBeProcessedNext(t.getPriority()))) {
        return;
      }
      controller.cancelDT_prep();
    }
  }

  double getBusyStateTime() {
    return controller.getTimeInBusyState();
  }

  /**
   * Preemption needs all three: a policy other than PP_NO_PREEMPTION, the caller's flag, and a
   * current priority strictly below remainingDuration. Example: priority 4 with remainingDuration
   * 10 and the flag set gives true; priority 10 gives false.
   */
  boolean shouldPreempt(boolean mayPreemptFlag, double remainingDuration) {
    if (currentTask == null) {
      error("Internal error: current maintenance task is null");
    }
    if (currentTask.preemptionPolicy ==  ResourcePreemptionPolicy.PP_NO_PREEMPTION || !mayPreemptFlag || currentTask.getPriority() >= remainingDuration) {
      return false;
    }
    return true;
  }

  /**
   * Searches the blocks that can hold a task over time, removes the current task from the first
   * that has it, then runs the downtime's terminate callback and the task's own callback. The task
   * stays in the tasks population.
   */
  void terminateCurrentTask() {
    MHLMaintenanceTask a = null;
    // Order of search: moving delay (whose removal also discards the movement), seize, timed
    // delay, then wait-for-callback delay; a task found nowhere leads to the exception below.
    if((a = moveToMaintLocationDelay.remove(currentTask)) == null)
      if((a = seize.remove(currentTask)) == null)
        if((a = maintenanceTaskDelay.remove(currentTask)) == null)
          a = delayWaitCallback.remove(currentTask);

    if (a == null) {
      throw new RuntimeException("Internal error: cannot terminate current downtime task. Task was not found");
    }
    currentTask = null;
    a.downtimeBlock.onTerminateCallback(mhlEntity, null);

    if (a.callback != null) {
      a.callback.run();
    }
  }

  Downtime.ActivityType getActivityType() {
    if (currentTask == null) {
      throw new RuntimeException("Internal error: Downtime task type queried while downtime task is null");
    }
    return currentTask.downtimeBlock.activityType;
  }

  /**
   * Same priority rule as shouldPreempt without the caller's flag. On preemption the task is
   * terminated and the controller stops the downtime; no pending task is started here.
   */
  void preemptIfNeeded(double remainingDuration) {
    if (currentTask == null) {
      throw new RuntimeException("Internal error: mhl equipment is not on downtime");
    }

    if (currentTask.preemptionPolicy !=  ResourcePreemptionPolicy.PP_NO_PREEMPTION && currentTask.getPriority() < remainingDuration) {
      terminateCurrentTask();
      controller.stopDowntime();
    }
  }

  public StatisticManager.UsageState getUsageState() {
    return controller.getCurrentUsageState();
  }

  /**
   * With flag set, the queue is disabled so any task enqueued during the cycle countdown is only
   * stored; afterwards the highest-priority pending task, if any, starts a new downtime. With flag
   * false the enabled state is left as it was during the countdown.
   */
  void updateDowntimeState(boolean flag) {
    if (flag) {
      taskQueue.enabled = false;
    }
    decrementCycles();
    // Re-enabled in both cases, so later enqueues are decided immediately.
    taskQueue.enabled = true;

    if (flag) {
      MHLMaintenanceTask nextTask = taskQueue.getNextTask();
      if (nextTask == null) {
        return;
      }
      controller.startDowntime();
      enter.take(nextTask);
      currentTask = nextTask;
    }
  }

  /**
   * A queued fail/repair task is dropped from the queue, only the first one found; otherwise a
   * running fail/repair downtime is stopped through its block.
   */
  void stopDowntimeTask() {
    if ( hasTaskForFailure() ) {
      Iterator <MHLMaintenanceTask> it = taskQueue.pendingTasks.iterator();
      while (it.hasNext()) {
        MHLMaintenanceTask a = it.next();
        if (a.downtimeBlock == failRepairDowntime) {
          taskQueue.removeTask(a);
          // Returning right after removal keeps the iterator from advancing over the modified
          // ArrayList, which would throw ConcurrentModificationException.
          return;
        }
      }
    } else if (isDowntimeInProgress()) {
      // Reached only when no fail/repair task is queued, so here the downtime is in progress
      // because its block reports it active.
      failRepairDowntime.stopTask(mhlEntity);
    }
  }

  /**
   * Starts failure downtime or repair downtime for equipment
   */
  void startDowntimeTask() {
    // Nothing happens while the fail/repair downtime is active or already has a queued task.
    if(!isDowntimeInProgress()) {
      failRepairDowntime.startTask(mhlEntity);
    }
  }

  /**
   * Returns the current task's priority value; throws when no task is current.
   */
  double getCurrentTaskTime() {
    if (currentTask == null) {
      throw new RuntimeException("Internal error: Downtime task type queried while downtime task is null");
    }
    return currentTask.getPriority();
  }

  /**
   * Evaluates every downtime property for mhlEntity now, so the task keeps the values read at this
   * moment. taskDuration is read in seconds to match maintenanceTaskDelay.
   */
  void fillTaskFromDowntime(MHLMaintenanceTask a, Downtime downtime) {
    a.priority = downtime.priority(mhlEntity);
    a.mayPreempt = downtime.mayPreempt(mhlEntity);
    a.preemptionPolicy = downtime.preemptionPolicy(mhlEntity);
    a.usageState = downtime.usageState(mhlEntity);
    a.triggerType = downtime.triggerType();
    a.taskType = downtime.taskType();
    a.schedule = downtime.schedule(mhlEntity);
    a.taskDuration = downtime.taskDuration(mhlEntity, SECOND);

    a.destinationType = downtime.destinationType;
    a.seizeFromOnePool = downtime.seizeFromOnePool;

    // the task's resources are sent to XYZ instead of the entity itself
    if (downtime.destinationType == Seize.DestinationType.DEST_ENTITY) {
      a.destinationType = Seize.DestinationType.DEST_XYZ;
    }
  }

  /**
   * Checks whether failure downtime is in process at the moment
   */
  boolean isFailureActive() {
    // False when idle or when the current task's downtime is not a failure activity.
    if (currentTask ==null || currentTask.downtimeBlock.activityType !=Downtime.ActivityType.ACTIVITY_FAILURE) {
      return false;
    }
    return true;
  }

  ResourceUsageState getUsageStateOfTask(){
    if (currentTask == null) {
      throw new RuntimeException("Internal error: Downtime task type queried while downtime task is null");
    }
    return currentTask.usageState;
  }

  boolean isDowntimeInProgress() {
    // True when the fail/repair downtime reports itself active for the entity or still has a
    // pending task; failRepairDowntime must be non-null here.
    if( !(failRepairDowntime.isActive(mhlEntity)) && !hasTaskForFailure() ){
      return  false;
    }
    return true;
  }

  boolean hasTaskForFailure() {
    // Identity match against failRepairDowntime over the pending tasks.
    return taskQueue.pendingTasks.stream().anyMatch(t -> t.downtimeBlock == failRepairDowntime);
  }

  private double currentTime() {
    return time();
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }


  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
    return super.isEmbeddedAgentPresentationVisible( _a);
  }

  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    level.addAll(new LevelElement[] {  });
  }

  public Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private void afterLevelCreate() {}

  @MireMexInternalCodegenAPI
  private void beforeLevelInit() {}

  @MireMexInternalCodegenAPI
  private void afterInitialConditions() {}

  /**
   * A single level drawn in 2D and 3D; addLevelElements adds no elements to it.
   */
  private void createLevels() {
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
    levels = new Level[] { level };
    afterLevelCreate();
  }


  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  /**
   * Blocks are instantiated here; their parameters, wiring and start wait for doCreate and
   * doStart.
   */
  public MaintenanceController_xjal(Engine engine, Agent owner, AgentList<? extends MaintenanceController_xjal> population) {
    super(engine, owner, (AgentList)population);


    createElements();

  }


  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    // Keeps jibCraneController_xjal in step with the new owner.
    updateJibCraneController();
  }


  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();

    // Builds the blocks for instances made with the no-argument or list constructors, which create
    // none themselves.
    createElements();

  }


  /**
   * Only instantiates the blocks and the level. Every block field has to be assigned before
   * doCreate, which configures and wires each of them.
   */
  @MireMexInternalCodegenAPI
  private void createElements() {
    maintenanceTaskSink = instantiate_maintenanceTaskSink_xjal();;
    maintenanceTaskDelay = instantiate_maintenanceTaskDelay_xjal();;
    enter = instantiate_enter_xjal();;
    taskType = instantiate_taskType_xjal();;
    release = instantiate_release_xjal();;
    needRelease = instantiate_needRelease_xjal();;
    delayWaitCallback = instantiate_delayWaitCallback_xjal();;
    selectOutput = instantiate_selectOutput_xjal();;
    moveToMaintLocationDelay = instantiate_moveToMaintLocationDelay_xjal();;
    scheduledTaskQueue_xjal = instantiate_scheduledTaskQueue_xjal_xjal();;
    seize = instantiate_seize_xjal();;
    setSeizeStaticParams = instantiate_setSeizeStaticParams_xjal();;
    createLevels();


    updateJibCraneController();
  }

  @MireMexInternalCodegenAPI
  private void updateJibCraneController() {

    jibCraneController_xjal = get_JibCraneController_xjal();
  }

  public MaintenanceController_xjal() {
  }


  public MaintenanceController_xjal(Collection<IDowntime> downtimeList) {
    markParametersAreSet();
    this.downtimeList = downtimeList;
  }

  @MireMexInternalCodegenAPI
  private void preCreate() {
  }

  /**
   * Resets runtime state first, which drops any controller, current task and pending tasks, so
   * setMaintenanceController must run after creation. Each block is then configured and created,
   * the ports are wired, and tasks already in the population are set up.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    preCreate();
    resetRuntimeState();
    {
      Map USD_map_2 =  (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap() );
    }
    if (true) {
      beforeLevelInit();
      addLevelElements();
      level.initialize();
      presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0,
        new Object[] {level});
      presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
      preCreate();
      icon = new ShapeModelElementsGroup(this,
        (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.MaintenanceController_xjal.icon",
                                                           "modelElementDescriptors"
        ), new Object[0]);
      icon.setIconOffsets( 0.0, 0.0 );
    }
    setupSpace(500.0,500.0,0.0);
    disableSteps();
    setNetworkUserDefined();
    setLayoutType(LAYOUT_USER_DEFINED);

    {
      this.setupMaintenanceTaskSink(maintenanceTaskSink, null);
      this.postConfigureMaintenanceTaskSink(maintenanceTaskSink, null);
      maintenanceTaskSink.createAsEmbedded();
    }
    {
      this.setupMaintenanceTaskDelay(maintenanceTaskDelay, null);
      this.postConfigureMaintenanceTaskDelay(maintenanceTaskDelay, null);
      maintenanceTaskDelay.createAsEmbedded();
    }
    {
      this.setupEnter(enter, null);
      this.postConfigureEnter(enter, null);
      enter.createAsEmbedded();
    }
    {
      this.setupTaskType(taskType, null);
      this.postConfigureTaskType(taskType, null);
      taskType.createAsEmbedded();
    }
    {
      this.setupRelease(release, null);
      this.postConfigureRelease(release, null);
      release.createAsEmbedded();
    }
    {
      this.setupNeedRelease(needRelease, null);
      this.postConfigureNeedRelease(needRelease, null);
      needRelease.createAsEmbedded();
    }
    {
      this.setupDelayWaitCallback(delayWaitCallback, null);
      this.postConfigureDelayWaitCallback(delayWaitCallback, null);
      delayWaitCallback.createAsEmbedded();
    }
    {
      this.setupSelectOutput(selectOutput, null);
      this.postConfigureSelectOutput(selectOutput, null);
      selectOutput.createAsEmbedded();
    }
    {
      this.setupMoveToMaintLocationDelay(moveToMaintLocationDelay, null);
      this.postConfigureMoveToMaintLocationDelay(moveToMaintLocationDelay, null);
      moveToMaintLocationDelay.createAsEmbedded();
    }
    {
      this.setupScheduledTaskQueue(scheduledTaskQueue_xjal, null);
      this.postConfigureScheduledTaskQueue(scheduledTaskQueue_xjal, null);
      scheduledTaskQueue_xjal.createAsEmbedded();
    }
    {
      this.setupSeize(seize, null);
      this.postConfigureSeize(seize, null);
      seize.createAsEmbedded();
    }
    {
      this.setupSetSeizeStaticParams(setSeizeStaticParams, null);
      this.postConfigureSetSeizeStaticParams(setSeizeStaticParams, null);
      setSeizeStaticParams.createAsEmbedded();
    }

    // The wiring gives this route: enter, then selectOutput, then either taskType directly or
    // moveToMaintLocationDelay and then taskType. out1 goes through setSeizeStaticParams and seize
    // into maintenanceTaskDelay, out2 goes straight into maintenanceTaskDelay, which leads to
    // needRelease and then the sink, through release when units are held. out3 goes through
    // delayWaitCallback to the sink, and out4 and out5 go straight to the sink.
    taskType.out2.connect(maintenanceTaskDelay.in);

    needRelease.outF.connect(maintenanceTaskSink.in);

    release.out.connect(maintenanceTaskSink.in);

    needRelease.outT.connect(release.in);

    maintenanceTaskDelay.out.connect(needRelease.in);

    maintenanceTaskSink.in.connect(delayWaitCallback.out);

    delayWaitCallback.in.connect(taskType.out3);

    taskType.out4.connect(maintenanceTaskSink.in);

    taskType.out5.connect(maintenanceTaskSink.in);

    taskType.in.connect(selectOutput.outT);

    moveToMaintLocationDelay.in.connect(selectOutput.outF);

    moveToMaintLocationDelay.out.connect(taskType.in);

    enter.out.connect(selectOutput.in);

    maintenanceTaskDelay.in.connect(seize.out);

    seize.in.connect(setSeizeStaticParams.out);

    setSeizeStaticParams.in.connect(taskType.out1);

    tasks.setEnvironment(this);
    // Tasks already present at creation get default setup, are placed at the origin, and are
    // created as embedded agents.
    for (int i = 0; i < tasks.size(); i++) {
      MHLMaintenanceTask _p0_instance = tasks.get(i);

        this.setupTask(_p0_instance, i, null);
        this.postConfigureTask(_p0_instance, i, null);
        _p0_instance.createAsEmbedded();
    }
    this.setupInitialConditions_xjal(MaintenanceController_xjal.class);
    this.afterInitialConditions();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // Tasks are started before the blocks.
    super.doStart();
    for(Agent a:tasks){
      a.startAsEmbedded();
    }
    maintenanceTaskSink.startAsEmbedded();
    maintenanceTaskDelay.startAsEmbedded();
    enter.startAsEmbedded();
    taskType.startAsEmbedded();
    release.startAsEmbedded();
    needRelease.startAsEmbedded();
    delayWaitCallback.startAsEmbedded();
    selectOutput.startAsEmbedded();
    moveToMaintLocationDelay.startAsEmbedded();
    scheduledTaskQueue_xjal.startAsEmbedded();
    seize.startAsEmbedded();
    setSeizeStaticParams.startAsEmbedded();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    resetRuntimeState();
  }

  /**
   * Drops the controller, the current task and all pending tasks; the handlers in taskHandlers are
   * kept.
   */
  @MireMexInternalCodegenAPI
  private void resetRuntimeState() {
    controller = null;
    currentTask = null;
    taskQueue = new TaskQueue();
  }

  /**
   * The owner cast to ConveyorSystem_xjal, or null for any other owner; the two getters below
   * follow the same rule.
   */
  public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
    ConveyorSystem_xjal conveyorSystem;
    Agent owner = getOwner();
    if (owner instanceof ConveyorSystem_xjal) {
      conveyorSystem = (ConveyorSystem_xjal) owner;
    } else {
      conveyorSystem = null;
    }

    return conveyorSystem;
  }

  public OverheadBridge_xjal get_OverheadBridge_xjal() {
    OverheadBridge_xjal bridge;
    Agent owner = getOwner();
    if (owner instanceof OverheadBridge_xjal) {
      bridge = (OverheadBridge_xjal) owner;
    } else {
      bridge = null;
    }

    return bridge;
  }

  public JibCraneController_xjal get_JibCraneController_xjal() {
    JibCraneController_xjal controller_xjal;
    Agent owner = getOwner();
    if (owner instanceof JibCraneController_xjal) {
      controller_xjal = (JibCraneController_xjal) owner;
    } else {
      controller_xjal = null;
    }

    return controller_xjal;
  }

  /**
   * Tries the owner as a conveyor system, then as an overhead bridge, then as a jib crane
   * controller, and returns the first non-null settings; null when none supplies any.
   */
  public MHLSettings get_MHLSettings() {
    ConveyorSystem_xjal conveyorSystem = get_ConveyorSystem_xjal();
    if(conveyorSystem != null) {
      MHLSettings settings = conveyorSystem.get_MHLSettings();
      if(settings != null) {
        return settings;
      }
    }

    OverheadBridge_xjal bridge = get_OverheadBridge_xjal();
    if(bridge != null) {
      MHLSettings settings = bridge.get_MHLSettings();
      if(settings != null) {
        return settings;
      }
    }

    JibCraneController_xjal controller_xjal = get_JibCraneController_xjal();
    if(controller_xjal != null) {
      MHLSettings settings = controller_xjal.get_MHLSettings();
      if(settings != null) {
        return settings;
      }
    }

    return null;
  }

  /**
   * Reached only through an overhead bridge owner; null for any other owner or when the bridge has
   * no multi-controller.
   */
  public OverheadCraneMultiController_xjal get_OverheadCraneMultiController_xjal() {
    OverheadBridge_xjal bridge = get_OverheadBridge_xjal();
    if(bridge != null) {
      OverheadCraneMultiController_xjal controller_xjal = bridge.get_OverheadCraneMultiController_xjal();
      if(controller_xjal != null) {
        return controller_xjal;
      }
    }

    return null;
  }


  @Override
  public List<Object> getEmbeddedObjects() {
    // Starts from the superclass list, or a new list when that is null, and appends every block
    // and the tasks population.
    List<Object> a = super.getEmbeddedObjects();
    if ( a == null ) {
      a = new LinkedList<>();
    }

    a.add(maintenanceTaskSink);
    a.add(maintenanceTaskDelay);
    a.add(enter);
    a.add(taskType);
    a.add(release);
    a.add(needRelease);
    a.add(delayWaitCallback);
    a.add(selectOutput);
    a.add(moveToMaintLocationDelay);
    a.add(scheduledTaskQueue_xjal);


    a.add(tasks);
    a.add(seize);
    a.add(setSeizeStaticParams);

    return a;
  }


  @Override
  public AgentList<? extends MaintenanceController_xjal> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends MaintenanceController_xjal> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }


  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {

    // Destroys each block and every task before the superclass.
    maintenanceTaskSink.onDestroy();
    maintenanceTaskDelay.onDestroy();
    enter.onDestroy();
    taskType.onDestroy();
    release.onDestroy();
    needRelease.onDestroy();
    delayWaitCallback.onDestroy();
    selectOutput.onDestroy();
    moveToMaintLocationDelay.onDestroy();
    scheduledTaskQueue_xjal.onDestroy();


    for(Iterator<MHLMaintenanceTask> it = tasks.iterator(); it.hasNext(); ) {
      Agent b = it.next();
      b.onDestroy();
    }
    seize.onDestroy();
    setSeizeStaticParams.onDestroy();
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();

    // Runs after the superclass finishes, then finishes each block and every task.
    maintenanceTaskSink.doFinish();
    maintenanceTaskDelay.doFinish();
    enter.doFinish();
    taskType.doFinish();
    release.doFinish();
    needRelease.doFinish();
    delayWaitCallback.doFinish();
    selectOutput.doFinish();
    moveToMaintLocationDelay.doFinish();
    scheduledTaskQueue_xjal.doFinish();


    for(Iterator<MHLMaintenanceTask> it = tasks.iterator(); it.hasNext(); ) {
      Agent b = it.next();
      b.doFinish();
    }
    seize.doFinish();
    setSeizeStaticParams.doFinish();
  }

  /**
   * Tasks waiting to start; a task leaves the queue when it enters the flowchart, when
   * getTaskForHandler takes it or when removeTask is called.
   */
  class TaskQueue implements Serializable{

    /**
     * When false, enqueue only stores tasks without asking the controller; updateDowntimeState
     * switches it.
     */
    boolean enabled = true;

    @MireMexCustomSerialization
    private transient Collection<MHLMaintenanceTask> pendingTasks = new ArrayList<>();

    void enqueue(MHLMaintenanceTask a) {
      // Stored before any decision and kept until onDowntimeEnter or a removal takes it off, even
      // when it starts at once.
      pendingTasks.add(a);
      if (!enabled) {
        return;
      }
      double priority = a.getPriority();
      boolean cancel = a.mayPreempt();
      // Start now: any current task is terminated first, then the downtime starts and the task
      // enters. Otherwise, with nothing running and a priority the controller would take next,
      // preparation begins; in every other case the task just waits. Example: idle equipment and a
      // priority that shouldBeProcessedNext accepts but shouldBeProcessedNow rejects only begins
      // preparation.
      if (controller.shouldBeProcessedNow(priority, cancel)) {
        if (currentTask != null) {
          terminateCurrentTask();
        }
        controller.startDowntime();
        enter.take(a);
        currentTask = a;
      } else if (controller.shouldBeProcessedNext(priority) && currentTask == null) {
          controller.beginDT_prep(priority);
        }
    }

    MHLMaintenanceTask getNextTask() {
      // The task with the highest getPriority, or null on an empty queue; the task is not removed
      // here.
      return pendingTasks.isEmpty() ? null : Collections.max(pendingTasks, Comparator.comparingDouble(MHLMaintenanceTask::getPriority));
    }

    /**
     * Removes and returns the first pending task whose downtime is the handler's, by identity, or
     * null.
     */
    MHLMaintenanceTask getTaskForHandler(DowntimeTaskHandler dtt) {
      Iterator<MHLMaintenanceTask> it = pendingTasks.iterator();
      while (it.hasNext()) {
        MHLMaintenanceTask a = it.next();
        if (a.downtimeBlock == dtt.getDowntime()) {
          it.remove();
          return a;
        }
      }
      return null;
    }

    boolean removeTask(MHLMaintenanceTask a) {
      return pendingTasks.remove(a);
    }

  }
  /**
   * Routes the population's setup and creation callbacks to setupTask and postConfigureTask;
   * presentation is disabled.
   */
  public class _tasks_Population extends AgentArrayList<MHLMaintenanceTask> {

    _tasks_Population(Agent agent) {
      super(agent);
    }

    @MireMexInternalCodegenAPI
    @Override
    public MHLMaintenanceTask instantiateAgent(int index) {
      return MaintenanceController_xjal.this.instantiate_tasks_xjal(index);
    }

    @MireMexInternalCodegenAPI
    @Override
    public void callSetupParameters(MHLMaintenanceTask agent, int index, TableInput table) {
      MaintenanceController_xjal.this.setupTask(agent, index, table);
    }

    @MireMexInternalCodegenAPI
    @Override
    public void callCreate(MHLMaintenanceTask agent, int index, TableInput table) {
      MaintenanceController_xjal.this.postConfigureTask(agent, index, table);
      agent.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }
  }
  /**
   * Sends the equipment home, or to an agent, a point, a node or an attractor given by the
   * downtime for mhlEntity. Any other destination type or move mode throws the downtime's error;
   * the stay-where-it-is mode never arrives here, because selectOutput sends such tasks straight
   * to taskType.
   */
  private void moveForMaintenance(IMovableMaintenanceableController controller, MHLMaintenanceTask a) {
  Downtime downtime = a.downtimeBlock;
    if (downtime.moveBeforeDowntime == Downtime.MBD_RETURN_HOME) {
      controller.moveToHomeForMaintenance();
    } else if (downtime.moveBeforeDowntime == Downtime.MBD_GO_TO) {
      if (downtime.downtimeDestinationType == Downtime.MAINT_LOC_AGENT) {
        controller.moveForMaintenance(downtime.downtimeDestinationEntity(mhlEntity));
      } else if (downtime.downtimeDestinationType == Downtime.MAINT_LOC_XYZ) {
        double x = downtime.downtimeDestinationX(mhlEntity);
        double y = downtime.downtimeDestinationY(mhlEntity);
        double z = downtime.downtimeDestinationZ(mhlEntity);
        controller.moveForMaintenance(new Point(x, y, z));
      } else if (downtime.downtimeDestinationType == Downtime.MAINT_LOC_NODE) {
        controller.moveForMaintenance((INode) downtime.downtimeDestinationNode(mhlEntity));
      } else if (downtime.downtimeDestinationType == Downtime.MAINT_LOC_ATTRACTOR) {
        controller.moveForMaintenance(downtime.downtimeDestinationAttractor(mhlEntity));
      } else {
        throw downtime.error("Internal error: unsupported downtime destination type");
      }
    } else {
        throw downtime.error("Internal error: nowhere to send equipment for downtime");
    }
  }

  void notifyBusyListeners() {
    // Iterates a copy so listeners can be removed from busyListeners inside the loop without
    // ConcurrentModificationException; each listener is called once and then unregistered.
    new ArrayList<>(busyListeners).forEach(l -> {
      l.onBecameBusy();
      busyListeners.remove(l);
    });
  }

  public void addBusyListener(ResourceUnitTaskHandler.BusyStateListener listener) {
    // Adding a listener that is already registered has no effect.
    busyListeners.add(listener);
  }

  /** The equipment became busy: the handlers waiting for it count working time again. */
  @Override
  public void becameBusyCallback() {
    notifyBusyListeners();
  }
}
