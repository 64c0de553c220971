package com.miremex.objectmodel.elements.graphical.markup;

/**
 * <p>Specifies how animated agents will be arranged inside the area markup.</p>
 */
public enum AttractorsLayoutEnum {

    /**
     * <p>Animated agents are placed at random positions inside of the area.</p>
     */
    random,
    /**
     * <p>Animated agents are placed at attractors situated inside of area markup.</p>
     */
    arranged
}
