package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;

import java.util.Objects;

/**
 * Represents a plain movement (a straight segment) from a source position to a target position.<br>
 * A plain movement can be 2D (Z coordinate of source and target is 0), 2.5D (same Z coordinates of source and target
 * different from 0) or 3D (different Z coordinates of source and target).
 *
 */
public class PlainMovement implements IMovement {

    /**
     * Serialized form holds only source, target, length and normal; the transient fields below are
     * excluded.
     */
    private static final long serialVersionUID = -17593936867693924L;

    // Level associated to movement (if it's located on some level).
    private final transient Level level;

    // Network associated to movement, if it's located on some network.
    private final transient INetwork<?, ?> network;

    // Path-like markup element associated with movement, if it's located on some path/node.
    private final transient INetworkMarkupElement networkElement;

    // Space agent that contains this movement
    private final transient Agent space;

    // Source position.
    private final Position source;
    // Target position.
    private final Position target;

    // Total linear length.
    private double length = Double.NaN;

    // Normalized direction vector with direction angles (null for zero-length movement).
    private Position normal = null;

    /**
     * Creates a movement on level
     * @param level level
     * @param source source position
     * @param target target position
     */
    public PlainMovement(Level level, Point source, Point target) {
        Objects.requireNonNull(level);
        Objects.requireNonNull(source);
        Objects.requireNonNull(target);
        this.space = level.getSpace();
        this.network = null;
        this.networkElement = null;
        this.level = level;
        // These are new Position instances, so RouteData can rewrite their rotation fields without
        // touching the caller's points.
        this.source = new Position(source);
        this.target = new Position(target);

        computeDirection();
    }

    /**
     * Creates a movement on network
     * @param network network
     * @param source source position
     * @param target target position
     */
    public PlainMovement(INetwork<?, ?> network, Point source, Point target) {
        Objects.requireNonNull(network);
        Objects.requireNonNull(source);
        Objects.requireNonNull(target);
        this.space = network.getSpace();
        this.network = network;
        this.networkElement = null;
        // The level is known only for networks that implement HasLevel; otherwise it stays null.
        this.level = network instanceof HasLevel ? ((HasLevel) network).getLevel() : null;
        this.source = new Position(source);
        this.target = new Position(target);

        computeDirection();
    }

    /**
     * Creates a movement on network element
     * @param networkElement network element
     * @param source source position
     * @param target target position
     */
    public PlainMovement(INetworkMarkupElement networkElement, Point source, Point target) {
        Objects.requireNonNull(networkElement);
        Objects.requireNonNull(source);
        Objects.requireNonNull(target);
        this.space = networkElement.getSpace();
        this.network = networkElement.getNetwork();
        this.networkElement = networkElement;
        // As with networks, the level comes only from elements that implement HasLevel.
        this.level = networkElement instanceof HasLevel ? ((HasLevel) networkElement).getLevel() : null;
        this.source = new Position(source);
        this.target = new Position(target);

        computeDirection();
    }

    // Creates a movement on space agent
    public PlainMovement(Agent space, Point source, Point target) {
        Objects.requireNonNull(space);
        Objects.requireNonNull(source);
        Objects.requireNonNull(target);
        this.space = space;
        this.network = null;
        this.networkElement = null;
        this.level = null;
        this.source = new Position(source);
        this.target = new Position(target);

        computeDirection();
    }

    // Calculate distance and direction angle;
    private void computeDirection() {
        // Length is in the space's own coordinate units and is converted only in distance().
        // Example: (0,0,0) to (3,4,0) gives length 5, normal (0.6, 0.8, 0), rotation atan2(0.8,
        // 0.6) ≈ 0.93 rad and verticalRotation 0. A zero length leaves normal null, and getNormal
        // builds one on demand.
        this.length = source.distance(target);
        if (length > 0) {
            normal = new Position(target.x - source.x, target.y - source.y, target.z - source.z, 0, 0);
            normal.x /= length;
            normal.y /= length;
            normal.z /= length;

            // A purely vertical segment has no XY heading, so it keeps the source rotation.
            // Example: (0,0,0) to (0,0,2) gives normal (0,0,1) and verticalRotation -π/2.
            normal.rotation = source.rotation;
            if (normal.x != 0 || normal.y != 0) {
                normal.rotation = Math.atan2(normal.y, normal.x);
            }
            // The sign is inverted: a rising segment gets a negative vertical rotation.
            normal.verticalRotation = -Math.asin(normal.z);
        }
    }

