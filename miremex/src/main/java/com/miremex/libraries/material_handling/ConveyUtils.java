package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelGate;
import com.miremex.engine.routing.PathMovementDirection;

import java.util.Collection;
import java.util.Iterator;

/**
 * Helpers of the conveyor and transporter blocks: edge positions in nanometers, item orientations,
 * agent sizes, coordinate transforms and error reporting.
 */
final class ConveyUtils {

	/**
	 * Two positions in nanometers closer than this are the same position (rounding of the
	 * meters-to-nanometers conversions).
	 */
	static final long NM_TOLERANCE = 5;

	private static final double QUARTER_TURN = Math.PI / 2;

	private ConveyUtils() {
	}

	static <T> T elementAt(Collection<T> elements, int index) {
		if (index < 0 || index >= elements.size()) {
			throw new IndexOutOfBoundsException("Index: " + index + ", size: " + elements.size());
		}
		Iterator<T> iterator = elements.iterator();
		for (int i = 0; i < index; i++) {
			iterator.next();
		}
		return iterator.next();
	}

	static ConveyorDirection toConveyorDirection(PathMovementDirection direction) {
		return direction == PathMovementDirection.FORWARD ? ConveyorDirection.CONVEYOR_FORWARD : ConveyorDirection.CONVEYOR_BACKWARD;
	}

	static PathMovementDirection toPathDirection(ConveyorDirection direction) {
		return direction == ConveyorDirection.CONVEYOR_FORWARD ? PathMovementDirection.FORWARD : PathMovementDirection.BACKWARD;
	}

	// ---- positions in nanometers

	static boolean sameNm(long a, long b) {
		return Math.abs(a - b) <= NM_TOLERANCE;
	}

	static boolean isEqual(long a, long b) {
		return sameNm(a, b);
	}

	/** The position in meters rounded to whole nanometers. */
	static double roundPosition(double meters) {
		return MHLUtils.fromNanometers(MHLUtils.toNanometers(meters));
	}

	// ---- item orientations on a conveyor

	private static boolean sideways(AgentOrientation orientation) {
		return orientation == AgentOrientation.AGENT_ORIENTATION_LEFT || orientation == AgentOrientation.AGENT_ORIENTATION_RIGHT;
	}

	/** The extent along the conveyor of an item with the given dimensions in that orientation. */
	static double lengthFor(double length, double width, double height, AgentOrientation orientation) {
		return sideways(orientation) ? width : length;
	}

	/** The extent across the conveyor of an item with the given dimensions in that orientation. */
	static double widthFor(double length, double width, double height, AgentOrientation orientation) {
		return sideways(orientation) ? length : width;
	}

	/** {@link #lengthFor} in nanometers. */
	static long lengthOf(double length, double width, double height, AgentOrientation orientation) {
		return MHLUtils.toNanometers(lengthFor(length, width, height, orientation));
	}

	/**
	 * The item's rotation, in radians, relative to its direction of travel: the side named by the
	 * orientation leads.
	 */
	static double angleOf(AgentOrientation orientation) {
		switch (orientation) {
		case AGENT_ORIENTATION_FRONT:
			return 0;
		case AGENT_ORIENTATION_REAR:
			return Math.PI;
		case AGENT_ORIENTATION_LEFT:
			return QUARTER_TURN;
		case AGENT_ORIENTATION_RIGHT:
			return -QUARTER_TURN;
		}
		throw new IllegalArgumentException("Unsupported orientation: " + orientation);
	}

	/** The rotation in radians that turns orientation {@code from} into {@code to}. */
	static double angleBetween(AgentOrientation to, AgentOrientation from) {
		return angleOf(to) - angleOf(from);
	}

	/**
	 * The orientation after turning the item by {@code angle} radians, which must be a multiple of
	 * a quarter turn.
	 */
	static AgentOrientation rotate(AgentOrientation orientation, double angle) {
		double quarters = angle / QUARTER_TURN;
		long turns = Math.round(quarters);
		if (Double.isNaN(quarters) || Math.abs(quarters - turns) > 1e-6) {
			throw new IllegalArgumentException("Not a multiple of a quarter turn: " + angle);
		}
		double target = PointCalculator.normalizeAngle(angleOf(orientation) + turns * QUARTER_TURN);
		for (AgentOrientation candidate : AgentOrientation.values()) {
			if (Math.abs(PointCalculator.normalizeAngle(angleOf(candidate) - target)) < 1e-6) {
				return candidate;
			}
		}
		throw new IllegalArgumentException("Not a multiple of a quarter turn: " + angle);
	}

