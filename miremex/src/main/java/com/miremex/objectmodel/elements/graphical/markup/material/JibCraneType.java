package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Defines the jib crane type
 */
public enum JibCraneType {

    /**
     * Constants keep lower camel case; renaming one changes name() and what valueOf accepts.
     */
    industrial,
    towerCatHead,
    towerFlatTop,
}
