package com.miremex.objectmodel.elements.experiment.optimization;

/**
 * Engine choices that an optimization experiment can be set to run with.
 */
public enum OptimizationEngineEnum {
	NATIVE, 
	OPTQUEST
}
