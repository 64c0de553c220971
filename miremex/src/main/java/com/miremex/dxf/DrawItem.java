package com.miremex.dxf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One item of a CAD drawing: a polyline, a closed polyline or a point, with its points in order.
 */
public class DrawItem {

	private final DrawType type;

	private List<DrawPoint> value;

	public DrawItem(DrawType type, List<DrawPoint> value) {
		this.type = type;
		this.value = new ArrayList<>(value);
	}

	public DrawType getType() {
		return type;
	}

	/**
	 * @return the points, a list the converter changes in place
	 */
	public List<DrawPoint> getValue() {
		return value;
	}

	public void setValue(List<DrawPoint> value) {
		this.value = value;
	}

	/**
	 * @return the length of the line through the points, closing it for a closed polyline
	 */
	public double getLength() {
		double length = 0;
		for (int i = 1; i < value.size(); i++) {
			length += value.get(i - 1).getDistance(value.get(i));
		}
		if (type == DrawType.CLOSED_POLYLINE && value.size() > 2) {
			length += value.get(value.size() - 1).getDistance(value.get(0));
		}
		return length;
	}

	/**
	 * Turns the item round, so its last point comes first.
	 */
	public void reverse() {
		Collections.reverse(value);
	}
}
