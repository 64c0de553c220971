package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.AbstractRoadSidePart;
import com.miremex.engine.markup.BusStop;
import com.miremex.engine.markup.Intersection;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.ParkingLotDataSource;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.RoadBasicDataSource;
import com.miremex.engine.markup.RoadConnectionPoint;
import com.miremex.engine.markup.RoadDataSource;
import com.miremex.engine.markup.RoadLaneConnectorDataSource;
import com.miremex.engine.markup.RoadLanesConnector;
import com.miremex.engine.markup.RoadNetwork;
import com.miremex.engine.markup.StopLine;
import com.miremex.engine.markup.TrafficLight;
import com.miremex.engine.markup.TrafficLightSignal;
import com.miremex.libraries.road.RoadTrafficLibraryConstants.CarParkingLotDestination;
import com.miremex.libraries.road.RoadTrafficLibraryConstants.CarRoadDestination;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

/**
 * The traffic of one road network: its lane graph (a node for each lane end, an arc for each
 * lane), its logical graph (a node for the start and the end of each road direction and for the
 * way through an intersection from one road direction to another, an arc for driving along a road
 * direction, for stepping onto the road joined at its end or into an intersection, and for
 * crossing an intersection by its lane connectors), and the cars in it. While cars drive it moves
 * them every {@link #STEP} seconds: each car accelerates towards its preferred speed and brakes
 * so that it can stop behind the car ahead, before a stop line or lane connector that shows red
 * and at the end of its lane while it still has to change to the lane its connector starts from.
 * A car changes to the next lane towards the lane its next connector starts from, or else towards
 * its preferred lane within its lane selection policy, where the cars there leave room. The roads,
 * intersections and lane connectors of the network get their statistics from it.
 */
public class RoadNetworkDescriptor<T extends Agent> extends CarBlock_xjal {
    /** Time step of the car movement, seconds. */
    static final double STEP = 0.1;
    /** Distance a car keeps to the car ahead when both stand, metres. */
    static final double MIN_GAP = 1.0;
    /** Distances closer than this, in pixels, count as equal. */
    private static final double EPSILON = 1e-6;
    /** Time a car takes to change to the next lane, seconds; it changes no lane again meanwhile. */
    static final double LANE_CHANGE_TIME = 2.0;

    RoadNetwork roadNetwork;
    private transient Graph<LaneNode, LaneSegment> graph;
    private transient Graph<LogicalRoadNode, NetworkArc> logicalGraph;
    private transient Map<RoadConnectionPoint, LaneNode> laneNodes;
    private transient Map<Lane, List<LaneSegment>> lanes;
    private transient Map<Lane, Graph<LogicalRoadNode, NetworkArc>.Node[]> logicalNodes;
    /** The lanes through each intersection, and those of each way through one. */
    private transient Map<Intersection, List<LaneSegment>> intersectionLanes;
    private transient Map<LogicalRoadNode, List<LaneSegment>> crossings;
    private final Map<RoadLanesConnector, ConnectorStats> connectorStats = new LinkedHashMap<>();
    private final Map<ParkingLot, ParkingSpaces> parkingSpaces = new LinkedHashMap<>();
    private final Map<Agent, Car_xjal> cars = new LinkedHashMap<>();
    private final Set<CarSpawnState> waiting = new LinkedHashSet<>();
    private transient DynamicEvent step;
    private static final long serialVersionUID = 1L;

    public RoadNetworkDescriptor() {
    }

    void initOwnerState() {
    }

