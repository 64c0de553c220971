package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathConnector;
import com.miremex.engine.markup.PointNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Class which encapsulates the sequence of <code>IMovement</code> objects.
 * The main difference from <code>List<IMovement></code>is the fact that method <code>distance</code>
 * caches result for later reuse (until <code>RouteData</code> sequence is modified).
 *
 * @see IMovement
 */
public class RouteData implements Serializable, Iterable<IMovement> {
    private static final long serialVersionUID = 4802612672127854724L;

    // Sequence of movements on route
    private final List<IMovement> movements = new ArrayList<>();
    // Cached distance to avoid multiple unnecessary recalculations (in METERS).
    private double cachedDistance = Double.NaN;

    /**
     * This copies through add, which does not run updateNeighbors, so joint rotations are not
     * recomputed.
     */
    public RouteData(RouteData route) {
        add(route);
    }

    /**
     * Each movement goes through addMovement, so joint rotations are updated one by one in order.
     */
    public RouteData(IMovement... movements) {
        addMovements(movements);
    }

    /**
     * This is a bulk append without joint rotation updates.
     */
    public RouteData(Collection<? extends IMovement> route) {
        addMovements(route);
    }

    /**
     * Returns true if this <code>RouteData</code> object doesn't consist of any movement.
     * @return if sequence is empty
     */
    public boolean isEmpty() {
        return movements.isEmpty();
    }

    /**
     * Returns number of movements in this route.
     * @return movements size.
     */
    public int size() {
        return movements.size();
    }

    /**
     * Recalculate the distance.
     * @return This function returns distance of movement sequence in meters.
     * @see #distance(LengthUnits)
     */
    @MireMexInternalAPI
    public double recalculateDistance() {
        // The cache is reset only when this route's list changes, so a change inside a movement
        // needs this call to be seen.
        this.cachedDistance = Double.NaN;
        return distance(LengthUnits.METER);
    }

    /**
     * Returns movement with given index.
     * @param index index in sequence
     * @return the movement
     */
    public IMovement getMovement(int index) {
        return movements.get(index);
    }

    /**
     * Returns first movement in this route or <code>null</code> if route is empty.
     * @return first movement
     */
    public IMovement getFirstMovement() {
        return movements.isEmpty() ? null : movements.get(0);
    }

    /**
     * Returns last movement in this route or <code>null</code> if route is empty.
     * @return last movement
     */
    public IMovement getLastMovement() {
        return movements.isEmpty() ? null : movements.get(movements.size() - 1);
    }

    /**
     * Returns <b>unmodifiable list</b> of all movements in this route.
     */
    public List<IMovement> getMovements() {
        // This is a read-only view backed by the list, so it reflects later changes. All mutation
        // must go through this class so that the cached distance is reset.
        return Collections.unmodifiableList(movements);
    }

    /**
     * Appends a new movement to the end of this route.
     * This method is responsible for updating orientations at the joints between movements.
     * @param movement new movement
     */
    public void addMovement(IMovement movement) {
        // Read before the add so that it is the previous tail rather than the new movement; it is
        // null on an empty route.
        IMovement last = getLastMovement();
        movements.add(movement);
        updateNeighbors(movement, last, null);
        cachedDistance = Double.NaN;
    }

    /**
     * Inserts new movement at given index.<br>
     * This method is responsible for updating orientations at the joints between movements.
     * @param index new index
     * @param movement new movement
     */
    public void addMovement(int index, IMovement movement) {
        movements.add(index, movement);
        IMovement prev = null;
        // Neighbors are read after insertion, when index-1 and index+1 hold the movements on
        // either side.
        if (!isEmpty() && index - 1 >= 0) {
            prev = getMovement(index - 1);
        }
        IMovement next = null;
        if (index + 1 < size()) {
            next = getMovement(index + 1);
        }
        updateNeighbors(movement, prev, next);
        cachedDistance = Double.NaN;
    }