	// ---- agent sizes

	/** The larger of the agent's length and width in the given units. */
	static double getSize(Agent agent, LengthUnits units) {
		return Math.max(agent.getLength(units), agent.getWidth(units));
	}

	/** The larger of the agent's length and width in meters. */
	static double getAgentSize(Agent agent) {
		return Math.max(agent.getLength(), agent.getWidth());
	}

	/** Half the agent's size in the given units. */
	static double getRadius(Agent agent, LengthUnits units) {
		return getSize(agent, units) / 2;
	}

	/** Half the agent's size in the units of its space. */
	static double getRadius(Agent agent) {
		return AgentGeometry.getSize(agent) / 2;
	}

	static double getExtent(Agent agent) {
		return getRadius(agent);
	}

	static double getCollisionRadius(Agent agent) {
		return getRadius(agent);
	}

	static double getClearanceRadius(Agent agent, LengthUnits units) {
		return getRadius(agent, units);
	}

	/**
	 * The angle in radians from the agent's rotation to the way it travels: a half turn while it
	 * backs up (moves at a negative speed), none otherwise.
	 */
	static double getSteerAngle(Agent agent) {
		return AgentBinding.of(agent).getSpeed(AgentConstants.MPS) < 0 ? Math.PI : 0;
	}

	// ---- coordinates

	/**
	 * How many pixels of level {@code to} a pixel of level {@code from} spans: the ratio of their
	 * spaces' pixels per meter.
	 */
	static double levelScale(Level from, Level to) {
		return to.getSpace().toPixels(1, AgentConstants.METER) / from.getSpace().toPixels(1, AgentConstants.METER);
	}

	/**
	 * Tilts the point by {@code verticalRotation} in its x-z plane, turns it by {@code rotation}
	 * around the z axis and moves it by (x, y, z).
	 */
	static Point rotateAndTranslate(Point point, double rotation, double verticalRotation, double x, double y, double z) {
		double cosV = Math.cos(verticalRotation), sinV = Math.sin(verticalRotation);
		double px = point.x * cosV - point.z * sinV;
		double pz = point.x * sinV + point.z * cosV;
		double cos = Math.cos(rotation), sin = Math.sin(rotation);
		double py = point.y;
		point.x = px * cos - py * sin + x;
		point.y = px * sin + py * cos + y;
		point.z = pz + z;
		return point;
	}

	static Point rotateAndTranslate(Point point, double rotation, double verticalRotation, Point offset) {
		return rotateAndTranslate(point, rotation, verticalRotation, offset.x, offset.y, offset.z);
	}

	/** Moves the point by the offset between the two gates' centroids. */
	static Point translatePosition(Point point, LevelGate from, LevelGate to) {
		Point source = from.getCentroid();
		Point target = to.getCentroid();
		point.x += target.x - source.x;
		point.y += target.y - source.y;
		point.z += target.z - source.z;
		return point;
	}

	/** Writes into {@code dest} the point of the level raised by the level's height. */
	static Point toGlobalPosition(Point point, Level level, Position dest) {
		dest.x = point.x;
		dest.y = point.y;
		dest.z = point.z + level.getZ();
		return dest;
	}

	/** Puts the agent at the point of the level, on the level's height. */
	static void placeAgent(Agent agent, Level level, Point point) {
		agent.setXYZ(point.x, point.y, level.getZ());
	}

	// ---- errors

	static void logError(Throwable error) {
		MHLLogger.error(ConveyUtils.class, "%s", error);
	}

	static void handleError(Throwable error) {
		logError(error);
	}

	static void handleThrowable(Throwable error) {
		logError(error);
	}

	/**
	 * The room (nm) between an item and the one ahead of it, less the conveyor's gap, may not be
	 * negative: two items on a conveyor never overlap.
	 */
	static void checkGap(long room, Object item, Object aheadItem, Agent controller) {
		if (room < -NM_TOLERANCE) {
			throw new RuntimeException("Internal error: conveyor items overlap by " + (-room) + " nm: " + item + ", " + aheadItem + " on " + controller);
		}
	}
}
