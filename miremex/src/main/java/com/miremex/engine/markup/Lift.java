package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.ILiftDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The Base Lift Markup item
 */
public class Lift<A extends Agent> extends AbstractLevelMarkup implements AbstractPositionalMarkup, HasBoundingRectangle,
        ILiftDescriptor<A> {
    /**
     * Each lift is one landing. Landings sharing a main landing form one multi-level lift, and its
     * shared state is read from and written to that main landing.
     */
    private static final long serialVersionUID = -5984306163329987392L;

    private double x;
    private double y;
    private double z;
    private double width = 80.0;
    private double depth = 40.0;
    private double rotation;
    /**
     * Set only in doInitialize. Before that both are 0, which is why contains() calls
     * ensureInitialized() first.
     */
    private double cos;
    private double sin;

    private Paint lineColor = UtilitiesColor.markupDefaultLiftLineColor;
    private Paint fillColor = UtilitiesColor.markupDefaultLiftFillColor;
    private LiftPlatformDrawingType platformType = LiftPlatformDrawingType.LIFT_PLATFORM_FLAT;
    private ILiftDescriptor <A> libraryDescriptor;

    /**
     * Filled only on a main landing, by addLanding(). Kept sorted by floor elevation, lowest
     * first, and never serialized, so it is rebuilt by initialization.
     */
    private transient List<Lift<?>> liftLandings = new ArrayList<>();

    /**
     * Created by the field initializers, so both constructors give every lift exactly these four
     * ports.
     */
    public final MarkupPort
            northPort = new LiftPortImpl(this, PortSide.NORTH_PORT),
            southPort = new LiftPortImpl(this, PortSide.SOUTH_PORT),
            westPort  = new LiftPortImpl(this, PortSide.WEST_PORT),
            eastPort  = new LiftPortImpl(this, PortSide.EAST_PORT);

    /**
     * Fixed order: north, south, west, east. The list is read-only, so ports can't be added or
     * removed.
     */
    private final List<MarkupPort> portList =
            Collections.unmodifiableList(Arrays.asList(northPort, southPort, westPort, eastPort));

    /**
     * Stored in meters. Written only by the main landing in addLanding(): the gap up to the next
     * higher landing, or 0 for the highest one.
     */
    private double zHeight;

    private boolean obstacle;

    /**
     * Returns the flag indicating whether this lift is an obstacle.
     * @return {@code true} if this lift is an obstacle, {@code false} otherwise
     */
    public boolean isObstacle() {
        return obstacle;
    }

    /**
     * Sets the flag indicating whether this lift is an obstacle.
     * @param obstacle {@code true} if this lift is an obstacle, {@code false} otherwise
     */
    public void setObstacle(boolean obstacle) {
        // Like the other geometry setters, this may only be called before initialization.
        ensureNotInitialized();
        this.obstacle = obstacle;
    }

    /**
     * Constructs a new Lift with a library descriptor created by the descriptor factory.
     */
    public Lift() {
        // The descriptor holds the landing-specific state, such as main landing, floor elevation
        // and queue. setMarkup links it back to this lift.
        libraryDescriptor = IMaterialLibraryDescriptorFactory.create(ILiftDescriptor.class);
        libraryDescriptor.setMarkup(this);
    }

    @MireMexInternalCodegenAPI
    public Lift(Agent owner, ShapeDrawMode drawMode, boolean visible, boolean obstacle, double x, double y, double z,
                double width, double depth, double rotation, Paint fillColor, Paint lineColor,
                LiftPlatformDrawingType platformType, ILiftDescriptor<A> libraryDescriptor) {
        super(owner, drawMode, visible);
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.depth = depth;
        this.rotation = rotation;
        this.fillColor = fillColor;
        this.lineColor = lineColor;
        this.platformType = platformType;

        // The descriptor must not be null: it is dereferenced at once and on almost every call.
        this.libraryDescriptor = libraryDescriptor;
        this.libraryDescriptor.setMarkup(this);
        
        this.obstacle = obstacle;
    }

    public List<MarkupPort> ports() {
        return portList;
    }

    @MireMexInternalAPI
    public ILiftDescriptor<A> getLibraryDescriptor() {
        return libraryDescriptor;
    }

    /**
     * A main landing returns a read-only view of its own list. Other landings return their main
     * landing's list, and a lift with no main landing is a group of one: itself.
     */
    public List<Lift<?>> getLiftLandings() {
        if (getMainLanding() == this) {
            if (liftLandings == null) {
                liftLandings = new ArrayList<>();
            }
            return Collections.unmodifiableList(liftLandings);
        } else {
            return getMainLanding() == null ? Collections.singletonList(this) : getMainLanding().getLiftLandings();
        }
    }

    /**
     * Returns the x-coordinate of the center of the lift
     *
     * @return x-coordinate of the center of the lift
     */
    @Override
    public double getX() {
        return x;
    }

    /**
     * Sets the x-coordinate of the center of the lift
     *
     * @param x x-coordinate of the center of the lift
     */
    public void setX(double x) {
        ensureNotInitialized();
        this.x = x;
        setFlag(PresentationUtils.FLAG_POSITION);
    }

    /**
     * Returns the y-coordinate of the center of the lift
     *
     * @return y-coordinate of the center of the lift
     */
    @Override
    public double getY() {
        return y;
    }

    /**
     * Sets the y-coordinate of the center of the lift
     *
     * @param y y-coordinate of the center of the lift
     */
    public void setY(double y) {
        ensureNotInitialized();
        this.y = y;
        setFlag(PresentationUtils.FLAG_POSITION);
    }

    /**
     * Returns the z-coordinate of this lift.
     *
     * @return z-coordinate of this lift
     */
    @Override
    public double getZ() {
        return z;
    }

    /**
     * Sets the z-coordinate of this lift.
     *
     * @param z z-coordinate of this lift to set
     */
    public void setZ(double z) {
        ensureNotInitialized();
        this.z = z;
        setFlag(PresentationUtils.FLAG_Z);
    }

    /**
     * Returns the coordinates of the center of this lift.
     * @return the coordinates of the center of this lift
     */
    public Point getXYZ() {
        return new Point(x, y, z);
    }

    /**
     * Sets the coordinates of the center of this lift.
     *
     * @param x x-coordinate of the center of this lift
     * @param y y-coordinate of the center of this lift
     * @param z z-coordinate of this lift
     */
    public void setXYZ(double x, double y, double z) {
        ensureNotInitialized();
        this.x = x;
        this.y = y;
        this.z = z;
        setFlag(PresentationUtils.FLAG_POSITION);
        setFlag(PresentationUtils.FLAG_Z);
    }

    /**
     * Returns the width of the lift (east-to-west size) in the specified length units.
     *
     * @param units units of length to use
     * @return the width of the lift
     */
    public double getWidth(LengthUnits units) {
        // Width and depth are stored in meters and converted on each get and set.
        return LengthUnits.METER.convertTo(width, units);
    }

    /**
     * Sets the width of the lift (east-to-west size) in the specified length units.
     *
     * @param width the width value to set
     * @param units units of length to use
     */
    public void setWidth(double width, LengthUnits units) {
        ensureNotInitialized();
        this.width = units.convertTo(width, LengthUnits.METER);
        setFlag(PresentationUtils.FLAG_SHAPE);
    }

    /**
     * Returns the depth of this lift (north-to-south size) in the specified length units.
     *
     * @param units units of length to use
     * @return the depth of this lift
     */
    public double getDepth(LengthUnits units) {
        return LengthUnits.METER.convertTo(depth, units);
    }

    /**
     * Sets the depth of the lift (north-to-south size) in the specified length units.
     *
     * @param depth the depth to set
     * @param units units of length to use
     */
    public void setDepth(double depth, LengthUnits units) {
        ensureNotInitialized();
        this.depth = units.convertTo(depth, LengthUnits.METER);
        setFlag(PresentationUtils.FLAG_SHAPE);
    }

    /**
     * Returns the Z-axis rotation of the lift in radians.
     *
     * @return the Z-axis rotation of the lift
     */
    @Override
    public double getRotation() {
        return rotation;
    }

    /**
     * Sets the Z-axis rotation of the lift in radians.
     *
     * @param rotation the Z-axis rotation of the lift in radians
     */
    public void setRotation(double rotation) {
        ensureNotInitialized();
        this.rotation = rotation;
        setFlag(PresentationUtils.FLAG_POSITION);
    }

    /**
     * Sets the line color of the lift.
     *
     * @param lineColor the line color to set
     */
    public void setLineColor(Color lineColor) {
        setLineColor((Paint) lineColor);
    }

    /**
     * Sets the line paint of the lift.
     *
     * @param lineColor the line paint/color to set
     */
    public void setLineColor(Paint lineColor) {
        // Objects.equals accepts null. An equal paint returns early so the line-color flag is not
        // set again.
        if (Objects.equals(lineColor, this.lineColor)) {
            return;
        }

        this.lineColor = lineColor;
        setFlag(PresentationUtils.FLAG_LINE_COLOR);
    }

    /**
     * Returns the line color of the lift.
     * <p>
     * If the line paint is not a {@link Color}, the method returns {@code null}.
     *
     * @return the line color of the lift
     */
    public Color getLineColor() {
        // A Texture line paint yields null here. Use getLineTexture() for it.
        return lineColor instanceof Color ? (Color)lineColor : null;
    }

    /**
     * Gets the line paint of the lift if it is the {@link Texture}.
     *
     * @return the line paint or {@code null} (see the description for
     * {@link #getLineColor})
     */
    public Texture getLineTexture() {
        return lineColor instanceof Texture ? (Texture)lineColor : null;
    }

    /**
     * Sets the fill color of the lift.
     * @param color the fill color to set
     */
    public void setFillColor(Color color) {
        setFillColor((Paint) color);
    }

    /**
     * Sets the fill paint of the lift.
     * @param color the fill paint to set
     */
    public void setFillColor(Paint color) {
        // Same early return as setLineColor(Paint): an unchanged fill doesn't set the fill-color
        // flag.
        if (Objects.equals(color, this.fillColor)) {
            return;
        }

        this.fillColor = color;
        setFlag(PresentationUtils.FLAG_FILL_COLOR);
    }

    /**
     * Returns the fill color of the lift.
     *
     * @return the fill color of the lift
     */
    public Color getFillColor() {
        return fillColor instanceof Color ? (Color)fillColor : null;
    }

    /**
     * Gets the fill paint of the lift if it is the {@link Texture}.
     *
     * @return the fill paint or {@code null} (see the description for
     * {@link #getFillColor})
     */
    public Texture getFillTexture() {
        return fillColor instanceof Texture ? (Texture)fillColor : null;
    }

    /**
     * Gets the 3D drawing type of the lift platform.
     * @return the 3D drawing type of the lift platform
     */
    public LiftPlatformDrawingType getPlatformType() {
        return platformType;
    }

    /**
     * Sets the 3D drawing type of the lift platform.
     * @param platformType the 3D drawing type of the lift platform to set
     */
    public void setPlatformType(LiftPlatformDrawingType platformType) {
        // The SVG output takes the platform type from the main landing, so on other landings this
        // value isn't drawn.
        this.platformType = platformType;
        setFlag(PresentationUtils.FLAG_SHAPE);
    }

    @Override
    void doInitialize() {
        super.doInitialize();

        // A zero rotation gives cos exactly 1.0, which contains() checks to skip the rotation
        // step.
        if (rotation != 0.0) {
            cos = Math.cos(rotation);
            sin = Math.sin(rotation);
        } else {
            cos = 1.0d;
            sin = 0.0d;
        }

        // Registers this landing with its main landing, which re-sorts the group and recomputes
        // every zHeight. The values are final only after the last landing has been initialized.
        initializeLiftLandings();

        // The cast holds because all four ports are built as LiftPortImpl. Each port places itself
        // from this lift's current x, y, size and rotation.
        ports().forEach(p -> ((LiftPortImpl)p).initializeInternal());
    }

    @MireMexInternalAPI
    public void initializeLiftLandings() {
        // A main landing is its own getMainLanding(), so it is also added to its own list.
        if (getMainLanding() != null) {
            getMainLanding().addLanding(this);
        }
    }

    @Override
    public void postInitialize() {
        super.postInitialize();

        ports().forEach(p -> ((LiftPortImpl)p).postInitialize());
    }

    /**
     * Returns the z coordinate of the lift platform as reported by the main landing,
     * or 0 if there is no main landing.
     *
     * @return the z coordinate of the lift platform
     */
    @Override
    @MireMexInternalAPI
    public double getPlatformZ() {
        // Platform position is shared state, so it is read from the main landing's descriptor.
        // With no main landing it is 0.
        return getMainLanding() == null ? 0.0d : getMainLanding().libraryDescriptor.getPlatformZ();
    }

    /**
     * Returns the platform floor as reported by the main landing, or {@code null} if there is no main landing.
     *
     * @return the platform floor
     */
    @Override
    @MireMexInternalAPI
    public Lift<?> getPlatformFloor() {
        return getMainLanding() == null ? null : getMainLanding().libraryDescriptor.getPlatformFloor();
    }

    /**
     * Duplicates are ignored, so initializing a landing twice doesn't change the list. Example:
     * floor elevations 0, 3 and 7 m give zHeights 3, 4 and 0 m.
     */
    private void addLanding(Lift<?> lift) {
        if (liftLandings == null) {
            liftLandings = new ArrayList<>();
        }
        if (liftLandings.contains(lift)) {
            return;
        }

        liftLandings.add(lift);
        // Collections.sort is stable, so landings with equal elevation keep their registration
        // order.
        Collections.sort(liftLandings, (lift1, lift2) -> Double.compare(lift1.getFloorElevation(AgentConstants.METER),
                                                                        lift2.getFloorElevation(AgentConstants.METER)));

        // Runs every time a landing is added, so a landing that was the top one gets a nonzero
        // height once a higher one arrives.
        for (int i = 1; i < liftLandings.size(); ++i) {
            Lift<?> liftCurrent = liftLandings.get(i - 1);
            Lift<?> liftNext = liftLandings.get(i);
            liftCurrent.updateZHeight(liftNext.getFloorElevation(AgentConstants.METER) -
                        liftCurrent.getFloorElevation(AgentConstants.METER), AgentConstants.METER);
        }
        // The list is never empty here, because a landing was just added or was already present.
        liftLandings.get(liftLandings.size() - 1).updateZHeight(0, AgentConstants.METER);
    }

    /**
     * Returns the height of this landing in the specified units: the distance from its floor elevation
     * to the floor elevation of the next higher landing, or 0 for the highest landing.
     *
     * @param units units of length to use
     * @return the height of this landing
     */
    @MireMexInternalAPI
    public double getZHeight(LengthUnits units) {
        return AgentConstants.METER.convertTo(zHeight, units);
    }

    private void updateZHeight(double zHeight, LengthUnits units) {
        this.zHeight = units.convertTo(zHeight, AgentConstants.METER);
        setFlag(PresentationUtils.FLAG_SHAPE);
    }

    /**
     * Determines whether this lift contains the point (x, y).
     *
     * @param x x-coordinate of the point to test
     * @param y y-coordinate of the point to test
     * @return {@code true} if the point is inside the lift,
     * {@code false} in the other case
     */
    @Override
    public boolean contains(double x, double y) {
        // Needs cos and sin, which are set only in doInitialize.
        ensureInitialized();
        double xRel = x - this.x;
        double yRel = y - this.y;
        // Rotates the point by minus the lift rotation into the lift's own axes. Example: with
        // rotation π/2, a point 10 below the center maps to 10 along the local x axis.
        if (this.cos != 1.0d) {
            double x1 = xRel * this.cos + yRel * this.sin;
            yRel = yRel * this.cos - xRel * this.sin;
            xRel = x1;
        }
        return PresentationUtils.isInsideRectangle(xRel, yRel, owner.toPixels(width, AgentConstants.METER),
                owner.toPixels(depth, AgentConstants.METER));
    }

    /**
     * Returns a flag indicating whether this lift is a main landing of a multi-level lift.
     *
     * @return {@code true} it this lift is a main landing of a multi-level lift, {@code false} otherwise
     */
    @Override
    public boolean isMainLanding() {
        return libraryDescriptor.isMainLanding();
    }

    /**
     * Sets a lift markup item to be a {@link #isMainLanding() main landing} of a multi-level lift.
     *
     * @param mainLanding pass {@code true} to set a lift to be a {@link #isMainLanding() main landing} of a multi-level lift,
     * or {@code false} otherwise
     */
    @Override
    public void setMainLanding(boolean mainLanding) {
        ensureNotInitialized();
        libraryDescriptor.setMainLanding(mainLanding);
    }

    /**
     * Returns the Lift markup item of a multi-lift that is the designated {@link #isMainLanding() main landing}
     * for this particular lift.
     *
     * @return the Lift markup item of a multi-lift that is the designated {@link #isMainLanding() main landing}
     */
    @Override
    public Lift<?> getMainLanding() {
        // Returns null for a landing that isn't main and has no designated main landing. Callers
        // such as getPlatformZ check for this.
        return isMainLanding() ? this : libraryDescriptor.getMainLanding();
    }

    /**
     * Sets the designated Lift markup item of a multi-lift that is {@link #isMainLanding() main landing}
     * for this particular lift.
     *
     * @param mainLanding the designated Lift markup item of a multi-lift that is {@link #isMainLanding() main landing}
     */
    @Override
    public void setMainLanding(Lift<?> mainLanding) {
        ensureNotInitialized();
        libraryDescriptor.setMainLanding(mainLanding);
    }

    /**
     * Returns the flag indicating whether the lift is failed.
     * <p>
     * If this landing is not a {@link #isMainLanding() main landing}, this method returns the value of
     * {@link #isFailed()} for that main landing.
     * </p>
     *
     * @return the flag indicating whether the lift is failed
     */
    @Override
    public boolean isFailed() {
        // Failure state is held only by the main landing's descriptor. Every landing of the group
        // reports the same value.
        return isMainLanding() || getMainLanding() == null ? libraryDescriptor.isFailed() : getMainLanding().isFailed();
    }

    /**
     * Makes the lift failed.
     * <p>
     * If this landing is not a {@link #isMainLanding() main landing}, this method invokes {@link #fail()}
     * for that main landing.
     * </p>
     */
    @Override
    public void fail() {
        if (isMainLanding() || getMainLanding() == null) {
            libraryDescriptor.fail();
        } else {
            getMainLanding().fail();
        }
    }

    /**
     * Repairs the lift.
     * <p>
     * If this landing is not a {@link #isMainLanding() main landing}, this method invokes {@link #repair()}
     * for that main landing.
     * </p>
     */
    @Override
    public void repair() {
        if (isMainLanding() || getMainLanding() == null) {
            libraryDescriptor.repair();
        } else {
            getMainLanding().repair();
        }
    }

    /**
     * Returns z coordinate of the lift floor.
     * @param units units of length to use
     * @return z coordinate of the lift floor
     */
    @Override
    public double getFloorElevation(LengthUnits units) {
        // Not delegated: each landing has its own floor elevation, and addLanding sorts by it.
        return libraryDescriptor.getFloorElevation(units);
    }

    /**
     * Sets z coordinate of the lift floor.
     * @param elevation z coordinate of the lift floor to set
     * @param units units of length to use
     */
    @Override
    public void setFloorElevation(double elevation, LengthUnits units) {
        ensureNotInitialized();
        libraryDescriptor.setFloorElevation(elevation, units);
    }

    /**
     * Returns the lifting speed, i.e., the speed of changing elevation.
     * @param units of displacement per unit of time to use
     * @return the lifting speed
     */
    @Override
    public double getLiftingSpeed(SpeedUnits units) {
        // Speed is shared by the group, so a landing that isn't main reads it from its main
        // landing.
        return isMainLanding() || getMainLanding() == null ? libraryDescriptor.getLiftingSpeed(units) : getMainLanding().getLiftingSpeed(units);
    }

    /**
     * Sets the lifting speed, i.e., the speed of changing elevation.
     *
     * If this landing is not a {@link #isMainLanding() main landing}, this method invokes
     * {@link #setLiftingSpeed(double, SpeedUnits)} for that main landing.
     *
     * @param liftingSpeed the lifting speed to set
     * @param units units of displacement per unit of time to use
     */
    @Override
    public void setLiftingSpeed(double liftingSpeed, SpeedUnits units) {
        if (isMainLanding() || getMainLanding() == null) {
            libraryDescriptor.setLiftingSpeed(liftingSpeed, units);
        } else {
            getMainLanding().setLiftingSpeed(liftingSpeed, units);
        }
    }

    /**
     * Returns the time to pick up an agent in the specified units.
     * @param agent the agent to pick up
     * @param units units of time to use
     * @return the time to pick up the agent in the specified units
     */
    @Override
    public double pickingUpTime(A agent, TimeUnits units) {
        // The main landing is typed Lift<?>. The raw cast lets an agent of type A be passed to it.
        return isMainLanding()
                ? libraryDescriptor.pickingUpTime(agent, units)
                : ((Lift) getMainLanding()).pickingUpTime(agent, units);
    }

    /**
     * Returns the time to drop off an agent in the specified units.
     * @param agent the agent to drop off
     * @param units units of time to use
     * @return the time to drop off the agent in the specified units
     */
    @Override
    public double droppingOffTime(A agent, TimeUnits units) {
        return isMainLanding()
                ? libraryDescriptor.droppingOffTime(agent, units)
                : ((Lift) getMainLanding()).droppingOffTime(agent, units);
    }

    /**
     * Returns the selection mode for choosing from the queue of agents who are the first to be picked up by the lift.
     * <p>
     * If this landing is not a {@link #isMainLanding() main landing}, this method invokes {@link #getSelectionMode} for that main landing.
     * </p>
     *
     * @return the selection mode for choosing from the queue of agents who are the first to be picked up by the lift
     */
    @Override
    public LiftSelectionMode getSelectionMode() {
        return isMainLanding() ? libraryDescriptor.getSelectionMode() : getMainLanding().getSelectionMode();
    }

    /**
     * Sets the selection mode for choosing from the queue of agents who are the first to be picked up by the lift.
     * <p>
     * If this landing is not a {@link #isMainLanding() main landing}, this method invokes {@link #setSelectionMode} for that main landing.
     * </p>
     *
     * @param selectionMode the selection mode for choosing from the queue of agents who are the first to be picked up by the lift
     */
    @Override
    public void setSelectionMode(LiftSelectionMode selectionMode) {
        if (isMainLanding()) {
            libraryDescriptor.setSelectionMode(selectionMode);
        } else {
            getMainLanding().setSelectionMode(selectionMode);
        }
    }

    /**
     * Returns the priority of the given agent, evaluated by the main landing.
     *
     * @param agent the agent to get the priority of
     * @return the priority value of the agent
     */
    @Override
    public double priority(A agent) {
        return isMainLanding() ? libraryDescriptor.priority(agent) : ((Lift) getMainLanding()).priority(agent);
    }

    /**
     * Compares two agents, evaluated by the main landing.
     *
     * @param agent1 the first agent
     * @param agent2 the second agent
     * @return the result of comparison of {@code agent1} and {@code agent2}
     */
    @Override
    public boolean comparison(A agent1, A agent2) {
        return isMainLanding() ? libraryDescriptor.comparison(agent1, agent2) : ((Lift) getMainLanding()).comparison(agent1, agent2);
    }

    /**
     * Returns the queue size of passengers who call this lift.
     * @return the queue size of passengers who call this lift
     */
    @Override
    public int queueSize() {
        // Not delegated: each landing has its own passenger queue.
        return libraryDescriptor.queueSize();
    }

    /**
     * Returns the agent in the queue of passengers at the given index.
     * @param index the index of the agent to get
     * @return the agent in the queue of passengers
     */
    @Override
    public Agent getAgentFromQueue(int index) {
        return libraryDescriptor.getAgentFromQueue(index);
    }

    /**
     * Called when an agent arrived at the corresponding landing and started the pickup logic.
     * @param agent the agent who arrived
     */
    @Override
    public void onPickupStarted(A agent) {
        libraryDescriptor.onPickupStarted(agent);
    }

    /**
     * Called when an agent finished the drop off logic.
     * @param agent the agent who finished the drop off
     */
    @Override
    public void onDropoffFinished(A agent) {
        libraryDescriptor.onDropoffFinished(agent);
    }

    /**
     * Works from any landing: it walks all landings of the group and gathers the ports paired to
     * their ports. A null filter accepts every paired port.
     */
    @MireMexInternalAPI
    public List<MarkupPort> collectAllPairedPorts(Predicate<MarkupPort> filter) {
        ArrayList<MarkupPort> res = new ArrayList<>();
        getLiftLandings().forEach(l -> res.addAll(pairedPortsOf(l, filter)));
        return res;
    }

    @Override
    public @MireMexInternalAPI BoundingRectangle getBoundingRectangle() {
        // The corners are in pixels, rotated about the lift center, in the order top-left,
        // top-right, bottom-right, bottom-left before rotation.
        Point[] coords = new Point[4];

        // The sizes are stored in meters, while x and y are used as pixels, so the sizes are
        // scaled by the owning space.
        double width = this.owner.toPixels(this.width, AgentConstants.METER);
        double height = this.owner.toPixels(this.depth, AgentConstants.METER);

        // Half sizes, because x and y are the center of the lift.
        width *= 0.5;
        height *= 0.5;

        double minY = this.y - height;
        double minX = this.x - width;
        double maxX = this.x + width;
        double maxY = this.y + height;

        coords[0] = new Point(minX, minY);
        coords[1] = new Point(maxX, minY);
        coords[2] = new Point(maxX, maxY);
        coords[3] = new Point(minX, maxY);

        ExceptionFactory.rotatePoints(this.x, this.y, coords, this.rotation);

        return new BoundingRectangle(coords);
    }

    /**
     * Ports that aren't paired are dropped before the filter runs, so the filter never receives
     * null.
     */
    private static List<MarkupPort> pairedPortsOf(Lift<?> l, Predicate<MarkupPort> filter) {
        return l.ports().stream()
                .map(MarkupPort::getPairedPort)
                .filter(p -> p != null && (filter == null || filter.test(p)))
                .collect(Collectors.toList());
    }

    @Override
    protected String getSvgElementName() {
        return "MarkupLift";
    }

    @Override
    protected void collectAttributes(List<String> names, List<String> values) {
        super.collectAttributes(names, values);

        if (hasFlag(PresentationUtils.FLAG_POSITION)) {
            PresentationUtils.addPositionAttributes(names, values, getX(), getY(), getRotation());
        }
        if (hasFlag(PresentationUtils.FLAG_SHAPE)) {
            PresentationUtils.addAttribute(names, values, "width", owner.toPixels(getWidth(AgentConstants.METER), AgentConstants.METER));
            PresentationUtils.addAttribute(names, values, "height", owner.toPixels(getDepth(AgentConstants.METER), AgentConstants.METER));

            // All landings draw the platform type of the main landing. With no main landing the
            // flat type is used.
            PresentationUtils.addAttribute(names, values, "3d-type", getMainLanding() == null ? AgentConstants.LIFT_PLATFORM_FLAT : getMainLanding().getPlatformType());
            PresentationUtils.addAttribute(names, values, "3d-z-height", owner.toPixels(getZHeight(AgentConstants.METER), AgentConstants.METER));
        }
        if (hasFlag(PresentationUtils.FLAG_LINE_COLOR)) {
            PresentationUtils.addAttribute(names, values, "stroke", lineColor);
        }
        if (hasFlag(PresentationUtils.FLAG_FILL_COLOR)) {
            PresentationUtils.addAttribute(names, values, "fill", fillColor);
        }
        if (hasFlag(PresentationUtils.FLAG_Z)) {
            // The absolute z is the level's z plus the lift's own z.
            PresentationUtils.addAttribute(names, values, "3d-z", getOutsideLevelZ() + getZ());
        }

        // Written on every call, whatever the flags. Only the landing the descriptor names as the
        // platform floor draws the platform.
        if (getPlatformFloor() == this) {
            PresentationUtils.addAttribute(names, values, "3d-platform-visible", true);
            // The platform z is sent relative to this landing's absolute z.
            PresentationUtils.addAttribute(names, values, "3d-platform-z",
                            getPlatformZ() - getOutsideLevelZ() - getZ());
        } else {
            PresentationUtils.addAttribute(names, values, "3d-platform-visible", false);
        }
    }

    enum PortSide {
        NORTH_PORT,
        SOUTH_PORT,
        WEST_PORT,
        EAST_PORT;
    }
}