    /**
     * Besides registering, the descriptor puts one traffic light controller into the blocks'
     * population for each traffic light of its network; each switches its light phase by phase.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        for (TrafficLight<?> light : roadNetwork.getTrafficLights()) {
            CarStartupConf.initPopulation(new CarTrafficLight_xjal(this, light, true, NumberComparisons.DEFAULT), this);
        }
        for (Road road : roadNetwork.getRoads()) {
            road.setDataSource(new RoadStats(road));
        }
        for (Intersection x : roadNetwork.getIntersections()) {
            x.setDataSource(new CrossingStats(x));
            for (RoadLanesConnector c : x.getLanesConnectors()) {
                ConnectorStats stats = new ConnectorStats(x, c);
                connectorStats.put(c, stats);
                c.setDataSource(stats);
            }
        }
        for (ParkingLot lot : roadNetwork.getParkingLots()) {
            ParkingSpaces spaces = new ParkingSpaces(lot);
            parkingSpaces.put(lot, spaces);
            lot.setDataSource(spaces);
        }
    }

    RoadNetwork getRoadNetwork() {
        return roadNetwork;
    }

    double toMeters(double pixels) {
        return roadNetwork.getOwner().toLengthUnits(pixels, LengthUnits.METER);
    }

    double toPixels(double meters) {
        return roadNetwork.getOwner().toPixels(meters, LengthUnits.METER);
    }

    double convertLength(double meters, LengthUnits units) {
        return LengthUnits.METER.convertTo(meters, units);
    }

    Graph<LaneNode, LaneSegment> getGraph() {
        if (graph == null) {
            build();
        }
        return graph;
    }

    LaneNode getNodeValue(RoadConnectionPoint cp) {
        getGraph();
        return laneNodes.get(cp);
    }

    @SuppressWarnings("unchecked")
    private void build() {
        graph = new Graph<>();
        logicalGraph = new Graph<>();
        laneNodes = new LinkedHashMap<>();
        lanes = new LinkedHashMap<>();
        logicalNodes = new LinkedHashMap<>();
        intersectionLanes = new LinkedHashMap<>();
        crossings = new LinkedHashMap<>();
        for (Road road : roadNetwork.getRoads()) {
            for (boolean forward : new boolean[] { true, false }) {
                Lane lane = new Lane(road, forward);
                int n = lane.getLaneCount();
                if (n == 0) {
                    continue;
                }
                List<LaneSegment> segments = new ArrayList<>();
                List<LaneNode> in = new ArrayList<>(), out = new ArrayList<>();
                List<ArcId> variants = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    LaneSegment s = new LaneSegment(lane, i, forward ? road.getForwardLaneMarkupSegments(i) : road.getBackwardLaneMarkupSegments(i));
                    segments.add(s);
                    LaneNode a = new LaneNode(forward ? road.getForwardIncomingConnectionPoint(i) : road.getBackwardIncomingConnectionPoint(i), lane, i, 0);
                    LaneNode b = new LaneNode(forward ? road.getForwardOutgoingConnectionPoint(i) : road.getBackwardOutgoingConnectionPoint(i), lane, i, s.length);
                    laneNodes.put(a.getConnectionPoint(), a);
                    laneNodes.put(b.getConnectionPoint(), b);
                    graph.addNode(a);
                    graph.addNode(b);
                    graph.addArc(s, a, b);
                    in.add(a);
                    out.add(b);
                    List<LineSegment> pieces = new ArrayList<>();
                    s.segments.forEach(m -> pieces.add(new LineSegment(m)));
                    variants.add(new ArcId(s, pieces));
                }
                lanes.put(lane, segments);
                LogicalRoadNode start = new LogicalRoadNode(lane, true, in), end = new LogicalRoadNode(lane, false, out);
                logicalNodes.put(lane, new Graph.Node[] { logicalGraph.addNode(start), logicalGraph.addNode(end) });
                logicalGraph.addArc(new NetworkArc(variants, segments.get(0).length), start, end);
            }
        }
        // a road's end joined to another road's start: the cars step from the one to the other
        for (Map.Entry<Lane, Graph<LogicalRoadNode, NetworkArc>.Node[]> e : logicalNodes.entrySet()) {
            Set<Lane> joined = new HashSet<>();
            for (LaneNode out : e.getValue()[1].getValue().getLaneNodes()) {
                RoadConnectionPoint other = out.getConnectionPoint().getConnectedPoint();
                LaneNode next = other == null ? null : laneNodes.get(other);
                if (next != null && next.getConnectionPoint().isIncoming() && joined.add(next.getLane())) {
                    logicalGraph.addArc(new NetworkArc(new ArrayList<>(), 0), e.getValue()[1].getValue(), logicalNodes.get(next.getLane())[0].getValue());
                }
            }
        }
        for (Intersection x : roadNetwork.getIntersections()) {
            buildIntersection(x);
        }
    }

    /**
     * The lanes through an intersection, one a lane connector along its guideline (its guidelines
     * stand in the order of its connectors), and a logical node for each pair of road directions
     * that connectors join: a car steps into it from the end of the one and crosses by one of the
     * connectors to the start of the other.
     */
    @SuppressWarnings("unchecked")
    private void buildIntersection(Intersection x) {
        List<RoadLanesConnector> connectors = x.getLanesConnectors();
        Map<Pair<Lane, Lane>, LogicalRoadNode> ways = new LinkedHashMap<>();
        List<LaneSegment> all = new ArrayList<>();
        int k = 0;
        for (Map.Entry<Pair<RoadConnectionPoint, RoadConnectionPoint>, List<MarkupSegment>> g : x.getGuidelines().entrySet()) {
            LaneNode from = laneNodes.get(g.getKey().getFirst().getConnectedPoint()), to = laneNodes.get(g.getKey().getSecond().getConnectedPoint());
            LaneSegment s = new LaneSegment(from.getLane(), from.getLaneIndex(), g.getValue());
            s.intersection = x;
            s.connector = k < connectors.size() ? connectors.get(k++) : null;
            s.next = lanes.get(to.getLane()).get(to.getLaneIndex());
            all.add(s);
            Pair<Lane, Lane> key = new Pair<>(from.getLane(), to.getLane());
            LogicalRoadNode way = ways.get(key);
            if (way == null) {
                way = new LogicalRoadNode(from.getLane(), false, new ArrayList<>());
                ways.put(key, way);
                crossings.put(way, new ArrayList<>());
                logicalGraph.addNode(way);
                logicalGraph.addArc(new NetworkArc(new ArrayList<>(), 0), logicalNodes.get(from.getLane())[1].getValue(), way);
            }
            way.getLaneNodes().add(new LaneNode(g.getKey().getFirst(), from.getLane(), from.getLaneIndex(), 0));
            crossings.get(way).add(s);
        }
        for (Map.Entry<Pair<Lane, Lane>, LogicalRoadNode> w : ways.entrySet()) {
            List<ArcId> variants = new ArrayList<>();
            double length = 0;
            for (LaneSegment s : crossings.get(w.getValue())) {
                List<LineSegment> pieces = new ArrayList<>();
                s.segments.forEach(m -> pieces.add(new LineSegment(m)));
                variants.add(new ArcId(s, pieces));
                length += s.length / crossings.get(w.getValue()).size();
            }
            logicalGraph.addArc(new NetworkArc(variants, length), w.getValue(), logicalNodes.get(w.getKey().getSecond())[0].getValue());
        }
        intersectionLanes.put(x, all);
    }

