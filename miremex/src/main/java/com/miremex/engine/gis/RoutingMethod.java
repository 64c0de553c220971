/*
 * Chooses whether routes minimise distance or travel time.
 */
package com.miremex.engine.gis;

public enum RoutingMethod {
    SHORTEST, FASTEST
}
