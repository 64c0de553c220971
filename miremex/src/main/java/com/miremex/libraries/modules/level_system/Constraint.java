package com.miremex.libraries.modules.level_system;

import com.miremex.engine.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

/**
 * A straight segment of a level that movement may not cross freely (an obstacle side, a wall, an
 * area boundary). The objects it stands for (obstacles, areas, gates ...) are kept as user objects.
 */
public class Constraint implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final GeometryFactory FACTORY = new GeometryFactory();

	private final Point a;
	private final Point b;
	private transient LineString geometry;
	private final List<Object> userObjects = new ArrayList<>(1);

	public Constraint(Point a, Point b) {
		this.a = a;
		this.b = b;
	}

	public Point getA() {
		return a;
	}

	public Point getB() {
		return b;
	}

	/** The segment from {@link #getA()} to {@link #getB()}. */
	public LineString getGeometry() {
		if (geometry == null)
			geometry = FACTORY.createLineString(new Coordinate[] { new Coordinate(a.x, a.y), new Coordinate(b.x, b.y) });
		return geometry;
	}

	public List<Object> getUserObjects() {
		return userObjects;
	}

	public void addUserObject(Object userObject) {
		if (!userObjects.contains(userObject))
			userObjects.add(userObject);
	}

	public void addUserObjects(Collection<?> objects) {
		objects.forEach(this::addUserObject);
	}

	/** The user objects of the given type. */
	public <T> List<T> findUserObjects(Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Object o : userObjects)
			if (type.isInstance(o))
				result.add(type.cast(o));
		return result;
	}

	@Override
	public String toString() {
		return "Constraint " + a + " - " + b + " " + userObjects;
	}
}
