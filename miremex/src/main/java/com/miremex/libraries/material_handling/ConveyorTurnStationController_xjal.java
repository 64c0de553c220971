/*
 * Runs a conveyor turn station. An item is admitted together with its incoming and outgoing
 * conveyor paths and waits in a queue. A conditional hold lets it through only when the station
 * can take it. The item then moves along an entry transition, is rotated when its turn is larger
 * than a small threshold, is carried along an exit transition onto the outgoing conveyor, and is
 * finally handed back to the calling flowchart. An ItemState built in admitItem holds the item's
 * turn angle, final orientation and switch plan, and every location, direction and angle callback
 * of the embedded blocks reads from it. The callbacks share rotatingAgent, items and itemStates,
 * and removeItemState keeps all three in step and re-evaluates the entry hold.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorTurnStation;
import com.miremex.engine.markup.ConveyorTurnStationMode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.Queue;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Owns thirteen embedded flowchart blocks and connects them into one route in doCreate. Each
 * callback overridden in the instantiate methods delegates to a private method of this class.
 */
public class ConveyorTurnStationController_xjal<T extends Agent> extends MHLBlock_xjal implements CraneBlock {
	/**
	 * Station geometry and settings. configureQueue, onChange_markup_xjal, build and admitItem all
	 * dereference it, so it must be non-null before doCreate runs.
	 */
	public ConveyorTurnStation<T> markup;

	/**
	 * Cached once for the whole class and shared by every instance; getParameterNames fills it on
	 * first use.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * The single admitted item that needs a turn and has not yet left the rotation block or been
	 * removed. While it is set, canAdmit refuses every other item, and enterBlockerOnEnter throws
	 * if a second turning item arrives.
	 */
	@MireMexCustomSerialization
	private transient Agent rotatingAgent;
	/**
	 * Guards fail and repair, so each one reaches the transitions only when the state really
	 * changes.
	 */
	private boolean              failed;
	/**
	 * Created in build; maps an incoming and outgoing path pair to the switch plan stored in each
	 * ItemState.
	 */
	private TransitionManager    transitionManager;
	/**
	 * Registered with the transition manager in build. Its item events re-evaluate
	 * rotationBlocker, and enterListener's motion events re-evaluate enterBlocker.
	 */
	private ConveyorPathListener rotationListener;
	private ConveyorPathListener enterListener;

	/**
	 * One entry per item, from admitItem until removeItemState. The block callbacks look the agent
	 * up here, so calling them for an agent that was never admitted dereferences null.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<T, ItemState> itemStates = new LinkedHashMap<T, ConveyorTurnStationController_xjal<T>.ItemState>();

	/**
	 * Items that have passed the entry hold, in the order they passed it. canAdmit treats an empty
	 * list as an idle station.
	 */
	@MireMexCustomSerialization
	private transient ArrayList<T> items = new ArrayList<>();

	// FlowchartBlocks
	public ConveyorTransfer_xjal<T> fromSource;
	public ConveyorMoveTo_xjal<T> toProcess;
	public ConveyorMoveTo_xjal<T> toExit;
	public ConveyorTransfer_xjal<T> toTarget;
	public ConveyorTransfer_xjal<T> fromProcess;
	public Enter<T> enter;
	public Exit<T> exit;
	public ConveyorRotation_xjal<T> rotation;
	public Hold<T> enterBlocker;
	public Queue<T> queue;
	public SelectOutput<T> selectOutput;
	public Hold<Agent> rotationBlocker;
	public Delay<Agent> delay;

	protected Level level1;
	private Level[] levels;

	@MireMexInternalCodegenAPI
	public ConveyorTurnStation<T> _markup_DefaultValue_xjal() {
		ConveyorTurnStationController_xjal setOwner_xjal = this;
		return null;
	}

	/**
	 * The same reference returns at once without any notification. Otherwise the markup is
	 * swapped, the queue is resized through onChange_markup_xjal, and onChange is called.
	 */
	public void set_markup(ConveyorTurnStation<T> markup) {
		if (markup == this.markup) {
			return;
		}
		ConveyorTurnStation oldValue = this.markup;
		this.markup = markup;
		onChange_markup_xjal(oldValue);
		onChange();
	}

