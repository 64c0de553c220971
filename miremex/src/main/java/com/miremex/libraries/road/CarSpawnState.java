/*
 * Holds everything needed to place one waiting car into a road network, and none of it changes
 * after construction. Two package-level constructors choose the kind of entry. One places the car
 * on a road, with a direction, candidate lane nodes and a start speed. The other places it in a
 * parking lot, with the lot and its graph node. Both pass to one private constructor that sets
 * every field. The fields of the other kind of entry are left null, and a parking-lot entry gets a
 * start speed of zero.
 */
package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.Road;
import com.miremex.libraries.road.RoadTrafficLibraryConstants.CarRoadDirection;
import java.io.Serializable;
import java.util.List;

/**
 * A car that a CarEnter block waits to put into the road network: its sizes and speeds and the
 * lanes or the parking lot where it may appear.
 */
class CarSpawnState implements Serializable {
    private final Agent agent;
    private final double length;
    private final double preferredSpeed;
    private final double maxAcceleration;
    private final double maxDeceleration;
    private final double initialSpeed;
    private final Road road;
    private final CarRoadDirection direction;
    /**
     * These are the lane nodes of the road graph where the car may appear. The list is null for a
     * parking-lot entry.
     */
    private final List<Graph<LaneNode, LaneSegment>.Node> lanes;
    private final ParkingLot parkingLot;
    /**
     * This is the lot's node in the road graph and goes with parkingLot. Both are null for a road
     * entry.
     */
    private final ParkingLotNode parkingLotNode;
    private final CarEnter<?> enter;
    private final RoadNetworkDescriptor descriptor;
    private static final long serialVersionUID = 1L;

    CarSpawnState(Agent agent, double length, double preferredSpeed, double maxAcceleration, double maxDeceleration,
            double initialSpeed, Road road, CarRoadDirection direction, List<Graph<LaneNode, LaneSegment>.Node> lanes,
            CarEnter<?> enter, RoadNetworkDescriptor descriptor) {
        // For a road entry the parking lot and its node are passed as null.
        this(agent, length, preferredSpeed, maxAcceleration, maxDeceleration, initialSpeed, road, direction, lanes, null, null, enter, descriptor);
    }

    CarSpawnState(Agent agent, double length, double preferredSpeed, double maxAcceleration, double maxDeceleration,
            ParkingLot parkingLot, ParkingLotNode parkingLotNode, CarEnter<?> enter, RoadNetworkDescriptor descriptor) {
        // A car entering from a parking lot starts standing, so the initial speed is 0. The road,
        // direction and lane list are null.
        this(agent, length, preferredSpeed, maxAcceleration, maxDeceleration, 0, null, null, null, parkingLot, parkingLotNode, enter, descriptor);
    }

    /**
     * Every field is final, so a spawn state cannot be changed once built, and each getter returns
     * its field as stored.
     */
    private CarSpawnState(Agent agent, double length, double preferredSpeed, double maxAcceleration, double maxDeceleration,
            double initialSpeed, Road road, CarRoadDirection direction, List<Graph<LaneNode, LaneSegment>.Node> lanes,
            ParkingLot parkingLot, ParkingLotNode parkingLotNode, CarEnter<?> enter, RoadNetworkDescriptor descriptor) {
        this.agent = agent;
        this.length = length;
        this.preferredSpeed = preferredSpeed;
        this.maxAcceleration = maxAcceleration;
        this.maxDeceleration = maxDeceleration;
        this.initialSpeed = initialSpeed;
        this.road = road;
        this.direction = direction;
        this.lanes = lanes;
        this.parkingLot = parkingLot;
        this.parkingLotNode = parkingLotNode;
        this.enter = enter;
        this.descriptor = descriptor;
    }

    Agent getAgent() { return agent; }
    double getLength() { return length; }
    double getPreferredSpeed() { return preferredSpeed; }
    double getMaxAcceleration() { return maxAcceleration; }
    double getMaxDeceleration() { return maxDeceleration; }
    double getInitialSpeed() { return initialSpeed; }
    Road getRoad() { return road; }
    List<Graph<LaneNode, LaneSegment>.Node> getLanes() { return lanes; }
    ParkingLot getParkingLot() { return parkingLot; }
    ParkingLotNode getParkingLotNode() { return parkingLotNode; }
    CarEnter getEnter() { return enter; }
    RoadNetworkDescriptor getDescriptor() { return descriptor; }
}
