package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Level;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The settings the pedestrian blocks of a model share, one a model (kept in the model's
 * {@link PedCustomObject}): the pedestrian level of each markup level (made when a block first
 * needs it), the pedestrians that walk, and the movement step that moves them all every
 * {@link #getStepDuration()} seconds by the social force model. Times and lengths of the library
 * are in seconds and meters.
 */
public class PedSettings extends Agent {

	private static final long serialVersionUID = 1L;

	/** When true, a click on a pedestrian selects it. */
	public boolean allowPedestrianSelectionByClick;
	/** When true, the pedestrians that wait keep their distance from each other. */
	public boolean enableSocialDistance;
	/** A queued pedestrian that stands farther than this from its place, in meters, is sent there again. */
	public double queueRetargetDistance;
	/** The least time between two such retargetings of one pedestrian, in seconds. */
	public double queueRetargetInterval;
	/** When true, large crowds are moved on several threads. */
	public boolean parallel;
	/** When true, the blocks load these settings at startup. */
	public boolean autoLoad;

	/** Seconds between two movement steps. */
	private static final double STEP_DURATION = 0.1;

	private final PedSFMMovementController controller = new PedSFMMovementController(this);
	private final Map<Level, PedLevel_xjal> levels = new LinkedHashMap<>();
	private double lastStepTime;
	private Agent selectedPed;

	/** Moves all pedestrians one step, again every step duration. */
	public EventTimeout step = new EventTimeout(this);

	public PedSettings(Engine engine, Agent owner, AgentList<? extends PedSettings> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public boolean _allowPedestrianSelectionByClick_DefaultValue_xjal() {
		return false;
	}

	public boolean _enableSocialDistance_DefaultValue_xjal() {
		return false;
	}

	public double _queueRetargetDistance_DefaultValue_xjal() {
		return 0.5;
	}

	public double _queueRetargetInterval_DefaultValue_xjal() {
		return 1;
	}

	public boolean _parallel_DefaultValue_xjal() {
		return false;
	}

	public boolean _autoLoad_DefaultValue_xjal() {
		return true;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		allowPedestrianSelectionByClick = _allowPedestrianSelectionByClick_DefaultValue_xjal();
		enableSocialDistance = _enableSocialDistance_DefaultValue_xjal();
		queueRetargetDistance = _queueRetargetDistance_DefaultValue_xjal();
		queueRetargetInterval = _queueRetargetInterval_DefaultValue_xjal();
		parallel = _parallel_DefaultValue_xjal();
		autoLoad = _autoLoad_DefaultValue_xjal();
	}

	private PedCustomObject getStartupConfiguration() {
		return getRootAgent().ext(ExtRootModelAgent.class)
				.getCustomObject(PedConstants.CONFIG_KEYS.STARTUP_CONFIGURATION, PedCustomObject::new);
	}

	/** The settings become the model's settings unless it has some already. */
	@Override
	public void doCreate() {
		super.doCreate();
		PedCustomObject configuration = getStartupConfiguration();
		if (configuration.getSettings() == null)
			configuration.setSettings(this);
	}

	@Override
	public void onDestroy() {
		step.reset();
		PedCustomObject configuration = getStartupConfiguration();
		if (configuration.getSettings() == this)
			configuration.setSettings(null);
		super.onDestroy();
	}

	boolean isAutoLoad() {
		return autoLoad;
	}

	@Override
	public String getNameOf(EventTimeout e) {
		if (e == step)
			return "step";
		return super.getNameOf(e);
	}

	@Override
	public EventTimeout.Mode getModeOf(EventTimeout e) {
		if (e == step)
			return EVENT_TIMEOUT_MODE_CYCLIC;
		return super.getModeOf(e);
	}

	@Override
	public double getFirstOccurrenceTime(EventTimeout e) {
		if (e == step)
			return time() + toModelTime(STEP_DURATION, TimeUnits.SECOND);
		return super.getFirstOccurrenceTime(e);
	}

	@Override
	public double evaluateTimeoutOf(EventTimeout e) {
		if (e == step)
			return toModelTime(STEP_DURATION, TimeUnits.SECOND);
		return super.evaluateTimeoutOf(e);
	}

	@Override
	public void executeActionOf(EventTimeout e) {
		if (e == step) {
			lastStepTime = time(TimeUnits.SECOND);
			controller.moveAgents();
			return;
		}
		super.executeActionOf(e);
	}

	@Override
	public void doStart() {
		super.doStart();
		step.start();
	}

	/** Seconds between two movement steps. */
	double getStepDuration() {
		return STEP_DURATION;
	}

	/** The model time of the last movement step, in seconds. */
	double getLastStepTime() {
		return lastStepTime;
	}

	/** The pedestrian level of the markup level; made at the first request. */
	PedLevel_xjal getPedLevel(Level markup) {
		PedLevel_xjal level = levels.get(markup);
		if (level == null) {
			level = new PedLevel_xjal(markup);
			levels.put(markup, level);
			level.createAndStart(this);
		}
		return level;
	}

	Collection<PedLevel_xjal> getPedLevels() {
		return levels.values();
	}

	/** Puts the pedestrian on the level and starts moving it. */
	void addPed(PedLevel_xjal level, Agent ped) {
		PedExtension.getPedExtension(ped).setLevel(level);
		controller.addAgent(ped);
	}

	/** Stops moving the pedestrian; it keeps where it stands. */
	void removePed(Agent ped) {
		controller.removeAgent(ped);
		PedExtension.getPedExtension(ped).setSettings(null);
		if (selectedPed == ped)
			selectedPed = null;
	}

	void selectPed(Agent ped) {
		selectedPed = ped;
	}

	boolean isParallel() {
		return parallel;
	}

	int getParallelism() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** Runs the batches that pass the filter side by side and returns when all have run. */
	void runInParallel(List<AgentBatch<Agent>> batches, Predicate<AgentBatch<Agent>> filter) {
		List<ForkJoinTask<?>> tasks = batches.stream().filter(filter)
				.map(batch -> ForkJoinPool.commonPool().submit(batch)).collect(Collectors.toList());
		for (ForkJoinTask<?> task : tasks)
			task.join();
	}
}
