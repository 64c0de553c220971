/*
 * Keeps, for each markup node, a cached list of transporter home slots and hands out a free one. A
 * slot can be chosen by nearness to a point, by first match, or by cyclic order through a list.
 * The slots for a node are built on its first lookup and stored in slotsByNode. A point node gives
 * one slot, and an area with attractors gives one slot per attractor. An area without attractors
 * gives recycleDepth slots and grows by one whenever all of them are taken.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.PointNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TransporterHomeRegistry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<Node, List<LocationSlot>> slotsByNode = new LinkedHashMap<>();

	public LocationSlot findNearest(Node node, Point to, int recycleDepth) {
		// computeIfAbsent builds the list only on the first lookup of this node, so recycleDepth
		// passed on later calls is ignored.
		List<LocationSlot> slots = slotsByNode.computeIfAbsent(node, n -> createSlots(n, recycleDepth));
		LocationSlot slot = slots.stream()
				.filter(LocationSlot::isFree)
				.sorted(Comparator.comparingDouble((LocationSlot o) -> o.getLocation().getPoint().distanceSq(to)))
				.findFirst()
				.orElse(null);
		// isEmptyArea is true only for an area without attractors, whose list from areaSlots is a
		// mutable ArrayList, so the add is allowed. Point nodes and attractor areas return null
		// when full.
		if (slot == null && isEmptyArea(node)) {
			slot = new LocationSlot(new LocationNode(node));
			slots.add(slot);
		}
		return slot;
	}

	public LocationSlot findNearestIn(Collection<? extends Node> areaset, Point to, int recycleDepth) {
		LocationSlot nearest = null;
		double minDist = Double.POSITIVE_INFINITY;
		for (Node a : areaset) {
			LocationSlot s = findNearest(a, to, recycleDepth);
			if (s == null) {
				continue;
			}
			// Squared distances rank the slots in the same order as true distances.
			double dist = s.getLocation().getPoint().distanceSq(to);
			// The strict comparison keeps the node seen earlier when two distances tie.
			if (dist < minDist) {
				minDist = dist;
				nearest = s;
			}
		}
		return nearest;
	}

	public LocationSlot findFree(Node node, int recycleDepth) {
		List<LocationSlot> slots = slotsByNode.computeIfAbsent(node, n -> createSlots(n, recycleDepth));
		LocationSlot slot = slots.stream().filter(i -> i.isFree()).findFirst().orElse(null);
		if (slot == null && isEmptyArea(node)) {
			slot = new LocationSlot(new LocationNode(node));
			slots.add(slot);
		}
		return slot;
	}

	public LocationSlot findFreeIn(Collection<? extends Node> areaset, int recycleDepth) {
		for (Node a : areaset) {
			LocationSlot slot = findFree(a, recycleDepth);
			if (slot != null) {
				return slot;
			}
		}
		return null;
	}

	/**
	 * Checks the nodes after index first, then wraps to the start and ends with index itself. For
	 * example, size 4 and index 2 checks 3, 0, 1, 2. Returns the slot together with the list
	 * position where it was found.
	 */
	public Pair<LocationSlot, Integer> findFreeCyclic(List<? extends Node> list, int index, int recycleDepth) {
		for (int i = index + 1; i < list.size(); i++) {
			LocationSlot slot = findFree(list.get(i), recycleDepth);
			if (slot != null) {
				return Pair.of(slot, i);
			}
		}
		// With index -1 this loop does nothing, because the first loop already covered the whole
		// list.
		for (int i = 0; i < list.size() && i <= index; i++) {
			LocationSlot slot = findFree(list.get(i), recycleDepth);
			if (slot != null) {
				return Pair.of(slot, i);
			}
		}
		return null;
	}

	private boolean isEmptyArea(Node a) {
		return a instanceof AreaNode && ((AreaNode<?>) a).getAttractors().isEmpty();
	}

	private List<LocationSlot> createSlots(Node node, int recycleDepth) {
		if (node instanceof PointNode) {
			return pointSlots((PointNode) node);
		} else if (node instanceof AreaNode) {
			return areaSlots((AreaNode<?>) node, recycleDepth);
		} else {
			throw new RuntimeException("Internal error: Unsupported node type");
		}
	}

	private List<LocationSlot> pointSlots(PointNode point) {
		return Collections.singletonList(new LocationSlot(new LocationNode(point)));
	}

	private List<LocationSlot> areaSlots(AreaNode<?> area, int recycleDepth) {
		List<Attractor> attrs = area.getAttractors();
		if (!attrs.isEmpty()) {
			List<LocationSlot> slots = new ArrayList<>(attrs.size());
			for (Attractor a : attrs) {
				slots.add(new LocationSlot(new LocationAttractor(a)));
			}
			// This list is never appended to, because extra slots are only added for areas without
			// attractors.
			return Collections.unmodifiableList(slots);
		} else {
			// For example, recycleDepth 3 gives nodes (area,0,3), (area,1,3), (area,2,3). The list
			// stays mutable so extra slots can be appended.
			List<LocationSlot> slots = new ArrayList<>(recycleDepth);
			for (int i = 0; i < recycleDepth; i++) {
				slots.add(new LocationSlot(new LocationNode(area, i, recycleDepth)));
			}
			return slots;
		}
	}

}
