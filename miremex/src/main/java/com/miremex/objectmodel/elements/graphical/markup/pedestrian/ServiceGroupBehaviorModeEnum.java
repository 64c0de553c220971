/*
 * Two modes read and set through OMServiceWithLine's groupBehaviorMode accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum ServiceGroupBehaviorModeEnum {

    SAME_FOR_ALL_GROUPS,
    DEPENDS_ON_INCOMING_GROUP

}
