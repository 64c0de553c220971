/*
 * Models an abstract markup area that agents enter and leave, with its own origin, optional sloped
 * surface, outline style, attractors and access restrictions. Restriction and speed settings live
 * in a descriptor object that most getters and setters forward to; admitted agents are tracked by
 * the registered data sources, which hear about every entry, exit, queue change, opening and
 * closing. Refused agents wait in agentsWaiting or readyAgents, updateQueue re-checks them after
 * anything that may reopen the area, and scheduleReopen plans a ReopenEvent for throughput and
 * schedule modes. Geometry and attractors must be set before initialization, when doInitialize
 * freezes attractors and computes the slope gradient.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.AreaUnits;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Position;
import com.miremex.engine.RateUnits;
import com.miremex.engine.Schedule;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.descriptors.IAreaDataSource;
import com.miremex.engine.markup.descriptors.IAreaNodeDescriptor;
import com.miremex.engine.markup.descriptors.IDescriptorFactory;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base class for markup Areas.
 * <p>
 * Pedestrian speed within area can be limited by {@link #setSpeedRestricted(boolean)} and {@link #setMaxSpeed(double, SpeedUnits) setMaxSpeed}
 * <p>
 * Position choice rules for agents can be set by mode. See {@link #getPositionChoiceMode()}.
 */