    /** The node at the end of the lanes of a road in the given direction, or null. */
    RoadDestinationNode findRoadNode(Pair<Road, CarRoadDestination> roadAndEnd) {
        Lane lane = new Lane(roadAndEnd.getFirst(), roadAndEnd.getSecond() == CarRoadDestination.END_OF_FORWARD_LANE);
        getGraph();
        List<LaneSegment> l = lanes.get(lane);
        return l == null ? null : new RoadDestinationNode(lane, l.get(0).length, null);
    }

    StopLineNode findStopLineNode(StopLine<?> stopLine) {
        return (StopLineNode) sideNode(stopLine, StopLineNode.class);
    }

    RoadGraphNode findParkingLotNode(ParkingLot parkingLot) {
        return sideNode(parkingLot, ParkingLotNode.class);
    }

    RoadGraphNode getParkingLotNode(ParkingLot parkingLot) {
        return findParkingLotNode(parkingLot);
    }

    RoadGraphNode findBusStopNode(BusStop busStop) {
        return sideNode(busStop, BusStopNode.class);
    }

    /**
     * The node of a stop line, parking lot or bus stop on a road of this network: on the lanes of
     * its side, at its offset (a stop line) or its centre.
     */
    private RoadGraphNode sideNode(AbstractRoadSidePart part, Class<? extends RoadGraphNode> type) {
        if (part == null || part.getRoad() == null || part.getRoadNetwork() != roadNetwork) {
            return null;
        }
        getGraph();
        Lane lane = new Lane(part.getRoad(), part.isOnForwardSide());
        List<LaneSegment> l = lanes.get(lane);
        if (l == null) {
            return null;
        }
        double along = part.getOffset() + (type == StopLineNode.class ? 0 : (lane.forward ? 1 : -1) * part.getLength() / 2);
        double offset = lane.forward ? along : l.get(0).length - along;
        if (type == StopLineNode.class) {
            return new StopLineNode(lane, offset, part);
        }
        return type == ParkingLotNode.class ? new ParkingLotNode(lane, offset, part) : new BusStopNode(lane, offset, part);
    }

    void registerCar(CarSpawnState state) {
        waiting.add(state);
    }

    void unregisterCar(CarSpawnState state) {
        waiting.remove(state);
    }

    /**
     * Puts the car at the start of the lane that begins at the node, if the last car there has
     * left room for it.
     */
    boolean assignCar(CarSpawnState state, Graph<LaneNode, LaneSegment>.Node node) {
        LaneSegment lane = node.getFirstArcOut().getValue();
        Car_xjal last = lane.lastCar();
        if (last != null && toMeters(last.offset) - last.getLength() < MIN_GAP) {
            return false;
        }
        Car_xjal car = new Car_xjal(state.getAgent(), this, state.getLength(), lane, 0);
        lane.cars.add(car);
        cars.put(state.getAgent(), car);
        startSteps();
        return true;
    }

