package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentGIS;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.presentation.ShapeGISMap;

import java.util.ArrayList;
import java.util.stream.Stream;

/**
 * Network of {@link GISNode nodes} and {@link GISRoute routes} on a GIS map.
 *
 * @see GISMarkupElement
 * @see GISRoute
 * @see GISNode
 */
public class GISNetwork extends AbstractNetwork {
  private static final long serialVersionUID = 4927328776815959031L;

  /**
   * Basic constructor, which creates a new instance of {@code GISNetwork}.
   *
   * @param owner
   *         the reference to the markup presentation shape
   * @param id
   *         the identifier for the new object
   */
  public GISNetwork(final ShapeGISMap owner, final String id) {
    this(owner, id, true);
  }

  /**
   * Basic constructor, which creates a new instance of {@code GISNetwork}.
   *
   * @param owner
   *         the reference to the markup presentation shape
   * @param id
   *         the identifier for the new object
   */
  @SuppressWarnings("WeakerAccess")
  public GISNetwork(final ShapeGISMap owner, final String id, boolean directed) {
    super(owner, id, true, directed);

    nodeList = new ArrayList<>();
    pathList = new ArrayList<>();
  }

  /**
   * Creates new instance of {@code GISNetwork} to which specified elements will be added.
   *
   * @param owner
   *         the reference to the markup presentation shape
   * @param id
   *         the identifier for the new object
   * @param startingMembers
   *         structure elements for immediate addition
   */
  public GISNetwork(final ShapeGISMap owner, final String id, boolean directed,
                    GISMarkupElement... startingMembers) {
    this(owner, id, directed);
    addAll(startingMembers);
    initialize();
  }

  /**
   * Initializes the network.
   */
  public void initialize() {
    initializeInternal();
  }

  @MireMexInternalAPI
  @Override
  public Stream<? extends AbstractMarkup> elementsInternal() {
    return UtilitiesCollection.streamOfElements(nodes(), paths());
  }

  /**
   * Adds collection of MarkupElement objects to the {@code GISNetwork}.<p>
   * Each elements of the collection is checked for belonging to one of those types:
   * <ul>
   *   <li>{@link GISNode}</li>
   *   <li>{@link GISRoute}</li>
   * </ul>
   * Whenever the specified element belongs to one of the types, it's getting added to the
   * instance; other elements are ignored.
   *
   * @param members
   *         structure element to add to network
   */
  public void addAll(GISMarkupElement... members) {
    for (GISMarkupElement member : members) {
      if (member instanceof GISNode) {
        add((GISNode) member);
      } else if (member instanceof GISRoute) {
        add((GISRoute) member);
      }
    }
  }

  GISRoute getOtherConnection(GISNode n, GISRoute r) {
    return n.getOtherConnection(r);
  }

  int getRouteIndex(GISRoute m) {
    return m.networkIndex;
  }

  int getNodeIndex(GISNode n) {
    return n.networkIndex;
  }

  void setNodeIndex(GISNode n, int index) {
    n.networkIndex = index;
  }

  double computeTransferDistance(GISNode n, GISRoute from, GISRoute to, Point transfer,
                                 Point fans) {
    return n.computeTransferDistance(from, to, transfer, fans);
  }

  @SuppressWarnings("unused")
  public GISNode getNearestNode(double lat, double lon) {
    return (GISNode) getNearestNode(new Point(lat, lon));
  }

  @Override
  void registerElement(INetworkMarkupElement element, int index) {
    if (element instanceof GISMarkupElement) {
      GISMarkupElement el = (GISMarkupElement) element;
      el.setOwner((ShapeGISMap) owner);
      el.setNetwork(this, index);
    }
  }

  NodeCollection<GISNode> getNeighbours(GISNode n) {
    return n.getNeighbours();
  }

  @Override
  public Agent getSpace() {
    return (Agent) ((ShapeGISMap) getOwner()).getPresentable();
  }

  @Override
  ShortestPathData<GISNode, GISRoute> createData() {
    return new GISShortestPathData();
  }

  /**
   * {@inheritDoc}
   *
   * @param from
   *         origin point
   * @param to
   *         destination point
   *
   * @return distance between points in meters
   */
  @SuppressWarnings({"SuspiciousNameCombination", "deprecation"})
  @Override
  public double getPlainDistance(Point from, Point to) {
    return Utilities.getDistanceGIS(from.x, from.y, to.x, to.y);
  }

  /**
   * {@inheritDoc}
   *
   * @param d
   *         distance in meters
   * @param units
   *         target length units
   *
   * @return provided distance in the given units
   */
  @Override
  protected double convertToUnits(double d, LengthUnits units) {
    checkSpaceSet();
    return LengthUnits.METER.convertTo(d, units);
  }

  /**
   * {@inheritDoc}
   *
   * @param d
   *         input distance value
   * @param units
   *         units of the input value
   *
   * @return value converted to meters
   */
  @Override
  protected double convertFromUnits(double d, LengthUnits units) {
    checkSpaceSet();
    return (units.convertTo(d, LengthUnits.METER));
  }

  /**
   * Returns class of compatible agent extension.
   *
   * @return compatible extension class.
   */
  @Override
  @MireMexInternalAPI
  @SuppressWarnings("unused")
  public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
    return ExtAgentGIS.class;
  }

  // Package-private bridge
  @Override
  void setNodeIndex(INode n, int index) {
    setNodeIndex((GISNode) n, index);
  }

  // Package-private bridge
  @Override
  @SuppressWarnings("rawtypes")
  NodeCollection getNodeData(INode n) {
    return getNeighbours((GISNode) n);
  }

  // Package-private bridge
  @SuppressWarnings("deprecation")
  @Override
  double computeTransferDistance(INode n, IPath from, IPath to, Point transfer, Point fans) {
    return computeTransferDistance((GISNode) n, (GISRoute) from, (GISRoute) to, transfer, fans);
  }

  // Package-private bridge
  @Override
  IPath findNextPath(INode n, IPath from) {
    return getOtherConnection((GISNode) n, (GISRoute) from);
  }

  // Package-private bridge
  @Override
  int indexOfNode(INode n) {
    return getNodeIndex((GISNode) n);
  }

  // Package-private bridge
  @Override
  int indexOfPath(IPath path) {
    return getRouteIndex((GISRoute) path);
  }
}
