/*
 * Two queue shapes read and set through OMServiceWithLine's queueType accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum ServiceWithLineQueueTypeEnum {

    LINE,
    SERPENTINE

}
