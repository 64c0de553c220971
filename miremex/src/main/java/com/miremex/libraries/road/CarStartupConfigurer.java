package com.miremex.libraries.road;

import com.miremex.engine.Agent;

/**
 * The startup step of the road networks of a model: each road network descriptor builds its lane
 * and road graphs from the network's roads before the first car comes.
 */
enum CarStartupConfigurer {
    DEFAULT;

    void configure(CarStartupConf conf, Agent anyRoadCar) {
        for (RoadNetworkDescriptor<?> descriptor : conf.roadNetworkDescriptors.values()) {
            descriptor.getGraph();
        }
    }
}
