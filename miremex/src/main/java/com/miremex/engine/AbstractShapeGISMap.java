/*
 * Declares a deprecated map-shape contract for distances, zooming, projection centre, panning,
 * address search and routing. Route distance and route queries each come in two overloads.
 */
package com.miremex.engine;

import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.GISRoute;

@Deprecated
@MireMexInternalAPI
public interface AbstractShapeGISMap {
    double getDistance(double x1, double y1, double x2, double y2);
    double getDistance(GISPoint p1, GISPoint p2);

    void zoomOut();
    void zoomIn();

    void setMapScale(double mapScale);
    void setProjectionCenter(double latitude, double longitude);
    void setCenterLongitude(double centerLongitude);
    void setCenterLatitude(double centerLatitude);
    void pan(double background2viewportScale, double scaleX);

    IGISRouteProvider getRouteProvider();



    GISPoint searchFirst(String address);

    /**
     * Each routing query pair takes either GISPoint endpoints or the endpoints' latitudes and
     * longitudes separately, with the start point first.
     */
    double getDistanceByRoute(GISPoint from, GISPoint to);
    double getDistanceByRoute(double fromLat, double fromLon, double toLat, double toLon);

    /**
     * Computes the route between the given points.
     */
    GISRoute getRoute(GISPoint from, GISPoint to);
    GISRoute getRoute(double fromLat, double fromLon, double toLat, double toLon);
}
