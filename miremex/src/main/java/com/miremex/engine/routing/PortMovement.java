/*
 * Models a route step that hops from one markup port to another instead of travelling a drawn
 * segment. Both port positions are copied when the movement is built, while level, network and
 * space are worked out from the port types on every call. Distance depends on the port kinds: a
 * conveyor spur's merge length, a lift trip when both paired ports are lift ports, and zero
 * otherwise. Every offset maps to the source position, and the movement never claims to contain a
 * location.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelGate;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.NetworkPortImpl;

import java.util.Objects;

/**
 * Represents a movement between two ports.
 *
 */
public class PortMovement implements IMovement {

    private static final long serialVersionUID = 6953877560710215125L;

    /**
     * Ports are transient, so after default deserialization they are null; hashCode and equals
     * check for null because of this.
     */
    private final transient MarkupPort source;
    private final transient MarkupPort target;

    /**
     * Copies of the port XYZ taken once in the constructor. RouteData.updatePortPositions writes
     * rotation and verticalRotation into these objects, so the getters hand out the live objects
     * rather than copies.
     */
    private final Position sourcePosition;
    private final Position targetPosition;
    /**
     * Constructs movement between two ports. Source and target positions are populated with corresponding port positions
     * @param source port-source of this movement
     * @param target port-target of this movement
     */
    public PortMovement(MarkupPort source, MarkupPort target) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(target);
        this.source = source;
        this.target = target;
        sourcePosition = new Position(source.getXYZ());
        targetPosition = new Position(target.getXYZ());
    }

    /**
     * Returns source port of this movement
     * @return source port
     */
    public MarkupPort getSource() {
        return source;
    }

    /**
     * Returns source position of this movement.<br>
     * @return source position
     */
    public Position getSourcePosition() {
        return sourcePosition;
    }

    /**
     * Returns target port of this movement
     * @return target port
     */
    public MarkupPort getTarget() {
        return target;
    }

    /**
     * Returns target position of this movement.
     * @return target position
     */
    public Position getTargetPosition() {
        return targetPosition;
    }

    @Override
    public Level getLevel() {
        // Only the source port decides the level; if it does not implement HasLevel the result is
        // null, whatever the target is.
        return source instanceof HasLevel ? ((HasLevel) source).getLevel() : null;
    }

    @Override
    public INetworkMarkupElement getNetworkElement() {
        // The target is checked first, so when both ports are network or conveyor ports the
        // target's element, and therefore its network and space, wins.
        if (target instanceof NetworkPortImpl || target instanceof ConveyorPortImpl) {
            return (INetworkMarkupElement) target;
        }
        if (source instanceof NetworkPortImpl || source instanceof ConveyorPortImpl) {
            return (INetworkMarkupElement) source;
        }
        return null;
    }

    @Override
    public INetwork<?, ?> getNetwork() {
        INetworkMarkupElement networkElement = getNetworkElement();
        return networkElement == null ? null : networkElement.getNetwork();
    }

    @Override
    public Agent getSpace() {
        // Space is looked up in order: network element, then a target level gate, then a source
        // level gate; any other port pair gives null.
        INetworkMarkupElement networkElement = getNetworkElement();
        if (networkElement != null) {
            return networkElement.getSpace();
        } else if (target instanceof LevelGate) {
            return ((LevelGate) target).getSpace();
        } else if (source instanceof LevelGate) {
            return ((LevelGate) source).getSpace();
        } else {
            return null;
        }
    }

    @Override
    public MovementType getType() {
        return MovementType.PORT;
    }

    @Override
    public double distance(LengthUnits units) {
        // A spur on either end makes the merge length the whole distance, with the source spur
        // checked first; the lift calculation is then skipped.
        if (source instanceof ConveyorSpur) {
            return ((ConveyorSpur) source).getMergeLength(units);
        } else if (target instanceof ConveyorSpur) {
            return ((ConveyorSpur) target).getMergeLength(units);
        } else {
            MarkupPort mpSource = getSource().getPairedPort();
            MarkupPort mpTarget = getTarget().getPairedPort();
            // The lift trip is only used when both paired ports are lift ports; any other pairing
            // counts as a zero-length transfer.
            if (mpSource instanceof LiftPortImpl && mpTarget instanceof LiftPortImpl) {
                return computeLiftDistance((LiftPortImpl) mpSource, (LiftPortImpl) mpTarget, units);
            }
            return 0.0;
        }
    }

    /**
     * Sums five legs: source port to its paired port, paired port to its lift, the floor elevation
     * gap, target lift to its paired port, and that port to the target. Pixel legs are converted
     * with each paired port's space, while elevations already come in the requested units. Example
     * in meters: legs 1 and 2, floors at 0 and 3, then legs 2 and 1, give 1+2+3+2+1 = 9.
     */
    private double computeLiftDistance(LiftPortImpl mpSource, LiftPortImpl mpTarget, LengthUnits units) {
        Lift lSource = mpSource.getLift();
        Lift lTarget = mpTarget.getLift();
        return mpSource.getSpace().toLengthUnits(source.getXYZ().distance(mpSource.getXYZ()), units) +
                mpSource.getSpace().toLengthUnits(mpSource.getXYZ().distance(lSource.getXYZ()), units) +
                Math.abs(lTarget.getFloorElevation(units) - lSource.getFloorElevation(units)) +
                mpTarget.getSpace().toLengthUnits(lTarget.getXYZ().distance(mpTarget.getXYZ()), units) +
                mpTarget.getSpace().toLengthUnits(mpTarget.getXYZ().distance(target.getXYZ()), units);
    }


    @Override
    public String toString() {
        //noinspection StringBufferReplaceableByString
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName() + "{");
        sb.append("source=").append(source.getName());
        sb.append(", target=").append(target.getName());
        // Calls distance, so printing a lift movement runs the full lift calculation.
        sb.append(", distance=").append(distance(LengthUnits.METER)).append(" ").append(LengthUnits.METER);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public IRouteLocation getLocationAtOffset(double distance, LengthUnits units, IRouteLocation reuse) {
        Agent space = getSpace();
        Level level = getLevel();
        INetwork<?, ?> network = getNetworkElement() == null ? null : getNetworkElement().getNetwork();
        INetworkMarkupElement networkElement = getNetworkElement();
        // The offset and units are ignored. A fresh copy of the source position is used so that
        // callers changing the returned location cannot alter sourcePosition.
        Position position = new Position(getSourcePosition());
        // A reuse object is only refilled when it is an XYZRouteLocation; any other type is
        // replaced with a new instance.
        if (reuse instanceof XYZRouteLocation) {
            XYZRouteLocation.assign((XYZRouteLocation) reuse, space, level, network, networkElement, position);
        } else {
            reuse = new XYZRouteLocation(space, level, network, networkElement, position);
        }
        return reuse;
    }

    @Override
    public boolean contains(IRouteLocation location) {
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the ports are hashed, matching equals; positions are left out, so rotation updates
        // made by RouteData do not change the hash.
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
        PortMovement other = (PortMovement) obj;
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