    Car_xjal getCar(Agent agent) {
        Car_xjal car = cars.get(agent);
        if (car == null && agent != null) {
            // a car put into a parking lot
            car = new Car_xjal(agent, this, 0, null, 0);
            cars.put(agent, car);
        }
        return car;
    }

    /**
     * Keeps a space of the car's destination parking lot for it, as the destination chooses it.
     *
     * @return the index of the space, -1 where that space or every space is taken
     */
    int reserveSpace(Agent agent, ParkingLotDestination destination) {
        return parkingSpaces.get((ParkingLot) destination.node.getSidePart()).reserve(agent, destination.spaceChoice, destination.spaceIndex);
    }

    /** The car that has reached its parking lot leaves its lane for the space kept for it. */
    void park(Car_xjal car, ParkingLot lot) {
        car.lane.cars.remove(car);
        car.lane = null;
        car.setParkingLot(lot);
        releaseWaiting();
    }

    /**
     * A car that stands in a parking lot drives off: it goes onto the roadside lane next to the
     * parking lot, behind the cars that are farther along there, and its space is free.
     */
    void leaveParkingLot(Car_xjal car) {
        parkingSpaces.get(car.getParkingLot()).free(car.agent);
        RoadGraphNode node = findParkingLotNode(car.getParkingLot());
        LaneSegment lane = lanes.get(node.getLane()).get(0);
        car.lane = lane;
        car.offset = node.getLaneOffset();
        lane.add(car);
        car.setParkingLot(null);
        startSteps();
    }

    void removeCar(Car_xjal car) {
        cars.remove(car.agent);
        parkingSpaces.values().forEach(spaces -> spaces.free(car.agent));
        if (car.lane != null) {
            car.lane.cars.remove(car);
        }
        releaseWaiting();
    }

    /**
     * The way from the car to the destination: the lanes after the current one go into path, and
     * the route over the roads is returned; null where no way leads there.
     */
    @SuppressWarnings("unchecked")
    Route findRoute(Car_xjal car, RouteDestination destination, Road[] includeRoads, Road[] avoidRoads, List<LaneSegment> path) {
        getGraph();
        Lane from = car.lane.lane, to = destination.getLane();
        List<Graph<LogicalRoadNode, NetworkArc>.Node> nodes = new ArrayList<>();
        List<Graph<LogicalRoadNode, NetworkArc>.Arc> arcs = new ArrayList<>();
        nodes.add(logicalNodes.get(from)[0]);
        boolean sameLane = from.equals(to) && destination.getLaneOffset() >= car.offset && includeRoads.length == 0;
        if (!sameLane) {
            Set<Graph<LogicalRoadNode, NetworkArc>.Node> noEntry = new HashSet<>();
            for (Road r : avoidRoads) {
                for (boolean f : new boolean[] { true, false }) {
                    Graph<LogicalRoadNode, NetworkArc>.Node[] n = logicalNodes.get(new Lane(r, f));
                    if (n != null) {
                        noEntry.add(n[0]);
                    }
                }
            }
            List<Set<Graph<LogicalRoadNode, NetworkArc>.Node>> vias = new ArrayList<>();
            for (Road r : includeRoads) {
                Set<Graph<LogicalRoadNode, NetworkArc>.Node> via = new HashSet<>();
                for (boolean f : new boolean[] { true, false }) {
                    Graph<LogicalRoadNode, NetworkArc>.Node[] n = logicalNodes.get(new Lane(r, f));
                    if (n != null) {
                        via.add(n[1]);
                    }
                }
                vias.add(via);
            }
            GraphRouteFinder<Graph<LogicalRoadNode, NetworkArc>.Node, Graph<LogicalRoadNode, NetworkArc>.Arc> finder = new GraphRouteFinder<>(
                    n -> n.getArcsOut(), a -> a.getValue().length, a -> a.getDest());
            GraphRouteFinder.Route<Graph<LogicalRoadNode, NetworkArc>.Node, Graph<LogicalRoadNode, NetworkArc>.Arc> found = finder.findRoute(
                    Arrays.asList(logicalNodes.get(from)[1]), Arrays.asList(logicalNodes.get(to)[0]), vias, noEntry, null);
            if (found == null) {
                return null;
            }
            arcs.add(logicalNodes.get(from)[0].getFirstArcOut());
            nodes.addAll(found.vertices);
            arcs.addAll(found.edges);
            // through an intersection the car takes the connector that starts nearest to its lane,
            // and the lane that connector leads to
            int laneIndex = car.lane.laneIndex;
            LaneSegment crossing = null;
            for (Graph<LogicalRoadNode, NetworkArc>.Node n : found.vertices) {
                List<LaneSegment> through = crossings.get(n.getValue());
                if (through != null) {
                    crossing = through.get(0);
                    for (LaneSegment s : through) {
                        if (Math.abs(s.laneIndex - laneIndex) < Math.abs(crossing.laneIndex - laneIndex)) {
                            crossing = s;
                        }
                    }
                    path.add(crossing);
                } else if (n.getValue().incoming) {
                    List<LaneSegment> l = lanes.get(n.getValue().lane);
                    LaneSegment next = crossing != null ? crossing.next : l.get(car.laneIndexOn(l.size()));
                    path.add(next);
                    laneIndex = next.laneIndex;
                    crossing = null;
                }
            }
        }
        nodes.add(logicalNodes.get(to)[1]);
        arcs.add(logicalNodes.get(to)[0].getFirstArcOut());
        StopLineNode stopLine = destination instanceof StopLineNode ? (StopLineNode) destination : null;
        RoadGraphNode side = destination instanceof ParkingLotDestination ? ((ParkingLotDestination) destination).node
                : destination instanceof BusStopDestination ? ((BusStopDestination) destination).node : null;
        return new Route(this, new RouteRequest(new RouteRequest.Path(nodes, arcs), to, stopLine, side), null);
    }

