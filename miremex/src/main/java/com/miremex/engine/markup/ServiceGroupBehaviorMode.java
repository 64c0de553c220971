/*
 * Two options: one group behavior for all groups, or per incoming group.
 */
package com.miremex.engine.markup;

public enum ServiceGroupBehaviorMode {
    SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS(),
    SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP;
}
