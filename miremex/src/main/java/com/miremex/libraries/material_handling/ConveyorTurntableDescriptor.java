package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.ConveyorTurntable;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.material_handling.IConveyorTurntableDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A conveyor turntable component. Its work is delegated to a controller
 * that is built from the turntable markup.
 */
public class ConveyorTurntableDescriptor<T extends Agent> extends Agent
		implements IConveyorTurntableDescriptor<T> {

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double speed;
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.RPM)
	public double rotationSpeed;

	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ConveyorTurntableDescriptor.class);
	@MireMexCustomSerialization
	private transient ConveyorTurntableController_xjal controller;
	@MireMexCustomSerialization
	private transient ConveyorTurntable markup;

	/**
	 * Default value of function parameter speed.
	 */
	@MireMexInternalCodegenAPI
	public double _speed_DefaultValue_xjal() {
return 1;
	}

	public double speed(SpeedUnits _unit) {
		return MPS.convertTo(speed, _unit);
	}

	/**
	 * Converts the given value into MPS, the storage unit, before change handling runs.
	 */
	public void set_speed(double _value, SpeedUnits _unit) {
		set_speed(_unit.convertTo(_value, MPS));
	}

	public void set_speed(double speed) {
		// An unchanged value returns early, so neither the controller nor onChange is notified
		// when the same value is assigned again.
		if (speed == this.speed) return;
		double oldValue = this.speed;
		this.speed = speed;
		onChange_speed_xjal(oldValue);
		onChange();
	}

	protected void onChange_speed() {
onChange_speed_xjal(this.speed);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_speed_xjal(double oldValue) {
// Speed is passed on as stored, in MPS, with no conversion, unlike rotation speed. Before a
// controller is attached, a change only updates the field.
if (controller != null) controller.setMaxSpeeds(oldValue, speed);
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
	 * Default value of function parameter rotationSpeed.
	 */
	@MireMexInternalCodegenAPI
	public double _rotationSpeed_DefaultValue_xjal() {
return 3.75;
	}

	public double rotationSpeed(RotationSpeedUnits _unit) {
		return RPM.convertTo(rotationSpeed, _unit);
	}

	public void set_rotationSpeed(double _value, RotationSpeedUnits _unit) {
		// Converts into RPM, the storage unit; the controller later gets the value in radians per
		// second.
		set_rotationSpeed(_unit.convertTo(_value, RPM));
	}

	public void set_rotationSpeed(double rotationSpeed) {
		if (rotationSpeed == this.rotationSpeed) return;
		double oldValue = this.rotationSpeed;
		this.rotationSpeed = rotationSpeed;
		onChange_rotationSpeed_xjal(oldValue);
		onChange();
	}

	protected void onChange_rotationSpeed() {
onChange_rotationSpeed_xjal(this.rotationSpeed);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_rotationSpeed_xjal(double oldValue) {
// The controller works in radians per second while the field holds RPM, so both the old and new
// values are converted. At the default 3.75 RPM it receives about 0.393 rad/s (3.75 × 2π / 60).
if (controller != null) controller.setMinSpeed(RPM.convertTo(oldValue, RAD_PER_SECOND), rotationSpeed(RAD_PER_SECOND));
	}

	@MireMexInternalCodegenAPI
	public RotationSpeedUnits getUnitsForCodeOf_rotationSpeed() {
		return RPM;
	}

	@MireMexInternalCodegenAPI
	public RotationSpeedUnits getUnitsOf_rotationSpeed() {
		return RPM;
	}

public void onLeadingEdgeEnter(T agent) {

}

public void onTrailingEdgeEnter(T agent) {

}

public void onLeadingEdgeExit(T agent) {

}

public void onTrailingEdgeExit(T agent) {

}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		// Fields are assigned directly here, so no change handler runs and an attached controller
		// keeps its previous speeds.
		speed = _speed_DefaultValue_xjal();
		rotationSpeed = _rotationSpeed_DefaultValue_xjal();
	}

	/**
	 * This method sets value to an agent's parameter.
	 *
	 * @param parameterName
	 *            name of parameter to set
	 * @param value
	 *            new value of that parameter, must be of type that is assignable to parameter type
	 * @param callOnChange
	 *            if true the parameter setter with change handling is used, else the value is assigned directly
	 * @return true if the parameter is known to this agent, else the result of the superclass
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean callOnChange) {
		switch(parameterName) {
			case "speed" :
				// A value that is not a Number throws ClassCastException. With callOnChange false
				// the field is assigned directly and the controller is not told of the change.
				if (callOnChange) set_speed(((Number) value).doubleValue()); else speed = ((Number) value).doubleValue();
				return true;
			case "rotationSpeed" :
				if (callOnChange) set_rotationSpeed(((Number) value).doubleValue()); else rotationSpeed = ((Number) value).doubleValue();
				return true;
		}
		return super.setParameter(parameterName, value, callOnChange);
	}

	/**
	 * This method returns value of specified parameter.
	 *
	 * @param parameterName
	 *            name of parameter to get
	 * @return value of parameter with given name
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String parameterName) {
		switch(parameterName) {
			case "speed" :
				return (T) (Double) (speed);
			case "rotationSpeed" :
				return (T) (Double) (rotationSpeed);
		}
		return super.getParameter(parameterName);
	}

	/**
	 * This method returns array with names of parameters of this agent.
	 *
	 * @return string array with parameters names
	 */
	@Override
	public String[] getParameterNames() {
		// The names are kept in a static field, so the list is built on the first call and shared
		// by every instance of this class.
		String[] res = parameterNamesCache;
		if (res == null) {
			List<String> lst = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			lst.add("speed");
			lst.add("rotationSpeed");
			res = lst.toArray(new String[lst.size()]);
			parameterNamesCache = res;
		}
		return res;
	}

	/**
	 * This method returns map containing element descriptors.
	 *
	 * @return map of element descriptors
	 */
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	void attachController(ConveyorTurntableController_xjal controller) {
		this.controller = controller;
		// Engine and owner are taken from the controller only where they are not already set, so a
		// descriptor made with a no-argument constructor still gets both.
		if (getEngine() == null) {
			setEngine(controller.getEngine());
		}
		if (getOwner() == null) {
			restoreOwner(controller.getOwner());
		}
	}

	@Override
	public void setSpeed(double value, SpeedUnits units) {
		set_speed(value, units);
	}

	public void setRotationSpeed(double value, RotationSpeedUnits units) {
		set_rotationSpeed(value, units);
	}

	@Override
	public double getSpeed(SpeedUnits units) {
		return speed(units);
	}

	public double getRotationSpeed(RotationSpeedUnits units) {
		return rotationSpeed(units);
	}

	/**
	 * Returns exact number of agents inside the component.
	 */
	public int size() {
		// Without a controller the turntable counts as empty: size 0, no agent at any index, an
		// empty list and contains false.
		return controller == null ? 0 : controller.agentCount();
	}

	/**
	 * Returns the agent located at the specified position in this list.
	 */
	public T getAgent(int index) {
		return controller == null ? null : (T) controller.agentAt(index);
	}

	/**
	 * Returns list of agents inside the component.
	 */
	public List<T> getAgents() {
		return controller == null ? Collections.emptyList() : controller.getAgents();
	}

	/**
	 * Returns true if agent is inside the turntable component.
	 */
	public boolean contains(Agent agent) {
		return controller == null ? false : controller.containsAgent(agent);
	}

	/**
	 * Removes a specified agent from the turntable.
	 */
	public boolean removeAgent(Agent agent) {
		return controller != null && controller.remove(agent) == null;
	}

	/**
	 * Returns true if the turntable is failed.
	 */
	public boolean isFailed() {
		return controller != null && controller.isFailed();
	}

	/**
	 * Puts the turntable into out-of-service state.
	 */
	public void fail() {
		// Unlike the other operations, fail first tries to build the controller from the stored
		// markup instead of doing nothing when it is absent.
		checkReady();
		if (controller != null) controller.fail();
	}

	/**
	 * Puts the turntable into normal operation mode from an out-of-service state.
	 */
	public void repair() {
		if (controller != null) controller.repair();
	}

	/**
	 * Recalculates the priorities of the agents inside the turntable.
	 */
	public void recalculatePriorities() {
		if (controller != null) controller.recalculatePriorities();
	}

	/**
	 * This method takes a markup and preserves it to build later
	 *
	 * @param markup markup to preserve
	 */
	public void setMarkup(AbstractMarkup markup) {
		// Any markup other than a ConveyorTurntable throws ClassCastException here; null is stored
		// as is.
		this.markup = (ConveyorTurntable) markup;
	}

	/**
	 * This method returns a markup
	 *
	 * @return markup of the element
	 */
	public AbstractMarkup getMarkup() {
		return markup;
	}

	/**
	 * Builds a controller from the markup stored by setMarkup when none exists yet, and reports an
	 * error when no markup has been stored.
	 */
	void checkReady() {
		if (controller == null) {
			// the controller is not created yet: build it from the preserved markup
			if (markup == null) {
				error("Internal error: markup is not ready yet!");
			}
			MHLUtils.getStartupConf(this).getSettings().getPathController(markup);
		}
	}

	private double currentTime() {
		return time();
	}

	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);

	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> areas) {
		// A null map only counts the view areas; the 1 is this agent's own origin area.
		if (areas != null) {
			areas.put("_origin_VA", _origin_VA);
		}
		return 1 + super.getViewAreas(areas);
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	protected Level level;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 1;
	private Level[] levels;

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
level.addAll(new LevelElement[] {});
	}

	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {
	}

	@MireMexInternalCodegenAPI
	private void prepareCreate() {
	}

	@MireMexInternalCodegenAPI
	private void onCreated() {
	}
	protected ShapeTopLevelPresentationGroup presentation;

	private void createLevels() {
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
		levels = new Level[] {level};
		onLevelsCreated();
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	protected ShapeModelElementsGroup icon;

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	public ConveyorTurntableDescriptor(Engine engine, Agent owner, AgentList<? extends ConveyorTurntableDescriptor> agentList) {
		super(engine, owner, agentList);
		// initStructure also runs from instantiateBaseStructure_xjal, so levels exist on either
		// construction path; each run replaces the level array.
		initStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// An owner change reruns initBase without recreating the levels.
		super.onOwnerChanged_xjal();
		initBase();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initStructure();
	}

	@MireMexInternalCodegenAPI
	private void initStructure() {
		createLevels();
		initBase();
	}


	@MireMexInternalCodegenAPI
	private void initBase() {
	}

	public ConveyorTurntableDescriptor() { }
	 /**
	  * Parameters are marked as set before the fields are assigned from the arguments.
	  */
	 public ConveyorTurntableDescriptor (double speed, double rotationSpeed) { markParametersAreSet(); this.speed = speed; this.rotationSpeed = rotationSpeed; }

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		setupVariables();
		 {
			// getCustomObject creates the "UsdCollections" map on the root agent on the first
			// call, so later agents get that same map.
			ExtRootModelAgent xmra = getRootAgent().ext(ExtRootModelAgent.class);
			@SuppressWarnings("unchecked")
			Map<String, Object> cc = (Map<String, Object>)xmra.<Object>getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		}
		prepareCreate();
		// Level elements are added before the level is initialized, and the presentation group is
		// built only afterwards because it wraps the level.
		addLevelElements();
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[] { this.level });
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ConveyorTurntableDescriptor.icon", "modelElementDescriptors"), new Object[0]);
		icon.setIconOffsets(0, 0);
		setupSpace(500, 500, 0);
		disableSteps();
 	setNetworkUserDefined();
	setLayoutType(LAYOUT_USER_DEFINED);
	setupInitialConditions_xjal(ConveyorTurntableDescriptor.class);
		onCreated();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	/**
	 * This method sets variable object to initial state
	 * @exclude from APIGuide.xml
	 */
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupVariables();
	}

	@MireMexInternalCodegenAPI
	private void setupVariables() {

	}

	/**
	 * This method returns population of agents with certain agent class
	 */
	@SuppressWarnings({"cast"})
	@Override
	public AgentList<? extends ConveyorTurntableDescriptor> getPopulation() {
		return (AgentList<? extends ConveyorTurntableDescriptor>)super.getPopulation();
	}

	/**
	 * Returns agents of this population within the specified distance from an agent.
	 * @param distance the maximum distance to a neighborhood agent
	 *
	 * @return a list of agents in range.
	 */
	@SuppressWarnings({"unchecked"})
	@Override
	public List<? extends ConveyorTurntableDescriptor> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType loggingType) {
		return false;
	}


}
