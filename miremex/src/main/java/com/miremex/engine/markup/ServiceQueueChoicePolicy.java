/*
 * Six queue-selection options; PRIORITY and CUSTOM rely on ServiceUnit methods that must be
 * overridden.
 */
package com.miremex.engine.markup;

public enum ServiceQueueChoicePolicy {

    SERVICE_QUEUE_LONGEST,

    SERVICE_QUEUE_CLOSEST_STRICT,

    SERVICE_QUEUE_CLOSEST_NON_EMPTY,

    SERVICE_QUEUE_NEXT_ROUND_ROBIN,

    SERVICE_QUEUE_PRIORITY,

    SERVICE_QUEUE_CUSTOM
}
