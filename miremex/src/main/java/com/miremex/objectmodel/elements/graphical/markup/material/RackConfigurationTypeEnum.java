/*
 * Rack layout choice read and written through OMRackStorage's rack configuration type property.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

public enum RackConfigurationTypeEnum {
    SINGLE_BAY, BACK_TO_BACK
}