    /** Runs the action after the given number of seconds. */
    void later(double delay, Runnable action) {
        new DynamicEvent(this, delay, TimeUnits.SECOND, false) {
            private static final long serialVersionUID = 1L;

            @Override
            public void execute() {
                super.execute();
                action.run();
            }
        };
    }

    private void startSteps() {
        if (step == null) {
            step = new DynamicEvent(this, STEP, TimeUnits.SECOND, false) {
                private static final long serialVersionUID = 1L;

                @Override
                public void execute() {
                    super.execute();
                    step = null;
                    moveCars();
                    if (!cars.isEmpty()) {
                        startSteps();
                    }
                }
            };
        }
    }

    /**
     * One step of all cars: first each car's new speed is found from the positions at the step's
     * start, then all cars move.
     */
    void moveCars() {
        for (Car_xjal car : new ArrayList<>(cars.values())) {
            if (car.lane != null && car.lane.intersection == null && car.isMovingToDestination() && !car.isChangingLane()) {
                int wanted = wantedLane(car);
                if (wanted != car.lane.laneIndex) {
                    changeLane(car, lanes.get(car.lane.lane).get(car.lane.laneIndex + (wanted > car.lane.laneIndex ? 1 : -1)));
                }
            }
        }
        List<Car_xjal> moving = new ArrayList<>();
        List<double[]> moves = new ArrayList<>();
        for (Car_xjal car : cars.values()) {
            if (car.lane != null && car.isMovingToDestination()) {
                moving.add(car);
                moves.add(nextMove(car));
            }
        }
        for (int i = 0; i < moving.size(); i++) {
            Car_xjal car = moving.get(i);
            double v = moves.get(i)[0], dist = moves.get(i)[1];
            double target = car.destinationOffsetOnLane();
            if (target >= 0 && car.offset + toPixels(dist) >= target - EPSILON) {
                // the front has reached the destination in the step that ends now
                arrive(car, target, v, 0);
                continue;
            }
            car.acceleration = (v - car.speed) / STEP;
            car.speed = v;
            car.addDistance(dist);
            double from = car.offset;
            car.offset += toPixels(dist);
            passStopLines(car, from);
            while (car.offset > car.lane.length && !car.path.isEmpty()) {
                car.offset -= car.lane.length;
                car.lane.cars.remove(car);
                car.lane = car.path.remove(0);
                car.lane.add(car);
                if (car.lane.connector != null) {
                    connectorStats.get(car.lane.connector).entered++;
                }
                passStopLines(car, 0);
            }
            CarExtensionLookup.getExtension(car.agent).updatePosition();
            target = car.destinationOffsetOnLane();
            if (target >= 0 && v > 0 && car.offset + toPixels(v * STEP) >= target - EPSILON) {
                // at its speed the front reaches the destination before the next step
                arrive(car, target, v, toMeters(target - car.offset) / v);
            }
        }
        releaseWaiting();
    }

