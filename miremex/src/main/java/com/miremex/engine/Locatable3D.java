/*
 * Adds a z coordinate and a z offset to the two-dimensional position.
 */
package com.miremex.engine;

public interface Locatable3D extends Locatable2D {

    double getZ();

    double getZOffset();
}
