/*
 * Chooses whether a provider throws or returns a straight route when no route is found.
 */
package com.miremex.engine.gis;

public enum GISRouteNotFoundBehavior {

    CREATE_STRAIGHT_ROUTE,
    THROW_ERROR
}
