/*
 * Lists the kinds of element a model can hold, grouped as parameters, variables, events,
 * statechart parts, statistics, data sources, agent links, system-dynamics elements, icons, ports
 * and connectors.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Types of model elements.
 */
@MireMexInternalAPI
public enum ModelElementType {
	/**
	 * These are deprecated but still listed first; removing them would change the ordinal of every
	 * later constant.
	 */
	@Deprecated QUERY,
	@Deprecated KEY_VALUE_TABLE,
	@Deprecated INSERT,
	@Deprecated UPDATE,
	
	PARAMETER_STATIC,
	PARAMETER_DYNAMIC,
	
	VARIABLE,
	CONSTANT,
	COLLECTION,
	FUNCTION,
	TABLE_FUNCTION,
	CUSTOM_DISTRIBUTION,
	
	EVENT,
	DYNAMIC_EVENT,
	SCHEDULE,
	
	STATECHART_ENTRY_POINT,
	STATE,
	TRANSITION,
	BRANCH,
	FINAL_STATE,
	INITIAL_STATE_POINTER,
	HISTORY_STATE,
	DEEP_HISTORY_STATE,
	
	STATISTICS,
	DATASET,
	HISTOGRAM_DATA,
	HISTOGRAM_2D_DATA,
	
	OUTPUT,
	
	EXCEL_FILE,
	TEXT_FILE,
	DATABASE,

	ROUTE_PROVIDER,

	LINK_TO_AGENTS,
	LINK_TO_CONTAINER,
	
	STOCK,
	FLOW,
	
	DYNAMIC_VARIABLE,
	SHADOW,
	LINK,
	CAUSAL_LOOP,
	
	TRAFFIC_LIGHT,

	EMBEDDED_AGENT_ICON,
	EMBEDDED_POPULATION_ICON,

	/** Port. */
	PORT,
	/** Connector. */
	CONNECTOR
}
