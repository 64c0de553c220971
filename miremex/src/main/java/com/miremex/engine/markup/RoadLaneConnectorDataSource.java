/*
 * Operations a connector delegates its traffic statistics to.
 */
package com.miremex.engine.markup;

public interface RoadLaneConnectorDataSource {

    int traffic();

    int countCars();

    void resetStats();
}