    @Override
    public Agent getSpace() {
        return space;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    /**
     * Returns source position of this movement.
     */
    public Position getSource() {
        return source;
    }

    /**
     * Returns target position of this movement.
     */
    public Position getTarget() {
        return target;
    }

    @Override
    public INetworkMarkupElement getNetworkElement() {
        return networkElement;
    }

    @Override
    public INetwork<?, ?> getNetwork() {
        return network;
    }

    @Override
    public MovementType getType() {
        return MovementType.PLAIN;
    }

    @Override
    public double distance(LengthUnits units) {
        // length is kept in space units; the conversion is done on every call, not stored.
        return space.toLengthUnits(length, units);
    }

    @Override
    public String toString() {
        //noinspection StringBufferReplaceableByString
        final StringBuilder sb = new StringBuilder("PlainMovement{");
        sb.append("space=").append(space.getName());
        // Markup elements print their name; any other element prints its toString, and a missing
        // one prints "null".
        sb.append(", networkElement=").append(networkElement instanceof AbstractMarkup
                ? (((AbstractMarkup) networkElement).getName())
                : networkElement);
        sb.append(", source=").append(source);
        sb.append(", target=").append(target);
        sb.append(", distance=").append(distance(LengthUnits.METER)).append(" ").append(LengthUnits.METER);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns a <b>copy</b> of normal for this movement.<br>
     * <code>Normal</code> is a helper Position containing x, y and z values
     * of a normalized direction vector of this movement
     * and a direction angle in <code>rotation</code> field and vertical direction angle in <code>verticalRotation</code> field.
     * In case of zero-length <code>source</code>-<code>target</code> segment of a movement
     * rotation angle of the normal is the rotation angle of the source position, or of the target position,
     * (if source rotation is not finite number). If both source and target have no finite rotation angles,
     * the normal points along the X axis and its rotation is NaN; its vertical rotation is zero in this case.
     * Note, that helper position Normal does not contain any additional information besides vector information.
     * @return copy of the normal of the movement
     */
    @MireMexInternalAPI
    public Position getNormal() {
        // The zero-length case is resolved on every call rather than cached, so rotations that
        // RouteData writes into source or target after construction take effect. Example: source
        // rotation π/2 gives (0, 1, 0) with rotation π/2.
        if (normal == null) {
            double x = 1;
            double y = 0;
            double rotation = Double.NaN;
            if (Double.isFinite(source.rotation)) {
                x = Math.cos(source.rotation);
                y = Math.sin(source.rotation);
                rotation = source.rotation;
            } else if (Double.isFinite(target.rotation)) {
                x = Math.cos(target.rotation);
                y = Math.sin(target.rotation);
                rotation = target.rotation;
            }

            return new Position(x, y, 0, rotation, 0);
        } else {
            // A copy is returned, so callers may change it without altering the stored normal.
            return new Position(normal);
        }
    }

    @Override
    @MireMexInternalAPI
    public IRouteLocation getLocationAtOffset(double distance, LengthUnits units, IRouteLocation reuse) {
        Position orient = getNormal();
        // The offset is not clamped: negative values, or values past the length, extrapolate along
        // the same line.
        distance = getSpace().toPixels(distance, units);

        Position movementPosition = new Position(source.x, source.y, source.z, 0, 0);
        movementPosition.x += orient.x * distance;
        movementPosition.y += orient.y * distance;
        movementPosition.z += orient.z * distance;
        movementPosition.rotation = orient.rotation;
        movementPosition.verticalRotation = orient.verticalRotation;

        // The reuse object is filled in only when it is an XYZRouteLocation; any other kind is
        // ignored and a new location is returned.
        return reuse instanceof XYZRouteLocation
                ? XYZRouteLocation.assign((XYZRouteLocation) reuse, space, level, network, networkElement, movementPosition)
                : new XYZRouteLocation(space, level, network, networkElement, movementPosition);
    }

    @Override
    public boolean contains(IRouteLocation location) {
        // These are identity comparisons: the location must sit on the very same space, level,
        // network and element objects.
        if (location.getSpace() == getSpace() && location.getLevel() == getLevel()
                && location.getNetwork() == getNetwork() && location.getNetworkElement() == getNetworkElement()) {
            Position p = location.getPosition();
            // Only X and Y are tested, so a difference in Z is ignored. The tolerance is in the
            // same coordinate units as source and target.
            if (Utilities.getDistanceFromPointToSegment(source.x, source.y,
                    target.x, target.y,
                    p.x, p.y) < 0.0001) {
                return true;
            }
            return false;
        }
        return false;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // space is left out here, matching equals, which does not compare it either.
        result = prime * result + ((level == null) ? 0 : level.hashCode());
        result = prime * result + ((network == null) ? 0 : network.hashCode());
        result = prime * result + ((networkElement == null) ? 0 : networkElement.hashCode());
        // source and target are never null after construction, so these null branches only guard.
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        result = prime * result + ((target == null) ? 0 : target.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PlainMovement other = (PlainMovement) obj;
        if (level == null) {
            if (other.level != null) {
                return false;
            }
        } else if (!level.equals(other.level)) {
            return false;
        }
        if (network == null) {
            if (other.network != null) {
                return false;
            }
        } else if (!network.equals(other.network)) {
            return false;
        }
        if (networkElement == null) {
            if (other.networkElement != null) {
                return false;
            }
        } else if (!networkElement.equals(other.networkElement)) {
            return false;
        }
        if (source == null) {
            if (other.source != null) {
                return false;
            }
        } else if (!source.equals(other.source)) {
            return false;
        }
        if (target == null) {
            return other.target == null;
        } else return target.equals(other.target);
    }
}
