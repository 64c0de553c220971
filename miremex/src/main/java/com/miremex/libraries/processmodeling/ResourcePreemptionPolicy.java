package com.miremex.libraries.processmodeling;

/**
 * What a unit does with its current task when a task of higher priority comes.
 */
public enum ResourcePreemptionPolicy {
	PP_NO_PREEMPTION, PP_TERMINATE
}
