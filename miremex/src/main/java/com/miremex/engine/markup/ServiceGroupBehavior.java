/*
 * Three group options: members served individually, or one served while others wait.
 */
package com.miremex.engine.markup;

public enum ServiceGroupBehavior {

    SERVICE_GROUP_INDIVIDUAL_SERVING,

    SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE,

    SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA

}
