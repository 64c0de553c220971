package com.miremex.dxf;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a CAD drawing that run on from one another, in order: a path from the first point of
 * its first item to the last point of its last item.
 */
public class DrawGroup {

	private final List<DrawItem> items;

	public DrawGroup() {
		this(new ArrayList<>());
	}

	public DrawGroup(List<DrawItem> items) {
		this.items = new ArrayList<>(items);
	}

	/**
	 * @return the items, a list the converter changes in place
	 */
	public List<DrawItem> getItems() {
		return items;
	}

	public int size() {
		return items.size();
	}

	public void add(DrawItem item) {
		items.add(item);
	}

	public DrawPoint getFirstPoint() {
		return items.get(0).getValue().get(0);
	}

	public DrawPoint getLastPoint() {
		List<DrawPoint> points = items.get(items.size() - 1).getValue();
		return points.get(points.size() - 1);
	}
}
