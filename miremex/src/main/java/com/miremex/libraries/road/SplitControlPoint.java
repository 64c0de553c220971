/*
 * Tracks cars approaching a split on several lane segments, called points, and answers two
 * questions: which tracked car is nearest, and which car on another point is next ahead of a given
 * car. At construction, initDistances records, for each point, the segments reachable within the
 * control range and the distance at which each one starts. rebuild uses that table to rescan the
 * segments whenever cars are pending, stores one descriptor per car found, and marks those cars
 * pending again. nearestCar and findNearestFrom read only the stored descriptors. Both return a
 * null car with infinite distance while the pending set is empty, so addPending and then rebuild
 * must run before a query sees new positions.
 */
package com.miremex.libraries.road;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SplitControlPoint extends AbstractControlPoint {

    private LaneSegment center;
    /**
     * Set only by the breaker constructor. It applies only to the center point, where the part of
     * the center segment before this offset is left out of every distance.
     */
    private double offset;

    private final List<LaneSegment> points = new ArrayList<>();

    @MireMexCustomSerialization
    private final transient Map<LaneSegment, List<SplitControlPointCarDescriptor>> carsByPoint = new LinkedHashMap<>();
    @MireMexCustomSerialization
    private final transient Map<Car_xjal, LaneSegment> pointByCar = new LinkedHashMap<>();
    @MireMexCustomSerialization
    private final transient Map<Car_xjal, SplitControlPointCarDescriptor> descriptorByCar = new LinkedHashMap<>();

    /**
     * For each point, the list of (accumulated start distance, segment) pairs in depth-first
     * order. The first pair is always the point itself at distance 0.
     */
    @MireMexCustomSerialization
    private final transient Map<LaneSegment, List<Pair<Double, LaneSegment>>> distancesByPoint = new LinkedHashMap<>();

    /**
     * Cars that need their distances recomputed. rebuild adds back every car it registers, so the
     * set stays non-empty after any rebuild that finds cars.
     */
    @MireMexCustomSerialization
    private transient Set<Car_xjal> pendingCars = new LinkedHashSet<>();

    private static final long serialVersionUID = 1L;

    boolean isTracked(Car_xjal car){
        return descriptorByCar.containsKey(car);
    }

    SplitControlPointCarDescriptor getDescriptor(final Car_xjal car) {
        return descriptorByCar.get(car);
    }

    public class SplitControlPointCarDescriptor implements Serializable {

        private static final long serialVersionUID = 1L;

        @MireMexCustomSerialization
        final transient Car_xjal car;
        /**
         * Distance from the start of the point (after any offset) along the segments to the car.
         */
        final double distance;

        final LaneSegment point;

        SplitControlPointCarDescriptor(Car_xjal car, double distance, LaneSegment point) {
            this.car = car;
            this.distance = distance;
            this.point = point;
        }
    }

    SplitControlPoint(
            Point point,
            LaneSegment center,
            List<LaneSegment> points,
            double sectorBackwardRange,
            double sectorForwardRange) {
        super(point);
        this.center = center;
        this.points.addAll(points);
        for (LaneSegment l : this.points) {
            carsByPoint.put(l, new ArrayList<>());
        }
        setSector(this.points, true, sectorBackwardRange, sectorForwardRange);
        initDistances();
    }

    SplitControlPoint(
            Point point,
            LaneSegment center,
            double offset,
            LaneSegment other,
            double sectorBackwardRange,
            double sectorForwardRange,
            Car_xjal breaker) {
        super(point, breaker);
        this.center = center;
        this.offset = offset;
        this.points.add(center);
        this.points.add(other);
        for (LaneSegment l : this.points) {
            carsByPoint.put(l, new ArrayList<>());
        }
        setSector(this.points, true, sectorBackwardRange, sectorForwardRange);
        initDistances();
    }

    private void initDistances() {
        for (LaneSegment point : points) {
            distancesByPoint.put(point, new ArrayList<>());
            double offset = 0;
            if (hasBreaker() && point == center) {
                offset = this.offset;
            }
            // The walk starts at the point itself, at accumulated distance 0, with the center's
            // offset applied only when a breaker exists.
            addDistances(point, point, offset, 0, getControlRange());
        }
    }

    /**
     * Example: the center is 30 long, the offset is 10 and the control range is 50. This adds (0,
     * center), then newAccum is 20, so each next segment is added at 20. A next segment 40 long
     * gives 60, which is not below 50, so the walk stops there.
     */
    private void addDistances(LaneSegment base, LaneSegment lane, double offset, double accumulated, double maxLength) {
        distancesByPoint.get(base).add(new Pair<>(accumulated, lane));
        double newAccum = accumulated + lane.getSegmentLength() - offset;
        if (!DoubleUtils.less(newAccum, maxLength)) {
            return;
        }
        for (LaneSegment next : lane.getNextSegments()) {
            addDistances(base, next, 0, newAccum, maxLength);
        }
    }

    /**
     * If a car is registered for a second point, its pointByCar and descriptorByCar entries are
     * replaced, while its earlier descriptor stays in the first point's list.
     */
    private void register(Car_xjal car, LaneSegment lane, double distance) {
        pointByCar.put(car, lane);
        SplitControlPointCarDescriptor desc = new SplitControlPointCarDescriptor(car, distance, lane);
        descriptorByCar.put(car, desc);
        carsByPoint.get(lane).add(desc);
    }

    void addPending(Car_xjal car) {
        pendingCars.add(car);
    }

    void rebuild() {
        // With nothing pending, the previous descriptors are kept unchanged.
        if (pendingCars.size() <= 0) {
            return;
        }
        pendingCars.clear();
        pointByCar.clear();
        descriptorByCar.clear();
        for (LaneSegment l : points) {
            carsByPoint.get(l).clear();
        }
        for (LaneSegment point : points) {
            double offset = 0;
            if (hasBreaker() && point == center) {
                offset = this.offset;
            }
            List<Pair<Double, LaneSegment>> distances = this.distancesByPoint.get(point);
            looplane:
            for (Pair<Double, LaneSegment> laneDistance : distances) {
                double accumulated = laneDistance.getFirst();
                LaneSegment lane = laneDistance.getSecond();
                List<Car_xjal> l = lane.getCars();
                for (Car_xjal car : l) {
                    // Skips cars that lie before the offset on the center segment.
                    if (!DoubleUtils.greaterOrEqual(car.getDistance2(), offset)) {
                        continue;
                    }
                    // Example: a segment starting at 20 with a car at 15 and offset 0 gives 35. On
                    // the center with offset 10, a car at 15 gives 5.
                    double distance = accumulated + car.getDistance2() - offset;
                    if (!DoubleUtils.lessOrEqual(distance, getControlRange())) {
                        // The first car beyond the control range ends the scan of this lane;
                        // later lanes of the point are still scanned.
                        continue looplane;
                    }
                    register(car, point, distance);
                    addPending(car);
                }
                // The offset only applies to the first pair, which is the point's own segment.
                offset = 0;
            }
        }
    }

    Pair<Car_xjal, Double> nearestCar() {
        SplitControlPointCarDescriptor descriptor = null;
        if (pendingCars.size() > 0) {
            for (LaneSegment point : points) {
                List<SplitControlPointCarDescriptor> pointDescriptors = carsByPoint.get(point);
                for (SplitControlPointCarDescriptor desc : pointDescriptors) {
                    // Only a strictly smaller distance replaces the current choice, so on ties the
                    // car found first, in points order, wins.
                    if (descriptor != null && !DoubleUtils.less(desc.distance, descriptor.distance)) {
                        continue;
                    }
                    descriptor = desc;
                }
            }
        }
        if (descriptor == null) {
            return new Pair<>(null, Double.POSITIVE_INFINITY);
        }
        return new Pair<>(descriptor.car, descriptor.distance);
    }

    Pair<Car_xjal, Double> findNearestFrom(Car_xjal car, LaneSegment from) {
        Car_xjal result = null;
        double distance = Double.POSITIVE_INFINITY;
        if (pendingCars.size() > 0) {

            // The car is expected to be tracked, because its descriptor is dereferenced below.
            SplitControlPointCarDescriptor descriptor = descriptorByCar.get(car);
            for (LaneSegment point : points) {
                if (point == from) {
                    continue;
                }
                // Cars on this point count only when their distance is below the limit that
                // getMaxDistance gives for from and this point.
                double maxDistance = getMaxDistance(from, point);
                List<SplitControlPointCarDescriptor> pointCars = carsByPoint.get(point);
                for (SplitControlPointCarDescriptor selectedDescriptor : pointCars) {
                    if (!DoubleUtils.less(selectedDescriptor.distance, maxDistance)) {
                        continue;
                    }
                    if (!DoubleUtils.greater(selectedDescriptor.distance, descriptor.distance)) {
                        continue;
                    }
                    // Example: the given car is at 12, and other cars are at 20 and 35 with a max
                    // distance of 30. Only 20 passes both checks, giving a gap of 8.
                    double dist = selectedDescriptor.distance - descriptor.distance;
                    if (DoubleUtils.less(dist, distance)) {
                        result = selectedDescriptor.car;
                        distance = dist;
                    }
                }
            }
        }
        return new Pair<>(result, distance);
    }

    void clearPending() {
        this.pendingCars.clear();
    }

    LaneSegment getCenter() {
        return center;
    }

    @Override
    boolean isSplitPoint() {
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder("SplitControlPoint ").append("Point = ").append(super.toString()).toString();
    }

}
