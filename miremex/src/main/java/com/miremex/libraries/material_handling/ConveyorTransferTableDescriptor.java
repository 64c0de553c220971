/*
 * Holds the user-settable parameters of a conveyor transfer table: whether to take the speed of
 * connected conveyors, a speed and a switching delay. It passes queries and commands about the
 * table's agents and its failure state to a controller that is attached after construction. Each
 * parameter setter skips unchanged values and otherwise runs a change hook and then onChange();
 * the speed and switching-delay hooks forward the old and new values to the controller when one is
 * attached. Until a controller is attached, the agent queries return 0, null or false and the
 * commands do nothing. The rest builds a single level, a presentation group and an icon during
 * doCreate.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.ConveyorTransferTable;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.material_handling.IConveyorTransferTableDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConveyorTransferTableDescriptor<T extends Agent>
	extends Agent
	implements IConveyorTransferTableDescriptor<T>
{
	public boolean takeSpeedOfConnectedConveyors;

	@MireMexInternalCodegenAPI
	public boolean _takeSpeedOfConnectedConveyors_DefaultValue_xjal() {
		return true;
	}

	/**
	 * The equality test makes repeated calls with the same value free of side effects; a NaN
	 * argument never equals the stored value, so it always runs the hooks.
	 */
	public void set_takeSpeedOfConnectedConveyors(boolean takeSpeedOfConnectedConveyors) {
		if (takeSpeedOfConnectedConveyors == this.takeSpeedOfConnectedConveyors) return;
		boolean _oldValue_xjal = this.takeSpeedOfConnectedConveyors;
		this.takeSpeedOfConnectedConveyors = takeSpeedOfConnectedConveyors;
		onChange_takeSpeedOfConnectedConveyors_xjal(_oldValue_xjal);
		onChange();
	}

	@MireMexInternalCodegenAPI
	protected void onChange_takeSpeedOfConnectedConveyors_xjal(boolean oldValue) {
	}

	/**
	 * Passes the current value as the hook's argument, because no earlier value is at hand here.
	 */
	protected void onChange_takeSpeedOfConnectedConveyors() {
		onChange_takeSpeedOfConnectedConveyors_xjal(takeSpeedOfConnectedConveyors);
	}

	/**
	 * Stored in MPS; the unit-taking accessors convert to and from this unit.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double speed;

	@MireMexInternalCodegenAPI
	public double _speed_DefaultValue_xjal() {
		return 1.0;
	}

	public double speed(SpeedUnits _units_to_) {
		return MPS.convertTo(speed, _units_to_);
	}

	/**
	 * Converts to MPS before the equality check in set_speed(double), so an equal value given in
	 * other units still returns early.
	 */
	public void set_speed(double value, SpeedUnits units) {
		this.set_speed(units.convertTo(value, MPS));
	}

	public void set_speed(double speed) {
		if (speed == this.speed) return;
		double _oldValue_xjal = this.speed;
		this.speed = speed;
		onChange_speed_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Forwards the old and new speed to the controller; while no controller is attached the change
	 * only updates the field.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_speed_xjal(double oldValue) {
		if (controller != null) {
			controller.setConveyorSpeed(oldValue, speed);
		}
	}

	protected void onChange_speed() {
		onChange_speed_xjal(speed);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_speed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_speed() {
		return MPS;
	}

	/**
	 * Stored in SECOND; the unit-taking accessors convert to and from this unit.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double switchingDelay;

	@MireMexInternalCodegenAPI
	public double _switchingDelay_DefaultValue_xjal() {
		return 1.5;
	}

	public double switchingDelay(TimeUnits _units_to_) {
		return SECOND.convertTo(switchingDelay, _units_to_);
	}

	public void set_switchingDelay(double value, TimeUnits units) {
		this.set_switchingDelay(units.convertTo(value, SECOND));
	}

	public void set_switchingDelay(double switchingDelay) {
		if (switchingDelay == this.switchingDelay) return;
		double _oldValue_xjal = this.switchingDelay;
		this.switchingDelay = switchingDelay;
		onChange_switchingDelay_xjal(_oldValue_xjal);
		onChange();
	}

	/**
	 * Calls the controller's onSpeedChanged with the old and new delay, and only when a controller
	 * is attached.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_switchingDelay_xjal(double oldValue) {
		if (controller != null) {
			controller.onSpeedChanged(oldValue, switchingDelay);
		}
	}

	protected void onChange_switchingDelay() {
		onChange_switchingDelay_xjal(switchingDelay);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_switchingDelay() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_switchingDelay() {
		return SECOND;
	}
	/**
	 * Does nothing here; a subclass can override these four callbacks, each of which receives the
	 * agent concerned.
	 */
	public void onLeadingEdgeEnter(T agent) {
	}

	public void onTrailingEdgeEnter(T agent) {
	}

	public void onLeadingEdgeExit(T agent) {
	}

	public void onTrailingEdgeExit(T agent) {
	}

	/**
	 * Writes the fields directly after the superclass resets its own, so no change hooks or
	 * onChange() run for the defaults 1.0 and 1.5.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.takeSpeedOfConnectedConveyors = _takeSpeedOfConnectedConveyors_DefaultValue_xjal();
		this.speed = _speed_DefaultValue_xjal();
		this.switchingDelay = _switchingDelay_DefaultValue_xjal();
	}

	/**
	 * With updateDefaultValue true the matching set_ method runs, along with its hooks and
	 * onChange(); otherwise the field is assigned silently. A Number of any kind is accepted for
	 * the doubles through doubleValue(), while the flag needs a Boolean. Unknown names fall
	 * through to the superclass.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean updateDefaultValue) {
		switch (name) {
			case "takeSpeedOfConnectedConveyors":
				if (updateDefaultValue) set_takeSpeedOfConnectedConveyors((Boolean) value); else this.takeSpeedOfConnectedConveyors = (Boolean) value;
				return true;
			case "speed":
				if (updateDefaultValue) set_speed(((Number) value).doubleValue()); else this.speed = ((Number) value).doubleValue();
				return true;
			case "switchingDelay":
				if (updateDefaultValue) set_switchingDelay(((Number) value).doubleValue()); else this.switchingDelay = ((Number) value).doubleValue();
				return true;
		}
		return super.setParameter(name, value, updateDefaultValue);
	}

	/**
	 * Boxes the field and casts it to the caller's type parameter, so asking for "speed" as
	 * anything but a Double fails at the caller's assignment.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name) {
		switch (name) {
			case "takeSpeedOfConnectedConveyors": return (T) (Boolean) (this.takeSpeedOfConnectedConveyors);
			case "speed": return (T) (Double) (this.speed);
			case "switchingDelay": return (T) (Double) (this.switchingDelay);
		}
		return super.getParameter(name);
	}

	/**
	 * Static, so it is built once and then shared by every instance of the class.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * Built on the first call from the superclass names followed by the three names added here, in
	 * that order; later calls return the same array.
	 */
	@Override
	public String[] getParameterNames() {
		if (parameterNames == null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("takeSpeedOfConnectedConveyors");
			list.add("speed");
			list.add("switchingDelay");
			parameterNames = list.toArray(new String[list.size()]);
		}
		return parameterNames;
	}

	/**
	 * Created once, when the class is loaded.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors =
		createElementDescriptors(ConveyorTransferTableDescriptor.class);

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	@MireMexCustomSerialization
	private transient ConveyorTransferTableController_xjal<T> controller;
	/**
	 * Adopts the controller's engine and owner only when this agent has none yet, so values set
	 * earlier are kept.
	 */
	void attachController(ConveyorTransferTableController_xjal<T> controller) {
		this.controller = controller;
		if (this.getEngine() == null) {
			this.setEngine(controller.getEngine());
		}
		if (this.getOwner() == null) {
			this.restoreOwner(controller.getOwner());
		}
	}

	@MireMexCustomSerialization
	private transient ConveyorTransferTable markup;

	@Override
	public void setSpeed(double value, SpeedUnits units) {
		this.set_speed(value, units);
	}

	public void setSwitchingDelay(double value, TimeUnits units) {
		this.set_switchingDelay(value, units);
	}

	@Override
	public double getSpeed(SpeedUnits units) {
		return speed(units);
	}

	public double getSwitchingDelay(TimeUnits units) {
		return switchingDelay(units);
	}


	/**
	 * The agent queries below go to the controller; while none is attached, getAgents returns null
	 * rather than an empty list.
	 */
	public int size() {
		return controller == null ? 0 : controller.transferringCount();
	}

	public T getAgent(int index) {
		return controller == null ? null : controller.getTransferringAgent(index);
	}

	public List<T> getAgents() {
		return controller == null ? null : controller.getTransferringAgents();
	}

	public boolean contains(Agent agent) {
		return controller == null ? false : controller.isTransferring(agent);
	}

	/**
	 * Reports success when the controller's remove returns a non-null value.
	 */
	public boolean removeAgent(Agent agent) {
		return controller == null ? false : (controller.remove(agent) != null);
	}

	public boolean isFailed() {
		return controller == null ? false : controller.isFailed();
	}

	/**
	 * bindMarkup runs first, so a table with no controller still makes the settings lookup before
	 * the null check.
	 */
	public void fail() {
		bindMarkup();
		if (controller != null) {
			controller.fail();
		}
	}

	public void repair() {
		if (controller != null) {
			controller.repair();
		}
	}

	public void recalculatePriorities() {
		if (controller != null) {
			controller.recalculatePriorities();
		}
	}

	public boolean isTakeSpeedOfConnectedConveyors() {
		return takeSpeedOfConnectedConveyors;
	}

	public void setTakeSpeedOfConnectedConveyors(boolean takeSpeedOfConnectedConveyors) {
		this.set_takeSpeedOfConnectedConveyors(takeSpeedOfConnectedConveyors);
	}

	/**
	 * The cast means that any markup other than a ConveyorTransferTable causes a
	 * ClassCastException here.
	 */
	public void setMarkup(AbstractMarkup markup) {
		this.markup = (ConveyorTransferTable) markup;
	}

	public AbstractMarkup getMarkup() {
		return markup;
	}


	/**
	 * Runs only while no controller is attached. A missing markup at that point is reported as an
	 * internal error before the settings are asked for the table's controller.
	 */
	void bindMarkup() {
		if (controller == null) {
			if (markup == null) {
				this.error("Internal error: markup is not ready yet!");
			}
			// Passes the markup to the path-controller lookup of the startup settings; nothing
			// from the call is kept here.
			MHLUtils.getStartupConf(this).getSettings().getPathController(this.markup);
		}
	}

	private double currentTime() {
		return time();
	}

	/**
	 * When lst is null nothing is stored, but the count still includes this class's one area,
	 * giving the superclass count plus 1.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> lst)
	{
		if (lst != null)
		{
			lst.put("_origin_VA", _origin_VA);
		}
		return super.getViewAreas(lst) + 1;
	}

	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 1;
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	/**
	 * Passes no elements to the level; doCreate calls this just before level.initialize().
	 */
	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level.addAll(
			
		);
	}

	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void afterLevelsCreated() {
		
	}

	@MireMexInternalCodegenAPI
	private void setupElements() {
	}

	@MireMexInternalCodegenAPI
	private void finishCreate() {
	}



	/**
	 * The level must exist before doCreate, which adds elements to it, initializes it and wraps it
	 * in the presentation group.
	 */
	private void createLevels() {
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
	
		levels = new Level[]{level};
		afterLevelsCreated();
	}


	protected Level level;
	private Level[] levels;

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;


	/**
	 * Builds the level structure at once; the no-argument constructor leaves that to
	 * instantiateBaseStructure_xjal.
	 */
	public ConveyorTransferTableDescriptor(Engine engine, Agent owner, AgentList<? extends ConveyorTransferTableDescriptor> ownerPopulation) {
		super(engine, owner, (AgentList) ownerPopulation);
		initBaseStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		onOwnerReady();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initBaseStructure();
	}

	@MireMexInternalCodegenAPI
	private void initBaseStructure() {
		createLevels();

		
		onOwnerReady();
	}

	@MireMexInternalCodegenAPI
	private void onOwnerReady()
	{

	}

	public ConveyorTransferTableDescriptor() {
	}


	/**
	 * Marks the parameters as set and then assigns all three fields without running any change
	 * hooks.
	 */
	public ConveyorTransferTableDescriptor(boolean takeSpeedOfConnectedConveyors, double speed, double switchingDelay) {
		markParametersAreSet();
		this.takeSpeedOfConnectedConveyors = takeSpeedOfConnectedConveyors;
		this.speed = speed;
		this.switchingDelay = switchingDelay;
	}


	/**
	 * Order matters here: the level has to be filled and initialized before the presentation group
	 * takes it, and the initial conditions are applied only after the space, steps, network and
	 * layout are set up.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();

		setupVariables();

		// Fetches the root agent's map under "UsdCollections", creating an empty LinkedHashMap
		// there on first use.
		Map<String, Collection> collections =
			(Map<String, Collection>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Collection>());

		setupElements();

		addLevelElements();
		level.initialize();

																							presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0                      , new Object[]{level});
																							presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
																							// The icon takes its descriptors from an element
																							// property keyed by this class's icon name and holds
																							// no shapes.
																							icon = new ShapeModelElementsGroup(this                 						, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ConveyorTransferTableDescriptor.icon", "modelElementDescriptors")																							, new Object[]{                  });
																							icon.setIconOffsets(0, 0);

		// Uses a 500 by 500 space with zero depth.
		setupSpace(500, 500, 0);

		disableSteps();
																							setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);


		setupInitialConditions_xjal(ConveyorTransferTableDescriptor.class);
		finishCreate();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupVariables();
	}

	@MireMexInternalCodegenAPI
	private void setupVariables() {

	}




	/**
	 * Returns false for every logging type.
	 */
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType loggingType) {
		return false;
	}

	@Override
	public AgentList<? extends ConveyorTransferTableDescriptor> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends ConveyorTransferTableDescriptor> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

}
