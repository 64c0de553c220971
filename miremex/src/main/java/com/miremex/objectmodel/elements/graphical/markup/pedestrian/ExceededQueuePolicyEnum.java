/*
 * Two policies read and set through OMQueueLine's exceededQueuePolicy accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum ExceededQueuePolicyEnum {

    EXTEND_QUEUE_TO_THE_FREE_SPACE,
    CROWD_ROUND_AT_THE_QUEUE_END

}
