/*
 * Moves agents across the conveyor turntable in markup using a small internal flowchart. takeItem
 * stores a TurntableItem with the router's SwitchPlan for the agent, then pushes the agent into
 * enter. From there it passes a zero-time delay, a direction hold, a priority queue at the node
 * and an admission hold, then is transferred on, optionally rotated, and transferred off. Most
 * block callbacks read the agent's item from itemsByAgent and share enterSwitch, exitSwitch,
 * switchPending and the AngleTracker. After changing that state, several callbacks ask enterHold
 * to re-evaluate. build must run once markup is set and before any agent arrives, because it
 * creates the router and may pick the initial switch.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorTurntable;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Hosts agents crossing one turntable. T is the agent type on the transfer, rotation and exit
 * path; the queue, split, sink, zero-time delay and cancel path use plain Agent so they can also
 * hold copies and re-entered agents.
 */
public class ConveyorTurntableController_xjal<T extends Agent>  extends MHLBlock_xjal implements ConveyHost
{
  /**
   * Turntable served by this controller. build throws if it is still null. The queue block's node
   * is set from it in configureQueue and again whenever set_markup replaces it.
   */
  public ConveyorTurntable<T> markup;

  /**
   * ConveyorTurntable that this controller is controlling.
   *
   * @see  ConveyorTurntable
   */
  @MireMexInternalCodegenAPI public ConveyorTurntable<T> _markup_DefaultValue_xjal() {
    ConveyorTurntableController_xjal<T> _this = this;
    return null;
  }

  /**
   * ConveyorTurntable that this controller is controlling.
   *
   * @see  ConveyorTurntable
   */
  public void set_markup(com.miremex.engine.markup.ConveyorTurntable<T> _val) {
    // Assigning the same reference returns at once, so the change hooks run only on a real
    // replacement. Otherwise the new value is stored first, because onChange_markup_xjal reads the
    // field and not its argument.
    if (_val == markup) return;
    com.miremex.engine.markup.ConveyorTurntable<T> _old = markup;
    markup = _val;
    onChange_markup_xjal(_old);
    onChange();
  }
  /**
   * Passes the current value as the old one; the handler reads markup itself, so either path
   * leaves the queue node equal to the current markup.
   */
  protected void onChange_markup() {
    onChange_markup_xjal(markup);
  }
  @MireMexInternalCodegenAPI protected void onChange_markup_xjal(com.miremex.engine.markup.ConveyorTurntable<T> _old) {
     // Dereferences queue, so this may only run after instantiateChildren has created the embedded
     // blocks.
     queue.set_node(markup);
  }

  //
  // Initial setup
  //

  @Override
  public void setParametersToDefaultValues() {
    // The superclass defaults are applied first; markup then becomes null.
    super.setParametersToDefaultValues();
    markup = _markup_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String parameterName, Object value,
      boolean assignDefaultValue) {
    // "markup" is the only name handled here; any other name goes to the superclass, which decides
    // whether it is known.
    switch(parameterName) {
      case "markup":
        // With assignDefaultValue true, the value goes through set_markup so the queue node
        // follows it. With false, only the field is written and no change hook runs.
        if (assignDefaultValue)
          set_markup((com.miremex.engine.markup.ConveyorTurntable)value);
        else
          markup = (com.miremex.engine.markup.ConveyorTurntable)value;
        return true;
      default:
        return super.setParameter(parameterName, value, assignDefaultValue);
    }
  }

  @Override
  public <T> T getParameter(String parameterName) {
    switch(parameterName) {
      case "markup":
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException where
        // the caller uses the result, not here.
        return (T)markup;
    }
    return super.getParameter(parameterName);
  }

  /**
   * Cache shared by every instance of this class; it is filled on the first call to
   * getParameterNames.
   */
  @MireMexInternalCodegenAPI //hidden
  private static String[] parameterNames = null;

  @Override
  public String[] getParameterNames() {
    String[] names = parameterNames;
    // The first call copies the superclass names and appends "markup" last; for example, ["a","b"]
    // becomes ["a","b","markup"]. Later calls hand back that same cached array, not a copy.
    if (names == null) {
      List<String> modifiedList = new ArrayList<>(
          Arrays.asList(super.getParameterNames())
        );
      modifiedList.add("markup");
      names = modifiedList.toArray(new String[modifiedList.size()]);
      parameterNames = names;
    }
    return names;
  }

  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors(){
    return elementDescriptors;
  }

  /**
   * Built once when the class is initialised and shared by all instances.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ConveyorTurntableController_xjal.class);


  @Override
  public String getNameOf(Agent agent) {
  	// Matches by reference against each embedded block; any agent that is none of them is named by
  	// the superclass.
  	if (agent == enterTransfer) return "enterTransfer";
  	if (agent == moveToProcess) return "moveToProcess";
  	if (agent == moveToExit) return "moveToExit";
  	if (agent == targetTransfer) return "targetTransfer";
  	if (agent == exitTransfer) return "exitTransfer";
  	if (agent == enter) return "enter";
  	if (agent == rotationProcess) return "rotationProcess";
  	if (agent == enterHold) return "enterHold";
  	if (agent == selectOutput) return "selectOutput";
  	if (agent == selectOutput2) return "selectOutput2";
  	if (agent == rotationDelay) return "rotationDelay";
  	if (agent == queue) return "queue";
  	if (agent == exit) return "exit";
  	if (agent == restoreOrientation) return "restoreOrientation";
  	if (agent == sink) return "sink";
  	if (agent == split) return "split";
  	if (agent == selectOutput1) return "selectOutput1";
  	if (agent == delay) return "delay";
  	if (agent == directionBlocker) return "directionBlocker";
  	if (agent == cancelQueueEnter) return "cancelQueueEnter";
  	return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> agent) {
  	return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agent) {
    return super.getAnimationSettingsOf(agent);
  }

  // embedded agents
  public ConveyorTransfer_xjal<T> enterTransfer;
  public ConveyorMoveTo_xjal<T> moveToProcess;
  public ConveyorMoveTo_xjal<T> moveToExit;
  public ConveyorTransfer_xjal<T> targetTransfer;
  public ConveyorTransfer_xjal<T> exitTransfer;
  public com.miremex.libraries.processmodeling.Enter<T> enter;
  public ConveyorRotation_xjal<T> rotationProcess;
  public com.miremex.libraries.processmodeling.Hold<T> enterHold;
  public com.miremex.libraries.processmodeling.SelectOutput<T> selectOutput;
  public com.miremex.libraries.processmodeling.SelectOutput<T> selectOutput2;
  public com.miremex.libraries.processmodeling.Delay<T> rotationDelay;
  /**
   * Priority queue bound to the turntable node. It sits between directionBlocker and enterHold and
   * takes Agent so that agents flushed from it can re-enter via cancelQueueEnter.
   */
  public ConveyorNodePriorityQueue_xjal<Agent> queue;
  public com.miremex.libraries.processmodeling.Exit<T> exit;
  public com.miremex.libraries.processmodeling.Delay<T> restoreOrientation;
  public com.miremex.libraries.processmodeling.Sink<Agent> sink;
  public com.miremex.libraries.processmodeling.Split<Agent, Agent> split;
  public com.miremex.libraries.processmodeling.SelectOutput<Agent> selectOutput1;
  public com.miremex.libraries.processmodeling.Delay<Agent> delay;
  public com.miremex.libraries.processmodeling.Hold<T> directionBlocker;
  public com.miremex.libraries.processmodeling.Enter<Agent> cancelQueueEnter;

  protected ConveyorTransfer_xjal<T> instantiate_enterTransfer_xjal()

