/*
 * Six queue-choice policies, used by both OMAbstractServiceUnit and OMServiceWithLine.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum ServiceQueueChoicePolicyEnum {

    LONGEST_QUEUE,
    CLOSEST_QUEUE_STRICT,
    CLOSEST_QUEUE_NON_EMPTY,
    NEXT_ROUND_ROBIN_QUEUE,
    PRIORITY_QUEUE,
    MANUAL

}