    /**
     * The lane index the car wants on its road: the lane its next connector starts from, or else
     * its preferred lane within its lane selection policy.
     */
    private int wantedLane(Car_xjal car) {
        LaneSegment next = car.path.isEmpty() ? null : car.path.get(0);
        if (next != null && next.intersection != null) {
            return next.laneIndex;
        }
        return car.laneIndexOn(lanes.get(car.lane.lane).size());
    }

    /**
     * The car moves to the same place of the next lane if it keeps its gap to the car ahead there
     * and the car behind there can still brake to keep its gap to it.
     */
    private void changeLane(Car_xjal car, LaneSegment target) {
        double offset = car.offset * target.length / car.lane.length;
        int i = 0;
        while (i < target.cars.size() && target.cars.get(i).offset >= offset) {
            i++;
        }
        Car_xjal ahead = i > 0 ? target.cars.get(i - 1) : null, behind = i < target.cars.size() ? target.cars.get(i) : null;
        if (ahead != null && toMeters(ahead.offset - offset) - ahead.getLength() < MIN_GAP) {
            return;
        }
        if (behind != null) {
            double braking = Math.max(0, behind.speed * behind.speed - car.speed * car.speed) / (2 * Math.max(behind.getMaxDeceleration(), 1e-6));
            if (toMeters(offset - behind.offset) - car.getLength() < MIN_GAP + braking) {
                return;
            }
        }
        car.lane.cars.remove(car);
        car.lane = target;
        car.offset = offset;
        target.cars.add(i, car);
        car.laneChangeEnd = car.agent.time(TimeUnits.SECOND) + LANE_CHANGE_TIME;
    }

    /** The car's front is at the destination after the given time, in seconds. */
    private void arrive(Car_xjal car, double target, double speed, double delay) {
        car.arriving = true;
        car.addDistance(toMeters(target - car.offset));
        car.offset = target;
        car.speed = speed;
        later(delay, car::arrive);
    }

    /**
     * Tells each stop line of the car's lane that its front passed since the given offset; a line
     * where the front stood still at the step's start counts as passed in this step.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void passStopLines(Car_xjal car, double from) {
        LaneSegment l = car.lane;
        if (l.intersection != null) {
            return;
        }
        for (StopLine sl : l.lane.road.getStopLines()) {
            double at = l.lane.forward ? sl.getOffset() : l.length - sl.getOffset();
            if (sl.isOnForwardSide() == l.lane.forward && l.laneIndex >= sl.getLaneIndexFrom() && l.laneIndex <= sl.getLaneIndexTo()
                    && at >= from - EPSILON && at < car.offset - EPSILON) {
                sl.onCarPassed(car.agent, l.laneIndex);
            }
        }
    }

    /**
     * The car's speed at the end of the step and the distance it goes in it, metres: towards its
     * preferred speed within its acceleration and deceleration, but no faster than lets it stop
     * behind the nearest obstacle ahead (the rear of a car, a red or yellow stop line or lane
     * connector, the end of its lane while its next connector starts from another lane).
     */
    private double[] nextMove(Car_xjal car) {
        double v = car.speed, a = car.getMaxAcceleration(), b = Math.max(car.getMaxDeceleration(), 1e-6);
        double pref = car.getPreferredSpeed();
        double free = v < pref ? Math.min(pref, v + a * STEP) : Math.max(pref, v - b * STEP);
        double gap = Double.MAX_VALUE, leaderSpeed = 0;
        // the car ahead on this lane, or the last one on the next lane
        double ahead = 0;
        LaneSegment lane = car.lane;
        Car_xjal leader = lane.carAhead(car);
        for (int i = -1; leader == null && i < car.path.size() - 1 && ahead < 500; i++) {
            ahead += toMeters(i < 0 ? lane.length - car.offset : car.path.get(i).length);
            leader = car.path.get(i + 1).lastCar();
        }
        if (leader != null) {
            double leaderRear = toMeters(leader.lane == lane ? leader.offset - car.offset : leader.offset) + (leader.lane == lane ? 0 : ahead) - leader.getLength();
            gap = leaderRear - MIN_GAP;
            leaderSpeed = leader.speed;
        }
        // stop lines showing red, or yellow where the car can still stop
        double toLane = -toMeters(car.offset);
        for (int i = -1; i < car.path.size() && toLane < 500; i++) {
            LaneSegment l = i < 0 ? lane : car.path.get(i);
            if (l.intersection != null) {
                boolean stop = i >= 0 && (l.connector != null && stops(l.connector.getSignal(), toLane, v, b) || i == 0 && l.laneIndex != lane.laneIndex);
                if (stop && toLane >= -1e-9 && toLane < gap) {
                    gap = toLane;
                    leaderSpeed = 0;
                }
                toLane += toMeters(l.length);
                continue;
            }
            for (StopLine<?> sl : l.lane.road.getStopLines()) {
                if (sl.isOnForwardSide() != l.lane.forward || l.laneIndex < sl.getLaneIndexFrom() || l.laneIndex > sl.getLaneIndexTo()) {
                    continue;
                }
                double at = toLane + toMeters(l.lane.forward ? sl.getOffset() : l.length - sl.getOffset());
                if (stops(sl.getSignal(), at, v, b) && at >= -1e-9 && at < gap) {
                    gap = at;
                    leaderSpeed = 0;
                }
            }
            toLane += toMeters(l.length);
        }
        double safe = gap == Double.MAX_VALUE ? free
                : -b * STEP + Math.sqrt(b * STEP * b * STEP + leaderSpeed * leaderSpeed + 2 * b * Math.max(0, gap));
        double nv = Math.max(0, Math.min(free, safe));
        double dist = (v + nv) / 2 * STEP;
        if (gap != Double.MAX_VALUE && dist > Math.max(0, gap)) {
            dist = Math.max(0, gap);
            nv = 0;
        }
        return new double[] { nv, dist };
    }

