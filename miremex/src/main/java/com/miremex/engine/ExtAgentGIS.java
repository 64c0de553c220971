/*
 * Declares an agent extension placed on a GIS map. It adds latitude, longitude and heading,
 * route-based distance and nearest-agent search, map access, and overloads of jumpTo and moveTo
 * that take an address string. The overrides of distanceTo, jumpTo, moveTo, target coordinates and
 * velocity keep their inherited signatures, so they only restate methods from
 * ExtAgentWithSpatialMetrics.
 */
package com.miremex.engine;

import com.miremex.engine.presentation.ShapeGISMap;

public interface ExtAgentGIS extends ExtAgentInteractive, ExtAgentWithSpatialMetrics, ExtAnimationParams,
        ExtWithSpaceType {
    
    @MireMexInternalAPI
    ShapeGISMap getGISMap();
    
    double getLat();
    
    double getLon();
    
    double getGISHeading();
    
    @Override
    double distanceTo(Agent other);
    
    double distanceByRoute(Agent other);
    
    <T extends Agent> T getNearestAgentByRoute(Iterable<T> others);
    
    @Override
    double distanceTo(double x, double y);
    
    @Override
    void jumpTo(double x, double y);
    
    void jumpTo(String address);
    
    @Override
    void moveTo(double x, double y);
    
    void moveTo(String address);
    
    @Override
    @Deprecated
    void setVelocity(double value);
    
    @Override
    @Deprecated
    double getVelocity();
    
    @Override
    double getTargetX();
    
    @Override
    double getTargetY();
    
    double getTargetLon();
    
    double getTargetLat();
    
    @Override
    @MireMexInternalAPI
    boolean isAnimationVisible_xjal();
    
}
