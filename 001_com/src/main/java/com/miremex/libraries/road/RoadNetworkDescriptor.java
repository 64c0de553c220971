package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.AbstractRoadSidePart;
import com.miremex.engine.markup.BusStop;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.RoadConnectionPoint;
import com.miremex.engine.markup.RoadNetwork;
import com.miremex.engine.markup.StopLine;
import com.miremex.engine.markup.TrafficLight;
import com.miremex.engine.markup.TrafficLightSignal;
import com.miremex.libraries.road.RoadTrafficLibraryConstants.CarRoadDestination;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The traffic of one road network: its lane graph (a node for each lane end, an arc for each
 * lane), its logical graph (a node for the start and the end of each road direction, an arc for
 * driving along it and for stepping onto the road joined at its end), and the cars in it. While
 * cars drive it moves them every {@link #STEP} seconds: each car accelerates towards its
 * preferred speed and brakes so that it can stop behind the car ahead and before a stop line
 * that shows red.
 */
public class RoadNetworkDescriptor<T extends Agent> extends CarBlock_xjal {
    /** Time step of the car movement, seconds. */
    static final double STEP = 0.1;
    /** Distance a car keeps to the car ahead when both stand, metres. */
    static final double MIN_GAP = 1.0;
    /** Distances closer than this, in pixels, count as equal. */
    private static final double EPSILON = 1e-6;

    RoadNetwork roadNetwork;
    private transient Graph<LaneNode, LaneSegment> graph;
    private transient Graph<LogicalRoadNode, NetworkArc> logicalGraph;
    private transient Map<RoadConnectionPoint, LaneNode> laneNodes;
    private transient Map<Lane, List<LaneSegment>> lanes;
    private transient Map<Lane, Graph<LogicalRoadNode, NetworkArc>.Node[]> logicalNodes;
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
     * A car that stands in a parking lot drives off: it goes onto the roadside lane next to the
     * parking lot, behind the cars that are farther along there.
     */
    void leaveParkingLot(Car_xjal car) {
        RoadGraphNode node = findParkingLotNode(car.getParkingLot());
        LaneSegment lane = lanes.get(node.getLane()).get(0);
        int i = 0;
        while (i < lane.cars.size() && lane.cars.get(i).offset >= node.getLaneOffset()) {
            i++;
        }
        lane.cars.add(i, car);
        car.lane = lane;
        car.offset = node.getLaneOffset();
        car.setParkingLot(null);
        startSteps();
    }

    void removeCar(Car_xjal car) {
        cars.remove(car.agent);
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
            int laneIndex = car.lane.laneIndex;
            for (Graph<LogicalRoadNode, NetworkArc>.Node n : found.vertices) {
                if (n.getValue().incoming) {
                    List<LaneSegment> l = lanes.get(n.getValue().lane);
                    LaneSegment next = l.get(car.laneIndexOn(l.size()));
                    path.add(next);
                    laneIndex = next.laneIndex;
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
                car.lane.cars.add(car);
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
     * behind the nearest obstacle ahead (the rear of a car, a red or yellow stop line).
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
            for (StopLine<?> sl : l.lane.road.getStopLines()) {
                if (sl.isOnForwardSide() != l.lane.forward || l.laneIndex < sl.getLaneIndexFrom() || l.laneIndex > sl.getLaneIndexTo()) {
                    continue;
                }
                double at = toLane + toMeters(l.lane.forward ? sl.getOffset() : l.length - sl.getOffset());
                boolean stop = sl.getSignal() == TrafficLightSignal.SIGNAL_RED
                        || sl.getSignal() == TrafficLightSignal.SIGNAL_YELLOW && at >= v * v / (2 * b);
                if (stop && at >= -1e-9 && at < gap) {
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
}