    /** Whether a car at the speed stops at a signal the distance ahead: at red, or at yellow where it can. */
    private static boolean stops(TrafficLightSignal signal, double at, double v, double b) {
        return signal == TrafficLightSignal.SIGNAL_RED || signal == TrafficLightSignal.SIGNAL_YELLOW && at >= v * v / (2 * b);
    }

    /** Lets the CarEnter blocks try again to put their waiting cars on the lanes. */
    private void releaseWaiting() {
        Set<CarEnter<?>> enters = new LinkedHashSet<>();
        waiting.forEach(s -> enters.add(s.getEnter()));
        enters.forEach(e -> e.hold.recalculateConditions());
    }

    void onClickCar(Agent car) {
    }

    void onCarError(Car_xjal car) {
    }

    void onCarRouteError(Car_xjal car) {
    }

    void onCarLaneError(Car_xjal car) {
    }

    /**
     * The cars on the lanes of one side of the road from the first to the last lane index, as the
     * road's markup asks for them; its side argument is true for the forward lanes, as the road
     * counts its lanes and its stop lines ask.
     */
    private List<Car_xjal> carsOn(Road road, boolean forward, int firstLane, int lastLane) {
        getGraph();
        List<Car_xjal> result = new ArrayList<>();
        List<LaneSegment> l = lanes.get(new Lane(road, forward));
        if (l != null) {
            for (LaneSegment s : l) {
                if (s.laneIndex >= firstLane && s.laneIndex <= lastLane) {
                    result.addAll(s.cars);
                }
            }
        }
        return result;
    }

    private static List<Agent> agents(List<Car_xjal> cars) {
        List<Agent> result = new ArrayList<>();
        cars.forEach(c -> result.add(c.agent));
        return result;
    }

    /**
     * A road's statistics: the cars on a side or lane; the stopped cars on some lanes behind a
     * place (a stop line's queue); the average speed of the cars from a place to the next stop
     * line or the road's end, 0 without cars. Places are offsets along the road in pixels.
     */
    private class RoadStats implements RoadDataSource {
        private final Road road;
        private static final long serialVersionUID = 1L;

        RoadStats(Road road) {
            this.road = road;
        }

        @Override
        public int nCars(boolean forward) {
            return carsOn(road, forward, 0, Integer.MAX_VALUE).size();
        }

        @Override
        public int nCars(boolean forward, int laneIndex) {
            return carsOn(road, forward, laneIndex, laneIndex).size();
        }

        @Override
        public List<Agent> getCars(boolean forward) {
            return agents(carsOn(road, forward, 0, Integer.MAX_VALUE));
        }

        @Override
        public int queueSize(boolean forward, int startLane, int endLane, double position) {
            int n = 0;
            for (Car_xjal c : carsOn(road, forward, startLane, endLane)) {
                if (c.speed < 1e-9 && laneOffset(c.lane, position) >= c.offset - EPSILON) {
                    n++;
                }
            }
            return n;
        }

