/*
 * Five value source options, from NONE through SINGLE_AGENT, with no behavior of their own.
 */
package com.miremex.ui;

public enum ValueSourceType {
	NONE, EXPRESSION, OPTION_LIST, CUSTOM_DISTRIBUTION, SINGLE_AGENT
}