	/**
	 * Reapplies the settings derived from markup, passing the current markup as the old value.
	 */
	protected void onChange_markup() {
		onChange_markup_xjal(markup);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_markup_xjal(ConveyorTurnStation<T> oldValue) {
		Queue<T> __vp_queue = queue;
		int capacity;
		int __v_capacity;
		capacity = markup.getIncomingPaths().size();
		__v_capacity = capacity;
		queue.set_capacity(__v_capacity);
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		markup = _markup_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		switch (name) {
			case "markup":
				if (callOnChange) {
					set_markup((ConveyorTurnStation<T>) value);
				} else {
					markup = (ConveyorTurnStation<T>) value;
				}
				return true;
		}
		return super.setParameter(name, value, callOnChange);
	}

	@Override
	public <T> T getParameter(String name) {
		switch (name) {
			case "markup":
				return (T) (markup);
		}
		return super.getParameter(name);
	}

	@Override
	public String[] getParameterNames() {
		String[] parameterNames = ConveyorTurnStationController_xjal.parameterNames;
		if (parameterNames == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("markup");
			parameterNames = list.toArray(new String[list.size()]);
			ConveyorTurnStationController_xjal.parameterNames = parameterNames;
		}
		return parameterNames;
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent agent) {
		if (agent == fromSource) {
			return "fromSource";
		}
		if (agent == toProcess) {
			return "toProcess";
		}
		if (agent == toExit) {
			return "toExit";
		}
		if (agent == toTarget) {
			return "toTarget";
		}
		if (agent == fromProcess) {
			return "fromProcess";
		}
		if (agent == enter) {
			return "enter";
		}
		if (agent == exit) {
			return "exit";
		}
		if (agent == rotation) {
			return "rotation";
		}
		if (agent == enterBlocker) {
			return "enterBlocker";
		}
		if (agent == queue) {
			return "queue";
		}
		if (agent == selectOutput) {
			return "selectOutput";
		}
		if (agent == rotationBlocker) {
			return "rotationBlocker";
		}
		if (agent == delay) {
			return "delay";
		}
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

	/**
	 * Transfers an item onto the start of the entry transition, in the direction given by the
	 * item's switch plan.
	 */
	protected ConveyorTransfer_xjal<T> instantiate_fromSource_xjal() {
		return new ConveyorTransfer_xjal<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public ILocation location(T agent) {
				return ConveyorTurnStationController_xjal.this.fromSourceLocation(this, agent);
			}

			@Override
			public ConveyorDirection direction(T agent) {
				return ConveyorTurnStationController_xjal.this.fromSourceDirection(this, agent);
			}
		};
	}

	private void configureFromSource(ConveyorTransfer_xjal<T> block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void setFromSourceSpeed(ConveyorTransfer_xjal<T> block, TableInput input) {
	}

	/**
	 * Moves an item along the entry transition to the offset computed by ItemState.entryOffset.
	 */
	protected ConveyorMoveTo_xjal<T> instantiate_toProcess_xjal() {
		return new ConveyorMoveTo_xjal<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public ILocation location(T agent) {
				return ConveyorTurnStationController_xjal.this.toProcessLocation(this, agent);
			}
		};
	}

	private void configureToProcess(ConveyorMoveTo_xjal<T> block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void setToProcessSpeed(ConveyorMoveTo_xjal<T> block, TableInput input) {
	}

	/**
	 * Moves an item along the exit transition to offset zero.
	 */
	protected ConveyorMoveTo_xjal<T> instantiate_toExit_xjal() {
		return new ConveyorMoveTo_xjal<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public ILocation location(T agent) {
				return ConveyorTurnStationController_xjal.this.toExitLocation(this, agent);
			}
		};
	}

	private void configureToExit(ConveyorMoveTo_xjal<T> block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void setToExitSpeed(ConveyorMoveTo_xjal<T> block, TableInput input) {
	}

	/**
	 * Transfers an item from the exit transition onto the outgoing conveyor, at the end that
	 * matches the conveyor's flow direction.
	 */
	protected ConveyorTransfer_xjal<T> instantiate_toTarget_xjal() {
		return new ConveyorTransfer_xjal<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public ILocation location(T agent) {
				return ConveyorTurnStationController_xjal.this.toTargetLocation(this, agent);
			}

			@Override
			public ConveyorDirection direction(T agent) {
				return ConveyorTurnStationController_xjal.this.toTargetDirection(this, agent);
			}
		};
	}

	private void configureToTarget(ConveyorTransfer_xjal<T> block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void setToTargetSpeed(ConveyorTransfer_xjal<T> block, TableInput input) {
	}

	/**
	 * Places an item on the exit transition and always applies the orientation chosen in
	 * admitItem.
	 */
	protected ConveyorTransfer_xjal<T> instantiate_fromProcess_xjal() {
		return new ConveyorTransfer_xjal<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public ILocation location(T agent) {
				return ConveyorTurnStationController_xjal.this.fromProcessLocation(this, agent);
			}

			@Override
			public ConveyorDirection direction(T agent) {
				return ConveyorTurnStationController_xjal.this.fromProcessDirection(this, agent);
			}

			@Override
			public boolean changeOrientation(T agent) {
				return ConveyorTurnStationController_xjal.this.fromProcessChangeOrientation(this, agent);
			}

			@Override
			public AgentOrientation orientation(T agent) {
				return ConveyorTurnStationController_xjal.this.fromProcessOrientation(this, agent);
			}
		};
	}

	private void configureFromProcess(ConveyorTransfer_xjal<T> block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void setFromProcessSpeed(ConveyorTransfer_xjal<T> block, TableInput input) {
	}

	/**
	 * Removing an item from this block also drops its station state.
	 */
	protected Enter<T> instantiate_enter_xjal() {
		return new Enter<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			public void onRemove(T agent) {
				ConveyorTurnStationController_xjal.this.onEnterRemove(this, agent);
			}
		};
	}

	/**
	 * The push protocol is switched off; every other field takes its default.
	 */
	private void configureEnter(Enter<T> block, TableInput input) {
		block.locationType = block._locationType_DefaultValue_xjal();
		block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
		block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
		block.pushProtocol = false;
	}

	@MireMexInternalCodegenAPI
	private void setEnterSpeed(Enter<T> block, TableInput input) {
		block.setSpeed(10.0, MPS);
	}

	/**
	 * Items leaving the station are returned to the flowchart recorded for them in admitItem.
	 */
	protected Exit<T> instantiate_exit_xjal() {
		return new Exit<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			public void onExit(T agent) {
				ConveyorTurnStationController_xjal.this.onExitRemove(this, agent);
			}
		};
	}

