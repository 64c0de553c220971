/*
 * Four behaviors; OMEscalatorGroup keeps one for up and one for down.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum EscalatorPedestrianBehavior {
    ESCALATOR_STAY_ALL,
    ESCALATOR_WALK_ALL,
    ESCALATOR_WALK_ON_LEFT_SIDE,
    ESCALATOR_WALK_ON_RIGHT_SIDE
}