  {
    // Transfers the agent onto its enter transition. The location and direction come from the
    // agent's TurntableItem, and database logging is switched off, as it is for the other blocks
    // here.
    return new ConveyorTransfer_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public ILocation location(T agent) {
        return enterTransferLocation(this, agent);
      }

      @Override
      public ConveyorDirection direction(T agent) {
        return enterTransferDirection(this, agent);
      }
    };
  }

  private void configureEnterTransfer(ConveyorTransfer_xjal<T> _this,com.miremex.engine.database.TableInput table

) {
  }


  @MireMexInternalCodegenAPI
  private void setEnterTransferSpeed(ConveyorTransfer_xjal<T> block,com.miremex.engine.database.TableInput table

    ) {
  }


  protected ConveyorMoveTo_xjal<T> instantiate_moveToProcess_xjal()

  {
    // Carries the agent along the enter transition to enterEndOffset, which is pushed half an
    // agent length further when the plan needs a turn.
    return new ConveyorMoveTo_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public ILocation location(T agent) {
        return moveToProcessLocation(this, agent);
      }
    };
  }

  private void configureMoveToProcess(ConveyorMoveTo_xjal<T> _this,com.miremex.engine.database.TableInput table

) {
  }


  @MireMexInternalCodegenAPI
  private void setMoveToProcessSpeed(ConveyorMoveTo_xjal<T> block,com.miremex.engine.database.TableInput table

    ) {
  }


  protected ConveyorMoveTo_xjal<T> instantiate_moveToExit_xjal()

  {
    // Positions the agent at the start of its exit transition.
    return new ConveyorMoveTo_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public ILocation location(T agent) {
        return moveToExitLocation(this, agent);
      }
    };
  }

  private void configureMoveToExit(ConveyorMoveTo_xjal<T> _this,com.miremex.engine.database.TableInput table

) {
  }


  @MireMexInternalCodegenAPI
  private void setMoveToExitSpeed(ConveyorMoveTo_xjal<T> block,com.miremex.engine.database.TableInput table

    ) {
  }


  protected ConveyorTransfer_xjal<T> instantiate_targetTransfer_xjal()

  {
    // Transfers the agent from the exit transition onto the exit conveyor, at the start or end
    // depending on the plan's flow.
    return new ConveyorTransfer_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public ILocation location(T agent) {
        return targetTransferLocation(this, agent);
      }

      @Override
      public ConveyorDirection direction(T agent) {
        return targetTransferDirection(this, agent);
      }
    };
  }

  private void configureTargetTransfer(ConveyorTransfer_xjal<T> _this,com.miremex.engine.database.TableInput table

) {
  }


  @MireMexInternalCodegenAPI
  private void setTargetTransferSpeed(ConveyorTransfer_xjal<T> block,com.miremex.engine.database.TableInput table

    ) {
  }


  protected ConveyorTransfer_xjal<T> instantiate_exitTransfer_xjal()

  {
    // Transfers the agent onto the exit transition at exitOffset, facing exitDirection.
    return new ConveyorTransfer_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public ILocation location(T agent) {
        return exitTransferLocation(this, agent);
      }

      @Override
      public ConveyorDirection direction(T agent) {
        return exitTransferDirection(this, agent);
      }
    };
  }

  private void configureExitTransfer(ConveyorTransfer_xjal<T> _this,com.miremex.engine.database.TableInput table

) {
  }


  @MireMexInternalCodegenAPI
  private void setExitTransferSpeed(ConveyorTransfer_xjal<T> block,com.miremex.engine.database.TableInput table

    ) {
  }


  protected com.miremex.libraries.processmodeling.Enter<T> instantiate_enter_xjal()

  {
    // Entry point used by takeItem. If an agent is removed here, its tracking is dropped through
    // removeAgent.
    return new com.miremex.libraries.processmodeling.Enter<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public void onRemove(T p) {
        enterOnRemove(this, p);
      }
    };
  }

  private void configureEnter(com.miremex.libraries.processmodeling.Enter<T> _this,com.miremex.engine.database.TableInput table

) {


  _this.locationType = _this._locationType_DefaultValue_xjal();

  _this.locationXYZInNetwork = _this._locationXYZInNetwork_DefaultValue_xjal();

  _this.addToCustomPopulation = _this._addToCustomPopulation_DefaultValue_xjal();


  // The enter block is configured not to use the push protocol.
  _this.pushProtocol = false;
  }


  @MireMexInternalCodegenAPI
  private void setEnterSpeed(com.miremex.libraries.processmodeling.Enter<T> block,com.miremex.engine.database.TableInput table

    ) {

  // The same fixed 10 m/s speed is set on every process block that gets a speed call here; the
  // transfer, move, rotation, queue and delay blocks receive none.
  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected ConveyorRotation_xjal<T> instantiate_rotationProcess_xjal()

  {
    // Turns the agent with the table. The angle is the remaining normalised angle to the exit
    // segment, in radians, and the speed is the turntable's rotation speed in radians per second.
    return new ConveyorRotation_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public double angle(T agent) {
        return rotationAngle(this, agent);
      }
      @MireMexInternalCodegenAPI
      @Override
      public com.miremex.engine.AngleUnits getUnitsForCodeOf_angle() {
        return com.miremex.engine.AngleUnits.RADIAN;
      }

      @Override
      public double rotationSpeed(T agent) {
        return rotationSpeedOf(this, agent);
      }
      @MireMexInternalCodegenAPI
      @Override
      public com.miremex.engine.RotationSpeedUnits getUnitsForCodeOf_rotationSpeed() {
        return com.miremex.engine.RotationSpeedUnits.RAD_PER_SECOND;
      }

      @Override
      public void onEnter(T agent) {
        rotationOnEnter(this, agent);
      }

      @Override
      public void onAtExit(T agent) {
        rotationOnAtExit(this, agent);
      }

      @Override
      public void onRemove(T agent) {
        rotationOnRemove(this, agent);
      }
    };
  }

  private void configureRotation(ConveyorRotation_xjal<T> _this,com.miremex.engine.database.TableInput table

) {
  }


  @MireMexInternalCodegenAPI
  private void setRotationSpeed(ConveyorRotation_xjal<T> block,com.miremex.engine.database.TableInput table

    ) {

    }


  protected com.miremex.libraries.processmodeling.Hold<T> instantiate_enterHold_xjal()

  {
    // Admission gate for the turntable. Its condition is re-evaluated whenever
    // recalculateConditions is called from removeAgent, the rotation and restore callbacks or
    // ControllerListener.
    return new com.miremex.libraries.processmodeling.Hold<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public boolean condition(T p) {
        return enterHoldCondition(this, p);
      }

      @Override
      public void onEnter(T agent) {
        enterHoldOnEnter(this, agent);
      }
    };
  }

  private void configureEnterHold(com.miremex.libraries.processmodeling.Hold<T> _this,com.miremex.engine.database.TableInput table

) {


  // Conditional mode makes the hold depend on enterHoldCondition rather than on a count or an
  // initial state.
  _this.mode = com.miremex.libraries.processmodeling.Hold.CONDITIONAL;

  _this.nEntitiesForSelfBlock = _this._nEntitiesForSelfBlock_DefaultValue_xjal();

  _this.initiallyBlocked = _this._initiallyBlocked_DefaultValue_xjal();
  }


  @MireMexInternalCodegenAPI
  private void setEnterHoldSpeed(com.miremex.libraries.processmodeling.Hold<T> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected com.miremex.libraries.processmodeling.SelectOutput<T> instantiate_selectOutput_xjal()

  {
    // Decides per agent whether a turn is needed before leaving: true goes through
    // rotationProcess, false goes straight to exitTransfer.
    return new com.miremex.libraries.processmodeling.SelectOutput<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false ; //disable logging
      }

      @Override
      public boolean condition(T p) {
        return selectOutputCondition(this, p);
      }
    };
  }

  private void configureSelectOutput(com.miremex.libraries.processmodeling.SelectOutput<T> _this,com.miremex.engine.database.TableInput table

) {


  // The choice is a plain condition, not a probability; the same setting is used for selectOutput2
  // and selectOutput1.
  _this.conditionIsProbabilistic = false;


  _this.choiceIsVolatile = true;
  }


  @MireMexInternalCodegenAPI
  private void setSelectOutputSpeed(com.miremex.libraries.processmodeling.SelectOutput<T> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected com.miremex.libraries.processmodeling.SelectOutput<T> instantiate_selectOutput2_xjal()

  {
    // Decides per agent whether the table must first turn to the agent's enter segment: true goes
    // through rotationDelay, false goes straight to enterTransfer.
    return new com.miremex.libraries.processmodeling.SelectOutput<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false ; //disable logging
      }

      @Override
      public boolean condition(T p) {
        return selectOutput2Condition(this, p);
      }

      @Override
      public void onExitFalse(T agent) {
        selectOutput2OnExitFalse(this, agent);
      }
    };
  }

  private void configureSelectOutput2(com.miremex.libraries.processmodeling.SelectOutput<T> _this,com.miremex.engine.database.TableInput table

) {


  _this.conditionIsProbabilistic = false;


  _this.choiceIsVolatile = true;
  }


  @MireMexInternalCodegenAPI
  private void setSelectOutput2Speed(com.miremex.libraries.processmodeling.SelectOutput<T> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected com.miremex.libraries.processmodeling.Delay<T> instantiate_rotationDelay_xjal()

  {
    // Time-based turn to the enter segment. It waits the time the tracker needs to reach that
    // angle, in seconds, and applies the enter switch on completion.
    return new com.miremex.libraries.processmodeling.Delay<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public double delayTime(T agent) {
        return rotationDelayTime(this, agent);
      }
      @MireMexInternalCodegenAPI
      @Override
      public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() {
        return com.miremex.engine.TimeUnits.SECOND;
      }

      @Override
      public void onEnter(T agent, double time) {
        rotationDelayOnEnter(this, agent, time);
      }

      @Override
      public void onAtExit(T agent) {
        rotationDelayOnAtExit(this, agent);
      }

      @Override
      public void onRemove(T agent) {
        rotationDelayOnRemove(this, agent);
      }
    };
  }

  private void configureRotationDelay(com.miremex.libraries.processmodeling.Delay<T> _this,com.miremex.engine.database.TableInput table

) {


  _this.type = _this._type_DefaultValue_xjal();

  _this.capacity = _this._capacity_DefaultValue_xjal();

  _this.maximumCapacity = _this._maximumCapacity_DefaultValue_xjal();

  _this.entityLocation = _this._entityLocation_DefaultValue_xjal();

  _this.pushProtocol = _this._pushProtocol_DefaultValue_xjal();


  // The agent's location is not restored when it leaves this delay; the same setting is used on
  // restoreOrientation.
  _this.restoreEntityLocationOnExit = false;

  _this.forceStatisticsCollection = _this._forceStatisticsCollection_DefaultValue_xjal();
  }


  @MireMexInternalCodegenAPI
  private void setRotationDelaySpeed(com.miremex.libraries.processmodeling.Delay<T> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected ConveyorNodePriorityQueue_xjal<Agent> instantiate_queue_xjal()

  {
    // The source path for priority is the conveyor of the agent's enter segment, which the queue
    // uses when ordering agents at the node.
    return new ConveyorNodePriorityQueue_xjal<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public ConveyorPath sourcePath(Agent agent) {
        return queueSourcePath(this, agent);
      }
    };
  }

  private void configureQueue(ConveyorNodePriorityQueue_xjal<Agent> _this,com.miremex.engine.database.TableInput table

) {


  // Binds the queue to the turntable. If markup is still null at creation, set_markup sets the
  // node later.
  _this.node = markup;
  }


  @MireMexInternalCodegenAPI
  private void setQueueSpeed(ConveyorNodePriorityQueue_xjal<Agent> block,com.miremex.engine.database.TableInput table

    ) {

    }


  protected com.miremex.libraries.processmodeling.Exit<T> instantiate_exit_xjal()

  {
    // Last block for real agents; exitOnExit returns each agent to the flowchart it came from.
    return new com.miremex.libraries.processmodeling.Exit<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public void onExit(T agent) {
        exitOnExit(this, agent);
      }
    };
  }

  private void configureExit(com.miremex.libraries.processmodeling.Exit<T> _this,com.miremex.engine.database.TableInput table

) {
  }


  @MireMexInternalCodegenAPI
  private void setExitSpeed(com.miremex.libraries.processmodeling.Exit<T> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected com.miremex.libraries.processmodeling.Delay<T> instantiate_restoreOrientation_xjal()

  {
    // Turns the empty table back to initialSwitch while a split copy waits here. While it holds
    // anything, isAcceptingAgent and canRouteFromQueue both refuse.
    return new com.miremex.libraries.processmodeling.Delay<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

      @Override
      public double delayTime(T agent) {
        return restoreDelayTime(this, agent);
      }
      @MireMexInternalCodegenAPI
      @Override
      public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() {
        return com.miremex.engine.TimeUnits.SECOND;
      }

      @Override
      public void onEnter(T agent, double time) {
        restoreOnEnter(this, agent, time);
      }

      @Override
      public void onAtExit(T agent) {
        restoreOnAtExit(this, agent);
      }

      @Override
      public void onExit(T agent) {
        restoreOnExit(this, agent);
      }

      @Override
      public void onRemove(T agent) {
        restoreOnRemove(this, agent);
      }
    };
  }

  private void configureRestoreOrientation(com.miremex.libraries.processmodeling.Delay<T> _this,com.miremex.engine.database.TableInput table

) {


  _this.type = _this._type_DefaultValue_xjal();

  _this.capacity = _this._capacity_DefaultValue_xjal();

  _this.maximumCapacity = _this._maximumCapacity_DefaultValue_xjal();

  _this.entityLocation = _this._entityLocation_DefaultValue_xjal();

  _this.pushProtocol = _this._pushProtocol_DefaultValue_xjal();


  _this.restoreEntityLocationOnExit = false;

  _this.forceStatisticsCollection = _this._forceStatisticsCollection_DefaultValue_xjal();
  }


  @MireMexInternalCodegenAPI
  private void setRestoreOrientationSpeed(com.miremex.libraries.processmodeling.Delay<T> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected com.miremex.libraries.processmodeling.Sink<Agent> instantiate_sink_xjal()

  {
    // Disposes of the copies once restoreOrientation releases them.
    return new com.miremex.libraries.processmodeling.Sink<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

    };
  }

  private void configureSink(com.miremex.libraries.processmodeling.Sink<Agent> _this,com.miremex.engine.database.TableInput table

) {
  }


  @MireMexInternalCodegenAPI
  private void setSinkSpeed(com.miremex.libraries.processmodeling.Sink<Agent> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected com.miremex.libraries.processmodeling.Split<Agent, Agent> instantiate_split_xjal()

  {
    // Sends the real agent on to exit and a copy into restoreOrientation.
    return new com.miremex.libraries.processmodeling.Split<Agent, Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

    };
  }

  private void configureSplit(com.miremex.libraries.processmodeling.Split<Agent, Agent> _this,com.miremex.engine.database.TableInput table

) {


  _this.locationType = _this._locationType_DefaultValue_xjal();

  _this.locationXYZInNetwork = _this._locationXYZInNetwork_DefaultValue_xjal();

  _this.addToCustomPopulation = _this._addToCustomPopulation_DefaultValue_xjal();
  }


  @MireMexInternalCodegenAPI
  private void setSplitSpeed(com.miremex.libraries.processmodeling.Split<Agent, Agent> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected com.miremex.libraries.processmodeling.SelectOutput<Agent> instantiate_selectOutput1_xjal()

  {
    // Condition true sends the agent straight to exit; false sends it through split so the table
    // is turned back as well.
    return new com.miremex.libraries.processmodeling.SelectOutput<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false ; //disable logging
      }

      @Override
      public boolean condition(Agent p) {
        return selectOutput1Condition(this, p);
      }
    };
  }

  private void configureSelectOutput1(com.miremex.libraries.processmodeling.SelectOutput<Agent> _this,com.miremex.engine.database.TableInput table

) {


  _this.conditionIsProbabilistic = false;


  _this.choiceIsVolatile = true;
  }


  @MireMexInternalCodegenAPI
  private void setSelectOutput1Speed(com.miremex.libraries.processmodeling.SelectOutput<Agent> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected com.miremex.libraries.processmodeling.Delay<Agent> instantiate_delay_xjal()

  {
    // A zero-second pass-through shared by enter and cancelQueueEnter before directionBlocker.
    // Removing an agent here drops its tracking.
    return new com.miremex.libraries.processmodeling.Delay<Agent>(getEngine(), this, null) {
      @Override
      public double delayTime(Agent agent) {
        return agentDelayTime(this, agent);
      }
      @MireMexInternalCodegenAPI
      @Override
      public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() {
        return com.miremex.engine.TimeUnits.SECOND;
      }

      @Override
      public void onRemove(Agent agent) {
        agentDelayOnRemove(this, agent);
      }
    };
  }

  private void configureDelay(com.miremex.libraries.processmodeling.Delay<Agent> _this,com.miremex.engine.database.TableInput table

) {


  _this.type = _this._type_DefaultValue_xjal();

  _this.capacity = _this._capacity_DefaultValue_xjal();


  // The zero-time delay is given maximum capacity.
  _this.maximumCapacity = true;

  _this.entityLocation = _this._entityLocation_DefaultValue_xjal();

  _this.pushProtocol = _this._pushProtocol_DefaultValue_xjal();

  _this.restoreEntityLocationOnExit = _this._restoreEntityLocationOnExit_DefaultValue_xjal();

  _this.forceStatisticsCollection = _this._forceStatisticsCollection_DefaultValue_xjal();
  }


  @MireMexInternalCodegenAPI
  private void setDelaySpeed(com.miremex.libraries.processmodeling.Delay<Agent> block,com.miremex.engine.database.TableInput table

    ) {

    }


  protected com.miremex.libraries.processmodeling.Hold<T> instantiate_directionBlocker_xjal()

  {
    // Holds agents according to isReversed, that is, while their exit segment flows against the
    // exit conveyor's direction. QueueListener re-evaluates it after a direction change.
    return new com.miremex.libraries.processmodeling.Hold<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false ; //disable logging
      }

      @Override
      public boolean condition(T p) {
        return directionBlockerCondition(this, p);
      }
    };
  }

  private void configureDirectionBlocker(com.miremex.libraries.processmodeling.Hold<T> _this,com.miremex.engine.database.TableInput table

) {


  _this.mode = com.miremex.libraries.processmodeling.Hold.CONDITIONAL;

  _this.nEntitiesForSelfBlock = _this._nEntitiesForSelfBlock_DefaultValue_xjal();

  _this.initiallyBlocked = _this._initiallyBlocked_DefaultValue_xjal();
  }


  @MireMexInternalCodegenAPI
  private void setDirectionBlockerSpeed(com.miremex.libraries.processmodeling.Hold<T> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


  protected com.miremex.libraries.processmodeling.Enter<Agent> instantiate_cancelQueueEnter_xjal()

  {
    // Re-entry point for agents that QueueListener flushes out of the queue; they rejoin at delay
    // and pass the direction check again.
    return new com.miremex.libraries.processmodeling.Enter<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
        return false; //disable logging
      }

    };
  }

  private void configureCancelQueueEnter(com.miremex.libraries.processmodeling.Enter<Agent> _this,com.miremex.engine.database.TableInput table

) {


  _this.locationType = _this._locationType_DefaultValue_xjal();

  _this.locationXYZInNetwork = _this._locationXYZInNetwork_DefaultValue_xjal();

  _this.addToCustomPopulation = _this._addToCustomPopulation_DefaultValue_xjal();

  _this.pushProtocol = _this._pushProtocol_DefaultValue_xjal();

  }


  @MireMexInternalCodegenAPI
  private void setCancelQueueEnterSpeed(com.miremex.libraries.processmodeling.Enter<Agent> block,com.miremex.engine.database.TableInput table

    ) {

  block.setSpeed(10.0, com.miremex.engine.SpeedUnits.MPS);
  }


    @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

    @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 2;


  /**
   * Offset zero on the enter transition. Like every itemsByAgent lookup here, this throws
   * NullPointerException for an agent that takeItem did not register or that removeAgent already
   * dropped.
   */
  private ILocation enterTransferLocation(ConveyorTransfer_xjal<T> block, T agent) {
    return itemsByAgent.get(agent).enterOffset();
  }

  private ConveyorDirection enterTransferDirection(ConveyorTransfer_xjal<T> block, T agent) {
    return itemsByAgent.get(agent).enterDirection();
  }

  private ILocation moveToProcessLocation(ConveyorMoveTo_xjal<T> block, T agent) {
    return itemsByAgent.get(agent).enterEndOffset();
  }

  private ILocation moveToExitLocation(ConveyorMoveTo_xjal<T> block, T agent) {
    return itemsByAgent.get(agent).exitStartOffset();
  }

  private ILocation targetTransferLocation(ConveyorTransfer_xjal<T> block, T agent) {
    return itemsByAgent.get(agent).exitEndOffset();
  }

  private ConveyorDirection targetTransferDirection(ConveyorTransfer_xjal<T> block, T agent) {
    return itemsByAgent.get(agent).exitOrientation();
  }

  private ILocation exitTransferLocation(ConveyorTransfer_xjal<T> block, T agent) {
    return itemsByAgent.get(agent).exitOffset();
  }

  private ConveyorDirection exitTransferDirection(ConveyorTransfer_xjal<T> block, T agent) {
    return itemsByAgent.get(agent).exitDirection();
  }

  private void enterOnRemove(com.miremex.libraries.processmodeling.Enter<T> block, T agent) {
    removeAgent(agent);
  }

  private double rotationAngle(ConveyorRotation_xjal<T> block, T agent) {
    return itemsByAgent.get(agent).exitAngle();
  }

  private double rotationSpeedOf(ConveyorRotation_xjal<T> block, T agent) {
    // Rotation speed does not depend on the agent; it is read from the turntable each time.
    return markup.getRotationSpeed(RAD_PER_SECOND);
  }

  private void rotationOnEnter(ConveyorRotation_xjal<T> block, T agent) {
    // Clears both switches while the table turns to the exit segment, so no segment counts as
    // switched during the turn and selectOutput2 and isAcceptingAgent react to that.
    clearSwitches();
    angle.rotateTo(itemsByAgent.get(agent).exitSegment().angle);
  }

  private void rotationOnAtExit(ConveyorRotation_xjal<T> block, T agent) {
    // When the turn ends, the exit segment is switched backward with its opposite forward, and the
    // tracker is frozen at the reached angle.
    applyExitSwitch(itemsByAgent.get(agent).exitSegment());
    angle.commit();
  }

  /**
   * Removing an agent mid-turn leaves no switch set and stops the tracker at the angle reached so
   * far.
   */
  private void rotationOnRemove(ConveyorRotation_xjal<T> block, T agent) {
    clearSwitches();
    angle.commit();
  }

  private boolean enterHoldCondition(com.miremex.libraries.processmodeling.Hold<T> block, T agent) {
    // True when the agent must not be admitted yet.
    return !isAcceptingAgent(agent);
  }

  private void enterHoldOnEnter(com.miremex.libraries.processmodeling.Hold<T> block, T agent) {
    // The agent counts as on the turntable from the moment it reaches the admission hold, before
    // it is released.
    onTurntable.add(agent);
  }

  private boolean selectOutputCondition(com.miremex.libraries.processmodeling.SelectOutput<T> block, T agent) {
    // True means the current exit switch is not this agent's exit segment, so the agent needs a
    // turn.
    return exitSwitch != itemsByAgent.get(agent).exitSegment();
  }

  private boolean selectOutput2Condition(com.miremex.libraries.processmodeling.SelectOutput<T> block, T agent) {
    // While switchPending is true, the result is false regardless of angle, so the first agent
    // after initPlainVariables skips rotationDelay and sets its switch directly.
    return !switchPending && enterSwitch != itemsByAgent.get(agent).enterSegment();
  }

  private void selectOutput2OnExitFalse(com.miremex.libraries.processmodeling.SelectOutput<T> block, T agent) {
    // Runs only once per switchPending = true. It applies the agent's enter segment as the switch
    // without a timed turn.
    if (switchPending) {
      switchPending = false;
      applyEnterSwitch(itemsByAgent.get(agent).enterSegment());
    }
  }

  private double rotationDelayTime(com.miremex.libraries.processmodeling.Delay<T> block, T agent) {
    // Seconds to reach the enter segment. For example, 1.5708 rad still to turn at 0.5 rad/s gives
    // about 3.14 s.
    return itemsByAgent.get(agent).enterAngleTime();
  }

  private void rotationDelayOnEnter(com.miremex.libraries.processmodeling.Delay<T> block, T agent, double time) {
    clearSwitches();
    // Clears the switches and starts the tracker toward the enter segment's angle; the switch is
    // applied only when the delay ends.
    angle.rotateTo(itemsByAgent.get(agent).enterSegment().angle);
  }

  private void rotationDelayOnAtExit(com.miremex.libraries.processmodeling.Delay<T> block, T agent) {
    applyEnterSwitch(itemsByAgent.get(agent).enterSegment());
    angle.commit();
  }

  private void rotationDelayOnRemove(com.miremex.libraries.processmodeling.Delay<T> block, T agent) {
    clearSwitches();
    angle.commit();
    // Abandoning a turn can free the table, so the admission hold is re-checked after the tracker
    // is frozen.
    enterHold.recalculateConditions();
  }

  private ConveyorPath queueSourcePath(ConveyorNodePriorityQueue_xjal<Agent> block, Agent agent) {
    // The queue ranks the agent by the conveyor of its enter segment.
    return itemsByAgent.get(agent).enterSegment().conveyor;
  }

  private void exitOnExit(com.miremex.libraries.processmodeling.Exit<T> block, T agent) {
    // The flowchart is read before removeAgent, because removeAgent discards the item that holds
    // it.
    InternalFlowchart_xjal flowchart = itemsByAgent.get(agent).flowchart;
    removeAgent(agent);
    flowchart.takeAgent(agent);
  }

  private double restoreDelayTime(com.miremex.libraries.processmodeling.Delay<T> block, T agent) {
    // Reached only through split, which needs canRouteFromQueue to be true, so initialSwitch is
    // non-null here.
    return remainingRotationTime();
  }

  private void restoreOnEnter(com.miremex.libraries.processmodeling.Delay<T> block, T agent, double time) {
    clearSwitches();
    // The table turns back to the initial segment with no switch set in the meantime.
    angle.rotateTo(initialSwitch.angle);
  }

  private void restoreOnAtExit(com.miremex.libraries.processmodeling.Delay<T> block, T agent) {
    // Reapplies the initial switch, then freezes the tracker at the reached angle.
    applyEnterSwitch(initialSwitch);
    angle.commit();
  }

  private void restoreOnExit(com.miremex.libraries.processmodeling.Delay<T> block, T agent) {
    // Once the copy leaves, restoreOrientation is empty, so a waiting agent may now be admitted.
    enterHold.recalculateConditions();
  }

  private void restoreOnRemove(com.miremex.libraries.processmodeling.Delay<T> block, T agent) {
    // Applying the switch sets the tracked angle straight to the initial segment's angle, so a
    // removed copy never leaves the table recorded mid-turn.
    applyEnterSwitch(initialSwitch);
    enterHold.recalculateConditions();
    angle.commit();
  }

  private boolean selectOutput1Condition(com.miremex.libraries.processmodeling.SelectOutput<Agent> block, Agent agent) {
    // For example, with one segment, an empty queue, no restore in progress and the table switched
    // elsewhere, canRouteFromQueue is true, the condition is false and the agent is split.
    return !canRouteFromQueue();
  }

  private double agentDelayTime(com.miremex.libraries.processmodeling.Delay<Agent> block, Agent agent) {
    // Zero seconds, so the delay holds an agent for no model time.
    return 0.0;
  }

  private void agentDelayOnRemove(com.miremex.libraries.processmodeling.Delay<Agent> block, Agent agent) {
    // Removing an agent at the delay also drops it from itemsByAgent and onTurntable.
    removeAgent(agent);
  }

  private boolean directionBlockerCondition(com.miremex.libraries.processmodeling.Hold<T> block, T agent) {
    // Reversed agents fail this condition, which keeps them out of the queue until the direction
    // changes.
    return isReversed(agent);
  }


  protected com.miremex.engine.markup.Level level1;
  private com.miremex.engine.markup.Level[] levels;

  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    // No elements are placed on level1.
    com.miremex.engine.markup.LevelElement[] elements = new com.miremex.engine.markup.LevelElement[] {
    };
    level1.addAll(elements);
  }

  @Override
  public com.miremex.engine.markup.Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private void instantiateEmbeddedObjects() {
  }

  @MireMexInternalCodegenAPI
  private void beforeCreate() {
  }

  private void createLevels() {
    // level1 is added after the superclass levels, so getLevels returns those first and level1
    // last.
    level1 = new com.miremex.engine.markup.Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
    levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {
      level1
    });
    instantiateEmbeddedObjects();
  }

  @MireMexInternalCodegenAPI
  @Override
  public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {

    return presentation;
  }

  @MireMexInternalCodegenAPI
  @Override
  public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {

    return icon;
  }

  public ConveyorTurntableController_xjal(Engine _engine, Agent _owner,
      AgentList<? extends ConveyorTurntableController_xjal> _ownerPopulation) {
    super(_engine, _owner, _ownerPopulation);
    // Creating the children here makes all embedded block fields non-null before doCreate
    // configures and wires them.
    instantiateChildren();
  }


  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    // initStructure is empty, so an owner change only runs the superclass behaviour.
    super.onOwnerChanged_xjal();
    initStructure();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    instantiateChildren();
  }

  @MireMexInternalCodegenAPI
  private void instantiateChildren() {
    // All blocks are created before createLevels, and their configuration happens later in
    // doCreate.
    enterTransfer = instantiate_enterTransfer_xjal();
    moveToProcess = instantiate_moveToProcess_xjal();
    moveToExit = instantiate_moveToExit_xjal();
    targetTransfer = instantiate_targetTransfer_xjal();
    exitTransfer = instantiate_exitTransfer_xjal();
    enter = instantiate_enter_xjal();
    rotationProcess = instantiate_rotationProcess_xjal();
    enterHold = instantiate_enterHold_xjal();
    selectOutput = instantiate_selectOutput_xjal();
    selectOutput2 = instantiate_selectOutput2_xjal();
    rotationDelay = instantiate_rotationDelay_xjal();
    queue = instantiate_queue_xjal();
    exit = instantiate_exit_xjal();
    restoreOrientation = instantiate_restoreOrientation_xjal();
    sink = instantiate_sink_xjal();
    split = instantiate_split_xjal();
    selectOutput1 = instantiate_selectOutput1_xjal();
    delay = instantiate_delay_xjal();
    directionBlocker = instantiate_directionBlocker_xjal();
    cancelQueueEnter = instantiate_cancelQueueEnter_xjal();
    createLevels();

    initStructure();
  }

  @MireMexInternalCodegenAPI
  private void initStructure() {
  }

  /**
   * Creates a root ConveyorTurntableController_xjal agent.
   */
  public ConveyorTurntableController_xjal() {
    super();
  }

  public ConveyorTurntableController_xjal(
       com.miremex.engine.markup.ConveyorTurntable<T>  markup
  ) {
    super();
    markParametersAreSet();
    this.markup = markup;
  }

  @MireMexInternalCodegenAPI
  private void onBeforeInit() {};

  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    super.doCreate();

    onBeforeInit();
    // Listeners, the angle tracker and switchPending must exist before build registers the
    // listeners and before any block callback uses angle.
    initPlainVariables();

    Map<Object, Object> namingContext =
        this.getRootAgent().ext(com.miremex.engine.ExtRootModelAgent.class)
            .getCustomObject(
                "UsdCollections",
                () -> new LinkedHashMap<Object, Object>());


    beforeCreate();
    addLevelElements();

    level1.initialize();

    presentation.initialize_xjal(false, false, new Object[] {
      level1
    });
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

    onBeforeInit();
    icon.initialize_xjal(getElementProperty("com.miremex.libraries.material_handling.ConveyorTurntableController_xjal.icon",  "modelElementDescriptors"),
      false, true, new Object[] { });
    icon.setIconOffsets(0, 0);