    /**
     * The new movement takes its orientation from both neighbors first. Then prev is refreshed
     * with the movement as its successor, and next with it as its predecessor. Movement types
     * other than port and plain are left unchanged.
     */
    private void updateNeighbors(IMovement movement, IMovement prev, IMovement next) {
        if (movement instanceof PortMovement) {
            updatePortPositions((PortMovement) movement, prev, next);
        } else if (movement instanceof PlainMovement) {
            updatePlainPositions((PlainMovement) movement, prev, next);
        }

        if (prev instanceof PortMovement) {
            updatePortPositions((PortMovement) prev, null, movement);
        } else if (prev instanceof PlainMovement) {
            updatePlainPositions((PlainMovement) prev, null, movement);
        }

        if (next instanceof PortMovement) {
            updatePortPositions((PortMovement) next, movement, null);
        } else if (next instanceof PlainMovement) {
            updatePlainPositions((PlainMovement) next, movement, null);
        }
    }


    private void updatePortPositions(PortMovement movement, IMovement prev, IMovement next) {
        IRouteLocation reuse = null;
        if (prev != null) {
            // Offsetting by prev's full length gives its end point, and so the incoming
            // orientation.
            double distance = prev.distance(LengthUnits.METER);
            reuse = prev.getLocationAtOffset(distance, LengthUnits.METER, reuse);
            Position pos = reuse.getPosition();
            // The rotation values are copied out before reuse is handed to next, which may
            // overwrite the same location object.
            movement.getSourcePosition().rotation = pos.rotation;
            movement.getSourcePosition().verticalRotation = pos.verticalRotation;
        }
        if (next != null) {
            Position pos = next.getLocationAtOffset(0.0, LengthUnits.METER, reuse).getPosition();
            movement.getTargetPosition().rotation = pos.rotation;
            movement.getTargetPosition().verticalRotation = pos.verticalRotation;
        }
    }

    /**
     * Movements with nonzero length keep their own direction. Only zero-length plain movements
     * borrow orientation, which getNormal then reads from source or target.
     */
    private void updatePlainPositions(PlainMovement movement, IMovement prev, IMovement next) {
        if (movement.distance(LengthUnits.METER) != 0) {
            return;
        }
        IRouteLocation reuse = null;
        // The predecessor wins; the successor is consulted only when there is no predecessor. This
        // matches getNormal, which prefers the source rotation over the target's.
        if (prev != null) {
            Position pos = prev.getLocationAtOffset(prev.distance(LengthUnits.METER), LengthUnits.METER, reuse).getPosition();
            movement.getSource().rotation = pos.rotation;
            movement.getSource().verticalRotation = pos.verticalRotation;
        } else if (next != null) {
            Position pos = next.getLocationAtOffset(0.0, LengthUnits.METER, reuse).getPosition();
            movement.getTarget().rotation = pos.rotation;
            movement.getTarget().verticalRotation = pos.verticalRotation;
        }
    }


    /**
     * Appends all specified movements to the end of this route.
     * This method is responsible for updating orientations at the joints between movements.
     * @param movements new movements
     */
    public void addMovements(IMovement... movements) {
        for(IMovement move: movements) {
            addMovement(move);
        }
    }


    /**
     * Appends all specified movements to the end of this route.
     * @param route the routeData
     */
    public void addMovements(Collection<? extends IMovement> route) {
        // Unlike addMovements(IMovement...), this performs no joint orientation updates.
        this.movements.addAll(route);
        cachedDistance = Double.NaN;
    }

    /**
     * Appends all movements of the given route to the end of this route.
     * @param route the routeData
     */
    public void add(RouteData route) {
        this.addMovements(route.getMovements());
    }

    /**
     * Returns the total distance of all movements of the route, expressed in lengthUnits.
     * The returned value is cached for later reuse (until sequence is modified).
     * @param lengthUnits Length units
     * @return distance in length units
     */
    public double distance(LengthUnits lengthUnits) {
        // NaN marks the cache as stale. The sum is always taken in meters and converted on return.
        // If any movement returns NaN, the sum stays NaN and is recomputed on each call.
        if (Double.isNaN(cachedDistance)) {
            cachedDistance = movements.stream().mapToDouble(m -> m.distance(LengthUnits.METER)).sum();
        }
        return LengthUnits.METER.convertTo(cachedDistance, lengthUnits);
    }

