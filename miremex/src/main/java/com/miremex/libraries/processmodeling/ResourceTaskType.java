package com.miremex.libraries.processmodeling;

/**
 * Kind of a task a resource unit performs.
 */
public enum ResourceTaskType {
	TASK_ENTITY_SERVICE, TASK_WRAP_UP, TASK_MAINTENANCE, TASK_REPAIR, TASK_CUSTOM
}