@MireMexInternalAPI
public abstract class AreaNode<T extends Agent> extends Node
    implements AbstractPositionalMarkup, IAreaNodeDescriptor<T>, Iterable<T> {

  private static final long serialVersionUID = -8458342050468070490L;
  
  /**
   * Seconds subtracted from the required throughput gap in canEnter, so that rounding in the
   * simulation clock does not refuse an agent that arrives just as the gap ends.
   */
  private static final double ACCESS_TIME_TOLERANCE = 1.0e-5;

  // Fields

  protected double x;

  /**
   * Together with x this is the origin of the area's local frame; getZ(x, y) and addAttractor(x,
   * y, z) subtract it from absolute coordinates.
   */
  protected double y;

  /**
   * Base elevation of the area, added to getZOffset() in baseHeight and in the exported 3d-z
   * attribute.
   */
  protected double z;

  /**
   * Null means a flat area, for which slopeHeight returns only baseHeight().
   */
  protected Slope slope;

  /**
   * Plane gradient computed by updateSlopeCoefficients during initialization; both stay zero until
   * then.
   */
  protected double slopeGradientX;
  protected double slopeGradientY;
  /**
   * Constant term chosen so that the plane has exactly baseHeight() at the slope's reference point
   * (slope.getX(), slope.getY()).
   */
  protected double slopeOffset;

  /**
   * May hold a Color or a Texture; getLineColor and getLineTexture each return null for the other
   * kind.
   */
  protected Paint lineColor = ColorConstants.markupDefaultNetwork;

  /**
   * Stored as a float, so setLineWidth narrows the double it receives.
   */
  protected float lineWidth = 2;

  protected LineStyle lineStyle = LineStyle.LINE_STYLE_DASHED;

  /**
   * Overwritten with POSITION_CHOICE_BY_ATTRACTORS by every attractor registration.
   */
  protected PositionChoiceMode positionChoiceMode = PositionChoiceMode.POSITION_CHOICE_RANDOM;

  /**
   * Null until the first attractor is registered; doInitialize replaces it with an unmodifiable
   * list, empty if none, so it is non-null after initialization.
   */
  protected List<Attractor> attractors = null;

  /**
   * Holds the restriction, capacity, throughput, schedule and speed settings that the overridden
   * descriptor methods forward to.
   */
  private IAreaNodeDescriptor<T> descriptor2;
  /*************************************************************************************************
   *    MANUALLY OPEN
   *************************************************************************************************/
  private boolean manuallyOpen = true;

  /*************************************************************************************************
   *    QUEUE
   *************************************************************************************************/
  private List<IAreaDataSource> dataSources = new LinkedList<>();

  /**
   * Agents refused by notifyReadyToEnter, in arrival order; updateQueue admits them first-in
   * first-out as soon as they pass the entry check.
   */
  private List<T> agentsWaiting = new LinkedList<>();

  /**
   * Agents announced through notifyReadyToEnter2, each mapped to whether it may enter right now;
   * updateQueue only refreshes these flags and never admits the agents.
   */
  private Map<T, Boolean> readyAgents =
      new LinkedHashMap<>();

  /*************************************************************************************************
   *    THROUGHPUT
   *************************************************************************************************/
  private double lastPassageTime = Double.NEGATIVE_INFINITY;

  /**
   * The single pending reopen event, or null when none is scheduled; scheduleReopen never creates
   * a second one.
   */
  private ReopenEvent reopenEvent;

  /**
   * Cleared by every passage under throughput restriction and set again by a ReopenEvent or by
   * setThroughput.
   */
  private boolean throughputOpen = true;

  // Geometry and appearance

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
  }

  @Override
  public double getZ() {
    return z;
  }

  /**
   * Gets a {@code Z} coordinate of arbitrary point within the Area using
   * {@link #slopeHeight(double, double)}.
   */
  public double getZ(double x, double y) {
    // Converts the absolute point to local offsets first; for an area at (10, 20), the point (12,
    // 20) is evaluated at dx = 2, dy = 0.
    return slopeHeight(x - this.x, y - this.y);
  }

  public Slope getSlope() {
    return slope;
  }

  /**
   * Sets a {@code slope} of the Area. {@code slope} is set in the Area's own coordinate system.
   */
  public void setSlope(Slope slope) {
    // Only allowed before initialization because doInitialize derives the gradient from the slope
    // once.
    ensureNotInitialized();
    this.slope = slope;
  }

  /**
   * Calculates a height {@code z} on the Area surface for a relative location
   * given by {@code dx, dy} coordinates. Relative locations are specified
   * relative to the Area's own local coordinate system.
   */
  double slopeHeight(double dx, double dy) {
    // Worked example: base height 1, offset -0.5, gradient (0.1, 0) and dx = 10 give 1 - 0.5 + 1.0
    // = 1.5.
    if (slope != null) {
      return baseHeight() + slopeOffset + dx * slopeGradientX + dy * slopeGradientY;
    } else {
      return baseHeight();
    }
  }

  /**
   * Returns the base height of the slope in the Area's own coordinate system. The height is defined
   * relative to the storey elevation.
   */
  double baseHeight() {
    // Storey elevation from getZOffset() plus the area's own z.
    return getZOffset() + z;
  }

  public void setPos(double x, double y, double z) {
    ensureNotInitialized();
    this.x = x;
    this.y = y;
    this.z = z;
    // Flags mark which attributes collectAttributes must emit on the next presentation update.
    setFlag(PresentationUtils.FLAG_POSITION);

    // Z affects shape geometry
    setFlag(PresentationUtils.FLAG_Z);
  }

  @Override
  public void setLineColor(Color lineColor) {
    // Routes through the Paint overload so both setters share its equality check and flag.
    setLineColor((Paint) lineColor);
  }

  @Override
  public void setLineColor(Paint lineColor) {
    // An equal paint leaves the flag unset, so no redundant stroke attribute is written.
    if (Objects.equals(lineColor, this.lineColor)) {
      return;
    }
    this.lineColor = lineColor;
    setFlag(PresentationUtils.FLAG_LINE_COLOR);
  }

  @Override
  public Color getLineColor() {
    return lineColor instanceof Color ? (Color) lineColor : null;
  }

  @Override
  public Texture getLineTexture() {
    return lineColor instanceof Texture ? (Texture) lineColor : null;
  }

  @Override
  public Color getFillColor() {
    // fillPaint comes from the superclass and, like lineColor, may be a Color or a Texture.
    return fillPaint instanceof Color ? (Color) fillPaint : null;
  }

  @Override
  public Texture getFillTexture() {
    return fillPaint instanceof Texture ? (Texture) fillPaint : null;
  }

  /**
   * Sets line width.
   * 
   * @param lineWidth line width to set
   */
  public void setLineWidth(double lineWidth) {
    // An unchanged value returns before validation; zero is accepted, negative values throw.
    if (lineWidth == this.lineWidth) {
      return;
    }
    if (lineWidth < 0) {
      throw new IllegalArgumentException(SharedUtils.formatSafe(MessageKeys.NEGATIVE_LINE_WIDTH, Double.valueOf(lineWidth)));
    }
    this.lineWidth = (float) lineWidth;
    // Width uses the line style flag because collectAttributes writes the stroke width and the
    // dash array, which depends on width, together under that flag.
    setFlag(PresentationUtils.FLAG_LINE_STYLE);
  }

  /**
   * Returns line width.
   * 
   * @return line width
   */
  public double getLineWidth() {
    return lineWidth;
  }

  /**
   * Sets line style.
   * 
   * @param lineStyle line style to set
   */
  public void setLineStyle(LineStyle lineStyle) {
    // Identity comparison is enough for the LineStyle constants.
    if (lineStyle == this.lineStyle) {
      return;
    }
    this.lineStyle = lineStyle;
    setFlag(PresentationUtils.FLAG_LINE_STYLE);
  }

  /**
   * Returns line style.
   * 
   * @return line style
   */
  public LineStyle getLineStyle() {
    return lineStyle;
  }


  /**
   * Timed event on the owner that reopens the area when a throughput gap ends or re-evaluates it
   * when a schedule value switches.
   */
  private class ReopenEvent extends DynamicEvent {

    private static final long serialVersionUID = 1L;

    ReopenEvent(double delay, TimeUnits timeUnits) {
      // Form used by the throughput branch of scheduleReopen, with the time given in seconds.
      super(AreaNode.this.owner, delay, timeUnits, true);
    }

    ReopenEvent(double delay) {
      // Form used by the schedule branch of scheduleReopen, which passes the time without units.
      super(AreaNode.this.owner, delay, true);
    }

    @Override
    public void execute() {
      // The field is cleared before acting so that scheduleReopen, reached from here, can plan the
      // next event.
      super.execute();
      reopenEvent = null;

      // A schedule value of true means closed, as in isOpen; if the schedule is now open the queue
      // is processed, otherwise the area signals closing again and plans the next switch.
      if (getAccessRestrictionType() == AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_SCHEDULE) {
        if (!getSchedule().getValue()) {
          onOpen();
          updateQueue();
          return;
        }
        onClose();
        scheduleReopen();
      } else if (getAccessRestrictionType() == AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_THROUGHPUT) {
        // After reopening, updateQueue admits the first waiting agent, whose passage closes
        // throughput again, so each event lets through at most one queued agent.
        openThroughput();
        onOpen();
        updateQueue();
      }
    }
  }

  /*************************************************************************************************
   *    Position choice
   *************************************************************************************************/

  /**
   * Cache of positions that represents overall area distribution.
   */
  private Position[] positionCache = null;

  /**
   * Upper bound for the random position cache; ensurePositions also uses it for non-positive
   * requests.
   */
  private static final int MAX_CACHED_POSITIONS = 1000;

  /**
   * Both simple constructors start from a default descriptor made by the factory.
   */
  public AreaNode() {
    super();
    descriptor2 = IDescriptorFactory.create(IAreaNodeDescriptor.class);
  }

  /**
   * Constructs new Area node.
   * 
   * @param engine used engine
   */
  public AreaNode(Agent engine) {
    super(engine);
    descriptor2 = IDescriptorFactory.create(IAreaNodeDescriptor.class);
  }

  /**
   * Constructs new Area node.
   * 
   * @param engine used engine
   * @param shapeMode shape mode
   * @param visible {@code true} if node visible
   * @param x X-coordinate
   * @param y Y-coordinate
   * @param z Z-coordinate
   * @param slope slope of area
   * @param paint paint (default fill color / texture)
   * @param lineWidth line width
   * @param lineStyle line style
   * @param positionChoiceMode position choice mode
   * @param speedRestricted if true speed is limited
   * @param maxSpeed maximum speed
   * @param namedPaints path ends of the node
   * @param attractors array with attractors
   * @deprecated
   */
  @Deprecated
  public AreaNode(Agent engine, ShapeDrawMode shapeMode, boolean visible, double x, double y,
      double z, Slope slope, Paint paint, Paint lineColor, double lineWidth, LineStyle lineStyle,
      PositionChoiceMode positionChoiceMode, boolean speedRestricted, double maxSpeed, 
      PathEnd<Path>[] namedPaints, Attractor... attractors) {
    // Speed settings go to the superclass and to the new descriptor, with maxSpeed taken as
    // SpeedUnits.MPS.
    super(engine, shapeMode, visible, paint, speedRestricted, maxSpeed, namedPaints);

    descriptor2 = IDescriptorFactory.create(IAreaNodeDescriptor.class);
    descriptor2.setSpeedRestricted(speedRestricted);
    descriptor2.setMaxSpeed(maxSpeed, SpeedUnits.MPS);
    this.x = x;
    this.y = y;
    this.z = z;
    this.slope = slope;
    this.lineColor = lineColor;
    this.lineWidth = (float) lineWidth;
    this.lineStyle = lineStyle;
    this.positionChoiceMode = positionChoiceMode;
    // The attractors array must not be null; any attractor given switches positionChoiceMode to
    // attractors, overriding the argument above.
    this.attractors = new ArrayList<>(attractors.length);
    for (Attractor att : attractors) {
      addAttractor(att); // also switches position choice mode to attractors
    }
  }

  /**
   * Constructs new Area node.
   * 
   * @param engine used engine
   * @param shapeMode shape draw mode
   * @param visible {@code true} if node visible
   * @param x X-coordinate
   * @param y Y-coordinate
   * @param z Z-coordinate
   * @param slope slope of area
   * @param paint paint (default fill color / texture)
   * @param lineWidth line width
   * @param lineStyle line style
   * @param positionChoiceMode position choice mode
   * @param descriptor descriptor
   * @param namedPaints path ends of the node
   * @param attractors array with attractors
   */
  @MireMexInternalCodegenAPI
  public AreaNode(Agent engine, ShapeDrawMode shapeMode, boolean visible,
      IAreaNodeDescriptor<T> descriptor, double x, double y, double z,
      Slope slope, Paint paint, Paint lineColor,
      double lineWidth, LineStyle lineStyle, PositionChoiceMode positionChoiceMode,
      PathEnd<Path>[] namedPaints, Attractor... attractors) {
    // A null descriptor is replaced with a factory default, so descriptor2 is never null.
    super(engine, shapeMode, visible, paint, namedPaints);

    if (descriptor == null) {
      descriptor = IDescriptorFactory.create(IAreaNodeDescriptor.class);
    }
    descriptor2 = descriptor;
    this.x = x;
    this.y = y;
    this.z = z;
    this.slope = slope;
    this.lineColor = lineColor;
    this.lineWidth = (float) lineWidth;
    this.lineStyle = lineStyle;
    this.positionChoiceMode = positionChoiceMode;
    this.attractors = new ArrayList<>(attractors.length);
    for (Attractor att : attractors) {
      addAttractor(att); // also switches position choice mode to attractors
    }
  }

  /**
   * Adds an attractor to the area and switches the position choice mode to
   * {@link com.miremex.engine.markup.PositionChoiceMode#POSITION_CHOICE_BY_ATTRACTORS}.
   */
  @Deprecated
  public void addAttractor(Attractor toAdd) {
    // Registers the attractor unchanged, with no conversion to local coordinates, unlike the
    // coordinate overload below.
    registerAttractor(toAdd);
  }

  /**
   * Add an attractor.
   * <p>
   * The position choice mode is switched to {@link
   * com.miremex.engine.markup.PositionChoiceMode#POSITION_CHOICE_BY_ATTRACTORS}.
   */
  public void addAttractor(double x, double y, double z) {
    // Only x and y are made relative to the area origin; for an area at (5, 5), a point (7, 9, 0)
    // becomes an attractor at (2, 4, 0).
    registerAttractor(new Attractor(x - this.x, y - this.y, z));
  }

  private void registerAttractor(Attractor toAdd) {
    // Registration must precede initialization, since doInitialize wraps the list as unmodifiable.
    ensureNotInitialized();
    setPositionChoiceMode(PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS);
    if (attractors == null) {
      attractors = new ArrayList<>();
    }
    attractors.add(toAdd);

    // notify attractor
    toAdd.setOwner(this);
  }

  /**
   * Used by density, which divides the admitted agent count by this value.
   */
  public abstract double area(AreaUnits units);

  /*************************************************************************************************
   * DATA SOURCE
   *************************************************************************************************/

  public List<T> agents() {
    // Two passes: the first fetches each source's collection and sums their sizes to presize the
    // result, the second concatenates them in source order without removing duplicates.
    @SuppressWarnings("unchecked")
    Collection<T>[] res = new Collection[dataSources.size()];
    int totalAgents = 0;
    for (int i = 0; i < res.length; i++) {
      res[i] = (Collection) dataSources.get(i).getAllAgents();
      totalAgents += res[i].size();
    }

    List<T> ret = new ArrayList<>(totalAgents);
    Arrays.stream(res).forEach(x -> ret.addAll(x));
    return ret;
  }

  public List<T> getAgentsWaitingToEnter() {
    // Returns a new list with queued agents first, then agents from readyAgents, each part in
    // insertion order.
    return Stream.concat(agentsWaiting.stream(), readyAgents.keySet().stream())
        .collect(Collectors.toList());
  }
  
  public int getNumberOfAdmittedAgents() {
    // Sum of the sources' sizes; capacity checks and isOpen rely on this count.
    return dataSources.stream().mapToInt(o -> o.size()).sum();
  }

  public int getNumberOfAdmittedTransporters() {
    return dataSources.stream().mapToInt(o -> o.getNumberOfTransporters()).sum();
  }
  
  @Override
  public Iterator<T> iterator() {
    return agents().iterator();
  }

  public double density(AreaUnits units) {
    // Integer count over a double area, so an area of zero yields infinity, or NaN when no agents
    // are admitted.
    return getNumberOfAdmittedAgents() / area(units);
  }

  public void recalculateAccessibility() {
    // The queue is processed before the sources recalculate, so admissions it makes are already
    // counted.
    updateQueue();
    dataSources.forEach(x -> x.recalculateAccessibility());
  }

  public boolean contains(Agent engine) {
    // True if at least one data source reports the agent.
    return dataSources.stream().filter(x -> x.contains(engine)).findAny().isPresent();
  }

  @MireMexInternalAPI
  public void addAreaDataSource(IAreaDataSource ds) {
    // Sources are notified in the order they were added; the list accepts duplicates and remove
    // drops the first match.
    dataSources.add(ds);
  }

  @MireMexInternalAPI
  public void removeAreaDataSource(IAreaDataSource ds) {
    dataSources.remove(ds);
  }

  /**
   * Returns list of peds included in Area.
   */
  @MireMexInternalAPI
  @SuppressWarnings({"unchecked", "rawtypes"})
  public List<Agent> getPeds() {
    // Builds a new linked list by concatenating every source's pedestrians in source order.
    return dataSources.stream()
        .flatMap(x -> x.getPeds().stream())
        .collect(Collectors.toCollection(LinkedList::new));
  }

  public List<Agent> getAdmittedTransporters() {
    return dataSources.stream()
        .flatMap(x -> x.getTransporters().stream())
        .collect(Collectors.toCollection(LinkedList::new));
  }

  /*************************************************************************************************
   * Descriptor
   ***********************************************************************************************/

  @Override
  public void onEnterDenied(T engine) {
    // Lifecycle callbacks go to the descriptor; onClose and onOpen below also notify each data
    // source afterwards.
    descriptor2.onEnterDenied(engine);
  }

  @Override
  public void onEnter(T engine) {
    descriptor2.onEnter(engine);
  }

  @Override
  public void onExit(T engine) {
    descriptor2.onExit(engine);
  }

  @Override
  public void onClose() {
    descriptor2.onClose();
    dataSources.forEach(x -> x.onClose());
  }

  @Override
  public void onOpen() {
    descriptor2.onOpen();
    dataSources.forEach(x -> x.onOpen());
  }

  @Override
  public boolean isAccessRestricted() {
    return descriptor2.isAccessRestricted();
  }

  @MireMexInternalAPI
  @Override
  public void setAccessRestricted(boolean b) {
    // Restriction settings are fixed once the node is initialized.
    ensureNotInitialized();
    descriptor2.setAccessRestricted(b);
  }

  public void restrictAccessByCapacity(int c) {
    // Each restrictAccess method sets the flag and type only when they differ, because those
    // setters refuse calls after initialization; once they match, only the limit itself is
    // updated.
    if (!isAccessRestricted()) {
      setAccessRestricted(true);
    }
    if (getAccessRestrictionType() != AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CAPACITY) {
      setAccessRestrictionType(AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CAPACITY);
    }
    setCapacity(c);
  }

  public void restrictAccessByThroughput(double t, RateUnits u) {
    if (!isAccessRestricted()) {
      setAccessRestricted(true);
    }
    if (getAccessRestrictionType() != AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_THROUGHPUT) {
      setAccessRestrictionType(AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_THROUGHPUT);
    }
    // setThroughput, unlike the flag and type setters, has no initialization check and
    // re-evaluates the open state immediately.
    setThroughput(t, u);
  }

  public void restrictAccessBySchedule(Schedule<Boolean> s) {
    if (!isAccessRestricted()) {
      setAccessRestricted(true);
    }
    if (getAccessRestrictionType() != AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_SCHEDULE) {
      setAccessRestrictionType(AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_SCHEDULE);
    }
    // setSchedule rejects null and fires open or close callbacks only when replacing an earlier
    // schedule.
    setSchedule(s);
  }

  public void restrictAccessManually(boolean closedInitially) {
    if (!isAccessRestricted()) {
      setAccessRestricted(true);
    }
    if (getAccessRestrictionType() != AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_MANUAL) {
      setAccessRestrictionType(AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_MANUAL);
      // The initial state is applied only when the type switches to manual, so closedInitially is
      // ignored if the area is already manual.
      setOpen(!closedInitially);
    }
  }

  public void restrictSpeed(double maxSpeed, SpeedUnits u) {
    // The maximum speed is written to the descriptor whether or not the flag was already set.
    if (!isSpeedRestricted()) {
      setSpeedRestricted(true);
    }
    this.descriptor2.setMaxSpeed(maxSpeed, u);
  }

  public boolean isOpen() {
    // An unrestricted area is always open, whatever the stored settings.
    if (!isAccessRestricted()) {
      return true;
    }

    switch (getAccessRestrictionType()) {
      case AREA_ACCESS_RESTRICTION_BY_CAPACITY:
        // Open while there is room: with capacity 3, two admitted agents leave it open and three
        // close it.
        if (getCapacity() > getNumberOfAdmittedAgents())
          return true;
        else
          return false;

      case AREA_ACCESS_RESTRICTION_BY_THROUGHPUT:
        return throughputOpen;

      case AREA_ACCESS_RESTRICTION_BY_SCHEDULE:
        // A schedule value of true means closed; requireSchedule reports an error through error()
        // when no schedule is set.
        return !requireSchedule().getValue();

      case AREA_ACCESS_RESTRICTION_MANUAL:
        return manuallyOpen;

      // Condition restriction and any other type count as open, since conditions are checked per
      // agent in canEnter.
      default:
        return true;
    }
  }

  public void setOpen(boolean status) {
    if (status) {
      open();
    } else {
      close();
    }
  }

  public void open() {
    // Opening and closing by hand are legal only for manual restriction; other modes throw.
    if (!isAccessRestricted()
        || getAccessRestrictionType() != AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_MANUAL) {
      throw new RuntimeException(
          "Method can be called only for Nodes with MANUAL access restriction");
    }
    // Repeated calls are no-ops, so callbacks fire only on a real change.
    if (manuallyOpen) {
      return;
    }
    manuallyOpen = true;
    // Listeners hear about the opening before recalculateAccessibility admits queued agents.
    onOpen();
    recalculateAccessibility();
  }

  public void close() {
    if (!isAccessRestricted()
        || getAccessRestrictionType() != AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_MANUAL) {
      throw new RuntimeException(
          "Method can be called only for Nodes with MANUAL access restriction");
    }
    if (!manuallyOpen) {
      return;
    }
    manuallyOpen = false;
    // On closing, accessibility is recalculated before listeners get onClose.
    recalculateAccessibility();
    onClose();
  }

  /*************************************************************************************************
   * notifyReadyToEnter
   *************************************************************************************************/

  @MireMexInternalAPI
  public boolean isReadyToEnter(T agent) {
    // The agent must have been registered by notifyReadyToEnter2; otherwise get returns null and
    // unboxing throws NullPointerException.
    return readyAgents.get(agent).booleanValue();
  }

  @MireMexInternalLibraryAPI
  public boolean notifyReadyToEnter(T agent) {

    // An allowed agent is bracketed by ready and cancel notifications to the sources, then
    // admitted; a refused one goes to the back of agentsWaiting, a reopen is planned and
    // onEnterDenied fires.
    if (isAllowedToEnter(agent)) {
      dataSources.stream().forEach(x -> x.onReadyToEnter(agent));
      dataSources.stream()
          .forEach(x -> x.onCancelReadyToEnter(agent));
      admitAgent(agent);
      return true;
    } else {
      enqueueAgent(agent);
      scheduleReopen();
      onEnterDenied(agent);
      return false;
    }
  }

  @MireMexInternalLibraryAPI
  public void notifyReadyToEnter2(T agent) {
    // Records the current entry decision without admitting the agent, then tells every source
    // about the ready agent and its queue state.
    boolean entry = isAllowedToEnter(agent);
    readyAgents.put(agent, entry);
    dataSources.stream().forEach(x -> x.onReadyToEnter(agent));
    dataSources.stream().forEach(x -> x.onUpdateQueue2(agent));
  }

  @MireMexInternalLibraryAPI
  public void notifyCancelReadyToEnter(T agent) {
    removeFromQueue(agent);
  }

  private synchronized void scheduleReopen() {
    // Does nothing when the area is unrestricted or an event is already pending.
    if (!isAccessRestricted()) {
      return;
    }

    if (reopenEvent != null) {
      // Already scheduled, nothing to do
      return;
    }

    switch (getAccessRestrictionType()) {
      case AREA_ACCESS_RESTRICTION_BY_THROUGHPUT:
        // Throughput needs an event only while closed and while the next allowed passage time, in
        // seconds, is still ahead of the clock.
        if (throughputOpen) {
          return;
        }
        double nextAllowed = nextAllowedTime();
        if (nextAllowed <= owner.time(TimeUnits.SECOND)) {
          return;
        }
        reopenEvent = new ReopenEvent(nextAllowed, TimeUnits.SECOND);
        break;
      case AREA_ACCESS_RESTRICTION_BY_SCHEDULE:
        // A negative switch time means no further change, so nothing is scheduled; for a switch at
        // 100.0 the added ulp is about 1.4e-14.
        double tNextSwitch = getSchedule().getTimeOfNextValue();
        if (tNextSwitch < 0) {
          break;
        }
        // +ulp to be sure that value will change
        reopenEvent = new ReopenEvent(tNextSwitch + Math.ulp(tNextSwitch));
        break;
      // Capacity, condition and manual modes reopen only through explicit calls such as exits or
      // open().
      default:
        return;
    }
  }

  @MireMexInternalLibraryAPI
  public void addAgent(T agent) {
    // Admits without checking isAllowedToEnter, then processes the queue.
    admitAgent(agent);
    updateQueue();
  }

  @MireMexInternalLibraryAPI
  public void removeAgent(T agent) {
    // Handled as a normal exit, then the queue is processed in case the exit freed room.
    notifyReadyToExit(agent);
    updateQueue();
  }

  private void admitAgent(T agent) {
    // Sources always learn of the entry; passage time, onEnter and capacity closing apply only to
    // restricted areas.
    dataSources.stream().forEach(x -> x.onEnter(agent));
    if (!isAccessRestricted()) {
      return;
    }
    recordPassage();
    onEnter(agent);

    // Close when capacity is reached
    if (getAccessRestrictionType() == AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CAPACITY
        && getCapacity() == getNumberOfAdmittedAgents()) {
      onClose();
    }
  }

  private void recordPassage() {
    // Time is kept in seconds; under throughput restriction every passage closes the area until
    // the gap ends.
    lastPassageTime = owner.time(TimeUnits.SECOND);
    if (getAccessRestrictionType() == AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_THROUGHPUT) {
      throughputOpen = false;
      onClose();
    }
  }

  private void openThroughput() {
    throughputOpen = true;
  }

  private double nextAllowedTime() {
    // Worked example: throughput 2 per second gives a 0.5 s gap, so a passage at 10.0 allows the
    // next at 10.5; before any passage lastPassageTime is negative infinity, so any time is
    // allowed.
    double throughput1ps = getThroughput(RateUnits.PER_SECOND);
    double interval = 1.0 / throughput1ps;
    return lastPassageTime + interval;
  }

  private Schedule<Boolean> requireSchedule() {
    // Schedule-based checks call this to report a missing schedule through error() instead of
    // reading it directly.
    Schedule<Boolean> schedule = getSchedule();
    if (schedule == null) {
      error(MessageKeys.SCHEDULE_IS_NULL);
    }
    return schedule;
  }


  /*************************************************************************************************
   * Queue and entry checks
   *************************************************************************************************/

  @MireMexInternalAPI
  public void removeFromQueue(T agent) {
    // The waiting list is checked first, then the ready map; sources are notified only if the
    // agent was found, so unknown agents are ignored.
    if (agentsWaiting.remove(agent)) {
      dataSources.stream().forEach(x -> x.onCancelReadyToEnter(agent));
    } else if (readyAgents.remove(agent) != null) {
      dataSources.stream().forEach(x -> x.onCancelReadyToEnter(agent));
    }
  }

  private void enqueueAgent(T agent) {
    // Appended at the end so updateQueue keeps first-come, first-served order.
    agentsWaiting.add(agent);
    dataSources.stream().forEach(x -> x.onReadyToEnter(agent));
  }

  @MireMexInternalLibraryAPI
  public boolean isAllowedToEnter(T agent) {
    // Unrestricted areas admit everyone, and agents outside the restricted class bypass the
    // restriction.
    if (!isAccessRestricted()) {
      return true;
    }
    if (!isApplied(agent)) {
      return true;
    }
    return canEnter(agent);
  }

  @MireMexInternalLibraryAPI
  public boolean isApplied(T agent) {
    // True when the agent's runtime class is the restricted class or a subtype of it.
    return getRestrictedAgentClass().isAssignableFrom(agent.getClass());
  }

  private boolean canEnter(T agent) {
    // Starts as false, so a restriction type not listed below refuses entry.
    boolean result = false;
    switch (getAccessRestrictionType()) {
      case AREA_ACCESS_RESTRICTION_BY_CAPACITY:
        // Room for one more: with capacity 5 and 4 admitted, 5 <= 5 lets the agent in.
        result = getNumberOfAdmittedAgents() + 1 <= getCapacity();
        break;

      case AREA_ACCESS_RESTRICTION_BY_CONDITION:
        // The descriptor's condition returning true means the agent is denied.
        result = !accessRestrictionCondition(agent);
        break;

      case AREA_ACCESS_RESTRICTION_BY_THROUGHPUT:
        // Worked example: throughput 2 per second gives a 0.5 s gap; with the last passage at 10.0
        // and the clock at 10.49999999, 0.49999999 >= 0.49999 admits.
        double throughputInMsec = 1.0 / getThroughput(RateUnits.PER_SECOND);
        result = owner.time(TimeUnits.SECOND) - lastPassageTime >= throughputInMsec - ACCESS_TIME_TOLERANCE;
        break;

      case AREA_ACCESS_RESTRICTION_BY_SCHEDULE:
        result = !requireSchedule().getValue();
        break;

      case AREA_ACCESS_RESTRICTION_MANUAL:
        result = manuallyOpen;
        break;

      default:
        break;
    }
    return result;
  }

  /*************************************************************************************************
   * notifyReadyToExit
   *************************************************************************************************/

  @MireMexInternalLibraryAPI
  public void notifyReadyToExit(T agent) {
    // Sources process the exit first, so the admitted count below already excludes this agent.
    dataSources.stream().forEach(x -> x.onExit(agent));
    if (!isAccessRestricted()) {
      return;
    }
    onExit(agent);

    // Check if capacity was full and now queue update needed
    if (getAccessRestrictionType() == AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CAPACITY
        && getCapacity() == getNumberOfAdmittedAgents() + 1) {
      onOpen();
      updateQueue();
    }
  }

  private synchronized void updateQueue() {

    // Waiting agents are checked in arrival order, and each admission updates the count and
    // passage time before the next check, so one pass admits only as many agents as the
    // restriction lets through.
    for (Iterator<T> it = agentsWaiting.iterator(); it.hasNext();) {
      T a = it.next();
      if (isAllowedToEnter(a)) {
        it.remove();
        dataSources.stream().forEach(x -> x.onCancelReadyToEnter(a));
        admitAgent(a);
      }
    }

    // Ready agents only get their entry flag refreshed and sources notified; they stay in the map.
    for (Map.Entry<T, Boolean> e : readyAgents.entrySet()) {
      e.setValue(isAllowedToEnter(e.getKey()));
      dataSources.stream().forEach(x -> x.onUpdateQueue2(e.getKey()));
    }

    // Plans the next reopen in case the area is still closed after this pass.
    scheduleReopen();
  }

  /**
   * Resets the pending event so it will not fire and clears the field for a later schedule.
   */
  private void cancelReopen() {
    if (reopenEvent != null) {
      reopenEvent.reset();
      reopenEvent = null;
    }
  }

  @Override
  void doInitialize() {
    // From here on attractors is never null, so later code calls isEmpty without null checks.
    super.doInitialize();

    if (attractors == null || attractors.isEmpty()) {
      attractors = Collections.emptyList();
    } else {
      attractors = Collections.unmodifiableList(attractors);
    }
    // Only warns; getAttractorPosition would throw later if this mode is used without attractors.
    if (positionChoiceMode == PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS
        && attractors.isEmpty()) {
      owner.warning(MessageKeys.ATTRACTORS_MODE_WITHOUT_ATTRACTORS, positionChoiceMode);
    }

    // Initialize gradient
    updateSlopeCoefficients();
  }

  /**
   * Turns the slope direction into a height gradient for slopeHeight; without a slope the
   * coefficients stay as they are.
   */
  void updateSlopeCoefficients() {
    if (slope == null) {
      return;
    }
    double dx = slope.getDx();
    double dy = slope.getDy();
    double dz = slope.getDz();

    // A LINE slope gives a direction vector, which is normalized first
    if (slope.getType() == SlopeType.SLOPE_TYPE_LINE) {
      // A LINE direction is scaled to unit length; a zero vector would divide by zero.
      double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
      dx /= length;
      dy /= length;
      dz /= length;
    } else {
      // An ANGLE slope builds a unit vector from the horizontal angle phi and the vertical angle
      // theta; theta of zero gives dz = 0 and so a flat surface.
      double phi = slope.getHorizontalAngle();
      double theta = slope.getVerticalAngle();
      if (theta == 0.0) {
        dx = Math.cos(phi);
        dy = Math.sin(phi);
        dz = 0.0;
      } else {
        dx = Math.cos(phi) * Math.cos(theta);
        dy = Math.sin(phi) * Math.cos(theta);
        dz = Math.sin(theta);
      }
    }

    // Make dz non-negative, flipping the horizontal direction when needed
    if (dz > 0.0) {
      // Worked example: phi = 0, theta = 45 degrees gives (0.707, 0, 0.707), flipped to dx =
      // -0.707; products are -0.707 / 0.707 = -1, so slopeGradientX = 1 and height rises one unit
      // per unit of x.
      dx = -dx;
      dy = -dy;
    } else {
      dz = -dz;
    }

    // Horizontal length of the direction
    double length = Utilities.getLength(dx, dy);

    // Multiply Normal by Z
    double product1 = dz * dx / length;
    double product2 = dz * dy / length;

    // Divide by length again to scale resulting product by length squared
    product1 /= length;
    product2 /= length;

    // Gradient is the opposite to  the product vector
    slopeGradientX = -product1;
    // Both gradients are negated products; the offset below cancels them at the slope's reference
    // point.
    slopeGradientY = -product2;

    // product (slope.X, slope.Y)
    slopeOffset = product1 * slope.getX() + product2 * slope.getY();
  }

  /*************************************************************************************************
   * PositionalMarkup implementation
   *************************************************************************************************/
  private void ensurePositions(int size) {
    // Requests that are non-positive or above the limit use 1000 points; the cache is rebuilt only
    // when it is smaller than needed, so it grows and is reused but never shrinks.
    if (size <= 0 || size > MAX_CACHED_POSITIONS) {
      size = MAX_CACHED_POSITIONS;
    }
    Position[] positions = positionCache;
    if (positions == null || positions.length < size) {
      positions = new Position[size];
      for (int i = 0; i < positions.length; i++) {
        Position pos = new Position();
        randomPointInside(pos);
        // Each cached point gets a random rotation drawn by owner.uniform(2 * Math.PI) and no
        // vertical rotation.
        pos.rotation = owner.uniform(2 * Math.PI);
        pos.verticalRotation = Double.NaN;
        positions[i] = pos;
      }
      // Save array
      positionCache = positions;
    }
    return;
  }

  /**
   * Gets position inside of the area.
   *
   * @param ag index
   * @param population population size
   * @param p position that must be filled
   * @return position
   */
  Position getPositionAt(int ag, int population, Position p) {
    // Indexes past the population wrap around, e.g. ag 7 with population 5 uses 2; a population of
    // zero makes this integer modulo throw ArithmeticException.
    if (ag >= population) {
      ag %= population;
    }

    ensurePositions(population);
    Position positions[] = positionCache;

    // A second modulo covers populations larger than the capped cache: population 1500 and ag 1200
    // read entry 200, copied into p.
    return positions[ag % positions.length].clone(p);
  }

  Position getAttractorPosition(int ag, Position position) {
    // Initialization guarantees attractors is a non-null list here.
    ensureInitialized();
    
    if (attractors.isEmpty()) {
      throw error(MessageKeys.NO_ATTRACTORS_DEFINED);
    }
    
    // Agents cycle through attractors: with 3 attractors, index 4 uses attractor 1.
    if (ag >= attractors.size()) {
      ag %= attractors.size();
    }
    return attractors.get(ag).getPosition(position);
  }

  /**
   * Gets position inside of the area.
   *
   * @param ag index
   * @param population population size
   * @param p position that must be filled
   * @return position
   */
  @Override
  public Position getPosition(int ag, int population, Position p) {
    // Only attractor and random modes are supported; any other mode throws.
    switch (positionChoiceMode) {
      case POSITION_CHOICE_BY_ATTRACTORS:
        return getAttractorPosition(ag, p);

      case POSITION_CHOICE_RANDOM:
        return getPositionAt(ag, population, p);

      default:
        throw new UnsupportedOperationException();
    }
  }

  /**
   * Gets a list with registered attractors.
   */
  public List<Attractor> getAttractors() {
    ensureInitialized();
    return attractors;
  }

  /**
   * Returns position choice mode.
   */
  public PositionChoiceMode getPositionChoiceMode() {
    ensureInitialized();
    // Any registered attractor overrides the stored mode.
    return attractors.isEmpty() ? positionChoiceMode :
        PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS;
  }

  /**
   * Sets position choice mode.
   *
   * @param positionChoiceMode position choice mode
   */
  public void setPositionChoiceMode(PositionChoiceMode positionChoiceMode) {
    ensureNotInitialized();
    this.positionChoiceMode = positionChoiceMode;
  }

  @Override
  @Deprecated
  public void setLimitSpeed(boolean limitSpeed) {
    // Unlike setSpeedRestricted, this deprecated setter has no initialization check.
    this.descriptor2.setSpeedRestricted(limitSpeed);
  }

  @MireMexInternalAPI
  @Override
  public boolean isLimitSpeed() {
    return descriptor2.isSpeedRestricted();
  }

  @Override
  public AreaAccessRestrictionType getAccessRestrictionType() {
    return this.descriptor2.getAccessRestrictionType();
  }

  @MireMexInternalAPI
  @Override
  public void setAccessRestrictionType(AreaAccessRestrictionType value) {
    ensureNotInitialized();
    this.descriptor2.setAccessRestrictionType(value);
  }

  @Override
  public int getCapacity() {
    return descriptor2.getCapacity();
  }

  @MireMexInternalAPI
  @Override
  public void setCapacity(int value) {
    // An unchanged value is ignored; otherwise the open state is compared before and after,
    // callbacks fire only on a transition, and the queue is processed at the end in every case.
    // Lowering capacity below the current count removes nobody.
    if (value == getCapacity()) {
      return;
    }

    boolean oldOpen = isOpen();
    this.descriptor2.setCapacity(value);
    if (!isAccessRestricted()) {
      if (getAccessRestrictionType() != AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CAPACITY) {
        return;
      }
    }
    boolean newOpen = isOpen();

    if (oldOpen != newOpen) {
      if (newOpen) {
        onOpen();
        updateQueue();
      } else {
        onClose();
        dataSources.forEach(x -> x.recalculateAccessibility());
      }
    }
    updateQueue();
  }

  @Override
  public double getThroughput(RateUnits rateUnits) {
    return this.descriptor2.getThroughput(rateUnits);
  }

  @MireMexInternalAPI
  @Override
  public void setThroughput(double throughput, RateUnits rateUnits) {
    // The change is ignored if equal in the given units; otherwise a pending reopen is cancelled
    // and the state is re-evaluated from the last passage: at 11 s after a passage at 10 s, 0.5
    // per second closes until 12 s, while 4 per second opens at once.
    if (getThroughput(rateUnits) == throughput) {
      return;
    }
    this.descriptor2.setThroughput(throughput, rateUnits);
    if (!isAccessRestricted()) {
      if (getAccessRestrictionType() != AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_THROUGHPUT) {
        return;
      }
    }

    cancelReopen();

    // Check if throughput is open after change

    if (nextAllowedTime() > owner.time(TimeUnits.SECOND)) {// Close
      if (throughputOpen) {
        throughputOpen = false;
        onClose();
        dataSources.forEach(x -> x.recalculateAccessibility());
      }
      scheduleReopen();
    } else {// Open
      if (!throughputOpen) {
        throughputOpen = true;
        onOpen();
        updateQueue();
      }
    }
  }

  @Override
  public Schedule<Boolean> getSchedule() {
    return this.descriptor2.getSchedule();
  }

  @MireMexInternalAPI
  @Override
  public void setSchedule(Schedule<Boolean> value) {
    // Null throws NullPointerException; callbacks fire only for schedule restriction when
    // replacing an earlier schedule whose current value differs, so setting the first schedule is
    // silent.
    Objects.requireNonNull(value, "Schedule cannot be null");
    if (getSchedule() == value) {
      return;
    }

    Schedule<Boolean> oldSchedule = getSchedule();

    this.descriptor2.setSchedule(value);

    if (!isAccessRestricted()) {
      return;
    }
    if (getAccessRestrictionType() != AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_SCHEDULE) {
      return;
    }

    if (oldSchedule == null) {
      return;
    }

    boolean oldClosed = oldSchedule.getValue();
    boolean newClosed = value.getValue();
    if (newClosed == oldClosed) {
      return;
    }

    if (newClosed) {// Close
      onClose();
      dataSources.forEach(x -> x.recalculateAccessibility());
    } else {// Open
      onOpen();
      updateQueue();
    }
  }

  @Override
  public boolean accessRestrictionCondition(T agent) {
    return this.descriptor2.accessRestrictionCondition(agent);
  }

  @Override
  public boolean isAvoidedIfClosed() {
    return descriptor2.isAvoidedIfClosed();
  }

  @Override
  public void setAvoidedIfClosed(boolean value) {
    // Avoidance and agent class settings have no initialization check.
    descriptor2.setAvoidedIfClosed(value);
  }

  @Override
  public void setRestrictedAgentClass(Class<? extends Agent> agentClass) {
    descriptor2.setRestrictedAgentClass(agentClass);
  }

  @Override
  public Class<? extends Agent> getRestrictedAgentClass() {
    return descriptor2.getRestrictedAgentClass();
  }

  @Override
  public double getMaxSpeed(SpeedUnits unit) {
    return this.descriptor2.getMaxSpeed(unit);
  }

  @Deprecated
  @Override
  public void setMaxSpeed(double newMaxSpeed, SpeedUnits unit) {
    this.descriptor2.setMaxSpeed(newMaxSpeed, unit);
  }

  @MireMexInternalAPI
  @Override
  public void setSpeedRestricted(boolean b) {
    ensureNotInitialized();
    descriptor2.setSpeedRestricted(b);
  }

  @Override
  public boolean isSpeedRestricted() {
    return this.descriptor2.isSpeedRestricted();
  }

  private void writeSlopeSvg(List<String> attrNames, List<String> attrValues) {
    double phi = 0.0;
    double theta = 0.0;

    // ANGLE slopes export their angles directly; LINE slopes are converted to angles below.
    if (slope.getType() == SlopeType.SLOPE_TYPE_ANGLE) {
      phi = slope.getHorizontalAngle();
      theta = slope.getVerticalAngle();
    } else {
      double dx = slope.getDx();
      double dy = slope.getDy();
      double dz = slope.getDz();
      double run;
      
      // Keep only the dominant horizontal component
      if (Math.abs(dx) > Math.abs(dy)) {
        dy = 0;
        run = dx;
      } else {
        dx = 0;
        run = dy;
      }

      phi = Math.atan2(dy, dx);
      theta = Math.atan2(dz, run);
    }

    // Attribute value is x:y:phi:theta, with coordinates through SVGUtils formatting and angles as
    // plain double text.
    StringJoiner slopeBuilder = new StringJoiner(":");
    slopeBuilder.add(SVGUtils.svgNumberFormat(slope.getX()));
    slopeBuilder.add(SVGUtils.svgNumberFormat(slope.getY()));
    slopeBuilder.add(phi + "");
    slopeBuilder.add(theta + "");
    PresentationUtils.appendAttribute(attrNames, attrValues, "3d-slope", slopeBuilder.toString());
  }

  @Override
  protected void collectAttributes(List<String> attrNames, List<String> attrValues) {
    // Superclass attributes are collected first, then this class's flagged ones are appended.
    super.collectAttributes(attrNames, attrValues);

    // Width and dash array share one flag because the dash array is computed from the width.
    if (hasFlag(PresentationUtils.FLAG_LINE_STYLE)) {
      PresentationUtils.appendAttribute(attrNames, attrValues, "stroke-width", lineWidth);
      PresentationUtils.appendAttribute(attrNames, attrValues, "stroke-dasharray",
          SharedUtils.svgStrokeDashArray(lineWidth, lineStyle));
    }

    if (hasFlag(PresentationUtils.FLAG_LINE_COLOR)) {
      PresentationUtils.appendAttribute(attrNames, attrValues, "stroke", lineColor);
    }
    // The slope is written only when flagged and non-null, since writeSlopeSvg reads it without a
    // null check.
    if (hasFlag(PresentationUtils.FLAG_SLOPE) && slope != null) {
      writeSlopeSvg(attrNames, attrValues);
    }

    if (hasFlag(PresentationUtils.FLAG_Z)) {
      // Exports the same absolute elevation that baseHeight computes.
      PresentationUtils.appendAttribute(attrNames, attrValues, "3d-z", getZOffset() + getZ());
    }
  }
}