    /**
     * Returns true if any movement on this route contains given node.
     * @param node node
     * @return node in route
     */
    public boolean contains(INode<?, ?> node) {
        // Matches by identity against each movement's network element.
        return movements.stream()
                .filter(movement -> movement.getNetworkElement() == node)
                .findFirst()
                .isPresent();
    }

    /**
     * Returns true if any movement on this route contains given path.
     * @param path path
     * @return path in route
     */
    public boolean contains(IPath<?> path) {
        return movements.stream()
                .filter(movement -> movement.getNetworkElement() == path)
                .findFirst()
                .isPresent();
    }

    /**
     * A wrapper method that creates a movement from source position to target position on a given network element and adds it to the end of this route.
     * @param networkElement network element on which new plain movement should be placed.
     * @param source source position
     * @param target target position
     * @see #createPlainMovement(INetworkMarkupElement, Point, Point)
     * @see #addMovement(IMovement)
     * @see #addMovement(int, IMovement)
     */
    public void addPlainMovement(INetworkMarkupElement networkElement, Point source, Point target) {
        addMovement(createPlainMovement(networkElement, source, target));
    }

    @MireMexInternalAPI
    public void addPlainMovement(Agent agent, Point source, Point target) {
        addMovement(createPlainMovement(agent, source, target));
    }

    /**
     * A wrapper method that creates movement on given path and adds it to the end of this route.
     * @param path path on which new path movement should be placed.
     * @param inverse if true, the movement goes from offset 0 to the path length, otherwise from the path length to 0
     * @see #createPathMovement(IPath, boolean)
     * @see #addMovement(IMovement)
     * @see #addMovement(int, IMovement)
     */
    public void addPathMovement(IPath<?> path, boolean inverse) {
        addMovement(createPathMovement(path, inverse));
    }

    /**
     * A wrapper method that creates movement on given path and adds it to the end of this route.
     * @param path path on which new path movement should be placed.
     * @param start start offset of the movement on the path
     * @param end end offset of the movement on the path
     * @param units length units for offsets
     * @see #createPathMovement(IPath, double, double, LengthUnits)
     * @see #addMovement(IMovement)
     * @see #addMovement(int, IMovement)
     */
    public void addPathMovement(IPath<?> path, double start, double end, LengthUnits units) {
        addMovement(createPathMovement(path, start, end, units));
    }

    /**
     *  A wrapper method that creates a node transfer movement and adds it to the end of this route.
     * @param node node at which movement should be placed.
     * @param fromPath the path containing the source position
     * @param toPath the path containing the target position
     * @see #createNodeTransferMovement(INode, IPath, IPath)
     * @see #addMovement(IMovement)
     * @see #addMovement(int, IMovement)
     */
    public void addNodeTransferMovement(INode<?, ?> node, IPath<?> fromPath, IPath<?> toPath) {
        addMovement(createNodeTransferMovement(node, fromPath, toPath));
    }


    /**
     * A wrapper method that creates movement between two ports and adds it to the end of this route.
     * @param source the source port
     * @param target the target port
     * @see #createPortMovement(MarkupPort, MarkupPort)
     * @see #addMovement(IMovement)
     * @see #addMovement(int, IMovement)
     */
    public void addPortMovement(MarkupPort source, MarkupPort target) {
        addMovement(createPortMovement(source, target));
    }

    /**
     * A static factory method that creates movement from source position to target position on a given network element.<br>
     * @param networkElement network element on which new plain movement should be placed.
     * @param source source position
     * @param target target position
     * @return new plain movement.
     */
    public static IMovement createPlainMovement(INetworkMarkupElement networkElement, Point source, Point target) {
        return new PlainMovement(networkElement, source, target);
    }

