/*
 * Moves a transporter agent through free space to a target location, as a composite flowchart
 * block made of inner delay and select-output blocks. Each entering agent gets an AgentRoute in
 * the routes map. After a route-calculation delay the route is found and a RouteMovement command
 * is attached, then the agent loops through idle and selectProcess, which picks an exit, a replan,
 * a plain move, a level-gate crossing or a lift ride from the route's current movement. The move,
 * gate and restricted-area waits are manual delays, ended by stopDelay from movement callbacks or
 * from the zero-delay TryEnterToRestrictedAreaEvent. Most handlers read routes without a null
 * check, so an agent's entry must exist from entry until exit or removal.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.LevelGate;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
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
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.PortMovement;
import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.level_system.RestrictedAreaData;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * T is the transported agent type; every inner block is typed on T except liftProcess, which takes
 * plain Agent, so its callbacks look routes up by Agent.
 */
@SuppressWarnings("serial")
public class FreeSpaceSendTo_xjal<T extends Agent> extends MHLBlock_xjal {

	/**
	 * One AgentRoute per agent inside the block, keyed by the agent. handleEnter and putRoute add
	 * entries, and removeRoute deletes them on exit or removal. remove() uses containsKey to
	 * decide whether an agent belongs here at all. The field is transient, so it goes through the
	 * engine's custom serialization instead of default Java serialization.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<Agent, AgentRoute> routes = new LinkedHashMap<>();

	/**
	 * Built once per class from the class object and shared by all instances; getElementDesciptors
	 * returns this same map.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(
			FreeSpaceSendTo_xjal.class);

	/**
	 * No statecharts are declared in this block.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * ##[[Delay]] for transporter route calculation delay
	 **/
	public Delay<T> delayForRouteCalculation;

	/**
	 * Branch taken once the route's movement is finished; its out is mapped onto the block's out
	 * port, so leaving through it leaves the block.
	 */
	public SelectOutputOut<T> exitAction;

	/**
	 * Decision point fed by idle; its choice() delegates to selectExitOutput, which reads the
	 * agent's AgentRoute on every pass.
	 */
	public SelectOutputIn<T> selectProcess;

	/**
	 * Branch for a port movement between two level gates where the source's paired port is the
	 * target itself; feeds levelGateProcess.
	 */
	public SelectOutputOut<T> levelGateAction;

	/**
	 * Branch for a port movement between level gates whose paired ports are both lift ports; feeds
	 * liftProcess.
	 */
	public SelectOutputOut<T> liftAction;

	/**
	 * ##[[SelectOutput]] action for transporter move
	 **/
	public SelectOutputOut<T> moveAction;

	/**
	 * ##[[Delay]] for transporter move
	 **/
	public Delay<T> moveProcess;

	/**
	 * ##[[InternalFlowchart]] moves transporter between levels by lift
	 **/
	public InternalFlowchart_xjal<Agent> liftProcess;

	/**
	 * Pass-through stage that every loop crosses before selectProcess; getIdleDelayTime makes it
	 * last zero seconds.
	 */
	public Delay<T> idle;

	/**
	 * Branch taken when a replan was requested; it sends the agent back into
	 * delayForRouteCalculation under a fresh AgentRoute.
	 */
	public SelectOutputOut<T> recalculateRouteAction;

	/**
	 * ##[[PlainTransfer]] invisible enter transfer
	 **/
	public PlainTransfer<T> enter;

	/**
	 * ##Delay for level switching
	 **/
	public Delay<T> levelGateProcess;

	/**
	 * ##Delay while waiting for restricted area enter notification
	 **/
	public Delay<T> waitForRestrictedArea;

	/**
	 * Ids of the icon shapes, numbered consecutively from 2.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _rectangle = 2;

	@MireMexInternalCodegenAPI
	protected static final int _iconOval3 = 3;

	@MireMexInternalCodegenAPI
	protected static final int _iconLine5 = 4;

	@MireMexInternalCodegenAPI
	protected static final int _iconLine3 = 5;

	@MireMexInternalCodegenAPI
	protected static final int _oval = 6;

	@MireMexInternalCodegenAPI
	protected static final int _arc = 7;

	@MireMexInternalCodegenAPI
	protected static final int _arc1 = 8;

	@MireMexInternalCodegenAPI
	protected static final int _polyline = 9;

	@MireMexInternalCodegenAPI
	protected static final int _iconOval4 = 10;

	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 11;

	/**
	 * Next unused shape id, one above the largest id declared here (11).
	 */
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 12;

	/**
	 * Icon shapes are created in onBeforeInit; every one except rectangle is grouped into
	 * iconMnemonic by onInitDone.
	 */
	protected ShapeRectangle rectangle;

	protected ShapeOval iconOval3;

	protected ShapeLine iconLine5;

	protected ShapePolyLine iconLine3;

	protected ShapeOval oval;

	protected ShapeArc arc;

	protected ShapeArc arc1;

	protected ShapePolyLine polyline;

	protected ShapeOval iconOval4;

	protected ShapeGroup iconMnemonic;

	/**
	 * The block's only own level, appended after the levels inherited from the superclass.
	 */
	protected Level level1;

	/**
	 * super.getLevels() followed by level1, filled in initStructure and returned by getLevels.
	 */
	private Level levels[];

	/**
	 * Entry port, mapped onto enter.in in doCreate.
	 */
	public Port<Object, Object> in = new Port<>(this);

	/**
	 * Exit port, mapped onto exitAction.out in doCreate.
	 */
	public Port<Object, Object> out = new Port<>(this);

	/**
	 * Nearest Store found by get_Store. It is refreshed by resetPlainVariables when the structure
	 * is built and whenever the owner changes, and it is serialized as a reference.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Store store;

	/**
	 * Nearest Retrieve found by get_Retrieve, refreshed the same way as store.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Retrieve retrieve;

	/**
	 * The owner if it is a TransporterFleet, otherwise null; refreshed the same way as store.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient TransporterFleet transporterFleet;

	/**
	 * ##target location
	 **/
	public ILocation targetLocation(T item) {
		// Hook that gives the destination when a route has no explicit location. AgentRoute.start
		// and findRouteFor call it when their location is null, and the type of the returned value
		// drives the routing switch in findRouteFor.
		FreeSpaceSendTo_xjal self = this;
		return null;
	}

	/**
	 * Called when block accepts item
	 **/
	public void onEnter(T item) {
		// Runs from handleEnter right after the agent's AgentRoute is stored, so the route already
		// exists here.
		FreeSpaceSendTo_xjal self = this;
	}

	/**
	 * Called when item leaves block
	 **/
	public void onExit(T item) {
		// Runs from handleExit after the agent's route has been stopped and removed from routes.
		FreeSpaceSendTo_xjal self = this;
	}

	/**
	 * Called when item is removed from block
	 **/
	public void onRemove(T item) {
		// Called from the onRemove callbacks of delayForRouteCalculation, moveProcess, idle,
		// levelGateProcess and waitForRestrictedArea.
		FreeSpaceSendTo_xjal self = this;
	}