	private void configureExit(Exit<T> block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void setExitSpeed(Exit<T> block, TableInput input) {
		block.setSpeed(10.0, MPS);
	}

	/**
	 * The angle is read in radians and the speed in radians per second; the speed comes from the
	 * markup and is the same for every item.
	 */
	protected ConveyorRotation_xjal<T> instantiate_rotation_xjal() {
		return new ConveyorRotation_xjal<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public double angle(T agent) {
				return ConveyorTurnStationController_xjal.this.rotationAngleOf(this, agent);
			}

			@Override
			@MireMexInternalCodegenAPI
			public AngleUnits getUnitsForCodeOf_angle() {
				return RADIAN;
			}

			@Override
			public double rotationSpeed(T agent) {
				return ConveyorTurnStationController_xjal.this.rotationSpeedOf(this, agent);
			}

			@Override
			@MireMexInternalCodegenAPI
			public RotationSpeedUnits getUnitsForCodeOf_rotationSpeed() {
				return RAD_PER_SECOND;
			}

			@Override
			public void onExit(T agent) {
				ConveyorTurnStationController_xjal.this.onRotationExit(this, agent);
			}
		};
	}

	private void configureRotation(ConveyorRotation_xjal<T> block, TableInput input) {
	}

	@MireMexInternalCodegenAPI
	private void setRotationSpeed(ConveyorRotation_xjal<T> block, TableInput input) {
	}

