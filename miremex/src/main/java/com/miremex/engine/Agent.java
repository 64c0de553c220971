package com.miremex.engine;

import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.ClassFilteredSet;
import com.miremex.engine.internal.EngineSerialization;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.IEngineProvider;
import com.miremex.engine.internal.LongArrayStringDecoder;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorNetwork;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RoadNetwork;
import com.miremex.engine.omniverse_connector.UsdContext;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Base class for all agents.
 */
public class Agent extends Utilities implements IMaintenanceable, IEngineProvider {
	/** @undocumented */
	@MireMexInternalCodegenAPI
	public static final Object _ARRIVAL_message_xjal = new Object();
	/**
	 * Changing this value makes agents serialized with the old value unreadable by standard Java
	 * serialization.
	 */
	private static final long serialVersionUID = -156736128385721803L;

	/**
	 * Shared zero-length arrays returned by the default getters below. Being empty, they can be
	 * handed to every caller.
	 */
	private static final	Level[] EMPTY_LEVELS = new	Level[0];
	private static final	Network[] EMPTY_NETWORKS = new	Network[0];
	private static final	RailwayNetwork[] EMPTY_RAILWAY_NETWORKS = new RailwayNetwork[0];
	private static final	RoadNetwork[] EMPTY_ROAD_NETWORKS = new	RoadNetwork[0];
	private static final	ConveyorNetwork[] EMPTY_CONVEYOR_NETWORKS = new	ConveyorNetwork[0];
	private static final	String[] EMPTY_PARAMETER_NAMES = new String[0];


	private static final Class<ExtAgentWithSpatialMetrics> SPATIAL_METRICS_CLASS = ExtAgentWithSpatialMetrics.class;

	static {
		// Preloads the base extension classes
		try {
			// Class.forName with one argument also runs the class's static initializer, so these
			// extension classes are initialized when Agent is.
			preloadClass(MessageKeys.class);
			preloadClass(AnimationParamsExtension.class);
			preloadClass(ProgressInputStream.class);
			preloadClass(EntityExtension.class);
			preloadClass(InteractiveExtension.class);
			preloadClass(ProgressOutputStream.class);
			preloadClass(SpatialExtension.class);
			preloadClass(NetworkExtension.class);

			// DEBlock is loaded by name, so this class has no compile-time reference to the blocks
			// package. If the class is absent, the call does nothing.
			loadClassByName(ExceptionFactory.BLOCKS_PACKAGE + ".DEBlock");
		} catch (Exception ignored) {
		}
	}

	private static void preloadClass(Class<? extends AgentExtension> ext) {
		loadClassByName(ext.getName());
	}

	/**
	 * Only Exception subclasses, such as ClassNotFoundException, are swallowed. An Error raised
	 * while loading or initializing the class still propagates.
	 */
	private static void loadClassByName(String name) {
		try {
			Class.forName(name);
		} catch (Exception ignored) {
		}
	}

	/** The engine object of this agent. */
	private transient Engine engine;

	/** @DisableOnCompile */
	private static final Agent NO_OWNER = new RootSentinelAgent();

	/**
	 * Defines an object that owns this Agent.
	 */
	private transient Agent						owner;
	/**
	 * The population of agents to which this agent belongs (can be null for single agent)
	 */
	private transient AgentList<?>				population;
	/**
	 * Listeners notified when this agent is destroyed
	 */
	private transient LinkedHashSet<AgentDestroyListener> destroyListeners;
	/**
	 * The position of the agent in the space that the agent belongs to.
	 * Null if the position was not initialized.
	 */
	private AgentSpacePosition spacePosition = null;
	/**
	 * Agent's identifier in database
	 */
	private int agentId = -1;

	/**
	 * Exclusive for MireMex
	 *
	 * @DisableOnCompile
	 */
	public void setEngine(Engine e) {
		// The engine is stored before validation. getId() runs afterwards, so an agent still
		// holding -1 draws its database id and writes its log entry through this engine. A null
		// engine fails at validateAgent, after the field has already been set to null.
		engine = e;
		e.validateAgent(this);
		// getting agentId if needed
		getId();
	}

	/** @DisableOnCompile */
	@Override
	public Engine getEngine() {
		return engine;
	}

	/**
	 * Only a simulation experiment supplies a USD context; any other experiment, or none, gives
	 * null.
	 */
	public UsdContext getUsdContext() {
		Experiment experiment = getExperiment();
		if (experiment instanceof ExperimentSimulation) {
			return ((ExperimentSimulation) experiment).getUsdContext();
		} else {
			return null;
		}
	}

