package com.miremex.libraries.road;

import com.miremex.engine.Position;
import com.miremex.engine.markup.Intersection;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.RoadLanesConnector;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One lane of one direction of a road, from its incoming to its outgoing connection point, and the
 * cars on it, the first the farthest along. A lane through an intersection (a lane connector's
 * guideline) has the lane it starts from, its intersection and connector, and the road lane it
 * leads to.
 */
class LaneSegment implements Serializable {
    final Lane lane;
    final int laneIndex;
    final List<MarkupSegment> segments;
    /** Length in pixels. */
    final double length;
    final List<Car_xjal> cars = new ArrayList<>();
    Intersection intersection;
    RoadLanesConnector connector;
    LaneSegment next;
    private static final long serialVersionUID = 1L;

    LaneSegment(Lane lane, int laneIndex, List<MarkupSegment> segments) {
        this.lane = lane;
        this.laneIndex = laneIndex;
        this.segments = segments;
        this.length = segments.stream().mapToDouble(MarkupSegment::length).sum();
    }

    /**
     * The position at the given distance in pixels from the lane's start, facing along the lane.
     */
    Position positionAt(double offset, Position result) {
        for (MarkupSegment s : segments) {
            if (offset <= s.length() || s == segments.get(segments.size() - 1)) {
                return s.getPositionAtOffset(Math.max(0, Math.min(offset, s.length())), result);
            }
            offset -= s.length();
        }
        return result;
    }

    /** The car directly ahead of the given one on this lane, or null. */
    Car_xjal carAhead(Car_xjal car) {
        int i = cars.indexOf(car);
        return i > 0 ? cars.get(i - 1) : null;
    }

    /** Puts the car on the lane, behind the cars farther along. */
    void add(Car_xjal car) {
        int i = 0;
        while (i < cars.size() && cars.get(i).offset >= car.offset) {
            i++;
        }
        cars.add(i, car);
    }

    /** The last car on the lane, or null. */
    Car_xjal lastCar() {
        return cars.isEmpty() ? null : cars.get(cars.size() - 1);
    }

    @Override
    public String toString() {
        return lane.road.getName() + (lane.forward ? " forward " : " backward ") + laneIndex;
    }
}