	/**
	 * Conditional hold. Its condition is true exactly when canAdmit refuses the item, and onEnter
	 * records the item and reserves its transitions.
	 */
	protected Hold<T> instantiate_enterBlocker_xjal() {
		return new Hold<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			public boolean condition(T agent) {
				return ConveyorTurnStationController_xjal.this.enterBlockerCondition(this, agent);
			}

			public void onEnter(T agent) {
				ConveyorTurnStationController_xjal.this.enterBlockerOnEnter(this, agent);
			}
		};
	}

	private void configureEnterBlocker(Hold<T> block, TableInput input) {
		block.mode = Hold.CONDITIONAL;
		block.nEntitiesForSelfBlock = block._nEntitiesForSelfBlock_DefaultValue_xjal();
		block.initiallyBlocked = block._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setEnterBlockerSpeed(Hold<T> block, TableInput input) {
		block.setSpeed(10.0, MPS);
	}

	protected Queue<T> instantiate_queue_xjal() {
		return new Queue<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}
		};
	}

	/**
	 * The capacity comes from the markup's incoming path count, so markup must be set before this
	 * runs.
	 */
	private void configureQueue(Queue<T> block, TableInput input) {
		block.capacity = markup.getIncomingPaths().size();
		block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.queuing = block._queuing_DefaultValue_xjal();
		block.enableTimeout = block._enableTimeout_DefaultValue_xjal();
		block.enablePreemption = block._enablePreemption_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setQueueSpeed(Queue<T> block, TableInput input) {
		block.setSpeed(10.0, MPS);
	}

	/**
	 * The condition is true only for items with a non-negligible turn. Those leave by outT towards
	 * rotationBlocker and rotation; all other items go straight to fromProcess.
	 */
	protected SelectOutput<T> instantiate_selectOutput_xjal() {
		return new SelectOutput<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			public boolean condition(T agent) {
				return ConveyorTurnStationController_xjal.this.selectOutputCondition(this, agent);
			}
		};
	}

	private void configureSelectOutput(SelectOutput<T> block, TableInput input) {
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void setSelectOutputSpeed(SelectOutput<T> block, TableInput input) {
		block.setSpeed(10.0, MPS);
	}

	/**
	 * Holds a turning item while transitionsFree reports another item on any transition.
	 */
	protected Hold<Agent> instantiate_rotationBlocker_xjal() {
		return new Hold<Agent>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			public boolean condition(Agent agent) {
				return ConveyorTurnStationController_xjal.this.rotationBlockerCondition(this, agent);
			}
		};
	}

	private void configureRotationBlocker(Hold<Agent> block, TableInput input) {
		block.mode = Hold.CONDITIONAL;
		block.nEntitiesForSelfBlock = block._nEntitiesForSelfBlock_DefaultValue_xjal();
		block.initiallyBlocked = block._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setRotationBlockerSpeed(Hold<Agent> block, TableInput input) {
		block.setSpeed(10.0, MPS);
	}

	/**
	 * Adds zero seconds between the entry hold and fromSource.
	 */
	protected Delay<Agent> instantiate_delay_xjal() {
		return new Delay<Agent>(getEngine(), this, null) {
			public double delayTime(Agent agent) {
				return ConveyorTurnStationController_xjal.this.delayTime(this, agent);
			}

			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return SECOND;
			}
		};
	}

	private void configureDelay(Delay<Agent> block, TableInput input) {
		block.type = block._type_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setDelaySpeed(Delay<Agent> block, TableInput input) {
	}

	/**
	 * The location and direction callbacks below each read one value from the item's ItemState and
	 * do no other work.
	 */
	private ILocation fromSourceLocation(ConveyorTransfer_xjal<T> p1, T agent) {
		return itemStates.get(agent).startOffset();
	}

	private ConveyorDirection fromSourceDirection(ConveyorTransfer_xjal<T> p1, T agent) {
		return itemStates.get(agent).startDirection();
	}

	private ILocation toProcessLocation(ConveyorMoveTo_xjal<T> p1, T agent) {
		return itemStates.get(agent).entryOffset();
	}

	private ILocation toExitLocation(ConveyorMoveTo_xjal<T> p1, T agent) {
		return itemStates.get(agent).endOffset();
	}

	private ILocation toTargetLocation(ConveyorTransfer_xjal<T> p1, T agent) {
		return itemStates.get(agent).laneOffset();
	}

	private ConveyorDirection toTargetDirection(ConveyorTransfer_xjal<T> p1, T agent) {
		return itemStates.get(agent).flow();
	}

	private ILocation fromProcessLocation(ConveyorTransfer_xjal<T> p1, T agent) {
		return itemStates.get(agent).exitOffsetWithItem();
	}

	private ConveyorDirection fromProcessDirection(ConveyorTransfer_xjal<T> p1, T agent) {
		return itemStates.get(agent).endDirection();
	}

	/**
	 * Always true, so every item leaving the station takes the orientation stored in its
	 * ItemState.
	 */
	private boolean fromProcessChangeOrientation(ConveyorTransfer_xjal<T> p1, T agent) {
		return true;
	}

	private AgentOrientation fromProcessOrientation(ConveyorTransfer_xjal<T> p1, T agent) {
		return itemStates.get(agent).orientation();
	}

	private void onEnterRemove(Enter<T> p1, T agent) {
		removeItemState(agent);
	}

	/**
	 * The flowchart has to be read first, because removeItemState deletes the entry that holds it.
	 */
	private void onExitRemove(Exit<T> p1, T agent) {
		InternalFlowchart_xjal flowchart = itemStates.get(agent).flowchart;
		removeItemState(agent);
		flowchart.takeAgent(agent);
	}

	/**
	 * The turn in radians, which is zero for modes that do not rotate.
	 */
	private double rotationAngleOf(ConveyorRotation_xjal<T> p1, T agent) {
		return itemStates.get(agent).distance();
	}

	private double rotationSpeedOf(ConveyorRotation_xjal<T> p1, T agent) {
		return markup.getRotationSpeed(RAD_PER_SECOND);
	}

	/**
	 * Only the item recorded as rotating clears the mark. The entry hold is then re-evaluated so
	 * that a waiting item can enter.
	 */
	private void onRotationExit(ConveyorRotation_xjal<T> p1, T agent) {
		if (rotatingAgent == agent) {
			rotatingAgent = null;
			enterBlocker.recalculateConditions();
		}
	}

	private boolean enterBlockerCondition(Hold<T> p1, T agent) {
		return !canAdmit(agent);
	}

	/**
	 * Marks a turning item as the one rotating item, then reserves both transitions of its plan
	 * before it moves on.
	 */
	private void enterBlockerOnEnter(Hold<T> block, T agent) {
		items.add(agent);
		if (itemStates.get(agent).hasDistance()) {
			if (rotatingAgent != null) {
				throw new IllegalStateException();
			}
			rotatingAgent = agent;
		}
		// Reserving after the rotating mark means that a second turning item throws before it
		// claims any transition.
		TransitionManager.SwitchPlan plan = itemStates.get(agent).plan;
		plan.enter.reserve();
		plan.exit.reserve();
	}

	private boolean selectOutputCondition(SelectOutput<T> p1, T agent) {
		return itemStates.get(agent).hasDistance();
	}

	/**
	 * A turning item is held while any transition carries another item; its own presence is
	 * ignored.
	 */
	private boolean rotationBlockerCondition(Hold<Agent> p1, Agent agent) {
		return !transitionsFree(agent);
	}

	private double delayTime(Delay<Agent> block, Agent agent) {
		return 0.0;
	}

	/**
	 * Called by the outer flowchart. It works out the item's turn, fetches the switch plan for the
	 * path pair, stores the item's state and passes the item into the enter block. The item's
	 * state must be stored before enter.take, because every later callback reads it.
	 */
	void admitItem(InternalFlowchart_xjal flowchart, T agent, ConveyorPath<?> inPath, ConveyorPath<?> outPath) {
		ConveyorTurnStationMode mode = markup.getMode();
		AgentOrientation entryOrientation = MaterialItemExtension.ext(agent).getOrientationOnConveyor();

		AgentOrientation orientation = entryOrientation;
		double           distance    = 0.0;
		switch (mode) {
			case TURN_STATION_MODE_ANGLE:
				// Angle mode rotates the entry orientation by the configured angle in radians. If
				// that rotation is rejected, the markup reports an error that includes the angle.
				distance = markup.angle(agent, RADIAN);
				try {
					orientation = ConveyUtils.rotate(entryOrientation, distance);
				} catch (IllegalArgumentException e) {
					markup.error(Messages.ErrorMessage.INCORRECT_TURN_STATION_ROTATION.format(distance));
				}
				break;
			case TURN_STATION_MODE_ORIENTATION:
				// Orientation mode uses the configured target and keeps the entry orientation when
				// the target is null. The turn is then the normalized angle between the two
				// orientations, which is zero when they match.
				AgentOrientation orientationSet = markup.orientation(agent);
				if (orientationSet != null) {
					orientation = orientationSet;
				}
				distance = PointCalculator.normalizeAngle(ConveyUtils.angleBetween(orientation, entryOrientation));
				break;
			default:
				// NOP, as distance is initialized to 0
		}
		TransitionManager.SwitchPlan plan      = transitionManager.getPlan(inPath, outPath);
		ItemState                    itemState = new ItemState(agent, flowchart, distance, orientation, plan);
		// A turning item needs each transition to be at least half its length. An item 1.0 m long
		// passes with transitions of 0.5 m, but a 0.4 m transition triggers the too-large error.
		if (itemState.hasDistance()) {
			double distanceP = plan.enter.transition.length(METER);
			double distanceD = plan.exit.transition.length(METER);
			double length    = agent.getLength(METER);
			if (distanceP < 0.5 * length || distanceD < 0.5 * length) {
				markup.error(Messages.ErrorMessage.CANT_TRANSFER_AGENT_BECAUSE_IT_IS_TOO_LARGE.format(agent));
			}
		}
		itemStates.put(agent, itemState);
		enter.take(agent);
	}

	@Override
	public void updatePosition(Agent agent) {
		// Only items held by this station are refreshed, through the conveyor controller attached
		// to the item.
		if (itemStates.containsKey(agent)) {
			ConveyorPathController_xjal mfac = MaterialItemExtension.ext(agent).getConveyorController();
			mfac.refreshItemAnimation(agent);
		}
	}

	/**
	 * Clears the map entry, the item list and the rotating mark, then re-evaluates the entry hold
	 * so that a waiting item can be admitted.
	 */
	private void removeItemState(Agent agent) {
		itemStates.remove(agent);
		items.remove(agent);
		if (rotatingAgent == agent) {
			rotatingAgent = null;
		}
		enterBlocker.recalculateConditions();
	}

	@Override
	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
		// Items held by the station are reported through their own outer flowchart; any other
		// agent maps to this block.
		ItemState itemState = itemStates.get(agent);
		return itemState == null ? this : itemState.flowchart.getFlowchartBlockRepresentative(agent);
	}

	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative() {
		return this;
	}

	@Override
	void build() {
		super.build();
		ConveyorTurnStationDescriptor desc = (ConveyorTurnStationDescriptor) Objects.requireNonNull(markup)
				.getLibraryDescriptor();
		desc.attachController(this);
		transitionManager = new TransitionManager(getSettings(), markup);
		transitionManager.addItemListener(rotationListener);
		transitionManager.addPathStateListener(enterListener);
		this.fromSource.build();
		this.toProcess.build();
		this.rotation.build();
		this.fromProcess.build();
		this.toExit.build();
		this.toTarget.build();
	}

	// True when no transition path holds an item other than the given one
	private boolean transitionsFree(Agent agentToIgnore) {
		for (ConveyorPath<?> transition : markup.getTransitions()) {
			// A transition holding only agentToIgnore passes. A transition holding that agent plus
			// another item, or any single other item, makes the result false.
			if (transition.size() > 1 || (transition.size() == 1 && !transition.contains(agentToIgnore))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets every transition's maximum speed to the second argument, in metres per second.
	 */
	void setTransitionSpeed(double speedValue, double speed) {
		markup.getTransitions().forEach((p) -> {
			p.setMaxSpeed(speed, MPS);
		});
	}

	void applyTransitionSpeed(double speedValue, double speed) {
	}

	boolean isFailed() {
		return this.failed;
	}

	/**
	 * Only the first call after a repair fails the transitions; repeated calls do nothing.
	 */
	void fail() {
		if (!failed) {
			failed = true;
			markup.getTransitions().forEach((p) -> {
				p.fail();
			});
		}
	}

	/**
	 * Mirrors fail: it acts only while the station is marked failed.
	 */
	void repair() {
		if (failed) {
			failed = false;
			markup.getTransitions().forEach((p) -> {
				p.repair();
			});
		}
	}

	int itemCount() {
		return items.size();
	}

	T itemAt(int index) {
		return items.get(index);
	}

	/**
	 * The result is a read-only view of items that reflects later changes.
	 */
	List<T> getItems() {
		return Collections.unmodifiableList(items);
	}

	boolean containsItem(Agent agent) {
		return items.contains(agent);
	}

	@Override
	public Agent remove(Agent agent) {
		if (!itemStates.containsKey(agent)) {
			return null;
		}
		FlowchartBlock currentBlock = agent.currentBlock();
		if (currentBlock instanceof Convey) {
			if (currentBlock.remove(agent) == null) {
				throw new RuntimeException();
			}
			removeItemState(agent);
		} else {
			if (removeInternal(agent) == null) {
				throw new RuntimeException();
			}
		}
		ConveyorPathController_xjal mfac = MaterialItemExtension.ext(agent).getConveyorController();
		mfac.removeAgentItem(agent);
		return agent;
	}

	public Agent removeInternal(Agent agent) {
		ItemState itemState = itemStates.get(agent);
		if (itemState == null) {
			return null;
		}
		// Tries the blocks in order and stops at the first one that returns the agent. If none of
		// these five blocks holds it, the method throws.
		if (enter.remove(agent) == null && queue.remove(agent) == null && toProcess.remove(agent) == null
				&& rotation.remove(agent) == null && toExit.remove(agent) == null) {
			throw new RuntimeException();
		}
		removeItemState(agent);
		return agent;
	}

	/**
	 * Only items still waiting in enter or queue are cancelled and sent to their flowchart's
	 * cancel block. An item further along, or one the station does not hold, is left unchanged.
	 */
	public void cancel(Agent agent) {
		ItemState itemState = itemStates.get(agent);
		if (itemState == null) {
			return;
		}
		if (enter.remove(agent) != null || queue.remove(agent) != null) {
			removeItemState(agent);
			itemState.flowchart.cancelBlock.take(agent);
		}
	}

	// An item may enter when nothing rotates, its exit is free and either the station is empty or both transitions are clear
	private boolean canAdmit(Agent agent) {
		// Only one item may turn at a time, so any rotating item blocks every other admission.
		if (rotatingAgent != null) {
			return false;
		}
		ItemState                    itemState = itemStates.get(agent);
		TransitionManager.SwitchPlan plan      = itemState.plan;
		// The exit must be free even when the station is empty.
		if (!plan.exit.isFree()) {
			return false;
		}
		// With no item inside, a free exit is enough. Otherwise both of the item's transitions
		// must also be clear.
		if (items.size() == 0) {
			return true;
		}
		if (!plan.enter.isClear() || !plan.exit.isClear()) {
			return false;
		}
		return true;
	}

	private double now() {
		return time();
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

	/**
	 * Adds an empty set of elements to the station's level.
	 */
	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		LevelElement[] elements = new LevelElement[0];
		level1.addAll(elements);
	}

	@Override
	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
	}

	@MireMexInternalCodegenAPI
	private void getTopBlock() {
	}

	@MireMexInternalCodegenAPI
	private void onCreateDone() {
	}

	/**
	 * Appends this station's level after the parent's levels; getLevels returns the combined
	 * array.
	 */
	private void createLevels() {
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.00, true, true);

		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level1 });

		resetPlainVariables();
	}

	/**
	 * Built once for the class and returned by getElementDesciptors.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ConveyorTurnStationController_xjal.class);
	@MireMexInternalCodegenAPI
	protected static final int    _STATECHART_COUNT_xjal  = 0;
	@MireMexInternalCodegenAPI
	protected static final int    _SHAPE_NEXT_ID_xjal     = 2;
	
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
	
	/**
	 * This constructor creates all embedded blocks straight away.
	 */
	public ConveyorTurnStationController_xjal(Engine parentAgent, Agent owner, AgentList<? extends ConveyorTurnStationController_xjal> lst) {
		super(parentAgent, owner, lst);
		instantiateChildren();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		afterOwnerChanged();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateChildren();
	}

	@MireMexInternalCodegenAPI
	private void instantiateChildren() {
		fromSource = instantiate_fromSource_xjal();
		toProcess = instantiate_toProcess_xjal();
		toExit = instantiate_toExit_xjal();
		toTarget = instantiate_toTarget_xjal();
		fromProcess = instantiate_fromProcess_xjal();
		enter = instantiate_enter_xjal();
		exit = instantiate_exit_xjal();
		rotation = instantiate_rotation_xjal();
		enterBlocker = instantiate_enterBlocker_xjal();
		queue = instantiate_queue_xjal();
		selectOutput = instantiate_selectOutput_xjal();
		rotationBlocker = instantiate_rotationBlocker_xjal();
		delay = instantiate_delay_xjal();
		createLevels();
		afterOwnerChanged();
	}

	@MireMexInternalCodegenAPI
	private void afterOwnerChanged() {
	}

	public ConveyorTurnStationController_xjal() {
		super();
	}

	/**
	 * Records that parameters were supplied and stores the markup; the embedded blocks are not
	 * created here.
	 */
	public ConveyorTurnStationController_xjal(ConveyorTurnStation<T> markup) {
		markParametersAreSet();
		this.markup = markup;
	}

	@MireMexInternalCodegenAPI
	private void beforeCreate() {
	}

	@SuppressWarnings("unchecked")
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		beforeCreate();
		createListeners();
		// Makes sure the root agent holds a map under this key, creating an empty one on first
		// use.
		Map<String, Object> __vp_UsdCollections = (getRootAgent().ext(ExtRootModelAgent.class)).<Map<String, Object>> getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
		getTopBlock();
		addLevelElements();
		level1.initialize();
		presentation.initialize_xjal(false, false, level1);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		beforeCreate();
		// The icon is set up from the element property stored under this class's icon key.
		icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal.icon", "modelElementDescriptors"), false, true);
		icon.setIconOffsets(0.00, 0.00);
		configureFromSource(fromSource, null);
		setFromSourceSpeed(fromSource, null);
		fromSource.createAsEmbedded();
		configureToProcess(toProcess, null);
		setToProcessSpeed(toProcess, null);
		toProcess.createAsEmbedded();
		configureToExit(toExit, null);
		setToExitSpeed(toExit, null);
		toExit.createAsEmbedded();
		configureToTarget(toTarget, null);
		setToTargetSpeed(toTarget, null);
		toTarget.createAsEmbedded();
		configureFromProcess(fromProcess, null);
		setFromProcessSpeed(fromProcess, null);
		fromProcess.createAsEmbedded();
		configureEnter(enter, null);
		setEnterSpeed(enter, null);
		enter.createAsEmbedded();
		configureExit(exit, null);
		setExitSpeed(exit, null);
		exit.createAsEmbedded();
		configureRotation(rotation, null);
		setRotationSpeed(rotation, null);
		rotation.createAsEmbedded();
		configureEnterBlocker(enterBlocker, null);
		setEnterBlockerSpeed(enterBlocker, null);
		enterBlocker.createAsEmbedded();
		configureQueue(queue, null);
		setQueueSpeed(queue, null);
		queue.createAsEmbedded();
		configureSelectOutput(selectOutput, null);
		setSelectOutputSpeed(selectOutput, null);
		selectOutput.createAsEmbedded();
		configureRotationBlocker(rotationBlocker, null);
		setRotationBlockerSpeed(rotationBlocker, null);
		rotationBlocker.createAsEmbedded();
		configureDelay(delay, null);
		setDelaySpeed(delay, null);
		delay.createAsEmbedded();
		// Route: enter, queue, enterBlocker, delay, fromSource, toProcess, then selectOutput.
		// Turning items go on through rotationBlocker and rotation to fromProcess, and other items
		// go straight to fromProcess. Every item then continues through toExit and toTarget to
		// exit.
		toProcess.in.connect(fromSource.out);
		toTarget.in.connect(toExit.out);
		fromProcess.out.connect(toExit.in);
		exit.in.connect(toTarget.out);
		rotation.out.connect(fromProcess.in);
		selectOutput.in.connect(toProcess.out);
		selectOutput.outF.connect(fromProcess.in);
		rotation.in.connect(rotationBlocker.out);
		rotationBlocker.in.connect(selectOutput.outT);
		enter.out.connect(queue.in);
		queue.out.connect(enterBlocker.in);
		enterBlocker.out.connect(delay.in);
		delay.out.connect(fromSource.in);
		// Sets up the initial conditions defined for this class after all ports are connected.
		setupInitialConditions_xjal(ConveyorTurnStationController_xjal.class);
		onCreateDone();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		fromSource.startAsEmbedded();
		toProcess.startAsEmbedded();
		toExit.startAsEmbedded();
		toTarget.startAsEmbedded();
		fromProcess.startAsEmbedded();
		enter.startAsEmbedded();
		exit.startAsEmbedded();
		rotation.startAsEmbedded();
		enterBlocker.startAsEmbedded();
		queue.startAsEmbedded();
		selectOutput.startAsEmbedded();
		rotationBlocker.startAsEmbedded();
		delay.startAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		createListeners();
	}

	@MireMexInternalCodegenAPI
	private void createListeners() {
		rotationListener = new RotationBlockerListener();
		enterListener = new EnterBlockerListener();
	}

	/**
	 * Returns null when the owner is not a conveyor system.
	 */
	public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
		Agent parent = getOwner();
		if (parent instanceof ConveyorSystem_xjal) {
			return (ConveyorSystem_xjal) parent;
		}
		return null;
	}

	/**
	 * Uses the owning conveyor system's settings and returns null when there is no system or it
	 * has no settings.
	 */
	public MHLSettings get_MHLSettings() {
		ConveyorSystem_xjal parentAgent = get_ConveyorSystem_xjal();
		if (parentAgent != null) {
			MHLSettings value = parentAgent.get_MHLSettings();
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Object> getEmbeddedObjects() {
		List<Object> result = (List) super.getEmbeddedObjects();
		if (result == null) {
			result = new LinkedList<>();
		}
		result.add(fromSource);
		result.add(toProcess);
		result.add(toExit);
		result.add(toTarget);
		result.add(fromProcess);
		result.add(enter);
		result.add(exit);
		result.add(rotation);
		result.add(enterBlocker);
		result.add(queue);
		result.add(selectOutput);
		result.add(rotationBlocker);
		result.add(delay);
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends ConveyorTurnStationController_xjal> getPopulation() {
		return (AgentList<? extends ConveyorTurnStationController_xjal>) super.getPopulation();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<? extends ConveyorTurnStationController_xjal> agentsInRange(double distance) {
		return (List<? extends ConveyorTurnStationController_xjal>) super.agentsInRange(distance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType loggingType) {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		fromSource.onDestroy();
		toProcess.onDestroy();
		toExit.onDestroy();
		toTarget.onDestroy();
		fromProcess.onDestroy();
		enter.onDestroy();
		exit.onDestroy();
		rotation.onDestroy();
		enterBlocker.onDestroy();
		queue.onDestroy();
		selectOutput.onDestroy();
		rotationBlocker.onDestroy();
		delay.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		super.doFinish();
		fromSource.doFinish();
		toProcess.doFinish();
		toExit.doFinish();
		toTarget.doFinish();
		fromProcess.doFinish();
		enter.doFinish();
		exit.doFinish();
		rotation.doFinish();
		enterBlocker.doFinish();
		queue.doFinish();
		selectOutput.doFinish();
		rotationBlocker.doFinish();
		delay.doFinish();
	}

	/**
	 * Fires when the transition manager reports an item added to or removed from a transition, and
	 * re-evaluates whether a turning item may start rotating.
	 */
	class RotationBlockerListener implements ConveyorPathListener, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public void onItemAdded(ConveyorPathController_xjal controller, ConveyorItem item) {
			ConveyorTurnStationController_xjal.this.rotationBlocker.recalculateConditions();
		}

		@Override
		public void onItemRemoved(ConveyorPathController_xjal controller, ConveyorItem item) {
			ConveyorTurnStationController_xjal.this.rotationBlocker.recalculateConditions();
		}
	}

	/**
	 * Per-item data fixed in admitItem. Its offset and direction methods turn the switch plan into
	 * block locations.
	 */
	class ItemState implements Serializable {
		private static final long serialVersionUID = 1L;
		final Agent                          agent;
		final InternalFlowchart_xjal          flowchart;
		final double                         distance;
		final AgentOrientation               orientation;
		final TransitionManager.SwitchPlan plan;

		ItemState(Agent agent, InternalFlowchart_xjal flowchart, double distance, AgentOrientation orientation, TransitionManager.SwitchPlan plan) {
			super();
			this.agent = agent;
			this.flowchart = flowchart;
			this.distance = distance;
			this.orientation = orientation;
			this.plan = plan;
		}

		/**
		 * Turns of 0.0001 rad or less count as none, so an item with a 0.00005 rad turn skips the
		 * rotation branch.
		 */
		boolean hasDistance() {
			if (Math.abs(distance()) > 0.0001) {
				return true;
			}
			return false;
		}

		/**
		 * Offset zero at the start of the entry transition.
		 */
		LocationConveyorOffset startOffset() {
			ConveyorPath<?> path = plan.enter.transition;
			return new LocationConveyorOffset(path, 0L);
		}

		ConveyorDirection startDirection() {
			return plan.enter.transitionDirection;
		}

		/**
		 * A turning item stops half its length beyond the transition's end. For a 1.2 m transition
		 * and an item of 600,000,000 nm, 600,000,000 × 1e-9 × 0.5 gives 0.3, so the offset is 1.5
		 * m.
		 */
		LocationConveyorOffset entryOffset() {
			double routeLength = plan.enter.transition.length(METER);
			if (hasDistance()) {
				routeLength += MaterialItemExtension.ext(agent).getConveyorItem().getLengthNm() * 1e-9 * 0.5;
			}
			ConveyorPath<?> route = plan.enter.transition;
			return new LocationConveyorOffset(route, routeLength);
		}

		double distance() {
			return distance;
		}

		AgentOrientation orientation() {
			return orientation;
		}

		/**
		 * A turning item is placed half its length before the exit transition's end. For a 1.0 m
		 * transition and a 0.6 m item, the offset is 0.7 m.
		 */
		LocationConveyorOffset exitOffsetWithItem() {
			double routeLength = plan.exit.transition.length(METER);
			if (hasDistance()) {
				routeLength -= MaterialItemExtension.ext(agent).getConveyorItem().getLengthNm() * 1e-9 * 0.5;
			}
			ConveyorPath<?> route = plan.exit.transition;
			return new LocationConveyorOffset(route, routeLength);
		}

		ConveyorDirection endDirection() {
			return plan.exit.transitionDirection;
		}

		LocationConveyorOffset endOffset() {
			ConveyorPath<?> path = plan.exit.transition;
			return new LocationConveyorOffset(path, 0L);
		}

		/**
		 * On an 8 m outgoing conveyor, a forward flow starts the item at 0 and a backward flow
		 * starts it at 8 m.
		 */
		LocationConveyorOffset laneOffset() {
			ConveyorPath<?> lane        = plan.exit.conveyor;
			double          routeLength = flow() == CONVEYOR_FORWARD ? 0L : plan.exit.conveyor.length(METER);
			return new LocationConveyorOffset(lane, routeLength);
		}

		ConveyorDirection flow() {
			return plan.exit.flow;
		}
	}

	/**
	 * Registered as a path state listener. Any motion change re-evaluates the entry hold, because
	 * canAdmit depends on whether the transitions are free and clear.
	 */
	class EnterBlockerListener implements ConveyorPathListener, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public void onMotionChanged(ConveyorPathController_xjal controller) {
			ConveyorTurnStationController_xjal.this.enterBlocker.recalculateConditions();
		}
	}

}
