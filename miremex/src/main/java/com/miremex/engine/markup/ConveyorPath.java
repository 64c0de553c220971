/*
 * Models one conveyor path as a markup element. Its shape is held in a private CircularCurve
 * subclass, and all position and geometry queries go to that curve and are then lifted by the
 * element's base Z. Conveyor behaviour (speed, agents, failures, maintenance, statistics) is
 * handed to a library descriptor, which gets a back-link to this path through setMarkup. Source
 * and target nodes are told about the path through addConnection and removeConnection, and
 * stations, spurs and positions are collected from the network on first request and then cached.
 * For presentation, SVG attributes are emitted per dirty flag, and an animated dash pattern moves
 * by a travel offset extrapolated from the last recorded motion state.
 */
package com.miremex.engine.markup;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IConveyorPathDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Represents an illustrative path of a conveyor in the model.
 *
 * @param <T> a type of agents traveling the conveyor.
 */
public class ConveyorPath<T extends Agent>
    extends ConveyorMarkupElement<T>
    implements HasBoundingRectangle, HasCenterPoint,
    IMaintenanceableMarkup, IPath<ConveyorNode<?>>,
    PortFactory, IConveyorPathDescriptor<T>, Iterable<MarkupSegment> {

    /**
     * Curve subclass that sends initialization checks and error construction to the enclosing
     * path, so the curve's lifecycle follows the path's: a segment added after the path is
     * initialized fails the same way as any other post-init change.
     */
    private class PathCurve extends CircularCurve {

        private static final long serialVersionUID = 5783980319575335873L;

        PathCurve() {
        }

        @Override
        void ensureInitialized() {
            ConveyorPath.this.ensureInitialized();
        }

        @Override
        void ensureNotInitialized() {
            ConveyorPath.this.ensureNotInitialized();
        }

        @Override
        RuntimeException error2(String msg) {
            // Errors raised inside the curve are built by the enclosing path, so they carry the
            // path's context rather than the curve's.
            return ConveyorPath.this.error(msg);
        }

        @Override
        RuntimeException formatError(String msg, Object... args) {
            return ConveyorPath.this.formatError(msg, args);
        }
    }

    private static final long serialVersionUID = -3655310882140182380L;

    /**
     * Connected nodes are transient and are not written when the path is serialized.
     */
    private transient ConveyorNode<?> source;
    private transient ConveyorNode<?> target;

    /**
     * Holds either a Color or a Texture; getLineColor and getLineTexture each return null when the
     * paint is of the other kind.
     */
    private Paint linePaint = ColorConstants.markupDefaultNetwork;

    /**
     * Defaults to one meter; getLineWidth converts the stored length to pixels for this element on
     * every call.
     */
    private final LengthValue lineWidthHolder = new LengthValue(1, AgentConstants.METER);

    /**
     * Cached, unmodifiable and sorted by offset; null until the first getter call, which requires
     * the path to be initialized. Later changes to the network are not reflected.
     */
    private transient List<PositionOnConveyor<T>> positionsOnConveyor;

    private transient List<ConveyorStation<T>> stations;

    private transient List<ConveyorSpur<T>> spurs;

    /**
     * Receives all conveyor behaviour calls; set up and linked back to this path in every
     * constructor.
     */
    private IConveyorPathDescriptor<T> libraryDescriptor;

    private final CircularCurve curve = new PathCurve();

    /**
     * Passed to ports created here and controls whether the stand level is written as a 3D
     * attribute.
     */
    private boolean drawStands = true;

    /** False for a path that is a part of another element (the transition of a spur), which draws it */
    boolean standalone = true;

    /**
     * Written as the 3d-stands-z attribute only while drawStands is true.
     */
    private double standsLevel;

    /**
     * Can only be changed before initialization.
     */
    private boolean obstacle;

    /**
     * Dash phase most recently written to SVG; updateDynamicProperties compares the current phase
     * against it to decide whether the offset attribute must be re-sent.
     */
    private double lastOffset = 0;

    /**
     * Together with lastMotionTime, speedAtLastMotion and accelerationAtLastMotion, this forms a
     * snapshot from which getTravelOffset extrapolates the current offset in pixels.
     */
    private double offsetAtLastMotion = 0;

    /**
     * Dash and gap lengths in pixels; a sum of zero means they must be recomputed, which is why
     * the width setters reset both fields.
     */
    private double dashLength = 0;

    private double gapLength = 0;

    private double lastMotionTime = 0;

    private double speedAtLastMotion = 0;

    private double accelerationAtLastMotion = 0;

    /**
     * Builds a fresh descriptor from the factory and links it to this path; segments and nodes are
     * added afterwards.
     */
    public ConveyorPath() {
        libraryDescriptor = IMaterialLibraryDescriptorFactory.create(IConveyorPathDescriptor.class);
        libraryDescriptor.setMarkup(this);
    }

    @Deprecated
    public ConveyorPath(Agent agent, ShapeDrawMode draw2D, boolean draw3D) {
        super(agent, draw2D, draw3D);
        libraryDescriptor = IMaterialLibraryDescriptorFactory.create(IConveyorPathDescriptor.class);
        libraryDescriptor.setMarkup(this);
    }

    @Deprecated
    @MireMexInternalAPI
    public ConveyorPath(Agent agent, ShapeDrawMode draw2D, boolean draw3D,
                        boolean obstacle, double lineWidth,
                        Paint linePaint, boolean drawStands, double standsLevel,
                        IConveyorPathDescriptor<T> libraryDescriptor,
                        MarkupSegment... segments) {
        // Delegates to the full constructor with no source or target node.
        this(agent, draw2D, draw3D, obstacle, lineWidth, linePaint, drawStands, standsLevel, libraryDescriptor, null, null, segments);
    }

    @MireMexInternalAPI
    @MireMexInternalCodegenAPI
    public ConveyorPath(Agent agent, ShapeDrawMode draw2D, boolean draw3D,
                        boolean obstacle, double lineWidth,
                        Paint linePaint, boolean drawStands, double standsLevel,
                        IConveyorPathDescriptor<T> libraryDescriptor,
                        ConveyorNode<?> source,
                        ConveyorNode<?> target,
                        MarkupSegment... segments) {
        // Segments are added to the curve here, before initialization, which is the only time the
        // curve accepts them.
        super(agent, draw2D, draw3D);
        this.linePaint = linePaint;
        lineWidthHolder.setInitial(lineWidth);
        for (MarkupSegment segment : segments)
            curve.addSegment(segment);
        // Going through the setters registers this path with each non-null node as its BEGIN and
        // END connection.
        setSource(source);
        setTarget(target);
        // The supplied descriptor replaces the factory default and is linked back to this path.
        this.libraryDescriptor = libraryDescriptor;
        this.libraryDescriptor.setMarkup(this);
        this.drawStands = drawStands;
        this.standsLevel = standsLevel;
        this.obstacle = obstacle;
    }

    /**
     * The element is initialized first and the curve second, so curve geometry such as length is
     * ready once initialization finishes.
     */
    @Override
    void doInitialize() {
        super.doInitialize();
        curve.initialize();
    }

    @MireMexInternalAPI
    public IConveyorPathDescriptor<T> getLibraryDescriptor() {
        return libraryDescriptor;
    }

    /**
     * Requires initialization. It takes one list from the network, keeps only the parts whose
     * conveyor is this exact path (identity comparison), casts them to the requested type, and
     * sorts them by ascending offset. For example, parts at offsets 30 and 10 here plus one at 5
     * on another path give [10, 30]. The result is read-only.
     */
    private <P extends ConveyorPathPart<T>> List<P> collectParts(
        Function<ConveyorNetwork, List<? extends ConveyorPathPart<?>>> retriever) {
        ensureInitialized();
        return Collections.unmodifiableList(
            retriever.apply(network)
                     .stream()
                     .filter(part -> part.getConveyor() == this)
                     .map(part -> (P) part)
                     .sorted(Comparator.comparingDouble(part -> part.offset))
                     .collect(Collectors.toList())
        );
    }

    /**
     * The first call fills the cache from the network; later calls return the same list.
     */
    public List<PositionOnConveyor<T>> getPositionsOnConveyor() {
        if (positionsOnConveyor == null)
            positionsOnConveyor = collectParts(ConveyorNetwork::getPositionsOnConveyors);
        return positionsOnConveyor;
    }

    public List<ConveyorStation<T>> getStations() {
        if (stations == null)
            stations = collectParts(ConveyorNetwork::getStations);
        return stations;
    }

    public List<ConveyorSpur<T>> getSpurs() {
        if (spurs == null)
            spurs = collectParts(ConveyorNetwork::getSpurs);
        return spurs;
    }

    @Deprecated
    public List<ConveyorSpur<T>> getSplitMerges() {
        return getSpurs();
    }

    @Override
    @MireMexInternalAPI
    public NetworkPort createPortInternal(PathEndType type) {
        // The port wraps a PathEnd of this path at the given end and inherits the stand drawing
        // setting.
        return new ConveyorPortImpl(owner, ShapeDrawMode.SHAPE_DRAW_2D3D, drawStands, new PathEnd<>(this, type));
    }

    public NetworkPort createPort(PathEndType type) {
        return PortFactory.super.createPort(this, type);
    }

    public NetworkPort createPort(PathEndType type, NetworkPort oppositePort) {
        return PortFactory.super.createPort(this, type, oppositePort);
    }

    @Override
    public ConveyorNode<?> getSource() {
        return source;
    }

    /**
     * Setting the same node does nothing. Otherwise the old node drops this path, the new node is
     * stored and, if it is non-null, it gets this path as its BEGIN connection. A node equal to
     * the target is reported through formatError before the connection is added. Passing null only
     * detaches.
     */
    @Override
    public void setSource(ConveyorNode<?> source) {
        if (this.source == source)
            return;
        if (this.source != null)
            this.source.removeConnection(this);
        this.source = source;
        if (this.source != null) {
            if (this.source == target) {
                formatError("Error: source is the same as target for %s", getFullName());
            }
            this.source.addConnection(this, PathEndType.BEGIN);
        }
    }

    @Override
    public ConveyorNode<?> getTarget() {
        return target;
    }

    /**
     * Mirrors setSource for the END side; the same-node check compares against the current source.
     */
    @Override
    public void setTarget(ConveyorNode<?> target) {
        if (this.target == target)
            return;
        if (this.target != null)
            this.target.removeConnection(this);
        this.target = target;
        if (this.target != null) {
            if (this.target == source) {
                formatError("Error: source is the same as target for %s", getFullName());
            }
            this.target.addConnection(this, PathEndType.END);
        }
    }

    @Override
    public ConveyorNode<?> getOtherNode(ConveyorNode<?> node) {
        // Any node other than the source yields the source. Passing the target returns the source,
        // and so does passing an unrelated node.
        return source == node ? target : source;
    }

    public void setDrawStands(boolean drawStands) {
        this.drawStands = drawStands;
    }

    public boolean isDrawStands() {
        return drawStands;
    }

    public void setStandsLevel(double standsLevel) {
        this.standsLevel = standsLevel;
    }

    public double getStandsLevel() {
        return standsLevel;
    }

    @Override
    public boolean isReversible() {
        return libraryDescriptor.isReversible();
    }

    @Override
    public void setReversible(boolean reversible) {
        libraryDescriptor.setReversible(reversible);
    }

    /**
     * Bidirectional is an alias for the descriptor's reversible flag, in both getter and setter.
     */
    @Override
    @MireMexInternalAPI
    public boolean isBidirectional() {
        return isReversible();
    }

    @Override
    @MireMexInternalAPI
    public void setBidirectional(boolean bidirectional) {
        setReversible(bidirectional);
    }

    @Override
    public ConveyorDirection getDirection() {
        return libraryDescriptor.getDirection();
    }

    /**
     * Before initialization any direction is stored. After it, a non-bidirectional path reports
     * DIRECTION_NOT_BIDIRECTIONAL through formatError.
     */
    @Override
    public void setDirection(ConveyorDirection direction) {

        if (initialized && !isBidirectional()) {
            formatError(ErrorMessages.DIRECTION_NOT_BIDIRECTIONAL, getName());
        }

        libraryDescriptor.setDirection(direction);
    }

    /**
     * While a direction change is already in progress, the current direction is set again;
     * otherwise its reverse is set. For example, FORWARD with no change pending becomes
     * FORWARD.reverse().
     */
    public void changeDirection() {
        setDirection(isChangingDirection() ? getDirection() : getDirection().reverse());
    }

    @Override
    public boolean isChangingDirection() {
        return libraryDescriptor.isChangingDirection();
    }

    /**
     * Raising the direction flag makes the next SVG attribute pass include the new direction.
     */
    @Override
    public void onDirectionChanged(List<T> nextAgents) {
        setFlag(PresentationUtils.FLAG_DIRECTION);
        libraryDescriptor.onDirectionChanged(nextAgents);
    }

    @Override
    public Color getLineColor() {
        return linePaint instanceof Color ? (Color) linePaint : null;
    }

    @Override
    public Texture getLineTexture() {
        return linePaint instanceof Texture ? (Texture) linePaint : null;
    }

    /**
     * An equal paint leaves the color flag unset, so no stroke update is sent.
     */
    @Override
    public void setLineColor(Paint paint) {
        if (Objects.equals(paint, this.linePaint))
            return;
        this.linePaint = paint;
        setFlag(PresentationUtils.FLAG_COLOR);
    }

    /**
     * Converts the stored width using this element's space.
     */
    public double getWidth(LengthUnits units) {
        return lineWidthHolder.getLength(getSpace(), units);
    }

    /**
     * Clearing dash and gap makes getDashPeriod recompute them, because the roller pattern is
     * derived from the width.
     */
    public void setWidth(double width, LengthUnits units) {
        lineWidthHolder.setLength(width, units);
        dashLength = 0;
        gapLength = 0;
        setFlag(PresentationUtils.FLAG_STROKE);
    }

    @Override
    @MireMexInternalAPI
    public double getLineWidth() {
        return lineWidthHolder.getPixels(this);
    }

    /**
     * Pixel-based counterpart of setWidth, with the same dash reset and stroke flag.
     */
    @Override
    @MireMexInternalAPI
    public void setLineWidth(double lineWidth) {
        lineWidthHolder.setPixels(lineWidth);
        dashLength = 0;
        gapLength = 0;
        setFlag(PresentationUtils.FLAG_STROKE);
    }

    /**
     * Segments can only be appended before initialization.
     */
    public void addSegment(MarkupSegment segment) {
        ensureNotInitialized();
        curve.addSegment(segment);
    }

    @Override
    public int getSegmentCount() {
        return curve.getSegmentCount();
    }

    @Override
    public MarkupSegment getSegment(int index) {
        return curve.getSegment(index);
    }

    @Override
    public Iterator<MarkupSegment> iterator() {
        return curve.iterator();
    }

    /**
     * Raw curve length, the same unit as the offsets taken by getPositionAtOffset.
     */
    @Override
    public double length() {
        return curve.length();
    }

    /**
     * Requires initialization, then converts the curve length through the space to the requested
     * units.
     */
    @Override
    public double length(LengthUnits units) {
        ensureInitialized();
        return getSpace().toLengthUnits(length(), units);
    }

    @Override
    public Point getStartPoint() {
        return getStartPoint(null);
    }

    /**
     * The curve gives a planar point, and addBaseZ then adds the element's base Z; the end point
     * and positions below follow the same pattern.
     */
    @Override
    public Point getStartPoint(Point target) {
        Point ret = curve.getStartPoint(target);
        addBaseZ(ret);
        return ret;
    }

    @Override
    public Point getEndPoint() {
        return getEndPoint(null);
    }

    @Override
    public Point getEndPoint(Point target) {
        Point ret = curve.getEndPoint(target);
        addBaseZ(ret);
        return ret;
    }

    public Position getStartPosition() {
        return getStartPosition(null);
    }

    @Override
    public Position getStartPosition(Position target) {
        Position ret = curve.getStartPosition2(target);
        addBaseZ(ret);
        return ret;
    }

    public Position getEndPosition() {
        return getEndPosition(null);
    }

    @Override
    public Position getEndPosition(Position target) {
        Position ret = curve.getEndPosition2(target);
        addBaseZ(ret);
        return ret;
    }

    /**
     * Uses a squared tolerance of 1e-8, which is a distance tolerance of 1e-4.
     */
    @Override
    public boolean contains(double x, double y) {
        return containsSq(x, y, 1e-8);
    }

    public boolean containsSq(double x, double y, double epsSq) {
        return curve.containsSq(x, y, epsSq);
    }

    /**
     * The curve fills target and returns its own value; base Z is added to target afterwards.
     */
    @Override
    public double getNearestPoint(Point sourcePoint, Point target) {
        double ret = curve.getNearestPoint(sourcePoint, target);
        addBaseZ(target);
        return ret;
    }

    /**
     * Picks a uniform offset in [0, length()] and locates it on the curve, allocating a Point when
     * p is null.
     */
    @Override
    public Point randomPointInside(Random rng, Point p) {
        double off = UtilitiesRandom.uniform(0, length(), rng);
        if (p == null)
            p = new Point();
        curve.locateAtOffset(off, p);
        return p;
    }

    /**
     * Maps length out of fromLength onto the curve, clamping length to [0, fromLength]; a negative
     * or NaN length and a non-positive fromLength give offset 0. With length() 200 and fromLength
     * 10, length 4 gives 80 and length 15 gives 200.
     */
    @Override
    public Position getPosition(double length, double fromLength, Position result) {
        double offset = fromLength > 0 ? (!(length >= 0)
            ? 0
            : length > fromLength
                ? fromLength
                : length) * length() / fromLength : 0;
        return getPositionAtOffset(offset, result);
    }

    /**
     * Spaces fromNumber positions evenly, counted back from the curve end. With length() 200 and
     * fromNumber 5, number 1 gives offset 50 and position 150, while number 4 gives position 0. An
     * out-of-range number or fromNumber <= 1 gives the end point.
     */
    @Override
    public Position getPosition(int number, int fromNumber, Position result) {
        double offset = number < 0 || fromNumber <= 1 || number >= fromNumber ? 0
            : number * length() / (fromNumber - 1);
        return getPositionAtOffset(length() - offset, result);
    }

    @Override
    public Position getPositionAtOffset(double offset, Position position) {
        Position ret = curve.getPositionAtOffset(offset, position);
        addBaseZ(ret);
        return ret;
    }

    public Position getPositionAt2DOffset(double offset, Position position) {
        Position ret = curve.getPositionAt2DOffset(offset, position);
        addBaseZ(ret);
        return ret;
    }

    public double getOffset3D(double offset) {
        return curve.getOffset3D(offset);
    }

    /**
     * The offset is converted to pixels by the owner before locating it.
     */
    @Override
    public Position getPositionAtOffset(double offset, LengthUnits units, Position position) {
        return getPositionAtOffset(owner.toPixels(offset, units), position);
    }

    @Override
    public String toString() {
        return new StringBuilder().append(getClass().getSimpleName())
                                  .append("{name=")
                                  .append(getName())
                                  .append("}")
                                  .toString();
    }

    @Override
    public ConveyorType getType() {
        return libraryDescriptor.getType();
    }

    /**
     * The type can only be changed before initialization; it also selects the dash pattern in
     * getDashPeriod.
     */
    @Override
    public void setType(ConveyorType type) {
        ensureNotInitialized();
        libraryDescriptor.setType(type);
    }

    public boolean isAccumulating() {
        return getType().isAccumulating();
    }

    /**
     * The run state, speeds, accelerations, cell size and gap below are read from and written to
     * the descriptor.
     */
    @Override
    public boolean isStopped() {
        return libraryDescriptor.isStopped();
    }

    @Override
    public void stop() {
        libraryDescriptor.stop();
    }

    @Override
    public void run() {
        libraryDescriptor.run();
    }

    @Override
    public double getMaxSpeed(SpeedUnits units) {
        return libraryDescriptor.getMaxSpeed(units);
    }

    @Override
    public void setMaxSpeed(double maxSpeed, SpeedUnits units) {
        libraryDescriptor.setMaxSpeed(maxSpeed, units);
    }

    @Override
    public double getInitialSpeed(SpeedUnits units) {
        return libraryDescriptor.getInitialSpeed(units);
    }

    /**
     * The initial speed, like the gap, can only be set before initialization.
     */
    @Override
    public void setInitialSpeed(double initialSpeed, SpeedUnits units) {
        ensureNotInitialized();
        libraryDescriptor.setInitialSpeed(initialSpeed, units);
    }

    @Override
    public double getCurrentSpeed(SpeedUnits units) {
        return libraryDescriptor.getCurrentSpeed(units);
    }

    @Override
    public double getCurrentAcceleration(AccelerationUnits units) {
        return libraryDescriptor.getCurrentAcceleration(units);
    }

    @Override
    public double getAcceleration(AccelerationUnits units) {
        return libraryDescriptor.getAcceleration(units);
    }

    @Override
    public void setAcceleration(double acceleration, AccelerationUnits units) {
        libraryDescriptor.setAcceleration(acceleration, units);
    }

    @Override
    public double getDeceleration(AccelerationUnits units) {
        return libraryDescriptor.getDeceleration(units);
    }

    @Override
    public double getCellSize(LengthUnits units) {
        return libraryDescriptor.getCellSize(units);
    }

    @Override
    public void setCellSize(double cellSize, LengthUnits units) {
        libraryDescriptor.setCellSize(cellSize, units);
    }

    @Override
    public void setDeceleration(double deceleration, AccelerationUnits units) {
        libraryDescriptor.setDeceleration(deceleration, units);
    }

    @Override
    public double getGap(LengthUnits units) {
        return libraryDescriptor.getGap(units);
    }

    @Override
    public void setGap(double gap, LengthUnits units) {
        ensureNotInitialized();
        libraryDescriptor.setGap(gap, units);
    }

    /**
     * Agent queries and edge-enter and edge-exit notifications are answered by the descriptor.
     */
    @Override
    public int size() {
        return libraryDescriptor.size();
    }

    @Override
    public T getAgent(int i) {
        return libraryDescriptor.getAgent(i);
    }

    @Override
    public List<T> getAgents() {
        return libraryDescriptor.getAgents();
    }

    @Override
    public T getAgent(double position, LengthUnits units) {
        return libraryDescriptor.getAgent(position, units);
    }

    @Override
    public List<T> getAgents(double min, double max, LengthUnits units) {
        return libraryDescriptor.getAgents(min, max, units);
    }

    @Override
    public boolean removeAgent(Agent agent) {
        return libraryDescriptor.removeAgent(agent);
    }

    @Override
    public boolean contains(Agent agent) {
        return libraryDescriptor.contains(agent);
    }

    @Override
    public void onLeadingEdgeEnter(T t) {
        libraryDescriptor.onLeadingEdgeEnter(t);
    }

    @Override
    public void onTrailingEdgeEnter(T t) {
        libraryDescriptor.onTrailingEdgeEnter(t);
    }

    @Override
    public void onLeadingEdgeExit(T t) {
        libraryDescriptor.onLeadingEdgeExit(t);
    }

    @Override
    public void onTrailingEdgeExit(T t) {
        libraryDescriptor.onTrailingEdgeExit(t);
    }

    @Override
    public void onStarted() {
        libraryDescriptor.onStarted();
    }

    @Override
    public void onStopped() {
        libraryDescriptor.onStopped();
    }

    @Override
    public double getUtilization() {
        return libraryDescriptor.getUtilization();
    }

    @Override
    public ConveyorState getState() {
        return libraryDescriptor.getState();
    }

    @Override
    @MireMexInternalAPI
    public double getStatisticsStartTime() {
        return libraryDescriptor.getStatisticsStartTime();
    }

    /**
     * Failure and repair state also live in the descriptor.
     */
    @Override
    public boolean isFailed() {
        return libraryDescriptor.isFailed();
    }

    @Override
    public void fail() {
        libraryDescriptor.fail();
    }

    @Override
    public void repair() {
        libraryDescriptor.repair();
    }

    /**
     * Called when motion changes, so the dash animation continues from its current offset with the
     * new speed and acceleration.
     */
    @MireMexInternalAPI
    public void onMotionChanged() {
        updateMotionState();
    }

    @Override
    public boolean isMaximumPriority() {
        return libraryDescriptor.isMaximumPriority();
    }

    @Override
    public void setMaximumPriority(boolean maximumPriority) {
        libraryDescriptor.setMaximumPriority(maximumPriority);
    }

    @Override
    public double priority(T agent) {
        return libraryDescriptor.priority(agent);
    }

    /**
     * Unions the rectangles of all non-null segments, then widens the result by the line width on
     * every side. Segments spanning x 0..100 with width 2 give -2..102.
     */
    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        BoundingRectangle ret = new BoundingRectangle();
        curve.segments.stream()
                      .filter(Objects::nonNull)
                      .forEach(segment -> ret.add(segment.getBoundingRectangle()));
        double lineWidth = getLineWidth();
        ret.add(ret.getMinX() - lineWidth, ret.getMinY() - lineWidth);
        ret.add(ret.getMaxX() + lineWidth, ret.getMaxY() + lineWidth);
        return ret;
    }

    /**
     * A non-standalone path yields no element name, leaving its drawing to the element that
     * contains it.
     */
    @Override
    protected String getSvgElementName() {
        return standalone ? "MarkupConveyorPath" : null;
    }

    /**
     * Each dirty flag emits its own group of attributes. The 3D height is one eighth of the line
     * width, so a width of 16 gives 2.
     */
    @Override
    protected void collectAttributes(List<String> attrs, List<String> vals) {
        super.collectAttributes(attrs, vals);
        if (hasFlag(PresentationUtils.FLAG_3D)) {
            PresentationUtils.addAttribute(attrs, vals, "d", curve.buildSvgPath());
            PresentationUtils.addAttribute(attrs, vals, "bidirectional", isBidirectional());
            PresentationUtils.addAttribute(attrs, vals, "3d-d", curve.buildSegmentString());
            PresentationUtils.addAttribute(attrs, vals, "3d-z", getBaseZ());
            PresentationUtils.addAttribute(attrs, vals, "3d-type", getType());
            PresentationUtils.addAttribute(attrs, vals, "3d-z-height", getLineWidth() * 0.125);
            if (drawStands)
                PresentationUtils.addAttribute(attrs, vals, "3d-stands-z", standsLevel);
        }
        if (hasFlag(PresentationUtils.FLAG_STROKE)) {
            PresentationUtils.addAttribute(attrs, vals, "stroke-width", getLineWidth());
            // Called for its side effect of filling dashLength and gapLength before they are
            // written; the dasharray lists the gap before the dash.
            getDashPeriod();
            PresentationUtils.addAttribute(attrs,
                                           vals,
                                           "stroke-dasharray",
                                           new StringBuilder().append(SVGUtils.svgNumberFormat(gapLength))
                                                              .append(" ")
                                                              .append(SVGUtils.svgNumberFormat(dashLength))
                                                              .toString()
            );
        }
        if (hasFlag(PresentationUtils.FLAG_COLOR)) {
            PresentationUtils.addAttribute(attrs, vals, "stroke", linePaint);
        }
        if (hasFlag(PresentationUtils.FLAG_DIRECTION)) {
            PresentationUtils.addAttribute(attrs, vals, "direction", getDirection());
        }
        // Writes the phase and the raw travel offset, and records the phase so that an unchanged
        // value is not re-sent.
        if (hasFlag(PresentationUtils.FLAG_OFFSET)) {
            double dashPhase = getDashPhase();
            PresentationUtils.addAttribute(attrs, vals, "offset", dashPhase);
            PresentationUtils.addAttribute(attrs, vals, "3d-offset", getTravelOffset());
            lastOffset = dashPhase;
        }
    }

    /**
     * The offset flag has to be raised before the superclass update so that the moved dash pattern
     * is included.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void updateDynamicProperties() {
        if (getDashPhase() != lastOffset)
            setFlag(PresentationUtils.FLAG_OFFSET);
        super.updateDynamicProperties();
    }

    /**
     * Recomputes only while the sum is zero. Types not listed here keep 1 and 1. Roller uses
     * width/8 for each, so width 16 gives period 4. Cell converts the cell size and gap from
     * meters to pixels, and if both are zero, the pattern is recomputed on every call.
     */
    private double getDashPeriod() {
        if (dashLength + gapLength == 0) {
            double lineWidth = getLineWidth();
            dashLength = 1;
            gapLength = 1;
            switch (getType()) {
                case CONVEYOR_TYPE_ROLLER:
                    dashLength = lineWidth / 8.0;
                    gapLength = lineWidth / 8.0;
                    break;
                case CONVEYOR_TYPE_BELT:
                    dashLength = 1.0;
                    gapLength = 1.0;
                    break;
                case CONVEYOR_TYPE_CELL:
                    Scale scale = getSpace().getScale();
                    dashLength = scale.toPixels(getCellSize(AgentConstants.METER), AgentConstants.METER);
                    gapLength = scale.toPixels(getGap(AgentConstants.METER), AgentConstants.METER);
                    break;
            }
        }
        return dashLength + gapLength;
    }

    private double getDashPhase() {
        // Java's % keeps the sign of the dividend, so a negative offset from backward travel is
        // shifted into range. Offset -3 with period 4 gives -3, which becomes 1.
        double ret = getTravelOffset() % getDashPeriod();
        if (ret < 0)
            ret = getDashPeriod() + ret;
        return ret;
    }

    /**
     * Extrapolates from the snapshot with constant acceleration: offset + v*dt + a*dt²/2, with the
     * meters converted to pixels. With speed 0.5 m/s, no acceleration and dt 4 s, the path moves
     * by the pixel length of 2 m.
     */
    private double getTravelOffset() {
        double dt = getSpace().time(AgentConstants.SECOND) - lastMotionTime;
        return offsetAtLastMotion + getSpace().getScale()
                                              .toPixels(speedAtLastMotion * dt +
                                                  accelerationAtLastMotion * dt * dt / 2, AgentConstants.METER);
    }

    private void updateMotionState() {
        // Must run before lastMotionTime and the speed are overwritten, because it uses the
        // previous snapshot.
        offsetAtLastMotion = getTravelOffset();
        lastMotionTime = getSpace().time(AgentConstants.SECOND);
        speedAtLastMotion = getCurrentSpeed(AgentConstants.MPS);
        accelerationAtLastMotion = getCurrentAcceleration(AgentConstants.MPS_SQ);
        // A bidirectional path running backward gets a negated speed and acceleration, so its
        // travel offset decreases.
        if (isBidirectional() && getDirection() == AgentConstants.CONVEYOR_BACKWARD) {
            speedAtLastMotion = -speedAtLastMotion;
            accelerationAtLastMotion = -accelerationAtLastMotion;
        }
    }

    public boolean isObstacle() {
        return obstacle;
    }

    public void setObstacle(boolean obstacle) {
        ensureNotInitialized();
        this.obstacle = obstacle;
    }

    /**
     * Calls getStations, which requires initialization, and reports BIDIRECTIONAL_WITH_STATIONS
     * through formatError when a bidirectional path has any station.
     */
    @MireMexInternalAPI
    public void validate() {
        if (isBidirectional() && !getStations().isEmpty()) {
            formatError(ErrorMessages.BIDIRECTIONAL_WITH_STATIONS, getName());
        }
    }

    @Override
    public IDowntime<?>[] getDowntimeBlocks() {
        return libraryDescriptor.getDowntimeBlocks();
    }

    /**
     * Downtime blocks can only be replaced before initialization; maintenance control and
     * MTTR/MTBF queries go to the descriptor.
     */
    @Override
    public void setDowntimeBlocks(IDowntime<?>[] downtimes) {
        ensureNotInitialized();
        libraryDescriptor.setDowntimeBlocks(downtimes);
    }

    @MireMexInternalAPI
    @Override
    public void restartMaintenanceTriggers(IDowntime<?> downtime) {
        libraryDescriptor.restartMaintenanceTriggers(downtime);
    }

    @MireMexInternalAPI
    @Override
    public void startMaintenanceManually(IDowntime<?> downtime) {
        libraryDescriptor.startMaintenanceManually(downtime);
    }

    @MireMexInternalAPI
    @Override
    public void stopMaintenanceManually(IDowntime<?> downtime) {
        libraryDescriptor.stopMaintenanceManually(downtime);
    }

    @MireMexInternalAPI
    @Override
    public boolean isMaintenanceActive(IDowntime<?> downtime) {
        return libraryDescriptor.isMaintenanceActive(downtime);
    }

    @Override
    public double mttr() {
        return libraryDescriptor.mttr();
    }

    @Override
    public double mtbf() {
        return libraryDescriptor.mtbf();
    }

    @Override
    public double mtbf(TimeUnits units) {
        return libraryDescriptor.mtbf(units);
    }

    @Override
    public double mttr(TimeUnits units) {
        return libraryDescriptor.mttr(units);
    }

    @Override
    public double mttr(IDowntime<?> downtime) {
        return libraryDescriptor.mttr(downtime);
    }

    @Override
    public double mttr(IDowntime<?> downtime, TimeUnits units) {
        return libraryDescriptor.mttr(downtime, units);
    }

    @Override
    public double mtbf(IDowntime<?> downtime) {
        return libraryDescriptor.mtbf(downtime);
    }

    @Override
    public double mtbf(IDowntime<?> downtime, TimeUnits units) {
        return libraryDescriptor.mtbf(downtime, units);
    }

    @MireMexInternalAPI
    @Override
    public Object getPMLProxy() {
        return libraryDescriptor.getPMLProxy();
    }

    @Override
    public void resetStats() {
        libraryDescriptor.resetStats();
    }

    /**
     * Half the curve length, lifted by base Z through getPositionAtOffset.
     */
    @MireMexInternalAPI
    @Override
    public Position getCenter(Position target) {
        // Return the middle point along the curve
        return getPositionAtOffset(length() / 2, target);
    }

}
