package com.miremex.engine;

import com.miremex.engine.presentation.ShapeGISMap;

/**
 * Extended API interface for GIS environment.
 *
 * To avoid confusions, please use this properties introducing new methods and try preserving the structure of this interface.
 */
public interface ExtEnvironmentGIS extends ExtEnvironmentInteractive, ExtEnvironmentWithMetrics, ExtWithSpaceType {

    void setupSpace( ShapeGISMap gisMap );

    /**
     * Obsolete method.
     */
    @Deprecated
    ShapeGISMap getGISMap();

    /**
     * Redeclared from ExtEnvironmentWithMetrics. Unlike the other space types, this one does not
     * extend ExtEnvironmentWithLayout, so it has no layout methods.
     */
    @Override void setNetworkAllInRange( double maxDistance );

    /**
     * @return the maximum distance between two directly connected agents
     */
    @Override double getNetworkConnectionRange();
}
