package com.miremex.libraries.processmodeling;

/**
 * When a released unit performs its wrap-up.
 */
public enum WrapUpPolicy {
	WRAP_UP_ALWAYS, WRAP_UP_IF_NO_TASKS, WRAP_UP_PRIORITY_BASED
}
