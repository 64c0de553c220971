/*
 * Gives read access to a two-dimensional position as x and y coordinates.
 */
package com.miremex.engine;

public interface Locatable2D {
    double getX();

    double getY();
}
