/*
 * Models one of the four side ports of a lift as a positional network port. Its position is
 * derived from the owning lift's centre, rotation and pixel size: before initialization it is
 * recomputed on every call, and during initialization it is cached. Initialization also builds a
 * level gate just outside that side of the lift. The port pairs with that gate when nothing else
 * is paired, and falls back to it after initialization whenever its pairing is cleared. Pairing is
 * kept mutual: setting a partner also sets this port on that partner.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.internal.MessageKeys;

@MireMexInternalAPI
public class LiftPortImpl extends MarkupShape implements AbstractPositionalMarkup, NetworkPort {
    private static final long serialVersionUID = 1375110053261448594L;

    private transient Lift<?> lift;
    private Lift.PortSide side;
    private Point position;
    private LevelGate gate;
    private transient MarkupPort pairedPort;

    @MireMexInternalAPI
    LiftPortImpl(Lift<?> lift, Lift.PortSide side) {
        this.lift = lift;
        this.side = side;
    }

    public Lift<?> getLift() {
        return lift;
    }

    /**
     * Returns the coordinates of the {@link AbstractPositionalMarkup} object.
     *
     * @return the coordinates of the object.
     */
    @Override
    public Point getXYZ() {
        // Before initialization the cached position is still null, so the point is built from the
        // lift's current geometry; afterwards a copy is returned so callers cannot move the cached
        // point.
        if (!initialized) {
            return computePosition();
        }

        return new Point(position);
    }

    /**
     * Returns the x-coordinate of the {@link AbstractPositionalMarkup} object.
     *
     * @return x-coordinate of the object.
     */
    @Override
    public double getX() {
        return getXYZ().getX();
    }

    /**
     * Returns the y-coordinate of the {@link AbstractPositionalMarkup} object.
     *
     * @return y-coordinate of the object.
     */
    @Override
    public double getY() {
        return getXYZ().getY();
    }

    /**
     * Returns the z-coordinate of the {@link AbstractPositionalMarkup} object.
     *
     * @return z-coordinate of the object.
     */
    @Override
    public double getZ() {
        return getXYZ().getZ();
    }

    @Override
    public INetwork<?, ?> getNetwork() {
        return null;
    }

    /**
     * Pairs or unpairs this port with the other port.
     * <p>
     * Once this port is initialized, unpairing it pairs it with its level gate.
     * </p>
     *
     * @param pairedPort pairs this port with another instance or resets pairing in case of
     *                   <code>null</code>
     */
    @Override
    public void setPairedPort(MarkupPort pairedPort) {
        // Besides skipping no-op calls, this return ends the mutual recursion: when the partner
        // calls back with this same port, nothing more happens.
        if (this.pairedPort == pairedPort) {
            return;
        }

        // Replacing an existing partner is reported as an error unless the current partner is the
        // fallback gate, which any real port may displace.
        if (this.pairedPort != null && pairedPort != null && (this.pairedPort != gate)) {
            formatError(MessageKeys.PORT_ALREADY_PAIRED,
                                            this.getFullName(),
                                            this.pairedPort.getFullName());
        }

        // The field is cleared before the old partner is told to unpair, so that partner's call
        // back with null finds nothing paired and returns at once.
        if (this.pairedPort != null) {
            MarkupPort port = this.pairedPort;
            this.pairedPort = null;
            port.setPairedPort(null);
        }

        this.pairedPort = pairedPort;

        if (this.pairedPort != null) {
            this.pairedPort.setPairedPort(this);
        }

        // Once initialized, clearing a pairing (passing null) re-pairs the port with its gate
        // rather than leaving it unpaired.
        if (initialized && this.pairedPort == null) {
            setPairedPort(gate);
        }
    }

    /**
     * Returns the paired port.
     *
     * @see #setPairedPort(MarkupPort)
     * @return the paired port.
     */
    @Override
    public MarkupPort getPairedPort() {
        return pairedPort;
    }

    /**
     * Returns the name of the markup port: the lift name followed by the port side.
     *
     * @return name of the markup port
     */
    @Override
    public String getName() {
        // The name is the lift name, a dot and the side constant, for example "L1.NORTH_PORT"; a
        // null lift name becomes "null".
        return new StringBuilder(String.valueOf(lift.getName())).append(".").append(side).toString();
    }

    /**
     * The offset is taken in the lift's local frame and rotated about its centre. Example: a lift
     * 80×40 px centred at (100, 50) gives the north port (0, -20), which is (100, 30) at rotation
     * 0 and (120, 50) at rotation π/2.
     */
    private Point computePosition() {
        double x = 0;
        double y = 0;
        double liftWidth = lift.getSpace().toPixels(lift.getWidth(LengthUnits.METER), LengthUnits.METER);
        double liftDepth = lift.getSpace().toPixels(lift.getDepth(LengthUnits.METER), LengthUnits.METER);

        switch (side) {
            case NORTH_PORT:
                y = -liftDepth * 0.5;
                break;

            case SOUTH_PORT:
                y = liftDepth * 0.5;
                break;

            case WEST_PORT:
                x = -liftWidth * 0.5;
                break;

            case EAST_PORT:
                x = liftWidth * 0.5;
                break;

        }

        double cos = Math.cos(lift.getRotation());
        double sin = Math.sin(lift.getRotation());

        double resX = lift.getX() + x * cos - y * sin;
        double resY = lift.getY() + x * sin + y * cos;
        double resZ = lift.getZ();

        return new Point(resX, resY, resZ);
    }

    @Override
    public Agent getSpace() {
        return lift.getSpace();
    }

    @Override
    void doInitialize() {
        setOwner(lift.getSpace());
        super.doInitialize();

        // The position is cached here, so after initialization getXYZ returns copies of this point
        // instead of recomputing it.
        position = computePosition();

        gate = createGate();
        gate.initializeInternal();

        // A port that was paired before initialization keeps its partner; only an unpaired port
        // takes the gate.
        if (pairedPort == null) {
            setPairedPort(gate);
        }
    }

    @Override
    public void postInitialize() {
        super.postInitialize();
    }

    /**
     * Builds the gate as a start point plus a direction vector, offset one 0.2 m wall thickness
     * outward. For an 80×40 px lift with wall thickness t, north runs from (-40, -20-t) by (80,
     * 0), east from (40+t, -20) by (0, 40), south from (40, 20+t) by (-80, 0), and west from
     * (-40-t, 20) by (0, -40). Together the four gates trace the outline in one rotational
     * direction.
     */
    private LevelGate createGate() {
        double x = 0;
        double y = 0;
        double widthVec = 0;
        double depthVec = 0;
        double liftWidth = getSpace().toPixels(lift.getWidth(LengthUnits.METER),
                LengthUnits.METER);
        double liftDepth = getSpace().toPixels(lift.getDepth(LengthUnits.METER),
                LengthUnits.METER);
        double wallThickness = getSpace().toPixels(0.2D, LengthUnits.METER);

        switch (side) {
            case NORTH_PORT:
                x = -liftWidth * 0.5;
                y = -liftDepth * 0.5 - wallThickness;
                widthVec = liftWidth;
                break;

            case SOUTH_PORT:
                x = liftWidth * 0.5;
                y = liftDepth * 0.5 + wallThickness;
                widthVec = -liftWidth;
                break;

            case WEST_PORT:
                x = -liftWidth * 0.5 - wallThickness;
                y = liftDepth * 0.5;
                depthVec = -liftDepth;
                break;

            case EAST_PORT:
                x = liftWidth * 0.5 + wallThickness;
                y = -liftDepth * 0.5;
                depthVec = liftDepth;
                break;
        }

        double cos = Math.cos(lift.getRotation());
        double sin = Math.sin(lift.getRotation());

        double gateX = lift.getX() + x * cos - y * sin;
        double gateY = lift.getY() + x * sin + y * cos;

        // The direction vector is rotated by the same angle as the start point but not translated,
        // because it is a displacement rather than a position.
        LevelGate levelGate = new LevelGate(gateX, gateY, widthVec * cos - depthVec * sin, widthVec * sin + depthVec * cos) {
            /**
             * Returns the name of gate.
             *
             * @return gate name
             */
            @Override
            public String getName() {
                // The gate reports the same name as its port, so both appear under one name.
                return new StringBuilder(String.valueOf(LiftPortImpl.this.lift.getName())).append(".")
                        .append(LiftPortImpl.this.side).toString();
            }
        };

        levelGate.setOwner(lift.getSpace());
        levelGate.setLevel(getLevel());

        return levelGate;
    }

    @Override
    protected AbstractMarkupAggregator<?> getAggregator() {
        return lift.getAggregator();
    }

    @Override
    public Level getLevel() {
        // The lift field is transient, so it is null after default deserialization; in that case
        // no level is reported.
        return lift == null ? null : lift.getLevel();
    }

    @Override
    public boolean contains(double x, double y) {
        ensureInitialized();
        // Only a point exactly equal to the cached position counts as inside; this is an exact
        // double comparison with no tolerance.
        if (position.x == x && position.y == y) {
            return true;
        } else {
            return false;
        }
    }
}
