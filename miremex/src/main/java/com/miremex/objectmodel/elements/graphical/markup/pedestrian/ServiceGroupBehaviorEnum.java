/*
 * Three group behaviors read and set through OMServiceWithLine's groupBehavior accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum ServiceGroupBehaviorEnum {

    ALL_MEMBERS_INDIVIDUALLY,
    ONE_MEMBER_OTHERS_IN_QUEUE,
    ONE_MEMBER_OTHERS_IN_AREA

}
