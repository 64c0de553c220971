package com.miremex.ui;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMAgentProperties;
import com.miremex.objectmodel.elements.OMEnvironmentProperties;
import com.miremex.objectmodel.elements.units.SpeedUnits;

/**
 * Generates an agent type's agent properties and its environment's steps through the engine's own
 * calls: its agents' speed and the rotation of their animation (not in a discrete space, which
 * has neither), set when each is created; its actions on arrival, on entering and exiting a
 * flowchart block, on seizing and releasing a resource, before each step and on it, as overrides
 * of the engine's hooks (the arrival also takes the agent's arrival to its statecharts); and, as
 * its space, the steps it makes every step duration from its start, with the code before and after
 * each.
 */
class AgentPropertiesGenerator {

	private final if_ out;

	private final StatechartGenerator statecharts;

	AgentPropertiesGenerator(if_ out, StatechartGenerator statecharts) {
		this.out = out;
		this.statecharts = statecharts;
	}

	void write(OMActiveObjectClass aoc) {
		OMAgentProperties a = aoc.getAgentProperties();
		String arrivals = statecharts.arrivals(aoc);
		if (!arrivals.isEmpty() || !blank(a.getOnArrival())) {
			out.method("@Override\n\tpublic void onArrival()", "super.onArrival();" + arrivals, aoc, "On Arrival", a.getOnArrival());
		}
		hook(aoc, "onEnterFlowchartBlock(Agent block, Agent from)", "On Enter Flowchart Block", a.getOnEnterFlowchartBlock());
		hook(aoc, "onExitFlowchartBlock(Agent to)", "On Exit Flowchart Block", a.getOnExitFlowchartBlock());
		hook(aoc, "onSeizeResource(Agent pool)", "On Seize Resource", a.getOnSeizeResource());
		hook(aoc, "onReleaseResource(Agent pool)", "On Release Resource", a.getOnReleaseResource());
		hook(aoc, "onBeforeStep()", "On Before Step", a.getBeforeStepCode());
		hook(aoc, "onStep()", "On Step", a.getOnStepCode());
		OMEnvironmentProperties e = aoc.getEnvironmentProperties();
		hook(aoc, "onBeforeStepEnvironment()", "On Before Step Environment", e.getBeforeStepCode());
		hook(aoc, "onAfterStepEnvironment()", "On After Step Environment", e.getAfterStepCode());
	}

	private void hook(OMActiveObjectClass aoc, String signature, String property, String code) {
		if (!blank(code)) {
			out.method("@Override\n\tpublic void " + signature, null, aoc, property, code);
		}
	}

	/**
	 * @return the statements of the agent's creation: its speed in its unit and the rotation of
	 *         its animation where they differ from the engine's (towards the movement, not
	 *         vertically), unless it lives in a discrete space
	 */
	String creation(OMActiveObjectClass aoc) {
		OMAgentProperties a = aoc.getAgentProperties();
		ICodeUnitValue<?, SpeedUnits> speed = a.getVelocityCode();
		String code = (speed == null || blank(speed.getCode()) ? ""
				: " setSpeed(" + speed.getCode() + (speed.getUnit() == null ? "" : ", SpeedUnits." + speed.getUnit().name()) + ");")
				+ (a.isRotateAnimationTowardsMovement() ? "" : " setAutomaticHorizontalRotation(false);")
				+ (a.isRotateAnimationVertically() ? " setAutomaticVerticalRotation(true);" : "");
		return code.isEmpty() ? "" : " if (getAgentSpaceType() != SPACE_DISCRETE) {" + code + " }";
	}

	/**
	 * @return the statement of the agent's start that makes its space step every step duration
	 *         (in model time), where its steps are enabled
	 */
	String starts(OMActiveObjectClass aoc) {
		OMEnvironmentProperties e = aoc.getEnvironmentProperties();
		return e.isEnableSteps() ? " enableSteps(" + AgentTypeGenerator.modelTime(e.getStepDurationCode()) + ");" : "";
	}

	private static boolean blank(String code) {
		return code == null || code.isBlank();
	}
}