	/**
	 * Gets agent's identifier in database
	 *
	 * @category UtilityDatabase
	 */
	public int getId() {
		// -1 means no id has been drawn yet. An id is drawn from the engine's log state only once
		// an engine is set; before that, -1 is returned and nothing is consumed or logged. The
		// agent log entry is written once, when the id is drawn.
		if (agentId == -1 && engine != null) {
			agentId = engine.getDatabaseLogState().generateAgentId();
			UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING, () -> LogEntryFactory.agentLogEntry(this));
		}
		return agentId;
	}

	/**
	 * Sets agent's identifier in database
	 *
	 * @undocumented
	 */
	@MireMexInternalAPI
	public void setId(int agentId) {
		// Sets the field directly, without logging. Storing -1 makes the next getId() call with an
		// engine draw a fresh id.
		this.agentId = agentId;
	}

	/**
	 * Calls internal method for defining agent type in the database
	 *
	 * @undocumented
	 * @deprecated
	 */
	@Deprecated
	@MireMexInternalAPI
	public int getAgentTypeId() {
		// Requires an engine.
		return engine.getDatabaseLogState().getAgentTypeId(this);
	}

	/**
	 * Logs into database enterState and performed transition
	 *
	 * @undocumented
	 */
	@MireMexInternalAPI
	public <T extends Enum<T> & IStatechartState<?, T>> void logToDB(
			Statechart<T> statechart,
			Transition transition,
			T enterTarget
	) {
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_STATECHARTS, () -> LogEntryFactory.statechartTransitionLogEntry(this, statechart, transition, enterTarget));
	}

	/**
	 * Logs enterState record to database
	 *
	 * @undocumented
	 */
	@MireMexInternalAPI
	public <T extends Enum<T> & IStatechartState<?, T>> void logToDBEnterState(
			Statechart<T> statechart,
			T enterTarget
	) {
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_STATECHARTS, () -> LogEntryFactory.statechartEnterStateLogEntry(this, statechart, enterTarget));
	}

	/**
	 * Logs exitState record to database
	 *
	 * @undocumented
	 */
	@MireMexInternalAPI
	public <T extends Enum<T> & IStatechartState<?, T>> void logToDBExitState(
			Statechart<T> statechart,
			T enterTarget
	) {
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_STATECHARTS, () -> LogEntryFactory.statechartExitStateLogEntry(this, statechart, enterTarget));
	}

	@Override
	public IExperimentHost getExperimentHost() {
		Engine engine = getEngine();
		return engine == null ? null : engine.getExperimentHost();
	}

	// ---------------------------------------------------------------------
	// Naming

	/**
	 * @category Naming
	 */
	public final String getName() {
		// Names are derived from the owner. Any agent without an owner is named "root", including
		// one built with new and not yet added anywhere. A population member gets the owner's name
		// for its population plus its index, such as "people[3]". An embedded agent gets the name
		// its owner gives it.
		Agent owner = getOwner();
		if (owner == null) {
			return "root";
		}
		if (isReplicated()) {
			return owner.getNameOf(population) + '[' + getIndex() + ']';
		} else {
            String name = owner.getNameOf(this);
			if (name == null) {
				// The fallback uses the simple class name, such as "?<Person>" for an unnamed
				// embedded agent of class Person.
				name = "?<" + ExceptionFactory.classOf((Object) this).getSimpleName() + ">";
			}
			return name;
		}
	}

	/**
	 * @category Naming
	 */
	public final String getFullName() {
		// Recurses up the owner chain, joining names with dots, such as "root.people[3]". The top
		// agent contributes "root".
		Agent owner = getOwner();
		if (owner != null) {
			return owner.getFullName() + '.' + getName();
		} else {
			return getName();
		}
	}

	/** @DisableOnCompile */
	@Override
	public String toString() {
		// An agent in a default population that has an entity extension prints only the entity id,
		// without its name or parameters.
		if (population instanceof DefaultPopulation) {
			final ExtEntity entity = tryExt(EXT_ENTITY);
			if (entity != null) {
				return String.valueOf(entity.getId());
			}
		}

		String result = getFullName();
		String[] parameterNames = getParameterNames();
		// Parameters are shown only when there are 1 to 4 parameter names, and only values that
		// are numbers, booleans or strings, such as "root.people[3]( age = 30, sick = true )". A
		// subclass that reports parameter names must also answer getParameter for them, because
		// the base getParameter always throws.
		if (parameterNames.length > 0 && parameterNames.length < 5) {
			StringBuilder sb = new StringBuilder(result);
            sb.append( "( " );
			boolean appended = false;
			for (int i = 0 ; i < parameterNames.length ; ++i) {
				String key = parameterNames[i];
				Object val = getParameter(key);
				if (val instanceof Number || val instanceof Boolean || val instanceof String) {
					sb.append(key).append(" = ").append(val).append(", ");
					appended = true;
				}
			}
			if (appended) {
				// Drops the trailing ", " after the last value. When no value qualified, the
				// builder is discarded and the plain full name is returned.
				sb.setLength(sb.length() - 2);
				sb.append( " )" );
				result = sb.toString();
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------
	// Errors

	/** @DisableOnCompile */
	@Override
	public RuntimeException error(Throwable t, String msg) {
		// Without an engine, the error is thrown here directly. With an engine, the result of the
		// engine's error() is returned, with the message prefixed by the full name and a line
		// break, such as "root.people[3]:" + NEW_LINE + msg.
		Engine eng = getEngine();
		if (eng == null) {
			throw ExceptionFactory.createError(t, msg);
		}
		return eng.error(t, getFullName() + ":" + ExceptionFactory.NEW_LINE + msg);
	}

	/** @DisableOnCompile */
	@Override
	public RuntimeException errorInModel(Throwable t, String msg) {
		// Same as error(), through the model-error path of ExceptionFactory and the engine.
		Engine eng = getEngine();
		if (eng == null)
			throw ExceptionFactory.createModelError(t, msg);
		return eng.errorInModel(t, getFullName() + ":" + ExceptionFactory.NEW_LINE + msg);

	}

	/** @DisableOnCompile */
	@Override
	public void warning(String msg) {
		// With an engine, the warning goes to the engine's log; without one, it is printed with
		// the full name as a prefix.
		Engine eng = getEngine();
		if (eng != null) {
			eng.logWarningOnce(getFullName(), msg);
		} else {
			ExceptionFactory.printWarning(getFullName() + ": " + msg);
		}
	}

	/** @DisableOnCompile */
	@Override
	public void warning(String pattern, Object... msgArgs) {
		// Without an engine, the pattern is formatted here with SharedUtils.formatSafe; with one,
		// formatting is left to the engine.
		Engine eng = getEngine();
		if (eng != null) {
			eng.logFormattedWarningOnce(getFullName(), pattern, msgArgs);
		} else {
			ExceptionFactory.printWarning(getFullName() + ": " + SharedUtils.formatSafe(pattern, msgArgs));
		}
	}

	// -------------------------------------------------------------------------
	// Simulation Engine interaction and overridable properties

	/**
	 * Returns the owner of the agent.
	 *
	 * @category Engine interaction
	 *
	 * @see #getScale()
	 * @see #getNetworks()
	 * @see #getLevels()
	 * @see #getRailwayNetworks()
	 * @see #getRoadNetworks()
	 * @see #getConveyorNetworks()
	 */
	public Agent getOwner() {
		// The sentinel is reported as null, so callers see no difference between a standalone
		// agent and any other agent without an owner. Only the field itself keeps that difference.
		return owner == NO_OWNER ? null : owner;
	}

	/**
	 * Returns the scale associated with the agent and interpreting the agent's coordinates in
	 * business units. By default, the method returns the default scale.
	 *
	 * @category Engine interaction
	 */
	public Scale getScale() {
		return Scale.DEFAULT_SCALE;
	}

	/**
	 * Converts the value representing length from LengthUnit.PIXEL units to the scale's business units.
	 *
	 * @param lengthInPixels the value representing length, measured in pixels.
	 *
	 * @category Engine interaction
	 */
	public double toLengthUnits(double lengthInPixels, LengthUnits unit) {
		return getScale().toLengthUnits(lengthInPixels, unit);
	}

	/**
	 * Converts the value representing length from the scale's business units to LengthUnit.PIXEL units.
	 *
	 * @param lengthInLengthUnits the value representing length, measured in the scale's business units.
	 *
	 * @category Engine interaction
	 */
	public double toPixels(double lengthInLengthUnits, LengthUnits unit) {
		return getScale().toPixels(lengthInLengthUnits, unit);
	}

	/**
	 * Gets all networks accessible by the agent.
	 *
	 * @category Engine interaction
	 */
	@MireMexCustomProposalPriority(-100)
	public INetwork[] getNetworks() {
		return EMPTY_NETWORKS;
	}

	/**
	 * Returns a list of levels accessible by the agent.
	 *
	 * @category Engine interaction
	 */
	@MireMexCustomProposalPriority(-100)
	public Level[]	getLevels() {
		return EMPTY_LEVELS;
	}

	/**
	 * Returns a list of rail networks accessible by the agent.
	 *
	 * @category Engine interaction
	 */
	@MireMexCustomProposalPriority(-100)
	public RailwayNetwork[] getRailwayNetworks() {
		return EMPTY_RAILWAY_NETWORKS;
	}

	/**
	 * Returns a list of road networks accessible by the agent.
	 *
	 * @category Engine interaction
	 */
	@MireMexCustomProposalPriority(-100)
	public RoadNetwork[] getRoadNetworks() {
		return EMPTY_ROAD_NETWORKS;
	}

	/**
	 * Returns a list of conveyor networks accessible by the agent.
	 *
	 * @category Engine interaction
	 */
	@MireMexCustomProposalPriority(-100)
	public ConveyorNetwork[] getConveyorNetworks() {
		return EMPTY_CONVEYOR_NETWORKS;
	}

	/**
	 * Returns the owner shape of the agent if the owner is based on the visual constructs. Returns null otherwise.
	 *
	 * @return Returns the owner shape of the agent if the owner is based on the visual constructs.
	 *
	 * @category Engine interaction
	 */
	@MireMexLegacyAPI
	public ShapeEmbeddedObjectPresentation getOwnerShape() {
		ShapeTopLevelPresentationGroup topPres = getPresentationShape();
		return topPres != null ? topPres.getOriginalOwner() : null;
	}

	/**
	 *
	 * @undocumented
	 */
	@MireMexInternalAPI
	ShapeEmbeddedObjectPresentation getModelDatabase2() {
		ShapeTopLevelPresentationGroup topPres = getPresentationShape();
		return topPres != null ? topPres.getOwner() : null;
	}

	/** @undocumented */
	public List<Object> getEmbeddedObjects() {
		// null means there are no embedded objects; finishCreate and finishStart then run only
		// this agent's own hooks.
		return null;
	}

	/**
	 * @return true if this agent is replicated is a collection.
	 *
	 * @category Replicated
	 */
	public boolean isReplicated() {
		// Belonging to a population is what makes an agent count as replicated.
		return population != null;
	}

	/**
	 * Returns the index of this agent in the replicated collection if it's replicated; otherwise
	 * returns -1.
	 *
	 * @category Replicated
	 */
	public int getIndex() {
		if (isReplicated()) {
			return population.indexOf(this);
		} else {
			return -1;
		}
	}

	/**
	 * Returns replicated list if this agent is replicated; otherwise, returns null.
	 *
	 * @deprecated
	 *
	 * @category Replicated
	 */
	@Deprecated
	@MireMexLegacyAPI
	public AgentList<?> getReplicatedCollection() {
		return population;
	}

	/**
	 * @undocumented
	 *
	 * @category Replicated
	 */
	@MireMexLegacyAPI
	public AgentList<?> getReplicatedList() {
		return population;
	}

	/**
	 * Returns the population to which this Agent belongs, or null if it is an
	 * embedded agent or belongs to no population.
	 *
	 * <p>The method is more flexible (and nicer-named) analogue of {@link #getReplicatedList()}.</p>
	 *
	 * @category Replicated
	 * */
	public AgentList getPopulation() {
		return population;
	}

	/**
	 * Move agent from one population to another.
	 *
	 * <p>This method must not be used in agent's own create() or constructor.
	 * @param newPopulation the new population to which the agent belongs to.
	 *
	 * @category Replicated
	 */
	@SuppressWarnings("unchecked")
	public void goToPopulation(AgentList newPopulation) {
		// Moves the agent into newPopulation, or attaches it to one for the first time. Four
		// starting states are handled. An agent with a population and an owner is moved. An agent
		// with no owner and no engine was built with the no-argument constructor and is created
		// here. An agent with no owner but with an engine is either the root or a wrongly set up
		// agent, and is reported as an error. An agent with an owner but no population is
		// embedded, and is reported as a model error.
		boolean creation = false;
		boolean parameterSetupNeeded = false;

		// A null target means the default population of the root reached through the owner chain.
		if (newPopulation == null) {
			Agent agent = getRootAgent();
			if (agent == null) {
				error(ErrorMessages.DEFAULT_POPULATION_UNAVAILABLE);
			}
			newPopulation = agent.ext(ExtRootModelAgent.class).getDefaultPopulation();
		}

		// The target environment is read before the agent leaves its old population. It is applied
		// only near the end, after the agent is added and, on creation, after its parameters are
		// set up.
		Agent newEnv = newPopulation.getEnvironment();

		if (population != null) {
			if (getOwner() != null) {
				// Moving into the population the agent already belongs to does nothing: nothing is
				// removed, added or notified.
				if (population == newPopulation) {
					// Agent does not move
					return;
				}
				// The agent leaves its old environment only when the old population has one and
				// the target population's environment differs. In every other case, including an
				// old population with no environment, newEnv is cleared, so the final
				// setEnvironment step does not run.
				Agent oldEnv = population.getEnvironment();
				if (oldEnv != null && newEnv != oldEnv) {
					// Move agent to null environment
					setEnvironment(null);
					// the agent is moved to newEnv at the end of this method
				} else {
					newEnv = null;
				}
				// Remove the agent from old collection and deactivate its presentation owner.
				if (!population._remove(this)) {
					// The old population must report that it actually removed this agent. A false
					// result means the population and this agent's population field disagree.
					error("Internal error: agent wasn't actually contained in the source population: %s", getFullName());
				}
				// When the agent leaves its old population, the owner of its model elements shape
				// is deactivated.
				ShapeModelElementsGroup modelElements = getModelElementsShape();
				if (modelElements != null && modelElements.getOwner() != null) {
					modelElements.getOwner().deactivate();
				}
			} else {
				error("Incorrectly initialized agent: population is set but 'owner' is null.");
			}
		} else if (getOwner() == null) {
			// No owner, no population and no engine means the agent was built with the no-argument
			// constructor and is joining its first population. parameterSetupNeeded is true only
			// while owner still holds the NO_OWNER sentinel, that is, when markParametersAreSet()
			// was not called.
			if (engine == null) {
				creation = true;
				parameterSetupNeeded = owner == NO_OWNER;
			} else {
				// An engine without an owner means either the root agent, which can never move, or
				// an agent that got an engine without createAndStart() or a population.
				if (getRootAgent() == this) {
					error(ErrorMessages.ROOT_AGENT_MOVE);
				} else {
					error("Incorrectly initialized agent: engine is set but 'owner' is null. Please call createAndStart() function or add agent to some population.");
				}
			}
		} else {
			// An owner without a population marks an embedded agent, and embedded agents cannot
			// change population.
			errorInModel(ErrorMessages.EMBEDDED_AGENT_MOVE);
		}
		// The new owner is the owner of the target population, and it must already have an engine.
		// On creation, that engine becomes this agent's engine.
		Agent ownerCandidate = newPopulation.getOwner();
		if (ownerCandidate == null || ownerCandidate.getEngine() == null) {
			error("Please provide 'newPopulation' with a valid not null Engine and Owner");
		}
		// Owner and population are assigned before _add, so getOwner() and getPopulation() already
		// report the new place during _add and during the calls that follow.
		owner = ownerCandidate;
		population = newPopulation;

		// n is the population size before the agent is added, and it is passed as the index to
		// callSetupParameters and callCreate. For example, joining a population of 5 agents passes
		// 5.
		int n = newPopulation.size();
		newPopulation._add(this); // Just add to new collection

		// On creation the engine is attached first, which also draws the database id, and then the
		// base structure is built. On a move, only the owner-changed hook runs.
		if (creation) {
			setEngine(ownerCandidate.getEngine());
			instantiateBaseStructure_xjal();
		} else {
			onOwnerChanged_xjal();
		}

		// Default parameter setup runs after the engine and the base structure exist and before
		// the environment is set.
		if (parameterSetupNeeded) {
			newPopulation.callSetupParameters(this, n);
		}

		// newEnv is non-null here only when the old environment was left above, or when the agent
		// had no population before.
		if (newEnv != null) {
			setEnvironment(newEnv);
		}

		// callCreate and start come last, so the agent is already in its population, has its
		// parameters and is placed in its environment when its own creation and startup code runs.
		if (creation) {
			newPopulation.callCreate(this, n);
			start();
		}
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
	}

	@MireMexInternalCodegenAPI
	public void onBeforeCreate() {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
	}

	/**
	 * Removes the agent from its population and destroys it.
	 *
	 * @category Agents
	 */
	public void deleteSelf() {
		// Only an agent that has an owner, belongs to a population and is outside every flowchart
		// block can delete itself. Embedded agents and agents still in a block are reported as
		// errors.
		if (currentBlock() != null) {
			error(ErrorMessages.DELETE_AGENT_IN_BLOCK, currentBlock().getFullName());
		}
		if (getOwner() != null && population != null) {
			// The agent leaves its environment before it is removed from the population.
			if (population.getEnvironment() != null) {
				setEnvironment(null);
			}
			// On success the order is: removal from the population, removal from any flowchart
			// block, death logging and handing the agent to the engine, then USD cleanup. A
			// removal that returns false falls through to DELETE_SELF_FAILED.
			if (population._remove(this)) {
				removeFromFlowchart();
				setDestroyed();
				removeUsdObjects();
				return;
			}
		}
		error(ErrorMessages.DELETE_SELF_FAILED);
	}

	/**
	 * Removes the agent from its current flowchart block, if any.
	 *
	 * @undocumented
	 */
	@MireMexInternalCodegenAPI
	public void removeFromFlowchart() {
		// Exceptions from the block's remove() are ignored, so deletion goes on even if the block
		// throws.
		if (currentBlock() != null) {
			try {
				currentBlock().remove(this);
			} catch (Exception ignored) {
			}
		}
	}

	@MireMexInternalCodegenAPI
	public void onCreate() {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void onStartup() {
	}

	public void onChange() {
	}

	/**
	 * Notifies the engine that despite onChange method was called state of the agent was not changed.
	 *
	 * @category Engine interaction
	 */
	public void nothingChanged() {
		// Requires an engine.
		engine.skipOnChange();
	}

	/**
	 * Gets the set of Dynamic Events of this agent.
	 *
	 * @category Engine interaction
	 */
	public Set<DynamicEvent> getDynamicEvents() {
		// Returns an immutable empty set when no listener was ever added. Otherwise the destroy
		// listeners are wrapped in a set limited to DynamicEvent entries.
		return destroyListeners != null
			? new DynamicEventSet(destroyListeners)
			: Collections.emptySet();
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return true;
	}

	/**
	 * Check if presentation of the embedded agent is visible in run-time.
	 *
	 * @undocumented
	 */
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
		return false;
	}

	/////////// Owner interfaces implementation

	/**
	 * Returns the name of the given event owned by this agent.
	 *
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout obj) { return null; }

	/**
	 * @undocumented
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout eventTimeout) {
		return EVENT_TIMEOUT_MODE_USER;
	}

	/**
	 * @undocumented
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout eventTimeout) {
		return 0;
	}

	/**
	 * This method should not have side effect.
	 *
	 * @undocumented
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout obj) { return Double.POSITIVE_INFINITY; }

	/**
	 * @undocumented
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout obj) {
	}

	/**
	 * @undocumented
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(EventRate obj) { return null; }

	/**
	 * @undocumented
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public double evaluateRateOf(EventRate obj) { return 0.0; }

	/**
	 * @undocumented
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventRate obj) {
	}

	/**
	 * @undocumented
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(EventCondition obj) { return null; }

	/**
	 * @undocumented
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(EventCondition obj) { return false; }

	/**
	 * @undocumented
	 * @category Engine interaction
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventCondition obj) {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator eventOriginator) {
		return true;
	}

	/**
	 * Check if logging is enabled for agent, according to settings of its owner chain.
	 */
	@Override
	public boolean isLoggingToDB(LoggingType loggingType) {
		// The decision is passed up the owner chain, so only the topmost agent's own settings are
		// used. The local variable named root holds the direct owner, not the root.
		Agent root = getOwner();
		if (root != null) {
			return root.isLoggingToDB(loggingType);
		}
		return super.isLoggingToDB(loggingType);
	}

	// ---------------------------------------------------------------------
	// Support for statecharts and Statechart Owners

	/**
	 * Checks whether Agent inside specified state.
	 *
	 * @param state state
	 *
	 * @category Statecharts
	 */
	public boolean inState(IStatechartState<?, ?> state) {
		// A null state is never reported as entered.
		return state != null && state.inState(this);
	}

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(Statechart<?> obj) { return null; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public int getIdOf(Statechart<?> obj) { return 0; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(Statechart<?> obj) {
	}

	/**
	 * Returns the name of a state.
	 *
	 * @category Statecharts
	 */
	public String getNameOfState(IStatechartState<?, ?> stateCode) {
		// stateCode must not be null.
		return stateCode.name();
	}

	/**
	 * Checks whether state_1 contains state_2.
	 *
	 * @category Statecharts
	 */
	@Deprecated
	@MireMexInternalCodegenAPI
	public <T extends Enum<T> & IStatechartState<?, T>> boolean stateContainsState(T state_1, T state_2) {
		return state_1.containsState(state_2);
	}

	/**
	 * Returns the state which contains the specified state.
	 *
	 * @category Statecharts
	 */
	@Deprecated
	@MireMexInternalCodegenAPI
	public <T extends Enum<T> & IStatechartState<?, T>> T getContainerStateOf(T state) {
		return state.getContainerState();
	}

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionTimeout obj) { return null; }

	/**
	 * This method should not have side effect.
	 *
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(TransitionTimeout obj) { return Double.POSITIVE_INFINITY; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public boolean testGuardOf(TransitionTimeout obj) { return true; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionTimeout obj) {
	}

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionTimeout obj) { return null; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionRate obj) { return null; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public double evaluateRateOf(TransitionRate obj) { return 0.0; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public boolean testGuardOf(TransitionRate obj) { return true; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionRate obj) {
	}

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionRate obj) { return null; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionCondition obj) { return null; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(TransitionCondition obj) { return false; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public boolean testGuardOf(TransitionCondition obj) { return true; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionCondition obj) {
	}

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionCondition obj) { return null; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(TransitionMessage obj) { return null; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public boolean testMessageOf(TransitionMessage obj, Object message) {return false; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public boolean testGuardOf(TransitionMessage obj) {return true; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionMessage obj, Object arg) {
	}

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public void executeActionOf(TransitionMessage obj, int index) {
	}

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public Statechart getStatechartOf(TransitionMessage obj) { return null; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> obj) { return null; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public boolean executeOnSendActionOf(Port<?, ?> obj, Object message) { return true; }

	/**
	 * @undocumented
	 * @category Statecharts
	 */
	@MireMexInternalCodegenAPI
	public boolean executeOnReceiveActionOf(Port<?, ?> obj, Object message) { return true; }

	/**
	 * @undocumented
	 * @category Agents
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(Agent obj) { return null; }

	/**
	 * @undocumented
	 * @category Agents
	 */
	@MireMexInternalCodegenAPI
	public String getNameOf(AgentList<?> obj) {
		// Agents in a DefaultPopulation are named "<population>[i]" by getName(), because this is
		// the name the owner gives that population.
		if (obj instanceof DefaultPopulation)
			return "<population>";
		return null;
	}

	@MireMexInternalCodegenAPI
	public AgentAnimationSettings getAnimationSettingsOf(Agent obj) { return null; }

	@MireMexInternalCodegenAPI
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> obj) { return null; }

	@MireMexInternalCodegenAPI
	public int getCameras3D(Map<String, Camera3D> cameras) { return 0; }

	@MireMexInternalCodegenAPI
	public void drawLinksToAgents(boolean extrudeLinks, LinkToAgentAnimator linkMaker) {}

	// ------------------------------------------------------------------------------------------
	// Internal stuff

	/**
	 * @undocumented
	 */
	public Agent(Engine engine, Agent owner, AgentList<?> population) {
		// owner and population are stored before setEngine, so they are already in place when
		// setEngine calls getId() and the agent log entry is built from this agent. engine must
		// not be null, because setEngine dereferences it.
		this.owner = owner;
		this.population = population;
		setEngine(engine);
		getQuerySupport2();
	}

	// Agent subclasses are not allowed in the engine package
	@SuppressWarnings("unused")
	void getQuerySupport2() {
		// Rejects any agent type declared in the same package as Engine, other than Agent itself.
		// The sentinel escapes only because it overrides this method. The check compares package
		// names and runs on every construction.
		Class<?> cls = getClass();
		RuntimeException nestedException = null;

		if (cls.getPackage().getName().equals(Engine.class.getPackage().getName())) {
			if (!cls.equals(Agent.class)) {
				// The message text comes from LongArrayStringDecoder and is formatted with the
				// rejected class's canonical name.
				String forbiddenMessage = new LongArrayStringDecoder(new long[]{6370314848326493843L,6155585140794102918L,7205626232876837705L,-377035900361378979L,174790958935750592L,6118339528422259929L,-8636750989196673430L,-8300495128059540276L}).toString();
				nestedException = new RuntimeException(SharedUtils.formatSafe(forbiddenMessage, cls.getCanonicalName()));
			}
		}

		if (nestedException != null) {
			// The wrapped exception is thrown out of the constructor, so construction of such an
			// agent never completes.
			throw ExceptionFactory.wrapError(nestedException);
		}
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public static Engine _initGetEngine_xjal(Agent owner) {
		// Used while an agent is being initialized: the owner must exist and must already have an
		// engine. The formatted error says which of the two was missing.
		if (owner == null) {
			throw ExceptionFactory.formattedError(ErrorMessages.ENGINE_UNAVAILABLE_AT_INIT, "'owner' == null");
		}
		Engine engine = owner.getEngine();
		if (engine == null) {
			throw ExceptionFactory.formattedError(ErrorMessages.ENGINE_UNAVAILABLE_AT_INIT, "'owner.getEngine()' == null");
		}
		return engine;
	}

	// ====================================================================
	// Creation interface implementation

	/** @undocumented */
	public Agent() {
		// The no-argument constructor leaves engine and population unset and stores the NO_OWNER
		// sentinel. goToPopulation reads the sentinel as "created standalone, parameters still to
		// be set up", while getOwner() hides it and returns null. While the sentinel itself is
		// being constructed, NO_OWNER is not yet assigned, so the sentinel's own owner field is
		// null.
		owner = NO_OWNER;
		getQuerySupport2();
	}

	/**
	 * Adds agent to default population of specified agent and starts simulation of the agent.
	 *
	 * Do not call it inside agent's create() method.
	 *
	 * @param anyAgent an agent whose default population will be used for registration.
	 *
	 * @category Agents
	 */
	public void createAndStart(Agent anyAgent) {
		// A null anyAgent is reported on this agent; the later checks are reported on anyAgent.
		// The agent must not already have an owner or a population. That error includes the
		// owner's name and, when there is a population, its size.
		if (anyAgent == null) {
			error(ErrorMessages.NULL_ARGUMENT, "anyAgent");
		}
		if (getOwner() != null || population != null) {
			anyAgent.error(ErrorMessages.AGENT_ALREADY_IN_POPULATION,
				getFullName(getOwner()) +
					(population != null ? " / " + population.size() + ErrorMessages.POPULATION_SIZE_SUFFIX : "")
			);
		}

		// The default population of anyAgent's root is the target, so for an agent built with new,
		// goToPopulation runs its creation path: engine, parameters, callCreate and start.
		Agent ownerCandidate = anyAgent.getRootAgent();
		if (ownerCandidate == null) {
            anyAgent.error(ErrorMessages.ROOT_AGENT_NOT_FOUND);
		}
		ExtRootModelAgent ext = ownerCandidate.ext(ExtRootModelAgent.class);
		goToPopulation(ext.getDefaultPopulation());
	}

	/**
	 * Returns a root agent iterating from this agent through
	 * owner chain to the root agent of the model.
	 *
	 * @category Agents
	 */
	public Agent getRootAgent() {
        // Follows getOwner() to the top. The topmost agent counts as the root only if it belongs
        // to no population; otherwise null is returned. An agent with no owner and no population
        // is its own root.
        Agent agent = this;

        while (agent.getOwner() != null) {
            agent = agent.getOwner();
        }

        return agent.population == null ? agent : null;
	}

	/**
	 * Finds a nearest root agent, and returns its default AgentList.
	 *
	 * @category Strategic
	 */
	public AgentList<Agent> getDefaultPopulation() {
		// Null when getRootAgent() finds no root.
		Agent root = getRootAgent();
		return root != null
				? root.ext(ExtRootModelAgent.class).getDefaultPopulation()
				: null;
	}

	/** @undocumented same effect as markParametersAreSet() */
	public void setParametersToDefaultValues() {
		// Same effect as markParametersAreSet().
		markParametersAreSet();
	}

	/**
	 * Marks the agent's parameters to be initialized to default values when agent is added to a population.
	 *
	 * @category Agents
	 */
	public void markParametersAreSet() {
		// Replacing the sentinel with null is the only effect: goToPopulation then skips
		// callSetupParameters. Once the agent has a real owner, this call does nothing.
		if (owner == NO_OWNER) {
			owner = null;
		}
	}

	/** @undocumented */
	public boolean setParameter(final String name, final Object val, boolean force) {
		// false: the base class has no parameter to set.
		return false;
	}

	/** @undocumented */
	@SuppressWarnings("unchecked")
	public <T> T getParameter(final String name) {
		// The base class knows no parameters, so any name is reported as unknown and an exception
		// is always thrown.
		throw error(ErrorMessages.UNKNOWN_PARAMETER, name);
	}

	/** @undocumented */
	public String[] getParameterNames() {
		// The shared empty array is returned, so toString() shows no parameters.
		return EMPTY_PARAMETER_NAMES;
	}

	/**
	 * Creates the owned objects.
	 *
	 * <p>This is a convenience method combining creating as embedded and finish creating.
	 *
	 * @undocumented
	 */
	public final void create() {
		createAsEmbedded();
		finishCreate();
	}

	@MireMexInternalCodegenAPI
	public final void createAsEmbedded() {
		// The name and parameter log entries are written before onBeforeCreate and doCreate, so
		// they record the state at that point. getId() inside the supplier draws the id if it has
		// not been drawn yet.
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING, () -> LogEntryFactory.changeAgentNameLogEntry(getId(), getFullName()));
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_AGENT_PARAMETERS, () -> LogEntryFactory.agentParametersLogEntry(this));
		onBeforeCreate();
		doCreate();
		createUsdObjects();
	}

    /** @undocumented */
    @MireMexInternalCodegenAPI
    public void createUsdObjects() {
    }

	/** @undocumented @DisableOnCompile */
    @MireMexInternalCodegenAPI
	public void removeUsdObjects() {
	}

	@SuppressWarnings("unchecked")
	private void finishCreate() {
		// Finishing is depth-first. Every embedded agent, and every member of each embedded
		// population, gets doAfterCreate and onCreate before this agent does. Each entry must be
		// an AgentList or an Agent; anything else fails the cast.
		List<Object> embedded = getEmbeddedObjects();
		if (embedded != null) {
			for (Object child : embedded) {
				if (child instanceof AgentList) {
					((AgentList<Agent>) child).forEach(Agent::finishCreate);
				} else {
					((Agent) child).finishCreate();
				}
			}
		}

		// doAfterCreate runs before onCreate.
		doAfterCreate();
		onCreate();
	}

	@MireMexInternalCodegenAPI
	public void doAfterCreate() {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void doCreate() {
	}

	// ------------------------------------------------------------------------------------------
	// Startup

	/** @undocumented @DisableOnCompile */
	@MireMexInternalCodegenAPI
	public final void start() {
		// startAsEmbedded runs doStart on this agent only. finishStart then runs onStartup from
		// the innermost agents up to this one.
		startAsEmbedded();
		finishStart();
	}

	/** @undocumented @DisableOnCompile */
	@MireMexInternalCodegenAPI
	public final void startAsEmbedded() {
		doStart();
	}

	@SuppressWarnings("unchecked")
	private void finishStart() {
		// Embedded agents and population members get onStartup before this agent, in the order of
		// getEmbeddedObjects().
		List<Object> embedded = getEmbeddedObjects();
		if (embedded != null) {
			for (Object child : embedded) {
				if (child instanceof AgentList) {
					((AgentList<Agent>) child).forEach(Agent::finishStart);
				} else {
					((Agent) child).finishStart();
				}
			}
		}
		onStartup();
	}

	@MireMexInternalCodegenAPI
	public void doStart() {
	}

	// ------------------------------------------------------------------------------------------
	// Engine delegation

	/**
	 * Stops a simulation, as if the stop button in graphical monitor is pressed.
	 *
	 * @return true in case of success
	 *
	 * @category Engine interaction
	 */
	public boolean stopSimulation() {
		// These simulation controls dereference getEngine() directly, so the agent must have an
		// engine.
		return getEngine().stop();
	}

	/**
	 * Finishes the simulation.
	 *
	 * @return true in case of success
	 *
	 * @category Engine interaction
	 */
	public boolean finishSimulation() {
		return getEngine().finish();
	}

	/**
	 * Pauses a simulation.
	 *
	 * @return true in case of success
	 *
	 * @category Engine interaction
	 */
	public boolean pauseSimulation() {
		return getEngine().pause();
	}

	/**
	 * Runs the simulation from the point it was stopped or paused.
	 *
	 * @return true in case of success
	 *
	 * @category Engine interaction
	 */
	public boolean runSimulation() {
		return getEngine().run();
	}

	/** Adds this agent to the list of agents to be destroyed.
	 *
	 * @undocumented
	 */
	@MireMexInternalCodegenAPI
	public void setDestroyed() {
		// The death is logged before the agent is handed to the engine's list of agents to
		// destroy.
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING, () -> LogEntryFactory.agentDied(this));
		engine.addAgentToDestroy(this);
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The order is: destroy listeners in the order they were added, then extensions in chain
		// (priority) order, then the experiment host. Listeners must not add or remove destroy
		// listeners of this agent during the loop, because the set's iterator fails on concurrent
		// changes.
		if (destroyListeners != null) {
			for (AgentDestroyListener listener : destroyListeners) {
				listener.onDestroy(this);
			}
		}
		for (AgentExtension ext = firstExtension; ext != null; ext = ext.next_xjal()) {
			ext.onDestroy();
		}

		// Requires an engine.
		IExperimentHost host = engine.getExperimentHost();
		if (host != null) {
			host.onAgentDestroyed_xjal(this);
		}
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void onEngineFinished() {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void doFinish() { onEngineFinished(); }

	/**
	 * Adds a listener to be called when this Agent is destroyed.
	 * @param listener an listener to be called.
	 *
	 * @category Agents
	 */
	@MireMexInternalAPI
	void addDestroyListener(DynamicEvent listener) {
		// The listener must also implement AgentDestroyListener; any other DynamicEvent fails the
		// cast.
		addDestroyListener((AgentDestroyListener) listener);
	}

	/**
	 * Removes an agent destroy listener
	 * @param listener listener to remove
	 *
	 * @category Agents
	 */
	@MireMexInternalAPI
	void removeDestroyListener(DynamicEvent listener) {
		removeDestroyListener((AgentDestroyListener) listener);
	}

	/**
	 * Adds a listener to be called when this Agent is destroyed.
	 * @param listener an listener to be called.
	 *
	 * @category Agents
	 */
	@MireMexInternalAPI
	void addDestroyListener(AgentDestroyListener listener) {
		// The set is created on the first add. It keeps insertion order and ignores a listener
		// added twice.
		if (destroyListeners == null) {
			destroyListeners = new LinkedHashSet<>();
		}
		destroyListeners.add(listener);
	}

	/**
	 * Removes an agent destroy listener
	 * @param listener listener to remove
	 *
	 * @category Agents
	 */
	@MireMexInternalAPI
	void removeDestroyListener(AgentDestroyListener listener) {
		if (destroyListeners != null) {
			destroyListeners.remove(listener);
		}
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public SDIntegrationManager getIntegrationManager_xjal() { return null; }

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public int getDifferentialFlatEquationsCount_xjal() { return 0; }
	/** @undocumented */
	@MireMexInternalCodegenAPI
	public int getRuntimeAlgebraicFlatEquationsCount_xjal() { return 0; }
	/** @undocumented */
	@MireMexInternalCodegenAPI
	public int getRuntimeFormulaFlatEquationsCount_xjal() { return 0; }
	/** @undocumented */
	@MireMexInternalCodegenAPI
	public int getInitialAlgebraicFlatEquationsCount_xjal() { return 0; }
	/** @undocumented */
	@MireMexInternalCodegenAPI
	public int getInitialFormulaFlatEquationsCount_xjal() { return 0; }

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void getPhaseVector_xjal(double[] restoreVars, int ind, double[] diffVars, int oldResDif) {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void putPhaseVector_xjal(double[] restoreVars, int ind, double[] diffVars, int oldResDif) {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void getRightPart_xjal(double[] diffVars, int p, double[] rightParts, int oldResDif) {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void formulasExecute_xjal() {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void getPhaseVectorForInitialConditions_xjal(double[] restoreVars, int ind) {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void putPhaseVectorForInitialConditions_xjal(double[] yVar, int ind) {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void getRightPartForInitialConditions_xjal(double[] vars, int left) {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void assignInitialConditions_xjal() {
	}

	/** @undocumented */
	@MireMexInternalCodegenAPI
	public void setupInitialConditions_xjal(Class<?> agentClass) {
	}

	/**
	 * In engine mode 0, the method returns before writing anything, not even the default fields.
	 * Otherwise it writes the non-transient fields, then each extension in chain order, then a
	 * null that ends the list. readObject reads in the same order.
	 */
	private void writeObject(java.io.ObjectOutputStream s)
			throws java.io.IOException {

		// Nothing is written in engine mode 0
		if(engine != null && engine.getLicense().getMode() == 0) {
			return;
		}
		s.defaultWriteObject();

		// Serialize extensions, terminated by null
		AgentExtension ext = firstExtension;
		while (ext != null) {
			s.writeObject(ext);
			ext = ext.next_xjal();
		}
		// The null ends the extension list, because readObject stops at the first object that is
		// not an AgentExtension.
		s.writeObject(null);

	}

	private void readObject(java.io.ObjectInputStream s)
			throws java.io.IOException, java.lang.ClassNotFoundException {
		s.defaultReadObject();

		// Restore extensions
		Object o;
		AgentExtension last = null;
		// Extensions are relinked in stream order, which is the priority order they were written
		// in. They are not re-sorted through addExt_xjal.
		while( (o=s.readObject()) instanceof AgentExtension) {
			AgentExtension e = (AgentExtension)o;
			if(last == null) {
				firstExtension = e;
			} else {
				last.setNext_xjal(e);
			}
			last = e;
		}
		// The engine field is transient, so it is taken from EngineSerialization.readEngine after
		// the extensions have been read.
		engine = EngineSerialization.readEngine(s);

	} // readObject(ObjectInputStream)

	/**
	 *
	 * @undocumented
	 */
	@Deprecated
	@MireMexInternalAPI
	public final void restoreCollection_xjal(AgentList<?> list) {
		// Restores only the population field; owner and environment are left as they are.
		population = list;
	}

	/**
	 * @deprecated
	 *
	 * @undocumented
	 */
	@Deprecated @Override
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object ownerObj) {
		// Anything that is not an Agent, including null, is ignored and the current owner is kept.
		if (ownerObj instanceof Agent) {
			owner = (Agent)ownerObj;
		}
	}

	// -----------------------------------------------------------------------
	// Extensions support

	/***
	 * Extensions support.
	 *
	 * Extensions objects are allocated and attached to the agent when first
	 * called.
	 *
	 * @undocumented
	 */
	private transient AgentExtension	firstExtension;

	/**
	 * Returns an extension of the specified type, if present; <tt>null</tt> otherwise.
	 *
	 * @undocumented
	 */
	public final <T extends AgentExtension> T tryExt(Class<T> extClass) {
		// Never creates an extension. Callers use a null result to fall back to default values.
		return findExtension(extClass, firstExtension);
	}

	/***
	 * Support for search in another chain.
	 * Null-tolerant.
	 *
	 * @undocumented
	 */
	@SuppressWarnings("unchecked")
	final <T extends AgentExtension> T findExtension(Class<T> extClass, AgentExtension startUnit) {
		// Linear scan from startUnit. Because the chain is ordered by priority, the first
		// extension whose supportsInterface_xjal accepts the class is the highest-priority match.
		// A null start returns null.
		AgentExtension ext = startUnit;
		while (ext != null) {
			if (ext.supportsInterface_xjal(extClass)) {
				return (T) ext;
			}
			ext = ext.next_xjal();
		}
		return null;
	}

	/**
	 * Returns an extension of specified type.
	 *
	 * @undocumented
	 */
	public final <T extends AgentExtension> T ext(Class<T> extClass) {
		// Creates and attaches the extension when none matches. Every method below that calls
		// ext() therefore gives the agent that extension as a side effect, even when it only
		// reads.
		return getOrCreateExtension(extClass, firstExtension);
	}

	/**
	 * ExceptionFactory.checkAgent runs on every call, after the extension has been found or
	 * created.
	 */
	private final <T extends ExtAnimationParams> T getOrCreateAnimationParams(Class<T> extClass) {
		T params = getOrCreateExtension(extClass, firstExtension);
		ExceptionFactory.checkAgent(this);
		return params;
	}

	/**
	 * Returns an extension of specified type for specified starting point
	 * of the search.
	 *
	 * @undocumented
	 */
	final <T extends AgentExtension> T getOrCreateExtension(Class<T> clazz, AgentExtension startUnit) {
		// The search may start anywhere in a chain, but a missing extension is always created for,
		// and added to, this agent's own chain. setupExt_xjal runs before addExt_xjal, so the hook
		// sees the extension before it is linked.
		T ext = findExtension(clazz, startUnit);
		if (ext != null) {
			return ext;
		}
		ext = createExtension(clazz);
		setupExt_xjal(ext);
		addExt_xjal(ext);
		return ext;
	}

	@SuppressWarnings("unchecked")
	private <T extends AgentExtension> T createExtension(Class<T> clazz) {
		// A class with no registered factory is reported as an error naming that class.
		final AgentExtensionFactory factory = AgentExtensionFactory.get(clazz);
		if (factory == null) {
			error(ErrorMessages.NO_EXTENSION_FACTORY, clazz.getName());
		}
		return (T) factory.create(this);
	}

	/**
	 * Adds extension, keeping the chain ordered by descending priority.
	 * <br>
	 * @param ext extension object to add.
	 *
	 * @undocumented
	 */
	@MireMexInternalAPI
	public void addExt_xjal(AgentExtension ext) {
		// Keeps the chain in descending priority order. A new extension goes in front of every
		// existing one of equal or lower priority. For example, with priorities 10, 5, 1, adding
		// another 5 gives 10, 5(new), 5, 1; adding 10 puts it first; adding 0 puts it last. The
		// extension must not already be in the chain, because its next link is overwritten.
		int newExtPriority = ext.priority();
		// Front insertion covers both an empty chain and a priority at least equal to the current
		// head's.
		if(firstExtension != null && newExtPriority < firstExtension.priority() ) {
			AgentExtension exCur = firstExtension;
			// Walks while the following extension still has a strictly higher priority, then links
			// the new one in after exCur.
			while (exCur.next_xjal() != null && newExtPriority < exCur.next_xjal().priority()) {
				exCur = exCur.next_xjal();
			}
			ext.setNext_xjal(exCur.next_xjal());
			exCur.setNext_xjal(ext);
		} else {
			ext.setNext_xjal(firstExtension);
			firstExtension = ext;
		}
	}

	/**
	 * A convenient hook for adding own functionality to the extension
	 *
	 * @undocumented
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
	}

	/**
	 * Removes extension.
	 *
	 * @param ext object to remove.
	 *
	 * @undocumented
	 */
	@MireMexInternalAPI
	public boolean removeExt_xjal(AgentExtension ext) {
		// A null extension or an empty chain returns false. Extensions are matched by identity,
		// not by equals.
		if (ext == null || firstExtension == null) {
			return false;
		}
		boolean removed = false;
		if (firstExtension != ext) {
			AgentExtension exPrev = firstExtension;
			AgentExtension exCur = firstExtension.next_xjal();
			while (exCur != null) {
				if (exCur == ext) {
					// An unlinked extension gets a null next link, so it no longer points into
					// this chain.
					exPrev.setNext_xjal(exCur.next_xjal());
					exCur.setNext_xjal(null);
					removed = true;
					break;
				}
				exPrev = exCur;
				exCur = exCur.next_xjal();
			}
		} else {
			firstExtension = ext.next_xjal();
			ext.setNext_xjal(null);
			removed = true;
		}
		// Only the extensions that remain are told about the removal, in chain order. The removed
		// extension itself is not notified, and nothing is notified when it was not found.
		if (removed) {
			AgentExtension exCur = firstExtension;
			while (exCur != null) {
				exCur.onExtensionRemoved(ext);
				exCur = exCur.next_xjal();
			}
		}
		return removed;
	}

	// ------------------------------------------------------------------------
	// Agent API methods delegated to extensions

	// ==== Interactive extension ====

	/**
	 * Returns true if the agent is able to interact with the space and other agents.
	 *
	 * @category Spaces
	 */
	@MireMexLegacyAPI
	public boolean isAgent() {
		// Only reads; the interactive extension is never created here.
		return tryExt(EXT_AGENT_INTERACTIVE) != null;
	}

	/**
	 * Returns true if the agent is able to represent a space.
	 *
	 * @deprecated use agent.getEnvironmentSpaceType() != SPACE_UNDEFINED
	 *
	 * @category Spaces
	 */
	@Deprecated
	@MireMexLegacyAPI
	public boolean isEnvironment() {
		return tryExt(EXT_ENVIRONMENT_INTERACTIVE) != null;
	}

	/**
	 *
	 * @undocumented
	 */
	@MireMexInternalCodegenAPI
	public void setAgentSpaceType(SpaceType type) {
		// Adds the agent extension for the given type without removing an existing one of another
		// type.
		ext(type.getAgentExtClass());
	}

	/**
	 * Returns the type of space within which the agent moves.
	 *
	 * @undocumented
	 */
	public SpaceType getAgentSpaceType() {
		final ExtAgentInteractive ext = tryExt(EXT_AGENT_INTERACTIVE);
		return ext != null ? ext.getSpaceType() : SPACE_UNDEFINED;
	}

	/**
	 * Returns the type of the space which this agent is representing.
	 *
	 * @deprecated use getSpaceType
	 *
	 * @category Spaces
	 */
	@Deprecated
	public SpaceType getEnvironmentSpaceType() {
		return this.getSpaceType();
	}

	/**
	 * Returns the type of space which you operate in.
	 *
	 * @category Spaces
	 */
	public SpaceType getSpaceType() {
		final ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.getSpaceType() : SPACE_UNDEFINED;
	}

	/**
	 * This method is called for a space before making the next step.
	 *
	 * @category Spaces
	 */
	@MireMexInternalCodegenAPI
	public void onBeforeStepEnvironment() {
	}

	/**
	 * This method is called for a space after making the next step.
	 *
	 * @category Spaces
	 */
	@MireMexInternalCodegenAPI
	public void onAfterStepEnvironment() {
	}

	/**
	 * Returns an iterable object for enumerating all agents in the space.
	 *
	 * @category Spaces
	 */
	public Iterable<Agent> agents() {
		final ExtSpace ext = tryExt(EXT_SPACE);
		return ext != null ? ext.agents() : Collections.emptyList();
	}

	/**
	 * Returns a random agent located in the environment (space).
	 *
	 * @category Spaces
	 */
	public Agent randomAgentInside() {
		final ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.randomAgentInside() : null;
	}

	/**
	 * Returns a random agent located in the environment (space).
	 *
	 * @param rnd generator of random numbers.
	 *
	 * @category Spaces
	 */
	public Agent randomAgentInside(Random rnd) {
		final ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.randomAgentInside(rnd) : null;
	}

	/**
	 * Disables space step scheduling for this space.
	 *
	 * @category Spaces
	 */
	public void disableSteps() {
		// Uses ext(), so calling this on an agent without the environment extension attaches one.
		// areStepsEnabled() only reads, and returns false in that case.
		ext(EXT_ENVIRONMENT_INTERACTIVE).disableSteps();
	}

	/**
	 * Enables space step scheduling for this space and sets specified step period.
	 *
	 * @category Spaces
	 *
	 * @param stepDuration
	 */
	public void enableSteps(double stepDuration) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).enableSteps(stepDuration);
	}

	/**
	 * Checks if environment scheduling is enabled for this space or not.
	 *
	 * @category Spaces
	 */
	public boolean areStepsEnabled() {
		final ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.areStepsEnabled() : false;
	}

	/**
	 * Sends specified message object to all agents located in the space.
	 *
	 * @deprecated Use sendToAllAgentsInside
	 *
	 * @category Agent interaction (message passing)
	 */
	@Deprecated
	public void deliverToAllAgentsInside(Object message) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).deliverToAllAgentsInside(message);
	}

	/**
	 * Send a message to all agents located in the space.
	 *
	 * @category Agent interaction (message passing)
	 *
	 * @param message a message object.
	 */
	public void sendToAllAgentsInside(Object message) {
		// Sends one message per agent through send(), which gives this agent an interactive
		// extension if it is missing.
		for (Agent a : agents()) {
			send(message, a);
		}
	}

	/**
	 * Sends specified message object to a randomly selected agent located in the space.
	 *
	 * @deprecated Use sendToRandomAgentInside
	 *
	 * @category Agent interaction (message passing)
	 */
	@Deprecated
	public void deliverToRandomAgentInside(Object message) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).deliverToRandomAgentInside(message);
	}

	/**
	 * Send a message to a random agent located in the space.
	 *
	 * @category Agent interaction (message passing)
	 */
	public void sendToRandomAgentInside(Object message) {
		// ext() adds the environment extension if it is missing. When no agent is returned, no
		// message is sent.
		Agent a = ext(EXT_ENVIRONMENT_INTERACTIVE).randomAgentInside();
		if (a != null) {
			send(message, a);
		}
	}

	/**
	 * Connects all agents inside the environment according to the
	 * user-defined settings.
	 *
	 * @category Networks
	 */
	public void setNetworkUserDefined() {
		ext(EXT_ENVIRONMENT_INTERACTIVE).setNetworkUserDefined();
	}

	/**
	 * Connects all agents inside the environment in a random graph, a graph with
	 * no distinctive structure, a graph in which any two nodes are connected with the
	 * given probability <i>connectionStrength</i>.
	 *
	 * @category Networks
	 *
	 * @param connectionStrength connection probability, should be between 0 and 1.
	 */
	public void setNetworkRandom(double connectionStrength) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).setNetworkRandom(connectionStrength);
	}

	/**
	 * Connects all agents inside the environment in a d-regular graph. A
	 * d-regular graph is a graph in which all nodes have equal degree d (d
	 * connections). The network is constructed based on the ring lattice
	 * algorithm: the nodes are arranged in a ring and each node is connected
	 * to its d nearest neighbors (d/2 neighbors on each side).
	 *
	 * @category Networks
	 *
	 * @param connectionsPerAgent number of connections per one agent, should be
	 *            an integral number&gt;=2
	 */
	public void setNetworkRingLattice(int connectionsPerAgent) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).setNetworkRingLattice(connectionsPerAgent);
	}

	/**
	 * Connects all agents inside the environment in a small world graph, a graph
	 * with: 1) high clustering coefficient 2) short average path length.<br>
	 * <p>
	 * The network is constructed based on the rewiring model by Watts &amp;
	 * Strogatz: a graph is built based on a ring network, which is a special
	 * case of "regular" graphs where every node in the graph has the same
	 * number of neighbors. Then, every connection between two nodes is
	 * re-wired with the given probability, so that the resulting graph becomes
	 * randomized.
	 *
	 * @category Networks
	 *
	 * @param connectionsPerAgent number of connections per one agent, should be
	 *            an integral number&gt;=2
	 * @param rewiringProbability should be between 0 and 1
	 */
	public void setNetworkSmallWorld(int connectionsPerAgent, double rewiringProbability) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).setNetworkSmallWorld(connectionsPerAgent, rewiringProbability);
	}

	/**
	 * Connects all agents inside environment in a scale-free random graph.<br>
	 * <p>
	 * The network is constructed based on the Barabasi-Albert model: the network
	 * is constructed starting with m0 fully-connected nodes, then nodes are
	 * added one by one. Every new node is then connected with the given number
	 * of edges (1<=m<=m0) to the already existing nodes, in accordance with so
	 * called preferential attachment rule (the already existing nodes with
	 * higher degree of connections are more likely to establish a connection
	 * with a new node)
	 * {@link <a href="http://en.wikipedia.org/wiki/Barab%C3%A1si%E2%80%93Albert_model">more info</a>}
	 *
	 * @category Networks
	 *
	 * @param m number of edges a new node should establish with the existing nodes
	 */
	public void setNetworkScaleFree(int m) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).setNetworkScaleFree(m);
	}

	/**
	 * Returns a type of network that should be applied when an automatic
	 * network is applied to agents located inside the environment.
	 *
	 * @category Networks
	 *
	 * @see #applyNetwork()
	 */
	public NetworkType getNetworkType() {
		final ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		// These getters report defaults without creating the extension: NetworkTypes.DEFAULT here,
		// then 2 connections per agent, a link probability of 0.95 and a scale-free M of 10 below.
		return ext != null ? ext.getNetworkType() : NetworkTypes.DEFAULT;
	}

	/**
	 * Gets the number of connections that each agent creates when an automatic
	 * network is applied to the agents located inside the environment.
	 *
	 * @return number of connections per one agent
	 * @see #applyNetwork()
	 *
	 * @category Networks
	 */
	public double getNetworkConnectionsPerAgent() {
		final ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.getNetworkConnectionsPerAgent() : 2d;
	}

	/**
	 * Gets the neighbor link probability that is used when an automatic
	 * network is applied to the agents located inside the environment.
	 *
	 * @return neighbor link probability
	 * @see #applyNetwork()
	 *
	 * @category Networks
	 */
	public double getNetworkNeighborLinkProbability() {
		final ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.getNetworkNeighborLinkProbability() : 0.95d;
	}

	/**
	 * Returns a number of maximum links to each new node of the network that is applied when
	 * Scale Free network type is used.
	 *
	 * @see #applyNetwork()
	 *
	 * @category Networks
	 */
	public int getNetworkScaleFreeM() {
		final ExtEnvironmentInteractive ext = tryExt(EXT_ENVIRONMENT_INTERACTIVE);
		return ext != null ? ext.getNetworkScaleFreeM() : 10;
	}

	/**
	 * Automatically creates links between agents located in the space, using
	 * predefined properties (number of links and link type) of this space. To
	 * change the properties of the network use {@link #setNetworkRandom(double)},
	 * {@link #setNetworkScaleFree(int)}, {@link #setNetworkSmallWorld(int, double)},
	 * {@link #setNetworkUserDefined()}, {@link #setNetworkRingLattice(int)}.
	 *
	 * @see #setNetworkRandom(double)
	 * @see #setNetworkScaleFree(int)
	 * @see #setNetworkSmallWorld(int, double)
	 * @see #setNetworkRingLattice(int)
	 * @see #setNetworkUserDefined()
	 *
	 * @category Networks
	 */
	public void applyNetwork() {
		ext(EXT_ENVIRONMENT_INTERACTIVE).applyNetwork();
	}

	/**
	 * Automatically creates links between agents located in the space, using
	 * predefined properties (number of links and link type) of this space. To
	 * change the properties of the network use {@link #setNetworkRandom(double)},
	 * {@link #setNetworkScaleFree(int)}, {@link #setNetworkSmallWorld(int, double)},
	 * {@link #setNetworkUserDefined()}, {@link #setNetworkRingLattice(int)}.
	 *
	 * @param rnd generator of random numbers
	 * @category Networks
	 *
	 * @see #setNetworkRandom(double)
	 * @see #setNetworkScaleFree(int)
	 * @see #setNetworkSmallWorld(int, double)
	 * @see #setNetworkRingLattice(int)
	 * @see #setNetworkUserDefined()
	 */
	public void applyNetwork(Random rnd) {
		ext(EXT_ENVIRONMENT_INTERACTIVE).applyNetwork(rnd);
	}

	// ==== Continuous extension ====

	/**
	 * Returns the width of the 2D space.
	 *
	 * @see #setupSpace(double, double)
	 * @see #setupSpace(double, double, double)
	 *
	 * @category Continuous spaces
	 */
	public double spaceWidth() {
		// The continuous extension is checked first, then the discrete one. With neither, the
		// unsupported space error is raised.
		final ExtEnvironmentContinuous ext = tryExt(EXT_ENVIRONMENT_CONTINUOUS);
		if (ext != null) {
			return ext.spaceWidth();
		}
		final ExtEnvironmentDiscrete extDiscrete = tryExt(EXT_ENVIRONMENT_DISCRETE);
		if (extDiscrete != null) {
			return extDiscrete.spaceWidth();
		}
		throw spaceContinuousOrDiscreteError();
	}

	/**
	 * Returns the height of the 2D space.
	 *
	 * @see #setupSpace(double, double)
	 * @see #setupSpace(double, double, double)
	 *
	 * @category Continuous spaces
	 */
	public double spaceHeight() {
		final ExtEnvironmentContinuous ext = tryExt(EXT_ENVIRONMENT_CONTINUOUS);
		if (ext != null) {
			return ext.spaceHeight();
		}
		final ExtEnvironmentDiscrete extDiscrete = tryExt(EXT_ENVIRONMENT_DISCRETE);
		if (extDiscrete != null) {
			return extDiscrete.spaceHeight();
		}
		throw spaceContinuousOrDiscreteError();
	}

	/**
	 * Returns the width of a discrete space cell.
	 *
	 * @category Discrete spaces
	 *
	 * @see #setupSpace(double, double, int, int, NeighborhoodType)
	 */
	public double spaceCellWidth() {
		ExtEnvironmentDiscrete extDiscrete = tryExt(EXT_ENVIRONMENT_DISCRETE);
		if (extDiscrete != null) {
			return extDiscrete.spaceCellWidth();
		}
		throw spaceContinuousOrDiscreteError();
	}

	/**
	 * Returns the height of a discrete space cell.
	 *
	 * @category Discrete spaces
	 *
	 * @see #setupSpace(double, double, int, int, NeighborhoodType)
	 */
	public double spaceCellHeight() {
		ExtEnvironmentDiscrete extDiscrete = tryExt(EXT_ENVIRONMENT_DISCRETE);
		if (extDiscrete != null) {
			return extDiscrete.spaceCellHeight();
		}
		throw spaceContinuousOrDiscreteError();
	}

	/**
	 * Connects all agents inside the space that are within the given distance of
	 * each other.
	 *
	 * @param eps maximum distance of agents to connect
	 *
	 * @see #setupSpace(double, double)
	 *
	 * @category Continuous spaces
	 */
	public void setNetworkAllInRange(double eps) {
		ExtEnvironmentWithMetrics ext = tryExt(ExtEnvironmentWithMetrics.class);
		if (ext == null) {
			throw spaceContinuousOrGisError();
		}
		ext.setNetworkAllInRange(eps);
	}

	/**
	 * Returns the distance within which connections are established
	 * for the "all in range" network type.
	 *
	 * @see #setupSpace(double, double)
	 *
	 * @category Continuous spaces
	 */
	public double getNetworkConnectionRange() {
		ExtEnvironmentWithMetrics ext = tryExt(ExtEnvironmentWithMetrics.class);
		if (ext == null) {
			throw spaceContinuousOrGisError();
		}
		return ext.getNetworkConnectionRange();
	}

	/**
	 * Returns the error for the caller to throw; the message lists continuous and GIS as the
	 * supported types.
	 */
	private RuntimeException spaceContinuousOrGisError() {
		return error(ErrorMessages.UNSUPPORTED_SPACE_TYPE, getEnvironmentSpaceType().formatName(), SPACE_CONTINUOUS.formatName() + ", " + SPACE_GIS.formatName());
	}

	/**
	 * Unlike spaceContinuousOrGisError, this helper throws the error itself. The message lists
	 * continuous and discrete as the supported types.
	 */
	private RuntimeException spaceContinuousOrDiscreteError() {
		throw error(ErrorMessages.UNSUPPORTED_SPACE_TYPE, getEnvironmentSpaceType().formatName(), SPACE_CONTINUOUS.formatName() + ", " + SPACE_DISCRETE.formatName());
	}

	/**
	 * Sets the type of the layout algorithm which is to be applied to the agents
	 * inside the environment when layout is requested. You can apply the layout
	 * immediately by calling {@link #applyLayout()} method.
	 *
	 * @param layoutType type of layout
	 *
	 * @category Continuous spaces
	 */
	public void setLayoutType(LayoutType layoutType) {
		ExtEnvironmentWithLayout ext = tryExt(ExtEnvironmentWithLayout.class);
		if (ext == null) {
			throw spaceContinuousOrDiscreteError();
		}
		ext.setLayoutType(layoutType);
	}

	/**
	 * Returns a type of the layout algorithm which is to be applied to the agents
	 * inside the environment when layout is requested.
	 *
	 * @category Continuous spaces
	 */
	public LayoutType getLayoutType() {
		ExtEnvironmentWithLayout ext = tryExt(ExtEnvironmentWithLayout.class);
		if (ext == null) {
			throw spaceContinuousOrDiscreteError();
		}
		return ext.getLayoutType();
	}

	/**
	 * Moves all agents inside the space according to the layout
	 * algorithm (layout type is predefined and can be changed using
	 * {@link #setLayoutType(LayoutType)} method).
	 *
	 * @category Continuous spaces
	 */
	public void applyLayout() {
		ExtEnvironmentWithLayout ext = tryExt(ExtEnvironmentWithLayout.class);
		if (ext == null) {
			throw spaceContinuousOrDiscreteError();
		}
		ext.applyLayout();
	}

	/**
	 * Sets the width, height, and Z height of the continuous space.
	 *
	 * @param width  the new width of the space
	 * @param height the new height of the space
	 * @param zHeight the new Z height of the space
	 *
	 * @category Continuous spaces
	 */
	public void setupSpace(double width, double height, double zHeight) {
		ext(EXT_ENVIRONMENT_CONTINUOUS).setupSpace(width,height,zHeight);
	}

	/**
	 * Sets the width and height of the 2D space.
	 *
	 * @see #setNetworkAllInRange(double)
	 *
	 * @category Continuous spaces
	 */
	public void setupSpace(double width, double height) {
		ext(EXT_ENVIRONMENT_CONTINUOUS).setupSpace(width,height);
	}

	/**
	 * Returns the Z height of the 3D Continuous space.
	 *
	 * @category Continuous spaces
	 *
	 * @see #setupSpace(double, double, double)
	 */
	public double spaceZHeight() {
		// Creates a continuous environment extension if it is missing, even though this call only
		// reads.
		return ext(EXT_ENVIRONMENT_CONTINUOUS).spaceZHeight();
	}

	/**
	 * Returns random point in the Continuous space.
	 *
	 * @category Continuous spaces
	 */
	public Point randomPointOfSpace() {
		return ext(EXT_ENVIRONMENT_CONTINUOUS).randomPointOfSpace();
	}

	// ==== Discrete extension ====

	/**
	 * Sets the size of the cell, number of rows and columns in the discrete grid,
	 * and the neighborhood type for every cell in the space.
	 *
	 * @see #spaceWidth()
	 * @see #spaceHeight()
	 *
	 * @category Discrete spaces
	 */
	public void setupSpace(double cellWidth, double cellHeight, int nRows, int nCols, NeighborhoodType neighborhoodType) {
		ext(EXT_ENVIRONMENT_DISCRETE).setupSpace(cellWidth,cellHeight,nRows,nCols,neighborhoodType);
	}

	/**
	 * Returns the number of rows of the discrete space.
	 *
	 * @category Discrete spaces
	 */
	public int spaceRows() {
		return ext(EXT_ENVIRONMENT_DISCRETE).spaceRows();
	}

	/**
	 * Returns the number of columns of the discrete space.
	 *
	 * @category Discrete spaces
	 */
	public int spaceColumns() {
		return ext(EXT_ENVIRONMENT_DISCRETE).spaceColumns();
	}

	/**
	 * Returns a randomly selected empty cell in the space.
	 *
	 * @category Discrete spaces
	 */
	public CellPosition randomEmptyCell() {
		return ext(EXT_ENVIRONMENT_DISCRETE).randomEmptyCell();
	}

	/**
	 * Returns an agent located at the cell specified by the row and column numbers.
	 *
	 * @param r row number
	 * @param c column number
	 *
	 * @category Discrete spaces
	 */
	public Agent getAgentAtCell(int r, int c) {
		return ext(EXT_ENVIRONMENT_DISCRETE).getAgentAtCell(r, c);
	}

	// ==== GIS extension ====

	/**
	 * Sets the GIS map to be used in the space.
	 */
	public void setupSpace(ShapeGISMap map) {
		ext(EXT_ENVIRONMENT_GIS).setupSpace(map);
	}

	/**
	 * Returns the GIS map used in this space.
	 */
	public ShapeGISMap getGISMap() {
		// Reads the map through the space extension, which is created if it is missing.
		return ext(EXT_SPACE).getGISMap();
	}

	// ==== Dynamic stuff ====

	/**
	 *
	 * @category Discrete spaces / Continuous spaces
	 */
	@MireMexInternalCodegenAPI
	public void onBeforeStep() {
	}

	/**
	 *
	 * @category Discrete spaces / Continuous spaces
	 */
	@MireMexInternalCodegenAPI
	public void onStep() {
	}

	/**
	 * This event handler is called when this agent receives a message.
	 *
	 * @category Agent interaction (message passing)
	 *
	 * @param message object
	 * @param sender sender
	 */
	@MireMexInternalCodegenAPI
	public void onReceive(Object message, Agent sender) {
	}

	// ==== Flowcharts integration stuff ====

	/**
	 *
	 * @category Discrete spaces
	 */
	@MireMexInternalCodegenAPI
	public void onArrival() {
	}

	///////////////// Interactive: entities integrated with underlying environment

	/* Environment-related methods (section start) */

	/**
	 * Sets {@code environment} in which the agent will be located.
	 *
	 * @param environment agent embodying the environment object
	 *
	 * @deprecated Kept for compatibility
	 * @see #setSpace(Agent)
	 *
	 * @category Spaces
	 */
	@Deprecated
	public void setEnvironment(Agent environment) {
		setSpace(environment);
	}

	/**
	 * Makes the interactive extension of this agent match the space type of {@code newSpace}:
	 * an undefined space takes the agent's type, a mismatching extension is replaced by a new one.
	 */
	private ExtAgentInteractive resolveInteractiveExtension(ExtAgentInteractive interactive, Agent newSpace) {
		// When newSpace is set, there are three outcomes. A space of undefined type gets the
		// environment extension matching the agent's current type, and the agent keeps its
		// extension. A space of another type causes the agent's extension to be removed and
		// replaced. A matching type leaves everything as it is. With a null space, the given
		// extension is returned unchanged.
		ExtAgentInteractive newInteractive = interactive;
		ExtAgentInteractive oldInteractive = null;

		if (newInteractive != null && newSpace != null) {
			SpaceType currentAgentType = newInteractive.getSpaceType();
			SpaceType spaceType = newSpace.getEnvironmentSpaceType();

			// The branch is taken for any type mismatch, and also whenever the space type is
			// undefined, even when the agent's type is the same.
			if (newInteractive.getSpaceType() != spaceType || spaceType == SPACE_UNDEFINED) {
				if (spaceType == SPACE_UNDEFINED) {
					newSpace.ext(currentAgentType.getEnvironmentExtClass());
				} else {
					// The old extension is unlinked now and kept in oldInteractive, so its state
					// can be handed to the replacement below.
					oldInteractive = newInteractive;
					newInteractive = null;
					removeExt_xjal(oldInteractive);
				}
			}
		}

		// An agent that ends up without an interactive extension gets one only if the space has a
		// defined type. With an undefined space it stays without one, and null is returned.
		if (newInteractive == null && newSpace != null) {
			final SpaceType type = newSpace.getEnvironmentSpaceType();
			if (type != SPACE_UNDEFINED) {
				newInteractive = ext(type.getAgentExtClass());
				// The state copy runs after the new extension has been created and added to the
				// chain.
				if (oldInteractive != null) {
					oldInteractive.copyToAndDestroyOnSpaceTypeChange_xjal(newInteractive);
				}
			}
		}

		return newInteractive;
	}

	/**
	 * Gets an environment in which the agents acts.
	 *
	 * @deprecated Kept for compatibility
	 * @see #getSpace().
	 *
	 * @category Spaces
	 */
	@Deprecated
	public Agent getEnvironment() {
		ExtAgentInteractive ext = tryExt(EXT_AGENT_INTERACTIVE);
		return ext != null ? ext.getEnvironment() : null;
	}

	// ---------------------------------------------
	// Messaging, Networks, & Interaction methods

	/**
	 * @category Agent interaction (message passing) / Networks
	 */
	public <T extends Agent> List<T> getConnections() {
		ExtAgentInteractive ext = tryExt(EXT_AGENT_INTERACTIVE);
		// Without the interactive extension, an immutable empty list is returned. The unchecked
		// cast leaves the element type to the caller.
		return ext != null ? (List<T>) ext.getConnections() : (List<T>) Collections.EMPTY_LIST;
	}

	/**
	 * @undocumented
	 */
	@MireMexInternalAPI
	@Deprecated
	// restoring from a snapshot
	public void restoreConnections_xjal(List<?> newConnections) {
		ext(EXT_AGENT_INTERACTIVE).restoreConnections_xjal(newConnections);
	}

	/**
	 * Returns number of times this agent is connected with other agents.
	 *
	 * @category Agent interaction (message passing) / Networks
	 */
	public int getConnectionsNumber() {
		final ExtAgentInteractive ext = tryExt(EXT_AGENT_INTERACTIVE);
		return ext != null ? ext.getConnectionsNumber() : 0;
	}

	/**
	 * Returns an agent that is connected with <code>this</code> agent through <i>n</i>th connection.
	 *
	 * @param n index of a connection
	 *
	 * @category Agent interaction (message passing) / Networks
	 */
	public Agent getConnectedAgent(int n) {
		return ext(EXT_AGENT_INTERACTIVE).getConnectedAgent(n);
	}

	/**
	 * Returns a randomly selected Agent, which is connected with this Agent.
	 *
	 * @return a randomly selected Agent, which is connected with this Agent
	 *
	 * @category Agent interaction (message passing) / Networks
	 */
	public Agent getRandomConnectedAgent() {
		return ext(EXT_AGENT_INTERACTIVE).getRandomConnectedAgent();
	}

	/**
	 * Create new connection between this agent and an {@code other} agent.
	 *
	 * @category Agent interaction (message passing) / Networks
	 */
	public boolean connectTo(Agent other) {
		return ext(EXT_AGENT_INTERACTIVE).connectTo(other);
	}

	/**
	 * Checks whether this agent is connected to specified another agent.
	 *
	 * @category Agent interaction (message passing) / Networks
	 *
	 * @param other another agent.
	 * @return true if connection exist, otherwise false
	 */
	public boolean isConnectedTo(Agent other) {
		ExtAgentInteractive ext = tryExt(EXT_AGENT_INTERACTIVE);
		return ext != null ? ext.isConnectedTo(other) : false;
	}

	/**
	 * Remove existing connection between this agent and the {@code other} agent.
	 *
	 * @category Agent interaction (message passing) / Networks
	 */
	public boolean disconnectFrom(Agent other) {
		return ext(EXT_AGENT_INTERACTIVE).disconnectFrom(other);
	}

	/**
	 * Removes all existing connections between this agent and other agents.
	 *
	 * @category Agent interaction (message passing) / Networks
	 */
	public void disconnectFromAll() {
		ExtAgentInteractive ext = tryExt(EXT_AGENT_INTERACTIVE);
		if (ext != null) {
			ext.disconnectFromAll();
		}
	}

	/**
	 * Sends message to the specified agent.
	 *
	 * @category Agent interaction (message passing)
	 *
	 * @param message a message object.
	 * @param toAgent agent to get the message.
	 */
	public void send(Object message, Agent toAgent) {
		ext(EXT_AGENT_INTERACTIVE).send(message, toAgent);
	}

	/**
	 * Sends a message to all agents located in the environment of the agent.
	 *
	 * @category Agent interaction (message passing)
	 *
	 * @param message a message object.
	 */
	public void sendToAll(Object message) {
		send(message, ALL);
	}

	/**
	 * Sends a message to a randomly selected agent located in the environment of the agent.
	 *
	 * @category Agent interaction (message passing)
	 *
	 * @param message a message object.
	 */
	public void sendToRandom(Object message) {
		send(message, RANDOM);
	}

	/**
	 * Sends a message to all agents connected with the agent.
	 *
	 * @category Agent interaction (message passing) / Networks
	 *
	 * @param message a message object.
	 */
	public void sendToAllConnected(Object message) {
		send(message, ALL_CONNECTED);
	}

	/**
	 * Sends a message to a randomly selected agent connected with the agent.
	 *
	 * @category Agent interaction (message passing) / Networks
	 *
	 * @param message a message object.
	 */
	public void sendToRandomConnected(Object message) {
		send(message, RANDOM_CONNECTED);
	}

	/**
	 * Sends a message to all neighbors of the agent.
	 *
	 * <p>See {@link AgentList#sendToAllNeighbors(Object)}
	 *
	 * @category Agent interaction (message passing) / Networks
	 *
	 * @param message a message object.
	 */
	public void sendToAllNeighbors(Object message) {
		send(message, ALL_NEIGHBORS);
	}

	/**
	 * Sends a message to a randomly selected neighbor of the agent.
	 *
	 * <p>See {@link AgentList#sendToRandomNeighbor(Object)}
	 *
	 * @category Agent interaction (message passing) / Networks
	 *
	 * @param message a message object.
	 */
	public void sendToRandomNeighbor(Object message) {
		send(message, RANDOM_NEIGHBOR);
	}

	/**
	 * Sends a message to the agents selected by the given delivery type.
	 *
	 * @category Agent interaction (message passing) / Networks
	 */
	public void send(Object message, MessageDeliveryType toWhom) {
		ext(EXT_AGENT_INTERACTIVE).send(message, toWhom);
	}

	/**
	 * Sends message to the specified agent.
	 *
	 * @deprecated Use send
	 *
	 * @category Agent interaction (message passing)
	 *
	 * @param message a message object.
	 * @param toAgent agent to get the message.
	 */
	@Deprecated
	public void deliver(Object message, Agent toAgent) {
		ext(EXT_AGENT_INTERACTIVE).deliver(message, toAgent);
	}

	/**
	 * Sends a message to all agents connected with the agent.
	 *
	 * @deprecated Use send
	 * @category Agent interaction (message passing) / Networks
	 *
	 * @param message a message object.
	 */
	@Deprecated
	public void deliverToAllConnected(Object message) {
		deliver(message, ALL_CONNECTED);
	}

	/**
	 * Sends a message to a randomly selected agent connected with the agent.
	 *
	 * @deprecated Use send
	 * @category Agent interaction (message passing) / Networks
	 *
	 * @param message a message object.
	 */
	@Deprecated
	public void deliverToRandomConnected(Object message) {
		deliver(message, RANDOM_CONNECTED);
	}

	/**
	 * Sends a message to all neighbors of the agent.
	 *
	 * <p>
	 * See {@link AgentList#sendToAllNeighbors(Object)}
	 *
	 * @deprecated Use send
	 * @category Agent interaction (message passing) / Networks
	 *
	 * @param message a message object.
	 */
	@Deprecated
	public void deliverToAllNeighbors(Object message) {
		deliver(message, ALL_NEIGHBORS);
	}

	/**
	 * Sends a message to a randomly selected neighbor of the agent.
	 *
	 * <p>
	 * See {@link AgentList#sendToRandomNeighbor(Object)}
	 *
	 * @deprecated Use send
	 * @category Agent interaction (message passing) / Networks
	 *
	 * @param message a message object.
	 */
	@Deprecated
	public void deliverToRandomNeighbor(Object message) {
		deliver(message, RANDOM_NEIGHBOR);
	}

	/**
	 * Delivers a message to the agents selected by the given delivery type.
	 *
	 * @category Agent interaction (message passing) / Networks
	 */
	public void deliver(Object message, MessageDeliveryType toWhom) {
		ext(EXT_AGENT_INTERACTIVE).deliver(message, toWhom);
	}

	/**
	 * Receives and processes a message.
	 *
	 * @deprecated
	 * @category Agent interaction (message passing)
	 *
	 * @param message a message object.
	 */
	@Deprecated
	public void receive(final Object message) {
		ext(EXT_AGENT_INTERACTIVE).receive(message);
	}

	final void notifyReceived(final Object message, final Agent sender) {
		// A message is logged only if both the sender, when there is one, and this receiver allow
		// message logging. A null sender counts as allowing it.
		if (sender == null || sender.isLoggingToDB(LoggingType.LOGGING_AGENT_MESSAGES)) {
			UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_AGENT_MESSAGES, () -> LogEntryFactory.messageReceived(this, sender, message));
		}

		// onChange() runs after onReceive for every received message.
		onReceive(message, sender);
		onChange();
	}

	// ---------------------------------------------
	// Debug methods

	/**
	 * Returns a string with agent's information. This method can be overridden to provide
	 * meaningful information about an agent in the agent table.
	 *
	 * @category Agent interaction
	 */
	public String agentInfo() {
		final ExtAgentInteractive ext = tryExt(EXT_AGENT_INTERACTIVE);
		return ext != null ? ext.agentInfo() : ErrorMessages.NO_AGENT_INFO;
	}

	/* Environment-related methods (section end) */

	/**
	 * Interface method. Intended to be called only by environments.
	 *
	 * @undocumented
	 */
	final Position toAnimationPosition(final Position p) {
		// Without animation parameters, ExceptionFactory.emptyPosition(p) is returned.
		final ExtAnimationParams ext = tryExt(ExtAnimationParams.class);

		return ext != null ? ext.getAnimationPosition(p) : ExceptionFactory.emptyPosition(p);
	}

	/**
	 * Places the agent into the given space. Before using an agent's position get or set methods, the position must be initialized by setting
	 * the agent into the space through this method, by using AgentList.add/.addApplyLayout, or by using setXYZ/setLatLon.
	 *
	 * @see #getSpace()
	 *
	 * @param space the space of the agent. If the argument is null, the agents does not belong to any spatial AgentList and
	 *              belongs only to its owner.
	 * @category Spaces
	 */
	public void setSpace(Agent space) {
		ExtAgentInteractive interactive = tryExt(EXT_AGENT_INTERACTIVE);

		// null-tolerant: the interactive extension may be absent
		final Agent space0 = interactive != null ? interactive.getEnvironment() : null;

		// Nothing changes when the agent is already in this environment and its animation
		// parameters either do not exist or already point to the same space. In particular,
		// setSpace(null) on an agent with no environment and no animation parameters creates
		// nothing.
		if (space == space0) {
			ExtAnimationParams ext = tryExt(ExtAnimationParams.class);
			if (ext == null || ext.getSpace() == space) {
				return;
			}
		}

		// The agent is unregistered from the old environment before its interactive extension may
		// be replaced. It is registered with the new space only after its extensions point at that
		// space.
		if (space0 != null) {
			space0.ext(EXT_ENVIRONMENT_INTERACTIVE).unregister_xjal(this);
		}

		// This call may remove the interactive extension and create one of the new space's type.
		// The returned extension is the one to update, and it may be null.
		ExtAgentInteractive newInteractive = resolveInteractiveExtension(interactive, space);

		// ext() creates the animation parameters if they are missing, and they receive the new
		// space even when it is null.
		ext(ExtAnimationParams.class).setSpace(space);

		if (newInteractive != null) {
			newInteractive.setEnvironment_xjal(space);
		}
		// A non-null space gets an interactive environment extension if it had none.
		if (space != null) {
			space.ext(EXT_ENVIRONMENT_INTERACTIVE).register_xjal(this);
		}
	}

	/**
	 * Returns the space of the agent.
	 *
	 * @undocumented
	 */
	public Agent getSpace() {
		ExtAnimationParams ext = tryExt(ExtAnimationParams.class);
		return ext != null ? ext.getSpace() : null;
	}

	/**
	 * For embedded agents only.
	 * Returns the scale of the visual presentation of the agent in the visual space of its owner.
	 * @undocumented
	 */
	@MireMexInternalAPI
	public double getPresentationScaleOnOwnerSpace() {
		ExtAnimationParams ext = tryExt(ExtAnimationParams.class);
		// 1f widens to 1.0, meaning no scaling when there are no animation parameters.
		return ext != null ? ext.getPresentationScaleOnOwnerSpace() : 1f;
	}

	/**
	 * Refreshes the stored position at most once per simulation time value. The spatial metrics
	 * extension recomputes the position only when time() differs from the last update time,
	 * compared exactly. Callers must first check that spacePosition is not null.
	 */
	private void updatePositionToTime() {
		final double time = time();
		if (time != spacePosition.time) {
			// The time is recorded even when there is no spatial metrics extension, so later reads
			// at the same time skip the extension lookup.
			spacePosition.time = time;
			ExtAgentWithSpatialMetrics ext = tryExt(ExtAgentWithSpatialMetrics.class);
			if (ext != null) {
				ext.updatePosition();
			}
		}
	}

	// position getters (public API)

	/**
	 * Returns the x coordinate of the agent in the Continuous or GIS space.
	 *
	 * @category Continuous spaces / GIS spaces
	 *
	 */
	public double getX() {
		// An agent whose position was never set reports 0, the same as a real 0 coordinate.
		// isSpacePositionSet_xjal tells the two apart.
		if (spacePosition == null) {
			return 0.0d;
		}
		updatePositionToTime();
		return spacePosition.x;
	}

	/**
	 * Returns the y coordinate of the agent in the Continuous or GIS space.
	 *
	 * @category Continuous spaces / GIS spaces
	 *
	 */
	public double getY() {
		if (spacePosition == null) {
			return 0.0d;
		}
		updatePositionToTime();
		return spacePosition.y;
	}

	/**
	 * Returns the position of the agent in the 3D space.
	 *
	 * @category Continuous spaces
	 *
	 */
	public Point getXYZ() {
		return getXYZ(null);
	}

	/**
	 * Returns the position of the agent in the 3D space.
	 *
	 * @param p optional point-accumulator
	 * @return point with agent coordinates
	 *
	 * @category Continuous spaces
	 *
	 */
	public Point getXYZ(Point p) {
		if (spacePosition == null) {
			return ExceptionFactory.emptyPoint(p);
		}
		updatePositionToTime();
		return spacePosition.getXYZ(p);
	}

	/**
	 * Returns complete position of the agent for MireMex animation: coordinates in the space, rotation angle in the xy plane,
	 * and vertical rotation angle.
	 *
	 * @return complete position
	 *
	 * @category Spaces
	 *
	 */
	public Position getPosition() {
		return getPosition(null);
	}

	/**
	 * Returns complete position of the agent for MireMex animation: coordinates in the space, rotation angle in the xy plane,
	 * and vertical rotation angle.
	 *
	 * @param p optional position-accumulator
	 * @return complete position
	 *
	 * @category Spaces
	 *
	 */
	public Position getPosition(Position p) {
		if (spacePosition == null) {
			return ExceptionFactory.emptyPosition(p);
		}
		updatePositionToTime();
		return spacePosition.getPosition(p);
	}

	// ---
	// Rotation of presentation

	/**
	 * Returns rotation on the horizontal plane (around the
	 * <i>z</i> axis).
	 *
	 * @see #setRotation(double)
	 * @see #setAutomaticHorizontalRotation(boolean)
	 * @see #setVerticalRotation(double)
	 * @see #getVerticalRotation()
	 * @see #setAutomaticVerticalRotation(boolean)
	 *
	 * @category Presentation
	 */
	public double getRotation() {
		if (spacePosition == null) {
			return 0;
		}
		updatePositionToTime();
		return spacePosition.yaw;
	}

	/**
	 * Sets rotation on the horizontal plane (around the <i>z</i> axis).
	 * Non-finite values are ignored.
	 *
	 * @see #getRotation()
	 * @see #setAutomaticHorizontalRotation(boolean)
	 * @see #isAutomaticHorizontalRotation()
	 * @see #setVerticalRotation(double)
	 * @see #getVerticalRotation()
	 * @see #setAutomaticVerticalRotation(boolean)
	 *
	 * @category Presentation
	 */
	public void setRotation(double rot) {
		// NaN and infinite angles are ignored without an error.
		if (!isFinite(rot)) return;
		ensureSpacePosition((SpaceType)null);
		spacePosition.yaw = rot;
	}

	/**
	 * <p>Set the way agent's rotation animation angle is updated:</p>
	 *
	 * <ul>
	 * <li>In manual mode, the current rotation is fixed until you change it via call {@link #setRotation(double)}.</li>
	 * <li>In automatic mode, the angle is updated automatically so the agent's heading always coincides with the direction of movement.</li>
	 * </ul>
	 *
	 * @param isAutomatic the type of agent's rotation animation angle update
	 *
	 * @see #setRotation(double)
	 *
	 * @category Presentation
	 */
	public void setAutomaticHorizontalRotation(boolean isAutomatic) {
		// Creates the spatial metrics extension when it is missing.
		ext(SPATIAL_METRICS_CLASS).setAutomaticHorizontalRotation(isAutomatic);
	}

	/**
	 * Returns the way agent's rotation animation angle is updated:
	 *
	 * - true for "automatic" — the angle is updated automatically so the agent's heading always coincides with the direction of movement.
	 * - false for "manual" — the current rotation angle is fixed until you change it via call {@link #setRotation(double)}.
	 *
	 * @return the type of agent's rotation animation angle update
	 * @see #setAutomaticHorizontalRotation(boolean)
	 *
	 * @category Presentation
	 */
	public boolean isAutomaticHorizontalRotation() {
		return ext(SPATIAL_METRICS_CLASS).isAutomaticHorizontalRotation();
	}

	/**
	 * Finds nearest of provided agents from this agent and returns it.
	 *
	 * @param agents where to look for the nearest agent
	 * @param <T> the type of agents to iterate over
	 * @return nearest agent to for this
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public final <T extends Agent> T getNearestAgent(final Iterable<T> agents) {
		// The spatial metrics extension is created if it is missing before the search.
		return getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).getNearestAgent(agents);
	}

	/**
	 * Finds nearest of provided agents from this agent using routing in a road network.
	 *
	 * @param agents where to look for the nearest agent
	 * @param <T> the type of agents to iterate over
	 * @return nearest agent, according to route distance in a road network
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public final <T extends Agent> T getNearestAgentByRoute(final Iterable<T> agents) {
		return ext(EXT_AGENT_GIS).getNearestAgentByRoute(agents);
	}

	/**
	 * Moves the agent to the nearest agent in the given iterable.
	 *
	 * @param agents the target iterable
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveToNearestAgent(Iterable<? extends Agent> agents) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToNearestAgent(agents);
	}

	/**
	 * Moves the agent to the nearest agent in the given iterable.
	 *
	 * @param agents the target iterable
	 * @param dist   distance argument passed to the movement
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveToNearestAgent(Iterable<? extends Agent> agents, double dist) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToNearestAgent(agents, dist);
	}

	/**
	 * Returns selection of agents from given iterable, that are located within specified distance from this agent.
     *
	 * @param agents where to look for agents
	 * @param dist   distance to look for
     * @param <T> the type of agents to iterate over
	 * @return list of agents in range
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public final <T extends Agent> List<T> agentsInRange(Iterable<T> agents, double dist) {
		return getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).agentsInRange(agents, dist);
	}

	public final <T extends Agent> List<T> agentsInRange(Iterable<T> agents, double dist, LengthUnits units) {
		return getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).agentsInRange(agents, dist, units );
	}

	/**
	 * Returns selection of agents in same population that are located within specified
	 * distance from this agent.
	 * If this agent has no population assigned, exception will be thrown.
     *
	 * @param dist the distance to consider
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public List agentsInRange(double dist) {
		// Searches the agent's own population; an agent without one is reported as an error.
		AgentList<?> myList = getPopulation();
		if (myList == null) {
			throw error(ErrorMessages.NO_POPULATION);
		}
		return agentsInRange(myList, dist);
	}

	public List<? extends Agent> agentsInRange(double dist, LengthUnits units) {
		AgentList<?> myList = getPopulation();
		if (myList == null) {
			throw error(ErrorMessages.NO_POPULATION);
		}
		return agentsInRange(myList, dist, units );
	}

	// position setters here:

	/**
	 * Sets the x and y position of this agent in the Continuous space.
	 *
	 * @param x x-coordinate
	 * @param y y-coordinate
	 *
	 * @see #getSpace()
	 * @see #setXYZ(Point)
	 * @see #setLatLon(double, double)
	 * @see #setPosition(Position)
	 * @see #setSpace(Agent)
	 *
	 * @category Continuous spaces
	 */
	public void setXY(double x, double y) {
		// No default extension is created here; only the position and, on first use, the space are
		// set up.
		ensureSpacePosition((SpaceType)null);
		spacePosition.x = x;
		spacePosition.y = y;
	}

	/**
	 * Sets the latitude (x) and longitude (y) position of this agent in the GIS space.
	 *
	 * @param latitude  latitude of the agent in space
	 * @param longitude longitude of the agent in space
	 *
	 * @see #getSpace()
	 * @see #setXY(double, double)
	 * @see #setXYZ(Point)
	 * @see #setSpace(Agent)
	 * @see #setPosition(Position)
	 *
	 * @category GIS spaces
	 */

	public void setLatLon(double latitude, double longitude) {
		// GIS positions keep latitude in x and longitude in y, so getLatitude() and getX() return
		// the same value.
		ensureSpacePosition(SPACE_GIS);
		spacePosition.x = latitude;
		spacePosition.y = longitude;
	}

	/** @undocumented
	 * @deprecated
	 */
	@MireMexInternalAPI
	@Deprecated
	public boolean isSpacePositionSet_xjal() {
		return spacePosition != null;
	}

	/**
	 * The body runs only on the first position write; later calls do nothing. An agent first
	 * placed with setXY therefore gets no default extension from a later setXYZ or setLatLon. The
	 * position object is allocated before anything else, so a nested call made during the steps
	 * below finds it present and returns.
	 */
	private void ensureSpacePosition(SpaceType spaceTypeIfNoExt) {
		if (spacePosition == null) {
			spacePosition = new AgentSpacePosition();
			// Agents that already have the discrete extension stop here: no default extension is
			// added and their space is not changed.
			if (tryExt(EXT_AGENT_DISCRETE) != null) {
				return;
			}
			// Creating of default physical extension if none exists yet
			if (spaceTypeIfNoExt != null && tryExt(SPATIAL_METRICS_CLASS) == null) {
				// A default extension of the given type is added only when the agent has no
				// spatial metrics extension yet. A null type means no default; setXY, setPosition,
				// setLocation and the rotation setters pass null.
				ext(spaceTypeIfNoExt.getAgentExtClass());
			}
			// An agent with no space yet takes its owner as its space. For an agent without an
			// owner, this is setSpace(null).
			if (getSpace() == null) {
				setSpace(getOwner());
			}
		}
	}

	// ----------------------------------------------------------------
	// Physical geom (Extension)

	/**
	 * Returns the x coordinate of the target point toward which
	 * the agent is moving.
	 *
	 * @category Continuous spaces
	 *
	 */
	public double getTargetX() {
		return ext(SPATIAL_METRICS_CLASS).getTargetX();
	}

	/**
	 * Returns the Y coordinate of the target point toward which
	 * agent is moving.
	 *
	 * @category Continuous spaces
	 *
	 */
	public double getTargetY() {
		return ext(SPATIAL_METRICS_CLASS).getTargetY();
	}

	/**
	 * Calculates a distance between the agent and another agent.
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 *
	 */
	public double distanceTo(Agent dest) {
		return getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).distanceTo(dest);
	}

	/**
	 * Calculates a distance between the agent and another agent in required length units.
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 *
	 */
	public double distanceTo(Agent dest, LengthUnits unit) {
		return getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).distanceTo(dest, unit);
	}

	/**
	 * Calculates a distance between the agent and another agent in
	 * a road network.
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 *
	 */
	public double distanceByRoute(Agent dest) {
		return ext(EXT_AGENT_GIS).distanceByRoute(dest);
	}

	/**
	 * Calculates a geo distance between the agent and specified
	 * GIS coordinates (latitude and longitude).
	 *
	 * @param latitude  latitude of the destination point
	 * @param longitude longitude of the destination point
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	@MireMexCustomAliasProposal(params={"latitude","longitude"})
	public double distanceTo(double latitude, double longitude) {
		return getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).distanceTo(latitude, longitude);
	}

	/**
	 * Calculates a geo distance between the agent and specified
	 * GIS coordinates (latitude and longitude).
	 *
	 * @param latitude  latitude of the destination point
	 * @param longitude longitude of the destination point
	 * @param unit the length units in which to return result
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	@MireMexCustomAliasProposal(params={"latitude","longitude", "units"})
	public double distanceTo(double latitude, double longitude, LengthUnits unit) {
		return getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).distanceTo(latitude, longitude, unit);
	}

	/**
	 * Moves instantly to specified GIS coordinates.
	 *
	 * @param latitude  latitude of the destination point
	 * @param longitude longitude of the destination point
	 */
	@MireMexCustomAliasProposal(params={"latitude","longitude"})
	public void jumpTo(double latitude, double longitude) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).jumpTo(latitude, longitude);
	}

	/**
	 * Schedules a session of movement in a straight line to a target point.
	 *
	 * @param x x-coordinate of target point
	 * @param y y-coordinate of target point
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	@MireMexCustomAliasProposal(params={"latitude","longitude"})
	public void moveToStraight(double x, double y) {
		// The coordinates are wrapped in a new Point and used as a straight-line target.
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToStraight(new Point(x, y));
	}

	/**
	 * Schedules a session of movement in a straight line to a target point.
	 *
	 * @param p target point
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveToStraight(Point p) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToStraight(p);
	}

	/**
	 * Schedules a session of movement in a straight line to the current location of the given agent.
	 *
	 * @param destination the agent whose location is the target
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveToStraight(Agent destination) {
		// Only a point is passed on, so the target is the destination's position as read at call
		// time.
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToStraight(destination.getXYZ());
	}

	/**
	 * Schedules a session of movement of the agent to the target point.
	 * The trajectory of the movement is a straight line, and the agent will reach the target point during the
	 * specified trip time period.
	 *
	 * @param target the point to move to
	 * @param time   the target duration or time
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveToStraightInTime(Point target, double time) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToStraightInTime(target, time);
	}

	/**
	 * Schedules a session of movement of the agent to the target point.
	 * The trajectory of the movement is a straight line, and the agent will reach the target point during the
	 * specified trip time period.
	 *
	 * @param target   the point to move to
	 * @param tripTime the target duration or time
	 * @param unit     the units of measuring time, given as a value of the TimeUnits enumeration
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveToStraightInTime(Point target, double tripTime, TimeUnits unit) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToStraightInTime(target, tripTime, unit);
	}

	/**
	 * Schedules a session of movement to a target point. A trajectory is calculated
	 * according to current route provider of the agent.
	 *
	 * @param latitude  latitude of the destination point
	 * @param longitude longitude of the destination point
	 *
	 * @see #moveTo(Point)
	 * @see #setRouteProvider(IRouteProvider)
	 * @category GIS spaces
	 */
	@MireMexCustomAliasProposal(params={"latitude","longitude"})
	public void moveTo(double latitude, double longitude) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveTo(latitude, longitude);
	}

	/**
	 * Schedules a session of movement of the agent to the target point.
	 * The trajectory of the movement is calculated based on the current route provider of the agent,
	 * and the agent will reach the target point during the specified trip time period.
	 *
	 * @param latitude  latitude of the destination point
	 * @param longitude longitude of the destination point
	 * @param tripTime  target duration or time
	 * @see #moveToInTime(Point, double)
	 * @see #setRouteProvider(IRouteProvider)
	 *
	 * @category GIS spaces
	 */
	@MireMexCustomAliasProposal(params={"latitude","longitude", "tripTime"})
	public void moveToInTime(double latitude, double longitude, double tripTime) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToInTime(latitude, longitude, tripTime);
	}


	/**
	 * Schedules a session of movement to a target point. A trajectory is calculated
	 * according to the current route provider to reach target in specified time.
	 *
	 * @param latitude  latitude of the destination point
	 * @param longitude longitude of the destination point
	 * @param tripTime  time for agent to reach target point
	 * @param unit the unit of time to measure the trip time
	 * @see #moveToInTime(Point, double)
	 * @see #setRouteProvider(IRouteProvider)
	 *
	 * @category GIS spaces
	 */
	@MireMexCustomAliasProposal(params={"latitude","longitude", "tripTime", "units"})
	public void moveToInTime(double latitude, double longitude, double tripTime, TimeUnits unit) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToInTime(latitude, longitude, tripTime, unit);
	}

	/**
	 * Returns true if the agent is moving, otherwise
	 * returns false.
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public boolean isMoving() {
		// Never creates the extension; an agent without it is reported as not moving.
		final ExtAgentWithSpatialMetrics ext = tryExt(SPATIAL_METRICS_CLASS);
		return ext != null ? ext.isMoving() : false;
	}

	/**
	 * Stops all running movement sessions.
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void stop() {
		// Creates the spatial metrics extension if it is missing, even when there is no movement
		// to stop.
		ext(SPATIAL_METRICS_CLASS).stop();
	}

	/**
	 * Sets 'speed' of the agent.
	 *
	 * @deprecated Use {@link #setSpeed(double)}
	 *
	 * @param velocity the new value of speed
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 *
	 */
	@Deprecated
	@MireMexLegacyAPI
	public void setVelocity(double velocity) {
		ext(SPATIAL_METRICS_CLASS).setVelocity(velocity);
	}

	/**
	 * Returns currently registered 'speed' of the agent.
	 *
	 * @deprecated Use getSpeed();
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	@Deprecated
	@MireMexLegacyAPI
	public double getVelocity() {
		return ext(SPATIAL_METRICS_CLASS).getVelocity();
	}

	/**
	 * Sets speed of the agent.
	 *
	 * @param speed the new value of speed.
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void setSpeed(double speed) {
		ext(SPATIAL_METRICS_CLASS).setSpeed(speed);
	}

	/**
	 * Sets the speed of the agent in specified units.
	 *
	 * @param speed speed of the agent
	 * @param unit  the units of speed
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void setSpeed(double speed, SpeedUnits unit) {
		ext(SPATIAL_METRICS_CLASS).setSpeed(speed, unit);
	}

	/**
	 * Returns the speed of the agent in specified units.
	 *
	 * @param unit the units to measure the speed
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public double getSpeed(SpeedUnits unit) {
		return ext(SPATIAL_METRICS_CLASS).getSpeed(unit);
	}

	/**
	 * Gets current speed of the agent.
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double getSpeed() {
		return ext(SPATIAL_METRICS_CLASS).getSpeed();
	}

	/**
	 * Returns time to the moment of reaching the target point.
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public final double timeToArrival() {
		return ext(SPATIAL_METRICS_CLASS).timeToArrival();
	}

	/**
	 * Returns time to reach the target point in given units.
	 *
	 * @param unit the units to measure the time
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 * @see #timeToArrival()
	 */
	public final double timeToArrival( TimeUnits unit ) {
		return ext(SPATIAL_METRICS_CLASS).timeToArrival( unit );
	}

	/**
	 * The current level on which agent is located, or null if the agent has no network extension.
	 *
	 * @category Networks
	 *
	 * @see #setLevel(Level)
	 */
	public Level getLevel() {
		// EXT_AGENT_NETWORK is read as a spatial metrics extension; the result is null without it.
		final ExtAgentWithSpatialMetrics ext = tryExt(EXT_AGENT_NETWORK);
		return ext != null ? ext.getLevel() : null;
	}

	/**
	 *
	 * @category Networks
	 */
	public void setLevel(Level level) {
		// The agent's extension may first be adapted to the level's space. Nothing is set when no
		// spatial metrics extension results.
		ExtAgentWithSpatialMetrics ext = getSpatialExtensionFor(level);
		if (ext != null) {
			ext.setLevel(level);
		}
	}

	/**
	 * The current network on which the agent is located, or null if the agent has no network extension.
	 *
	 * @see #setNetwork(INetwork)
	 *
	 * @category Networks
	 */
	@SuppressWarnings("unchecked")
	public INetwork getNetwork() {
		ExtAgentWithSpatialMetrics ext = tryExt(EXT_AGENT_NETWORK);
		return ext != null ? ext.getNetwork() : null;
	}

	/**
	 *
	 * @category Networks
	 */
	@SuppressWarnings("unchecked")
	public void setNetwork(INetwork n) {
		ExtAgentWithSpatialMetrics ext = getSpatialExtensionFor(n);
		if (ext != null) {
			ext.setNetwork(n);
		}
	}

	/**
	 * @return the current network node on which the agent is located at.
	 *
	 * @category Networks
	 */
	@SuppressWarnings("unchecked")
	public INode getNetworkNode() {
		final ExtAgentWithSpatialMetrics ext = tryExt(EXT_AGENT_NETWORK);
		return ext != null ? ext.getNetworkNode() : null;
	}

	/**
	 * Locates this agent at specified node in network.
	 *
	 * @category Networks
	 */
	@Deprecated
	@MireMexInternalAPI
	public void setNetworkNode(INode node, Point p) {
		ExtAgentWithSpatialMetrics ext = getSpatialExtensionFor(node);
		if (ext != null) {
			ext.setNetworkNode(node, p);
		}
	}

	/**
	 * Locates this agent at the node of the specified attractor.
	 *
	 * @category Networks
	 */
	@MireMexLegacyAPI
	public void setNetworkNode(Attractor a) {
		ext(EXT_AGENT_CONTINUOUS).setNetworkNode(a);
	}

	/**
	 * Locates this agent at specified node in network.
	 *
	 * @category Networks
	 *
	 * @see #setLocation(INode)
	 */
	@MireMexLegacyAPI
	public void setNetworkNode(INode node) {
		ExtAgentWithSpatialMetrics ext = getSpatialExtensionFor(node);
		if (ext != null) {
			ext.setNetworkNode(node);
		}
	}

	/**
	 * Returns the current Z coordinate of the agent.
	 *
	 * @category Continuous spaces
	 *
	 */
	public double getZ() {
		if (spacePosition == null) {
			return 0.0d;
		}
		updatePositionToTime();
		return spacePosition.z;
	}

	/**
	 * Returns the Z coordinate of the target point for the 3D Continuous space.
	 *
	 * @category Continuous spaces
	 *
	 */
	public double getTargetZ() {
		return ext(EXT_AGENT_CONTINUOUS).getTargetZ();
	}

	/**
	 * Sets vertical rotation of the agent. Non-finite values are ignored.
	 *
	 * @see #getVerticalRotation()
	 * @see #setRotation(double)
	 * @see #getRotation()
	 * @see #setAutomaticVerticalRotation(boolean)
	 * @see #isAutomaticVerticalRotation()
	 *
	 * @category Presentation
	 */
	public void setVerticalRotation(double r) {
		if (!isFinite(r)) return;
		ensureSpacePosition(null);
		spacePosition.pitch = r;
	}

	/**
	 * Returns vertical rotation of the agent.
	 *
	 * @see #setVerticalRotation(double)
	 * @see #getRotation()
	 * @see #setRotation(double)
	 * @see #setAutomaticVerticalRotation(boolean)
	 * @see #isAutomaticVerticalRotation()
	 *
	 * @category Presentation
	 */
	public double getVerticalRotation() {
		if (spacePosition == null) {
			return 0;
		}
		updatePositionToTime();
		return spacePosition.pitch;
	}

	/**
	 * Enables or disables automatic vertical rotation mode in 3D space.
	 *
	 * @see #setVerticalRotation(double)
	 * @see #getVerticalRotation()
	 * @see #setRotation(double)
	 * @see #getRotation()
	 * @see #isAutomaticVerticalRotation()
	 *
	 * @category Presentation
	 */
	public void setAutomaticVerticalRotation(boolean autoRotation) {
		ext(EXT_AGENT_CONTINUOUS).setAutomaticVerticalRotation(autoRotation);
	}

	/**
	 * @see #setAutomaticVerticalRotation(boolean)
	 * @see #setVerticalRotation(double)
	 * @see #getVerticalRotation()
	 * @see #setRotation(double)
	 * @see #getRotation()
	 *
	 * @category Presentation
	 */
	public boolean isAutomaticVerticalRotation() {
		return ext(EXT_AGENT_CONTINUOUS).isAutomaticVerticalRotation();
	}

	/**
	 * Sets the location of the agent in the 3D Continuous space coordinates.
	 *
	 * @param p the destination point
	 *
	 * @see #getSpace()
	 * @see #setSpace(Agent)
	 * @see #setPosition(Position)
	 *
	 * @category Continuous spaces
	 */
	public void setXYZ(Point p) {
		setXYZ(p.x, p.y, p.z);
	}

	/**
	 * Sets the position of the agent in the space coordinates.
	 *
	 * @see #getPosition()
	 *
	 * @category Spaces
	 *
	 */
	public void setPosition(Position p) {
		// Coordinates are always overwritten. A non-finite rotation or vertical rotation in p
		// keeps the current angle.
		ensureSpacePosition((SpaceType)null);
		spacePosition.x = p.x;
		spacePosition.y = p.y;
		spacePosition.z = p.z;
		if (isFinite(p.rotation)) {
			spacePosition.yaw = p.rotation;
		}
		if (isFinite(p.verticalRotation)) {
			spacePosition.pitch = p.verticalRotation;
		}
	}

	/**
	 * Sets the location of the agent in the 3D Continuous space coordinates.
	 *
	 * @param p the destination point
	 *
	 * @see #getSpace()
	 * @see #setSpace(Agent)
	 * @see #setPosition(Position)
	 *
	 * @category Continuous spaces
	 */
	public void setLocation(Point p) {
		ensureSpacePosition((SpaceType)null);
		spacePosition.x = p.x;
		spacePosition.y = p.y;
		spacePosition.z = p.z;
	}

	/**
	 * Set a location for this Agent in the current network via node.
	 *
	 * @see #setNetworkNode(INode)
	 * @category Networks
	 */
	public void setLocation(INode networkNode) {
		setNetworkNode(networkNode);
	}

	/**
	 * @undocumented
	 * @DisableOnCompile
	 */
	@MireMexInternalCodegenAPI
	public void setLocationRandomInside(INode node) {
		// A null node gives a null point, and getSpatialExtensionFor then falls back to the
		// generic spatial metrics extension.
		setNetworkNode(node, node != null ? node.randomPointInside() : null);
	}

	/**
	 * Set a location for this Agent using the attractor.
	 *
	 * @see #setNetworkNode(Attractor)
	 *
	 * @category Networks
	 */
	public void setLocation(Attractor a) {
		setNetworkNode(a);
	}

	/**
	 * Assigns the X, Y, and Z coordinates of the agent in the 3D Continuous space.
	 *
	 * @param x coordinate of the agent in the 3D space
	 * @param y coordinate of the agent in the 3D space
	 * @param z coordinate of the agent in the 3D space
	 *
	 * @see #setXYZ(Point)
	 * @see #setSpace(Agent)
	 *
	 * @category Continuous spaces
	 */
	public void setXYZ(double x, double y, double z) {
		// The continuous agent extension becomes the default here, unless a spatial metrics
		// extension already exists or the position was set before.
		ensureSpacePosition(SPACE_CONTINUOUS);
		spacePosition.x = x;
		spacePosition.y = y;
		spacePosition.z = z;
	}

	/**
	 * Sets the location of the agent to the space and position of another agent.
	 *
	 * @param a the destination agent
	 *
	 * @see #getSpace()
	 * @see #setSpace(Agent)
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void setLocation(Agent a) {
		// The space is set before the position, so when a has a space, ensureSpacePosition does
		// not replace it with the owner.
		setSpace(a.getSpace());
		setPosition(a.getPosition());
	}

	// --------------------------------------------------------------------------------------------------------

	/**
	 * Instantly (without wasting of the simulation time) moves agent to the given point.
	 *
	 * @param point destination
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void jumpTo(Point point) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).jumpTo(point);
	}

	/**
	 * Instantly (without wasting of the simulation time) moves agent to the given node.
	 *
	 * @category Networks
	 */
	public void jumpTo(INode node) {
		jumpTo(node, null);
	}

	/**
	 * Instantly (without wasting of the simulation time) moves agent to the given node.
	 *
	 * @param p point in space coordinates
	 *
	 * @category Networks
	 */
	public void jumpTo(INode node, Point p) {
		getSpatialExtensionFor(node).jumpTo(node, p);
	}

	/**
	 * Instantly (without wasting of the simulation time) moves agent to another point.
	 *
	 * @param x x-coordinate in space coordinates
	 * @param y y-coordinate in space coordinates
	 * @param z z-coordinate in space coordinates
	 *
	 * @category Continuous spaces
	 */
	public void jumpTo(double x, double y, double z) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).jumpTo(x, y, z);
	}

	/**
	 * Instantly moves agent to another point given by map address.
	 *
	 * @param address address of destination point
	 *
	 * @category GIS spaces
	 */
	public void jumpTo(String address) {
		getOrCreateAnimationParams(EXT_AGENT_GIS).jumpTo(address);
	}

	/**
	 * Schedules a session of movement to the destination point.
	 *
	 * @param point destination point.
	 *
	 * @category GIS spaces
	 */
	public void moveTo(Point point) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveTo(point);
	}

	/**
	 * Schedules a session of movement to the current location of the target agent.
	 *
	 * @param target target agent
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveTo(Agent target) {
		// Only a point is passed on, so the target is the agent's position as read at call time.
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveTo(target.getXYZ());
	}

	/**
	 * Schedules a session of movement of the agent to the current location of the target agent
	 * within the specified trip time.
	 *
	 * @param target the target agent to move to
	 * @param time the target duration or time
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveToInTime(Agent target, double time) {
		// Only a point is passed on, so the target is the agent's position as read at call time.
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToInTime(target.getXYZ(), time);
	}

	/**
	 * Schedules a session of movement of the agent to the current location of the target agent
	 * within the specified trip time.
	 *
	 * @param target  the target agent to move to
	 * @param time the target duration or time
	 * @param units the units of measuring time, given as a value of the TimeUnits enumeration
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveToInTime(Agent target, double time, TimeUnits units) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToInTime(target.getXYZ(), time, units);
	}

	/**
	 * Schedules a session of movement to the location given by {@code address}.
	 *
	 * @param address the address of the destination point
	 *
	 * @category GIS spaces
	 */
	public void moveTo(String address) {
		getOrCreateAnimationParams(EXT_AGENT_GIS).moveTo(address);
	}

	/**
	 * Schedules a session of movement of the agent to the target point.
	 * Agent reaches the target point within the specified trip time.
	 *
	 * @param point the target place to move to.
	 * @param time the target duration or time

	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveToInTime(Point point, double time) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToInTime(point, time);
	}

	/**
	 * Schedules a session of movement of the agent to the target point.
	 * Agent reaches the target point within the specified trip time.
	 *
	 * @param point the target place to move to.
	 * @param time the target duration or time
	 * @param units the units in which the time is measured

	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public void moveToInTime(Point point, double time, TimeUnits units) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).moveToInTime(point, time, units);
	}

	/**
	 * Schedules a session of movement of the agent to the target node.
	 *
	 * @param node target node in a network
	 *
	 * @category Networks
	 */
	public void moveTo(INode node) {
		moveTo(node, null);
	}

	/**
	 * Schedules a session of movement of the agent to the target node.
	 *
	 * @param node target node
	 * @param p point in the node
	 *
	 * @category Networks
	 */
	public void moveTo(INode node, Point p) {
		getSpatialExtensionFor(node).moveTo(node, p);
	}

	/**
	 * Schedules a session of movement of the agent to the target node.
	 * The agent reaches the target node in the specified trip time.
	 *
	 * @param node target node of a network
	 * @param tripTime target duration or time
	 *
	 * @category Networks
	 */
	public void moveToInTime(INode node, double tripTime) {
		moveToInTime(node, null, tripTime);
	}

	/**
	 * Schedules a session of movement of the agent to the target node.
	 * The agent reaches the target node in the specified trip time.
	 *
	 * @param node target node of a network
	 * @param tripTime target duration or time
	 * @param units units to measure trip time
	 *
	 * @category Networks
	 */
	public void moveToInTime(INode node, double tripTime, TimeUnits units) {
		moveToInTime(node, null, tripTime, units);
	}

	/**
	 * Schedules a session of movement of the agent to the target node.
	 * The agent reaches the target node in the specified trip time.
	 *
	 * @param node target node of a network
	 * @param p point in the node
	 * @param tripTime target duration or time
	 *
	 * @category Networks
	 */
	public void moveToInTime(INode node, Point p, double tripTime) {
		getSpatialExtensionFor(node).moveToInTime(node, p, tripTime);
	}

	/**
	 * Schedules a session of movement of the agent to the target node.
	 * The agent reaches the target node in the specified trip time.
	 *
	 * @param node target node of a network
	 * @param p point in the node
	 * @param tripTime target duration or time
	 * @param units units to measure trip time
	 *
	 * @category Networks
	 */
	public void moveToInTime(INode node, Point p, double tripTime, TimeUnits units) {
		getSpatialExtensionFor(node).moveToInTime(node, p, tripTime, units);
	}

	/**
	 * Schedules a session of movement of the agent to the target place, specified by
	 * an Attractor object.
	 *
	 * @category Networks
	 */
	public void moveTo(Attractor a) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveTo(a);
	}

	/**
	 * Schedules a session of movement of the agent to the target place specified by an Attractor object.
	 * See {@link #moveTo(Attractor a)}
	 *
	 * @param a the target attractor
	 * @param tripTime the target duration or time
	 *
	 * @category Networks
	 */
	public void moveToInTime(Attractor a, double tripTime) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToInTime(a, tripTime);
	}

	/**
	 * Schedules a session of movement of the agent to the target place specified by an Attractor object.
	 * See {@link #moveTo(Attractor a)}
	 *
	 * @param a the target attractor
	 * @param tripTime the target duration or time
	 * @param units units of measuring time
	 *
	 * @category Networks
	 */
	public void moveToInTime(Attractor a, double tripTime, TimeUnits units) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToInTime(a, tripTime, units);
	}

	/**
	 * Schedules a session of movement of the agent to the target point in a straight line.
	 *
	 * @param x x-coordinate of the destination point
	 * @param y y-coordinate of the destination point
	 * @param z z-coordinate of the destination point
	 *
	 * @category Continuous spaces
	 */
	public void moveToStraight(double x, double y, double z) {
		ext(EXT_AGENT_CONTINUOUS).moveToStraight(x, y, z);
	}

	/**
	 * Schedules a session of movement of the agent to the target point.
	 * The trajectory of the movement is a straight line, and the agent will reach the target during the
	 * specified trip time period.
	 *
	 * @param x x-coordinate of the destination point
	 * @param y y-coordinate of the destination point
	 * @param z z-coordinate of the destination point
	 * @param time the target duration or time
	 *
	 * @category Continuous spaces
	 */
	public void moveToStraightInTime(double x, double y, double z, double time) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToStraightInTime(x, y, z, time);
	}

	/**
	 * Schedules a session of movement of the agent to the target point.
	 * The trajectory of the movement is a straight line, and the agent will reach the target during the
	 * specified trip time period.
	 *
	 * @param x x-coordinate of the destination point
	 * @param y y-coordinate of the destination point
	 * @param z z-coordinate of the destination point
	 * @param tripTime the target duration or time
	 * @param units the units of measuring time (one of the TimeUnits values)
	 *
	 * @category Continuous spaces
	 */
	public void moveToStraightInTime(double x, double y, double z, double tripTime, TimeUnits units) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToStraightInTime(x, y, z, tripTime, units);
	}

	/**
	 * Schedules a session of movement of the agent to the target point
	 * specified by its x, y, and z coordinates.
	 *
	 * @param x x-coordinate of target point
	 * @param y y-coordinate of target point
	 * @param z z-coordinate of target point
	 *
	 * @category Continuous spaces
	 */
	public void moveTo(double x, double y, double z) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveTo(x, y, z);
	}

	/**
	 * Schedules a session of movement of the agent to the target point,
	 * ending after the given period of time.
	 *
	 * @param x x-coordinate of the destination point
	 * @param y y-coordinate of the destination point
	 * @param z z-coordinate of the destination point
	 * @param time the target duration or time
	 *
	 * @category Continuous spaces
	 */
	public void moveToInTime(double x, double y, double z, double time) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToInTime(x, y, z, time);
	}

	/**
	 * Schedules a session of movement of the agent to the target point specified by its x, y, and z
	 * coordinates, ending after the given period of time.
	 *
	 * @param x the x-coordinate of the destination point
	 * @param y the y-coordinate of the destination point
	 * @param z the z-coordinate of the destination point
	 * @param tripTime the target duration or time
	 * @param units the units of measuring time, given as a value of the TimeUnits enumeration
	 *
	 * @category Continuous spaces
	 */
	public void moveToInTime(double x, double y, double z, double tripTime, TimeUnits units) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToInTime(x, y, z, tripTime, units);
	}

	/**
	 * Schedules a session of movement of the agent to the target point along a given path.
	 *
	 * @param x x-coordinate of target point
	 * @param y y-coordinate of target point
	 * @param path a path that should be followed
	 *
	 * @category Continuous spaces
	 */
	@MireMexLegacyAPI
	public void moveTo(double x, double y, Path2D path) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveTo(x, y, path);
	}

	/**
	 * Schedules a session of movement of the agent to the target point along a given path,
	 * ending after the given period of time.
	 *
	 * @param x x-coordinate of target point
	 * @param y y-coordinate of target point
	 * @param path a path that should be followed
	 * @param time the target duration or time
	 *
	 * @category Continuous spaces
	 */
	@MireMexLegacyAPI
	public void moveToInTime(double x, double y, Path2D path, double time) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToInTime(x, y, path, time);
	}

	/**
	 * Schedules a session of movement of the agent to the target point along a given path,
	 * ending after the given period of time.
	 *
	 * @param x x-coordinate of target point
	 * @param y y-coordinate of target point
	 * @param path a path that should be followed
	 * @param tripTime the target duration or time
	 * @param units a measuring unit for the {@code tripTime}
	 *
	 * @category Continuous spaces
	 */
	@MireMexLegacyAPI
	public void moveToInTime(double x, double y, Path2D path, double tripTime, TimeUnits units) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToInTime(x, y, path, tripTime, units);
	}

	/**
	 * Schedules a session of movement of the agent to the target point along a given path.
	 *
	 * @param destination the target point
	 * @param path a path that should be followed
	 *
	 * @category Continuous spaces
	 */
	@MireMexLegacyAPI
	public void moveTo(Point destination, Path3D path) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveTo(destination, path);
	}

	/**
	 * Schedules a session of movement of the agent to the target point along a given path,
	 * ending after the given period of time.
	 *
	 * @param destination the destination point of the movement
	 * @param path a path that should be followed
	 * @param time the target duration or time
	 *
	 * @category Continuous spaces
	 */
	@MireMexLegacyAPI
	public void moveToInTime(Point destination, Path3D path, double time) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToInTime(destination, path, time);
	}

	/**
	 * Schedules a session of movement of the agent to the target point along a given path,
	 * ending after the given period of time.
	 *
	 * @param destination the destination point of the movement
	 * @param path a path that should be followed
	 * @param tripTime the target duration or time
	 * @param units units of measuring time
	 *
	 * @category Continuous spaces
	 */
	@MireMexLegacyAPI
	public void moveToInTime(Point destination, Path3D path, double tripTime, TimeUnits units) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToInTime(destination, path, tripTime, units);
	}

	/**
	 * Schedules a session of movement of the agent to the target point along a given path.
	 *
	 * @param x x-coordinate of target point
	 * @param y y-coordinate of target point
	 * @param z z-coordinate of target point
	 * @param path a path that should be followed
	 *
	 * @category Continuous spaces
	 */
	@MireMexLegacyAPI
	public void moveTo(double x, double y, double z, Path3D path) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveTo(x, y, z, path);
	}

	/**
	 * Schedules a session of movement of the agent to the target point along a given path,
	 * ending after the given period of time.
	 *
	 * @param x x-coordinate of target point
	 * @param y y-coordinate of target point
	 * @param z z-coordinate of target point
	 * @param path a path that should be followed
	 * @param time the target duration or time
	 *
	 * @category Continuous spaces
	 */
	@MireMexLegacyAPI
	public void moveToInTime(double x, double y, double z, Path3D path, double time) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToInTime(x, y, z, path, time);
	}

	/**
	 * Schedules a session of movement of the agent to the target point along a given path,
	 * ending after the given period of time.
	 *
	 * @param x x-coordinate of target point
	 * @param y y-coordinate of target point
	 * @param z z-coordinate of target point
	 * @param path a path that should be followed
	 * @param tripTime the target duration or time
	 * @param units units of measuring time
	 *
	 * @category Continuous spaces
	 */
	@MireMexLegacyAPI
	public void moveToInTime(double x, double y, double z, Path3D path, double tripTime, TimeUnits units) {
		getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).moveToInTime(x, y, z, path, tripTime, units);
	}

	/**
	 * Inner method for internal needs.
	 *
	 * @undocumented
	 */
	public IRouteProvider getRouteProvider() {
		return getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).getRouteProvider();
	}

	/**
	 * Inner method for internal needs.
	 *
	 * @undocumented
	 */
	public void setRouteProvider(IRouteProvider routeProvider) {
		getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).setRouteProvider(routeProvider);
	}

	/**
	 * Returns a distance between the agent and a specified point in X, Y, and Z axes.
	 *
	 * @param x x-coordinate of the point
	 * @param y y-coordinate of the point
	 * @param z z-coordinate of the point
	 * @return distance between the agent and a specified point
	 *
	 * @category Continuous spaces
	 */
	public double distanceTo(double x, double y, double z) {
		return getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).distanceTo(x, y, z);
	}

	/**
	 * Returns a distance between the agent and a specified point in X, Y, and Z axes in specified units.
	 * @param x x-coordinate of the point
	 * @param y y-coordinate of the point
	 * @param z z-coordinate of the point
	 * @param unit the length units in which the distance should be measured
	 * @return distance between the agent and a specified point
	 *
	 * @category Continuous spaces
	 */
	public double distanceTo(double x, double y, double z, LengthUnits unit) {
		return getOrCreateAnimationParams(EXT_AGENT_CONTINUOUS).distanceTo(x, y, z, unit);
	}


	/**
	 * Computes the distance between the agent and the target point.
	 *
	 * @param dest the destination point
	 * @return the distance between the agent and the target point
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public double distanceTo(Point dest) {
		return getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).distanceTo(dest);
	}

	/**
	 * Computes the distance between the agent and the target point.
	 *
	 * @param dest the destination point
	 * @param unit the length units in which the distance should be measured
	 * @return the distance between the agent and the target point
	 *
	 * @category Continuous spaces / GIS spaces / Discrete spaces
	 */
	public double distanceTo(Point dest, LengthUnits unit) {
		return getOrCreateAnimationParams(SPATIAL_METRICS_CLASS).distanceTo(dest, unit);
	}

	// --------------------------------------------------------------------------------------
	// Internal spatial meat.

	private ExtAgentWithSpatialMetrics getSpatialExtensionFor(INode n) {
		// A null node falls back to a generic spatial metrics extension. Otherwise, an agent with
		// an interactive extension adapts it to the node's space, and an agent without one gets
		// the node's compatible extension class. The result is looked up afterwards and is null
		// when no spatial metrics extension is present.
		if (n == null) {
			return ext(ExtAgentWithSpatialMetrics.class);
		}

		final ExtAgentInteractive interactive = tryExt(ExtAgentInteractive.class);
		if (interactive != null) {
			resolveInteractiveExtension(interactive, n.getSpace());
		} else {
			ext(n.getCompatibleAgentExtensionClass());
		}
		return tryExt(ExtAgentWithSpatialMetrics.class);
	}

	/**
	 * Same resolution as the INode overload, applied to a network.
	 */
	private ExtAgentWithSpatialMetrics getSpatialExtensionFor(INetwork<?,?> n) {
		if (n == null) {
			return ext(ExtAgentWithSpatialMetrics.class);
		}
		final ExtAgentInteractive interactive = tryExt(ExtAgentInteractive.class);
		if (interactive != null) {
			resolveInteractiveExtension(interactive, n.getSpace());
		} else {
			ext(n.getCompatibleAgentExtensionClass());
		}
		return tryExt(ExtAgentWithSpatialMetrics.class);
	}

	/**
	 * Same resolution as the INode overload, applied to a level.
	 */
	private ExtAgentWithSpatialMetrics getSpatialExtensionFor(Level lvl) {
		if (lvl == null) {
			return ext(ExtAgentWithSpatialMetrics.class);
		}
		final ExtAgentInteractive interactive = tryExt(ExtAgentInteractive.class);
		if (interactive != null) {
			resolveInteractiveExtension(interactive, lvl.getSpace());
		} else {
			ext(lvl.getCompatibleAgentExtensionClass());
		}
		return tryExt(ExtAgentWithSpatialMetrics.class);
	}

	// --------------------------------

	/**
	 * Returns the latitude of the agent.
	 *
	 * @return latitude
	 *
	 * @deprecated Use getLatitude()
	 *
	 * @category GIS spaces
	 */
	@Deprecated
	public double getLat() {
		return getX();
	}

	/**
	 * Returns the longitude of the agent.
	 *
	 * @return longitude
	 *
	 * @deprecated Use getLongitude()
	 *
	 * @category GIS spaces
	 */
	@Deprecated
	public double getLon() {
		return getY();
	}

	/**
	 * Returns the latitude of the agent.
	 *
	 * @category GIS spaces
	 */
	public double getLatitude() {
		return getX();
	}

	/**
	 * Returns the longitude of the agent.
	 *
	 * @category GIS spaces
	 */
	public double getLongitude() {
		return getY();
	}

	/**
	 * Returns the longitude of the target point for the GIS space.
	 *
	 * @category GIS spaces
	 */
	public double getTargetLon() {
		return getOrCreateAnimationParams(EXT_AGENT_GIS).getTargetLon();
	}

	/**
	 * Returns the latitude of the target point for the GIS space
	 *
	 * @category GIS spaces
	 */
	public double getTargetLat() {
		return getOrCreateAnimationParams(EXT_AGENT_GIS).getTargetLat();
	}

	/**
	 * Returns the heading of the agent in the GIS space.
	 *
	 * @category GIS spaces
	 */
	public double getGISHeading() {
		return getOrCreateAnimationParams(EXT_AGENT_GIS).getGISHeading();
	}

	/**
	 * Returns the row number of a discrete cell in which this agent is located.
	 *
	 * @category Discrete spaces
	 */
	public int getR() {
		return getOrCreateAnimationParams(EXT_AGENT_DISCRETE).getR();
	}

	/**
	 * Returns the column number of a discrete cell in which this agent is located.
	 *
	 * @category Discrete spaces
	 */
	public int getC() {
		return getOrCreateAnimationParams(EXT_AGENT_DISCRETE).getC();
	}

	/**
	 * Places the agent to the specified cell.
	 *
	 * @param r row number
	 * @param c column number
	 *
	 * @category Discrete spaces
	 */
	public void setCell(int r, int c) {
		getOrCreateAnimationParams(EXT_AGENT_DISCRETE).setCell(r, c);
	}

	/**
	 * Moves the agent to the specified cell immediately (without consuming
	 * simulation time).
	 *
	 * @param r row number
	 * @param c column number
	 *
	 * @category Discrete spaces
	 */
	public void jumpToCell(int r, int c) {
		getOrCreateAnimationParams(EXT_AGENT_DISCRETE).jumpToCell(r, c);
	}

	/**
	 * Moves the agent to the next cell in the specified direction.
	 *
	 * <p>
	 * See {@link com.miremex.engine.Agent#isNextCellInsideSpace(CellDirection)}
	 * </p>
	 *
	 * @param direction a direction of movement to the next cell
	 *
	 * @category Discrete spaces
	 */
	public void moveToNextCell(final CellDirection direction) {
		getOrCreateAnimationParams(EXT_AGENT_DISCRETE).moveToNextCell(direction);
	}

	/**
	 * Returns a boolean value that indicates whether the next cell in a
	 * specified direction exists, i.e. is within the space.
	 *
	 * @param direction a direction to the next cell
	 *
	 * @category Discrete spaces
	 */
	public boolean isNextCellInsideSpace(final CellDirection direction) {
		return getOrCreateAnimationParams(EXT_AGENT_DISCRETE).isNextCellInsideSpace(direction);
	}

	/**
	 * Swaps the agent with another one, located in the specified cell.
	 *
	 * @param r row number
	 * @param c column number
	 *
	 * @category Discrete spaces
	 */
	public void swapWithCell(int r, int c) {
		getOrCreateAnimationParams(EXT_AGENT_DISCRETE).swapWithCell(r, c);
	}

	/**
	 * Switches the agent position with another object, located in the next cell in
	 * the specified direction.
	 *
	 * @param direction a direction to the next cell
	 *
	 * @see Agent#isNextCellInsideSpace(CellDirection)
	 *
	 * @category Discrete spaces
	 */
	public void swapWithNextCell(final CellDirection direction) {
		getOrCreateAnimationParams(EXT_AGENT_DISCRETE).swapWithNextCell(direction);
	}

	/**
	 * Switches the agent position with another agent.
	 *
	 * @param another the agent with which the agent should swap
	 *
	 * @category Discrete spaces
	 */
	public void swapWithAgent(Agent another) {
		getOrCreateAnimationParams(EXT_AGENT_DISCRETE).swapWithAgent(another);
	}

	/**
	 * Places an agent to a randomly chosen free cell in the discrete space.
	 *
	 * @return whether the agent was placed
	 *
	 * @category Discrete spaces
	 */
	public boolean jumpToRandomEmptyCell() {
		return getOrCreateAnimationParams(EXT_AGENT_DISCRETE).jumpToRandomEmptyCell();
	}

	/**
	 * Get the agent in the neighbour cell of the agent position.
	 *
	 * @param direction direction to this cell
	 * @return agent in this direction from the agent
	 *
	 * @category Discrete spaces
	 */
	public Agent getAgentNextToMe(final CellDirection direction) {
		return getOrCreateAnimationParams(EXT_AGENT_DISCRETE).getAgentNextToMe(direction);
	}

	/**
	 * Get neighbors of the agent.
	 *
	 * @category Discrete spaces
	 */
	public Agent[] getNeighbors() {
		return getOrCreateAnimationParams(EXT_AGENT_DISCRETE).getNeighbors();
	}

	/**
	 * Notifies agent about entering a flowchart block.
	 *
	 * @category Flowcharts
	 *
	 * @undocumented
	 */
	@MireMexInternalCodegenAPI
	public void onEnterFlowchartBlock(final Agent block, final Agent from) {
	}

	/**
	 * Notifies agent about exiting a flowchart block.
	 *
	 * @category Flowcharts
	 *
	 * @undocumented
	 */
	@MireMexInternalCodegenAPI
	public void onExitFlowchartBlock(final Agent to) {
	}

	/**
	 * Notifies agent that it has just seized a unit of the specified resource pool.
	 *
	 * @category Flowcharts
	 *
	 * @undocumented
	 */
	@MireMexInternalCodegenAPI
	public void onSeizeResource(final Agent pool) {
	}

	/**
	 * Notifies agent that it has just released a unit of the specified resource
	 * pool.
	 *
	 * @category Flowcharts
	 *
	 * @undocumented
	 */
	@MireMexInternalCodegenAPI
	public void onReleaseResource(final Agent pool) {
	}

	/**
	 * Highlight/unhighlight the agent in presentation.
	 *
	 * @param yesNo true to highlight, false to unhighlight
	 *
	 * @category Presentation
	 */
	public void highlight(final boolean yesNo) {
		ext(EXT_ENTITY).highlight(yesNo);
	}

	/**
	 * Returns the time when the agent entered the flowchart. If the agent
	 * has no entity extension, returns Double.NaN.
	 *
	 * @category Flowcharts
	 *
	 * @see #getBlockEnterTime()
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getFlowchartEntryTime() {
		final ExtEntity ext = tryExt(EXT_ENTITY);
		// NaN, not 0, marks an agent without the entity extension.
		return ext != null ? ext.getFlowchartEntryTime() : Double.NaN;
	}

	/**
	 * Adds a sub-agent to the entity contents.
	 *
	 * @param agentToAdd the agent that should be added
	 */
	public void addAgentToContents(final Agent agentToAdd) {
		ext(EXT_ENTITY).addAgentToContents(agentToAdd);
	}

	/**
	 * Adds a sub-entity to this entity.
	 *
	 * @param e sub-entity to add.
	 *
	 * @deprecated Use addAgentToContents
	 *
	 * @category Flowcharts
	 */
	@Deprecated
	public void addEntityToContents(final Agent e) {
		addAgentToContents(e);
	}

	/**
	 * Removes a specified agent from the contents of entity.
	 *
	 * @param agentToRemove agent to remove
	 *
	 * @category Flowcharts
	 */
	public boolean removeAgentFromContents(final Agent agentToRemove) {
		final ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? ext.removeAgentFromContents(agentToRemove) : false;
	}

	/**
	 * Removes a specified entity from this entity.
	 *
	 * @deprecated Use removeAgentFromContents
	 *
	 * @category Flowcharts
	 */
	@Deprecated
	public boolean removeEntityFromContents(final Agent e) {
		return removeAgentFromContents(e);
	}

	/**
	 * Returns a length of the entity.
	 *
	 * @category Flowcharts
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double getLength() {
		return ext(EXT_ENTITY).getLength();
	}

	/**
	 * Returns a length of the entity in required length units.
	 *
	 * @category Flowcharts
	 */
	public double getLength(final LengthUnits unit) {
		return ext(EXT_ENTITY).getLength(unit);
	}

	/**
	 * Sets the length of the entity.
	 *
	 * @category Flowcharts
	 */
	public void setLength(final double newLength) {
		ext(EXT_ENTITY).setLength(newLength);
	}

	/**
	 * Sets the length of the entity in required length units.
	 *
	 * @category Flowcharts
	 */
	public void setLength(final double newLength, final LengthUnits unit) {
		ext(EXT_ENTITY).setLength(newLength, unit);
	}

	/**
	 * Returns a width of the entity.
	 *
	 * @category Flowcharts
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double getWidth() {
		return ext(EXT_ENTITY).getWidth();
	}

	/**
	 * Returns a width of the entity in required length units.
	 *
	 * @category Flowcharts
	 */
	public double getWidth(final LengthUnits units) {
		return ext(EXT_ENTITY).getWidth(units);
	}

	/**
	 * Sets the width of the entity.
	 *
	 * @category Flowcharts
	 */
	public void setWidth(final double newWidth) {
		ext(EXT_ENTITY).setWidth(newWidth);
	}

	/**
	 * Sets the width of the entity in required length units.
	 *
	 * @category Flowcharts
	 */
	public void setWidth(final double newWidth, final LengthUnits units) {
		ext(EXT_ENTITY).setWidth(newWidth, units);
	}

	/**
	 * Returns a height of the entity.
	 *
	 * @category Flowcharts
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double getHeight() {
		return ext(EXT_ENTITY).getHeight();
	}

	/**
	 * Returns a height of the entity in required length units.
	 *
	 * @category Flowcharts
	 */
	public double getHeight(final LengthUnits units) {
		return ext(EXT_ENTITY).getHeight(units);
	}

	/**
	 * Sets the height of the entity.
	 *
	 * @category Flowcharts
	 */
	public void setHeight(final double newHeight) {
		ext(EXT_ENTITY).setHeight(newHeight);
	}

	/**
	 * Sets the height of the entity in required length units.
	 *
	 * @category Flowcharts
	 */
	public void setHeight(final double newHeight, final LengthUnits units) {
		ext(EXT_ENTITY).setHeight(newHeight, units);
	}

	/**
	 * Sets the dimensions of the entity.
	 *
	 * @category Flowcharts
	 */
	public void setDimensions(final double newLength, final double newWidth, final double newHeight) {
		// Length, width and height are applied separately, in that order, through one extension
		// instance.
		final ExtEntity ext = ext(EXT_ENTITY);
		ext.setLength(newLength);
		ext.setWidth(newWidth);
		ext.setHeight(newHeight);
	}

	/**
	 * Sets the dimensions of the entity in required length units.
	 *
	 * @category Flowcharts
	 */
	public void setDimensions(final double newLength, final double newWidth, final double newHeight,
			final LengthUnits units) {
		final ExtEntity ext = ext(EXT_ENTITY);
		ext.setLength(newLength, units);
		ext.setWidth(newWidth, units);
		ext.setHeight(newHeight, units);
	}

	/**
	 * Returns a list of sub-entities contained in this entity.
	 *
	 * @category Flowcharts
	 */
	public <T extends Agent> List<T>	contents() {
		final ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? (List<T>) ext.contents() : (List<T>) Collections.EMPTY_LIST;
	}

	/**
	 * Returns a list of resource units contained in this entity.
	 *
	 * @category Flowcharts
	 */
	public <T extends Agent> List<T>	resourceUnits() {
		final ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? (List<T>) ext.resourceUnits() : (List<T>) Collections.EMPTY_LIST;
	}

	/**
	 * Returns a list of resource units contained in this entity that were seized
	 * from the specified ResourcePool.
	 *
	 * @category Flowcharts
	 */
	public <T extends Agent> List<T>	resourceUnitsOfSeize(final Agent pool) {
		final ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? (List<T>) ext.resourceUnitsOfSeize(pool) : (List<T>) Collections.EMPTY_LIST;
	}

	/**
	 * Returns a list of resource units contained in this entity that were obtained
	 * from the specified ResourcePool.
	 *
	 * @category Flowcharts
	 */
	public <T extends Agent> List<T>	resourceUnitsOfPool(final Agent pool) {
		final ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? (List<T>) ext.resourceUnitsOfPool(pool) : (List<T>) Collections.EMPTY_LIST;
	}

	/**
	 * Returns a resource unit contained in this agent that was obtained from the
	 * given resource pool, or null if there is none.
	 *
	 * @category Flowcharts
	 */
	public Agent resourceUnitOfPool(final Agent pool) {
		ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? ext.resourceUnitOfPool(pool) : null;
	}

	/**
	 * Returns the flowchart block where the agent is currently located.
	 *
	 * @return current flowchart block, or <b>null</b> if the agent is not in any
	 *     flowchart block
	 * @category Flowcharts
	 */
	public FlowchartBlock currentBlock() {
		// Null without the entity extension, which lets deleteSelf go ahead for such agents.
		ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? ext.currentBlock() : null;
	}

	/**
	 * Returns the time when the agent entered its current flowchart block. If the agent
	 * has no entity extension, returns Double.NaN.
	 *
	 * @category Flowcharts
	 *
	 * @see #getFlowchartEntryTime()
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getBlockEnterTime() {
		final ExtEntity ext = tryExt(EXT_ENTITY);
		return ext != null ? ext.getBlockEnterTime() : Double.NaN;
	}

	/**
	 * Set color of the agent.
	 *
	 * @param color new color of the agent
	 */
	public void setColor(final Color color) {
		ext(EXT_ENTITY).setColor(color);
	}

	/**
	 * @return color of the agent
	 */
	public Color getColor() {
		return ext(EXT_ENTITY).getColor();
	}

	/* @undocumented */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		// A default animation extension, when present, takes precedence over the inherited
		// presentation shape.
		ExtDefaultAnimationProvider defAnim = tryExt(ExtDefaultAnimationProvider.class);
		return defAnim != null ? defAnim.getDefaultAnimation() : super.getPresentationShape();
	}

	/**
	 * @undocumented
	 *
	 * Special support of links provided by standard wizards.
	 *
	 */
	@MireMexInternalAPI
	public LinkToAgentCollection<? extends Agent,? extends Agent> getLinkToAgentStandard_xjal() {
		return null;
	}

	/**
	 * Returns an agent specific string that will be shown in inspection window.
	 *
	 * @category Runtime
	 */
	public String getInspectionWindowString() {
		return toString();
	}

	/**
	 * Sentinel owner of an agent created without an owner whose parameters are not yet marked as set.
	 * Deserializes to the shared instance.
	 *
	 * @DisableOnCompile
	 */
	private static final class RootSentinelAgent extends Agent {
		private static final long serialVersionUID = 1668971232131607998L;

		/**
		 * A deserialized sentinel resolves to the shared NO_OWNER instance, so identity
		 * comparisons against NO_OWNER still hold.
		 */
		protected Object readResolve() throws ObjectStreamException {
			return NO_OWNER;
		}

		/**
		 * The sentinel is declared in the engine's own package, so the package check in
		 * getQuerySupport2 would reject it. Skipping the check lets NO_OWNER be built while Agent
		 * is being initialized.
		 */
		@Override
		void getQuerySupport2() {
			// not calling super, so we are not disturbed by these checks
		}

	} // class RootSentinelAgent

	// Set of destroy listeners filtered to dynamic events
	private static final class DynamicEventSet extends ClassFilteredSet<DynamicEvent> {
		private static final long serialVersionUID = -676679939470076486L;

		public DynamicEventSet(final Set<? super DynamicEvent> shell) {
			super(shell, DynamicEvent.class);
		}
	}

} // class Agent
