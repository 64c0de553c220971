/*
 * Two directions, each OMEscalator holding one through its movementDirection accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum EscalatorMovementDirection {
     UP,
     DOWN
}
