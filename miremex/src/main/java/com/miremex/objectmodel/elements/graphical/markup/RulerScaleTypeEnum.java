package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Defines scale selection type of the {@link OMRuler Ruler} markup element.
 */
public enum RulerScaleTypeEnum {
    /**
     * Calculate the scale factor based on ruler length and scale length
     */
    BASED_ON_LENGTH,

    /**
     * Use explicitly the scale function defined in the properties of the ruler element.
     */
    EXPLICITLY_DEFINED,
}