{ //external initialization of enterTransfer
  // None of the configure or speed methods reads its table argument, so null is passed for each
  // block.
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureEnterTransfer(enterTransfer, t);
    setEnterTransferSpeed(enterTransfer, t);
}
    enterTransfer.createAsEmbedded();

{ //external initialization of moveToProcess
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureMoveToProcess(moveToProcess, t);
    setMoveToProcessSpeed(moveToProcess, t);
}
    moveToProcess.createAsEmbedded();

{ //external initialization of moveToExit
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureMoveToExit(moveToExit, t);
    setMoveToExitSpeed(moveToExit, t);
}
    moveToExit.createAsEmbedded();

{ //external initialization of targetTransfer
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureTargetTransfer(targetTransfer, t);
    setTargetTransferSpeed(targetTransfer, t);
}
    targetTransfer.createAsEmbedded();

{ //external initialization of exitTransfer
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureExitTransfer(exitTransfer, t);
    setExitTransferSpeed(exitTransfer, t);
}
    exitTransfer.createAsEmbedded();

{ //external initialization of enter
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureEnter(enter, t);
    setEnterSpeed(enter, t);
}
    enter.createAsEmbedded();

{ //external initialization of rotationProcess
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureRotation(rotationProcess, t);
    setRotationSpeed(rotationProcess, t);
}
    rotationProcess.createAsEmbedded();

