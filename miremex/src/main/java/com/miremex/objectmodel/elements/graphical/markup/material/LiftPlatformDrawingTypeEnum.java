package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Specifies the way the lift's platform is drawn
 */
public enum LiftPlatformDrawingTypeEnum {

    /**
     * Renaming a constant changes name() and what valueOf accepts.
     */
    FLAT,
    ROLLER,
}
