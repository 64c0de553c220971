package com.miremex.libraries.processmodeling;

/**
 * Priority of a task a resource unit may be given, and whether it may take the unit from the task
 * the unit is busy with.
 */
public interface ResourceTaskPrioritySettings {

	/** Priority of the task: a higher value is served first. */
	double priority();

	/** Whether the task may preempt a task of lower priority. */
	boolean mayPreempt();
}