{ //external initialization of enterHold
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureEnterHold(enterHold, t);
    setEnterHoldSpeed(enterHold, t);
}
    enterHold.createAsEmbedded();

{ //external initialization of selectOutput
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureSelectOutput(selectOutput, t);
    setSelectOutputSpeed(selectOutput, t);
}
    selectOutput.createAsEmbedded();

{ //external initialization of selectOutput2
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureSelectOutput2(selectOutput2, t);
    setSelectOutput2Speed(selectOutput2, t);
}
    selectOutput2.createAsEmbedded();

{ //external initialization of rotationDelay
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureRotationDelay(rotationDelay, t);
    setRotationDelaySpeed(rotationDelay, t);
}
    rotationDelay.createAsEmbedded();

{ //external initialization of queue
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureQueue(queue, t);
    setQueueSpeed(queue, t);
}
    queue.createAsEmbedded();

{ //external initialization of exit
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureExit(exit, t);
    setExitSpeed(exit, t);
}
    exit.createAsEmbedded();

{ //external initialization of restoreOrientation
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureRestoreOrientation(restoreOrientation, t);
    setRestoreOrientationSpeed(restoreOrientation, t);
}
    restoreOrientation.createAsEmbedded();

{ //external initialization of sink
  com.miremex.engine.database.TableInput t = null;
    configureSink(sink, t);
    setSinkSpeed(sink, t);
}
    sink.createAsEmbedded();

