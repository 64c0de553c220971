/*
 * Lists the ways an agent's initial location can be set; AT_ANIMATION_POSITION is deprecated.
 */
package com.miremex.objectmodel.elements.graphical;

public enum AgentInitialLocationEnum {
    @Deprecated AT_ANIMATION_POSITION,
    XYZ,
    NODE,
    LOCATION_NAME             
}
