/*
 * Runs lists of RackCommand objects one at a time for an item and, when the item has seized a
 * resource unit, for that resource as well. An item comes in through the in port, and
 * beginCommands records a command list, a seized flag and the starting speed for each agent in
 * infos. Every agent then loops through the manual buffer and the selectOI switch, which sends it
 * by the type of its head command to a wait, a move, a callback or a fake wait, and then back to
 * buffer. completeCommand pops the head command and wakes agents that wait on it through parent,
 * sibling and wrapped links. When a list runs out, the item leaves through out and the resource
 * through exit, or earlier through earlyRelease; each gets its speed back and loses its infos
 * entry.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Release;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RackCommandExecutor extends FlowchartBlock {
	/**
	 * Block whose releaseUnitsOf frees an item's resource units in completeCommand once the item
	 * finishes a command marked done.
	 */
	public Release releaseBlock;
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	/**
	 * Execution state per agent, with items and their seized resources stored side by side. An
	 * entry lives from beginCommands until restoreAgentSpeed. Most helpers call infos.get(agent)
	 * and dereference the result directly, so the agent must be between those two points.
	 */
	public LinkedHashMap<Agent,com.miremex.libraries.modules.rack_system_module.RackCommandExecutor.AgentInfo> infos = new LinkedHashMap<Agent,AgentInfo>();

	/**
	 * Supplies the commands for an item entering through in; beginCommands takes primaryCommands
	 * for the item and secondaryCommands for its seized resource from the returned program.
	 */
	public RackProgram program(Agent agent) {
		RackCommandExecutor this_ = this;
		return null;
	}

	/**
	 * Hook run by transferEnter before the agent's commands are installed, so infos has no entry
	 * for the agent yet.
	 */
	public void onEnter(Agent agent) {
		RackCommandExecutor this_ = this;
	}

	/**
	 * Hook run for an item leaving through out, after its speed has been restored and its infos
	 * entry removed.
	 */
	public void onExit(Agent agent) {
		RackCommandExecutor this_ = this;
	}

	/**
	 * Hook run for a PUT callback command, after the agent's in-slot updater is unregistered and
	 * before automatic vertical rotation is turned off.
	 */
	public void onPut(Agent agent) {
		RackCommandExecutor this_ = this;
	}

	/**
	 * Hook run for a REMOVE callback command, before the agent's vertical rotation is reset to
	 * zero.
	 */
	public void onRemove(Agent agent) {
		RackCommandExecutor this_ = this;
	}

	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptors = createElementDescriptors(RackCommandExecutor.class);
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10.0);
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	/**
	 * Entrance for the seized resource unit; beginCommands takes the resource here so that it
	 * joins the buffer loop next to the item.
	 */
	public Enter<Agent> resourceEnter;
	/**
	 * Manual delay that every agent returns to between commands; an agent leaves only when
	 * stopBufferDelayIfBlocked, completeCommand or exitResource calls stopDelay for it.
	 */
	public Delay<Agent> buffer;
	/**
	 * Picks one of the SelectOutputOut blocks registered with it, based on the agent's head
	 * command on each pass.
	 */
	public SelectOutputIn<Agent> selectOI;
	public SelectOutputOut<Agent> outputWait;
	public SelectOutputOut<Agent> outputMove;
	/**
	 * Delay for a RackCommandWait, lasting the command's waitTime in seconds; leaving it completes
	 * the command.
	 */
	public Delay<Agent> commandWait;
	/**
	 * Straight move for a RackCommandMove toward the command's point at the command's speed;
	 * arrival completes the command.
	 */
	public MoveTo<Agent> commandMove;
	public SelectOutputOut<Agent> outputExit;
	public SelectOutputOut<Agent> outputResourceExit;
	public Exit<Agent> exit;
	public PlainTransfer<Agent> plainTransfer;
	public SelectOutputOut<Agent> outputCallback;
	public SelectOutputOut<Agent> outputFake;
	/**
	 * Manual delay for a RackCommandFake, holding the agent until the wrapped command has
	 * finished.
	 */
	public Delay<Agent> commandFake;
	/**
	 * Side entrance into exit; removeFromQueues uses it to pull a resource out of whichever block
	 * holds it.
	 */
	public Enter<Agent> earlyRelease;
	/**
	 * Side entrance into commandMove; addPointToMove uses it to restart a move whose target has
	 * changed.
	 */
	public Enter<Agent> reEnterCommandMove;

	@MireMexInternalCodegenAPI
	protected static final Font _text4_Font = new Font( "SansSerif", Font.PLAIN, 14 );
	@MireMexInternalCodegenAPI
	protected static final Font _text10_Font = new Font( "SansSerif", Font.PLAIN, 10 );

	@MireMexInternalCodegenAPI
	protected static final int _rectangle = 1, _text4 = 2, _text10 = 3, _SHAPE_NEXT_ID_xjal = 4;
	protected ShapeRectangle rectangle;
	protected ShapeText text4;
	protected ShapeText text10;

	protected Level level;
	private Level[] levels;

	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;
	/**
	 * Mapped to plainTransfer.in in doCreate, so arriving items get their commands installed
	 * before reaching buffer.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	/**
	 * Mapped to outputExit.out in doCreate, so only items whose command list is empty leave
	 * through it.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	@MireMexInternalCodegenAPI
	public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false,ColorConstants.black,1,LINE_STYLE_SOLID,ARROW_NONE,0);

	/**
	 * Links to other agents; drawLinksToAgents draws them only when the presentation is being
	 * drawn.
	 */
	public LinkToAgentCollection<Agent,Agent> connections = new LinkToAgentStandardImpl<Agent,Agent>(this,_connections_commonAnimationSettings_xjal);

	/**
	 * State of one agent in infos. commands is the program's own list, not a copy; element 0 is
	 * the current command, and completeCommand removes commands from the front. speed is the
	 * agent's speed in meters per second when the commands were installed, and it is restored when
	 * the agent leaves.
	 */
	private class AgentInfo implements Serializable {
		List<com.miremex.libraries.modules.rack_system_module.RackCommand> commands;
		// true when the agent is the resource unit seized by an item
		boolean seized;
		double speed;
		AgentInfo(List<com.miremex.libraries.modules.rack_system_module.RackCommand> commands, boolean seized, double speed) {
			this.commands = commands;
			this.seized = seized;
			this.speed = speed;
		}
	}

	/**
	 * Given to a storage controller by registerTargetUpdater; each point it reports is added to
	 * the agent's last move command through addPointToMove.
	 */
	private class TargetUpdater implements IInSlotTargetUpdater, Serializable {
		@Override
		public void updateTarget(Agent agent, Point point) {
			addPointToMove(agent, point);
		}
	}

	@MireMexInternalCodegenAPI
	public Release _releaseBlock_DefaultValue_xjal() { return null; }
	/**
	 * Assigning the same reference returns at once and fires no hook; otherwise the old value goes
	 * to the change hook, followed by the general onChange.
	 */
	public void set_releaseBlock(Release v) {
		if (v == releaseBlock)
			return;
		final Release oldValue = releaseBlock;
		releaseBlock = v;
		onChange_releaseBlock_xjal(oldValue);
		onChange();
	}
	/**
	 * Runs the change hook with the current value passed in as the old value.
	 */
	protected void onChange_releaseBlock() {
		onChange_releaseBlock_xjal(releaseBlock);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_releaseBlock_xjal(Release oldValue) {
	}

	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		releaseBlock = _releaseBlock_DefaultValue_xjal();
	}

	/**
	 * For releaseBlock, the notify flag chooses between set_releaseBlock, with its hooks, and a
	 * plain assignment; any other key is passed to the superclass, and its result is returned.
	 */
	public boolean setParameter(String key_xjal, java.lang.Object __value_xjal, boolean __notifyChange_xjal) {
		switch(key_xjal) {
			case "releaseBlock":
				if(__notifyChange_xjal)
					set_releaseBlock( (Release)__value_xjal);
				else
					releaseBlock = (Release)__value_xjal;
				return true;
		}
		return super.setParameter( key_xjal, __value_xjal, __notifyChange_xjal );
	}

	@SuppressWarnings("unchecked")
	public <T_xjal_> T_xjal_ getParameter(String __name_xjal) {
		java.lang.Object __retVal_xjal;
		switch(__name_xjal) {
			case "releaseBlock":
				__retVal_xjal = releaseBlock;
				break;
			default:
				return super.getParameter( __name_xjal );
		}
		return (T_xjal_)__retVal_xjal;
	}

	@Override
	public String[] getParameterNames() {
		if (parameterNames == null) {
			List<String> tempList_xjal = new ArrayList<String>( java.util.Arrays.asList( super.getParameterNames() ));
			tempList_xjal.add("releaseBlock");
			parameterNames = tempList_xjal.toArray( new String[ tempList_xjal.size() ] );
		}
		return parameterNames;
	}

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}
	public Scale getScale() {
		return scale;
	}
	@Override
	public String getNameOf(Agent agent) {
		if (agent == this.resourceEnter)
			return "resourceEnter";
		if (agent == this.buffer)
			return "buffer";
		if (agent == this.selectOI)
			return "selectOI";
		if (agent == this.outputWait)
			return "outputWait";
		if (agent == this.outputMove)
			return "outputMove";
		if (agent == this.commandWait)
			return "commandWait";
		if (agent == this.commandMove)
			return "commandMove";
		if (agent == this.outputExit)
			return "outputExit";
		if (agent == this.outputResourceExit)
			return "outputResourceExit";
		if (agent == this.exit)
			return "exit";
		if (agent == this.plainTransfer)
			return "plainTransfer";
		if (agent == this.outputCallback)
			return "outputCallback";
		if (agent == this.outputFake)
			return "outputFake";
		if (agent == this.commandFake)
			return "commandFake";
		if (agent == this.earlyRelease)
			return "earlyRelease";
		if (agent == this.reEnterCommandMove)
			return "reEnterCommandMove";
		return super.getNameOf(agent);
	}
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}
	@Override
	public String getNameOf(AgentList<?> collection) {
		return super.getNameOf(collection);
	}
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> collection) {
		return super.getAnimationSettingsOf(collection);
	}

	protected Enter<Agent> instantiate_resourceEnter_xjal() {
		return new Enter<Agent>(getEngine(), this, null);
	}
	/**
	 * Only resourceEnter uses this; it copies each block default into place and does not read the
	 * table input.
	 */
	private void configureEnter(Enter<Agent> element, TableInput param) {
		element.locationType = element._locationType_DefaultValue_xjal();
		element.locationXYZInNetwork = element._locationXYZInNetwork_DefaultValue_xjal();
		element.addToCustomPopulation = element._addToCustomPopulation_DefaultValue_xjal();
		element.pushProtocol = element._pushProtocol_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void postConfigureEnter(Enter<Agent> element, TableInput param) {
	}

	protected Delay<Agent> instantiate_buffer_xjal() {
		// Buffer delay whose entry hook decides at once whether the agent may move on.
		return new Delay<Agent>(getEngine(), this, null) {
			@Override
			public void onEnter(Agent agent, double holdTime) {
				stopBufferDelayIfBlocked(this, agent, holdTime);
			}
		};
	}
	/**
	 * Only buffer uses this; the MANUAL type keeps each agent until stopDelay is called for it.
	 */
	private void configureDelay(Delay<Agent> element, TableInput param) {
		element.type = Delay.MANUAL;
		element.capacity = element._capacity_DefaultValue_xjal();
		element.maximumCapacity = true;
		element.entityLocation = element._entityLocation_DefaultValue_xjal();
		element.pushProtocol = element._pushProtocol_DefaultValue_xjal();
		element.restoreEntityLocationOnExit = element._restoreEntityLocationOnExit_DefaultValue_xjal();
		element.forceStatisticsCollection = element._forceStatisticsCollection_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void postConfigureDelay(Delay<Agent> element, TableInput param) {
	}

	protected SelectOutputIn<Agent> instantiate_selectOI_xjal() {
		// The choice is delegated so that the route follows the agent's current head command.
		return new SelectOutputIn<Agent>(getEngine(), this, null) {
			@Override
			public SelectOutputOut choice(Agent agent) {
				return chooseOutput(this, agent);
			}
		};
	}
	private void configureSelectIn(SelectOutputIn<Agent> element, TableInput param) {
		element.conditionIsProbabilistic = false;
		// The right output changes after every command, so the choice is marked volatile and is
		// made by condition, not by probability.
		element.choiceIsVolatile = true;
	}
	@MireMexInternalCodegenAPI
	private void postConfigureSelectIn(SelectOutputIn<Agent> element, TableInput param) {
	}

	protected SelectOutputOut<Agent> instantiate_outputWait_xjal() {
		return new SelectOutputOut<Agent>(getEngine(), this, null);
	}
	private void configureOutputWait(SelectOutputOut<Agent> element, TableInput param) {
		// Registering with selectOI is what lets chooseOutput return this block; each output block
		// below is registered the same way.
		element.selectOutputIn = this.selectOI;
	}
	@MireMexInternalCodegenAPI
	private void postConfigureOutputWait(SelectOutputOut<Agent> element, TableInput param) {
	}

	protected SelectOutputOut<Agent> instantiate_outputMove_xjal() {
		return new SelectOutputOut<Agent>(getEngine(), this, null);
	}
	private void configureOutputMove(SelectOutputOut<Agent> element, TableInput param) {
		element.selectOutputIn = this.selectOI;
	}
	@MireMexInternalCodegenAPI
	private void postConfigureOutputMove(SelectOutputOut<Agent> element, TableInput param) {
	}

	protected Delay<Agent> instantiate_commandWait_xjal() {
		// Wait time is read from the head RackCommandWait in seconds; leaving the block pops that
		// command.
		return new Delay<Agent>(getEngine(), this, null) {
			@Override
			public double delayTime(Agent agent) {
				return commandWaitTime(this, agent);
			}
			@Override
			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return TimeUnits.SECOND;
			}
			@Override
			public void onExit(Agent agent) {
				finishCommandWait(this, agent);
			}
		};
	}
	/**
	 * Unlike buffer and commandFake, this keeps the default delay type instead of MANUAL.
	 */
	private void configureCommandWait(Delay<Agent> element, TableInput param) {
		element.type = element._type_DefaultValue_xjal();
		element.capacity = element._capacity_DefaultValue_xjal();
		element.maximumCapacity = true;
		element.entityLocation = element._entityLocation_DefaultValue_xjal();
		element.pushProtocol = element._pushProtocol_DefaultValue_xjal();
		element.restoreEntityLocationOnExit = element._restoreEntityLocationOnExit_DefaultValue_xjal();
		element.forceStatisticsCollection = element._forceStatisticsCollection_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void postConfigureCommandWait(Delay<Agent> element, TableInput param) {
	}

	protected MoveTo<Agent> instantiate_commandMove_xjal() {
		// Destination and speed are read from the head RackCommandMove each time the block asks.
		return new MoveTo<Agent>(getEngine(), this, null) {
			@Override
			public double destinationX(Agent agent) {
				return getDestinationX(this, agent);
			}
			@Override
			public double destinationY(Agent agent) {
				return getDestinationY(this, agent);
			}
			@Override
			public double destinationZ(Agent agent) {
				return getDestinationZ(this, agent);
			}
			@Override
			public boolean setSpeed(Agent agent) {
				return shouldSetSpeed(this, agent);
			}
			@Override
			public double speed(Agent agent) {
				return getMoveSpeed(this, agent);
			}
			@Override
			@MireMexInternalCodegenAPI
			public SpeedUnits getUnitsForCodeOf_speed() {
				return SpeedUnits.MPS;
			}
			@Override
			public void onExit(Agent agent) {
				finishMove(this, agent);
			}
		};
	}
	/**
	 * DEST_XYZ makes the block use destinationX, destinationY and destinationZ as the target,
	 * moving in a straight line.
	 */
	private void configureCommandMove(MoveTo<Agent> element, TableInput param) {
		element.mode = element._mode_DefaultValue_xjal();
		element.destinationType = MoveTo.DEST_XYZ;
		element.destinationInNetwork = element._destinationInNetwork_DefaultValue_xjal();
		element.useOffsets = element._useOffsets_DefaultValue_xjal();
		element.straightMovement = true;
		element.destinationUseRotation = element._destinationUseRotation_DefaultValue_xjal();
		element.restoreSpeedOnArrival = element._restoreSpeedOnArrival_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void postConfigureCommandMove(MoveTo<Agent> element, TableInput param) {
	}

	protected SelectOutputOut<Agent> instantiate_outputExit_xjal() {
		// Item leaving the module: its speed is restored and its infos entry removed, then the
		// onExit hook runs.
		return new SelectOutputOut<Agent>(getEngine(), this, null) {
			@Override
			public void onExit(Agent agent) {
				exitOutput(this, agent);
			}
		};
	}
	private void configureOutputExit(SelectOutputOut<Agent> element, TableInput param) {
		element.selectOutputIn = this.selectOI;
	}
	@MireMexInternalCodegenAPI
	private void postConfigureOutputExit(SelectOutputOut<Agent> element, TableInput param) {
	}

	protected SelectOutputOut<Agent> instantiate_outputResourceExit_xjal() {
		return new SelectOutputOut<Agent>(getEngine(), this, null);
	}
	private void configureOutputResourceExit(SelectOutputOut<Agent> element, TableInput param) {
		element.selectOutputIn = this.selectOI;
	}
	@MireMexInternalCodegenAPI
	private void postConfigureOutputResourceExit(SelectOutputOut<Agent> element, TableInput param) {
	}

	protected Exit<Agent> instantiate_exit_xjal() {
		// Resource leaving the module, either when its list is empty or when it is pulled out
		// through earlyRelease.
		return new Exit<Agent>(getEngine(), this, null) {
			@Override
			public void onExit(Agent agent) {
				exitResource(this, agent);
			}
		};
	}
	private void configureExit(Exit<Agent> element, TableInput param) {
	}
	@MireMexInternalCodegenAPI
	private void postConfigureExit(Exit<Agent> element, TableInput param) {
	}

	protected PlainTransfer<Agent> instantiate_plainTransfer_xjal() {
		// Entry for items from the in port; its hook installs the commands before the item reaches
		// buffer.
		return new PlainTransfer<Agent>(getEngine(), this, null) {
			@Override
			public void onEnter(Agent agent) {
				transferEnter(this, agent);
			}
		};
	}
	private void configurePlainTransfer(PlainTransfer<Agent> element, TableInput param) {
	}
	@MireMexInternalCodegenAPI
	private void postConfigurePlainTransfer(PlainTransfer<Agent> element, TableInput param) {
	}

	protected SelectOutputOut<Agent> instantiate_outputCallback_xjal() {
		// Runs the callback action and pops the callback command as the agent leaves toward
		// buffer.
		return new SelectOutputOut<Agent>(getEngine(), this, null) {
			@Override
			public void onExit(Agent agent) {
				exitCallback(this, agent);
			}
		};
	}
	private void configureOutputCallback(SelectOutputOut<Agent> element, TableInput param) {
		element.selectOutputIn = this.selectOI;
	}
	@MireMexInternalCodegenAPI
	private void postConfigureOutputCallback(SelectOutputOut<Agent> element, TableInput param) {
	}

	protected SelectOutputOut<Agent> instantiate_outputFake_xjal() {
		return new SelectOutputOut<Agent>(getEngine(), this, null);
	}
	private void configureOutputFake(SelectOutputOut<Agent> element, TableInput param) {
		element.selectOutputIn = this.selectOI;
	}
	@MireMexInternalCodegenAPI
	private void postConfigureOutputFake(SelectOutputOut<Agent> element, TableInput param) {
	}

	protected Delay<Agent> instantiate_commandFake_xjal() {
		// Fake wait: the entry hook may release the agent at once, and leaving the block pops the
		// fake command.
		return new Delay<Agent>(getEngine(), this, null) {
			@Override
			public void onEnter(Agent agent, double holdTime) {
				stopFakeDelayIfDone(this, agent, holdTime);
			}
			@Override
			public void onExit(Agent agent) {
				finishFakeWait(this, agent);
			}
		};
	}
	/**
	 * MANUAL, like buffer, so only stopDelay releases an agent, called from stopFakeDelayIfDone or
	 * completeCommand.
	 */
	private void configureCommandFake(Delay<Agent> element, TableInput param) {
		element.type = Delay.MANUAL;
		element.capacity = element._capacity_DefaultValue_xjal();
		element.maximumCapacity = true;
		element.entityLocation = element._entityLocation_DefaultValue_xjal();
		element.pushProtocol = element._pushProtocol_DefaultValue_xjal();
		element.restoreEntityLocationOnExit = element._restoreEntityLocationOnExit_DefaultValue_xjal();
		element.forceStatisticsCollection = element._forceStatisticsCollection_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void postConfigureCommandFake(Delay<Agent> element, TableInput param) {
	}

	protected Enter<Agent> instantiate_earlyRelease_xjal() {
		return new Enter<Agent>(getEngine(), this, null);
	}
	private void configureEarlyRelease(Enter<Agent> element, TableInput param) {
		element.locationType = element._locationType_DefaultValue_xjal();
		element.locationXYZInNetwork = element._locationXYZInNetwork_DefaultValue_xjal();
		element.addToCustomPopulation = element._addToCustomPopulation_DefaultValue_xjal();
		element.pushProtocol = element._pushProtocol_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void postConfigureEarlyRelease(Enter<Agent> element, TableInput param) {
	}

	protected Enter<Agent> instantiate_reEnterCommandMove_xjal() {
		return new Enter<Agent>(getEngine(), this, null);
	}
	private void configureReEnterCommandMove(Enter<Agent> element, TableInput param) {
		element.locationType = element._locationType_DefaultValue_xjal();
		element.locationXYZInNetwork = element._locationXYZInNetwork_DefaultValue_xjal();
		element.addToCustomPopulation = element._addToCustomPopulation_DefaultValue_xjal();
		element.pushProtocol = element._pushProtocol_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void postConfigureReEnterCommandMove(Enter<Agent> element, TableInput param) {
	}

	/**
	 * Runs when an agent enters buffer. Case one is an item with no commands left whose seized
	 * resource still has an infos entry; it returns early and stays until exitResource stops its
	 * delay after the resource finishes.
	 */
	private void stopBufferDelayIfBlocked(Delay<Agent> buffer, Agent agent, double holdTime) {
		RackCommand cmd = currentCommand(agent);
		if (cmd == null && !infos.get(agent).seized) {
			RackItemExtension ext = agent.ext(RackItemExtension.class);
			if (infos.get(ext.getSeizedResource()) != null) return;
		}
		// A head command with an unfinished child keeps the agent until completeCommand finishes
		// the child and stops the delay of the parent's owner; no head command, no child or a
		// finished child releases it now.
		if (cmd == null || cmd.child == null || cmd.child.finished) {
			buffer.stopDelay(agent);
		}
		// An item with no seized resource is released here even while its child is unfinished. The
		// seized resource, and items that hold one, are left to the check above.
		if (infos.get(agent).seized || agent.ext(RackItemExtension.class).getSeizedResource() != null) {
		} else {
			buffer.stopDelay(agent);
		}
	}
	private SelectOutputOut chooseOutput(SelectOutputIn<Agent> selectOI, Agent agent) {
		return selectOutputFor(agent);
	}
	private double commandWaitTime(Delay<Agent> delay, Agent agent) {
		return getWaitTime(agent);
	}
	/**
	 * Popping the command on exit means the next pass through buffer and selectOI sees the
	 * following command.
	 */
	private void finishCommandWait(Delay<Agent> delay, Agent agent) {
		completeCommand(agent);
	}
	/**
	 * Each coordinate looks up the head move command again, so all three read the same point while
	 * that command stays at the head.
	 */
	private double getDestinationX(MoveTo<Agent> moveto, Agent agent) {
		Point p = getMoveTarget(agent);
		return p.x;
	}
	private double getDestinationY(MoveTo<Agent> moveto, Agent agent) {
		Point p = getMoveTarget(agent);
		return p.y;
	}
	private double getDestinationZ(MoveTo<Agent> moveto, Agent agent) {
		Point p = getMoveTarget(agent);
		return p.z;
	}
	private boolean shouldSetSpeed(MoveTo<Agent> moveto, Agent agent) {
		return true;
	}
	/**
	 * Returns the command's speed field, which the block reads in meters per second.
	 */
	private double getMoveSpeed(MoveTo<Agent> moveto, Agent agent) {
		return getMoveDuration(agent);
	}
	private void finishMove(MoveTo<Agent> moveto, Agent agent) {
		completeCommand(agent);
	}
	/**
	 * restoreAgentSpeed removes the infos entry, so onExit must not expect the agent to still be
	 * tracked.
	 */
	private void exitOutput(SelectOutputOut<Agent> out, Agent agent) {
		restoreAgentSpeed(agent);
		onExit(agent);
	}
	/**
	 * The serviced item may be waiting in buffer for this resource's infos entry to go away; its
	 * delay is stopped first, then the resource's speed is restored and its entry removed.
	 */
	private void exitResource(Exit<Agent> exit, Agent agent) {
		ResourceUnitExtension ext = agent.ext(ResourceUnitExtension.class);
		Agent ent = ext.getServicedEntity();
		if (ent != null) {
			buffer.stopDelay(ent);
		}
		restoreAgentSpeed(agent);
	}
	/**
	 * onEnter runs before beginCommands, so the hook sees no infos entry for the agent.
	 */
	private void transferEnter(PlainTransfer<Agent> plainTransfer, Agent agent) {
		onEnter(agent);
		beginCommands(agent);
	}
	/**
	 * The action must be read while the callback command is still at the head, because
	 * getCallbackAction looks at the head; completeCommand then pops it.
	 */
	private void exitCallback(SelectOutputOut<Agent> out, Agent agent) {
		applyCallbackAction(agent);
		completeCommand(agent);
	}
	/**
	 * If the head command is not a fake, an error is raised. The agent is released at once if the
	 * wrapped command is finished or its owner has no infos entry any more; otherwise it waits for
	 * completeCommand to stop its delay through a sibling link.
	 */
	private void stopFakeDelayIfDone(Delay<Agent> delay, Agent agent, double holdTime) {
		RackCommand cmd = currentCommand(agent);
		if (cmd == null) {
			error("Internal error: command is null");
		}
		if (!(cmd instanceof RackCommandFake)) {
			error("Internal error: invalid command type");
		}
		RackCommandFake cmdFake = (RackCommandFake)cmd;
		if (cmdFake.wrapped.finished || infos.get(cmdFake.wrapped.getOwner()) == null) {
			delay.stopDelay(agent);
		}
	}
	private void finishFakeWait(Delay<Agent> delay, Agent agent) {
		completeCommand(agent);
	}
	/**
	 * Pops and finishes the agent's head command, then wakes every agent that depends on it: the
	 * sibling's owner in commandFake, the parent's owner in buffer, and the item's resource when
	 * the command is done.
	 */
	void completeCommand(Agent agent) {
		final List<com.miremex.libraries.modules.rack_system_module.RackCommand> list = infos.get(agent).commands;
		if (list.isEmpty()) {
			error("Internal error: invalid state");
		}
		// The command is finished before any delay is stopped, so woken agents see finished set
		// when their entry hooks check child.finished or wrapped.finished.
		final RackCommand cmd = list.remove(0);
		cmd.finish();

		RackItemExtension ext = agent.ext(RackItemExtension.class);

		// The sibling's owner is released from commandFake when this agent is a resource, or when
		// this item's seized resource owns the sibling.
		if (cmd.sibling != null && (isResourceOwned(agent) || ext.getSeizedResource() == cmd.sibling.getOwner())) {
			commandFake.stopDelay(cmd.sibling.getOwner());
		}
		// The parent's owner waits in buffer while this child runs; stopping its delay lets it
		// move on to its next command.
		final RackCommand parent = cmd.getParent();
		if (parent != null) {
			buffer.stopDelay(parent.getOwner());
		}
		// When an item finishes a command marked done, its resource is pulled out of every block
		// and sent through earlyRelease to exit, which drops the resource's infos entry, and then
		// the item's units are released. For example, an item whose last command is done frees its
		// resource before the item itself reaches buffer again.
		if (!isResourceOwned(agent) && cmd.done) {
			Agent resource = ext.getSeizedResource();
			if (resource != null) {
				removeFromQueues(resource);
				releaseBlock.releaseUnitsOf(agent);
			}
		}
	}
	/**
	 * An empty list routes a resource to outputResourceExit and an item to outputExit; otherwise
	 * the head command's class picks the block.
	 */
	private SelectOutputOut selectOutputFor(Agent agent) {
		final RackCommand cmd = currentCommand(agent);
		if (cmd == null) {
			if (isResourceOwned(agent)) {
				return outputResourceExit;
			} else {
				return outputExit;
			}
		}
		if (cmd instanceof RackCommandWait) return outputWait;
		if (cmd instanceof RackCommandMove) return outputMove;
		if (cmd instanceof RackCommandCallback) return outputCallback;
		if (cmd instanceof RackCommandFake) return outputFake;
		// Any other command class returns null.
		return null;
	}
	/**
	 * Raises an error if the head command is not a wait, then returns that command's waitTime in
	 * seconds.
	 */
	double getWaitTime(Agent agent) {
		final RackCommand cmd = currentCommand(agent);
		if (!(cmd instanceof RackCommandWait)) {
			error("Internal error: requested delay time from a non-wait command");
		}
		return ((RackCommandWait)cmd).waitTime;
	}
	/**
	 * The item gets primaryCommands with seized false, and its seized resource, if any, gets
	 * secondaryCommands with seized true. Each entry keeps a reference to the program's list, not
	 * a copy, and records the current speed in meters per second.
	 */
	void beginCommands(Agent agent) {
		final RackProgram prog = program(agent);
		final AgentInfo info = new AgentInfo(prog.primaryCommands, false, agent.getSpeed(SpeedUnits.MPS));
		infos.put(agent, info);
		RackItemExtension ext = agent.ext(RackItemExtension.class);
		Agent resource = ext.getSeizedResource();
		if (resource != null) {
			final AgentInfo resInfo = new AgentInfo(prog.secondaryCommands, true, resource.getSpeed(SpeedUnits.MPS));
			infos.put(resource, resInfo);
			// The resource's entry is stored before take, because buffer's entry hook reads infos
			// as soon as the resource arrives.
			resourceEnter.take(resource);
		}
	}
	/**
	 * Returns the command's own Point object, which addPointToMove may change while the move is in
	 * progress.
	 */
	Point getMoveTarget(Agent agent) {
		final RackCommand cmd = currentCommand(agent);
		if (!(cmd instanceof RackCommandMove)) {
			error("Internal error: requested coords from a non-move command");
		}
		return ((RackCommandMove)cmd).getPoint();
	}
	/**
	 * Removing the entry ends tracking; after this, any helper that calls infos.get(agent) gets
	 * null.
	 */
	private void restoreAgentSpeed(Agent agent) {
		agent.setSpeed(infos.get(agent).speed, SpeedUnits.MPS);
		infos.remove(agent);
	}
	boolean isResourceOwned(Agent agent) {
		return infos.get(agent).seized;
	}
	/**
	 * Returns null when the list is empty; an agent with no entry makes infos.get return null, and
	 * that throws a NullPointerException.
	 */
	RackCommand currentCommand(Agent agent) {
		return infos.get(agent).commands.isEmpty() ? null : infos.get(agent).commands.get(0);
	}
	double getMoveDuration(Agent agent) {
		final RackCommand cmd = currentCommand(agent);
		if (!(cmd instanceof RackCommandMove)) {
			error("Internal error: requested delay time from a non-move command");
		}
		return ((RackCommandMove)cmd).speed;
	}
	/**
	 * Raises an error if the head command is not a callback, then returns its type.
	 */
	private com.miremex.libraries.modules.rack_system_module.RackCommandCallback.CallbackType getCallbackAction(Agent agent) {
		final RackCommand cmd = currentCommand(agent);
		if (!(cmd instanceof RackCommandCallback)) {
			error("Internal error: requested delay time from a non-move command");
		}
		return ((RackCommandCallback)cmd).type;
	}
	/**
	 * REMOVE and PUT run their hooks and adjust the agent's vertical rotation; any other type does
	 * nothing.
	 */
	private void applyCallbackAction(Agent agent) {
		switch(getCallbackAction(agent)) {
		case REMOVE:
			onRemove(agent);
			agent.setVerticalRotation(0.0);
			break;
		case PUT:
			getStorageController(agent).unregisterInSlotUpdater(agent);
			onPut(agent);
			agent.setAutomaticVerticalRotation(false);
			break;
		default:
			break;
		}
	}
	/**
	 * Removes the agent from each block that may hold it in the loop, then takes it into
	 * earlyRelease, which leads to exit and exitResource.
	 */
	void removeFromQueues(Agent agent) {
		buffer.remove(agent);
		commandWait.remove(agent);
		commandMove.remove(agent);
		commandFake.remove(agent);
		earlyRelease.take(agent);
	}
	/**
	 * Looks for the last move command in the list, not the head. If that command is the one in
	 * progress, the agent is pulled out of commandMove and re-entered so that the move starts
	 * again toward the changed point.
	 */
	void addPointToMove(Agent agent, Point p) {
		RackCommandMove moveCmd = findMoveCommand(agent);
		if (moveCmd == null) {
			error("Internal error: failed to find 'move to target cell' command");
		}
		moveCmd.getPoint().add(p);
		if (currentCommand(agent) == moveCmd) {
			commandMove.remove(agent);
			reEnterCommandMove.take(agent);
		}
	}
	/**
	 * Raises an error when the agent's RackItemExtension has no storage; otherwise gets the
	 * controller for that storage from the module helper.
	 */
	private StorageController getStorageController(Agent agent) {
		Storage storage = RackItemExtension.ext(agent).getStorage();
		if (storage == null) {
			error("Internal error: Cannot find storage. Agent is null");
		}
		return RackModuleHelper.getHelper(this).getStorageController(storage);
	}
	/**
	 * Works on a reversed copy, so the original list keeps its order and the last move command is
	 * returned. For example, [move A, wait, move B] gives move B. If there is no move command, the
	 * result is null.
	 */
	RackCommandMove findMoveCommand(Agent agent) {
		final List<com.miremex.libraries.modules.rack_system_module.RackCommand> list = new ArrayList<RackCommand>(infos.get(agent).commands);
		Collections.reverse(list);
		return (RackCommandMove)list.stream().filter(RackCommandMove.class::isInstance).findFirst().orElse(null);
	}
	/**
	 * A new TargetUpdater is created on each call; a PUT callback unregisters it through
	 * applyCallbackAction.
	 */
	void registerTargetUpdater(Agent agent) {
		getStorageController(agent).registerInSlotUpdater(agent, new TargetUpdater());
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
	public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
		return super.isEmbeddedAgentPresentationVisible(embedded);
	}

	@MireMexInternalCodegenAPI
	private void addTextToLevel() {
		this.level.addAll(new LevelElement[] {
			this.text10
		});
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int n, double x, double y) {
		switch(id) {
		case _rectangle:
			final ShapeRectangle shape_rectangle = this.rectangle;
			return true;
		default:
			return super.onShapeClick(id, n, x, y);
		}
	}

	public Level[] getLevels() {
		return levels;
	}
	@MireMexInternalCodegenAPI
	private void createShapes() {
		this.rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 500, -415, 0, 0, null, ColorConstants.mediumOrchid, 40, 30, 10, 1, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI @Override
			public boolean onClick(double x, double y) {
				return RackCommandExecutor.this.onShapeClick(_rectangle,0,x,y);
			}
		};

		this.text4 = new ShapeText(SHAPE_DRAW_2D, true, 505, -410, 0, 0, ColorConstants.white, "Mr. E", _text4_Font, ALIGNMENT_LEFT);

		this.text10 = new ShapeText(SHAPE_DRAW_2D, false, 780, 40, 0, 0, ColorConstants.gray, "Right now we do\n not allow preemption\n of resource while it\n is controlled by module", _text10_Font, ALIGNMENT_LEFT);

	}
	@MireMexInternalCodegenAPI
	private void setupPresentation() {
	}
	@MireMexInternalCodegenAPI
	private void afterDoCreate() {
	}
	private void createLevels() {
		// Creates the single level and then the shapes, so the shapes exist before doCreate adds
		// text10 to the level.
		this.level = new Level(this, "level", SHAPE_DRAW_2D3D,  0, true, true);

		levels = new Level[] {this.level};
		createShapes();
	}

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port) {
		if (port == this.in)
			return "in";
		if (port == this.out)
			return "out";
		return super.getNameOf(port);
	}
	public RackCommandExecutor(Engine engine_xjal, Agent owner_xjal, AgentList<? extends RackCommandExecutor> population_xjal) {
		// This constructor creates the blocks at once; the no-argument constructors leave that to
		// instantiateBaseStructure_xjal.
		super(engine_xjal, owner_xjal, population_xjal );
		instantiateElements();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		onStructureChanged();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateElements();
	}
	@MireMexInternalCodegenAPI
	private void instantiateElements() {
		this.resourceEnter = instantiate_resourceEnter_xjal();
		this.buffer = instantiate_buffer_xjal();
		this.selectOI = instantiate_selectOI_xjal();
		this.outputWait = instantiate_outputWait_xjal();
		this.outputMove = instantiate_outputMove_xjal();
		this.commandWait = instantiate_commandWait_xjal();
		this.commandMove = instantiate_commandMove_xjal();
		this.outputExit = instantiate_outputExit_xjal();
		this.outputResourceExit = instantiate_outputResourceExit_xjal();
		this.exit = instantiate_exit_xjal();
		this.plainTransfer = instantiate_plainTransfer_xjal();
		this.outputCallback = instantiate_outputCallback_xjal();
		this.outputFake = instantiate_outputFake_xjal();
		this.commandFake = instantiate_commandFake_xjal();
		this.earlyRelease = instantiate_earlyRelease_xjal();
		this.reEnterCommandMove = instantiate_reEnterCommandMove_xjal();

		createLevels();
		onStructureChanged();
	}
	@MireMexInternalCodegenAPI
	private void onStructureChanged() {
	}

	public RackCommandExecutor() {
		super();
	}

	public RackCommandExecutor(Release releaseBlock) {
		// Marks the parameters as set, so the value passed in is used as the release block.
		super();
		markParametersAreSet();
		this.releaseBlock = releaseBlock;
	}

	@MireMexInternalCodegenAPI
	private void preCreate() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() { 
		// Builds the presentation and icon, then configures, post-configures and embeds each
		// block, and only then connects the ports, so every block exists before it is wired.
		super.doCreate();
		preCreate();
		setupVariables();
		Map<Object, Object> usdCollections = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<Object, Object>());
		setupPresentation();
		this.addTextToLevel();
		this.level.initialize();
		this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0,0,0,0, this.level);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		preCreate();
		this.icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.modules.rack_system_module.RackCommandExecutor.icon", "modelElementDescriptors"), rectangle, text4);
		this.icon.setIconOffsets(500, -410);
		this.setupSpace(500, 500, 0);
		this.disableSteps();
		this.setNetworkUserDefined();
		this.setLayoutType(LAYOUT_USER_DEFINED);
		configureEnter(this.resourceEnter, null);
		postConfigureEnter(this.resourceEnter, null);
		this.resourceEnter.createAsEmbedded();
		configureDelay(this.buffer, (TableInput)null);
		postConfigureDelay(this.buffer, (TableInput)null);
		this.buffer.createAsEmbedded();
		configureSelectIn(this.selectOI, (TableInput)null);
		postConfigureSelectIn(this.selectOI, null);
		this.selectOI.createAsEmbedded();
		configureOutputWait(this.outputWait, (TableInput)null);
		postConfigureOutputWait(this.outputWait, (TableInput)null);
		this.outputWait.createAsEmbedded();
		configureOutputMove(this.outputMove, null);
		postConfigureOutputMove(this.outputMove, null);
		this.outputMove.createAsEmbedded();
		configureCommandWait(this.commandWait, (TableInput)null);
		postConfigureCommandWait(this.commandWait, null);
		this.commandWait.createAsEmbedded();
		configureCommandMove(this.commandMove, (TableInput)null);
		postConfigureCommandMove(this.commandMove, (TableInput)null);
		this.commandMove.createAsEmbedded();
		configureOutputExit(this.outputExit, null);
		postConfigureOutputExit(this.outputExit, null);
		this.outputExit.createAsEmbedded();
		configureOutputResourceExit(this.outputResourceExit, null);
		postConfigureOutputResourceExit(this.outputResourceExit, null);
		this.outputResourceExit.createAsEmbedded();
		configureExit(this.exit, (TableInput)null);
		postConfigureExit(this.exit, null);
		this.exit.createAsEmbedded();
		configurePlainTransfer(this.plainTransfer, (TableInput)null);
		postConfigurePlainTransfer(this.plainTransfer, null);
		this.plainTransfer.createAsEmbedded();
		configureOutputCallback(this.outputCallback, null);
		postConfigureOutputCallback(this.outputCallback, null);
		this.outputCallback.createAsEmbedded();
		configureOutputFake(this.outputFake, null);
		postConfigureOutputFake(this.outputFake, null);
		this.outputFake.createAsEmbedded();
		configureCommandFake(this.commandFake, null);
		postConfigureCommandFake(this.commandFake, null);
		this.commandFake.createAsEmbedded();
		configureEarlyRelease(this.earlyRelease, null);
		postConfigureEarlyRelease(this.earlyRelease, null);
		this.earlyRelease.createAsEmbedded();
		configureReEnterCommandMove(this.reEnterCommandMove, null);
		postConfigureReEnterCommandMove(this.reEnterCommandMove, null);
		this.reEnterCommandMove.createAsEmbedded();
		// Wiring: resourceEnter, plainTransfer, commandWait, commandMove, outputCallback and
		// commandFake all lead back into buffer. buffer leads to selectOI, whose outputs lead to
		// the command blocks or out of the module.
		this.buffer.in.connect(this.resourceEnter.out);
		this.selectOI.in.connect(this.buffer.out);
		this.commandWait.in.connect(this.outputWait.out);
		this.commandMove.in.connect(this.outputMove.out);
		this.commandWait.out.connect(this.buffer.in);
		this.commandMove.out.connect(this.buffer.in);
		// Items with no commands leave the module through the out port.
		this.out.map(this.outputExit.out);
		// Resources with no commands leave through exit, whose hook wakes the served item.
		this.exit.in.connect(this.outputResourceExit.out);
		this.in.map(this.plainTransfer.in);
		this.plainTransfer.out.connect(this.buffer.in);
		this.outputCallback.out.connect(this.buffer.in);
		this.commandFake.in.connect(this.outputFake.out);
		this.commandFake.out.connect(this.buffer.in);
		// Resources pulled out early by removeFromQueues also end in exit.
		this.earlyRelease.out.connect(this.exit.in);
		// Moves that are restarted after a target change go back into commandMove.
		this.reEnterCommandMove.out.connect(this.commandMove.in);
		setupInitialConditions_xjal(RackCommandExecutor.class);
		afterDoCreate();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// Starts each block after the superclass has started.
		super.doStart();
		this.resourceEnter.startAsEmbedded();
		this.buffer.startAsEmbedded();
		this.selectOI.startAsEmbedded();
		this.outputWait.startAsEmbedded();
		this.outputMove.startAsEmbedded();
		this.commandWait.startAsEmbedded();
		this.commandMove.startAsEmbedded();
		this.outputExit.startAsEmbedded();
		this.outputResourceExit.startAsEmbedded();
		this.exit.startAsEmbedded();
		this.plainTransfer.startAsEmbedded();
		this.outputCallback.startAsEmbedded();
		this.outputFake.startAsEmbedded();
		this.commandFake.startAsEmbedded();
		this.earlyRelease.startAsEmbedded();
		this.reEnterCommandMove.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupVariables();
	}
	@MireMexInternalCodegenAPI
	private void setupVariables() {
	}

	public RackPutInternal get_RackPutInternal() {
		// Returns the owner when it is a RackPutInternal; otherwise returns null.
		Agent component = getOwner();
		return component instanceof RackPutInternal ? (RackPutInternal)component : null;
	}
	public RackRemoveInternal get_RackRemoveInternal() {
		Agent component = getOwner();
		return component instanceof RackRemoveInternal ? (RackRemoveInternal)component : null;
	}
	public LinkToAgentCollection<? extends Agent,? extends Agent> getLinkToAgentStandard_xjal() {
		return connections;
	}
	@Override
	@MireMexInternalCodegenAPI
	public void drawLinksToAgents(boolean isPresentation, LinkToAgentAnimator r) {
		super.drawLinksToAgents(isPresentation, r);
		if (isPresentation) {
			r.drawLink(this, this.connections, true, true);
		}
	}
	@Override
	public List<Object> getEmbeddedObjects() {
		// Adds the blocks to the superclass list when there is one; otherwise to a new list.
		List<Object> superList_ = super.getEmbeddedObjects();
		List<Object> result_ = superList_ == null ? new LinkedList<Object>() : superList_;
		result_.add(this.resourceEnter);
		result_.add(this.buffer);
		result_.add(this.selectOI);
		result_.add(this.outputWait);
		result_.add(this.outputMove);
		result_.add(this.commandWait);
		result_.add(this.commandMove);
		result_.add(this.outputExit);
		result_.add(this.outputResourceExit);
		result_.add(this.exit);
		result_.add(this.plainTransfer);
		result_.add(this.outputCallback);
		result_.add(this.outputFake);
		result_.add(this.commandFake);
		result_.add(this.earlyRelease);
		result_.add(this.reEnterCommandMove);
		return result_;
	}
	public AgentList<? extends RackCommandExecutor> getPopulation() {
		return super.getPopulation();
	}
	public List<? extends RackCommandExecutor> agentsInRange(double range_xjal) {
		return super.agentsInRange(range_xjal);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Destroys the ports first, then each block, and calls the superclass last.
		this.in.onDestroy();
		this.out.onDestroy();
		this.resourceEnter.onDestroy();
		this.buffer.onDestroy();
		this.selectOI.onDestroy();
		this.outputWait.onDestroy();
		this.outputMove.onDestroy();
		this.commandWait.onDestroy();
		this.commandMove.onDestroy();
		this.outputExit.onDestroy();
		this.outputResourceExit.onDestroy();
		this.exit.onDestroy();
		this.plainTransfer.onDestroy();
		this.outputCallback.onDestroy();
		this.outputFake.onDestroy();
		this.commandFake.onDestroy();
		this.earlyRelease.onDestroy();
		this.reEnterCommandMove.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		// Finishes the superclass first, then each block.
		super.doFinish();
		this.resourceEnter.doFinish();
		this.buffer.doFinish();
		this.selectOI.doFinish();
		this.outputWait.doFinish();
		this.outputMove.doFinish();
		this.commandWait.doFinish();
		this.commandMove.doFinish();
		this.outputExit.doFinish();
		this.outputResourceExit.doFinish();
		this.exit.doFinish();
		this.plainTransfer.doFinish();
		this.outputCallback.doFinish();
		this.outputFake.doFinish();
		this.commandFake.doFinish();
		this.earlyRelease.doFinish();
		this.reEnterCommandMove.doFinish();
	}
}
