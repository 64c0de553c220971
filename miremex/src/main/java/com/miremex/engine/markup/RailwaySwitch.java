package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.AngleUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.rail.IRailLibraryDataSourceFactory;
import com.miremex.engine.markup.rail.SwitchDataSource;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A switch connecting railway tracks at a common point.
 * <p>
 * A switch with three connected tracks connects the first (main) track to one of the two others. A switch with four
 * connected tracks can be an all-to-all, single slip or double slip switch.
 * </p>
 * <p>
 * The switch is changed to its next state with {@link #toggle()}.
 * </p>
 */
public class RailwaySwitch extends AbstractRailwayMarkup implements AbstractPositionalMarkup {

  /**
   * Matching distance squared for track ends: 1e-6 allows ends up to 0.001 apart.
   */
  private static final long serialVersionUID = 3490247508785288178L;
  private static final double DEFAULT_TOLERANCE = 0.001;
  private static final double POINT_TOLERANCE_SQ = 1e-6;
  /**
   * Threshold for the cosine of the angle between two tracks above which the tracks are considered adjacent.
   */
  private static final double PARALLEL_COS_THRESHOLD = 1e-5;

  private double posX;
  private double posY;
  private double posZ;

  /**
   * Radius of the circle.
   */
  private double radius = 1;

  /**
   * Counts only actual state changes; selecting the current state again does not increment it.
   */
  private int toggleCount;

  /**
   * Color of the markup when selected
   */
  private Color selectionColor = UtilitiesColor.markupDefaultSwitchPath;
  private Paint color = UtilitiesColor.markupDefaultSwitch;

  private transient SwitchDataSource dataSource;

  /**
   * Possible states of the switch, each being a set of connected track pairs.
   */
  private List<SwitchState> states = new ArrayList<>();

  private transient SwitchState currentState;
  /**
   * Markup elements connected to a switch.
   */
  private transient List<RailwayTrack> tracks = new ArrayList<>();

  private transient IRailwaySwitchType switchType;

  public RailwaySwitch() {
    dataSource = (SwitchDataSource) IRailLibraryDataSourceFactory.create(this, true);
  }

  @Deprecated
  public RailwaySwitch(Agent agent, ShapeDrawMode type, boolean is3D) {
    super(agent, type, is3D);
    dataSource = (SwitchDataSource) IRailLibraryDataSourceFactory.create(this, true);
  }

  @MireMexInternalCodegenAPI
  public RailwaySwitch(Agent agent,
                       ShapeDrawMode mode,
                       boolean is3D,
                       double radius,
                       Color selectionColor,
                       Paint color,
                       IRailwaySwitchType type,
                       RailwayTrack... tracks) {
    super(agent, mode, is3D);
    this.radius = radius;
    this.color = color;
    this.selectionColor = selectionColor;
    setTracks(tracks);
    setType(type);
    dataSource = (SwitchDataSource) IRailLibraryDataSourceFactory.create(this, true);
  }

  @MireMexInternalAPI
  @Deprecated
  public RailwaySwitch(Agent agent,
                       ShapeDrawMode mode,
                       boolean is3D,
                       double radius,
                       Color selectionColor,
                       Paint color,
                       RailwayTrack main,
                       RailwayTrack... alternatives) {
    this(agent,
        mode,
        is3D,
        radius,
        selectionColor,
        color,
        IRailwaySwitchType.createAllToAll(),
        prependTrack(main, alternatives));
  }

  /**
   * Example: first = A, other = [B, C] gives [A, B, C].
   */
  private static RailwayTrack[] prependTrack(RailwayTrack first, RailwayTrack[] other) {
    RailwayTrack[] tracks = new RailwayTrack[other.length + 1];
    Arrays.setAll(tracks, i -> i == 0 ? first : other[i - 1]);
    return tracks;
  }

  @MireMexInternalAPI
  public SwitchDataSource getDataSource() {
    return dataSource;
  }

  @Override
  void setDefaultFill() {
    setColor(UtilitiesColor.red);
  }

  public void setTracks(RailwayTrack... tracks) {
    ensureNotInitialized();
    // Appends to any tracks already set rather than replacing them.
    Collections.addAll(this.tracks, tracks);
  }

  @MireMexInternalAPI
  public void setType(IRailwaySwitchType type) {
    ensureNotInitialized();
    this.switchType = type;
  }

  public void setSingleSlipType(RailwayTrack switchingTrack) {
    ensureNotInitialized();
    this.switchType = IRailwaySwitchType.createSingleSlip(switchingTrack);
  }

  public void setDoubleSlipType() {
    ensureNotInitialized();
    this.switchType = IRailwaySwitchType.createDoubleSlip();
  }

  public void setAllToAllType() {
    ensureNotInitialized();
    this.switchType = IRailwaySwitchType.createAllToAll();
  }

  /**
   * Define the main track and alternative ones to initialize the switch with.
   * <p>
   * This method is only applicable to switches with <b>3 connected tracks</b>.
   */
  @Deprecated
  public void setSwitch(RailwayTrack mainTrack, RailwayTrack... alternativeTracks) {
    ensureNotInitialized();
    if (mainTrack == null) {
      error("Argument 'track' is null");
    }
    if (alternativeTracks == null) {
      error("Argument 'alternativeTracks' is null");
    }
    if (alternativeTracks.length == 0 || alternativeTracks.length > 2) {
      error("Method setSwitch is only applicable to a switch with 1 or 2 alternative tracks. "
          + "Please check that this switch has three connected tracks");
    }

    // Replaces the whole list, unlike setTracks; null alternatives are dropped, so fewer than
    // three tracks may remain.
    this.tracks = new ArrayList<>(alternativeTracks.length + 1);
    this.tracks.add(mainTrack);
    for (RailwayTrack t : alternativeTracks) {
      if (t != null) {
        this.tracks.add(t);
      }
    }
  }

  // Orders three tracks so that the first one can be connected to each of the other two.
  // Fails if more than one pair of tracks is adjacent (the cosine of the angle between them exceeds the threshold).
  private List<RailwayTrack> orderTracks(List<RailwayTrack> tracks) {
    if (tracks.size() != 3) {
      error("Internal error. Cannot perform ordering on more than 3 tracks");
    }
    // Each value is the cosine of the angle between two tracks; above the threshold the pair is
    // adjacent.
    double m01 = Math.cos(Math.abs(AngleUtils.normalizeAngle(trackAngle(tracks.get(0)) - trackAngle(tracks.get(1)))));
    double m12 = Math.cos(Math.abs(AngleUtils.normalizeAngle(trackAngle(tracks.get(1)) - trackAngle(tracks.get(2)))));
    double m20 = Math.cos(Math.abs(AngleUtils.normalizeAngle(trackAngle(tracks.get(2)) - trackAngle(tracks.get(0)))));

    // If two pairs are adjacent, no single track can serve as the main track for both others.
    if ((m01 > PARALLEL_COS_THRESHOLD && m12 > PARALLEL_COS_THRESHOLD)
            || (m12 > PARALLEL_COS_THRESHOLD && m20 > PARALLEL_COS_THRESHOLD)
            || (m20 > PARALLEL_COS_THRESHOLD && m01 > PARALLEL_COS_THRESHOLD)) {
      error("Cannot initialize switch with the current set of connected tracks");
    }
    if (m01 > PARALLEL_COS_THRESHOLD) {
      // t0 and t1 are adjacent, t2 becomes the main track
      return Arrays.asList(tracks.get(2), tracks.get(0), tracks.get(1));
    } else if (m20 > PARALLEL_COS_THRESHOLD) {
      // t2 and t0 are adjacent, t1 becomes the main track
      return Arrays.asList(tracks.get(1), tracks.get(0), tracks.get(2));
    } else if (m01 < PARALLEL_COS_THRESHOLD
            && m12 < PARALLEL_COS_THRESHOLD
            && m20 < PARALLEL_COS_THRESHOLD) {
      // no pair of tracks is adjacent; movement t1-t2 is not supported
      owner.warning("The switch %s supports movement from track %s to either track %s or track %s and vice versa. "
              + "The movement between track %s and track %s is not supported.",
          getName(), tracks.get(0).getName(), tracks.get(1).getName(), tracks.get(2).getName(),
          tracks.get(1).getName(), tracks.get(2).getName());
    }
    return Arrays.asList(tracks.get(0), tracks.get(1), tracks.get(2));
  }

  // Actual angle of a track at one end is determined as an angle of a track element, closest to this switch.
  // Returns angle in [-pi, pi] range.
  private double trackAngle(RailwayTrack t) {
    // Relies on computeSwitchPosition having set this switch as the start or end switch of the
    // track.
    boolean fromSwitch = t.getStartSwitch() == this;

    MarkupSegment s = fromSwitch ? t.getSegment(0) : t.getSegment(t.getSegmentCount() - 1);
    if (s instanceof MarkupSegmentLine) {
      // Coordinates are taken so that the direction points away from the switch, whichever track
      // end touches it.
      double x0 = fromSwitch ? s.getStartX() : s.getEndX();
      double x1 = fromSwitch ? s.getEndX() : s.getStartX();
      double y0 = fromSwitch ? s.getStartY() : s.getEndY();
      double y1 = fromSwitch ? s.getEndY() : s.getStartY();

      double hx = x1 - x0;
      double hy = y1 - y0;
      // Only differences between these angles are compared, so the line and arc branches must
      // follow the same angle convention.
      return Math.atan2(hx, hy);
    } else if (s instanceof MarkupSegmentArc) {
      return AngleUtils.normalizeAngle(Math.PI - (fromSwitch ? ((MarkupSegmentArc) s).getStartAngle() : ((MarkupSegmentArc) s).getEndAngle()));
    } else {
      error("Internal error: cannot determine track angle");
      return Double.POSITIVE_INFINITY;
    }
  }

  /**
   * Find a subset of tracks whose angle to the given track is more obtuse than 90 degrees. Any track from the
   * resulting set can be connected to the given one.
   */
  private List<RailwayTrack> getNonAdjacentTracks(RailwayTrack t) {
    double ta = trackAngle(t);
    return tracks.stream().filter(
            them -> Math.abs(AngleUtils.normalizeAngle(ta - trackAngle(them))) > 0.5 * Math.PI
    ).collect(Collectors.toList());
  }

  /**
   * Create a state for every pair of tracks that are not adjacent to each other.
   */
  private void buildAllToAllStates() {
    List<RailwayTrack> allTracks = new ArrayList<>();
    for (RailwayTrack t : tracks) {
      // all the tracks than can be accessed from track t
      List<RailwayTrack> nonAdjacent = getNonAdjacentTracks(t);
      for (RailwayTrack n : nonAdjacent) {
        // Do not duplicate existing states
        if (!stateExists(n, t)) {
          states.add(new SwitchState(new Pair<>(t, n)));
        }
      }
    }
  }

  private void buildSingleSlipStates() {
    if (tracks.size() != 4) {
      error("Cannot initialize switch as a Single Slip Switch. The number of connected tracks should be equal to 4");
    }
    RailwayTrack switchingTrack = ((IRailwaySwitchType.SingleSlipType) switchType).switchingTrack;
    if (switchingTrack == null) {
      error("Switching track of the Single Slip switch is not specified");
    }
    if (!tracks.contains(switchingTrack)) {
      error("Switching track of the Single Slip switch is not connected to the switch");
    }

    // first state connects switchingTrack <-> nonAdjacent
    // second connects both of them with their other non-adjacent tracks
    Map<RailwayTrack, List<RailwayTrack>> nonAdjacency = new LinkedHashMap<>();
    for (RailwayTrack t : tracks) {
      nonAdjacency.put(t, getNonAdjacentTracks(t));
      // Each track may connect to at most two others in a single slip.
      if (nonAdjacency.get(t).size() > 2) {
        error("Cannot initialize switch as 'Single Slip' with current configuration of connected tracks. "
                + "One (or more) track(s) has(ve) more than 2 possible connections.");
      }
    }

    if (nonAdjacency.get(switchingTrack).size() != 2) {
      error("Cannot initialize switch as 'Single Slip' with current configuration of connected track");
    }
    // findAdjacentTrack returns one of the switching track's two candidates; the other becomes the
    // partner of the first state. get() cannot fail, because only one of the two candidates is
    // filtered out.
    RailwayTrack nonAdjacent = nonAdjacency.get(switchingTrack)
            .stream()
            .filter(t -> t != findAdjacentTrack(switchingTrack))
            .findFirst()
            .get();

    if (nonAdjacency.get(nonAdjacent).size() != 2) {
      error("Cannot initialize switch as 'Single Slip' with current configuration of connected track");
    }
    // State 1: switchingTrack <-> nonAdjacent. State 2 (below): each of them to its remaining
    // non-adjacent track.
    states.add(new SwitchState(new Pair<>(switchingTrack, nonAdjacent)));

    List<Pair<RailwayTrack, RailwayTrack>> connections = new ArrayList<>();
    for (RailwayTrack t : nonAdjacency.get(switchingTrack)) {
      if (t == nonAdjacent) {
        continue;
      }
      connections.add(new Pair<>(switchingTrack, t));
    }
    for (RailwayTrack t : nonAdjacency.get(nonAdjacent)) {
      if (t == switchingTrack) {
        continue;
      }
      connections.add(new Pair<>(nonAdjacent, t));
    }
    states.add(new SwitchState(connections));
  }

  /**
   * Returns the second of the other tracks when ordered by angle from self in [0, 2*pi). With four
   * tracks, this is the track between the other two, nearest to neither side.
   */
  private RailwayTrack findAdjacentTrack(RailwayTrack self) {
    return tracks.stream()
            .filter(t -> t != self)
            .sorted(Comparator.comparing(t -> AngleUtils.normalizeAnglePositive(trackAngle(t) - trackAngle(self))))
            .skip(1)
            .findFirst()
            .get();
  }

  private void buildDoubleSlipStates() {
    if (tracks.size() != 4) {
      formatError(
              "Cannot initialize switch %s as a Double Slip Switch. The number of connected tracks should be equal to 4",
              getName());
    }

    for (RailwayTrack t : tracks) {
      // With four tracks each allowing exactly two connections, all-to-all produces four states,
      // one per unordered pair.
      if (getNonAdjacentTracks(t).size() != 2) {
        formatError("Cannot initialize switch %s as 'Double Slip' with current configuration of connected tracks", getName());
      }
    }
    buildAllToAllStates();
  }

  private void buildThreeTrackStates() {
    if (tracks.size() != 3) {
      error("Internal error. Cannot initialize 1-2 switch with more than 3 connected tracks");
    }
    if (switchType.getType() != RailwaySwitchType.RAILWAY_SWITCH_ALL_TO_ALL) {
      formatError(
              "Cannot initialize switch %s as a Single/Double Slip Switch. The number of connected tracks should be equal to 4",
              getName());
    }
    // After this, index 0 is the main track that getMainTrack and isTrailingPoint rely on. The
    // list is fixed-size.
    tracks = orderTracks(tracks);
    states.add(new SwitchState(new Pair<>(tracks.get(0), tracks.get(1))));
    states.add(new SwitchState(new Pair<>(tracks.get(0), tracks.get(2))));
  }

  @Override
  void doInitialize() {
    super.doInitialize();
    // Must run before states are built: trackAngle and getPositionNearSwitch decide which track
    // end to use from the start/end switch set here.
    computeSwitchPosition();
    if (switchType == null) {
      switchType = IRailwaySwitchType.createAllToAll();
    }

    // Any switch with three tracks takes this path whatever its type. buildThreeTrackStates
    // rejects non-all-to-all types.
    if (tracks.size() == 3) {
      buildThreeTrackStates();
      currentState = states.get(0);
      return;
    }

    switch (switchType.getType()) {
      case RAILWAY_SWITCH_SINGLE_SLIP:
        buildSingleSlipStates();
        break;
      case RAILWAY_SWITCH_ALL_TO_ALL:
        buildAllToAllStates();
        break;
      case RAILWAY_SWITCH_DOUBLE_SLIP:
        buildDoubleSlipStates();
        break;
      default:
    }

    // Also reached for a type not handled above, or with two tracks meeting at 90 degrees or less.
    if (states.isEmpty()) {
      error("Could not initialize any states for the switch. Possibly there are no obtuse angles between connected "
              + "tracks.");
    }
    currentState = states.get(0);
  }

  private void computeSwitchPosition() {
    // An empty track list passes this check and then fails at tracks.get(0).
    if (tracks.contains(null)) {
      error("Error during switch initialization: switch tracks cannot be null");
    }
    // find a (single) point that matches start/end of the primary railway segment
    // and start/end of all other segments
    Point[] points = {tracks.get(0).startPoint(), tracks.get(0).endPoint()};
    Point probe = null;
    // Whether the switch lies at the start of each track
    boolean[] isStart = new boolean[tracks.size()];
    for (int i = 0; i < points.length; i++) {
      // isStart is rewritten for each probe. After a successful probe every entry belongs to that
      // probe, so stale values from a failed probe never survive.
      isStart[0] = i == 0;
      probe = points[i];
      for (int j = 1; j < tracks.size(); j++) {
        // A track whose start and end both lie on the probe is treated as starting here.
        isStart[j] = probe.distanceSq(tracks.get(j).startPoint()) <= POINT_TOLERANCE_SQ;
        if (!isStart[j] && probe.distanceSq(tracks.get(j).endPoint()) > POINT_TOLERANCE_SQ) {
          probe = null;
          break;
        }
      }
      if (probe != null) {
        break;
      }
    }
    if (probe == null) {
      error("Error during switch initialization: couldn't find matching point on connected track");
    }
    posX = probe.x;
    posY = probe.y;

    // Z is taken from track 0 at the matched end: offset 0 at its start, its length at its end.
    double trackPointOffset = isStart[0] ? 0 : tracks.get(0).length();
    posZ = tracks.get(0).getPositionAtOffset(trackPointOffset, new Position()).z;

    for (int i = 0; i < isStart.length; i++) {
      if (isStart[i]) {
        tracks.get(i).setStartSwitch(this);
      } else {
        tracks.get(i).setEndSwitch(this);
      }
    }
  }

  @Override
  public double getX() {
    return posX;
  }

  @Override
  public double getY() {
    return posY;
  }

  @Override
  public double getZ() {
    return posZ;
  }

  public double getRadius() {
    return radius;
  }

  public void setRadius(double radius) {
    // Radius is written in the style attributes and also sets the connection-line endpoints, so
    // both flags are raised.
    if (radius == this.radius) {
      return;
    }
    this.radius = radius;
    setFlag(PresentationUtils.STYLE_CHANGED);
    setFlag(PresentationUtils.STATE_CHANGED);
  }

  /**
   * Color of the switch when selected.
   * <p>
   * Defaults to {@link UtilitiesColor#markupDefaultSwitchPath}
   * </p>
   *
   * @see #getColor()
   */
  public Color getSelectionColor() {
    return selectionColor;
  }

  /**
   * @see #getSelectionColor()
   */
  public void setSelectionColor(Color selectionColor) {
    if (Objects.equals(selectionColor, this.selectionColor)) {
      return;
    }
    this.selectionColor = selectionColor;
    setFlag(PresentationUtils.STYLE_CHANGED);
  }

  /**
   * Color of the switch
   */
  public Paint getColor() {
    return color;
  }

  /**
   * @see #getColor()
   */
  public void setColor(Paint color) {
    if (Objects.equals(color, this.color)) {
      return;
    }
    this.color = color;
    setFlag(PresentationUtils.STYLE_CHANGED);
  }

  public int getToggleCount() {
    return toggleCount;
  }

  @Deprecated
  public RailwayTrack getMainTrack() {
    // Meaningful as the main track only for three-track switches after initialization, once the
    // order is fixed.
    return tracks.get(0);
  }

  @Deprecated
  public List<RailwayTrack> getAlternativeTracks() {
    List<RailwayTrack> alternativeTracks = new ArrayList<>(tracks);
    alternativeTracks.remove(0);
    return Collections.unmodifiableList(alternativeTracks);
  }

  public List<RailwayTrack> getTracks() {
    return Collections.unmodifiableList(tracks);
  }

  public RailwayTrack getTrack(int index) {
    // Requires initialization because track order can change at initialization.
    ensureInitialized();
    return tracks.get(index);
  }

  @Deprecated
  public RailwayTrack getSelectedTrack() {
    if (tracks.size() > 3) {
      error("Method getSelectedTrack is only applicable to 1-2 or 1-1 switches");
    }
    ensureInitialized();
    // For a three-track switch, returns the alternative connected to the main track in the current
    // state.
    return nextTrack(getMainTrack());
  }

  @Deprecated
  public void setSelectedTrack(RailwayTrack t) {
    ensureInitialized();
    if (tracks.size() > 3) {
      error("Method 'isTrailingPoint(RailwayTrack from)' is only applicable to 1-2 or 1-1 switches");
    }
    if (!tracks.contains(t) || t == getMainTrack()) {
      formatError("The track %s is not connected to the switch '%s' or it is its main track", t.getName(), getName());
    }
    connectTracks(getMainTrack(), t);
  }

  /**
   * Returns the set of connected tracks that are accessible from the given track.
   *
   * @param from a track to check
   */
  public List<RailwayTrack> getAvailableTracks(RailwayTrack from) {
    ensureInitialized();
    List<RailwayTrack> result = new ArrayList<>();
    // Stops at the first match in each state, so each state adds at most one track.
    for (SwitchState state : states) {
      for (Pair<RailwayTrack, RailwayTrack> next : state.connections) {
        if (next.getFirst() == from) {
          result.add(next.getSecond());
          break;
        }
      }
    }
    return result;
  }

  public boolean stateExists(RailwayTrack first, RailwayTrack second) {
    return findState(first, second) != null;
  }

  SwitchState findState(RailwayTrack first, RailwayTrack second) {
    for (SwitchState s : states) {
      for (Pair<RailwayTrack, RailwayTrack> connection : s.connections) {
        if (connection.getFirst() == first && connection.getSecond() == second) {
          return s;
        }
      }
    }
    return null;
  }

  // Switches to the given state and updates the presentation.
  void selectState(SwitchState s) {
    ensureInitialized();
    // Re-selecting the current state is a no-op: no count change, no notification, no redraw.
    if (currentState == s) {
      return;
    }
    if (!states.contains(s)) {
      formatError("Internal error during switch %s state selection", getName());
    }
    // State and count are updated before the data source is notified.
    currentState = s;
    ++toggleCount;
    if (dataSource == null) {
      // It should never happen
      IRailLibraryDataSourceFactory.throwRailLibNotLoadedError();
    }
    dataSource.onToggle();

    setFlag(PresentationUtils.STATE_CHANGED);
  }


  /**
   * Set the direction of the switch, allowing the transportation element to navigate between the specified tracks
   * and blocking access to other tracks.
   *
   * @throws MireMexRuntimeException if there is no state connecting the given pair of tracks
   */
  public void connectTracks(RailwayTrack from, RailwayTrack to) {
    ensureInitialized();
    SwitchState s = findState(from, to);
    if (s == null) {
      formatError("There is no state for %s that connects %s and %s", getName(), from.getName(), to.getName());
    }
    selectState(s);
  }

  /**
   * Toggle the switch to a next state in its set of states.
   */
  public void toggle() {
    ensureInitialized();
    int indexOfCurrentState = states.indexOf(currentState);
    // Cycles through states in build order and wraps to the first after the last. Example with two
    // states: 0 -> 1 -> 0. With one state nothing changes.
    selectState(states.get((indexOfCurrentState + 1) % states.size()));
  }

  /**
   * Predicts the next track to be traversed from the given track.
   * Uses the current state if it allows movement from the given track, otherwise the first state that does.
   */
  public RailwayTrack nextTrack(RailwayTrack currentTrack) {
    ensureInitialized();
    // Errors if no state allows movement from currentTrack, for example when it is not connected
    // to this switch.
    SwitchState state = findNextFeasibleState(currentTrack);
    for (Pair<RailwayTrack, RailwayTrack> next : state.connections) {
      if (next.getFirst() == currentTrack) {
        return next.getSecond();
      }
    }
    formatError("The track %s is not connected to the switch '%s'", currentTrack.getName(), getName());
    return null;
  }

  /**
   * Predicts the next track to be traversed from the given track in the current switch state.
   */
  public RailwayTrack currentStateNextTrack(RailwayTrack from) {
    ensureInitialized();
    for (Pair<RailwayTrack, RailwayTrack> state : currentState.connections) {
      if (state.getFirst() == from) {
        return state.getSecond();
      }
    }
    // Null when the current state does not allow leaving from the given track, even if another
    // state would.
    return null;
  }

  private SwitchState findNextFeasibleState(RailwayTrack from) {
    // The current state is preferred so that no toggle is needed when it already allows the move.
    for (Pair<RailwayTrack, RailwayTrack> next : currentState.connections) {
      if (next.getFirst() == from) {
        return currentState;
      }
    }
    for (SwitchState state : states) {
      for (Pair<RailwayTrack, RailwayTrack> connection : state.connections) {
        if (connection.getFirst() == from) {
          return state;
        }
      }
    }
    error("Internal error: could not find feasible state");
    return null;
  }

  /**
   * Switch to a state that allows movement from the given track
   */
  @MireMexInternalAPI
  public void setNextFeasibleState(RailwayTrack from) {
    ensureInitialized();
    selectState(findNextFeasibleState(from));
  }

  /**
   * Checks whether the given track is not the main track of the switch
   *
   * @param from the track the object is traveling
   * @return whether the track is an alternative track of the switch
   */
  public boolean isTrailingPoint(RailwayTrack from) {
    ensureInitialized();
    // Membership is checked before switch size, so an unconnected track is reported first.
    if (!tracks.contains(from)) {
      formatError("The track %s is not connected to the switch '%s'", from.getName(), getName());
    }
    if (tracks.size() > 3) {
      error("Method 'isTrailingPoint(RailwayTrack from)' is only applicable to 1-2 or 1-1 switches");
    }
    if (from == getMainTrack()) {
      return false;
    }
    return true;
  }

  public boolean trackStarts(RailwayTrack track) {
    ensureInitialized();
    if (!tracks.contains(track)) {
      formatError("The track %s is not connected to the switch '%s'", track.getName(), getName());
    }
    if (track.getStartSwitch() == this) {
      return true;
    }
    return false;
  }

  @Override
  public boolean contains(double x, double y) {
    // Exact coordinate equality only, with no tolerance.
    if (x == posX && y == posY) {
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean onClick(double xLogical, double yLogical) {
    toggle();
    return true;
  }

  @Override
  protected String getSvgElementName() {
    return "MarkupRailwaySwitch";
  }

  @Override
  protected void collectAttributes(List<String> names, List<String> values) {
    super.collectAttributes(names, values);
    if (hasFlag(PresentationUtils.STYLE_CHANGED)) {
      PresentationUtils.addAttribute(names, values, "x", posX);
      PresentationUtils.addAttribute(names, values, "y", posY);
      PresentationUtils.addAttribute(names, values, "r", radius);
      PresentationUtils.addAttribute(names, values, "stroke", color);
      PresentationUtils.addAttribute(names, values, "stroke-line", selectionColor);
    }
    if (hasFlag(PresentationUtils.STATE_CHANGED)) {
      // x2/y2 list the endpoints of the current connections near the switch, each followed by '|'.
      StringBuilder x2 = new StringBuilder();
      StringBuilder y2 = new StringBuilder();

      Position step = new Position();
      Set<Position> visited = new HashSet<>();//To prevent duplicates
      for (Pair<RailwayTrack, RailwayTrack> state : currentState.connections) {
        Position nearPosition = getPositionNearSwitch(state.getFirst(), radius);
        // A repeated first end also skips its second end. For a reverse pair (B, A) after (A, B),
        // nothing is emitted, so each bidirectional pair gives two consecutive points.
        if (!visited.add(nearPosition)) {
          continue;
        }
        x2.append(SVGUtils.svgNumberFormat(nearPosition.x)).append('|');
        y2.append(SVGUtils.svgNumberFormat(nearPosition.y)).append('|');

        nearPosition = getPositionNearSwitch(state.getSecond(), radius);
        if (!visited.add(nearPosition)) {
          continue;
        }
        x2.append(SVGUtils.svgNumberFormat(nearPosition.x)).append('|');
        y2.append(SVGUtils.svgNumberFormat(nearPosition.y)).append('|');
      }
      PresentationUtils.addAttribute(names, values, "x2", x2.toString());
      PresentationUtils.addAttribute(names, values, "y2", y2.toString());
    }
    if (hasFlag(PresentationUtils.ELEVATION_CHANGED)) {
      // Absolute height is the outside level plus the switch's own Z.
      PresentationUtils.addAttribute(names, values, "3d-z", getOutsideLevelZ() + getZ());
    }
  }

  // Point on the track at the given distance from the switch, at most 45% of the track length
  private Position getPositionNearSwitch(RailwayTrack track, double maxDistance) {
    double len = track.length();
    // Capped at 45% of the track length so that points drawn from switches at both ends of a short
    // track never cross. Example: length 2, radius 1 gives offset 0.9.
    maxDistance = Math.min(0.45 * len, maxDistance);
    boolean fromStart = track.getStartSwitch() == this;
    // The offset is measured from whichever track end touches this switch.
    double offset = fromStart ? maxDistance : len - maxDistance;
    return track.getPositionAtOffset(offset, null);
  }

  private static class SwitchState implements Serializable {
    private static final long serialVersionUID = 1L;

    SwitchState(Pair<RailwayTrack, RailwayTrack> connection) {
      // The field initializer has already created the ArrayList here. It is filled first and then
      // wrapped as read-only.
      addBidirectional(connections, connection);
      connections = Collections.unmodifiableList(connections);
    }

    SwitchState(List<Pair<RailwayTrack, RailwayTrack>> connectionsMade) {
      connectionsMade.forEach(c -> addBidirectional(connections, c));
      connections = Collections.unmodifiableList(connections);
    }

    /**
     * Set of (Source, Destination) tracks that are permitted by this state.
     * <p>
     * Note that navigation A->B implies B->A moves, therefore the set has an even number of elements
     */
    transient List<Pair<RailwayTrack, RailwayTrack>> connections = new ArrayList<>();

    private static void addBidirectional(List<Pair<RailwayTrack, RailwayTrack>> connections,
                                         Pair<RailwayTrack, RailwayTrack> newOne) {
      connections.add(newOne);
      // Every connection is stored in both directions, so lookups by first track work for movement
      // either way.
      connections.add(new Pair<>(newOne.getSecond(), newOne.getFirst()));
    }

  }

  @MireMexInternalAPI
  public interface IRailwaySwitchType {
    RailwaySwitchType getType();

    static IRailwaySwitchType createAllToAll() {
      return new BaseType(RailwaySwitchType.RAILWAY_SWITCH_ALL_TO_ALL);
    }

    static IRailwaySwitchType createSingleSlip(RailwayTrack switchingTrack) {
      return new SingleSlipType(switchingTrack);
    }

    static IRailwaySwitchType createDoubleSlip() {
      return new BaseType(RailwaySwitchType.RAILWAY_SWITCH_DOUBLE_SLIP);
    }


    class BaseType implements IRailwaySwitchType, Serializable {
      private static final long serialVersionUID = 1L;
      private final RailwaySwitchType type;

      BaseType(RailwaySwitchType type) {
        this.type = type;
      }

      @Override
      public RailwaySwitchType getType() {
        return type;
      }
    }

    class SingleSlipType extends BaseType {
      /**
       * Read directly by buildSingleSlipStates; may be null, which is reported there.
       */
      private RailwayTrack switchingTrack;
      private static final long serialVersionUID = 1L;

      SingleSlipType(RailwayTrack switchingTrack) {
        super(RailwaySwitchType.RAILWAY_SWITCH_SINGLE_SLIP);
        this.switchingTrack = switchingTrack;
      }
    }
  }


}