{ //external initialization of split
  com.miremex.engine.database.TableInput t = null;
    configureSplit(split, t);
    setSplitSpeed(split, t);
}
    split.createAsEmbedded();

{ //external initialization of selectOutput1
  com.miremex.engine.database.TableInput t = null;
    configureSelectOutput1(selectOutput1, t);
    setSelectOutput1Speed(selectOutput1, t);
}
    selectOutput1.createAsEmbedded();

{ //external initialization of delay
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureDelay(delay, t);
    setDelaySpeed(delay, t);
}
    delay.createAsEmbedded();

{ //external initialization of directionBlocker
  com.miremex.engine.database.TableInput t = (com.miremex.engine.database.TableInput) null;
    configureDirectionBlocker(directionBlocker, t);
    setDirectionBlockerSpeed(directionBlocker, t);
}
    directionBlocker.createAsEmbedded();

{ //external initialization of cancelQueueEnter
  com.miremex.engine.database.TableInput t = null;
    configureCancelQueueEnter(cancelQueueEnter, t);
    setCancelQueueEnterSpeed(cancelQueueEnter, t);
}
    cancelQueueEnter.createAsEmbedded();

    // internal connections
    moveToProcess.in.connect(enterTransfer.out);
    // Wiring of the three paths. Entry: enter or cancelQueueEnter, then delay, directionBlocker,
    // queue, enterHold and selectOutput2, with or without rotationDelay, into enterTransfer and
    // then moveToProcess. Exit: selectOutput, with or without rotationProcess, into exitTransfer,
    // moveToExit, targetTransfer and selectOutput1. Finally exit, or split into exit plus
    // restoreOrientation and sink.
    targetTransfer.in.connect(moveToExit.out);
    exitTransfer.out.connect(moveToExit.in);
    selectOutput1.in.connect(targetTransfer.out);
    rotationProcess.out.connect(exitTransfer.in);
    selectOutput.outF.connect(exitTransfer.in);
    // Agents needing a turn go through rotationProcess before exitTransfer; the others skip it via
    // selectOutput's false port.
    rotationProcess.in.connect((Port) selectOutput.outT);
    selectOutput2.outT.connect((Port) rotationDelay.in);
    selectOutput2.outF.connect(enterTransfer.in);
    rotationDelay.out.connect(enterTransfer.in);
    enterHold.out.connect((Port) selectOutput2.in);
    selectOutput.in.connect(moveToProcess.out);
    enter.out.connect((Port) delay.in);
    queue.out.connect((Port) enterHold.in);
    sink.in.connect((Port) restoreOrientation.out);
    selectOutput1.outT.connect((Port) exit.in);
    // The false branch splits: the original goes to exit while the copy turns the table back and
    // ends in sink.
    selectOutput1.outF.connect((Port) split.in);
    split.out.connect((Port) exit.in);
    split.outCopy.connect((Port) restoreOrientation.in);
    cancelQueueEnter.out.connect((Port) delay.in);
    delay.out.connect((Port) directionBlocker.in);
    directionBlocker.out.connect(queue.in);
    // Initial conditions are set only after every port is connected.
    setupInitialConditions_xjal(ConveyorTurntableController_xjal.class);

    afterCreate();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    // The superclass starts first, then each child in creation order.
    super.doStart();

    enterTransfer.startAsEmbedded();
    moveToProcess.startAsEmbedded();
    moveToExit.startAsEmbedded();
    targetTransfer.startAsEmbedded();
    exitTransfer.startAsEmbedded();
    enter.startAsEmbedded();
    rotationProcess.startAsEmbedded();
    enterHold.startAsEmbedded();
    selectOutput.startAsEmbedded();
    selectOutput2.startAsEmbedded();
    rotationDelay.startAsEmbedded();
    queue.startAsEmbedded();
    exit.startAsEmbedded();
    restoreOrientation.startAsEmbedded();
    sink.startAsEmbedded();
    split.startAsEmbedded();
    selectOutput1.startAsEmbedded();
    delay.startAsEmbedded();
    directionBlocker.startAsEmbedded();
    cancelQueueEnter.startAsEmbedded();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
    // A fresh controller lets its first agent set the enter switch without a timed turn.
    switchPending = true;
    controllerListener = new ConveyorTurntableController_xjal.ControllerListener();
    queueListener = new ConveyorTurntableController_xjal.QueueListener();
    angle = new ConveyorTurntableController_xjal.AngleTracker();
  }

  public com.miremex.libraries.material_handling.ConveyorSystem_xjal get_ConveyorSystem_xjal() {
    com.miremex.engine.Agent owner = getOwner();
    // Only the direct owner is checked; any other owner type yields null.
    if (owner instanceof com.miremex.libraries.material_handling.ConveyorSystem_xjal) {
      return (com.miremex.libraries.material_handling.ConveyorSystem_xjal)owner;
    }
    return null;
  }
  public com.miremex.libraries.material_handling.MHLSettings get_MHLSettings() {
    // search in owner agent at the nearest level of containment
    com.miremex.libraries.material_handling.ConveyorSystem_xjal root = get_ConveyorSystem_xjal();
    if (root != null) {
      // A null from the owner system falls through to the final null.
      com.miremex.libraries.material_handling.MHLSettings settings = root.get_MHLSettings();
      if (settings != null)
        return settings;
    }
    return null;
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // Adds the 20 embedded blocks after whatever the superclass returned, or to a new list if that
    // was null.
    List<Object> embeddedObjects = super.getEmbeddedObjects();
    if ( embeddedObjects == null ) {
      embeddedObjects = new LinkedList<Object>();
    }
      embeddedObjects.add(enterTransfer);
      embeddedObjects.add(moveToProcess);
      embeddedObjects.add(moveToExit);
      embeddedObjects.add(targetTransfer);
      embeddedObjects.add(exitTransfer);
      embeddedObjects.add(enter);
      embeddedObjects.add(rotationProcess);
      embeddedObjects.add(enterHold);
      embeddedObjects.add(selectOutput);
      embeddedObjects.add(selectOutput2);
      embeddedObjects.add(rotationDelay);
      embeddedObjects.add(queue);
      embeddedObjects.add(exit);
      embeddedObjects.add(restoreOrientation);
      embeddedObjects.add(sink);
      embeddedObjects.add(split);
      embeddedObjects.add(selectOutput1);
      embeddedObjects.add(delay);
      embeddedObjects.add(directionBlocker);
      embeddedObjects.add(cancelQueueEnter);
    return embeddedObjects;
  }

  @Override
  public AgentList<? extends ConveyorTurntableController_xjal> getPopulation() {
    return (AgentList<? extends ConveyorTurntableController_xjal>)super.getPopulation();
  }

  @Override
  public List<? extends ConveyorTurntableController_xjal> agentsInRange(double range) {
    return (List<? extends ConveyorTurntableController_xjal>)super.agentsInRange(range);
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(com.miremex.engine.database.LoggingType logType) {
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    // Children are destroyed before the superclass.
    enterTransfer.onDestroy();
    moveToProcess.onDestroy();
    moveToExit.onDestroy();
    targetTransfer.onDestroy();
    exitTransfer.onDestroy();
    enter.onDestroy();
    rotationProcess.onDestroy();
    enterHold.onDestroy();
    selectOutput.onDestroy();
    selectOutput2.onDestroy();
    rotationDelay.onDestroy();
    queue.onDestroy();
    exit.onDestroy();
    restoreOrientation.onDestroy();
    sink.onDestroy();
    split.onDestroy();
    selectOutput1.onDestroy();
    delay.onDestroy();
    directionBlocker.onDestroy();
    cancelQueueEnter.onDestroy();
    super.onDestroy();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doFinish() {
    // Unlike onDestroy, the superclass finishes first and the children after it.
    super.doFinish();

    enterTransfer.doFinish();
    moveToProcess.doFinish();
    moveToExit.doFinish();
    targetTransfer.doFinish();
    exitTransfer.doFinish();
    enter.doFinish();
    rotationProcess.doFinish();
    enterHold.doFinish();
    selectOutput.doFinish();
    selectOutput2.doFinish();
    rotationDelay.doFinish();
    queue.doFinish();
    exit.doFinish();
    restoreOrientation.doFinish();
    sink.doFinish();
    split.doFinish();
    selectOutput1.doFinish();
    delay.doFinish();
    directionBlocker.doFinish();
    cancelQueueEnter.doFinish();

    }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }
  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
    return super.isEmbeddedAgentPresentationVisible(embedded);
  }

  @MireMexCustomSerialization
  private transient LinkedHashMap<Agent, ConveyorTurntableController_xjal<T>.TurntableItem> itemsByAgent = new LinkedHashMap<>();

  @MireMexCustomSerialization
  private transient ArrayList<T> onTurntable = new ArrayList<>();


  /**
   * Set by fail and cleared by repair; while set, the transitions are failed and the tracker is
   * stopped.
   */
  private boolean failed;

  /**
   * Segment whose transition is currently switched forward for entry, or null while the table
   * turns.
   */
  private TransitionManager.SwitchSegment enterSwitch;

  /**
   * Segment whose transition is currently switched backward for exit, or null while the table
   * turns.
   */
  private TransitionManager.SwitchSegment exitSwitch;

  /**
   * Set only when the router reports exactly one segment; all restore logic depends on it being
   * non-null.
   */
  private TransitionManager.SwitchSegment initialSwitch;

  /**
   * Created in build from the settings and markup; supplies plans, segments and opposite segments.
   */
  private TransitionManager router;

  /**
   * True until the first agent passes selectOutput2; see selectOutput2OnExitFalse.
   */
  private boolean switchPending;

  /**
   * Registered with the router as an item listener in build.
   */
  private ConveyorPathListener controllerListener;

  /**
   * Registered with the router as a path-state listener in build.
   */
  private ConveyorPathListener queueListener;

  /**
   * Tracks the table's angle over model time, including any turn in progress.
   */
  private ConveyorTurntableController_xjal<T>.AngleTracker angle;

  @MireMexInternalCodegenAPI
  private void afterCreate() {
  }

  void takeItem(InternalFlowchart_xjal flowchart, Agent agent, ConveyorPath src, ConveyorPath dst) {
    // The plan fixes the enter and exit segments and the turn angle for the pair of paths from src
    // to dst.
    TransitionManager.SwitchPlan plan = router.getPlan(src, dst);
    ConveyorTurntableController_xjal<T>.TurntableItem item = new TurntableItem(agent, flowchart, plan);
    // A plan with a turn checks that both transitions are long enough. For example, an agent 1.2 m
    // long needs 0.6 m on each side, so a 0.5 m enter transition triggers the error.
    if (item.isWide()) {
      double source = item.enterSegment().transition.length(ConveyorTurntableController_xjal.METER);
      double target = item.exitSegment().transition.length(ConveyorTurntableController_xjal.METER);
      double length = agent.getLength(ConveyorTurntableController_xjal.METER) * 0.5;
      if (source < length || target < length) {
        // The problem is reported through the turntable's error call with the agent in the
        // message.
        this.markup.error(Messages.ErrorMessage.CANT_TRANSFER_AGENT_BECAUSE_IT_IS_TOO_LARGE.format(agent));
      }
    }
    MHLLogger.debug(ConveyorTurntableController_xjal.class, this, "take %s", item);
    // The item must be registered before enter.take, because the blocks' location and condition
    // callbacks look the agent up as it moves.
    itemsByAgent.put(agent, item);
    enter.take((T) agent);
  }

  @Override
  public void updatePosition(Agent agent) {
    // Agents not tracked here are ignored.
    if (itemsByAgent.containsKey(agent)) {
      MaterialItemExtension.ext(agent).getConveyorController().refreshItemAnimation(agent);
    }
  }

  @MireMexInternalAPI
  @Override
  public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
    ConveyorTurntableController_xjal<T>.TurntableItem item = itemsByAgent.get(agent);
    // Tracked agents are represented by their own flowchart; any other agent is represented by
    // this controller.
    return (item == null) ? this : item.flowchart.getFlowchartBlockRepresentative(agent);
  }

  @MireMexInternalAPI
  public FlowchartBlock getFlowchartBlockRepresentative() {
    return this;
  }

  @Override
  void build() {
    super.build();
    // Throws NullPointerException if markup was never assigned.
    Objects.requireNonNull(markup);
    // The turntable's library descriptor must be a ConveyorTurntableDescriptor, or the cast
    // throws.
    ConveyorTurntableDescriptor descriptor = (ConveyorTurntableDescriptor)markup.getLibraryDescriptor();
    descriptor.attachController(this);
    router = new TransitionManager(getSettings(), markup);
    router.addPathStateListener(queueListener);
    router.addItemListener(controllerListener);
    Collection<TransitionManager.SwitchSegment> segments = router.getSegments();
    // With exactly one segment, that segment becomes the initial and current switch. With none or
    // several, initialSwitch stays null and canRouteFromQueue is always false.
    if (segments.size() == 1) {
      initialSwitch = segments.iterator().next();
      applyEnterSwitch(initialSwitch);
    }
    // The queue is built first, then the conveyor blocks along the agent's path.
    queue.build();
    enterTransfer.build();
    moveToProcess.build();
    rotationProcess.build();
    exitTransfer.build();
    moveToExit.build();
    targetTransfer.build();
  }

  void setMaxSpeeds(double accel, double decel) {
    // Each transition gets the decel value as its maximum speed in metres per second.
    markup.getTransitions().forEach((x) -> x.setMaxSpeed(decel, ConveyorTurntableController_xjal.MPS));
  }

  void setMinSpeed(double accel, double decel) {
  }

  boolean isFailed() {
    return failed;
  }

  void fail() {
    // Repeated calls do nothing; the first one fails every transition and freezes the tracker but
    // keeps its target.
    if (!failed) {
      failed = true;
      markup.getTransitions().forEach((x) -> x.fail());
      angle.stop();
    }
  }

  void repair() {
    // Only acts when failed; the tracker resumes toward the target it had when it stopped, if any.
    if (failed) {
      failed = false;
      markup.getTransitions().forEach((x) -> x.repair());
      angle.resume();
    }
  }

  int agentCount() {
    // Counts agents from admission-hold entry until removal.
    return onTurntable.size();
  }

  T agentAt(int index) {
    return onTurntable.get(index);
  }

  List<T> getAgents() {
    // Read-only view over the live list, so it reflects later changes.
    return Collections.unmodifiableList(onTurntable);
  }

  boolean containsAgent(Agent agent) {
    return onTurntable.contains(agent);
  }

  @Override
  public Agent remove(Agent agent) {
    // Agents this controller does not track yield null.
    if (!itemsByAgent.containsKey(agent)) {
      return null;
    }
    FlowchartBlock block = agent.currentBlock();
    // An agent inside a conveyor block is removed by that block; any other agent goes through
    // removeInternal. A null from either throws RuntimeException.
    if (block instanceof Convey) {
      if (block.remove(agent) == null) {
        throw new RuntimeException();
      }
    } else if (removeInternal(agent) == null) {
      throw new RuntimeException();
    }
    // After removal here, the agent's conveyor controller also drops its item.
    MaterialItemExtension.ext(agent).getConveyorController().removeAgentItem(agent);
    return agent;
  }

  public Agent removeInternal(Agent agent) {
    ConveyorTurntableController_xjal<T>.TurntableItem item = itemsByAgent.get(agent);
    if (item == null) {
      return null;
    }
    // Tries each holding block in order and stops at the first that returns the agent. Agents in
    // the transfer, selection, exit or restore blocks are not covered and cause the exception
    // below.
    if (
      enter.remove(agent) != null
      || queue.remove(agent) != null
      || delay.remove(agent) != null
      || rotationDelay.remove(agent) != null
      || moveToProcess.remove(agent) != null
      || rotationProcess.remove(agent) != null
      || moveToExit.remove(agent) != null
    ) {
      removeAgent(agent);
    } else {
      throw new RuntimeException();
    }
    return agent;
  }

  void recalculatePriorities() {
    // Recomputes queue priorities, for example after path priorities change.
    queue.recalculatePriorities();
  }

  private boolean isAcceptingAgent(T agent) {
    // No agent is admitted while the table is being turned back or while the agent's exit is
    // reversed.
    if (restoreOrientation.size() != 0 || isReversed(agent)) {
      return false;
    }
    ConveyorTurntableController_xjal<T>.TurntableItem item = itemsByAgent.get(agent);
    // On an empty table, switching to another enter segment is refused while any transition still
    // carries an item; with no switch set, or the agent's own segment already switched, the agent
    // is admitted.
    if (onTurntable.isEmpty()) {
      if (enterSwitch != null && enterSwitch != item.enterSegment()) {
        for (ConveyorPath outTran : markup.getTransitions()) {
          if (outTran.size() != 0) {
            return false;
          }
        }
      }
      return true;
    } else {
      // With agents already on the table, a newcomer must share the current enter segment, and
      // none of the present agents may need a turn.
      if (enterSwitch != item.enterSegment()) {
        return false;
      }
      for (Agent other : onTurntable) {
        if (itemsByAgent.get(other).isWide()) {
          return false;
        }
      }
      return true;
    }
  }

  ConveyorPath outgoingTransition(ConveyorPath target) {
    // Picks the transition whose end rotation matches the target's start rotation within 0.0001
    // rad; for example, 1.57080 and 1.57085 match. Returns null when none matches.
    for (ConveyorPath tran1 : markup.getOutgoingPaths()) {
      ConveyorPath tran2 = markup.getTransition(tran1);
      if (Math.abs(tran2.getEndPosition().rotation - target.getStartPosition().rotation) < 0.0001) {
        return tran2;
      }
    }
    return null;
  }

  ConveyorPath incomingTransition(ConveyorPath target) {
    // Same match the other way: the target's end rotation against a transition's start rotation.
    // Returns null when none matches.
    for (ConveyorPath tran1 : markup.getIncomingPaths()) {
      ConveyorPath tran2 = markup.getTransition(tran1);
      if (Math.abs(target.getEndPosition().rotation - tran2.getStartPosition().rotation) < 0.0001) {
        return tran2;
      }
    }
    return null;
  }

  boolean canRouteFromQueue() {
    // True only when there is a single initial segment, nothing is queued, the table is switched
    // elsewhere and no restore is running; selectOutput1 then splits the agent.
    boolean accepting = (
      initialSwitch != null
      && queue.isEmpty()
      && enterSwitch != initialSwitch
      && restoreOrientation.size() == 0
    );
    return accepting;
  }

  boolean isReversed(Agent agent) {
    // Reversed means the plan's flow on the exit segment differs from the exit conveyor's current
    // direction.
    TransitionManager.SwitchSegment exitSegment = itemsByAgent.get(agent).exitSegment();
    return (exitSegment.flow != exitSegment.conveyor.getDirection());
  }

  private void applyEnterSwitch(TransitionManager.SwitchSegment e) {
    // Derives the exit side as the router's opposite of the enter segment.
    TransitionManager.SwitchSegment x = router.getOppositeSegment(e);
    applySwitch(e, x);
  }

  private void applyExitSwitch(TransitionManager.SwitchSegment x) {
    // Derives the enter side as the router's opposite of the exit segment.
    TransitionManager.SwitchSegment e = router.getOppositeSegment(x);
    applySwitch(e, x);
  }

  private void clearSwitches() {
    // Leaves no segment switched, which callers use while the table turns.
    enterSwitch = null;
    exitSwitch = null;
  }

  private void applySwitch(TransitionManager.SwitchSegment e, TransitionManager.SwitchSegment x) {
    // The enter transition runs forward and the exit transition backward. When both segments are
    // present, the exit angle is set last and is the one the tracker keeps. Each setAngle also
    // cancels any turn in progress.
    enterSwitch = e;
    if (enterSwitch != null) {
      enterSwitch.transition.setDirection(ConveyorDirection.CONVEYOR_FORWARD);
      angle.setAngle(enterSwitch.angle);
    }
    exitSwitch = x;
    if (exitSwitch != null) {
      exitSwitch.transition.setDirection(ConveyorDirection.CONVEYOR_BACKWARD);
      angle.setAngle(exitSwitch.angle);
    }
    MHLLogger.debug(this, "switch {enter: %s, exit: %s}", e, x);
  }

  public void cancel(Agent agent) {
    // Untracked agents are ignored.
    ConveyorTurntableController_xjal<T>.TurntableItem item = itemsByAgent.get(agent);
    if (item == null) {
      return;
    }
    // Only agents still in cancelQueueEnter, delay, queue or rotationDelay are cancelled; agents
    // already past them stay where they are.
    boolean succeed = (
      cancelQueueEnter.remove(agent) != null
      || delay.remove(agent) != null
      || queue.remove(agent) != null
      || rotationDelay.remove(agent) != null
    );
    if (succeed) {
      removeAgent(agent);
      // Tracking is dropped before the agent goes to its flowchart's cancel block.
      item.flowchart.cancelBlock.take(agent);
    }
  }

  private double currentTime() {
    return time();
  }

  private void removeAgent(Agent agent) {
    // Drops both records, then lets the admission hold re-check, since the table may now accept
    // another agent.
    itemsByAgent.remove(agent);
    onTurntable.remove(agent);
    enterHold.recalculateConditions();
  }

  double remainingRotationTime() {
    // Time for the tracker to reach the initial segment; initialSwitch must not be null.
    double a = initialSwitch.angle;
    return angle.timeToReach(a);
  }

  /**
   * Reacts to a path direction change.
   */
  class QueueListener implements ConveyorPathListener, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public void onDirectionChanged(ConveyorPathController_xjal controller) {
      // Empties the queue and sends every agent back through cancelQueueEnter and delay to the
      // direction check, so queued agents are re-checked against the new direction.
      queue.removeAll().forEach(
        agent -> cancelQueueEnter.take(agent)
      );
      directionBlocker.recalculateConditions();
    }
  }

  /**
   * Reacts to items leaving paths.
   */
  class ControllerListener implements ConveyorPathListener, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public void onItemRemoved(ConveyorPathController_xjal controller, ConveyorItem newLast) {
      // Only when a path becomes empty can a switch change become possible, so only then is the
      // admission hold re-checked.
      if (controller.isEmpty()) {
        enterHold.recalculateConditions();
      }
    }
  }

  /**
   * Per-agent record holding the plan and the flowchart to return to, plus the derived offsets and
   * angles used by the blocks.
   */
  private class TurntableItem implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    final transient Agent agent;

    @MireMexCustomSerialization
    final transient InternalFlowchart_xjal flowchart;

    final TransitionManager.SwitchPlan plan;

    TurntableItem(Agent agent, InternalFlowchart_xjal flowchart, TransitionManager.SwitchPlan plan) {
      this.agent = agent;
      this.flowchart = flowchart;
      this.plan = plan;
    }

    boolean isWide() {
      // A plan counts as a turn when its angle differs from zero by more than 0.0001 rad.
      return ((Math.abs(plan.angle) > 0.0001));
    }

    TransitionManager.SwitchSegment enterSegment() {
      return plan.enter;
    }

    TransitionManager.SwitchSegment exitSegment() {
      return plan.exit;
    }

    double enterAngleTime() {
      // Time for the table to turn from its current angle to this plan's enter angle, in seconds.
      double e = plan.enter.angle;
      return ConveyorTurntableController_xjal.this.angle.timeToReach(e);
    }

    double exitAngle() {
      double x = plan.exit.angle;
      // Signed, normalised angle still to turn from now to the exit segment.
      return ConveyorTurntableController_xjal.this.angle.remainingAngle(x);
    }

    LocationConveyorOffset enterOffset() {
      // Offset zero on the enter transition.
      return new LocationConveyorOffset(plan.enter.transition, 0);
    }

    ConveyorDirection enterDirection() {
      return plan.enter.transitionDirection;
    }

    LocationConveyorOffset enterEndOffset() {
      // For a 2.0 m enter transition and a 1.2 m agent on a turning plan, the target is 2.0 + 0.6
      // = 2.6 m; without a turn it is 2.0 m.
      double ds = plan.enter.transition.length(ConveyorTurntableController_xjal.METER);
      if (isWide()) {
        ds += MaterialItemExtension.ext(agent).getConveyorItem().getLengthMeters() * 0.5;
      }
      return new LocationConveyorOffset(plan.enter.transition, ds);
    }

    LocationConveyorOffset exitOffset() {
      // For a 2.0 m exit transition and a 1.2 m agent on a turning plan, the offset is 2.0 − 0.6 =
      // 1.4 m; without a turn it is 2.0 m.
      double ds = plan.exit.transition.length(ConveyorTurntableController_xjal.METER);
      if (isWide()) {
        ds -= MaterialItemExtension.ext(agent).getConveyorItem().getLengthMeters() * 0.5;
      }
      return new LocationConveyorOffset(plan.exit.transition, ds);
    }

    ConveyorDirection exitDirection() {
      return plan.exit.transitionDirection;
    }

    LocationConveyorOffset exitStartOffset() {
      return new LocationConveyorOffset(plan.exit.transition, 0);
    }

    LocationConveyorOffset exitEndOffset() {
      // Forward flow starts the agent at 0 on the exit conveyor; any other flow starts it at the
      // conveyor's full length, for example 5 m on a 5 m conveyor.
      double ds = (this.exitOrientation() == ConveyorTurntableController_xjal.CONVEYOR_FORWARD)
          ? 0 : plan.exit.conveyor.length(ConveyorTurntableController_xjal.METER);
      return new LocationConveyorOffset(plan.exit.conveyor, ds);
    }

    ConveyorDirection exitOrientation() {
      return plan.exit.flow;
    }
  }

  /**
   * A turn started at time start with signed speed, capped at a signed relative target.
   */
  private class SpinSegment implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final double start;

    private final double speed;

    private final double target;

    SpinSegment(double start, double speed, double target) {
      this.start = start;
      this.speed = speed;
      this.target = target;
    }

    /**
     * With start 10 s, speed 0.5 rad/s and target 1.0 rad, the result is 0.5 at 11 s and capped at
     * 1.0 from 12 s. A negative speed is capped the same way below a negative target.
     */
    double angleAt(double time) {
      double dt = time - start;
      double rotation = speed * dt;
      if ((speed > 0 && rotation > target) || (speed < 0 && rotation < target)) {
        return target;
      } else {
        return rotation;
      }
    }
  }

  /**
   * Angle of the table over model time: a committed base plus an optional turn in progress.
   */
  private class AngleTracker implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Angle at which the last turn was committed, in radians.
     */
    private double baseAngle = 0;

    /**
     * Destination of the current turn, or NaN when none; stop keeps it so resume can continue.
     */
    private double targetAngle = Double.NaN;

    /**
     * Turn in progress, or null when the table is still.
     */
    private SpinSegment spin;

    double currentAngle() {
      // The base plus the progress of the running turn, evaluated at the current time in seconds.
      double ret = baseAngle;
      if (spin != null) {
        ret += spin.angleAt(time(SECOND));
      }
      return ret;
    }

    double remainingAngle(double destination) {
      double angle = currentAngle();
      // Normalises the difference between destination and current angle with
      // PointCalculator.normalizeAngle, so the sign gives the turning direction.
      double angleDelta = destination - angle;
      angleDelta = PointCalculator.normalizeAngle(angleDelta);
      return angleDelta;
    }

    double timeToReach(double destination) {
      double remainingAngle = remainingAngle(destination);
      // For example, 1.57 rad left at 0.785 rad/s takes 2 s. A rotation speed of zero gives
      // Infinity, or NaN when no angle is left.
      return Math.abs(remainingAngle) / markup.getRotationSpeed(RAD_PER_SECOND);
    }

    void setAngle(double value) {
      // Freezes any turn first, so the new value replaces a settled angle and the target is
      // cleared.
      commit();
      baseAngle = value;
    }

    void commit() {
      // Folds the turn's progress into the base and drops both the turn and its target.
      baseAngle = currentAngle();
      spin = null;
      targetAngle = Double.NaN;
    }

    void rotateTo(double destination) {
      // Freezes first, so a new turn always starts from the angle actually reached.
      commit();
      double remainingAngle = remainingAngle(destination);
      // Less than 0.0001 rad left snaps the base to the destination with no turn and no target.
      if (Math.abs(remainingAngle) < 0.0001) {
        baseAngle = destination;
        return;
      } else {
        targetAngle = destination;
      }
      double currentTime = ConveyorTurntableController_xjal.this.time(SECOND);
      double spinSpeed = markup.getRotationSpeed(RAD_PER_SECOND);
      // Turns in the shorter direction given by the sign of the normalised remaining angle.
      if (remainingAngle < 0) {
        spinSpeed = -spinSpeed;
      }
      // The segment's target is the relative angle still to turn, not the absolute destination.
      spin = new SpinSegment(currentTime, spinSpeed, remainingAngle);
    }

    void stop() {
      // Unlike commit, this keeps targetAngle, so a later resume restarts the same turn.
      baseAngle = currentAngle();
      spin = null;
    }

    void resume() {
      // Does nothing unless a turn was interrupted; it then restarts from the frozen angle toward
      // the same destination.
      if (!Double.isNaN(targetAngle)) {
        rotateTo(targetAngle);
      }
    }

  }
}
