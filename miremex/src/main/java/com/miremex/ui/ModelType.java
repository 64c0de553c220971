/*
 * Lists the three kinds of model; the setup page tests for AGENT_TYPE_ONLY.
 */
package com.miremex.ui;

public enum ModelType {
	POPULATION, SINGLE_AGENT, AGENT_TYPE_ONLY
}
