/*
 * Agent behaviour settings held as a data object: a velocity in SpeedUnits and code strings for
 * arrival, flowchart block entry and exit, resource seizing and releasing, and before-step and
 * on-step. It also holds flags for rotating animation and for the environment defining initial
 * location.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.SpeedUnits;

public interface OMAgentProperties extends OMDataObject {

	/**
	 * The value type is a wildcard bounded by ICodeNotUnitValue, so callers can read the unitless
	 * part only as that interface, while the unit is fixed to SpeedUnits.
	 */
	public ICodeUnitValue<?, SpeedUnits> getVelocityCode();

	public void setVelocityCode(ICodeUnitValue<?, SpeedUnits> velocityCode);

	public String getOnArrival();

	public void setOnArrival(String onArrival);

	public String getOnEnterFlowchartBlock();

	public void setOnEnterFlowchartBlock(String onEnterFlowchartBlock);

	public String getOnExitFlowchartBlock();

	public void setOnExitFlowchartBlock(String onExitFlowchartBlock);

	public String getOnSeizeResource();

	public void setOnSeizeResource(String onSeizeResource);

	public String getOnReleaseResource();

	public void setOnReleaseResource(String onReleaseResource);

	public boolean isRotateAnimationTowardsMovement();

	public void setRotateAnimationTowardsMovement(boolean rotateAnimationTowardsMovement);

	public boolean isRotateAnimationVertically();

	public void setRotateAnimationVertically(boolean rotateAnimationVertically);

	public String getOnStepCode();

	public String getBeforeStepCode();

	public void setOnStepCode(String onStepCode);

	public void setBeforeStepCode(String beforeStepCode);

	public boolean isEnvironmentDefinesInitialLocation();

	public void setEnvironmentDefinesInitialLocation(boolean environmentDefinesInitialLocation);
}