    @MireMexInternalAPI
    public static IMovement createPlainMovement(Agent agent, Point source, Point target) {
        return new PlainMovement(agent, source, target);
    }

    /**
     * A static factory method that creates path movement along the whole given path.
     * @param path path on which new path movement should be placed.
     * @param inverse if true, the movement goes from offset 0 to the path length, otherwise from the path length to 0
     * @return new path movement
     */
    public static IMovement createPathMovement(IPath<?> path, boolean inverse) {
        // inverse=true runs from offset 0 to the full length; false runs from the full length back
        // to 0.
        double start = inverse ? 0.0 : path.length(LengthUnits.METER);
        double end = inverse ? path.length(LengthUnits.METER) : 0.0;
        return createPathMovement(path, start, end, LengthUnits.METER);
    }

    /**
     * A static factory method that creates path movement starting from offset 'from' to the offset 'to'
     * @param path path on which new path movement should be placed.
     * @param start start offset on the path
     * @param end end offset on the path
     * @param units length units for offsets
     * @return new path movement
     */
    public static IMovement createPathMovement(IPath<?> path, double start, double end, LengthUnits units) {
        return new PathMovement(path, start, end, units);
    }

    /**
     * A static factory method that creates movement between two ports.
     * @param source the source port
     * @param target the target port
     * @see #createPlainMovement(INetworkMarkupElement, Point, Point)
     * @see #createPortMovement(MarkupPort, MarkupPort)
     * @return new port movement
     */
    public static IMovement createPortMovement(MarkupPort source, MarkupPort target) {
        return new PortMovement(source, target);
    }

    /**
     * A static factory method that creates node transfer movement. This is a movement for transition between two different paths
     * connecting in the given node.<br>
     * If the node is a point node with a path connector between the given paths, a path movement along that connector
     * is returned, otherwise a simple plain movement between the path ends at the node is returned.
     * @param node node at which movement should be placed.
     * @param fromPath the path containing the source position
     * @param toPath the path containing the target position
     * @return new node transfer route
     */
    public static IMovement createNodeTransferMovement(INode<?, ?> node, IPath<?> fromPath, IPath<?> toPath) {
        // default implementation has only path-point-path connector.
        if (node instanceof PointNode) {
            // These casts throw ClassCastException if either path is not a Path.
            PathConnector connector = ((PointNode) node).getConnector((Path) fromPath, (Path) toPath);
            if (connector != null && connector.getPathConnector() != null) {
                // The connector is traversed from 0 when it starts at fromPath, otherwise from its
                // full length. Likewise it ends at its full length when its end path is toPath,
                // otherwise at 0.
                double from = connector.getStartPath() == fromPath ? 0.0 : connector.getPathConnector().length(LengthUnits.METER);
                double to = connector.getEndPath() == toPath ? connector.getPathConnector().length(LengthUnits.METER) : 0.0;
                return new PathMovement(node, connector.getPathConnector(), from, to, LengthUnits.METER);
            }
        }
        // default routing
        Point fromPoint = fromPath.getSource() == node ? fromPath.getStartPosition(null) : fromPath.getEndPosition(null);
        // Each path contributes whichever end touches the node: its start if the node is its
        // source, otherwise its end.
        Point toPoint = toPath.getSource() == node ? toPath.getStartPosition(null) : toPath.getEndPosition(null);
        return createPlainMovement(node, fromPoint, toPoint);
    }


    /**
     * Removes first occurrence of a given movement in this sequence,
     * if it is present. If this collection does not contain the movement, it
     * is unchanged. Returns <tt>true</tt> if this list
     * contained the specified element (or equivalently, if this list
     * changed as a result of the call).
     *
     * @param movement the movement to be removed from this list, if present
     * @return <tt>true</tt> if this list contained the movement
     */
    public boolean removeMovement(IMovement movement) {
        // Matching uses equals, not identity; plain and port movements compare by value, so an
        // equal movement may be the one removed. Neighbor orientations are not recomputed after
        // removal.
        if (!movements.remove(movement)) {
            return false;
        }
        cachedDistance = Double.NaN;
        return true;
    }

