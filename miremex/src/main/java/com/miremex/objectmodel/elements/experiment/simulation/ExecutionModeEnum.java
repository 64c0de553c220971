package com.miremex.objectmodel.elements.experiment.simulation;

/**
 * The two execution modes: virtual time or scaled real time.
 */
public enum ExecutionModeEnum {
	virtualTime,
	realTimeScaled
}
