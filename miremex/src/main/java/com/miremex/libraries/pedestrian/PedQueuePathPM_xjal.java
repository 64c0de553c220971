/*
 * Moves pedestrians along a queue path in small groups by running two linked embedded flowcharts:
 * one for pedestrians and one for group agents. A pedestrian enters through `in`, is registered
 * with a start/end assignment and waits in pedWait_xjal. Meanwhile a forming group travels enter →
 * buffer, where fillGroup frees up to one or three waiting pedestrians into the group. The group
 * then rides the conveyor along the queue path while its members sit frozen in a manual delay.
 * When the group reaches the conveyor exit, its members are released through exitBlock to
 * selectOutput, which sends them to `out` or, if cancelled, to `ccl`. The last member to leave
 * unblocks hold so the empty group can reach the sink. The shared maps assignments and agentGroups
 * link each pedestrian to its assignment and group throughout.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Path;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeAgentPopulationGroup;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.AgentSpeedDelegate;
import com.miremex.libraries.processmodeling.Conveyor;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.Sink;

import java.awt.Font;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PedQueuePathPM_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater {
  /**
   * Supplies the path, start and end areas, pedestrian level and width used throughout. It must be
   * non-null before doCreate, because setupConveyorParameters reads its path directly.
   */
  public QueuePathPmValue queuePath;   // queuePath

  /**
   * Copied into both NodeTargets built in registerPed, so a change affects only pedestrians
   * registered afterwards.
   */
  public double targetReachTolerance;   // targetReachTolerance

  public boolean maximumCapacity;   // maximumCapacity

  public int capacity;   // capacity

  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /**
   * Rebuilt by updateLocators from the queue path's level and start point, and null when there is
   * no queue path. registerPed reads its point, so locators must be built before any pedestrian
   * arrives.
   */
  private LevelNode startLocator;

  private LevelNode endLocator;

  public double variable;   // Variable

  /**
   * Transient read-only live view of the assignments key set. It is not serialized, so resetState
   * and readCustomData recreate it.
   */
  private transient Set<T> peds;

  /**
   * The one group currently sent into enter and not yet filled; null means the next arriving
   * pedestrian starts a new group. fillGroup clears it once the group has taken its members.
   */
  private PedQueueGroup_xjal<T> formingGroup;

  /**
   * Transient read-only live view over pedsInside, recreated the same way as peds.
   */
  private transient Set<T> pedsInsideQueue;

  private double accumulatedTime;

  /**
   * One entry per pedestrian from registerPed (enterBlock) until releasePed (exitBlock). Its keys
   * drive contains, cancel, cancelAll and the peds view, and pedWaitTarget reads the target from
   * it.
   */
  private LinkedHashMap<T, PedQueueAssignment> assignments = new LinkedHashMap();

  /**
   * Filled in fillGroup when a pedestrian joins a group and emptied in releasePed. removeFromGroup
   * and updateCoordinates read it in between, so the entry must survive until the pedestrian
   * leaves the delay.
   */
  private LinkedHashMap<T, PedQueueGroup_xjal<T>> agentGroups = new LinkedHashMap();   // agentGroups

  /**
   * Pedestrians that have entered the manual delay, added in onDelayEnter and removed in
   * releasePed.
   */
  private LinkedHashSet<T> pedsInside = new LinkedHashSet();   // pedsInside

  /**
   * Marks set by cancel or cancelAll. selectOutput reads them to route a pedestrian to ccl instead
   * of out, and the mark is dropped once that route is taken.
   */
  private LinkedHashSet<Agent> cancelledAgents = new LinkedHashSet();   // cancelledAgents

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors((Class)PedQueuePathPM_xjal.class);

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  @MireMexInternalCodegenAPI
  private static final AgentAnimationSettings animationSettings = new AgentAnimationSettings(1000L,1000000000L);

  /**
   * Pedestrian entry block. Its onEnter registers the pedestrian before it reaches pedWait_xjal.
   */
  public PlainTransfer<T> enterBlock;

  public PlainTransfer<T> exitBlock;

  /**
   * Start of the group flowchart. ensureFormingGroup and fillGroup push new groups in here with
   * take.
   */
  public Enter<PedQueueGroup_xjal> enter;

  public Delay<PedQueueGroup_xjal> buffer;

  public Conveyor<PedQueueGroup_xjal> conveyor;

  public Hold<PedQueueGroup_xjal> hold;

  public Sink<PedQueueGroup_xjal> sink;

  /**
   * Holds pedestrians heading to their assignment target until fillGroup frees them into a group.
   */
  public PedWait_xjal<T> pedWait_xjal;

  /**
   * Manual delay where group members stay frozen while their group rides the conveyor.
   * releaseGroupMembers ends the delay for each member.
   */
  public Delay<T> delay;

  /**
   * Final routing step: the true branch maps to out and the false branch, taken by cancelled
   * pedestrians, maps to ccl.
   */
  public SelectOutput<Agent> selectOutput;

  @MireMexCustomProposalType(
      customText = "PedQueueGroup_xjal<Agent>",
      value = MireMexCustomProposalType.Label.POPULATION
  )
  public PedQueuePathPM_xjal<T>._pedQueueGroup_xjal_Population pedQueueGroup_xjal = new _pedQueueGroup_xjal_Population(this);

  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 2;

  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 3;

  @MireMexInternalCodegenAPI
  protected static final int _pedQueueGroup_xjal_presentation = 4;

  @MireMexInternalCodegenAPI
  protected static final int _polyline2 = 5;

  @MireMexInternalCodegenAPI
  protected static final int _line = 6;

  @MireMexInternalCodegenAPI
  protected static final int _oval = 7;

  @MireMexInternalCodegenAPI
  protected static final int _line3 = 8;

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 9;

  protected ShapeText ParametersLabel;

  protected ShapeText FunctionsLabel;

  protected ShapeAgentPopulationGroup pedQueueGroup_xjal_presentation;

  protected ShapePolyLine polyline2;

  protected ShapeLine line;

  protected ShapeOval oval;

  protected ShapeLine line3;

  protected Level level1;

  private Level[] levels;

  /**
   * Outer pedestrian input, mapped onto enterBlock.in in doCreate.
   */
  public Port<Object, Object> in = new Port<Object, Object>(this);

  public Port<Object, Object> out = new Port<Object, Object>(this);

  /**
   * Output for pedestrians that were cancelled while in the queue, mapped to selectOutput.outF.
   */
  public Port<Object, Object> ccl = new Port<Object, Object>(this);

  /**
   * Resolved from the owning PedQueue_xjal by refreshReferences. It stays null when the owner is
   * of another type.
   */
  @MireMexCustomSerialization(
      value = MireMexCustomSerializationMode.REFERENCE
  )
  public transient PedLevel_xjal pedLevel_xjal;

  @MireMexCustomSerialization(
      value = MireMexCustomSerializationMode.REFERENCE
  )
  public transient PedSettings pedSettings;

  @MireMexInternalCodegenAPI
  public QueuePathPmValue _queuePath_DefaultValue_xjal() {
    final PedQueuePathPM_xjal pm = this;
    return null;
  }

  /**
   * Does nothing when the same reference is passed. Otherwise it stores the value, runs the change
   * handler with the old value and then the generic onChange, in that order.
   */
  public void set_queuePath(QueuePathPmValue queuePath) {
    if(queuePath == this.queuePath) {
      return;
    }
    QueuePathPmValue oldQueuePath = this.queuePath;
    this.queuePath = queuePath;
    onChange_queuePath_xjal(oldQueuePath);
    onChange();
  }

  /**
   * Passes the current value as the "previous" argument; the handler does not read that argument.
   */
  protected void onChange_queuePath() {
    onChange_queuePath_xjal(queuePath);
  }

  /**
   * Rebuilds both locators and points the conveyor at the new path. The new queue path must be
   * non-null here, because its path is read without a check.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_queuePath_xjal(QueuePathPmValue previous) {
    this.updateLocators();
    Conveyor conveyor = this.conveyor;
    Path path = this.queuePath.getPath();
    this.conveyor.set_entityLocation(path);
  }

  /**
   * Returns a fixed 0.25 whatever pedestrian is passed.
   */
  public double spaceForOnePed(T pedestrian) {
    final PedQueuePathPM_xjal pm = this;
    return 0.25D;
  }

  @MireMexInternalCodegenAPI
  public double _targetReachTolerance_DefaultValue_xjal() {
    final PedQueuePathPM_xjal pm = this;
    return 0.25D;
  }

  /**
   * A new tolerance is not pushed into existing assignments; only NodeTargets created by later
   * registerPed calls use it.
   */
  public void set_targetReachTolerance(double targetReachTolerance) {
    if(targetReachTolerance == this.targetReachTolerance) {
      return;
    }
    double oldTargetReachTolerance = this.targetReachTolerance;
    this.targetReachTolerance = targetReachTolerance;
    onChange_targetReachTolerance_xjal(oldTargetReachTolerance);
    onChange();
  }

  protected void onChange_targetReachTolerance() {
    onChange_targetReachTolerance_xjal(targetReachTolerance);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_targetReachTolerance_xjal(double oldTargetReachTolerance) {
  }

  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity_DefaultValue_xjal() {
    final PedQueuePathPM_xjal pm = this;
    return true;
  }

  public void set_maximumCapacity(boolean maximumCapacity) {
    if(maximumCapacity == this.maximumCapacity) {
      return;
    }
    boolean oldMaximumCapacity = this.maximumCapacity;
    this.maximumCapacity = maximumCapacity;
    onChange_maximumCapacity_xjal(oldMaximumCapacity);
    onChange();
  }

  protected void onChange_maximumCapacity() {
    onChange_maximumCapacity_xjal(maximumCapacity);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_maximumCapacity_xjal(boolean oldMaximumCapacity) {
  }

  @MireMexInternalCodegenAPI
  public int _capacity_DefaultValue_xjal() {
    final PedQueuePathPM_xjal pm = this;
    return 100;
  }

  public void set_capacity(int capacity) {
    if(capacity == this.capacity) {
      return;
    }
    int oldCapacity = this.capacity;
    this.capacity = capacity;
    onChange_capacity_xjal(oldCapacity);
    onChange();
  }

  protected void onChange_capacity() {
    onChange_capacity_xjal(capacity);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_capacity_xjal(int oldCapacity) {
  }

  /**
   * Hook called after registerPed, so the pedestrian already has an assignment and counts in
   * contains.
   */
  public void onEnter(T ped) {
    final PedQueuePathPM_xjal pm = this;
  }

  /**
   * Hook called after releasePed and after heading and level have been reset, so the pedestrian is
   * no longer in assignments.
   */
  public void onExit(T ped) {
    final PedQueuePathPM_xjal pm = this;
  }

  /**
   * Hook reached from the manual delay's at-exit callback.
   */
  public void onAtExit(T ped) {
    final PedQueuePathPM_xjal pm = this;
  }

  /**
   * The queue path default is null, so a real path must be assigned before doCreate configures the
   * conveyor.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    this.queuePath = _queuePath_DefaultValue_xjal();
    this.targetReachTolerance = _targetReachTolerance_DefaultValue_xjal();
    this.maximumCapacity = _maximumCapacity_DefaultValue_xjal();
    this.capacity = _capacity_DefaultValue_xjal();
  }

  /**
   * Switches on the name's hash and then confirms it with equals, so a colliding hash cannot match
   * a different name. With notify the value goes through the setter and its change handlers;
   * without it only the field is written. Numeric values are read through Number, so an Integer 5
   * for targetReachTolerance becomes 5.0. A value of the wrong type raises ClassCastException, and
   * unknown names fall through to the superclass.
   */
  @Override
  public boolean setParameter(String parameterName, Object value, boolean notify) {
    switch(parameterName.hashCode()) {
    case -1739587370:
      if(parameterName.equals("queuePath")) {
        if(notify)  {
          set_queuePath((QueuePathPmValue)value);
        } else {
          this.queuePath = (QueuePathPmValue)value;
        }
        return true;
      }
      break;
    case -123662598:
      if(parameterName.equals("maximumCapacity")) {
        if(notify)  {
          set_maximumCapacity(((Boolean)value).booleanValue());
        } else {
          this.maximumCapacity = ((Boolean)value).booleanValue();
        }
        return true;
      }
      break;
    case -67824454:
      if(parameterName.equals("capacity")) {
        if(notify)  {
          set_capacity(((Number)value).intValue());
        } else {
          this.capacity = ((Number)value).intValue();
        }
        return true;
      }
      break;
    case 2055492555:
      if(parameterName.equals("targetReachTolerance")) {
        if(notify)  {
          set_targetReachTolerance(((Number)value).doubleValue());
        } else {
          this.targetReachTolerance = ((Number)value).doubleValue();
        }
        return true;
      }
      break;
    }
    return super.setParameter(parameterName,value,notify);
  }

  /**
   * Uses the same hash-then-equals dispatch; primitive fields are boxed before the unchecked cast
   * to the caller's type.
   */
  @Override
  public <T> T getParameter(String parameterName) {
    switch(parameterName.hashCode()) {
    case -1739587370:
      if(parameterName.equals("queuePath")) {
        return (T)this.queuePath;
      }
      break;
    case -123662598:
      if(parameterName.equals("maximumCapacity")) {
        return (T)Boolean.valueOf(this.maximumCapacity);
      }
      break;
    case -67824454:
      if(parameterName.equals("capacity")) {
        return (T)Integer.valueOf(this.capacity);
      }
      break;
    case 2055492555:
      if(parameterName.equals("targetReachTolerance")) {
        return (T)Double.valueOf(this.targetReachTolerance);
      }
      break;
    }
    return super.getParameter(parameterName);
  }

  /**
   * Caches the combined list in a static field shared by all instances. The first call appends the
   * four local names after the superclass names, and later calls return the same array.
   */
  @Override
  public String[] getParameterNames() {
    String[] names = PedQueuePathPM_xjal.parameterNames;
    if(names == null) {
      List<String> namesList = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      namesList.add("queuePath");
      namesList.add("targetReachTolerance");
      namesList.add("maximumCapacity");
      namesList.add("capacity");
      names = parameterNames = namesList.toArray(new String[namesList.size()]);
    }
    return names;
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return PedQueuePathPM_xjal.elementDescriptors;
  }

  /**
   * Identifies embedded blocks by reference identity and defers any other agent to the superclass.
   */
  @Override
  public String getNameOf(Agent agent) {
    if(agent == this.enterBlock) {
      return "enterBlock";
    }
    if(agent == this.exitBlock) {
      return "exitBlock";
    }
    if(agent == this.enter) {
      return "enter";
    }
    if(agent == this.buffer) {
      return "buffer";
    }
    if(agent == this.conveyor) {
      return "conveyor";
    }
    if(agent == this.hold) {
      return "hold";
    }
    if(agent == this.sink) {
      return "sink";
    }
    if(agent == this.pedWait_xjal) {
      return "pedWait_xjal";
    }
    if(agent == this.delay) {
      return "delay";
    }
    if(agent == this.selectOutput) {
      return "selectOutput";
    }
    return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> agentPopulation) {
    if(agentPopulation == this.pedQueueGroup_xjal) {
      return "pedQueueGroup_xjal";
    }
    return super.getNameOf(agentPopulation);
  }

  /**
   * Only the group population gets the class-level animation settings; everything else uses the
   * superclass result.
   */
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentPopulation) {
    if(agentPopulation == this.pedQueueGroup_xjal) {
      return animationSettings;
    }
    return super.getAnimationSettingsOf(agentPopulation);
  }

  public PedQueueGroup_xjal<Agent> pedQueueGroup_xjal(int index) {
    return this.pedQueueGroup_xjal.get(index);
  }

  /**
   * The index is the population size before the new agent exists;
   * instantiate_pedQueueGroup_xjal_xjal appends the agent, so it lands at that index. The agent is
   * then set up, created and started in that order.
   */
  public PedQueueGroup_xjal<Agent> add_pedQueueGroup_xjal() {
    int index = this.pedQueueGroup_xjal.size();
    PedQueueGroup_xjal<Agent> agent = this.instantiate_pedQueueGroup_xjal_xjal(index);
    this.pedQueueGroup_xjal.callSetupParameters(agent, index);
    this.pedQueueGroup_xjal.callCreate(agent, index);
    agent.start();
    return agent;
  }

  /**
   * Returns false without touching the agent when it is not in the population. Otherwise it
   * detaches the agent from the flowchart and marks it destroyed.
   */
  public boolean remove_pedQueueGroup_xjal(PedQueueGroup_xjal<Agent> agent) {
    if(!this.pedQueueGroup_xjal._remove(agent)) {
      return false;
    }
    agent.removeFromFlowchart();
    agent.setDestroyed();
    agent.removeUsdObjects();
    return true;
  }

  /**
   * Builds an anonymous transfer block with database logging off, whose onEnter routes to
   * onEnterBlockEnter.
   */
  protected PlainTransfer<T> instantiate_enterBlock_xjal() {
    return new PlainTransfer<T>(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType aType) {
        return false;
      }

      public void onEnter(T ped) {
        PedQueuePathPM_xjal.this.onEnterBlockEnter(this,ped);
      }
    };
  }

  private void setupEnterBlockParameters(PlainTransfer<T> $self, TableInput inputs) {
  }

  @MireMexInternalCodegenAPI
  private void prepareEnterBlock(PlainTransfer<T> $self, TableInput inputs) {
    $self.setSpeed(10.0D,MPS);
  }

  protected PlainTransfer<T> instantiate_exitBlock_xjal() {
    return new PlainTransfer<T>(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType aType) {
        return false;
      }

      public void onEnter(T ped) {
        PedQueuePathPM_xjal.this.onExitBlockEnter(this,ped);
      }
    };
  }

  private void setupExitBlockParameters(PlainTransfer<T> $self, TableInput inputs) {
  }

  @MireMexInternalCodegenAPI
  private void prepareExitBlock(PlainTransfer<T> $self, TableInput inputs) {
    $self.setSpeed(10.0D,MPS);
  }

  /**
   * Returns pedQueueGroup_xjal as the population for every group, so groups taken in by enter join
   * this agent's group population (addToCustomPopulation is set below).
   */
  protected Enter<PedQueueGroup_xjal> instantiate_enter_xjal() {
    return new Enter<PedQueueGroup_xjal>(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType aType) {
        return false;
      }

      public AgentList groupPopulation(PedQueueGroup_xjal object) {
        return PedQueuePathPM_xjal.this.enterPopulation(this,object);
      }

      public AgentList population(Agent object) {
        return this.groupPopulation((PedQueueGroup_xjal)object);
      }
    };
  }

  private void setupEnterParameters(Enter<PedQueueGroup_xjal> $self, TableInput inputs) {
    $self.locationType = $self._locationType_DefaultValue_xjal();
    $self.locationXYZInNetwork = $self._locationXYZInNetwork_DefaultValue_xjal();
    $self.addToCustomPopulation = true;
    $self.pushProtocol = $self._pushProtocol_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void prepareEnter(Enter<PedQueueGroup_xjal> $self, TableInput inputs) {
    $self.setSpeed(10.0D,MPS);
  }

  /**
   * A zero-second delay whose exit callback runs fillGroup. A group is therefore filled at the
   * moment it leaves the buffer toward the conveyor.
   */
  protected Delay<PedQueueGroup_xjal> instantiate_buffer_xjal() {
    return new Delay<PedQueueGroup_xjal>(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType aType) {
        return false;
      }

      public double bufferDelay(PedQueueGroup_xjal entity) {
        return PedQueuePathPM_xjal.this.bufferDelayTime(this,entity);
      }

      @MireMexInternalCodegenAPI
      public TimeUnits getUnitsForCodeOf_delayTime() {
        return SECOND;
      }

      public void bufferExit(PedQueueGroup_xjal entity) {
        PedQueuePathPM_xjal.this.onBufferExit(this,entity);
      }

      public void onExit(PedQueueGroup_xjal entity) {
        this.bufferExit(entity);
      }

      public double delayTime(PedQueueGroup_xjal object) {
        return this.bufferDelay(object);
      }
    };
  }

  private void setupBufferParameters(Delay<PedQueueGroup_xjal> $self, TableInput inputs) {
    $self.type = $self._type_DefaultValue_xjal();
    $self.capacity = $self._capacity_DefaultValue_xjal();
    $self.maximumCapacity = $self._maximumCapacity_DefaultValue_xjal();
    $self.entityLocation = $self._entityLocation_DefaultValue_xjal();
    $self.pushProtocol = $self._pushProtocol_DefaultValue_xjal();
    // Groups keep the location the buffer gives them instead of having their previous location
    // restored on exit.
    $self.restoreEntityLocationOnExit = false;
    $self.forceStatisticsCollection = $self._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void prepareBuffer(Delay<PedQueueGroup_xjal> $self, TableInput inputs) {
    $self.setSpeed(10.0D,MPS);
  }

  /**
   * Each group's length on the conveyor comes from the group itself, in meters. Reaching the
   * conveyor exit releases the group's pedestrians from the delay.
   */
  protected Conveyor<PedQueueGroup_xjal> instantiate_conveyor_xjal() {
    return new Conveyor<PedQueueGroup_xjal>(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType aType) {
        return false;
      }

      @MireMexInternalCodegenAPI
      public SpeedUnits getUnitsForCodeOf_speed() {
        return MPS;
      }

      public double conveyorLength(PedQueueGroup_xjal entity) {
        return PedQueuePathPM_xjal.this.conveyorEntityLength(this,entity);
      }

      @MireMexInternalCodegenAPI
      public LengthUnits getUnitsForCodeOf_entityLength() {
        return METER;
      }

      public void conveyorExit(PedQueueGroup_xjal entity) {
        PedQueuePathPM_xjal.this.onConveyorAtExit(this,entity);
      }

      public void onAtExit(PedQueueGroup_xjal entity) {
        this.conveyorExit(entity);
      }

      public double entityLength(PedQueueGroup_xjal object) {
        return this.conveyorLength(object);
      }
    };
  }

  private void setupConveyorParameters(Conveyor<PedQueueGroup_xjal> $self, TableInput inputs) {
    // The conveyor length follows the queue path, and each group is placed along that path.
    // changeLengthOfEntity lets a group occupy its own computed length.
    $self.lengthDefinedByPath = true;
    $self.length = $self._length_DefaultValue_xjal();
    $self.speed = 0;
    $self.accumulating = $self._accumulating_DefaultValue_xjal();
    $self.entityLocation = queuePath.getPath();
    $self.grabBehaviour = $self._grabBehaviour_DefaultValue_xjal();
    $self.changeLengthOfEntity = true;
    $self.restoreEntityLocationOnExit = $self._restoreEntityLocationOnExit_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void prepareConveyor(Conveyor<PedQueueGroup_xjal> $self, TableInput inputs) {
    $self.setSpeed(10.0D,MPS);
  }

  /**
   * Sits after the conveyor so a group that reached the end waits there until its members have
   * left.
   */
  protected Hold<PedQueueGroup_xjal> instantiate_hold_xjal() {
    return new Hold<PedQueueGroup_xjal>(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType aType) {
        return false;
      }
    };
  }

  /**
   * Starts blocked and blocks itself again after the configured number of entities. Only
   * removeFromGroup unblocks it, which happens when a group's last member leaves.
   */
  private void setupHoldParameters(Hold<PedQueueGroup_xjal> $self, TableInput inputs) {
    $self.mode = $self.BLOCK_AFTER_N_ENTITIES;
    $self.nEntitiesForSelfBlock = $self._nEntitiesForSelfBlock_DefaultValue_xjal();
    $self.initiallyBlocked = true;
  }

  @MireMexInternalCodegenAPI
  private void prepareHold(Hold<PedQueueGroup_xjal> $self, TableInput inputs) {
    $self.setSpeed(10.0D,MPS);
  }

  protected Sink<PedQueueGroup_xjal> instantiate_sink_xjal() {
    return new Sink<PedQueueGroup_xjal>(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType aType) {
        return false;
      }
    };
  }

  private void setupSinkParameters(Sink<PedQueueGroup_xjal> $self, TableInput inputs) {
  }

  @MireMexInternalCodegenAPI
  private void prepareSink(Sink<PedQueueGroup_xjal> $self, TableInput inputs) {
    $self.setSpeed(10.0D,MPS);
  }

  /**
   * Each waiting pedestrian walks to the target stored in its assignment, and entering the block
   * may start a forming group.
   */
  protected PedWait_xjal<T> instantiate_pedWait_xjal_xjal() {
    return new PedWait_xjal<T>(this.getEngine(),this,null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType aType) {
        return false;
      }

      @Override
      public NodeTarget target(T ped) {
        return PedQueuePathPM_xjal.this.pedWaitTarget(this,ped);
      }

      @Override
      public void onEnter(T ped) {
        PedQueuePathPM_xjal.this.onPedWaitEnter(this,ped);
      }
    };
  }

  private void setupPedWaitParameters(PedWait_xjal<T> $self, TableInput inputs) {
    // Manual mode: pedestrians stay until fillGroup calls free on them.
    $self.delayType = $self.DELAY_MANUAL;
    $self.maximumCapacity = $self._maximumCapacity_DefaultValue_xjal();
    $self.capacity = $self._capacity_DefaultValue_xjal();
    $self.forcePushOnCancel = $self._forcePushOnCancel_DefaultValue_xjal();
    $self.abideSocialDistancing = $self._abideSocialDistancing_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void preparePedWait(PedWait_xjal<T> $self, TableInput inputs) {
    $self.setSpeed(10.0D,MPS);
  }

  /**
   * Forwards enter, at-exit, exit and remove events of the pedestrian delay to the private
   * handlers below.
   */
  protected Delay<T> instantiate_delay_xjal() {
    return new Delay<T>(this.getEngine(),this,null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType aType) {
        return false;
      }

      public void onEnter(T ped, double delay) {
        PedQueuePathPM_xjal.this.onDelayEnter(this,ped,delay);
      }

      public void onAtExit(T ped) {
        PedQueuePathPM_xjal.this.onDelayAtExit(this,ped);
      }

      public void onExit(T ped) {
        PedQueuePathPM_xjal.this.onDelayExit(this,ped);
      }

      public void onRemove(T ped) {
        PedQueuePathPM_xjal.this.onDelayRemove(this,ped);
      }
    };
  }

  private void setupDelayParameters(Delay<T> $self, TableInput inputs) {
    // Manual delay with unlimited capacity, so members wait until stopDelay and any number can be
    // held.
    $self.type = $self.MANUAL;
    $self.capacity = $self._capacity_DefaultValue_xjal();
    $self.maximumCapacity = true;
    $self.entityLocation = $self._entityLocation_DefaultValue_xjal();
    $self.pushProtocol = $self._pushProtocol_DefaultValue_xjal();
    $self.restoreEntityLocationOnExit = false;
    $self.forceStatisticsCollection = $self._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void prepareDelay(Delay<T> $self, TableInput inputs) {
    $self.setSpeed(10.0D,MPS);
  }

  /**
   * The new group adds itself to the population here, which add_pedQueueGroup_xjal relies on for
   * its index.
   */
  protected PedQueueGroup_xjal<Agent> instantiate_pedQueueGroup_xjal_xjal(int index) {
    PedQueueGroup_xjal<Agent> agent = new PedQueueGroup_xjal<Agent>(this.getEngine(),this,pedQueueGroup_xjal) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType aType) {
        return false;
      }
    };
    pedQueueGroup_xjal._add(agent);
    return agent;
  }

  private void setupPedQueueGroupParameters(PedQueueGroup_xjal<Agent> pedQueueGroup_xjal, int index, TableInput inputs) {
  }

  @MireMexInternalCodegenAPI
  private void preparePedQueueGroup(PedQueueGroup_xjal<Agent> pedQueueGroup_xjal, int index, TableInput inputs) {
  }

  /**
   * Condition and false-branch callbacks go to selectOutputCondition and onSelectOutputExitFalse.
   */
  protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
    return new SelectOutput<Agent>(this.getEngine(),this,null) {
      public boolean condition(Agent unit) {
        return PedQueuePathPM_xjal.this.selectOutputCondition(this,unit);
      }

      public void onExitFalse(Agent unit) {
        PedQueuePathPM_xjal.this.onSelectOutputExitFalse(this,unit);
      }
    };
  }

  private void setupSelectOutputParameters(SelectOutput<Agent> $self, TableInput inputs) {
    // The condition is a plain boolean test instead of a probability.
    $self.conditionIsProbabilistic = false;
    $self.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void prepareSelectOutput(SelectOutput<Agent> $self, TableInput inputs) {
  }

  /**
   * Registers first, so the user hook and pedWait's target lookup both find the assignment.
   */
  private void onEnterBlockEnter(PlainTransfer<T> $self, T ped) {
    this.registerPed(ped);
    this.onEnter(ped);
  }

  /**
   * releasePed sets the heading from the group's position, but the heading is then reset to NaN
   * here. The pedestrian's level is taken from the queue path before the user hook runs.
   */
  private void onExitBlockEnter(PlainTransfer<T> $self, T ped) {
    this.releasePed(ped);
    PedExtension extension = ped.ext(PedExtension.class);
    extension.setHeading(Double.NaN);
    extension.setLevel(queuePath.getPedLevel());
    this.onExit(ped);
  }

  private AgentList enterPopulation(Enter<PedQueueGroup_xjal> enter, PedQueueGroup_xjal e) {
    return pedQueueGroup_xjal;
  }

  /**
   * Always zero, so groups pass the buffer without waiting.
   */
  private double bufferDelayTime(Delay<PedQueueGroup_xjal> delay, PedQueueGroup_xjal group) {
    return 0.0;
  }

  private void onBufferExit(Delay<PedQueueGroup_xjal> delay, PedQueueGroup_xjal group) {
    fillGroup(group);
  }

  /**
   * Delegates to the group, which sizes itself from its members.
   */
  private double conveyorEntityLength(Conveyor<PedQueueGroup_xjal> conveyor, PedQueueGroup_xjal group) {
    return group.getLength();
  }

  private void onConveyorAtExit(Conveyor<PedQueueGroup_xjal> conveyor, PedQueueGroup_xjal group) {
    releaseGroupMembers(group);
  }

  /**
   * Requires an assignment for the pedestrian; registerPed creates it in enterBlock before pedWait
   * is reached.
   */
  private NodeTarget pedWaitTarget(PedWait_xjal<T> pedWait, T ped) {
    return assignments.get(ped).getTarget();
  }

  /**
   * Every arrival checks whether a group is being formed and starts one if not.
   */
  private void onPedWaitEnter(PedWait_xjal<T> pedWait, T ped) {
    ensureFormingGroup(ped);
  }

  /**
   * Freezes the pedestrian so its own movement stops while the group carries it. Each exit or
   * removal path below unfreezes it.
   */
  private void onDelayEnter(Delay<T> delay, T ped, double t) {
    pedsInside.add(ped);
    ped.ext(PedExtension.class).setFrozen(true);
  }

  private void onDelayAtExit(Delay<T> delay, T ped) {
    onAtExit(ped);
  }

  /**
   * Runs before exitBlock's releasePed, which is why agentGroups still maps the pedestrian here.
   */
  private void onDelayExit(Delay<T> delay, T ped) {
    removeFromGroup(ped);
    ped.ext(PedExtension.class).setFrozen(false);
  }

  /**
   * Removal skips the group bookkeeping but still unfreezes the pedestrian so it can move again.
   */
  private void onDelayRemove(Delay<T> delay, T ped) {
    ped.ext(PedExtension.class).setFrozen(false);
  }

  /**
   * True unless the pedestrian was marked cancelled; pedestrians never marked always go to out.
   */
  private boolean selectOutputCondition(SelectOutput<Agent> selectOutput, Agent ped) {
    return !cancelledAgents.contains(ped);
  }

  /**
   * Clears the mark once the pedestrian has been routed to ccl, so it is not reused if the same
   * agent enters again.
   */
  private void onSelectOutputExitFalse(SelectOutput<Agent> selectOutput, Agent ped) {
    cancelledAgents.remove(ped);
  }

  /**
   * Installs the speed converter on the conveyor and builds the locators from the current queue
   * path.
   */
  @Override
  void loadSettings() {
    super.loadSettings();
    conveyor.setAgentSpeedDelegate_xjal(new AgentSpeedConverter());
    updateLocators();
  }

  /**
   * Builds start and end targets from the queue path areas, locator points and the current
   * tolerance. The assignment is stored both on the pedestrian's extension and in the local map,
   * and releasePed removes it from both.
   */
  private void registerPed(T ped) {
    PedExtension extension = GroupRegistry.getExtension(ped);
    NodeTarget start = new NodeTarget(queuePath.getStartArea(),startLocator.getPoint(),targetReachTolerance);
    NodeTarget end = new NodeTarget(queuePath.getEndArea(),endLocator.getPoint(),targetReachTolerance);
    PedQueueAssignment assignment = new PedQueueAssignment(queuePath,start,end);
    extension.getQueueAssignments().add(assignment);
    assignments.put(ped,assignment);
  }

  /**
   * Restores the comfortable speed and places the pedestrian where its group puts it relative to
   * the path's end position. This needs the group from agentGroups, so the pedestrian must have
   * joined a group in fillGroup.
   */
  private void releasePed(T ped) {
    PedExtension extension = GroupRegistry.getExtension(ped);
    PedQueueAssignment assignment = assignments.remove(ped);
    extension.getQueueAssignments().remove(assignment);
    assignments.remove(ped);
    pedsInside.remove(ped);
    extension.setPreferredSpeed(extension.getComfortableSpeed());
    PedQueueGroup_xjal<T> group = agentGroups.remove(ped);
    Position pos = group.positionOf(ped,queuePath.getPath().getEndPosition());
    extension.setBasePosition(pos.getX(),pos.getY(),pos.getZ());
    extension.setHeading(pos.rotation);
  }

  /**
   * Group agents are positioned by the conveyor, and each pedestrian is positioned by its group. A
   * pedestrian not yet in any group reports false.
   */
  public boolean updateCoordinates(Agent ped, boolean canJump) {
    if(ped instanceof PedQueueGroup_xjal) {
      return conveyor.updateCoordinates(ped,canJump);
    }
    PedQueueGroup_xjal<T> group = agentGroups.get(ped);
    if(group == null) {
      return false;
    }
    return group.updateCoordinates((T) ped,canJump);
  }

  Point getStartPoint() {
    return queuePath.getStartPoint();
  }

  /**
   * Handles a null queue path by clearing both locators. Otherwise it builds start and end nodes
   * on the queue path's pedestrian level.
   */
  private void updateLocators() {
    if(queuePath == null) {
      startLocator = null;
      endLocator = null;
      return;
    }
    startLocator = new LevelNode(queuePath.getPedLevel(),queuePath.getStartPoint());
    endLocator = new LevelNode(queuePath.getPedLevel(),queuePath.getEndPoint());
  }

  Point getEndPoint() {
    return queuePath.getEndPoint();
  }

  /**
   * True from registration in enterBlock until release in exitBlock.
   */
  public boolean contains(Agent ped) {
    return assignments.containsKey(ped);
  }

  public Set<T> getPeds() {
    return peds;
  }

  /**
   * Recreates the transient views after deserialization over the restored collections.
   */
  public void readCustomData(ObjectInputStream oin) {
    peds = Collections.unmodifiableSet(assignments.keySet());
    pedsInsideQueue = Collections.unmodifiableSet(pedsInside);
  }

  /**
   * Creates at most one forming group at a time, sized to the path width in meters, and sends it
   * into enter. The pedestrian argument is not read.
   */
  private void ensureFormingGroup(T ped) {
    if(formingGroup == null) {
      formingGroup = new PedQueueGroup_xjal<T>(queuePath.getWidth(METER));
      enter.take(formingGroup);
    }
  }

  /**
   * Ending the manual delay for each member lets them flow to exitBlock. Their group is then
   * emptied one by one through onDelayExit.
   */
  private void releaseGroupMembers(PedQueueGroup_xjal<T> group) {
    for(Agent ped : group.getMembers()) {
      delay.stopDelay(ped);
    }
  }

  /**
   * When the last member leaves, hold is unblocked so the empty group can move on to the sink.
   */
  private void removeFromGroup(T ped) {
    PedQueueGroup_xjal<T> group = agentGroups.get(ped);
    group.removeMember(ped);
    if(group.getMembers().isEmpty()) {
      hold.unblock();
    }
  }

  /**
   * Called when a group leaves the buffer. It moves waiting pedestrians from pedWait into the
   * group up to the limit, skipping any the group cannot fit. It then starts a new forming group
   * if more pedestrians wait than this group took.
   */
  private void fillGroup(PedQueueGroup_xjal<T> group) {
    // at most one pedestrian per group with social distancing, otherwise three
    int max = pedSettings.enableSocialDistance ? 1 : 3;
    // Example without social distancing: with A, B, C and D waiting and B not fitting, A, C and D
    // are added and the loop stops when the limit reaches zero.
    for(Agent ped : pedWait_xjal.getPeds()) {
      if(max < 1) {
        break;
      }
      // A pedestrian that does not fit is skipped, not ending the loop, so a later one may still
      // fit.
      if(!((PedQueueGroup_xjal) group).canFit(ped)) {
        continue;
      }
      ((PedWait_xjal) pedWait_xjal).free(ped);
      ((PedQueueGroup_xjal) group).addMember(ped);
      ((LinkedHashMap) agentGroups).put(ped,group);
      --max;
    }
    // Cleared before the check below so that ensureFormingGroup or this method can start the next
    // group.
    formingGroup = null;
    // Compares the waiting set's size with this group's member count to decide whether another
    // group is needed now.
    if(pedWait_xjal.getPeds().size() > group.getMembers().size()) {
      formingGroup = new PedQueueGroup_xjal<T>(queuePath.getWidth(METER));
      enter.take(formingGroup);
    }
  }

  public Set<T> getPedsInsideQueue() {
    return pedsInsideQueue;
  }

  /**
   * Only pedestrians currently assigned can be marked; they keep moving through the queue and are
   * diverted only at selectOutput.
   */
  public void cancel(T ped) {
    if(assignments.containsKey(ped)) {
      cancelledAgents.add(ped);
    }
  }

  /**
   * Marks every pedestrian assigned at this moment; later arrivals are not affected.
   */
  public void cancelAll() {
    cancelledAgents.addAll(assignments.keySet());
  }

  private double modelTime() {
    return time();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    super.isPublicPresentationDefined();
    return true;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  /**
   * Relative x offsets of the five icon outline vertices, used together with the y and z arrays
   * below.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDX_xjal() {
    return new double[] {0.0D,0.0D,19.0D,24.0D,19.0D,};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDY_xjal() {
    return new double[] {0.0D,16.0D,16.0D,8.0D,0.0D,};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDZ_xjal() {
    return new double[] {0.0D,0.0D,0.0D,0.0D,0.0D,};
  }

  /**
   * Attaches the two labels and the group population shapes to level1, so
   * createPopulationPresentation must run first.
   */
  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    level1.addAll(new LevelElement[] {this.ParametersLabel,this.FunctionsLabel,this.pedQueueGroup_xjal_presentation});
  }

  @MireMexInternalCodegenAPI
  protected ShapeEmbeddedObjectPresentation _pedQueueGroup_xjal_presentation_createShapeWithStaticProperties_xjal(Agent agent, int index) {
    return new ShapeEmbeddedObjectPresentation(this,SHAPE_DRAW_2D3D,true,0,0,0,0,false,true,agent);
  }

  @Override
  public Level[] getLevels() {
    return this.levels;
  }

  /**
   * Both text labels are created hidden. The polyline, lines and oval make up the icon passed to
   * icon.initialize_xjal in doCreate.
   */
  @MireMexInternalCodegenAPI
  private void createShapes() {
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D,false,70,60,0,0,ColorConstants.gray,"Parameters",_ParametersLabel_Font,ALIGNMENT_LEFT);
    ParametersLabel.setVisible(false);
    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,false,370,60,0,0,ColorConstants.gray,"Functions",_FunctionsLabel_Font,ALIGNMENT_LEFT);
    FunctionsLabel.setVisible(false);
    polyline2 = new ShapePolyLine(SHAPE_DRAW_2D,true,289.0D,-208.0D,0,ColorConstants.darkOliveGreen,ColorConstants.yellowGreen,5,_polyline2_pointsDX_xjal(),_polyline2_pointsDY_xjal(),_polyline2_pointsDZ_xjal(),true,0.0D,1.0D,LINE_STYLE_SOLID);
    line = new ShapeLine(SHAPE_DRAW_2D,true,300.0D,-199.0D,0,ColorConstants.black,1.0D,-6.0D,0,1.0D,0.0D,LINE_STYLE_SOLID);
    oval = new ShapeOval(SHAPE_DRAW_2D,true,300.0D,-200.0D,0,0,ColorConstants.black,null,6.0D,6.0D,0.0D,1.0D,LINE_STYLE_SOLID);
    line3 = new ShapeLine(SHAPE_DRAW_2D,true,296.0D,-201.0D,0,ColorConstants.black,4.0D,1.0D,0,1.0D,0.0D,LINE_STYLE_SOLID);
  }

  @MireMexInternalCodegenAPI
  private void createPopulationPresentation() {
    pedQueueGroup_xjal_presentation = new ShapeAgentPopulationGroup(this,SHAPE_DRAW_2D3D,true,pedQueueGroup_xjal) {
      public ShapeEmbeddedObjectPresentation createShapeWithStaticProperties_xjal(Agent e, int index) {
        return PedQueuePathPM_xjal.this._pedQueueGroup_xjal_presentation_createShapeWithStaticProperties_xjal(e,index);
      }
    };
  }

  @MireMexInternalCodegenAPI
  private void finishCreate() {
  }

  /**
   * Appends level1 after the superclass levels and then builds shapes, so shapes exist before
   * doCreate uses them.
   */
  private void createLevels() {
    level1 = new Level(this,"level1",SHAPE_DRAW_2D3D,0,true,true);
    levels = UtilitiesArray.concatenateArrays(super.getLevels(),new Level[] {level1});
    createShapes();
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
  public String getNameOf(Port<?, ?> port) {
    if(port == this.in) {
      return "in";
    }
    if(port == this.out) {
      return "out";
    }
    if(port == this.ccl) {
      return "ccl";
    }
    return super.getNameOf(port);
  }

  /**
   * Builds the embedded blocks right away; the no-argument constructor leaves that to
   * instantiateBaseStructure_xjal.
   */
  public PedQueuePathPM_xjal(Engine engine, Agent owner, AgentList<? extends PedQueuePathPM_xjal> population) {
    super(engine,owner,population);
    this.instantiateBlocks();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    refreshReferences();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    this.instantiateBlocks();
  }

  /**
   * Creates every block, then the level and shapes, then resolves the owner references that
   * fillGroup later reads through pedSettings.
   */
  @MireMexInternalCodegenAPI
  private void instantiateBlocks() {
    this.enterBlock = this.instantiate_enterBlock_xjal();
    this.exitBlock = this.instantiate_exitBlock_xjal();
    this.enter = this.instantiate_enter_xjal();
    this.buffer = this.instantiate_buffer_xjal();
    this.conveyor = this.instantiate_conveyor_xjal();
    this.hold = this.instantiate_hold_xjal();
    this.sink = this.instantiate_sink_xjal();
    this.pedWait_xjal = this.instantiate_pedWait_xjal_xjal();
    this.delay = this.instantiate_delay_xjal();
    this.selectOutput = this.instantiate_selectOutput_xjal();
    createLevels();
    refreshReferences();
  }

  /**
   * Re-run when the owner changes, so the cached level and settings follow the current owning
   * queue.
   */
  @MireMexInternalCodegenAPI
  private void refreshReferences() {
    this.pedLevel_xjal = this.get_PedLevel_xjal();
    this.pedSettings = this.get_PedSettings();
  }

  public PedQueuePathPM_xjal() {
  }

  /**
   * Stores the four parameters directly without running change handlers, so locators are built
   * later by loadSettings.
   */
  public PedQueuePathPM_xjal(QueuePathPmValue queuePath, double targetReachTolerance, boolean maximumCapacity, int capacity) {
    this.markParametersAreSet();
    this.queuePath = queuePath;
    this.targetReachTolerance = targetReachTolerance;
    this.maximumCapacity = maximumCapacity;
    this.capacity = capacity;
  }

  @MireMexInternalCodegenAPI
  private void prepareCreate() {
  }

  /**
   * Resets state, builds presentation and icon, then sets up, prepares and creates each block in
   * turn. The ports are wired only after every block exists, and any existing groups are created
   * last.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    prepareCreate();
    resetState();
    Map customObject = (Map)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
      return new LinkedHashMap();
    });
    this.createPopulationPresentation();
    this.addLevelElements();
    level1.initialize();
    presentation.initialize_xjal(false,false,new Object[] {level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    prepareCreate();
    icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedQueuePathPM_xjal.icon","modelElementDescriptors"),true,true,new Object[] {polyline2,line,oval,line3});
    icon.setIconOffsets(280.0D,-200.0D);
    setupEnterBlockParameters(this.enterBlock,null);
    prepareEnterBlock(this.enterBlock,null);
    this.enterBlock.createAsEmbedded();
    setupExitBlockParameters(this.exitBlock,null);
    prepareExitBlock(this.exitBlock,null);
    this.exitBlock.createAsEmbedded();
    setupEnterParameters(this.enter,null);
    prepareEnter(this.enter,null);
    this.enter.createAsEmbedded();
    setupBufferParameters(this.buffer,null);
    prepareBuffer(this.buffer,null);
    this.buffer.createAsEmbedded();
    setupConveyorParameters(this.conveyor,null);
    prepareConveyor(this.conveyor,null);
    this.conveyor.createAsEmbedded();
    setupHoldParameters(this.hold,null);
    prepareHold(this.hold,null);
    this.hold.createAsEmbedded();
    setupSinkParameters(this.sink,null);
    prepareSink(this.sink,null);
    this.sink.createAsEmbedded();
    setupPedWaitParameters(this.pedWait_xjal,null);
    preparePedWait(this.pedWait_xjal,null);
    this.pedWait_xjal.createAsEmbedded();
    setupDelayParameters(this.delay,null);
    prepareDelay(this.delay,null);
    this.delay.createAsEmbedded();
    setupSelectOutputParameters(this.selectOutput,null);
    prepareSelectOutput(this.selectOutput,null);
    this.selectOutput.createAsEmbedded();
    // Group chain: enter → buffer → conveyor → hold → sink. Pedestrian chain: in → enterBlock →
    // pedWait → delay → exitBlock → selectOutput, whose true branch is out and false branch is
    // ccl.
    this.out.map((Port)this.selectOutput.outT);
    this.enter.out.connect((Port)this.buffer.in);
    this.buffer.out.connect((Port)this.conveyor.in);
    this.conveyor.out.connect((Port)this.hold.in);
    this.hold.out.connect((Port)this.sink.in);
    this.in.map((Port)this.enterBlock.in);
    this.enterBlock.out.connect((Port) this.pedWait_xjal.in);
    this.pedWait_xjal.out.connect((Port)this.delay.in);
    this.delay.out.connect((Port)this.exitBlock.in);
    this.selectOutput.in.connect((Port)this.exitBlock.out);
    this.ccl.map((Port)this.selectOutput.outF);
    for(int i = 0; i < pedQueueGroup_xjal.size(); i++) {
      PedQueueGroup_xjal agent = (PedQueueGroup_xjal)pedQueueGroup_xjal.get(i);
      setupPedQueueGroupParameters(agent,i,null);
      preparePedQueueGroup(agent,i,null);
      agent.createAsEmbedded();
    }
    setupInitialConditions_xjal(PedQueuePathPM_xjal.class);
    finishCreate();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    for(Agent agent : pedQueueGroup_xjal) {
      agent.startAsEmbedded();
    }
    enterBlock.startAsEmbedded();
    exitBlock.startAsEmbedded();
    enter.startAsEmbedded();
    buffer.startAsEmbedded();
    conveyor.startAsEmbedded();
    hold.startAsEmbedded();
    sink.startAsEmbedded();
    pedWait_xjal.startAsEmbedded();
    delay.startAsEmbedded();
    selectOutput.startAsEmbedded();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    resetState();
  }

  /**
   * Recreates the read-only views, clears any forming group and zeroes accumulatedTime. The maps
   * and sets themselves are left as they are.
   */
  @MireMexInternalCodegenAPI
  private void resetState() {
    peds = Collections.unmodifiableSet(assignments.keySet());
    formingGroup = null;
    pedsInsideQueue = Collections.unmodifiableSet(pedsInside);
    accumulatedTime = 0.0;
  }

  /**
   * Returns the owner only when it is a PedQueue_xjal. The accessors below walk through it and
   * return null otherwise.
   */
  public PedQueue_xjal get_PedQueue_xjal() {
    Agent owner = getOwner();
    if(owner instanceof PedQueue_xjal) {
      return (PedQueue_xjal)owner;
    }
    return null;
  }

  public PedService_queue_xjal get_PedService_queue_xjal() {
    PedQueue_xjal pedQueue = this.get_PedQueue_xjal();
    if(pedQueue != null) {
      PedService_queue_xjal res = pedQueue.get_PedService_queue_xjal();
      if(res != null) {
        return res;
      }
    }
    return null;
  }

  public PedServices_xjal get_PedServices_xjal() {
    PedQueue_xjal pedQueue = this.get_PedQueue_xjal();
    if(pedQueue != null) {
      PedServices_xjal res = pedQueue.get_PedServices_xjal();
      if(res != null) {
        return res;
      }
    }
    return null;
  }

  public PedLevel_xjal get_PedLevel_xjal() {
    PedQueue_xjal pedQueue = this.get_PedQueue_xjal();
    if(pedQueue != null) {
      PedLevel_xjal res = pedQueue.get_PedLevel_xjal();
      if(res != null) {
        return res;
      }
    }
    return null;
  }

  public PedSettings get_PedSettings() {
    PedQueue_xjal pedQueue = this.get_PedQueue_xjal();
    if(pedQueue != null) {
      PedSettings res = pedQueue.get_PedSettings();
      if(res != null) {
        return res;
      }
    }
    return null;
  }

  /**
   * Starts a new list when the superclass reports none, then appends every block and the group
   * population.
   */
  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> embeddedObjects = super.getEmbeddedObjects();
    if(embeddedObjects == null) {
      embeddedObjects = new LinkedList<Object>();
    }
    embeddedObjects.add(this.enterBlock);
    embeddedObjects.add(this.exitBlock);
    embeddedObjects.add(this.enter);
    embeddedObjects.add(this.buffer);
    embeddedObjects.add(this.conveyor);
    embeddedObjects.add(this.hold);
    embeddedObjects.add(this.sink);
    embeddedObjects.add(this.pedWait_xjal);
    embeddedObjects.add(this.delay);
    embeddedObjects.add(this.pedQueueGroup_xjal);
    embeddedObjects.add(this.selectOutput);
    return embeddedObjects;
  }

  @Override
  public AgentList<? extends PedQueuePathPM_xjal> getPopulation() {
    return (AgentList<? extends PedQueuePathPM_xjal>)super.getPopulation();
  }

  @Override
  public List<? extends PedQueuePathPM_xjal> agentsInRange(double range) {
    return (List<? extends PedQueuePathPM_xjal>)super.agentsInRange(range);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType logging) {
    return false;
  }

  /**
   * Destroys ports, then blocks and groups, and finally the superclass part.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    this.in.onDestroy();
    this.out.onDestroy();
    this.ccl.onDestroy();
    this.enterBlock.onDestroy();
    this.exitBlock.onDestroy();
    this.enter.onDestroy();
    this.buffer.onDestroy();
    this.conveyor.onDestroy();
    this.hold.onDestroy();
    this.sink.onDestroy();
    this.pedWait_xjal.onDestroy();
    this.delay.onDestroy();
    for(Agent agent : pedQueueGroup_xjal) {
      agent.onDestroy();
    }
    this.selectOutput.onDestroy();
    super.onDestroy();
  }

  /**
   * Finishes the superclass first, then each block and every group.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    enterBlock.doFinish();
    exitBlock.doFinish();
    enter.doFinish();
    buffer.doFinish();
    conveyor.doFinish();
    hold.doFinish();
    sink.doFinish();
    pedWait_xjal.doFinish();
    delay.doFinish();
    for(Agent agent : pedQueueGroup_xjal) {
      agent.doFinish();
    }
    selectOutput.doFinish();
  }

  static {
    _ParametersLabel_Font = new Font("SansSerif",Font.BOLD,16);
    _FunctionsLabel_Font = _ParametersLabel_Font;
  }

  /**
   * Population of group agents whose creation hooks forward to the enclosing agent's instantiate,
   * setup and prepare methods.
   */
  public class _pedQueueGroup_xjal_Population extends AgentArrayList<PedQueueGroup_xjal<Agent>> {
    _pedQueueGroup_xjal_Population(Agent owner) {
      super(owner);
    }

    @Override
    @MireMexInternalCodegenAPI
    public PedQueueGroup_xjal<Agent> instantiateAgent(int index) {
      return instantiate_pedQueueGroup_xjal_xjal(index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(PedQueueGroup_xjal<Agent> object, int index, TableInput arg2) {
      PedQueuePathPM_xjal.this.setupPedQueueGroupParameters(object,index,arg2);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(PedQueueGroup_xjal<Agent> object, int index, TableInput arg2) {
      PedQueuePathPM_xjal.this.preparePedQueueGroup(object,index,arg2);
      object.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return true;
    }
  }

  /**
   * Lets the conveyor read an agent's speed in any unit by treating the agent's own speed as
   * meters per second and converting it.
   */
  class AgentSpeedConverter implements AgentSpeedDelegate, Serializable {
    public double getSpeed(Agent agent, SpeedUnits units) {
      return SpeedUnits.MPS.convertTo(agent.getSpeed(), units);
    }
  }
}