        @Override
        public double averageSpeed(boolean forward, double position, SpeedUnits units) {
            double end = Double.MAX_VALUE;
            for (StopLine<?> sl : road.getStopLines()) {
                double at = forward ? sl.getOffset() : -sl.getOffset();
                if (sl.isOnForwardSide() == forward && at > (forward ? position : -position) + EPSILON) {
                    end = Math.min(end, at);
                }
            }
            double sum = 0;
            int n = 0;
            for (Car_xjal c : carsOn(road, forward, 0, Integer.MAX_VALUE)) {
                double at = forward ? c.getRoadOffset() : -c.getRoadOffset();
                if (toPixels(at) >= (forward ? position : -position) - EPSILON && toPixels(at) <= end + EPSILON) {
                    sum += c.speed;
                    n++;
                }
            }
            return n == 0 ? 0 : SpeedUnits.MPS.convertTo(sum / n, units);
        }

        private double laneOffset(LaneSegment lane, double position) {
            return lane.lane.forward ? position : lane.length - position;
        }
    }

    /**
     * The spaces of a parking lot: the car each is kept for, from the moment the car sets out for
     * it until it drives off; the lot's cars are those that stand in their space.
     */
    private class ParkingSpaces implements ParkingLotDataSource {
        private final ParkingLot lot;
        private final Agent[] kept;
        private static final long serialVersionUID = 1L;

        ParkingSpaces(ParkingLot lot) {
            this.lot = lot;
            kept = new Agent[lot.nSpaces()];
        }

        /**
         * Keeps the free space that the car reaches first (NEAREST) or last (FARTHEST) along the
         * lot, a random one, or the given one.
         *
         * @return the index of the space, -1 where none is free
         */
        int reserve(Agent agent, CarParkingLotDestination choice, int index) {
            int[] free = getFreeSpaceIndexes();
            if (choice != CarParkingLotDestination.SPECIFIED) {
                index = free.length == 0 ? -1 : choice == CarParkingLotDestination.RANDOM ? randomFreeSpaceIndex()
                        : free[(choice == CarParkingLotDestination.NEAREST) == lot.isOnForwardSide() ? 0 : free.length - 1];
            }
            if (index < 0 || kept[index] != null) {
                return -1;
            }
            kept[index] = agent;
            return index;
        }

        void free(Agent agent) {
            int index = getParkingSpaceIndex(agent);
            if (index >= 0) {
                kept[index] = null;
            }
        }

        @Override
        public int nFree() {
            return getFreeSpaceIndexes().length;
        }

        @Override
        public int randomFreeSpaceIndex() {
            int[] free = getFreeSpaceIndexes();
            return free.length == 0 ? -1 : free[uniform_discr(free.length - 1)];
        }

        @Override
        public int getParkingSpaceIndex(Agent elem) {
            return Arrays.asList(kept).indexOf(elem);
        }

        @Override
        public Agent getCarOnSpace(int spaceIndex) {
            Agent agent = kept[spaceIndex];
            return agent != null && cars.get(agent) != null && cars.get(agent).getParkingLot() == lot ? agent : null;
        }

        @Override
        public int[] getFreeSpaceIndexes() {
            return IntStream.range(0, kept.length).filter(i -> kept[i] == null).toArray();
        }

        @Override
        public int nCars() {
            return getCars().size();
        }

        @Override
        public List<Agent> getCars() {
            List<Agent> result = new ArrayList<>();
            IntStream.range(0, kept.length).mapToObj(this::getCarOnSpace).filter(a -> a != null).forEach(result::add);
            return result;
        }
    }

    /** An intersection's statistics: the cars crossing it now. */
    private class CrossingStats implements RoadBasicDataSource {
        private final Intersection intersection;
        private static final long serialVersionUID = 1L;

        CrossingStats(Intersection intersection) {
            this.intersection = intersection;
        }

        @Override
        public int nCars() {
            return getCars().size();
        }

        @Override
        public List<Agent> getCars() {
            getGraph();
            List<Car_xjal> result = new ArrayList<>();
            intersectionLanes.get(intersection).forEach(s -> result.addAll(s.cars));
            return agents(result);
        }
    }

    /**
     * A lane connector's statistics: the cars on it now ({@link #traffic()}) and the cars that
     * entered it since the last reset ({@link #countCars()}).
     */
    private class ConnectorStats implements RoadLaneConnectorDataSource, Serializable {
        private final Intersection intersection;
        private final RoadLanesConnector connector;
        int entered;
        private static final long serialVersionUID = 1L;

        ConnectorStats(Intersection intersection, RoadLanesConnector connector) {
            this.intersection = intersection;
            this.connector = connector;
        }

        @Override
        public int traffic() {
            getGraph();
            for (LaneSegment s : intersectionLanes.get(intersection)) {
                if (s.connector == connector) {
                    return s.cars.size();
                }
            }
            return 0;
        }

        @Override
        public int countCars() {
            return entered;
        }

        @Override
        public void resetStats() {
            entered = 0;
        }
    }
}
