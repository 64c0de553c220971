/*
 * Single skybox option, SUNNY_SKY, usable wherever an ISurfaceEnum is accepted.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public enum SkyboxEnum implements ISurfaceEnum {
    SUNNY_SKY
}
