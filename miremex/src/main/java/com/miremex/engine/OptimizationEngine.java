/*
 * Lists the two optimizer kinds the engine can choose between.
 */
package com.miremex.engine;

@MireMexInternalCodegenAPI
public enum OptimizationEngine {
	OPT_QUEST,
	GENETIC
}
