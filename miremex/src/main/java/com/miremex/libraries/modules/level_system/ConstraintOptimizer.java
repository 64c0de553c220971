package com.miremex.libraries.modules.level_system;

import com.miremex.engine.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cleans up the topology of a set of constraints: end points closer than {@code eps} become one
 * point, segments that collapse to a point are dropped, segments lying on each other become one
 * (with the user objects of both), and a point where exactly two segments with the same user
 * objects meet almost in a straight line (off the line by less than {@code tolerance}) is removed
 * by joining the two segments.
 */
class ConstraintOptimizer {

	private double eps = 1e-4;
	private double tolerance = 2;
	private final List<Constraint> constraints = new ArrayList<>();

	ConstraintOptimizer setEPS(double eps) {
		this.eps = eps;
		return this;
	}

	ConstraintOptimizer setTolerance(double tolerance) {
		this.tolerance = tolerance;
		return this;
	}

	ConstraintOptimizer addConstraints(Collection<? extends Constraint> constraints) {
		this.constraints.addAll(constraints);
		return this;
	}

	List<Constraint> optimize() {
		List<Point> points = new ArrayList<>();
		Map<String, Constraint> merged = new LinkedHashMap<>();
		for (Constraint c : constraints) {
			Point a = snap(c.getA(), points);
			Point b = snap(c.getB(), points);
			if (a == b)
				continue;
			String key = key(a, b, points);
			Constraint m = merged.get(key);
			if (m == null)
				merged.put(key, copy(c, a, b));
			else
				m.addUserObjects(c.getUserObjects());
		}
		List<Constraint> result = new ArrayList<>(merged.values());
		while (joinOne(result))
			;
		return result;
	}

	/** The point already seen within eps of p, or p itself, recorded. */
	private Point snap(Point p, List<Point> points) {
		for (Point q : points)
			if (Math.abs(q.x - p.x) <= eps && Math.abs(q.y - p.y) <= eps)
				return q;
		Point copy = new Point(p.x, p.y, p.z);
		points.add(copy);
		return copy;
	}

	private static String key(Point a, Point b, List<Point> points) {
		int i = indexOf(points, a), j = indexOf(points, b);
		return Math.min(i, j) + ":" + Math.max(i, j);
	}

	private static int indexOf(List<Point> points, Point p) {
		for (int i = 0; i < points.size(); i++)
			if (points.get(i) == p)
				return i;
		return -1;
	}

	private static Constraint copy(Constraint c, Point a, Point b) {
		Constraint copy = new Constraint(a, b);
		copy.addUserObjects(c.getUserObjects());
		return copy;
	}

	/** Joins one pair of segments through a removable point; false when there is none. */
	private boolean joinOne(List<Constraint> list) {
		Map<Point, List<Constraint>> at = new LinkedHashMap<>();
		for (Constraint c : list) {
			at.computeIfAbsent(c.getA(), k -> new ArrayList<>()).add(c);
			at.computeIfAbsent(c.getB(), k -> new ArrayList<>()).add(c);
		}
		for (Map.Entry<Point, List<Constraint>> e : at.entrySet()) {
			List<Constraint> two = e.getValue();
			if (two.size() != 2)
				continue;
			Constraint c1 = two.get(0), c2 = two.get(1);
			if (!c1.getUserObjects().containsAll(c2.getUserObjects()) || !c2.getUserObjects().containsAll(c1.getUserObjects()))
				continue;
			Point mid = e.getKey();
			Point p = c1.getA() == mid ? c1.getB() : c1.getA();
			Point q = c2.getA() == mid ? c2.getB() : c2.getA();
			if (p == q || distanceToLine(mid, p, q) >= tolerance)
				continue;
			list.remove(c1);
			list.remove(c2);
			list.add(copy(c1, p, q));
			return true;
		}
		return false;
	}

	private static double distanceToLine(Point m, Point p, Point q) {
		double dx = q.x - p.x, dy = q.y - p.y;
		double len = Math.hypot(dx, dy);
		return Math.abs(dx * (m.y - p.y) - dy * (m.x - p.x)) / len;
	}
}