	/**
	 * Called when transporter reaches its target
	 **/
	public void onTargetReach(T item) {
		// Called from RouteMovement.onTargetReached, after moveProcess has been told to release
		// the agent.
		FreeSpaceSendTo_xjal self = this;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	/**
	 * Creates event that checks entrance to restricted area.
	 * 
	 * @param delayParams       parameters of event execution delay
	 * @param agent             agent, for which to carry out area entrance and
	 *                          prohibition check
	 */
	public TryEnterToRestrictedAreaEvent create_TryEnterToRestrictedAreaEvent(double delayParams, T agent) {
		// Delay is relative to the current model time, in the event's default units; the event
		// later runs on_TryEnterToRestrictedAreaEvent_xjal for agent.
		return new TryEnterToRestrictedAreaEvent(this, delayParams, agent);
	}

	/**
	 * Creates event that checks entrance to restricted area.
	 * 
	 * @param delayParams       parameters of event execution delay
	 * @param agent             agent, for which to carry out area entrance and
	 *                          prohibition check
	 */
	public TryEnterToRestrictedAreaEvent create_TryEnterToRestrictedAreaEvent(double delayParams, TimeUnits delayUnits,
			T agent) {
		// Same as the overload above, but delayParams is read in delayUnits.
		return new TryEnterToRestrictedAreaEvent(this, delayParams, delayUnits, agent);
	}

	@MireMexInternalAPI
	public TryEnterToRestrictedAreaEvent create_TryEnterToRestrictedAreaEvent_absoluteTime_xjal(double absoluteTime,
			T agent) {
		// absoluteTime is a model time rather than a delay; the true flag selects absolute
		// scheduling.
		return new TryEnterToRestrictedAreaEvent(this, absoluteTime, true, agent);
	}

	/**
	 * Executes event that checks entrance to restricted area.
	 */
	@MireMexInternalCodegenAPI
	public void on_TryEnterToRestrictedAreaEvent_xjal(T agent) {
		// Only agents still routed by this block are checked; an event that outlives its route
		// does nothing and leaves enterEvent untouched.
		AgentRoute route = routes.get(agent);
		if (route == null) {
			return;
		}
		// The nodes to check are the area nodes recorded for the agent in its removal info.
		AgentRemovalInfo removalInfo = AgentRemovalInfo.of(agent);

		// The agent is ready only if every node accepts it; with no nodes the loop never runs and
		// the agent counts as ready. Example: node A ready, node B not: the loop stops at B and
		// the agent keeps waiting.
		boolean isReady = true;
		for (AreaNode node : removalInfo.getAreaNodes()) {
			isReady = node.isReadyToEnter(agent);
			if (!isReady) {
				break;
			}
		}
		// The agent sits in at most one of these manual delays at a time: levelGateProcess after a
		// gate crossing, or waitForRestrictedArea after a lift ride. Both are stopped, so this one
		// handler serves both waits.
		if (isReady) {
			levelGateProcess.stopDelay(agent);
			waitForRestrictedArea.stopDelay(agent);
		}
		// Clearing the pending event lets requestAreaEntry schedule a new attempt if the agent was
		// still refused.
		route.enterEvent = null;
	}

	@Override
	public String getNameOf(Agent agent) {
		// Inner blocks are matched by identity; anything else falls through to the superclass.
		if (agent == delayForRouteCalculation) {
			return "delayForRouteCalculation";
		}
		if (agent == exitAction) {
			return "exitAction";
		}
		if (agent == selectProcess) {
			return "selectProcess";
		}
		if (agent == levelGateAction) {
			return "levelGateAction";
		}
		if (agent == liftAction) {
			return "liftAction";
		}
		if (agent == moveAction) {
			return "moveAction";
		}
		if (agent == moveProcess) {
			return "moveProcess";
		}
		if (agent == liftProcess) {
			return "liftProcess";
		}
		if (agent == idle) {
			return "idle";
		}
		if (agent == recalculateRouteAction) {
			return "recalculateRouteAction";
		}
		if (agent == enter) {
			return "enter";
		}
		if (agent == levelGateProcess) {
			return "levelGateProcess";
		}
		if (agent == waitForRestrictedArea) {
			return "waitForRestrictedArea";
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
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
		return super.getAnimationSettingsOf(population);
	}

	/**
	 * Route-calculation stage that every new or replanned AgentRoute passes. The route itself is
	 * computed only when the agent leaves, through finishRouteCalculation and AgentRoute.start.
	 */
	protected Delay<T> instantiate_delayForRouteCalculation_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public double delayTime(T item) {
				// Delay length comes from the agent's transporter fleet, in seconds, matching the
				// units declared just below.
				return routeCalculationDelay(this, item);
			}

			@Override
			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return TimeUnits.SECOND;
			}

			@Override
			public void onExit(T item) {
				finishRouteCalculation(this, item);
			}

			@Override
			public void onRemove(T item) {
				removeRouteCalculation(this, item);
			}
		};
	}

	/**
	 * Uses the block's own defaults except maximumCapacity, which is forced on as in every Delay
	 * here; the table argument is not read.
	 */
	private void configureRouteDelay(Delay<T> block, TableInput table) {
		block.type = block._type_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setRouteDelaySpeed(Delay<T> block, TableInput table) {
		block.setSpeed(10.0, MPS);
	}

	protected SelectOutputOut<T> instantiate_exitAction_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@Override
			public void onExit(T item) {
				handleExit(this, item);
			}
		};
	}

	private void configureExitAction(SelectOutputOut<T> block, TableInput table) {
		// All four SelectOutputOut branches name selectProcess as their SelectOutputIn, so its
		// choice() can return any one of them.
		block.selectOutputIn = selectProcess;
	}

	@MireMexInternalCodegenAPI
	private void resetExitActionConfig(SelectOutputOut<T> block, TableInput table) {
	}

	protected SelectOutputIn<T> instantiate_selectProcess_xjal() {
		return new SelectOutputIn<T>(getEngine(), this, null) {
			@Override
			public SelectOutputOut choice(T item) {
				return chooseOutput(this, item);
			}
		};
	}

	private void configureSelectProcess(SelectOutputIn<T> block, TableInput table) {
		// With conditionIsProbabilistic off, choice() picks the branch directly instead of by
		// probability.
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void resetSelectProcessConfig(SelectOutputIn<T> block, TableInput table) {
	}

	protected SelectOutputOut<T> instantiate_levelGateAction_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@Override
			public void onExit(T item) {
				logLevelGateAction(this, item);
			}
		};
	}

	private void configureLevelGateAction(SelectOutputOut<T> block, TableInput table) {
		block.selectOutputIn = selectProcess;
	}

	@MireMexInternalCodegenAPI
	private void resetLevelGateActionConfig(SelectOutputOut<T> block, TableInput table) {
	}

	protected SelectOutputOut<T> instantiate_liftAction_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@Override
			public void onExit(T item) {
				logLiftAction(this, item);
			}
		};
	}

	private void configureLiftAction(SelectOutputOut<T> block, TableInput table) {
		block.selectOutputIn = selectProcess;
	}

	@MireMexInternalCodegenAPI
	private void resetLiftActionConfig(SelectOutputOut<T> block, TableInput table) {
	}

	protected SelectOutputOut<T> instantiate_moveAction_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@Override
			public void onExit(T item) {
				logMoveAction(this, item);
			}
		};
	}

	private void configureMoveAction(SelectOutputOut<T> block, TableInput table) {
		block.selectOutputIn = selectProcess;
	}

	@MireMexInternalCodegenAPI
	private void resetMoveActionConfig(SelectOutputOut<T> block, TableInput table) {
	}

	/**
	 * Holds the agent while its RouteMovement moves it. As a MANUAL delay it has no timer and ends
	 * only through stopDelay, which onTargetReached, onMovementCompleted or updateRoute call.
	 */
	protected Delay<T> instantiate_moveProcess_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public void onRemove(T item) {
				removeMoveProcess(this, item);
			}
		};
	}

	private void configureMoveProcess(Delay<T> block, TableInput table) {
		block.type = Delay.MANUAL;
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void resetMoveProcessConfig(Delay<T> block, TableInput table) {
	}

	/**
	 * Lift ride for the current PortMovement. Every callback reads the agent's AgentRoute, so the
	 * route must stay in routes for the whole ride.
	 */
	protected InternalFlowchart_xjal<Agent> instantiate_liftProcess_xjal() {
		return new InternalFlowchart_xjal<Agent>(getEngine(), this, null) {
			@Override
			public Lift lift(Agent item) {
				return getLift(this, item);
			}

			@Override
			public LiftPortImpl sourceLiftPort(Agent item) {
				return getSourceLiftPort(this, item);
			}

			@Override
			public LiftPortImpl targetLiftPort(Agent item) {
				return getTargetLiftPort(this, item);
			}

			@Override
			public void onExit(Agent item) {
				exitLift(this, item);
			}
		};
	}

	private void configureLiftProcess(InternalFlowchart_xjal<Agent> block, TableInput table) {
		// LIFT selects the lift behaviour of the internal flowchart, which then uses the lift and
		// ports returned by the callbacks above.
		block.type = InternalFlowchart_xjal.LIFT;
	}

	@MireMexInternalCodegenAPI
	private void resetLiftProcessConfig(InternalFlowchart_xjal<Agent> block, TableInput table) {
	}

	/**
	 * Zero-length stage in front of selectProcess, reached from the route-calculation, move, gate
	 * and restricted-area stages.
	 */
	protected Delay<T> instantiate_idle_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			@Override
			public double delayTime(T item) {
				return getIdleDelayTime(this, item);
			}

			@Override
			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return TimeUnits.SECOND;
			}

			@Override
			public void onRemove(T item) {
				removeIdle(this, item);
			}
		};
	}

	private void configureIdle(Delay<T> block, TableInput table) {
		block.type = block._type_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void resetIdleConfig(Delay<T> block, TableInput table) {
	}

	/**
	 * Replan branch; its onExit swaps the agent's AgentRoute for a fresh one before the agent
	 * re-enters route calculation.
	 */
	protected SelectOutputOut<T> instantiate_recalculateRouteAction_xjal() {
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public void onExit(T item) {
				handleRecalculateRoute(this, item);
			}
		};
	}

	private void configureRecalculateRouteAction(SelectOutputOut<T> block, TableInput table) {
		block.selectOutputIn = selectProcess;
	}

	@MireMexInternalCodegenAPI
	private void setRecalculateRouteActionSpeed(SelectOutputOut<T> block, TableInput table) {
		block.setSpeed(10.0, MPS);
	}

	/**
	 * The only block behind the in port; its onEnter creates the AgentRoute before any other stage
	 * touches the agent.
	 */
	protected PlainTransfer<T> instantiate_enter_xjal() {
		return new PlainTransfer<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public void onEnter(T item) {
				handleEnter(this, item);
			}
		};
	}

	private void configureEnter(PlainTransfer<T> block, TableInput table) {
	}

	@MireMexInternalCodegenAPI
	private void resetEnterConfig(PlainTransfer<T> block, TableInput table) {
	}

	/**
	 * Manual wait at a level gate. On entry, beginLevelChange either ends the wait at once or asks
	 * the target level's restricted areas for entry. On exit, the agent is moved to the other
	 * level.
	 */
	protected Delay<T> instantiate_levelGateProcess_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			@Override
			public void onEnter(T item, double erlangIndex) {
				handleLevelGateEnter(this, item, erlangIndex);
			}

			@Override
			public void onExit(T item) {
				exitLevelGate(this, item);
			}

			@Override
			public void onRemove(T item) {
				removeLevelGate(this, item);
			}
		};
	}

	private void configureLevelGateProcess(Delay<T> block, TableInput table) {
		block.type = Delay.MANUAL;
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void resetLevelGateProcessConfig(Delay<T> block, TableInput table) {
	}

	/**
	 * Manual wait after a lift ride, following the same pattern as levelGateProcess but checked at
	 * the agent's own position.
	 */
	protected Delay<T> instantiate_waitForRestrictedArea_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public void onEnter(T item, double erlangIndex) {
				enterRestrictedAreaWait(this, item, erlangIndex);
			}

			@Override
			public void onExit(T item) {
				exitRestrictedAreaWait(this, item);
			}

			@Override
			public void onRemove(T item) {
				removeRestrictedAreaWait(this, item);
			}
		};
	}

	private void configureWaitForRestrictedArea(Delay<T> block, TableInput table) {
		block.type = Delay.MANUAL;
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void resetWaitForRestrictedAreaConfig(Delay<T> block, TableInput table) {
	}

	/**
	 * Asks the agent's fleet for the calculation time in seconds; the block argument is not used.
	 */
	private double routeCalculationDelay(Delay<T> block, T item) {
		return TransporterExtension.ext(item).getFleet().delayForRouteCalculation(item, TimeUnits.SECOND);
	}

	/**
	 * AgentRoute.start runs here, when the delay ends, so route finding uses the agent's position
	 * at that moment rather than at entry.
	 */
	private void finishRouteCalculation(Delay<T> block, T item) {
		AgentRoute route = routes.get(item);
		route.start();
	}

	private void removeRouteCalculation(Delay<T> block, T item) {
		onRemove(item);
	}

	/**
	 * Removing the route before onExit means the movement command and registry entry are gone when
	 * the hook runs.
	 */
	private void handleExit(SelectOutputOut<T> block, T item) {
		MHLLogger.debug(FreeSpaceSendTo_xjal.class, this, "Exit action {item=%s}", item);
		removeRoute(item);
		onExit(item);
	}

	private SelectOutputOut chooseOutput(SelectOutputIn<T> block, T item) {
		return selectExitOutput(item);
	}

	private void logLevelGateAction(SelectOutputOut<T> block, T item) {
		MHLLogger.debug(FreeSpaceSendTo_xjal.class, this, "Level gate action {item=%s}", item);
	}

	private void logLiftAction(SelectOutputOut<T> block, T item) {
		MHLLogger.debug(FreeSpaceSendTo_xjal.class, this, "Lift action {item=%s}", item);
	}

	private void logMoveAction(SelectOutputOut<T> block, T item) {
		MHLLogger.debug(FreeSpaceSendTo_xjal.class, this, "Move action {item=%s}", item);
	}

	private void removeMoveProcess(Delay<T> block, T item) {
		onRemove(item);
	}

	/**
	 * These three lookups cast the current movement to PortMovement. selectExitOutput chooses
	 * liftAction only for a PortMovement, so the cast holds during a lift ride.
	 */
	private Lift getLift(InternalFlowchart_xjal<Agent> block, Agent item) {
		AgentRoute route = routes.get(item);
		return route.getLiftLanding();
	}

	private LiftPortImpl getSourceLiftPort(InternalFlowchart_xjal<Agent> block, Agent item) {
		AgentRoute route = routes.get(item);
		return route.getSourcePort();
	}

	private LiftPortImpl getTargetLiftPort(InternalFlowchart_xjal<Agent> block, Agent item) {
		AgentRoute route = routes.get(item);
		return route.getTargetPort();
	}

	/**
	 * Records the lift's main landing on the transporter and places the agent at the centroid of
	 * the target gate on that gate's level; waitForRestrictedArea then checks entry at that spot.
	 */
	private void exitLift(InternalFlowchart_xjal<Agent> block, Agent item) {
		AgentRoute route = routes.get(item);
		TransporterExtension.ext(item).setLift(route.getLiftLanding());

		// The current movement is still the lift PortMovement here; moveWithinLevel completes it
		// later.
		LevelGate toGate = (LevelGate) ((PortMovement) route.movement.getCurrentMovement()).getTarget();
		getSettings().getLevelSystem(toGate.getLevel());
		Level newLevel = toGate.getLevel();
		item.setLevel(newLevel);
		ConveyUtils.placeAgent(item, newLevel, toGate.getCentroid());
	}

	/**
	 * Zero seconds, so idle only hands the agent on to selectProcess.
	 */
	private double getIdleDelayTime(Delay<T> block, T item) {
		return 0.0;
	}

	private void removeIdle(Delay<T> block, T item) {
		onRemove(item);
	}

	/**
	 * The old route is read before removeRoute, so its target location carries into the new
	 * AgentRoute. removeRoute stops the old route, releasing its reservation and command. The new
	 * route has replanRequested false and no movement until delayForRouteCalculation ends.
	 */
	private void handleRecalculateRoute(SelectOutputOut<T> block, T item) {
		MHLLogger.debug(FreeSpaceSendTo_xjal.class, this, "Recalculate route action {item=%s}", item);
		AgentRoute route = routes.get(item);
		removeRoute(item);
		putRoute(item, route.location);
	}

	private void handleEnter(PlainTransfer<T> block, T item) {
		putNewRoute(item);
		onEnter(item);
	}

	private void handleLevelGateEnter(Delay<T> block, T item, double erlangIndex) {
		beginLevelChange(item);
	}

	private void exitLevelGate(Delay<T> block, T item) {
		// Withdraws the entry requests sent in beginLevelChange, then switches levels. Iterating
		// over a copied list keeps the loop valid even if a cancel call changes the underlying
		// collection.
		AgentRemovalInfo.of(item).getAreaNodes().stream().collect(Collectors.toList()).forEach(x -> x.notifyCancelReadyToEnter(item));
		moveToLevel(item);
	}

	private void removeLevelGate(Delay<T> block, T item) {
		// Same withdrawal as on a normal exit, followed by the onRemove hook; the level move is
		// skipped.
		AgentRemovalInfo.of(item).getAreaNodes().stream().collect(Collectors.toList()).forEach(x -> x.notifyCancelReadyToEnter(item));
		onRemove(item);
	}

	/**
	 * Uses the agent's current level and XYZ, already set by exitLift. With no restricted area
	 * there, the wait ends at once. Otherwise every area found is told the agent wants in, and
	 * on_TryEnterToRestrictedAreaEvent_xjal ends the wait later.
	 */
	private void enterRestrictedAreaWait(Delay<T> block, T item, double erlangIndex) {
		LevelSystem levelSystem = getSettings().getLevelSystem(item.getLevel());
		Iterator<RestrictedAreaData> dataIt = levelSystem.getLevelGrid().restrictedAreasAt(item.getXYZ(), item);
		if (!dataIt.hasNext()) {
			waitForRestrictedArea.stopDelay(item);
			return;
		}
		dataIt.forEachRemaining(x -> x.getAreaNode().notifyReadyToEnter2(item));
	}

	private void exitRestrictedAreaWait(Delay<T> block, T item) {
		// Clears the lift set in exitLift before moving on; removeRestrictedAreaWait does the same
		// on removal.
		TransporterExtension.ext(item).setLift((Lift) null);
		AgentRemovalInfo.of(item).getAreaNodes().stream().collect(Collectors.toList()).forEach(x -> x.notifyCancelReadyToEnter(item));
		moveWithinLevel(item);
	}

	private void removeRestrictedAreaWait(Delay<T> block, T item) {
		TransporterExtension.ext(item).setLift((Lift) null);
		AgentRemovalInfo.of(item).getAreaNodes().stream().collect(Collectors.toList()).forEach(x -> x.notifyCancelReadyToEnter(item));
		onRemove(item);
	}

	/**
	 * Stopping releases the reservation, unregisters the route and detaches the movement command.
	 * An agent with no entry is ignored.
	 */
	private void removeRoute(Agent agent) {
		AgentRoute route = routes.remove(agent);
		if (route != null) {
			route.stop();
		}
	}

	/**
	 * Removes an agent held by this block. Returns null if the agent has no route here. Only these
	 * five inner blocks are tried, in this order, and the first non-null result stops the search.
	 * If none holds the agent, a RuntimeException is thrown.
	 */
	@MireMexInternalAPI
	public Agent remove(Agent agent, FlowchartBlock flowchartBlock) {
		if (!routes.containsKey(agent)) {
			return null;
		}
		if (idle.remove(agent, flowchartBlock) != null || moveProcess.remove(agent, flowchartBlock) != null
				|| delayForRouteCalculation.remove(agent, flowchartBlock) != null
				|| levelGateProcess.remove(agent, flowchartBlock) != null
				|| waitForRestrictedArea.remove(agent, flowchartBlock) != null) {
			// The agent has already left its inner block when the route is stopped and dropped.
			removeRoute(agent);
			return agent;
		} else {
			throw new RuntimeException();
		}
	}

	/**
	 * Picks the branch in priority order: a finished movement goes to exitAction, a pending replan
	 * to recalculateRouteAction, and otherwise the kind of the current movement decides. Example:
	 * if the source gate's paired port is the target gate, levelGateAction is chosen; if both
	 * gates are paired with lift ports, liftAction is chosen. Any other port movement or movement
	 * type raises an internal error.
	 */
	private SelectOutputOut selectExitOutput(T item) {
		AgentRoute route = routes.get(item);
		// A finished movement wins even if a replan flag was set in the same step.
		if (route.movement.isFinished()) {
			return exitAction;
		} else if (route.replanRequested) {
			return recalculateRouteAction;
		} else {
			IMovement move = route.movement.getCurrentMovement();
			// PlainMovement is ordinary travel inside one level, handled by the manual
			// moveProcess.
			if (move instanceof PlainMovement) {
				return moveAction;
			} else if (move instanceof PortMovement) {
				PortMovement portMove = (PortMovement) move;

				MarkupPort from = portMove.getSource();
				MarkupPort to = portMove.getTarget();
				if ((from instanceof LevelGate) && (to instanceof LevelGate)) {
					// Directly paired gates mean a gate-to-gate level change, checked before the
					// lift case.
					if (from.getPairedPort() == to) {
						return levelGateAction;
					} else if ((from.getPairedPort() instanceof LiftPortImpl)
							&& (to.getPairedPort() instanceof LiftPortImpl)) {
						return liftAction;
					} else {
						throw error("Internal error: Incorrect PortMovement");
					}
				} else {
					throw error("Internal error: Incorrect PortMovement");
				}
			} else {
				throw error("Internal error: Unsupported movement");
			}
		}
	}

	/**
	 * Translates the agent's position from the source gate to the target gate and gives it the
	 * target level's z. That position is used only to query the target level's restricted areas;
	 * moveToLevel repeats the translation when the wait ends.
	 */
	private void beginLevelChange(T agent) {
		PortMovement portMove = (PortMovement) routes.get(agent).movement.getCurrentMovement();
		LevelGate from = (LevelGate) portMove.getSource();
		LevelGate to = (LevelGate) portMove.getTarget();

		// Resets the agent's binding before the crossing; moveToLevel resets it again before the
		// agent changes level systems.
		AgentBinding.of(agent).reset();

		Position pos = agent.getPosition();
		pos = (Position) ConveyUtils.translatePosition(pos, from, to);
		pos.z = to.getLevel().getZ();

		LevelSystem ls = getSettings().getLevelSystem(to.getLevel());

		Iterator<RestrictedAreaData> dataIt = ls.getLevelGrid().restrictedAreasAt(pos, agent);

		// With no restricted area at the destination, the manual gate wait ends immediately.
		if (!dataIt.hasNext()) {
			levelGateProcess.stopDelay(agent);
			return;
		}

		// Otherwise each area is told the agent wants in, and the wait ends through
		// on_TryEnterToRestrictedAreaEvent_xjal.
		dataIt.forEachRemaining(x -> x.getAreaNode().notifyReadyToEnter2(agent));
	}

	/**
	 * Replaces any existing entry for the agent; handleRecalculateRoute removes and stops the old
	 * one first.
	 */
	private void putRoute(T item, ILocation location) {
		AgentRoute route = new AgentRoute(item, location);
		routes.put(item, route);
	}

	/**
	 * Routes from the agent's current level and XYZ. Point-like target types share one branch that
	 * reduces the target to a point on its level. Conveyor offsets are routed by offset. Any other
	 * type leaves route null, which shows a path-not-found animator at the destination point and
	 * reports through error.
	 */
	private Route findRouteFor(T agent, ILocation targetLocation) {

		LocationXYZ source = new LocationXYZ(agent.getLevel(), agent.getXYZ());
		Route route = null;
		// A null target falls back to the targetLocation hook, the same way AgentRoute.start does.
		if (targetLocation == null) {
			targetLocation = targetLocation(agent);
		}

		switch (targetLocation.getType()) {
		case LOCATION_PATH_OFFSET:
		case LOCATION_CONVEYOR_CUSTOM_STATION:
		case LOCATION_NODE:
		case LOCATION_ATTRACTOR:
		case LOCATION_XYZ:
			Point point = MarkupUtils.getLocationPoint(targetLocation);
			LocationXYZ target = new LocationXYZ(targetLocation.getLevel(), point);
			route = getSettings().findRoute(agent, source, target, true);
			break;

		case LOCATION_CONVEYOR_OFFSET:
			route = getSettings().findRoute(agent, source, (LocationConveyorOffset) targetLocation, true);
			break;

		default:
			break;
		}

		if (route == null) {
			Point destinationPoint = MarkupUtils.getLocationPoint(targetLocation);

			agent.getSpace();
			PathNotFoundAnimator pathNotFoundAnimator = new PathNotFoundAnimator(agent,
					destinationPoint);
			AnimatorShapeGroups.getShapeGroup(agent.getSpace()).addAnimator(pathNotFoundAnimator);
			pathNotFoundAnimator.show();

			error("Path not found! {agent=%s, source={level=%s, pos=%s}, target={level=%s, pos=%s}}", agent,
					agent.getLevel() == null ? null : agent.getLevel().getName(), agent.getXYZ(),
					targetLocation.getLevel() == null ? null : targetLocation.getLevel().getName(), destinationPoint);
		}
		return route;
	}

	/**
	 * Stores no location, so the target comes from targetLocation(agent) when the route starts.
	 */
	private void putNewRoute(T agent) {
		AgentRoute route = new AgentRoute(agent);
		routes.put(agent, route);
	}

	private void moveToLevel(T agent) {
		AgentRoute route = routes.get(agent);
		PortMovement portMove = (PortMovement) route.movement.getCurrentMovement();
		LevelGate from = (LevelGate) portMove.getSource();
		LevelGate to = (LevelGate) portMove.getTarget();
		AgentBinding.of(agent).reset();
		Position position = agent.getPosition();
		position = (Position) ConveyUtils.translatePosition(position, from, to);
		position.z = to.getLevel().getZ();

		// Both level systems are looked up before the move, because the agent's level changes in
		// between.
		LevelSystem lsFrom = getSettings().getLevelSystem(from.getLevel());
		LevelSystem lsTo = getSettings().getLevelSystem(to.getLevel());

		// The agent leaves the source level system before its level changes, and joins the target
		// one only after its new position is set.
		lsFrom.removeAgent(agent);
		agent.setLevel(to.getLevel());
		agent.setPosition(position);
		lsTo.addAgent2(agent);

		// Marks the movement state as moved, then completes the gate PortMovement before the agent
		// returns through idle to selectProcess.
		FreeSpaceAgentState state = (FreeSpaceAgentState) AgentBinding.of(agent).getMovementData();
		state.setPositionChanged(true);
		route.movement.completeMovement();
	}

	/**
	 * Ends a lift ride: places the agent at the target gate's centroid, adds it to that level's
	 * system and completes the lift PortMovement.
	 */
	private void moveWithinLevel(T agent) {
		AgentRoute route = routes.get(agent);
		LevelGate to = (LevelGate) ((PortMovement) route.movement.getCurrentMovement()).getTarget();
		LevelSystem ls = getSettings().getLevelSystem(to.getLevel());
		Level newLevel = to.getLevel();
		agent.setLevel(newLevel);
		ConveyUtils.placeAgent(agent, newLevel, to.getCentroid());
		ls.addAgent2(agent);
		route.movement.completeMovement();
	}

	private double currentTime() {
		return time();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	/**
	 * Per-agent routing state: the target location, the movement command once started, the replan
	 * flag and the pending area-entry event.
	 */
	private class AgentRoute implements Serializable {

		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		final transient T agent;

		/**
		 * Null until start() runs when the route-calculation delay ends.
		 */
		FreeSpaceSendTo_xjal<T>.RouteMovement movement;

		/**
		 * Set only by RouteMovement.updateRoute and never reset on this object; a replan replaces
		 * the whole AgentRoute instead.
		 */
		private boolean replanRequested;

		/**
		 * Explicit target, or null to use targetLocation(agent).
		 */
		private ILocation location;

		/**
		 * Pending area-entry retry; requestAreaEntry keeps it to at most one per route.
		 */
		private TryEnterToRestrictedAreaEvent<T> enterEvent;

		AgentRoute(T agent) {
			this.agent = agent;
		}

		AgentRoute(T agent, ILocation targetLocation) {
			this.agent = agent;
			location = targetLocation;
		}

		/**
		 * Replaces any existing movement, finds a route to the resolved target, registers it, and
		 * adds a new RouteMovement to the agent's command list.
		 */
		void start() {
			if (movement != null) {
				stop();
			}
			ILocation targetLocation;
			if (location == null) {
				targetLocation = FreeSpaceSendTo_xjal.this.targetLocation(agent);
			} else {
				targetLocation = location;
			}
			Route route = findRouteFor(agent, targetLocation);
			MHLLogger.debug(FreeSpaceSendTo_xjal.class, FreeSpaceSendTo_xjal.this, "Route {item=%s, route=%s}", agent,
					route);
			movement = new RouteMovement(agent, route);
			getSettings().getRouteRegistry().register(agent, route);
			AgentCommands.of(agent).add(movement);
		}

		/**
		 * Does nothing before start(). Otherwise it undoes start's effects: the reservation is
		 * released, the registry entry is dropped and the command is removed.
		 */
		void stop() {
			if (movement == null) {
				return;
			}
			releaseReservation();
			getSettings().getRouteRegistry().unregister(agent);
			AgentCommands.of(agent).remove(movement);
		}

		/**
		 * Reservations are released in the level system of the agent's current level.
		 */
		void releaseReservation() {
			FreeSpaceAgentState reservationAgentState = (FreeSpaceAgentState) AgentBinding.of(agent).getMovementData();
			getSettings().getLevelSystem(agent.getLevel()).getReservations().release(reservationAgentState);
		}

		/**
		 * Main landing of the lift behind the current port movement, or null when RouteDataHelper
		 * finds no lift.
		 */
		Lift getLiftLanding() {
			Lift lift = RouteDataHelper.getLift((PortMovement) movement.getCurrentMovement());
			return lift == null ? null : lift.getMainLanding();
		}

		/**
		 * The lift ports are the paired ports of the movement's source and target gates, the same
		 * pairing selectExitOutput checked.
		 */
		LiftPortImpl getSourcePort() {
			return (LiftPortImpl) ((PortMovement) movement.getCurrentMovement()).getSource().getPairedPort();
		}

		LiftPortImpl getTargetPort() {
			return (LiftPortImpl) ((PortMovement) movement.getCurrentMovement()).getTarget().getPairedPort();
		}
	}

	/**
	 * Movement command whose callbacks report progress back to the flowchart, mostly by ending the
	 * moveProcess wait.
	 */
	private class RouteMovement extends MovementCommand {
		RouteMovement(Agent agent, Route path) {
			super(agent, path);
		}

		@Override
		public void onTargetReached() {
			// Releases the move wait first, then calls the onTargetReach hook.
			Agent agent = getAgent();
			moveProcess.stopDelay(agent);
			onTargetReach((T) agent);
		}

		@Override
		void restart() {
			// Ignored for agents this block no longer routes.
			AgentRoute route = routes.get(getAgent());
			if (route == null) {
				return;
			}
			// stop and start the route again
			route.stop();
			route.start();
		}

		@Override
		void onMovementCompleted() {
			moveProcess.stopDelay(getAgent());
		}

		@Override
		void onDestinationChanged() {
			// A null destination becomes a null location, so the replan falls back to
			// targetLocation(agent).
			ILocation location = null;
			if (getDestination() != null) {
				location = getDestination().getLocation();
			}

			updateRoute(location);
		}

		@Override
		void updateRoute(ILocation location) {
			// Releases the reservation and flags a replan with the new location. During normal
			// travel, ending moveProcess sends the agent through idle to selectProcess, which then
			// picks recalculateRouteAction. During a lift ride the flag is read only after the
			// ride and the restricted-area wait finish.
			final AgentRoute route = routes.get(getAgent());
			if (route == null) {
				return;
			}
			route.releaseReservation();
			route.replanRequested = true;
			route.location = location;
			if (route.movement == null) {
				return;
			}
			if (route.movement.getCurrentMovement() instanceof PortMovement) {
				PortMovement portMovement = (PortMovement) route.movement.getCurrentMovement();
				if (RouteDataHelper.isLiftMovement(portMovement)) {
					return;
				}
			}
			moveProcess.stopDelay(getAgent());
		}

		@Override
		void requestAreaEntry(AreaNode<?> node) {
			// Schedules at most one retry at a time; a zero delay runs it at the current model
			// time.
			AgentRoute route = routes.get(getAgent());

			if (route.enterEvent == null) {
				route.enterEvent = create_TryEnterToRestrictedAreaEvent(0, (T) getAgent());
			}
		}
	}

	/**
	 * Carries the transporter to check; execute forwards it to the owning block's handler.
	 */
	public static class TryEnterToRestrictedAreaEvent<T extends Agent> extends DynamicEvent {

		public T agent;

		public TryEnterToRestrictedAreaEvent(FreeSpaceSendTo_xjal owner, double delayParams, T agent) {
			// false means delayParams is a relative delay.
			this(owner, delayParams, false, agent);
		}

		public TryEnterToRestrictedAreaEvent(FreeSpaceSendTo_xjal owner, double delayParams, TimeUnits delayUnits, T agent) {
			this(owner, delayParams, delayUnits, false, agent);
		}

		public TryEnterToRestrictedAreaEvent(FreeSpaceSendTo_xjal owner, double delayParams, boolean isAbsoluteDateParams, T agent) {
			super(owner, delayParams, isAbsoluteDateParams);
			this.agent = agent;
		}

		public TryEnterToRestrictedAreaEvent(FreeSpaceSendTo_xjal owner, double delayParams, TimeUnits delayUnits, boolean isAbsoluteDateParams,
				T agent) {
			super(owner, delayParams, delayUnits, isAbsoluteDateParams);
			this.agent = agent;
		}

		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			// The cast holds for events built by the create_ methods, which pass this block type
			// as owner.
			super.execute();
			((FreeSpaceSendTo_xjal) getAgent()).on_TryEnterToRestrictedAreaEvent_xjal(agent);
		}
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDX_xjal() {
		// Three vertices at (0,0), (4,4) and (0,8), relative to iconLine3's position; the count of
		// 3 passed in onBeforeInit matches.
		return new double[] { 0.0, 4.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDY_xjal() {
		return new double[] { 0.0, 4.0, 8.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDZ_xjal() {
		return new double[] { 0.0, 0.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		// Four vertices at (0,0), (0,4), (10,4) and (10,0); polyline is created with a count of 4
		// to match.
		return new double[] { 0.0, 0.0, 10.0, 10.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[] { 0.0, 4.0, 4.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDZ_xjal() {
		return new double[] { 0.0, 0.0, 0.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {
		// level1 receives no markup elements.
		level1.addAll(new LevelElement[] {
		});
	}

	@Override
	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void onBeforeInit() {
		// Creates the icon shapes. It runs from initStructure, before onInitDone groups them, so
		// the group gets non-null members.
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 280.0, -515.0, 0.0, 0.0, null, ColorConstants.purple, 40.0,
				30.0, 10.0, 1.0, LINE_STYLE_SOLID);
		iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -4.0, 6.0, 0.0, 0.0, null, ColorConstants.white, 2.0, 2.0, 10.0,
				1.0, LINE_STYLE_SOLID);
		iconLine5 = new ShapeLine(SHAPE_DRAW_2D, true, 1.0, -1.0, 0.0, ColorConstants.white, 8.0, 0.0, 0.0, 2.0,
				10.0, LINE_STYLE_SOLID);
		iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 9.0, -5.0, 0.0, ColorConstants.white, null, 3,
				_iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0, 2.0,
				LINE_STYLE_SOLID);
		oval = new ShapeOval(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, null, ColorConstants.white, 2.0, 2.0, 10.0,
				1.0, LINE_STYLE_SOLID);
		arc = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, ColorConstants.white, null, 5.0, 5.0,
				10.0, 0.0, 3.141592653589793, 1.5707963267948966, 2.0, LINE_STYLE_SOLID);
		arc1 = new ShapeArc(SHAPE_DRAW_2D, true, -11.5, -6.5, 0.0, 0.0, ColorConstants.white, null, 8.0, 8.0, 10.0,
				0.0, 3.141592653589793, 1.5707963267948966, 2.0, LINE_STYLE_SOLID);
		polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -12.0, -2.0, 0.0, ColorConstants.white, null, 4,
				_polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 2.0,
				LINE_STYLE_SOLID);
		iconOval4 = new ShapeOval(SHAPE_DRAW_2D, true, -10.0, 6.0, 0.0, 0.0, null, ColorConstants.white, 2.0, 2.0,
				10.0, 1.0, LINE_STYLE_SOLID);
	}

	@MireMexInternalCodegenAPI
	private void onInitDone() {
		// Groups every icon shape except rectangle; doCreate passes both rectangle and this group
		// to icon.initialize_xjal.
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 302.0, -498.0, 0.0, 0.0,
				new Object[] { iconOval3, iconLine5, iconLine3, oval, arc, arc1, polyline, iconOval4 });
	}

	@MireMexInternalCodegenAPI
	private void createLevels() {
	}

	private void initStructure() {
		// level1 is created and appended to the inherited levels before the shapes;
		// onStructureReady calls this only after the inner blocks exist.
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level1 });
		onBeforeInit();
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

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> port) {
		// Ports are matched by identity; other ports fall through to the superclass.
		if (port == in) {
			return "in";
		}
		if (port == out) {
			return "out";
		}
		return super.getNameOf(port);
	}

	/**
	 * Builds the inner blocks, level and shapes at once; doCreate later configures, embeds and
	 * wires them.
	 */
	public FreeSpaceSendTo_xjal(Engine engine, Agent owner, AgentList<? extends FreeSpaceSendTo_xjal> agentList) {
		super(engine, owner, agentList);
		onStructureReady();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		// Repeats the owner-based lookups so store, retrieve and transporterFleet follow the new
		// owner.
		super.onOwnerChanged_xjal();
		resetPlainVariables();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		onStructureReady();
	}

	@MireMexInternalCodegenAPI
	private void onStructureReady() {
		// Creates the inner blocks in a fixed order, repeated in doStart, doFinish, onDestroy and
		// getEmbeddedObjects. Blocks are only created here; their ports are connected in doCreate.
		delayForRouteCalculation = instantiate_delayForRouteCalculation_xjal();
		exitAction = instantiate_exitAction_xjal();
		selectProcess = instantiate_selectProcess_xjal();
		levelGateAction = instantiate_levelGateAction_xjal();
		liftAction = instantiate_liftAction_xjal();
		moveAction = instantiate_moveAction_xjal();
		moveProcess = instantiate_moveProcess_xjal();
		liftProcess = instantiate_liftProcess_xjal();
		idle = instantiate_idle_xjal();
		recalculateRouteAction = instantiate_recalculateRouteAction_xjal();
		enter = instantiate_enter_xjal();
		levelGateProcess = instantiate_levelGateProcess_xjal();
		waitForRestrictedArea = instantiate_waitForRestrictedArea_xjal();
		initStructure();
		resetPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
		// Each lookup can return null when no matching block is found.
		store = get_Store();
		retrieve = get_Retrieve();
		transporterFleet = get_TransporterFleet();
	}

	/**
	 * Creates nothing; instantiateBaseStructure_xjal runs onStructureReady to build the same
	 * structure.
	 */
	public FreeSpaceSendTo_xjal() {
	}

	@MireMexInternalCodegenAPI
	private void getTopBlock() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Order matters here: shapes and levels are initialized first, each inner block is
		// configured before createAsEmbedded, and ports are connected only after every block
		// exists.
		super.doCreate();
		getTopBlock();
		preSetupVariables();

		Map<Object, Object> usdCollections = getRootAgent().ext(ExtRootModelAgent.class)
				.getCustomObject("UsdCollections", LinkedHashMap::new);

		onInitDone();

		onLevelsCreated();

		level1.initialize();

		presentation.initialize_xjal(false, false, new Object[] { level1 });
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		getTopBlock();
		icon.initialize_xjal(
				(ModelElementDescriptorUtils[]) getElementProperty(
						"com.miremex.libraries.material_handling.FreeSpaceSendTo_xjal.icon", "modelElementDescriptors"),
				true, true, new Object[] { rectangle, iconMnemonic });
		icon.setIconOffsets(280.0, -510.0);

		// Every configure call passes a null table.
		configureRouteDelay(delayForRouteCalculation, null);
		setRouteDelaySpeed(delayForRouteCalculation, null);
		delayForRouteCalculation.createAsEmbedded();

		configureExitAction(exitAction, null);
		resetExitActionConfig(exitAction, null);
		exitAction.createAsEmbedded();

		configureSelectProcess(selectProcess, null);
		resetSelectProcessConfig(selectProcess, null);
		selectProcess.createAsEmbedded();

		configureLevelGateAction(levelGateAction, null);
		resetLevelGateActionConfig(levelGateAction, null);
		levelGateAction.createAsEmbedded();

		configureLiftAction(liftAction, null);
		resetLiftActionConfig(liftAction, null);
		liftAction.createAsEmbedded();

		configureMoveAction(moveAction, null);
		resetMoveActionConfig(moveAction, null);
		moveAction.createAsEmbedded();

		configureMoveProcess(moveProcess, null);
		resetMoveProcessConfig(moveProcess, null);
		moveProcess.createAsEmbedded();

		configureLiftProcess(liftProcess, null);
		resetLiftProcessConfig(liftProcess, null);
		liftProcess.createAsEmbedded();

		configureIdle(idle, null);
		resetIdleConfig(idle, null);
		idle.createAsEmbedded();

		configureRecalculateRouteAction(recalculateRouteAction, null);
		setRecalculateRouteActionSpeed(recalculateRouteAction, null);
		recalculateRouteAction.createAsEmbedded();

		configureEnter(enter, null);
		resetEnterConfig(enter, null);
		enter.createAsEmbedded();

		configureLevelGateProcess(levelGateProcess, null);
		resetLevelGateProcessConfig(levelGateProcess, null);
		levelGateProcess.createAsEmbedded();

		configureWaitForRestrictedArea(waitForRestrictedArea, null);
		resetWaitForRestrictedAreaConfig(waitForRestrictedArea, null);
		waitForRestrictedArea.createAsEmbedded();

		// Resulting loop: in, enter, delayForRouteCalculation, idle, then selectProcess. From
		// there the agent goes to exitAction and out, to recalculateRouteAction and back to route
		// calculation, to moveAction and moveProcess, to levelGateAction and levelGateProcess, or
		// to liftAction, liftProcess and waitForRestrictedArea. Each of the last three paths
		// returns to idle.
		out.map(exitAction.out);

		moveAction.out.connect(moveProcess.in);
		moveProcess.out.connect(idle.in);
		liftAction.out.connect(liftProcess.in);
		delayForRouteCalculation.out.connect(idle.in);
		idle.out.connect(selectProcess.in);
		recalculateRouteAction.out.connect(delayForRouteCalculation.in);
		// The raw cast bridges the Object-typed block port and enter's T-typed input.
		in.map((Port) enter.in);
		enter.out.connect(delayForRouteCalculation.in);
		levelGateAction.out.connect(levelGateProcess.in);
		levelGateProcess.out.connect(idle.in);
		liftProcess.out.connect((Port) waitForRestrictedArea.in);
		waitForRestrictedArea.out.connect(idle.in);

		setupInitialConditions_xjal(FreeSpaceSendTo_xjal.class);

		createLevels();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// Superclass first, then the inner blocks in creation order.
		super.doStart();
		delayForRouteCalculation.startAsEmbedded();
		exitAction.startAsEmbedded();
		selectProcess.startAsEmbedded();
		levelGateAction.startAsEmbedded();
		liftAction.startAsEmbedded();
		moveAction.startAsEmbedded();
		moveProcess.startAsEmbedded();
		liftProcess.startAsEmbedded();
		idle.startAsEmbedded();
		recalculateRouteAction.startAsEmbedded();
		enter.startAsEmbedded();
		levelGateProcess.startAsEmbedded();
		waitForRestrictedArea.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		preSetupVariables();
	}

	@MireMexInternalCodegenAPI
	private void preSetupVariables() {
	}

	/**
	 * Lookups nearest [[TransporterFleet]] object
	 **/
	public TransporterFleet get_TransporterFleet() {
		{
			// Only the direct owner is checked; the result is null otherwise.
			Agent owner_ = getOwner();
			if (owner_ instanceof TransporterFleet)
				return (TransporterFleet) owner_;
		}
		return null;
	}

	/**
	 * Lookups nearest [[SeizeTransporter]] object
	 **/
	public SeizeTransporter get_SeizeTransporter() {
		{
			// Checks the owner first, then the SeizeTransporter known to a ReleaseTransporter
			// owner.
			Agent owner_ = getOwner();
			if (owner_ instanceof SeizeTransporter)
				return (SeizeTransporter) owner_;
		}
		{
			ReleaseTransporter connectedBlock_ = get_ReleaseTransporter();
			if (connectedBlock_ != null) {
				SeizeTransporter connectedBlocksObject_ = connectedBlock_.get_SeizeTransporter();
				if (connectedBlocksObject_ != null) {
					return connectedBlocksObject_;
				}
			}
		}
		return null;
	}

	/**
	 * Lookups nearest [[ReleaseTransporter]] object
	 **/
	public ReleaseTransporter get_ReleaseTransporter() {
		{
			Agent owner_ = getOwner();
			if (owner_ instanceof ReleaseTransporter)
				return (ReleaseTransporter) owner_;
		}
		return null;
	}

	/**
	 * Lookups nearest [[MoveByTransporter]] object
	 **/
	public MoveByTransporter get_MoveByTransporter() {
		{
			// Checks the owner, then searches through a Seize owner, then through a Release owner;
			// the first non-null result wins.
			Agent owner_ = getOwner();
			if (owner_ instanceof MoveByTransporter)
				return (MoveByTransporter) owner_;
		}
		{
			SeizeTransporter connectedBlock_ = get_SeizeTransporter();
			if (connectedBlock_ != null) {
				MoveByTransporter connectedBlocksObject_ = connectedBlock_.get_MoveByTransporter();
				if (connectedBlocksObject_ != null) {
					return connectedBlocksObject_;
				}
			}
		}
		{
			ReleaseTransporter connectedBlock_ = get_ReleaseTransporter();
			if (connectedBlock_ != null) {
				MoveByTransporter connectedBlocksObject_ = connectedBlock_.get_MoveByTransporter();
				if (connectedBlocksObject_ != null) {
					return connectedBlocksObject_;
				}
			}
		}
		return null;
	}

	/**
	 * Lookups nearest [[Store]] object
	 **/
	public Store get_Store() {
		{
			// Store is never the owner here; it is reached only through the Seize, Release or
			// MoveBy blocks, in that order.
			SeizeTransporter connectedBlock_ = get_SeizeTransporter();
			if (connectedBlock_ != null) {
				Store connectedBlocksObject_ = connectedBlock_.get_Store();
				if (connectedBlocksObject_ != null) {
					return connectedBlocksObject_;
				}
			}
		}
		{
			ReleaseTransporter connectedBlock_ = get_ReleaseTransporter();
			if (connectedBlock_ != null) {
				Store connectedBlocksObject_ = connectedBlock_.get_Store();
				if (connectedBlocksObject_ != null) {
					return connectedBlocksObject_;
				}
			}
		}
		{
			MoveByTransporter connectedBlock_ = get_MoveByTransporter();
			if (connectedBlock_ != null) {
				Store connectedBlocksObject_ = connectedBlock_.get_Store();
				if (connectedBlocksObject_ != null) {
					return connectedBlocksObject_;
				}
			}
		}
		return null;
	}

	/**
	 * Lookups nearest [[Retrieve]] object
	 **/
	public Retrieve get_Retrieve() {
		{
			// Same search order as get_Store.
			SeizeTransporter connectedBlock_ = get_SeizeTransporter();
			if (connectedBlock_ != null) {
				Retrieve connectedBlocksObject_ = connectedBlock_.get_Retrieve();
				if (connectedBlocksObject_ != null) {
					return connectedBlocksObject_;
				}
			}
		}
		{
			ReleaseTransporter connectedBlock_ = get_ReleaseTransporter();
			if (connectedBlock_ != null) {
				Retrieve connectedBlocksObject_ = connectedBlock_.get_Retrieve();
				if (connectedBlocksObject_ != null) {
					return connectedBlocksObject_;
				}
			}
		}
		{
			MoveByTransporter connectedBlock_ = get_MoveByTransporter();
			if (connectedBlock_ != null) {
				Retrieve connectedBlocksObject_ = connectedBlock_.get_Retrieve();
				if (connectedBlocksObject_ != null) {
					return connectedBlocksObject_;
				}
			}
		}
		return null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// A null list from the superclass is replaced by an empty one, and the inner blocks are
		// appended in creation order.
		List<Object> objects = super.getEmbeddedObjects();
		if (objects == null) {
			objects = new LinkedList();
		}
		objects.add(delayForRouteCalculation);
		objects.add(exitAction);
		objects.add(selectProcess);
		objects.add(levelGateAction);
		objects.add(liftAction);
		objects.add(moveAction);
		objects.add(moveProcess);
		objects.add(liftProcess);
		objects.add(idle);
		objects.add(recalculateRouteAction);
		objects.add(enter);
		objects.add(levelGateProcess);
		objects.add(waitForRestrictedArea);
		return objects;
	}

	@Override
	public AgentList<? extends FreeSpaceSendTo_xjal> getPopulation() {
		return (AgentList<? extends FreeSpaceSendTo_xjal>) super.getPopulation();
	}

	@Override
	public List<? extends FreeSpaceSendTo_xjal> agentsInRange(double distance) {
		return (List<? extends FreeSpaceSendTo_xjal>) super.agentsInRange(distance);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(LoggingType loggingType) {
		// Database logging is off for the block itself; inner blocks decide separately.
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Ports first, then the inner blocks, then the superclass.
		in.onDestroy();
		out.onDestroy();
		delayForRouteCalculation.onDestroy();
		exitAction.onDestroy();
		selectProcess.onDestroy();
		levelGateAction.onDestroy();
		liftAction.onDestroy();
		moveAction.onDestroy();
		moveProcess.onDestroy();
		liftProcess.onDestroy();
		idle.onDestroy();
		recalculateRouteAction.onDestroy();
		enter.onDestroy();
		levelGateProcess.onDestroy();
		waitForRestrictedArea.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		// Unlike onDestroy, the superclass finishes before the inner blocks.
		super.doFinish();
		delayForRouteCalculation.doFinish();
		exitAction.doFinish();
		selectProcess.doFinish();
		levelGateAction.doFinish();
		liftAction.doFinish();
		moveAction.doFinish();
		moveProcess.doFinish();
		liftProcess.doFinish();
		idle.doFinish();
		recalculateRouteAction.doFinish();
		enter.doFinish();
		levelGateProcess.doFinish();
		waitForRestrictedArea.doFinish();
	}

}
