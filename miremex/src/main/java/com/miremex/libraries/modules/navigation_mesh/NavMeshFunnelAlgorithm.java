package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.Point;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.RouteData;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls a route over a navigation mesh taut: each run of consecutive
 * {@link NavMeshPlainMovement}s is replaced by the shortest way from the run's start to its end
 * that passes every portal of the run, keeping the given clearance from the portal ends (the
 * funnel algorithm).
 */
public class NavMeshFunnelAlgorithm {

	/**
	 * @param route       the route, changed in place
	 * @param radius      the clearance from the portal ends, in meters
	 * @param keepPortals true keeps one movement a portal, its ends moved onto the pulled way;
	 *                    false leaves only the movements between the corners of the way
	 */
	public void stringPull(RouteData route, double radius, boolean keepPortals) {
		List<IMovement> movements = route.getMovements();
		List<IMovement> result = new ArrayList<>(movements.size());
		List<NavMeshPlainMovement> run = new ArrayList<>();
		for (IMovement movement : movements) {
			if (movement instanceof NavMeshPlainMovement) {
				run.add((NavMeshPlainMovement) movement);
				if (((NavMeshPlainMovement) movement).getPortal() instanceof NavMeshLevelGatePortal) {
					result.addAll(pull(run, radius, keepPortals));
					run.clear();
				}
			} else {
				result.addAll(pull(run, radius, keepPortals));
				run.clear();
				result.add(movement);
			}
		}
		result.addAll(pull(run, radius, keepPortals));
		while (!route.isEmpty()) {
			route.removeLastMovement();
		}
		result.forEach(route::addMovement);
	}

	private List<NavMeshPlainMovement> pull(List<NavMeshPlainMovement> run, double radius, boolean keepPortals) {
		int k = run.size();
		if (k < 2) {
			return new ArrayList<>(run);
		}
		// Portal i of k + 1: 0 is the start, k the end, i in between the passage after movement i - 1.
		Point[] lefts = new Point[k + 1];
		Point[] rights = new Point[k + 1];
		lefts[0] = rights[0] = run.get(0).getSource();
		lefts[k] = rights[k] = run.get(k - 1).getTarget();
		for (int i = 1; i < k; i++) {
			NavMeshPlainMovement m = run.get(i - 1);
			INavMeshPortal portal = m.getPortal();
			Point a = portal.getLeft();
			Point b = portal.getRight();
			if (portal.getWidth(AgentConstants.METER) > 2 * radius) {
				a = portal.getLeft(radius, AgentConstants.METER, null);
				b = portal.getRight(radius, AgentConstants.METER, null);
			} else {
				a = b = new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
			}
			// the mesh is flat: the way keeps the height of the level it runs on
			a.z = b.z = m.getTarget().z;
			// The end on the left of the way from the polygon left behind to the passage.
			org.locationtech.jts.geom.Point c = m.getSourceVertex().getPolygon().getCentroid();
			Point mid = new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
			boolean aIsLeft = cross(mid.x - c.getX(), mid.y - c.getY(), a.x - mid.x, a.y - mid.y) >= 0;
			lefts[i] = aIsLeft ? a : b;
			rights[i] = aIsLeft ? b : a;
		}

		List<Point> corners = new ArrayList<>();
		List<Integer> cornerPortals = new ArrayList<>();
		corners.add(lefts[0]);
		cornerPortals.add(0);
		Point apex = lefts[0];
		Point left = lefts[0];
		Point right = rights[0];
		int apexIndex = 0, leftIndex = 0, rightIndex = 0;
		for (int i = 1; i <= k; i++) {
			Point pl = lefts[i];
			Point pr = rights[i];
			// The right side may only move inwards, to the left of where it is.
			if (side(apex, right, pr) >= 0) {
				if (same(apex, right) || side(apex, left, pr) < 0) {
					right = pr;
					rightIndex = i;
				} else {
					apex = left;
					apexIndex = leftIndex;
					corners.add(apex);
					cornerPortals.add(apexIndex);
					left = right = apex;
					leftIndex = rightIndex = apexIndex;
					i = apexIndex;
					continue;
				}
			}
			if (side(apex, left, pl) <= 0) {
				if (same(apex, left) || side(apex, right, pl) > 0) {
					left = pl;
					leftIndex = i;
				} else {
					apex = right;
					apexIndex = rightIndex;
					corners.add(apex);
					cornerPortals.add(apexIndex);
					left = right = apex;
					leftIndex = rightIndex = apexIndex;
					i = apexIndex;
					continue;
				}
			}
		}
		if (cornerPortals.get(cornerPortals.size() - 1) != k) {
			corners.add(lefts[k]);
			cornerPortals.add(k);
		}

		// Where the way crosses each portal: at a corner, or on the segment between two corners.
		Point[] crossings = new Point[k + 1];
		int segment = 0;
		for (int i = 0; i <= k; i++) {
			while (cornerPortals.get(segment + 1) < i) {
				segment++;
			}
			if (cornerPortals.get(segment) == i) {
				crossings[i] = corners.get(segment);
			} else if (cornerPortals.get(segment + 1) == i) {
				crossings[i] = corners.get(segment + 1);
			} else {
				crossings[i] = intersection(corners.get(segment), corners.get(segment + 1), lefts[i], rights[i]);
			}
		}

		List<NavMeshPlainMovement> pulled = new ArrayList<>(k);
		int from = 0;
		for (int i = 1; i <= k; i++) {
			if (keepPortals || i == k || cornerPortals.contains(i)) {
				NavMeshPlainMovement first = run.get(from);
				NavMeshPlainMovement last = run.get(i - 1);
				pulled.add(new NavMeshPlainMovement(first.getSourceVertex(), last.getTargetVertex(), last.getPortal(),
						crossings[from], crossings[i]));
				from = i;
			}
		}
		return pulled;
	}

	/** Positive when p lies left of the ray from a through b. */
	private static double side(Point a, Point b, Point p) {
		return cross(b.x - a.x, b.y - a.y, p.x - a.x, p.y - a.y);
	}

	private static double cross(double ux, double uy, double vx, double vy) {
		return ux * vy - uy * vx;
	}

	private static boolean same(Point a, Point b) {
		return a.x == b.x && a.y == b.y;
	}

	/** The point of segment p-q on the line through a and b, kept within p-q. */
	private static Point intersection(Point a, Point b, Point p, Point q) {
		double d = cross(b.x - a.x, b.y - a.y, q.x - p.x, q.y - p.y);
		double t = d == 0 ? 0.5 : cross(p.x - a.x, p.y - a.y, b.x - a.x, b.y - a.y) / d;
		t = Math.max(0, Math.min(1, t));
		return new Point(p.x + (q.x - p.x) * t, p.y + (q.y - p.y) * t, p.z + (q.z - p.z) * t);
	}
}
