/*
 * Two slope choices read and set through OMEscalatorGroup's slopeType accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum EscalatorSlopeTypeEnum {
    ANGLE,
    RISE
}
