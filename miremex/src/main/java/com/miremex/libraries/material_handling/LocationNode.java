package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Node;

import java.util.Objects;

/**
 * Location given by a network node and a point in it (the node's own point for a point node, a
 * point inside the area for an area node).
 */
public class LocationNode implements ILocation, Cloneable {

	/**
	 * The point is the node's position for one agent.
	 */
	public LocationNode(Node node) {
		this(node, 0, 1);
	}

	/**
	 * The point is the position the node gives to the index-th of count agents placed in it.
	 */
	public LocationNode(Node node, int index, int count) {
		this(node, node.getPosition(index, count, null));
	}

	/**
	 * The node must not be null; the point is kept as given.
	 */
	public LocationNode(Node node, Point point) {
		Objects.requireNonNull(node);
		this.node = node;
		this.point = point;
	}

	public Node getNode() {
		return node;
	}

	public Point getPoint() {
		return point;
	}

	@Override
	public INetwork getNetwork() {
		return (INetwork) node.getNetwork();
	}

	@Override
	public Level getLevel() {
		return node.getLevel();
	}

	@Override
	public Agent getSpace() {
		return node.getSpace();
	}

	@Override
	public LocationType getType() {
		return LocationType.LOCATION_NODE;
	}

	/**
	 * The copy has its own point.
	 */
	@Override
	public LocationNode clone() {
		try {
			LocationNode copy = (LocationNode) super.clone();
			copy.point = point == null ? null : point.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(node, point);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		LocationNode other = (LocationNode) obj;
		return node.equals(other.node) && Objects.equals(point, other.point);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{node=" + node.getFullName() + ", point=" + point + "}";
	}

	@Override
	public String toUserFriendlyString() {
		return String.format("{ node = %s, point = { %.2f, %.2f, %.2f } }", node.getFullName(), point.x, point.y, point.z);
	}

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient Node node;
	private Point point;
}
