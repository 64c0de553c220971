/*
 * Transport modes a route finder can be configured to request routes for.
 */
package com.miremex.engine.gis;

public enum RouteProviderTransportType {
    CAR, BIKE, FOOT, RAIL;
}
