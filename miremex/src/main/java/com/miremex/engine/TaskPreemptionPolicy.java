package com.miremex.engine;

/**
 * Preemption policy for pool seize tasks.
 *
 */
public enum TaskPreemptionPolicy {
    /**
     * A task can't be preempted.
     */
    PP_NO_PREEMPTION,
    /**
     * The preempted task is terminated.
     */
    PP_TERMINATE_SERVING,
    /**
     * The preempted task continues without the resource.
     */
    PP_CONTINUE_WITHOUT_RESOURCE,
    /**
     * The preempted task tries to seize some other suitable resource to continue.
     */
    PP_SEIZE_ANY_RESOURCE,
    /**
     * The preempted task waits until the originally seized resource is available.
     */
    PP_WAIT_FOR_ORIGINAL_RESOURCE
}