    /**
     * Removes movement at given index
     * @param index the index
     */
    public void removeMovement(int index) {
         // A bad index throws IndexOutOfBoundsException, so removeFirstMovement and
         // removeLastMovement throw on an empty route.
         movements.remove(index);
         cachedDistance = Double.NaN;
    }

    /**
     * Removes the first movement in this route
     */
    public void removeFirstMovement() {
        removeMovement(0);
    }

    /**
     * Removes the last movement in this route
     */
    public void removeLastMovement() {
        removeMovement(size() - 1);
    }

    /**
     * Returns source location (the start point of route)
     * @return source location
     */
    public IRouteLocation getSourceLocation() {
        return getLocationAtOffset(0.0, LengthUnits.METER);
    }

    /**
     * Returns target location (the end point of route)
     * @return target location
     */
    public IRouteLocation getTargetLocation() {
        // At exactly the total distance, the loop below resolves to the first movement that ends
        // there.
        return getLocationAtOffset(distance(LengthUnits.METER), LengthUnits.METER);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName() + "{");
        sb.append("distance=").append(distance(LengthUnits.METER)).append(" ").append(LengthUnits.METER);
        sb.append(", movements=");
        sb.append(movements.stream().map(IMovement::toString).collect(Collectors.joining(",\n\t", "[\n\t", "\n]")));
        sb.append('}');
        return sb.toString();
    }

    @MireMexInternalAPI
    public IRouteLocation getLocationAtOffset(double distance, LengthUnits units) {
        return getLocationAtOffset(distance, units, null);
    }

    @MireMexInternalAPI
    public IRouteLocation getLocationAtOffset(double distance, LengthUnits units, IRouteLocation reuse) {
        // An empty route has no locations.
        if (movements.isEmpty()) {
            return null;
        }

        // Negative offsets extrapolate backwards from the first movement.
        if (distance < 0.0) {
            return getFirstMovement().getLocationAtOffset(distance, units, reuse);
        }

        // Past the end, the overshoot is added to the last movement's own length. Example: total
        // 10 m, last movement 4 m, offset 12 m gives offset 6 m on the last movement.
        if (distance > distance(units)) {
            IMovement lastMovement = getLastMovement();
            double restDistance = distance - distance(units);
            return lastMovement.getLocationAtOffset(lastMovement.distance(units) + restDistance, units, reuse);
        }

        double d = 0;
        for (IMovement m: movements) {
            double z = m.distance(units);
            // Inclusive on both ends, so an offset on a joint goes to the earlier movement, and
            // zero-length movements after it are skipped.
            if (distance >= d && distance <= (d + z)) {
                return m.getLocationAtOffset(distance - d, units, reuse);
            }
            d += z;
        }
        return getMovement(size() - 1).getLocationAtOffset(distance - d, units, reuse);
    }


    /**
     * Finds the shortest route in collection of routes (in terms of distance returned by method <code>distance</code> in given units).
     * Returns null if the collection is empty.
     * @param routes collection of the routes to compare.
     * @param units Length units
     * @return the shortest route.
     */
    public static RouteData findShortestRoute(Collection<RouteData> routes, LengthUnits units) {
        RouteData shortest = null;
        double minDist = Double.POSITIVE_INFINITY;
        // Strict less-than: ties keep the earliest route and NaN distances are never chosen. An
        // empty collection, or all-infinite distances, give null.
        for (RouteData r : routes) {
            double dist = r.distance(units);
            if (dist < minDist) {
                shortest = r;
                minDist = dist;
            }
        }
        return shortest;
    }

    /**
     * Returns an iterator over the elements in this route.
     *
     * @return an iterator over the elements in this route
     */
    @Override
    public Iterator<IMovement> iterator() {
        Iterator<IMovement> it = movements.iterator();
        return new Iterator<IMovement>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public IMovement next() {
                return it.next();
            }

            @Override
            public void remove() {
                it.remove();
                cachedDistance = Double.NaN;
            }
        };
    }
}
