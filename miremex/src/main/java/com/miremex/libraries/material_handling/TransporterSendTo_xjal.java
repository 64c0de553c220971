/*
 * Moves each transporter agent that arrives through in along a planned route, one command at a
 * time, and releases it through out once the route has no command left. On entry, the route is
 * planned and stored in routes as a RouteState. The agent then loops through a route-calculation
 * delay, a zero-time delay and a selector. The selector reads the current command and picks the
 * branch for a path move, plain move, transfer, node transfer or lift. Every command block feeds
 * switchComand, which moves the route on before the loop repeats. Redirecting or cancelling a
 * RouteState replans the route, either at once or, during a lift, at the agent's next selection;
 * Store and Retrieve references come from the owner chain.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.Node;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TransporterSendTo_xjal<T extends Agent> extends MHLBlock_xjal {
  /**
   * Holds one RouteState per agent currently inside this block, from startRoute until clearRoute.
   * Most callbacks of the inner blocks look their agent up here, so an agent needs an entry for as
   * long as it is in any inner block. The field is transient, so default serialization skips it,
   * and it is marked for custom handling.
   */
  @MireMexCustomSerialization
  private transient LinkedHashMap<Agent, RouteState> routes = new LinkedHashMap<>();

  /**
   * Built once for the class by createElementDescriptors. Being static, it is shared by every
   * instance through getElementDesciptors.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(TransporterSendTo_xjal.class);

  @MireMexInternalCodegenAPI
  protected static final int ROUTE_STATE_NONE = 0;

  /**
   * Moves the agent along a path to the LocationPathOffset held by the current OffsetPathHolder
   * command. It is reached through pathMoveToAction and leaves into switchComand.
   */
  public TransporterPathMoveTo_xjal<T> pathMoveTo;

  /**
   * This is the single decision point of the loop. Its choice callback returns one of the seven
   * SelectOutputOut branches declared here, and each of those branches names this block as its
   * selectOutputIn.
   */
  public SelectOutputIn<T> selectNextAction;

  public SelectOutputOut<Agent> moveToAction;

  public SelectOutputOut<Agent> pathMoveToAction;

  public SelectOutputOut<T> exitAction;

  /**
   * A zero-time delay that merges agents coming from delayForRouteCalculation and from
   * switchComand before they reach selectNextAction. remove checks it so that an agent waiting
   * here can be taken out.
   */
  public Delay<T> wa1;

  public TransporterTransfer_xjal<Agent> transfer;

  public SelectOutputOut<Agent> transferAction;

  public SelectOutputOut<Agent> nodeTransferAction;

  /**
   * An internal flowchart of type TRANSPORTER_NODE_TRANSFER, driven by the node and the source and
   * target path offsets of the current AgentMovement command.
   */
  public InternalFlowchart_xjal<T> nodeTransfer;

  public MoveTo_xjal<T> moveTo;

  /**
   * The entry point mapped to in. Its onEnter runs the user onEnter callback and then plans the
   * first route.
   */
  public PlainTransfer<T> enter;

  /**
   * The common exit of every command block. Entering it moves the agent's route on to its next
   * command.
   */
  public PlainTransfer<T> switchComand;

  /**
   * Receives agents through take after reroute has pulled them out of a command block and
   * replanned them. It feeds them back into delayForRouteCalculation.
   */
  public Enter<T> recalculateRouteEnter;

  /**
   * An internal flowchart of type LIFT, driven by the lift and the two lift ports of the current
   * LiftCommandData command.
   */
  public InternalFlowchart_xjal<T> lift;

  public SelectOutputOut<Agent> liftAction;

  /**
   * Holds each newly planned or replanned route for the time the agent's fleet reports, in
   * seconds, before the agent reaches wa1.
   */
  public Delay<T> delayForRouteCalculation;

  public SelectOutputOut<T> recalculateRouteAction;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_PATH_MOVE_TO = 2;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_SELECT_NEXT = 3;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_EXIT = 4;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_MOVE_TO = 5;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_TRANSFER = 6;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_NODE_TRANSFER = 7;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_LIFT = 8;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_RECALCULATE = 9;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_DELAY = 10;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_ENTER = 11;

  @MireMexInternalCodegenAPI
  protected static final int ACTION_SWITCH = 12;

  protected ShapeRectangle bodyRectangle;

  protected ShapeOval bodyOval;

  protected ShapeLine bodyLine;

  protected ShapePolyLine bodyPolyLine;

  protected ShapeOval wheelOval;

  protected ShapeArc armArc;

  protected ShapeArc armArc2;

  protected ShapePolyLine clawPolyLine;

  protected ShapeOval clawOval;

  protected ShapeGroup shapeGroup;

  /**
   * level1 element of getLevels().
   */
  protected Level level1;

  private Level[] levels;

  /**
   * Input.
   */
  public Port<Object, Object> in = new Port<Object, Object>(this);

  /**
   * Output.
   */
  public Port<Object, Object> out = new Port<Object, Object>(this);

  /**
   * Resolved from the owner chain by initRetrieveAndStore, both at construction and whenever the
   * owner changes. It is null when no owner provides one.
   */
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient Retrieve retrieve;

  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient Store store;

  /**
   * Function for specifying the target destination for each agent which enters through "in". The
   * function should return a value of one of the following types: Node, LocationPathOffset, and
   * Attractor.
   */
  public ILocation targetLocation(T agent) {
    // The default returns null, and targetLocationOf calls getType on the result. Any use that
    // reaches startRoute without an explicit target therefore needs an override that returns a
    // non-null Node, LocationPathOffset or Attractor.
    return null;
  }

  /**
   * This event occurs, when agent enters the block through "in".
   */
  public void onEnter(T agent) {
  }

  /**
   * This event occurs, when agent leaves the block through "out".
   */
  public void onExit(T agent) {
  }

  /**
   * This event occurs, when agent is removed from the block without entering through "out".
   */
  public void onRemove(T agent) {
  }

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  /**
   * Compares by reference against each inner block and returns that block's field name. Any other
   * agent is named by the superclass.
   */
  @Override
  public String getNameOf(Agent element) {
    if (element == pathMoveTo) return "pathMoveTo";
    if (element == selectNextAction) return "selectNextAction";
    if (element == moveToAction) return "moveToAction";
    if (element == pathMoveToAction) return "pathMoveToAction";
    if (element == exitAction) return "exitAction";
    if (element == wa1) return "wa1";
    if (element == transfer) return "transfer";
    if (element == transferAction) return "transferAction";
    if (element == nodeTransferAction) return "nodeTransferAction";
    if (element == nodeTransfer) return "nodeTransfer";
    if (element == moveTo) return "moveTo";
    if (element == enter) return "enter";
    if (element == switchComand) return "switchComand";
    if (element == recalculateRouteEnter) return "recalculateRouteEnter";
    if (element == lift) return "lift";
    if (element == liftAction) return "liftAction";
    if (element == delayForRouteCalculation) return "delayForRouteCalculation";
    if (element == recalculateRouteAction) return "recalculateRouteAction";
    return super.getNameOf(element);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent element) {
    return super.getAnimationSettingsOf(element);
  }

  @Override
  public String getNameOf(AgentList<?> populationAttrs) {
    return super.getNameOf(populationAttrs);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> populationAttrs) {
    return super.getAnimationSettingsOf(populationAttrs);
  }

  /**
   * The callbacks forward to private methods of this class. The target and exit callbacks read the
   * agent's current command, so they rely on pathMoveToAction sending the agent here only for a
   * TRANSPORTER_PATH_MOVE_TO command.
   */
  protected TransporterPathMoveTo_xjal<T> createPathMoveTo() {
    return new TransporterPathMoveTo_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public LocationPathOffset target(T agent) {
        return pathMoveToTargetOf(this, agent);
      }

      @Override
      public void onExit(T agent) {
        onPathMoveToExit(this, agent);
      }

      @Override
      public void onRemove(T agent) {
        onPathMoveToRemove(this, agent);
      }
    };
  }

  private void configurePathMoveTo(TransporterPathMoveTo_xjal<T> pathMoveTo_xjalBlock,
      TableInput _table) {
  }

  @MireMexInternalCodegenAPI
  private void initPathMoveTo(TransporterPathMoveTo_xjal<T> pathMoveTo_xjalBlock,
      TableInput _table) {
  }

  /**
   * choice delegates to nextOutputFor, which returns the branch that matches the agent's route
   * state.
   */
  protected SelectOutputIn<T> createSelectNextAction() {
    return new SelectOutputIn<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public SelectOutputOut choice(T agent) {
        return selectNextChoice(this, agent);
      }
    };
  }

  /**
   * Selection is not probabilistic; the branch comes from the choice callback.
   */
  private void configureSelectNextAction(SelectOutputIn<T> selectOutputInBlock, TableInput _table) {
    selectOutputInBlock.conditionIsProbabilistic = false;
  }

  @MireMexInternalCodegenAPI
  private void setSelectNextActionSpeed(SelectOutputIn<T> selectOutputInBlock, TableInput _table) {
    selectOutputInBlock.setSpeed(10.0d, MPS);
  }

  protected SelectOutputOut<Agent> createMoveToAction() {
    return new SelectOutputOut<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public void onExit(Agent agent) {
        logMoveToAction(this, agent);
      }
    };
  }

  /**
   * Links this branch to selectNextAction, the same link every branch returned by choice gets.
   * selectNextAction already exists at this point because createBaseStructure ran in the
   * constructor.
   */
  private void configureMoveToAction(SelectOutputOut<Agent> selectOutputOutBlock,
      TableInput _table) {
    selectOutputOutBlock.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setMoveToActionSpeed(SelectOutputOut<Agent> selectOutputOutBlock,
      TableInput _table) {
    selectOutputOutBlock.setSpeed(10.0d, MPS);
  }

  protected SelectOutputOut<Agent> createPathMoveToAction() {
    return new SelectOutputOut<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public void onExit(Agent agent) {
        logPathMoveToAction(this, agent);
      }
    };
  }

  private void configurePathMoveToAction(SelectOutputOut<Agent> selectOutputOutBlock,
      TableInput _table) {
    selectOutputOutBlock.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setPathMoveToActionSpeed(SelectOutputOut<Agent> selectOutputOutBlock,
      TableInput _table) {
    selectOutputOutBlock.setSpeed(10.0d, MPS);
  }

  protected SelectOutputOut<T> createExitAction() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public void onExit(T agent) {
        logExitAction(this, agent);
      }
    };
  }

  private void configureExitAction(SelectOutputOut<T> selectOutputOutBlock, TableInput _table) {
    selectOutputOutBlock.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setExitActionSpeed(SelectOutputOut<T> selectOutputOutBlock, TableInput _table) {
    selectOutputOutBlock.setSpeed(10.0d, MPS);
  }

  /**
   * wa1 takes its delay time from computeDelayTime. That returns 0 seconds, so agents pass through
   * wa1 without advancing model time.
   */
  protected Delay<T> createDelay() {
    return new Delay<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public double delayTime(T agent) {
        return computeDelayTime(this, agent);
      }

      @MireMexInternalCodegenAPI
      @Override
      public TimeUnits getUnitsForCodeOf_delayTime() {
        return SECOND;
      }

      @Override
      public void onRemove(T agent) {
        onDelayRemove(this, agent);
      }
    };
  }

  /**
   * Every parameter except maximumCapacity takes the Delay's own default value.
   */
  private void configureDelay(Delay<T> delayBlock, TableInput _table) {
    delayBlock.type = delayBlock._type_DefaultValue_xjal();
    delayBlock.capacity = delayBlock._capacity_DefaultValue_xjal();
    delayBlock.maximumCapacity = true;
    delayBlock.entityLocation = delayBlock._entityLocation_DefaultValue_xjal();
    delayBlock.pushProtocol = delayBlock._pushProtocol_DefaultValue_xjal();
    delayBlock.restoreEntityLocationOnExit = delayBlock._restoreEntityLocationOnExit_DefaultValue_xjal();
    delayBlock.forceStatisticsCollection = delayBlock._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setDelaySpeed(Delay<T> delayBlock, TableInput _table) {
    delayBlock.setSpeed(10.0d, MPS);
  }

  /**
   * The transfer target is the target field of the agent's current TransferRouteData command.
   */
  protected TransporterTransfer_xjal<Agent> createTransfer() {
    return new TransporterTransfer_xjal<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public ILocation targetLocation(Agent agent) {
        return transferTargetOf(this, agent);
      }
    };
  }

  private void configureTransfer(TransporterTransfer_xjal<Agent> transfer_xjalBlock,
      TableInput _table) {
  }

  @MireMexInternalCodegenAPI
  private void initTransfer(TransporterTransfer_xjal<Agent> transfer_xjalBlock, TableInput _table) {
  }

  protected SelectOutputOut<Agent> createTransferAction() {
    return new SelectOutputOut<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public void onExit(Agent agent) {
        logTransferAction(this, agent);
      }
    };
  }

  private void configureTransferAction(SelectOutputOut<Agent> selectOutputOutBlock,
      TableInput _table) {
    selectOutputOutBlock.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setTransferActionSpeed(SelectOutputOut<Agent> selectOutputOutBlock,
      TableInput _table) {
    selectOutputOutBlock.setSpeed(10.0d, MPS);
  }

  protected SelectOutputOut<Agent> createNodeTransferAction() {
    return new SelectOutputOut<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public void onExit(Agent agent) {
        logNodeTransferAction(this, agent);
      }
    };
  }

  private void configureNodeTransferAction(SelectOutputOut<Agent> selectOutputOutBlock,
      TableInput _table) {
    selectOutputOutBlock.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setNodeTransferActionSpeed(SelectOutputOut<Agent> selectOutputOutBlock,
      TableInput _table) {
    selectOutputOutBlock.setSpeed(10.0d, MPS);
  }

  protected InternalFlowchart_xjal<T> createNodeTransfer() {
    return new InternalFlowchart_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public Node node(T agent) {
        return nodeOf(this, agent);
      }

      @Override
      public LocationPathOffset sourcePathLocation(T agent) {
        return sourcePathOffsetOf(this, agent);
      }

      @Override
      public LocationPathOffset targetPathLocation(T agent) {
        return targetPathOffsetOf(this, agent);
      }

      @Override
      public void onExit(T agent) {
        onNodeTransferExit(this, agent);
      }

      @Override
      public void onRemove(T agent) {
        onNodeTransferRemove(this, agent);
      }
    };
  }

  /**
   * The type constant selects node-transfer behaviour for this instance of InternalFlowchart_xjal,
   * while configureLift sets LIFT on a second instance.
   */
  private void configureNodeTransfer(InternalFlowchart_xjal<T> internalFlowchartBlock,
      TableInput _table) {
    internalFlowchartBlock.type = InternalFlowchart_xjal.TRANSPORTER_NODE_TRANSFER;
  }

  @MireMexInternalCodegenAPI
  private void initNodeTransfer(InternalFlowchart_xjal<T> internalFlowchartBlock,
      TableInput _table) {
  }

  /**
   * The movement comes from the agent's current MoveRouteData, and the speeds and accelerations
   * come from its TransporterExtension. The units reported here, MPS and MPS_SQ, match the units
   * those helper methods request from the extension.
   */
  protected MoveTo_xjal<T> createMoveTo() {
    return new MoveTo_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public IMovement movement(T agent) {
        return movementOf(this, agent);
      }

      @Override
      public double currentSpeed(T agent) {
        return currentSpeedOf(this, agent);
      }

      @MireMexInternalCodegenAPI
      @Override
      public SpeedUnits getUnitsForCodeOf_currentSpeed() {
        return MPS;
      }

      @Override
      public double maxSpeed(T agent) {
        return maxSpeedOf(this, agent);
      }

      @MireMexInternalCodegenAPI
      @Override
      public SpeedUnits getUnitsForCodeOf_maxSpeed() {
        return MPS;
      }

      @Override
      public double acceleration(T agent) {
        return accelerationOf(this, agent);
      }

      @MireMexInternalCodegenAPI
      @Override
      public AccelerationUnits getUnitsForCodeOf_acceleration() {
        return MPS_SQ;
      }

      @Override
      public double deceleration(T agent) {
        return decelerationOf(this, agent);
      }

      @MireMexInternalCodegenAPI
      @Override
      public AccelerationUnits getUnitsForCodeOf_deceleration() {
        return MPS_SQ;
      }

      @Override
      public void onEnter(T agent) {
        onMoveToEnter(this, agent);
      }

      @Override
      public void onExit(T agent) {
        onMoveToExit(this, agent);
      }

      @Override
      public void onRemove(T agent) {
        onMoveToRemove(this, agent);
      }
    };
  }

  private void configureMoveTo(MoveTo_xjal<T> moveTo_xjalBlock, TableInput _table) {
  }

  @MireMexInternalCodegenAPI
  private void initMoveTo(MoveTo_xjal<T> moveTo_xjalBlock, TableInput _table) {
  }

  /**
   * onEnter runs on arrival, before the agent moves on to delayForRouteCalculation, so its route
   * exists before any later block reads it.
   */
  protected PlainTransfer<T> createEnter() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public void onEnter(T agent) {
        onEnterTransfer(this, agent);
      }
    };
  }

  private void configureEnter(PlainTransfer<T> plainTransferBlock, TableInput _table) {
  }

  @MireMexInternalCodegenAPI
  private void initEnter(PlainTransfer<T> plainTransferBlock, TableInput _table) {
  }

  /**
   * Every command block's out feeds this block, so the route moves on once for each command that
   * finishes.
   */
  protected PlainTransfer<T> createSwitchCommand() {
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public void onEnter(T agent) {
        finishRoute(this, agent);
      }
    };
  }

  private void configureSwitchCommand(PlainTransfer<T> plainTransferBlock, TableInput _table) {
  }

  @MireMexInternalCodegenAPI
  private void initSwitchCommand(PlainTransfer<T> plainTransferBlock, TableInput _table) {
  }

  /**
   * No callbacks are overridden here; agents are inserted only by reroute calling take.
   */
  protected Enter<T> createRecalculateRouteEnter() {
    return new Enter<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
    };
  }

  private void configureRecalculateRouteEnter(Enter<T> enterBlock, TableInput _table) {
    enterBlock.locationType = enterBlock._locationType_DefaultValue_xjal();
    enterBlock.locationXYZInNetwork = enterBlock._locationXYZInNetwork_DefaultValue_xjal();
    enterBlock.addToCustomPopulation = enterBlock._addToCustomPopulation_DefaultValue_xjal();
    enterBlock.pushProtocol = enterBlock._pushProtocol_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void initRecalculateRouteEnter(Enter<T> enterBlock, TableInput _table) {
  }

  /**
   * All three lift parameters are read from the same LiftCommandData. onEnter and onExit register
   * the command with AgentCommands and then drop it again.
   */
  protected InternalFlowchart_xjal<T> createLift() {
    return new InternalFlowchart_xjal<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public Lift lift(T agent) {
        return liftOf(this, agent);
      }

      @Override
      public LiftPortImpl sourceLiftPort(T agent) {
        return sourceLiftPortOf(this, agent);
      }

      @Override
      public LiftPortImpl targetLiftPort(T agent) {
        return targetLiftPortOf(this, agent);
      }

      @Override
      public void onEnter(T agent) {
        onLiftEnter(this, agent);
      }

      @Override
      public void onExit(T agent) {
        onLiftExit(this, agent);
      }

      @Override
      public void onRemove(T agent) {
        onLiftRemove(this, agent);
      }
    };
  }

  private void configureLift(InternalFlowchart_xjal<T> internalFlowchartBlock, TableInput _table) {
    internalFlowchartBlock.type = InternalFlowchart_xjal.LIFT;
  }

  @MireMexInternalCodegenAPI
  private void initLift(InternalFlowchart_xjal<T> internalFlowchartBlock, TableInput _table) {
  }

  protected SelectOutputOut<Agent> createLiftAction() {
    return new SelectOutputOut<Agent>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public void onExit(Agent agent) {
        logLiftAction(this, agent);
      }
    };
  }

  private void configureLiftAction(SelectOutputOut<Agent> selectOutputOutBlock, TableInput _table) {
    selectOutputOutBlock.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setLiftActionSpeed(SelectOutputOut<Agent> selectOutputOutBlock, TableInput _table) {
    selectOutputOutBlock.setSpeed(10.0d, MPS);
  }

  /**
   * Removal from this delay, as from the other inner blocks, ends in the public onRemove callback.
   */
  protected Delay<T> createDelayForRouteCalculation() {
    return new Delay<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public double delayTime(T agent) {
        return routeCalculationDelayOf(this, agent);
      }

      @MireMexInternalCodegenAPI
      @Override
      public TimeUnits getUnitsForCodeOf_delayTime() {
        return SECOND;
      }

      @Override
      public void onRemove(T agent) {
        onRouteDelayRemove(this, agent);
      }
    };
  }

  private void configureRouteDelay(Delay<T> delayBlock, TableInput _table) {
    delayBlock.type = delayBlock._type_DefaultValue_xjal();
    delayBlock.capacity = delayBlock._capacity_DefaultValue_xjal();
    delayBlock.maximumCapacity = true;
    delayBlock.entityLocation = delayBlock._entityLocation_DefaultValue_xjal();
    delayBlock.pushProtocol = delayBlock._pushProtocol_DefaultValue_xjal();
    delayBlock.restoreEntityLocationOnExit = delayBlock._restoreEntityLocationOnExit_DefaultValue_xjal();
    delayBlock.forceStatisticsCollection = delayBlock._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setRouteDelaySpeed(Delay<T> delayBlock, TableInput _table) {
    delayBlock.setSpeed(10.0d, MPS);
  }

  /**
   * This branch is taken when the route state has its recalculate flag set; the replanning itself
   * happens in the exit callback.
   */
  protected SelectOutputOut<T> createRecalculateRouteAction() {
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      @Override
      public void onExit(T agent) {
        logRecalculateRouteAction(this, agent);
      }
    };
  }

  private void configureRecalculateRouteAction(SelectOutputOut<T> selectOutputOutBlock,
      TableInput _table) {
    selectOutputOutBlock.selectOutputIn = selectNextAction;
  }

  @MireMexInternalCodegenAPI
  private void setRecalculateRouteActionSpeed(SelectOutputOut<T> selectOutputOutBlock,
      TableInput _table) {
    selectOutputOutBlock.setSpeed(10.0d, MPS);
  }

  /**
   * The cast assumes that a TRANSPORTER_PATH_MOVE_TO command is an OffsetPathHolder, and
   * nextOutputFor sends the agent here only for that type.
   */
  private LocationPathOffset pathMoveToTargetOf(TransporterPathMoveTo_xjal<T> block, T agent) {
    return ((OffsetPathHolder) routes.get(agent).getCurrentCommand()).getLocation();
  }

  /**
   * Reports the finished path move to the agent's route tracker with the same holder object.
   * switchComand then moves the route on.
   */
  private void onPathMoveToExit(TransporterPathMoveTo_xjal<T> block, T agent) {
    OffsetPathHolder holder = (OffsetPathHolder) routes.get(agent).getCurrentCommand();

    TransporterExtension.ext(agent).getRouteTracker().pathMoveFinished(agent, holder);
  }

  /**
   * Removal from pathMoveTo is passed on to the public onRemove callback, as the other remove
   * handlers in this class do.
   */
  private void onPathMoveToRemove(TransporterPathMoveTo_xjal<T> block, T agent) {
    onRemove(agent);
  }

  private SelectOutputOut selectNextChoice(SelectOutputIn<T> block, T agent) {
    return nextOutputFor(agent);
  }

  private void logMoveToAction(SelectOutputOut<Agent> block, Agent agent) {
    MHLLogger.debug(TransporterSendTo_xjal.class, this, "Move to action {item=%s}", agent);
  }

  private void logPathMoveToAction(SelectOutputOut<Agent> block, Agent agent) {
    MHLLogger.debug(TransporterSendTo_xjal.class, this, "Path move to action {item=%s}", agent);
  }

  /**
   * Clears the route before calling onExit. By the time the user callback runs, the tracker has
   * been told the route finished and the agent's routes entry is gone.
   */
  private void logExitAction(SelectOutputOut<T> block, T agent) {
    MHLLogger.debug(TransporterSendTo_xjal.class, this, "Exit action {item=%s}", agent);
    clearRoute(agent);
    onExit(agent);
  }

  /**
   * Zero seconds, so wa1 adds no model time.
   */
  private double computeDelayTime(Delay<T> block, T agent) {
    return 0.0D;
  }

  private void onDelayRemove(Delay<T> block, T agent) {
    onRemove(agent);
  }

  /**
   * The cast assumes that a TRANSPORTER_TRANSFER command is a TransferRouteData.
   */
  private ILocation transferTargetOf(TransporterTransfer_xjal<Agent> block, Agent agent) {
    TransferRouteData data = (TransferRouteData) routes.get(agent).getCurrentCommand();

    return data.target;
  }

  private void logTransferAction(SelectOutputOut<Agent> block, Agent agent) {
    MHLLogger.debug(TransporterSendTo_xjal.class, this, "Tarnsfer action {item=%s}", agent);
  }

  private void logNodeTransferAction(SelectOutputOut<Agent> block, Agent agent) {
    MHLLogger.debug(TransporterSendTo_xjal.class, this, "Node transfer action {item=%s}", agent);
  }

  /**
   * The node, source and target are read from the same AgentMovement command, which is looked up
   * afresh on each call.
   */
  private Node nodeOf(InternalFlowchart_xjal<T> block, T agent) {
    AgentMovement agentMovement = (AgentMovement) routes.get(agent).getCurrentCommand();

    return agentMovement.node;
  }

  private LocationPathOffset sourcePathOffsetOf(InternalFlowchart_xjal<T> block, T agent) {
    AgentMovement agentMovement = (AgentMovement) routes.get(agent).getCurrentCommand();

    return agentMovement.source;
  }

  private LocationPathOffset targetPathOffsetOf(InternalFlowchart_xjal<T> block, T agent) {
    AgentMovement agentMovement = (AgentMovement) routes.get(agent).getCurrentCommand();

    return agentMovement.target;
  }

  /**
   * Works like onPathMoveToExit but for node transfers: it reports the finished movement to the
   * route tracker.
   */
  private void onNodeTransferExit(InternalFlowchart_xjal<T> block, T agent) {
    AgentMovement agentMovement = (AgentMovement) routes.get(agent).getCurrentCommand();
    TransporterExtension.ext(agent).getRouteTracker().nodeTransferFinished(agent, agentMovement);
  }

  private void onNodeTransferRemove(InternalFlowchart_xjal<T> block, T agent) {
    onRemove(agent);
  }

  /**
   * Builds a PlainMovement from the agent's position at the moment moveTo asks, in the agent's own
   * space, to the command's target.
   */
  private IMovement movementOf(MoveTo_xjal<T> block, T agent) {
    MoveRouteData data = (MoveRouteData) routes.get(agent).getCurrentCommand();

    return new PlainMovement(agent.getSpace(), agent.getXYZ(), data.target);
  }

  /**
   * Current speed, maximum speed and accelerations come from the agent's extension at call time,
   * in MPS or MPS_SQ.
   */
  private double currentSpeedOf(MoveTo_xjal<T> block, T agent) {
    return TransporterExtension.ext(agent).getSpeed(MPS);
  }

  private double maxSpeedOf(MoveTo_xjal<T> block, T agent) {
    return TransporterExtension.ext(agent).getMaximumSpeed(MPS);
  }

  private double accelerationOf(MoveTo_xjal<T> block, T agent) {
    return TransporterExtension.ext(agent).getAcceleration(MPS_SQ);
  }

  private double decelerationOf(MoveTo_xjal<T> block, T agent) {
    return TransporterExtension.ext(agent).getDeceleration(MPS_SQ);
  }

  /**
   * Registers the command with the agent's AgentCommands while the move runs. onMoveToExit removes
   * the same object, and remove does the same if the agent is pulled out.
   */
  private void onMoveToEnter(MoveTo_xjal<T> block, T agent) {
    MoveRouteData data = (MoveRouteData) routes.get(agent).getCurrentCommand();
    AgentCommands.of(agent).add(data);
  }

  private void onMoveToExit(MoveTo_xjal<T> block, T agent) {
    MoveRouteData data = (MoveRouteData) routes.get(agent).getCurrentCommand();
    AgentCommands.of(agent).remove(data);
  }

  private void onMoveToRemove(MoveTo_xjal<T> block, T agent) {
    onRemove(agent);
  }

  /**
   * The user onEnter runs first. startRoute(agent, null) then plans a route to
   * targetLocation(agent), and an unreachable target throws here, while the agent is entering.
   */
  private void onEnterTransfer(PlainTransfer<T> block, T agent) {
    onEnter(agent);
    startRoute(agent, null);
  }

  /**
   * Calls nextCommand on the agent's route state. If no current command is left afterwards,
   * nextOutputFor sends the agent to exitAction on its next pass.
   */
  private void finishRoute(PlainTransfer<T> block, T agent) {
    routes.get(agent).nextCommand();
  }

  private Lift liftOf(InternalFlowchart_xjal<T> block, T agent) {
    LiftCommandData data = (LiftCommandData) routes.get(agent).getCurrentCommand();

    return data.lift;
  }

  private LiftPortImpl sourceLiftPortOf(InternalFlowchart_xjal<T> block, T agent) {
    LiftCommandData data = (LiftCommandData) routes.get(agent).getCurrentCommand();

    return data.sourcePort;
  }

  private LiftPortImpl targetLiftPortOf(InternalFlowchart_xjal<T> block, T agent) {
    LiftCommandData data = (LiftCommandData) routes.get(agent).getCurrentCommand();

    return data.targetPort;
  }

  /**
   * Same registration as onMoveToEnter, keyed by the current LiftCommandData.
   */
  private void onLiftEnter(InternalFlowchart_xjal<T> block, T agent) {
    LiftCommandData data = (LiftCommandData) routes.get(agent).getCurrentCommand();
    AgentCommands.of(agent).add(data);
  }

  private void onLiftExit(InternalFlowchart_xjal<T> block, T agent) {
    LiftCommandData data = (LiftCommandData) routes.get(agent).getCurrentCommand();
    AgentCommands.of(agent).remove(data);
  }

  private void onLiftRemove(InternalFlowchart_xjal<T> block, T agent) {
    onRemove(agent);
  }

  private void logLiftAction(SelectOutputOut<Agent> block, Agent agent) {
    MHLLogger.debug(TransporterSendTo_xjal.class, this, "Lift action {item=%s}", agent);
  }

  /**
   * Asks the agent's fleet for the route-calculation delay, in seconds.
   */
  private double routeCalculationDelayOf(Delay<T> block, T agent) {
    return TransporterExtension.ext(agent).getFleet().delayForRouteCalculation(agent, SECOND);
  }

  private void onRouteDelayRemove(Delay<T> block, T agent) {
    onRemove(agent);
  }

  /**
   * Runs as the agent leaves the recalculate branch. The old state is read before clearRoute drops
   * it, because its location is the new target. A null location, as set by cancelRoute, makes
   * planning fall back to targetLocation(agent). The new RouteState starts with recalculate false,
   * so the next selection follows the new route.
   */
  private void logRecalculateRouteAction(SelectOutputOut<T> block, T agent) {
    MHLLogger.debug(TransporterSendTo_xjal.class, this, "Recalculate route action {item=%s}", agent);

    RouteState currentState = routes.get(agent);
    clearRoute(agent);
    startRoute(agent, currentState.location);
  }

  /**
   * Plans and logs the route, then stores it in routes before the tracker is told, and adds it to
   * AgentCommands so that clearRoute can undo both. put overwrites any earlier entry for the
   * agent, which is why each replanning path runs clearRoute first.
   */
  private void startRoute(T agent, ILocation targetLocation) {
    Route routeData2 = planRoute(agent, targetLocation);

    MHLLogger.debug(TransporterSendTo_xjal.class, this, "Route {item=%s, route=%s}", agent, routeData2);

    // A null route is logged before this throws, so the debug log shows the failed attempt.
    if (routeData2 == null) {
      throw new RuntimeException("Path not found");
    }

    RouteState currentState = new RouteState(agent, routeData2);
    routes.put(agent, currentState);

    TransporterExtension ext = TransporterExtension.ext(agent);
    AgentCommands.of(agent).add(currentState);
    ext.getRouteTracker().routeStarted(agent, currentState);
  }

  /**
   * Does nothing when the agent has no entry, so a second call is harmless. Otherwise it undoes
   * what startRoute registered and tells the tracker the route finished.
   */
  private void clearRoute(Agent agent) {
    BaseRoute currentState = routes.remove(agent);
    if (currentState != null) {
      TransporterExtension ext = TransporterExtension.ext(agent);
      AgentCommands.of(agent).remove(currentState);
      ext.getRouteTracker().routeFinished(agent, currentState);
    }
  }

  /**
   * The route starts from the transporter's current location as reported by its extension; a
   * transporter without one cannot be routed.
   */
  private ILocation currentLocationOf(T agent) {
    TransporterExtension ext = TransporterExtension.ext(agent);
    ILocation currentLocation = ext.getCurrentLocation();
    if (currentLocation == null) {
      throw new RuntimeException("Incorrect source location");
    }

    return currentLocation;
  }

  /**
   * Only path offsets, nodes and attractors are accepted. A null returned by targetLocation throws
   * NullPointerException at the first getType call.
   */
  private ILocation targetLocationOf(T agent) {
    ILocation dest = targetLocation(agent);

    if (dest.getType() != LocationType.LOCATION_PATH_OFFSET && dest.getType() != LocationType.LOCATION_NODE
        && dest.getType() != LocationType.LOCATION_ATTRACTOR) {
      throw new RuntimeException("Incorrect target location");
    }

    return dest;
  }

  /**
   * recalculate is checked before anything else, so a redirect takes effect even when the route
   * has no command left. Otherwise a null command means the route is finished.
   */
  private SelectOutputOut nextOutputFor(T agent) {
    RouteState currentState = routes.get(agent);
    ICommand c = currentState.getCurrentCommand();
    if (currentState.recalculate) {
      return recalculateRouteAction;
    } else if (c == null) {
      // end of route
      return exitAction;
    }

    // Each command type maps to one branch, and that branch's block casts the command to the class
    // it expects for the type. Any other type throws.
    switch (c.getType()) {
      case TRANSPORTER_PATH_MOVE_TO:
        return pathMoveToAction;

      case TRANSPORTER_PLAIN_MOVE_TO:
        return moveToAction;

      case TRANSPORTER_TRANSFER:
        return transferAction;

      case TRANSPORTER_NODE_TRANSFER:
        return nodeTransferAction;

      case LIFT:
        return liftAction;

      default:
        throw new RuntimeException();
    }
  }

  /**
   * Returns null when the agent has no route here. Otherwise it looks for the agent first in the
   * two delays, then in the block matching its current command. It then clears the route and
   * returns the agent.
   */
  @MireMexInternalAPI
  public Agent remove(Agent agent, FlowchartBlock originator) {
    BaseRoute currentState = routes.get(agent);
    if (currentState == null) {
      return null;
    }

    // The delays are checked first because an agent waiting in one is not inside any command
    // block, even though its route still has a current command.
    if (delayForRouteCalculation.remove(agent, originator) != null) {
      clearRoute(agent);

      return agent;
    }

    if (wa1.remove(agent, originator) != null) {
      clearRoute(agent);

      return agent;
    }

    // Each case repeats the bookkeeping of that block's exit callback: path moves and node
    // transfers notify the route tracker, while plain moves and lifts detach the command. The case
    // throws if the matching block does not release the agent.
    ICommand c = currentState.getCurrentCommand();
    switch (c.getType()) {
      case TRANSPORTER_PATH_MOVE_TO: {
        if (pathMoveTo.remove(agent, originator) == null) {
          throw new RuntimeException();
        }

        TransporterExtension.ext(agent).getRouteTracker().pathMoveFinished(agent, (OffsetPathHolder) c);
        break;
      }

      case TRANSPORTER_PLAIN_MOVE_TO: {
        if (moveTo.remove(agent, originator) == null) {
          throw new RuntimeException();
        }

        AgentCommands.of(agent).remove(c);
        break;
      }

      case TRANSPORTER_NODE_TRANSFER: {
        if (nodeTransfer.remove(agent, originator) == null) {
          throw new RuntimeException();
        }

        TransporterExtension.ext(agent).getRouteTracker().nodeTransferFinished(agent, (AgentMovement) c);
        break;
      }

      case LIFT: {
        if (lift.remove(agent, originator) == null) {
          throw new RuntimeException();
        }

        // Same detach as onLiftExit, keyed by the same command object.
        AgentCommands.of(agent).remove(c);
        break;
      }
    }

    // Runs after the switch for any command type, including a type with no case above.
    clearRoute(agent);

    return agent;
  }

  /**
   * Called from RouteState.redirect. During a lift it returns at once and leaves the recalculate
   * flag set. After the lift, switchComand and wa1 bring the agent to selectNextAction, which then
   * picks recalculateRouteAction. Otherwise the agent is pulled out, replanned to the saved
   * location and reinserted through recalculateRouteEnter.
   */
  void reroute(T agent) {
    RouteState currentState = routes.get(agent);
    if (currentState == null) {
      return;
    }

    if (currentState.getCurrentCommand().getType() == ICommand.CommandType.LIFT) {
      return;
    }

    // currentState was read before this call clears the routes entry, so its location is still
    // available to startRoute.
    remove(agent);
    startRoute(agent, currentState.location);
    // From recalculateRouteEnter the agent passes delayForRouteCalculation and wa1 and then
    // returns to selectNextAction under the new route.
    recalculateRouteEnter.take(agent);
  }

  // Shifts the end of the last path movement by the cargo offset so that the cargo stops at the target.
  private Route adjustRoute(T agent, Route routeData2) {
    // A missing route stays missing, so startRoute still reports Path not found.
    if (routeData2 == null) {
      return null;
    }

    ILocation target = routeData2.getTarget();
    // Only path-offset targets are adjusted; node and attractor targets return the route
    // unchanged.
    if (target.getType() == LocationType.LOCATION_PATH_OFFSET) {
      ILocation source = routeData2.getSource();
      LocationPathOffset pathOffset = (LocationPathOffset) target;

      // The movement list is copied before its last element is removed, so the list inside the
      // found route is not modified. The list must end in a PathMovement; an empty list makes
      // remove(-1) throw.
      List movements = new ArrayList<>(routeData2.getRouteData().getMovements());
      PathMovement lastMovement = (PathMovement) movements.remove(movements.size() - 1);

      TransporterExtension ext = TransporterExtension.ext(agent);

      double length = lastMovement.getPath().length(METER);

      // The offset is minus half the agent's length when there is no cargo position, and otherwise
      // cargoPosition.x minus half the length. For a 2 m agent the offset is -1 without a cargo
      // position, and 0.5 with a cargoPosition.x of 1.5.
      double offset;
      // cargo offset
      if (ext.getCargoPosition() == null) {
        offset = -agent.getLength(METER) * 0.5d;
      } else {
        offset = (ext.getCargoPosition().x - agent.getLength(METER) * 0.5d);
      }

      double targetOffset = lastMovement.getTargetOffset(METER);
      double sourceOffset = lastMovement.getSourceOffset(METER);
      double adjustedOffset;
      // For a forward move (source offset not past target), the end becomes target minus offset,
      // clamped between the source offset and the path length. With source 3, target 10, path
      // length 12 and offset -1, the end is 11. With target 11.5 it would be 12.5, so it is
      // clamped to 12.
      if (lastMovement.getSourceOffset(METER) <= lastMovement.getTargetOffset(METER)) {
        adjustedOffset = targetOffset - offset;
        if (adjustedOffset < sourceOffset) {
          adjustedOffset = sourceOffset;
        }
        if (adjustedOffset > length) {
          adjustedOffset = length;
        }
      } else {
        // For a backward move, the end becomes target plus offset, clamped between 0 and the
        // source offset. With source 10, target 3 and offset -1, the end is 2; with offset 0.5 it
        // is 3.5.
        adjustedOffset = targetOffset + offset;
        if (adjustedOffset > sourceOffset) {
          adjustedOffset = sourceOffset;
        }
        if (adjustedOffset < 0) {
          adjustedOffset = 0;
        }
      }

      // The new destination keeps the original path and movement direction but uses the adjusted
      // offset. The last movement is re-added from its source offset to the same adjusted offset
      // in meters, so the route's target and its final movement agree.
      LocationPathOffset dest = new LocationPathOffset(pathOffset.getPath(), adjustedOffset, pathOffset.getMovementDirection());
      RouteData data = new RouteData(movements);
      data.addPathMovement(lastMovement.getPath(), sourceOffset, adjustedOffset, METER);

      return new Route(source, dest, data);
    }

    return routeData2;
  }

  /**
   * The source is the agent's present location. The target is the one passed in, or
   * targetLocation(agent) when none is given, which happens on first entry and after cancelRoute.
   */
  private Route planRoute(T agent, ILocation targetLocation) {
    TransporterExtension.ext(agent).getFleet();
    ILocation dest;
    ILocation src = currentLocationOf(agent);
    if (targetLocation == null) {
      dest = targetLocationOf(agent);
    } else {
      dest = targetLocation;
    }

    // The route is found by the settings' transporter control and then shifted by adjustRoute.
    Route route = getSettings().getTransporterControl().findRoute(agent, src, dest);

    return adjustRoute(agent, route);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
    return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
  }

  /**
   * Each call returns a new array, used as point coordinates by the polylines in createShapes.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] pathPointsA() {
    return new double[] { 0, 4, 0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] pathPointsB() {
    return new double[] { 0, 4, 8 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] pathPointsC() {
    return new double[] { 0, 0, 0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] clawPointsA() {
    return new double[] { 0, 0, 10, 10 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] clawPointsB() {
    return new double[] { 0, 4, 4, 0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] clawPointsC() {
    return new double[] { 0, 0, 0, 0 };
  }

  /**
   * level1 gets no elements of its own.
   */
  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    level1.addAll(new LevelElement[0]);
  }

  @Override
  public Level[] getLevels() {
    return levels;
  }

  /**
   * bodyRectangle goes directly into the icon, and the other shapes are grouped by
   * createShapeGroup. That method runs later, in doCreate, so these shapes must exist by then.
   */
  @MireMexInternalCodegenAPI
  private void createShapes() {
    bodyRectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 430.000000, -715.000000, 0, 0, null, UtilitiesColor.purple, 40.000000, 30.000000, 10.000000, 1, LINE_STYLE_SOLID);
    bodyOval = new ShapeOval(SHAPE_DRAW_2D, true, -4.000000, 6.000000, 0, 0, null, UtilitiesColor.white, 2.000000, 2.000000, 10.000000, 1, LINE_STYLE_SOLID);
    bodyLine = new ShapeLine(SHAPE_DRAW_2D, true, 1, -1, 0, UtilitiesColor.white, 8.000000, 0, 0, 2, 10, LINE_STYLE_SOLID);
    bodyPolyLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 9.000000, -5.000000, 0, UtilitiesColor.white, null, 3, pathPointsA(), pathPointsB(), pathPointsC(), false, 10.000000, 2, LINE_STYLE_SOLID);
    wheelOval = new ShapeOval(SHAPE_DRAW_2D, true, -11.500000, -6.500000, 0, 0, null, UtilitiesColor.white, 2.000000, 2.000000, 10.000000, 1, LINE_STYLE_SOLID);
    armArc = new ShapeArc(SHAPE_DRAW_2D, true, -11.500000, -6.500000, 0, 0, UtilitiesColor.white, null, 5.000000, 5.000000, 10.000000, 0, 3.141592653589793, 1.5707963267948966, 2, LINE_STYLE_SOLID);
    armArc2 = new ShapeArc(SHAPE_DRAW_2D, true, -11.500000, -6.500000, 0, 0, UtilitiesColor.white, null, 8.000000, 8.000000, 10.000000, 0, 3.141592653589793, 1.5707963267948966, 2, LINE_STYLE_SOLID);
    clawPolyLine = new ShapePolyLine(SHAPE_DRAW_2D, true, -12.000000, -2.000000, 0, UtilitiesColor.white, null, 4, clawPointsA(), clawPointsB(), clawPointsC(), false, 10.000000, 2, LINE_STYLE_SOLID);
    clawOval = new ShapeOval(SHAPE_DRAW_2D, true, -10.000000, 6.000000, 0, 0, null, UtilitiesColor.white, 2.000000, 2.000000, 10.000000, 1, LINE_STYLE_SOLID);
  }

  @MireMexInternalCodegenAPI
  private void createShapeGroup() {
    // The group belongs to this block and holds every shape from createShapes except
    // bodyRectangle.
    shapeGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 452.000000, -698.000000, 0, 0, 
      bodyOval, 
      bodyLine, 
      bodyPolyLine, 
      wheelOval, 
      armArc, 
      armArc2, 
      clawPolyLine, 
      clawOval
    );
  }

  /**
   * level1 is appended after the superclass levels. The shapes are created here, during
   * construction, so that doCreate can group them.
   */
  private void createLevels() {
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
    levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1});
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
    if (port == in) return "in";
    if (port == out) return "out";
    return super.getNameOf(port);
  }

  /**
   * Builds every inner block during construction, so the configure methods in doCreate find their
   * cross-links already created.
   */
  public TransporterSendTo_xjal(Engine engine, Agent owner, AgentList<? extends TransporterSendTo_xjal> ownerPopulation) {
    super(engine, owner, ownerPopulation);
    createBaseStructure();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    
    initRetrieveAndStore();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    createBaseStructure();
  }

  /**
   * Only creates the inner block objects, the levels and the shapes, then resolves retrieve and
   * store from the current owner. Configuration and port wiring happen later, in doCreate.
   */
  @MireMexInternalCodegenAPI
  private void createBaseStructure() {
    pathMoveTo = createPathMoveTo();
    selectNextAction = createSelectNextAction();
    moveToAction = createMoveToAction();
    pathMoveToAction = createPathMoveToAction();
    exitAction = createExitAction();
    wa1 = createDelay();
    transfer = createTransfer();
    transferAction = createTransferAction();
    nodeTransferAction = createNodeTransferAction();
    nodeTransfer = createNodeTransfer();
    moveTo = createMoveTo();
    enter = createEnter();
    switchComand = createSwitchCommand();
    recalculateRouteEnter = createRecalculateRouteEnter();
    lift = createLift();
    liftAction = createLiftAction();
    delayForRouteCalculation = createDelayForRouteCalculation();
    recalculateRouteAction = createRecalculateRouteAction();
    createLevels();
    
    initRetrieveAndStore();
  }

  @MireMexInternalCodegenAPI
  private void initRetrieveAndStore() {
    retrieve = get_Retrieve();
    store = get_Store();
  }

  /**
   * Leaves the inner blocks unset; instantiateBaseStructure_xjal creates them.
   */
  public TransporterSendTo_xjal() {
  }

  @MireMexInternalCodegenAPI
  private void initPresentation() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    initPresentation();
    setupPlainVariablesImpl();
    createShapeGroup();
    addLevelElements();
    level1.initialize();
    presentation.initialize_xjal(false, false, 
      level1);
    initPresentation();
    // The icon is built from bodyRectangle and shapeGroup, so createShapes and createShapeGroup
    // must have run before this point.
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.TransporterSendTo_xjal.icon", "modelElementDescriptors"), true, true, 
      bodyRectangle, 
      shapeGroup);
    icon.setIconOffsets(430.000000, -710.000000);
    
    // Each inner block is configured, given its speed or init step, and created as embedded before
    // any port is connected. Each branch's link to selectNextAction is set during this pass.
    configurePathMoveTo(pathMoveTo, null);
    initPathMoveTo(pathMoveTo, null);
    pathMoveTo.createAsEmbedded();
    configureSelectNextAction(selectNextAction, null);
    setSelectNextActionSpeed(selectNextAction, null);
    selectNextAction.createAsEmbedded();
    configureMoveToAction(moveToAction, null);
    setMoveToActionSpeed(moveToAction, null);
    moveToAction.createAsEmbedded();
    configurePathMoveToAction(pathMoveToAction, null);
    setPathMoveToActionSpeed(pathMoveToAction, null);
    pathMoveToAction.createAsEmbedded();
    configureExitAction(exitAction, null);
    setExitActionSpeed(exitAction, null);
    exitAction.createAsEmbedded();
    configureDelay(wa1, null);
    setDelaySpeed(wa1, null);
    wa1.createAsEmbedded();
    configureTransfer(transfer, null);
    initTransfer(transfer, null);
    transfer.createAsEmbedded();
    configureTransferAction(transferAction, null);
    setTransferActionSpeed(transferAction, null);
    transferAction.createAsEmbedded();
    configureNodeTransferAction(nodeTransferAction, null);
    setNodeTransferActionSpeed(nodeTransferAction, null);
    nodeTransferAction.createAsEmbedded();
    configureNodeTransfer(nodeTransfer, null);
    initNodeTransfer(nodeTransfer, null);
    nodeTransfer.createAsEmbedded();
    configureMoveTo(moveTo, null);
    initMoveTo(moveTo, null);
    moveTo.createAsEmbedded();
    configureEnter(enter, null);
    initEnter(enter, null);
    enter.createAsEmbedded();
    configureSwitchCommand(switchComand, null);
    initSwitchCommand(switchComand, null);
    switchComand.createAsEmbedded();
    configureRecalculateRouteEnter(recalculateRouteEnter, null);
    initRecalculateRouteEnter(recalculateRouteEnter, null);
    recalculateRouteEnter.createAsEmbedded();
    configureLift(lift, null);
    initLift(lift, null);
    lift.createAsEmbedded();
    configureLiftAction(liftAction, null);
    setLiftActionSpeed(liftAction, null);
    liftAction.createAsEmbedded();
    configureRouteDelay(delayForRouteCalculation, null);
    setRouteDelaySpeed(delayForRouteCalculation, null);
    delayForRouteCalculation.createAsEmbedded();
    configureRecalculateRouteAction(recalculateRouteAction, null);
    setRecalculateRouteActionSpeed(recalculateRouteAction, null);
    recalculateRouteAction.createAsEmbedded();
    // in leads to enter, which feeds delayForRouteCalculation, then wa1, then selectNextAction.
    // Each branch leads into its command block, and every command block's out goes to switchComand
    // and back to wa1. recalculateRouteAction and recalculateRouteEnter both return to
    // delayForRouteCalculation, and exitAction's out is mapped to out.
    pathMoveToAction.out.connect(pathMoveTo.in);
    out.map((Port) exitAction.out);
    wa1.out.connect((Port) selectNextAction.in);
    transferAction.out.connect(transfer.in);
    transfer.out.connect((Port) switchComand.in);
    nodeTransferAction.out.connect(nodeTransfer.in);
    nodeTransfer.out.connect((Port) switchComand.in);
    moveToAction.out.connect(moveTo.in);
    moveTo.out.connect((Port) switchComand.in);
    in.map((Port) enter.in);
    pathMoveTo.out.connect((Port) switchComand.in);
    switchComand.out.connect((Port) wa1.in);
    lift.out.connect((Port) switchComand.in);
    liftAction.out.connect(lift.in);
    enter.out.connect((Port) delayForRouteCalculation.in);
    recalculateRouteEnter.out.connect((Port) delayForRouteCalculation.in);
    delayForRouteCalculation.out.connect((Port) wa1.in);
    recalculateRouteAction.out.connect((Port) delayForRouteCalculation.in);
    // Initial conditions and afterCreate run only after all wiring is in place.
    setupInitialConditions_xjal(TransporterSendTo_xjal.class);
    
    afterCreate();
  }

  @MireMexInternalCodegenAPI
  private void afterCreate() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // The superclass starts first, then each inner block in the order it was created.
    super.doStart();
    pathMoveTo.startAsEmbedded();
    selectNextAction.startAsEmbedded();
    moveToAction.startAsEmbedded();
    pathMoveToAction.startAsEmbedded();
    exitAction.startAsEmbedded();
    wa1.startAsEmbedded();
    transfer.startAsEmbedded();
    transferAction.startAsEmbedded();
    nodeTransferAction.startAsEmbedded();
    nodeTransfer.startAsEmbedded();
    moveTo.startAsEmbedded();
    enter.startAsEmbedded();
    switchComand.startAsEmbedded();
    recalculateRouteEnter.startAsEmbedded();
    lift.startAsEmbedded();
    liftAction.startAsEmbedded();
    delayForRouteCalculation.startAsEmbedded();
    recalculateRouteAction.startAsEmbedded();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    setupPlainVariablesImpl();
  }

  @MireMexInternalCodegenAPI
  private void setupPlainVariablesImpl() {
  }

  /**
   * Returns the owner when it is a SeizeTransporter, otherwise the SeizeTransporter reached
   * through an owning ReleaseTransporter, otherwise null.
   */
  public SeizeTransporter get_SeizeTransporter() {
    Agent owner = getOwner();
    if (owner instanceof SeizeTransporter) return (SeizeTransporter) owner;
    ReleaseTransporter releaseTransporter = get_ReleaseTransporter();
    if (releaseTransporter != null) {
      SeizeTransporter seizeTransporter = releaseTransporter.get_SeizeTransporter();
      if (seizeTransporter != null) return seizeTransporter;
    }
    return null;
  }

  public ReleaseTransporter get_ReleaseTransporter() {
    Agent owner = getOwner();
    if (owner instanceof ReleaseTransporter) return (ReleaseTransporter) owner;
    return null;
  }

  /**
   * Tries the owner itself, then a route through a SeizeTransporter, then a route through a
   * ReleaseTransporter, and returns the first match.
   */
  public MoveByTransporter get_MoveByTransporter() {
    Agent owner = getOwner();
    if (owner instanceof MoveByTransporter) return (MoveByTransporter) owner;
    SeizeTransporter seizeTransporter = get_SeizeTransporter();
    if (seizeTransporter != null) {
      MoveByTransporter moveByTransporter = seizeTransporter.get_MoveByTransporter();
      if (moveByTransporter != null) return moveByTransporter;
    }
    ReleaseTransporter releaseTransporter = get_ReleaseTransporter();
    if (releaseTransporter != null) {
      MoveByTransporter moveByTransporter = releaseTransporter.get_MoveByTransporter();
      if (moveByTransporter != null) return moveByTransporter;
    }
    return null;
  }

  /**
   * Returns the first non-null Store found through the SeizeTransporter, the ReleaseTransporter
   * and the MoveByTransporter, in that order, or null if none of them has one.
   */
  public Store get_Store() {
    SeizeTransporter seizeTransporter = get_SeizeTransporter();
    if (seizeTransporter != null) {
      Store store = seizeTransporter.get_Store();
      if (store != null) return store;
    }
    ReleaseTransporter releaseTransporter = get_ReleaseTransporter();
    if (releaseTransporter != null) {
      Store store = releaseTransporter.get_Store();
      if (store != null) return store;
    }
    MoveByTransporter moveByTransporter = get_MoveByTransporter();
    if (moveByTransporter != null) {
      Store store = moveByTransporter.get_Store();
      if (store != null) return store;
    }
    return null;
  }

  /**
   * Uses the same search order as get_Store.
   */
  public Retrieve get_Retrieve() {
    SeizeTransporter seizeTransporter = get_SeizeTransporter();
    if (seizeTransporter != null) {
      Retrieve retrieve = seizeTransporter.get_Retrieve();
      if (retrieve != null) return retrieve;
    }
    ReleaseTransporter releaseTransporter = get_ReleaseTransporter();
    if (releaseTransporter != null) {
      Retrieve retrieve = releaseTransporter.get_Retrieve();
      if (retrieve != null) return retrieve;
    }
    MoveByTransporter moveByTransporter = get_MoveByTransporter();
    if (moveByTransporter != null) {
      Retrieve retrieve = moveByTransporter.get_Retrieve();
      if (retrieve != null) return retrieve;
    }
    return null;
  }

  /**
   * Returns list of embedded objects of this class.
   */
  @Override
  public List<Object> getEmbeddedObjects() {
    // Extends the superclass list in place, or starts a new LinkedList when the superclass returns
    // null.
    List<Object> _result = super.getEmbeddedObjects();
    if (_result == null) _result = new LinkedList<>();
    
    _result.add(pathMoveTo);
    _result.add(selectNextAction);
    _result.add(moveToAction);
    _result.add(pathMoveToAction);
    _result.add(exitAction);
    _result.add(wa1);
    _result.add(transfer);
    _result.add(transferAction);
    _result.add(nodeTransferAction);
    _result.add(nodeTransfer);
    _result.add(moveTo);
    _result.add(enter);
    _result.add(switchComand);
    _result.add(recalculateRouteEnter);
    _result.add(lift);
    _result.add(liftAction);
    _result.add(delayForRouteCalculation);
    _result.add(recalculateRouteAction);
    
    return _result;
  }

  @Override
  public AgentList<? extends TransporterSendTo_xjal> getPopulation() {
    return (AgentList<? extends TransporterSendTo_xjal>) super.getPopulation();
  }

  @Override
  public List<? extends TransporterSendTo_xjal> agentsInRange(double range) {
    return (List<? extends TransporterSendTo_xjal>) super.agentsInRange(range);
  }

  /**
   * Like each of its inner blocks, this block reports that it does not log to the database.
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(LoggingType type) {
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    // The ports and inner blocks are destroyed before the superclass.
    in.onDestroy();
    out.onDestroy();
    pathMoveTo.onDestroy();
    selectNextAction.onDestroy();
    moveToAction.onDestroy();
    pathMoveToAction.onDestroy();
    exitAction.onDestroy();
    wa1.onDestroy();
    transfer.onDestroy();
    transferAction.onDestroy();
    nodeTransferAction.onDestroy();
    nodeTransfer.onDestroy();
    moveTo.onDestroy();
    enter.onDestroy();
    switchComand.onDestroy();
    recalculateRouteEnter.onDestroy();
    lift.onDestroy();
    liftAction.onDestroy();
    delayForRouteCalculation.onDestroy();
    recalculateRouteAction.onDestroy();
    super.onDestroy();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doFinish() {
    // Unlike onDestroy, this method lets the superclass finish before the inner blocks.
    super.doFinish();
    pathMoveTo.doFinish();
    selectNextAction.doFinish();
    moveToAction.doFinish();
    pathMoveToAction.doFinish();
    exitAction.doFinish();
    wa1.doFinish();
    transfer.doFinish();
    transferAction.doFinish();
    nodeTransferAction.doFinish();
    nodeTransfer.doFinish();
    moveTo.doFinish();
    enter.doFinish();
    switchComand.doFinish();
    recalculateRouteEnter.doFinish();
    lift.doFinish();
    liftAction.doFinish();
    delayForRouteCalculation.doFinish();
    recalculateRouteAction.doFinish();
  }


  /**
   * Route state for one agent: the BaseRoute data plus a recalculate flag and the location to
   * replan to. A fresh state has recalculate false and location null.
   */
  class RouteState extends BaseRoute {
    boolean recalculate;
    ILocation location;

    RouteState(Agent agent, Route route) {
      super(agent, route);
    }

    /**
     * Cancelling is a redirect with no location, which replans to targetLocation(agent).
     */
    @Override
    void cancelRoute() {
      redirect(null);
    }

    @Override
    void redirect(ILocation newLocation) {
      // The flag and location are set before reroute is called. If reroute returns early during a
      // lift, nextOutputFor still sees the pending replan and later takes the location from this
      // state.
      recalculate = true;
      location = newLocation;

      reroute((T) getAgent());
    }
  }
}
