/*
 * Keeps a graph of nodes and paths, rejects it at initialization if nodes and paths reference each
 * other inconsistently, and answers shortest-route distance and position queries over it. Elements
 * are added before initialization. checkOwner then validates references and appends a null path
 * that serves as the no-path marker. onInitialized classifies nodes and sizes a per-hub matrix of
 * distances and next-hop paths, filling it at once for small graphs and row by row on demand
 * otherwise. Each getDistance overload fills a ShortestPathData, and computeDistance snaps free
 * points to the nearest node or path, picks the cheapest combination of path ends, and adds
 * transfer costs and plain segments. getPosition later maps an offset on that stored route back to
 * a point by walking the same next-hop rows.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.gis.IGeographicSearchEntry;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.NetworkLocationPosition;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.UtilitiesColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * N and P are the node and path types of the concrete network; nodes and paths used in queries
 * must report this network through getNetwork, or validateInput and nodeDistance reject them.
 */
@MireMexInternalAPI
public abstract class AbstractNetwork<N extends INode<N, P>, P extends IPath<N>, Owner>
    extends AbstractMarkupAggregator<Owner> implements INetwork<N, P> {

  /**
   * Output slot of walkToHub: the last path walked before reaching a hub and the total length
   * walked, including transfers at intermediate nodes. One instance is reused for every walk
   * within a computeShortestPaths call.
   */
  private class Arrival<P extends IPath> {
    P path;
    double length;
  }

  private static final long serialVersionUID = 8149849708938184338L;

  /**
   * Marks distance cells not yet reached; relaxEdges treats a value below it as proof that the hub
   * is already in the queue.
   */
  private static final double infinity = Double.POSITIVE_INFINITY;

  /**
   * Set in onInitialized. When true, every connected node is a hub, so each path leads straight
   * from hub to hub and the matrices have one row per node.
   */
  private boolean hubBased;

  // currently stored nodes
  List<N> nodeList = new ArrayList<>();

  // --- internal data --------------------------------------------------------------------------------------------

  private int nodeCount = -1;       // number of nodes in the graph
  /**
   * -1 until checkOwner stores the real count; getPathCount tests nodeCount against -1 to know
   * whether the trailing null marker is already in pathList.
   */
  private int pathCount = -1;       // number of paths in the graph

  // currently saved paths
  List<P> pathList = new ArrayList<>();

  /**
   * Recomputed by checkOwner. When every path is bidirectional, distanceBetween may read a missing
   * row's value from the opposite row instead of running Dijkstra.
   */
  boolean allBidirectional = true;

  // nextHopIndex[i][j] is index of the next path (starting from j-th node) on shortest path from j-th node to i-th hub node
  int[][] nextHopIndex;

  // distanceMatrix[i][j] is shortest path distance from j-th to i-th hub node
  double[][] distanceMatrix;
  /**
   * Set by checkOwner to pathCount, the index of the null entry appended to pathList. Unreached
   * next-hop cells hold it, so indexOfPath(int) turns them into null; with 7 paths the marker is 7
   * and pathList.get(7) is that null.
   */
  int noPathMarker = Integer.MAX_VALUE;

  /**
   * Ports added as nodes, either directly or as ends of an added path; collectRelatedNetworks
   * follows their pairings to other networks.
   */
  List<NetworkPort> portList = new ArrayList<>();

  public AbstractNetwork(Owner owner, String name) {
    super(owner, name);
  }

  /**
   * Applies the enabled and visible flags after the two-argument constructor has run.
   */
  public AbstractNetwork(Owner owner, String name, boolean enabled, boolean visible) {
    this(owner, name);
    this.enabled = enabled;
    this.visible = visible;
  }

  /**
   * Must be called before initialization. The node is registered with the current list size before
   * it is appended, so that index equals its position in nodeList; ports are also kept in
   * portList.
   */
  @Override
  public void add(N node) {
    ensureNotInitialized();
    registerElement((INetworkMarkupElement) node, nodeList.size());
    nodeList.add(node);
    if (node instanceof NetworkPort) {
      registerPort((NetworkPort) node);
    }
  }

  /**
   * Same registration rule as for nodes. A path whose source or target is a port pulls that port
   * in as a node as well.
   */
  @Override
  public void add(P path) {
    ensureNotInitialized();
    registerElement(path, pathList.size());
    pathList.add(path);
    // add path ends as derived nodes
    if (path.getSource() instanceof NetworkPort) {
      add(path.getSource());
    }
    if (path.getTarget() instanceof NetworkPort) {
      add(path.getTarget());
    }
  }

  /**
   * Calls error for port classes that isSupportedPort does not accept, then records the port.
   */
  protected void registerPort(NetworkPort port) {
    if (!isSupportedPort(port.getClass())) {
      error("Unsupported port type");
    }
    portList.add(port);
  }

  /**
   * The base implementation accepts no port class, so registerPort calls error for every port
   * unless a subclass overrides this.
   */
  protected boolean isSupportedPort(Class<? extends NetworkPort> portClass) {
    return false;
  }

  @Override
  public N getNode(int index) {
    return nodeList.get(index);
  }

  @Override
  public int getNodeCount() {
    return nodeList.size();
  }

  @Override
  public P getPath(int index) {
    return pathList.get(index);
  }

  /**
   * Before initialization this is the plain list size; afterwards pathList carries one extra null
   * entry that is subtracted. With 5 added paths it returns 5 both before and after checkOwner.
   */
  @Override
  public int getPathCount() {
    // We don't want to include artificial NoPath in count
    return nodeCount == -1 ? pathList.size() : pathList.size() - 1;
  }

  /**
   * Read-only view of the live list, so ports added later before initialization show through.
   */
  @Override
  public List<NetworkPort> ports() {
    return Collections.unmodifiableList(portList);
  }

  @Override
  public List<N> nodes() {
    return Collections.unmodifiableList(nodeList);
  }

  @Override
  public List<P> paths() {
    // Uses getPathCount as the end index, so the trailing null marker stays hidden once the
    // network is initialized.
    return Collections.unmodifiableList(pathList.subList(0, getPathCount())); // Skip fake NoPath entry
  }

  /**
   * @return <code>true</code> if at least once networks retrieval operation was
   *   performed
   */
  boolean hasRelatedNetworks() {
    // Tells whether getRelatedNetworks has already computed and cached its list.
    if (relatedNetworks != null) {
      return true;
    } else {
      return false;
    }
  }

  // --- related networks ---------------------------------------------------------------------------------------

  // cached list of connected networks
  private List<INetwork<?, ?>> relatedNetworks;

  /**
   * Computed on the first call and cached; changes to port pairings after that are not reflected
   * in the returned list.
   */
  @Override
  @MireMexInternalAPI
  public List<INetwork<?, ?>> getRelatedNetworks() {
    if (relatedNetworks == null) {
      relatedNetworks = Collections.unmodifiableList(collectRelatedNetworks(this));
    }
    return relatedNetworks;
  }

  /**
   * Breadth-first walk over port pairings starting at the given network. inputPool is both the
   * visited set and the result, so each network appears once: the starting network first, then the
   * others in discovery order. A port paired to a lift port expands to every port that lift
   * reports as paired; a port paired directly to a network port adds that port's network.
   */
  private static List<INetwork<?, ?>> collectRelatedNetworks(INetwork<?, ?> network) {
    List<INetwork<?, ?>> result = new ArrayList<>();
    Set<INetwork<?, ?>> toProcess = new LinkedHashSet<>();
    Set<INetwork<?, ?>> inputPool = new LinkedHashSet<>();
    toProcess.add(network);
    while (!toProcess.isEmpty()) {
      // Takes the oldest queued network; LinkedHashSet keeps insertion order, so toProcess behaves
      // as a FIFO queue.
      INetwork<?, ?> current = toProcess.iterator().next();
      toProcess.remove(current);
      inputPool.add(current);
      for (MarkupPort port : current.ports()) {
        MarkupPort pairedPort = port.getPairedPort();
        if (pairedPort == null) {
          continue;
        }
        // A lift can join several networks, so every port linked to it is examined, not only one
        // partner.
        if (pairedPort instanceof LiftPortImpl) {
          for (MarkupPort linkedPort : ((LiftPortImpl) pairedPort).getLift().collectAllPairedPorts(null)) {
            if (linkedPort instanceof NetworkPort) {
              INetwork<?, ?> net = ((NetworkPort) linkedPort).getNetwork();
              // Checking inputPool before queuing keeps cycles between mutually paired networks
              // from being walked again and again.
              if (net != null && !inputPool.contains(net)) {
                toProcess.add(net);
                inputPool.add(net);
              }
            }
          }
        } else if (pairedPort instanceof NetworkPort) {
          INetwork<?, ?> net = ((NetworkPort) pairedPort).getNetwork();
          if (net != null && !inputPool.contains(net)) {
            toProcess.add(net);
            inputPool.add(net);
          }
        }
      }
    }
    result.addAll(inputPool);
    return result;
  }

  /**
   * Each node, path and point overload resets or creates the data object, sets only the endpoint
   * fields it receives and delegates to computeDistance, which writes the route details into the
   * same object for later getPosition calls.
   */
  @Override
  public double getDistance(N sourceNode, N targetNode, ShortestPathData<N, P> data) {
    data = prepareData(data);
    data.fromNode = sourceNode;
    data.toNode = targetNode;
    return computeDistance(data);
  }

  /**
   * The units overloads compute in the network's own units and convert only the returned value;
   * the data object keeps internal units.
   */
  @Override
  public double getDistance(N sourceNode, N targetNode, ShortestPathData<N, P> data, LengthUnits units){
    double distance = getDistance(sourceNode, targetNode, data);
    return convertToUnits(distance, units);
  }

  @Override
  public double getDistance(N sourceNode, P targetPath, double targetOffset, ShortestPathData<N, P> data) {
    data = prepareData(data);
    data.fromNode = sourceNode;
    data.toPath = targetPath;
    data.toOffset = targetOffset;
    return computeDistance(data);
  }

  @Override
  public double getDistance(N sourceNode, P targetPath, double targetOffset, ShortestPathData<N, P> data,
      LengthUnits units) {
    double distance = getDistance(sourceNode, targetPath, targetOffset, data);
    return convertToUnits(distance, units);
  }

  @Override
  public double getDistance(P sourcePath, double sourceOffset, N targetNode, ShortestPathData<N, P> data) {
    data = prepareData(data);
    data.fromPath = sourcePath;
    data.fromOffset = sourceOffset;
    data.toNode = targetNode;
    return computeDistance(data);
  }

  @Override
  public double getDistance(P sourcePath, double sourceOffset, N targetNode, ShortestPathData<N, P> data,
      LengthUnits units) {
    double distance = getDistance(sourcePath, sourceOffset, targetNode, data);
    return convertToUnits(distance, units);
  }

  @Override
  public double getDistance(P sourcePath, double sourceOffset, P targetPath, double targetOffset,
      ShortestPathData<N, P> data) {
    data = prepareData(data);
    data.fromPath = sourcePath;
    data.fromOffset = sourceOffset;
    data.toPath = targetPath;
    data.toOffset = targetOffset;
    return computeDistance(data);
  }

  @Override
  public double getDistance(P sourcePath, double sourceOffset, P targetPath, double targetOffset,
      ShortestPathData<N, P> data, LengthUnits units) {
    double distance = getDistance(sourcePath, sourceOffset, targetPath, targetOffset, data);
    return convertToUnits(distance, units);
  }

  /**
   * Points are cloned so the caller can reuse its objects without changing the stored route; the
   * given nodes fix where the route enters and leaves the network.
   */
  @Override
  public double getDistance(Point sourcePoint, Point targetPoint, N sourceNode, N targetNode,
      ShortestPathData<N, P> data) {
    data = prepareData(data);
    data.source = copyPoint(sourcePoint);
    data.target = copyPoint(targetPoint);
    data.fromNode = sourceNode;
    data.toNode = targetNode;
    return computeDistance(data);
  }

  @Override
  public double getDistance(Point sourcePoint, Point targetPoint, N sourceNode, N targetNode,
      ShortestPathData<N, P> data, LengthUnits units) {
    double distance = getDistance(sourcePoint, targetPoint, sourceNode, targetNode, data);
    return convertToUnits(distance, units);
  }

  @Override
  public double getDistance(Point sourcePoint, Point targetPoint, N sourceNode, P targetPath,
      double targetOffset, ShortestPathData<N, P> data) {
    data = prepareData(data);
    data.source = copyPoint(sourcePoint);
    data.target = copyPoint(targetPoint);
    data.fromNode = sourceNode;
    data.toPath = targetPath;
    data.toOffset = targetOffset;
    return computeDistance(data);
  }

  @Override
  public double getDistance(Point sourcePoint, Point targetPoint, N sourceNode, P targetPath,
      double targetOffset, ShortestPathData<N, P> data, LengthUnits units) {
    double distance = getDistance(sourcePoint, targetPoint, sourceNode, targetPath, targetOffset, data);
    return convertToUnits(distance, units);
  }

  @Override
  public double getDistance(Point sourcePoint, Point targetPoint, P sourcePath, double sourceOffset,
      N targetNode, ShortestPathData<N, P> data) {
    data = prepareData(data);
    data.source = copyPoint(sourcePoint);
    data.target = copyPoint(targetPoint);
    data.fromPath = sourcePath;
    data.fromOffset = sourceOffset;
    data.toNode = targetNode;
    return computeDistance(data);
  }

  @Override
  public double getDistance(Point sourcePoint, Point targetPoint, P sourcePath, double sourceOffset,
      N targetNode, ShortestPathData<N, P> data, LengthUnits units) {
    double distance = getDistance(sourcePoint, targetPoint, sourcePath, sourceOffset, targetNode, data);
    return convertToUnits(distance, units);
  }

  @Override
  public double getDistance(Point sourcePoint, Point targetPoint, P sourcePath, double sourceOffset,
      P targetPath, double targetOffset, ShortestPathData<N, P> data) {
    data = prepareData(data);
    data.source = copyPoint(sourcePoint);
    data.target = copyPoint(targetPoint);
    data.fromPath = sourcePath;
    data.fromOffset = sourceOffset;
    data.toPath = targetPath;
    data.toOffset = targetOffset;
    return computeDistance(data);
  }

  @Override
  public double getDistance(Point sourcePoint, Point targetPoint, P sourcePath, double sourceOffset,
      P targetPath, double targetOffset, ShortestPathData<N, P> data, LengthUnits units) {
    double distance = getDistance(sourcePoint, targetPoint, sourcePath, sourceOffset, targetPath, targetOffset, data);
    return convertToUnits(distance, units);
  }

  /**
   * With only points, computeDistance picks the nearest node or path for each end via
   * resolveEndpoints.
   */
  @Override
  public double getDistance(Point sourcePoint, Point targetPoint, ShortestPathData<N, P> data) {
    data = prepareData(data);
    data.source = copyPoint(sourcePoint);
    data.target = copyPoint(targetPoint);
    return computeDistance(data);
  }

  @Override
  public double getDistance(Point source, Point target, ShortestPathData<N, P> data, LengthUnits units) {
    double distance = getDistance(source, target, data);
    return convertToUnits(distance, units);
  }

  /**
   * offset is measured backward from the route's end: first along the plain segment from the
   * target to the arrival point, then along the network part, then along the source segment. With
   * targetSegmentDistance 2, distance 10 and sourceSegmentDistance 3, offset 5 gives network
   * position 10 - 3 = 7 from its start, and offset 14 gives 14 - 2 - 10 = 2 into the source
   * segment.
   */
  @Override
  public Position getPosition(ShortestPathData<N, P> data, double offset, Position res) {
    // Plain movement has no network part, so the whole offset lies on the straight target segment.
    if (data.isPlainMovement()) {
      return positionFromTarget(data, offset, res);
    }

    // The small tolerance keeps values that round just past the boundary on the target segment.
    if (offset <= data.targetSegmentDistance + 0.0001) {
      return positionFromTarget(data, offset, res);
    }

    offset -= data.targetSegmentDistance;
    if (offset <= data.distance) {
      return locatePosition(data, data.distance - offset, res);
    }

    // Beyond the network part; positionFromSource clamps the remainder to the source segment
    // length.
    return positionFromSource(data, offset - data.distance, res);
  }

  @Override
  public Position getPosition(ShortestPathData<N, P> data, double offset, LengthUnits units, Position res) {
    // The offset is converted into network units first, since every stored distance is in those
    // units.
    offset = convertFromUnits(offset, units);
    return getPosition(data, offset, res);
  }

  /**
   * Runs before onInitialized. Initializes child elements, records whether every path is
   * bidirectional, then rejects the network if a node and a path reference each other
   * inconsistently, marking both in red and naming them in the error. Only after the check passes
   * are the counts fixed and the null marker path appended.
   */
  @Override
  void checkOwner() {
    super.checkOwner();
    UtilitiesCollection.streamOfElements(new Collection<?>[]{nodeList, pathList, portList})
        .filter(AbstractMarkup.class::isInstance)
        .map(AbstractMarkup.class::cast).forEach(AbstractMarkup::initializeInternal);
    // Reset first so a repeated call reflects the current paths.
    allBidirectional = true;
    for (IPath path : pathList) {
      if (!path.isBidirectional()) {
        allBidirectional = false;
        break;
      }
    }

    // This check runs before the null marker is appended; findInconsistentPair calls getSource on
    // every pathList entry and would otherwise dereference null.
    Pair<?, ?> elementPair = findInconsistentPair();
    if (elementPair != null) {
      markRed(elementPair.getFirst());
      markRed(elementPair.getSecond());
      String errorMsg = ErrorMessages.inconsistentNetwork
          + (this instanceof GISNetwork ? " " + ErrorMessages.gisNetworkHint : "");
      throw formatError(errorMsg, describeElement(elementPair.getFirst()), describeElement(elementPair.getSecond()));
    }

    // Computing actual nodeCount and pathCount
    nodeCount = nodeList.size();
    pathCount = pathList.size();

    // Add the fake path with number pathCount
    noPathMarker = pathCount;
    // This null entry sits at index pathCount, so nextHopIndex cells holding noPathMarker resolve
    // to null in indexOfPath(int).
    pathList.add(null);
  }

  /**
   * @return <code>Pair(INode node, IPath path)</code> if a node references a path which is not present in
   *   the paths of this network, <code>Pair(IPath path, INode node)</code> if a path references a node which is
   *   not present in the nodes of this network, or <code>null</code> if network is consistent
   */
  private Pair<?, ?> findInconsistentPair() {
    // Checks both directions: every connection of a node must be a listed path, then every end of
    // a path must be a listed node or null. Hash sets give constant-time lookups, and the first
    // mismatch found is returned.
    Set<IPath> pathsSet = new HashSet<>(pathList);
    for (INode node : nodeList) {
      for (int i = 0; i < node.getConnectionsCount(); i++) {
        IPath path = node.getConnection(i);
        if (!pathsSet.contains(path)) {
          return new Pair<INode, IPath>(node, path);
        }
      }
    }
    Set<INode> nodeSet = new HashSet<>(nodeList);
    nodeSet.add(null); // Paths may have no source or target node
    for (IPath path : pathList) {
      if (!nodeSet.contains(path.getSource())) {
        return new Pair<IPath, INode>(path, path.getSource());
      }
      if (!nodeSet.contains(path.getTarget())) {
        return new Pair<IPath, INode>(path, path.getTarget());
      }
    }
    return null;
  }

  /**
   * Highlights an offending element in red; paths also get a wider line.
   */
  private static void markRed(Object obj) {
    if (obj instanceof INode) {
      ((INode) obj).setLineColor(UtilitiesColor.red);
    } else if (obj instanceof IPath) {
      ((IPath) obj).setLineColor(UtilitiesColor.red);
      ((IPath) obj).setLineWidth(2.0);
    }
  }

  /**
   * Builds the label used in the inconsistency error: the element's name, the title of an unnamed
   * geographic search entry, or failing both, the node's x and y or the path's start and end
   * coordinates in the form (x, y)-(x, y). Other objects fall back to String.valueOf.
   */
  private static String describeElement(Object obj) {
    String msgPrefix, name;
    if (obj instanceof INode) {
      msgPrefix = ErrorMessages.nodeLabel;
      INode node = (INode) obj;
      name = node.getName();
      if (Shape.UNKNOWN_NAME.equals(name) && node instanceof IGeographicSearchEntry) {
        String title = ((IGeographicSearchEntry) node).getTitle();
        if (title != null && !title.isEmpty()) {
          name = title;
        }
      }
      if (Shape.UNKNOWN_NAME.equals(name)) {
        Position pos = node.getPosition(0, 1, null);
        name = String.format("(%s, %s)", pos.x, pos.y);
      }
    } else if (obj instanceof IPath) {
      msgPrefix = ErrorMessages.pathLabel;
      IPath path = (IPath) obj;
      name = path.getName();
      if (Shape.UNKNOWN_NAME.equals(name)) {
        Position sp = path.getStartPosition(null);
        Position ep = path.getEndPosition(null);
        name = String.format("(%s, %s)-(%s, %s)", sp.x, sp.y, ep.x, ep.y);
      }
    } else {
      return String.valueOf(obj);
    }
    return msgPrefix + " " + name;
  }

  /**
   * Classifies nodes, reorders them when hubs are chosen selectively, sizes the per-hub matrices
   * and, for small networks, fills every row. From here on nodeCount means the number of matrix
   * rows.
   */
  @Override
  void onInitialized() {
    super.onInitialized();

    // decide on whether there will be hub nodes (for performance)
    hubBased = true;

    // Share of hubs above which selective classification gives way to treating every connected
    // node as a hub.
    final double hubRateThreshold = 0.9;

    // Selective classification by connection count: 0 means HANGING, 1 LEAF and 2 TRANSIT; nodes
    // with 3 or more are decided in the next loop.
    if (!hubBased) {
      for (INode node : nodeList) {
        switch (node.getConnectionsCount()) {
          case 0:
            getNodeData((N) node).type = NodeType.HANGING;
            break;
          case 1:
            getNodeData((N) node).type = NodeType.LEAF;
            break;
          case 2:
            getNodeData((N) node).type = NodeType.TRANSIT;
            break;
        }
      }

      // A node stays a hub only if at least 3 of its connections lead to non-leaf neighbours.
      // Example: 4 connections of which 2 lead to leaves leaves 2, so the node becomes TRANSIT.
      int hubCount = 0;
      for (INode node : nodeList) {
        int connectionsCount = node.getConnectionsCount();
        if (connectionsCount >= 3) {
          for (int i = 0; i < node.getConnectionsCount(); i++) {
            if (getNodeData((N) node.getConnection(i).getOtherNode(node)).type == NodeType.LEAF) {
              connectionsCount--;
            }
          }
          if (connectionsCount >= 3) {
            getNodeData((N) node).type = NodeType.HUB;
            hubCount++;
          } else {
            getNodeData((N) node).type = NodeType.TRANSIT;
          }
        }
      }

      // Example: with 100 nodes, more than 90 hubs switches to hub-based mode.
      hubBased |= hubCount > hubRateThreshold * nodeCount;
    }

    // In hub-based mode every connected node is a hub and unconnected ones are HANGING; nodeList
    // is not reordered.
    if (hubBased) {
      for (INode node : nodeList) {
        getNodeData((N) node).type = node.getConnectionsCount() > 0 ? NodeType.HUB : NodeType.HANGING;
      }
    } else {
      // Hub nodes go first in the nodes list and get indexes, other nodes get index -1
      value:
      {
        // Hubs get indexes 0..h-1 in list order and come first; the remaining nodes follow with
        // index -1, so matrix rows correspond to the first nodeCount entries of nodeList.
        ArrayList<N> hubNodes = new ArrayList<>(nodeCount);
        for (INode node : nodeList) {
          if (isHub((N) node)) {
            setNodeIndex((N) node, hubNodes.size());
            hubNodes.add((N) node);
          }
        }
        // From here nodeCount counts only hubs, which sizes the matrices and bounds the eager
        // loop.
        nodeCount = hubNodes.size();

        for (INode node : nodeList) {
          if (isHub((N) node)) {
            continue;
          }
          setNodeIndex((N) node, -1);
          hubNodes.add((N) node);
        }

        nodeList = hubNodes;
      }
    }

    // One row per hub, left null until computeShortestPaths fills it; ensureRow and
    // distanceBetween fill missing rows lazily.
    distanceMatrix = new double[nodeCount][];
    nextHopIndex = new int[nodeCount][];

    // We calculate entire shortest path matrix beforehand only if number of the nodes is relatively small.
    // Otherwise the matrix row for the related node gets calculated on the first request.

    boolean buildFullIndex = nodeCount <= 1000 && pathCount <= 4000;
    // Example: 1200 hubs or 5000 paths skip the eager pass, and each row is computed on its first
    // request.
    if (!buildFullIndex) {
      return;
    }
    // Fills row i for each hub, that is, the distances from every hub to hub i.
    for (int i = 0; i < nodeCount; i += 1) {
      N start = nodeList.get(i);
      computeShortestPaths(start);
    }
  }

  /** Checks if node is hub */
  final boolean isHub(N node) {
    // Only HUB counts; in hub-based mode that is every node with at least one connection.
    if (getNodeData(node).type == NodeType.HUB) {
      return true;
    }
    return false;
  }

  /**
   * Applies Dijkstra algorithm, using a priority queue, to compute the matrix row of given hub: distances from
   * other hubs to it and next paths towards it.
   */
  private void computeShortestPaths(N start) {
    // Dijkstra run backward from start: walkToHub moves one-way paths only from their target, so
    // distances[j] becomes the cost of travelling from hub j to start and nextHops[j] the first
    // path hub j takes. Cells never reached stay infinite and keep the no-path marker.
    int startIndex = indexOfNode(start);

    // Row of distances to the start node
    double[] distances = distanceMatrix[startIndex] = new double[nodeCount];
    Arrays.fill(distances, infinity);
    distances[startIndex] = 0;

    // The next hop row initialized with the no-path marker (i.e. unknown path)
    int[] nextHops = nextHopIndex[startIndex] = new int[nodeCount];
    // The start's own cell keeps the marker, which tells relaxEdges that the start was reached
    // along no path.
    Arrays.fill(nextHops, noPathMarker);

    // Hubs already visited
    boolean[] visited = new boolean[nodeCount];

    // Orders nodes by their current distance
    DistanceComparator<N> comp = new DistanceComparator<N>(distances) {
      // Rows are indexed by hub index, so the comparator reads distances through indexOfNode.
      @Override
      int nodeIndex(N node) {
        return indexOfNode(node);
      }
    };

    // Initialize priority queue, and add start hub node
    PriorityQueue<N> queue = new PriorityQueue<>(nodeCount, comp);
    // The queue holds hubs only, ordered by the live distances array.
    queue.add(start);

    Point source = new Point();
    Point target = new Point();
    Arrival<P> arrival = new Arrival<>();

    // The start is queued before the loop, so the first poll returns it; each polled hub's
    // distance is taken as final, which the visited checks in relaxEdges rely on.
    do {
      N node = queue.poll();

      // After hub node is removed from the queue, we know the shortest distance to it
      visited[indexOfNode(node)] = true;
      relaxEdges(node, visited, distances, nextHops, queue, source, target, arrival);
    } while (!queue.isEmpty());
  }

  /**
   * Expands one settled hub: for each path at it, walks to the next hub, adds the walked length
   * and the transfer cost at this hub, and lowers that hub's distance if the sum is smaller.
   */
  private void relaxEdges(
      N node, boolean[] visited, double[] distances, int[] nextHops,
      PriorityQueue<N> queue, Point source, Point target, Arrival<P> arrival) {
    // Movement is not continued back along the path it came from
    int nodeIndex = indexOfNode(node);
    // previousPath is the path this hub takes toward start, decoded from its own next-hop cell; it
    // is null for start itself.
    P previousPath = indexOfPath(nextHops[nodeIndex]);

    // Add all connected nodes to the queue
    for (int i = 0; i < node.getConnectionsCount(); i++) {
      P connectedPath = node.getConnection(i);

      // Walking back along the path that leads toward start would only return to where the search
      // came from.
      if (connectedPath == previousPath) {
        continue;
      }

      // Walk until we reach the hub node or cannot go further
      N nextHub = walkToHub(node, connectedPath, arrival);
      // Null means the walk met a one-way path in the wrong direction, a node with no
      // continuation, or a path end without a node.
      if (nextHub == null) {
        continue;
      }

      int hubIndex = indexOfNode(nextHub);
      // Dijkstra starts from minimum distance. As soon as node is visited, new distance can't be shorter.
      if (visited[hubIndex]) {
        continue;
      }

      // Calculate new potential distance
      double distance = distances[nodeIndex] + arrival.length;
      // Transfer cost at this hub between the path just walked and the one toward start; the start
      // hub has no onward path, so none applies there.
      if (previousPath != null) {
        distance += computeTransferDistance(node, connectedPath, previousPath, source, target);
      }

      // If we found shorter distance to the hub, update its distance and next hop
      if (distance < distances[hubIndex]) {
        // A hub with a finite distance is already queued; it must be removed before its distance
        // changes, because the PriorityQueue orders by the distances array and would otherwise
        // keep it in a stale heap position.
        if (distances[hubIndex] < infinity) {
          queue.remove(nextHub);
        }

        distances[hubIndex] = distance;

        // Add new hub to the queue to process its edges
        P nextPath = arrival.path;
        // The sign encodes direction: path index k when the hub is the path's source, -1 - k when
        // it is the target. For path 5 that is 5 or -6; indexOfPath(int) and directionOf decode
        // both forms.
        nextHops[hubIndex] = nextHub == nextPath.getSource() ? indexOfPath(nextPath) : -1 - indexOfPath(nextPath);
        queue.add(nextHub);
      }
    }
  }

  /**
   * Walks from node along path through non-hub nodes, summing path lengths and transfer costs,
   * until a hub or a path end without a node is reached; arrival then holds the last path and the
   * total length. Returns null when no further step is possible.
   */
  private N walkToHub(N node, P path, Arrival<P> arrival) {
    double distance = 0;
    // A one-way path is walked here only from its target, since this search runs from the
    // destination backwards.
    while (path.isBidirectional() || node == path.getTarget()) {
      distance += path.length();
      node = path.getOtherNode(node);

      // If we reach a hub (or the path end without node), we found the next hub.
      if (node == null || isHub(node)) {
        arrival.path = path;
        arrival.length = distance;
        return node;
      }

      // No path to continue from this node
      P nextPath = findNextPath(node, path);
      if (nextPath == null) {
        return null;
      }

      // Adds the transfer cost at the intermediate node between the path just walked and its
      // continuation.
      distance += node.getTransferDistance(path, nextPath);
    }
    return null;
  }

  /**
   * Decodes a signed next-hop value: both k and -1 - k give path k, and noPathMarker gives the
   * trailing null.
   */
  private P indexOfPath(int index) {
    return pathList.get(index >= 0 ? index : -1 - index);
  }

  // --- expectations -----------------------------------------------------------------------------------------

  abstract void registerElement(INetworkMarkupElement obj, int index);

  /**
   * Continuation of path through a non-hub node while walking; null ends the walk.
   */
  abstract P findNextPath(N node, P path);

  abstract int indexOfPath(P path);

  /**
   * Row and column index of a hub in the matrices.
   */
  abstract int indexOfNode(N node);

  abstract void setNodeIndex(N node, int index);

  /**
   * Cost at node of changing from path to nextPath; computeShortestPaths passes two scratch points
   * as origin and temp.
   */
  abstract double computeTransferDistance(N node, P path, P nextPath, Point origin, Point temp);

  /**
   * Per-node type and leaf access data (hub, otherHub and their distances) read by nodeDistance
   * and distanceToHub.
   */
  abstract NodeCollection<N> getNodeData(N node);

  // --- distance interface ---------------------------------------------------------------------------------------


  void validateInput(ShortestPathData<N, P> data) {
    // Unassigned fields
    if (data.source == null && data.fromPath == null && data.fromNode == null) {
      // Each end needs at least one of point, path or node; when a path or node is given,
      // resolveEndpoints leaves that end alone.
      throw error("Insufficient input data: source point / path / node are not specified");
    }
    if (data.target == null && data.toPath == null && data.toNode == null) {
      throw error("Insufficient input data: target point / path / node are not specified");
    }

    // Invalid references
    if (data.fromNode != null && data.fromNode.getNetwork() != this) {
      throw error("Both nodes should belong to this network");
    }

    if (data.fromPath != null) {
      if (data.fromPath.getNetwork() != this) {
        throw error("Both nodes should belong to this network");
      }
      // Offsets must lie within the path, both ends included; 12 on a path of length 10 is
      // rejected.
      if (data.fromOffset < 0 || data.fromOffset > data.fromPath.length()) {
        throw formatError("Invalid offset for path %s: %s (should be in 0..%s)",
            data.fromPath.getName(), data.fromOffset, data.fromPath.length());
      }
    }

    if (data.toNode != null && data.toNode.getNetwork() != this) {
      throw error("Both nodes should belong to this network");
    }

    if (data.toPath != null) {
      if (data.toPath.getNetwork() != this) {
        throw error("Both nodes should belong to this network");
      }
      if (data.toOffset < 0 || data.toOffset > data.toPath.length()) {
        throw formatError("Invalid offset for path %s: %s (should be in 0..%s)",
            data.toPath.getName(), data.toOffset, data.toPath.length());
      }
    }
  }

  /**
   * Reuses the caller's object after reset, or creates one when null, so a query never needs a
   * preallocated object.
   */
  private ShortestPathData<N, P> prepareData(ShortestPathData<N, P> data) {
    if (data == null) {
      data = createData();
    } else {
      data.reset();
    }
    return data;
  }

  /**
   * Factory for the network's own ShortestPathData type.
   */
  abstract ShortestPathData<N, P> createData();

  /**
   * @return Distance from <code>data.source</code> to <code>data.target</code> via
   *   <code>data.fromNode/fromPath/fromOffset</code> and
   *   <code>data.toNode/toPath/toOffset</code>. If <code>data.source</code> or <code>data.target</code> is
   *   <code>null</code>, the corresponding plain segment is not included
   */
  private double computeDistance(ShortestPathData<N, P> data) {
    // Do initialization
    ensureInitialized();
    // Initialization comes first so validation and the matrices see the final node order.
    validateInput(data);
    data.network = this;

    // Find network elements nearest to the source and target points, if they are not specified
    resolveEndpoints(data);

    SimpleDirection fromDirection = null;
    SimpleDirection toDirection = null;
    P toHubIncomingPath = null;

    // If they are on the same path, distance is simple:
    boolean foundEasyCase = data.fromPath != null && data.fromPath == data.toPath;
    // Same path: if the target lies ahead, or behind on a bidirectional path, the distance is the
    // offset difference; offsets 3 and 8 give 5 either way round. A one-way path with the target
    // behind falls through to the network search, which must leave and re-enter the path.
    if (foundEasyCase) {
      if (data.toOffset >= data.fromOffset) {
        data.distance = data.toOffset - data.fromOffset;
        fromDirection = SimpleDirection.DIRECTION1;
        toDirection = SimpleDirection.DIRECTION0;
      }
      // Target is behind the source: moving within the path is possible only if it is bidirectional
      else if (data.fromPath.isBidirectional()) {
        data.distance = data.fromOffset - data.toOffset;
        fromDirection = SimpleDirection.DIRECTION0;
        toDirection = SimpleDirection.DIRECTION1;
      } else {
        foundEasyCase = false;
      }
    }

    if (!foundEasyCase) {
      // Route goes from source node `a` (or alternative source node `b`)
      // to target node `d` (or alternative target node `c`)

      INode a, b, c, d;
      // lenX is the distance along the end path between the point and node X; pX records which way
      // the path is travelled to reach X.
      double lenA = 0;
      double lenB = 0;
      double lenC = 0;
      double lenD = 0;

      // Directions along the source / target paths
      SimpleDirection pA = null;
      SimpleDirection pB = null;
      SimpleDirection pC = null;
      SimpleDirection pD = null;

      b = null;
      c = null;

      // A and B (source point to network):
      if (data.fromPath != null) {
        // A bidirectional source path can be left through either end: a is its source at distance
        // fromOffset, b its target at the rest. Length 10 and offset 3 give lenA 3 and lenB 7. A
        // one-way path, or one without a source node, is left through its target only.
        if (data.fromPath.isBidirectional() && data.fromPath.getSource() != null) {
          a = data.fromPath.getSource();
          lenA = data.fromOffset;
          pA = SimpleDirection.DIRECTION0;
          b = data.fromPath.getTarget();
          lenB = data.fromPath.length() - data.fromOffset;
          pB = SimpleDirection.DIRECTION1;
        } else {
          a = data.fromPath.getTarget();
          lenA = data.fromPath.length() - data.fromOffset;
          pA = SimpleDirection.DIRECTION1;
        }
      } else {
        a = data.fromNode;
      }

      // D and C (network to target)
      if (data.toPath != null) {
        // Mirror of the source side: d is the end of the target path on the far side of the
        // offset, c the other end. A one-way path can only be entered from its source, which is
        // then d.
        if (data.toPath.isBidirectional() && data.toPath.getTarget() != null) {
          d = data.toPath.getTarget();
          lenD = data.toPath.length() - data.toOffset;
          pD = SimpleDirection.DIRECTION1;
          c = data.toPath.getSource();
          lenC = data.toOffset;
          pC = SimpleDirection.DIRECTION0;
        } else {
          d = data.toPath.getSource();
          lenD = data.toOffset;
          pD = SimpleDirection.DIRECTION0;
        }
      } else {
        d = data.toNode;
      }

      // Without an end node on either side no network route exists, and the distance becomes
      // infinite.
      if (a != null && d != null) {
        INode routeSource = a;
        INode routeTarget = d;

        // Tries a-d first, then a-c, b-d and b-c, keeping the shortest; routeSource and
        // routeTarget remember the chosen network ends for the transfer lookups below.
        double distance = lenA + nodeDistance((N) a, pA, (N) d, pD) + lenD;

        if (data != null) {
          fromDirection = pA;
          toDirection = pD;
        }

        double alternativeDist;

        if (c != null) {
          alternativeDist = lenA + nodeDistance((N) a, pA, (N) c, pC) + lenC;
          if (alternativeDist < distance) {
            distance = alternativeDist;
            routeSource = a;
            routeTarget = c;
            if (data != null) {
              fromDirection = pA;
              toDirection = pC;
            }
          }
        }
        if (b != null) {
          alternativeDist = lenB + nodeDistance((N) b, pB, (N) d, pD) + lenD;
          if (alternativeDist < distance) {
            distance = alternativeDist;
            routeSource = b;
            routeTarget = d;
            if (data != null) {
              fromDirection = pB;
              toDirection = pD;
            }
          }
          if (c != null) {
            alternativeDist = lenB + nodeDistance((N) b, pB, (N) c, pC) + lenC;
            if (alternativeDist < distance) {
              distance = alternativeDist;
              routeSource = b;
              routeTarget = c;
              if (data != null) {
                fromDirection = pB;
                toDirection = pC;
              }
            }
          }
        }
        // Transfer from the source path to the next path
        if (data.fromPath != null) {
          // Adds the transfer at the node where the route leaves the source path, onto the first
          // path toward routeTarget.
          INode node = fromDirection.getNextNode(data.fromPath);
          if (node != null) {
            P path = findPathByDirection((N) node, data.fromPath, fromDirection, (N) routeTarget, null, null);
            if (path != null) {
              distance += node.getTransferDistance(data.fromPath, path);
            }
          }
        }
        // Transfer from the previous path to the target path
        if (data.toPath != null) {
          // Adds the transfer at the node where the route enters the target path, from the last
          // path arriving there.
          INode node = toDirection.getNextNode(data.toPath);
          if (node != null) {
            P path = findPathViaDirections((N) routeSource, null, null, (N) node, data.toPath, toDirection);
            if (path != null) {
              distance += node.getTransferDistance(path, data.toPath);
            }
          }
        }
        // Direct transfer from the source path to the target path
        if (data.fromPath != null && data.toPath != null) {
          // When both end paths meet at one node, the transfer between them is added directly.
          INode node = fromDirection.getNextNode(data.fromPath);
          if (node == toDirection.getNextNode(data.toPath)) {
            distance += node.getTransferDistance(data.fromPath, data.toPath);
          }
        }
        data.distance = distance;
      } else {
        data.distance = Double.POSITIVE_INFINITY;
      }
    }

    // toDirection is stored as the direction from the target point back to the node where the
    // route enters the target path; getNextNode on it yields that node.
    data.fromDirection = fromDirection;
    data.toDirectionReverse = toDirection;
    data.toHubIncomingPath = toHubIncomingPath;

    double targetDistance = data.distance;

    // If we are unable to reach target, we will travel to it in a straight line
    if (Double.isInfinite(data.distance)) {
      // No network route: the whole distance is the straight line from source to target, recorded
      // as the target segment so getPosition moves along it.
      targetDistance = getPlainDistance(data.source, data.target);
      data.sourceSegmentDistance = 0.0;
      data.targetSegmentDistance = targetDistance;
      data.distance = targetDistance;
      data.setFromTargetDirection(data.source);

    } else {
      // With a positive network part, its start and end points become fromX.. and toX.., and the
      // plain segments to the free source and target points are added to the total.
      if (data.distance > 0) {
        // Obtain the leave and arrival positions
        Position res = new Position();
        // res is shared between both locatePosition calls, so the leave coordinates are copied out
        // before the second call overwrites it.
        Position leavePosition = locatePosition(data, 0, res);

        if (leavePosition != null) {
          data.fromX = leavePosition.x;
          data.fromY = leavePosition.y;
          data.fromZ = leavePosition.z;
        }

        Position arrivePosition = locatePosition(data, data.distance, res);

        if (arrivePosition != null) {
          data.toX = arrivePosition.x;
          data.toY = arrivePosition.y;
          data.toZ = arrivePosition.z;
        }

        // Calculate different parts of distance, and check if we utilize plain distance at the beginning or ending

        // Part of distance from origin to the leaving point
        if (data.source == null) {
          data.sourceSegmentDistance = 0.0;
          data.resetToSourceDirection();
        } else {
          data.sourceSegmentDistance = getPlainDistance(data.source, new Point(data.fromX, data.fromY, data.fromZ));
          data.setToSourceDirection(new Point(data.fromX, data.fromY, data.fromZ));
        }

        // Part of distance from arriving point to destination
        if (data.target == null) {
          data.targetSegmentDistance = 0.0;
          data.resetFromTargetDirection();
        } else {
          data.targetSegmentDistance = getPlainDistance(data.target, new Point(data.toX, data.toY, data.toZ));
          data.setFromTargetDirection(new Point(data.toX, data.toY, data.toZ));
        }

        // Distance from origin to destination
        targetDistance += (data.sourceSegmentDistance + data.targetSegmentDistance);
      } else {
        // Zero network distance, e.g. both ends on the same node: the route reduces to the
        // straight line between the free points.
        targetDistance = getPlainDistance(data.source, data.target);
        data.sourceSegmentDistance = 0.0;
        data.targetSegmentDistance = targetDistance;
        data.setFromTargetDirection(data.source);
      }
    }

    // Rotation is taken from the endpoints when they are Positions; the target may also inherit
    // one from its incoming path.
    copySourceRotation(data);
    copyTargetRotation(data);

    return targetDistance;
  }

  private void copySourceRotation(ShortestPathData<N, P> data) {
    if (data.source instanceof Position) {
      Position source = (Position) data.source;
      data.sourceRotation = source.rotation;
      data.sourceVerticalRotation = source.verticalRotation;
    }
  }

  private void copyTargetRotation(ShortestPathData<N, P> data) {
    if (data.target instanceof Position) {
      Position target = (Position) data.target;
      data.targetRotation = target.rotation;
      data.targetVerticalRotation = target.verticalRotation;
    }
    // For point-like target nodes whose rotation is still NaN, the rotation comes from the last
    // path arriving there, read at whichever end of that path touches the node.
    if (Double.isNaN(data.targetRotation) && (data.toNode instanceof PointNode || data.toNode instanceof GISPoint)) {
      IPath incomingPath = findPathViaDirections(data.fromNode, data.fromPath, data.fromDirection, data.toNode, data.toPath,
          data.toDirectionReverse);
      if (incomingPath != null) {
        Position rot = new Position();
        if (incomingPath.getSource() == data.toNode) {
          rot = incomingPath.getStartPosition(rot);
        } else if (incomingPath.getTarget() == data.toNode) {
          rot = incomingPath.getEndPosition(rot);
        }
        data.targetRotation = rot.rotation;
        data.targetVerticalRotation = rot.verticalRotation;
      }
    }
  }

  /**
   * Fills missing end elements from the free points: a nearest node is used as is, a nearest path
   * gets the offset of the closest point. That offset is the total length of the segments before
   * the closest one plus the position within it; segments of 4 and 6 with the closest point 2 into
   * the second give 6.
   */
  private void resolveEndpoints(ShortestPathData<N, P> data) {
    if (data.source != null && data.fromPath == null && data.fromNode == null) {
      INetworkMarkupElement nearest = getNearestNetworkElement(data.source, null);
      if (nearest instanceof INode) {
        data.fromNode = (N) nearest;
      } else if (nearest instanceof IPath) {
        data.fromPath = (P) nearest;
        double distance;
        double minDistance = Double.POSITIVE_INFINITY;
        double offset = 0;
        Point position = new Point();
        for (int i = 0; i < data.fromPath.getSegmentCount(); i++) {
          distance = data.fromPath.getSegment(i).getNearestPoint(data.source, position);
          if (distance < minDistance) {
            minDistance = distance;
            data.fromOffset = offset + data.fromPath.getSegment(i).getOffsetOfPoint(position.x, position.y);
          }
          offset += data.fromPath.getSegment(i).length();
        }
      }
    }
    if (data.target != null && data.toPath == null && data.toNode == null) {
      INetworkMarkupElement nearest = getNearestNetworkElement(data.target, null);
      if (nearest instanceof INode) {
        data.toNode = (N) nearest;
      } else if (nearest instanceof IPath) {
        data.toPath = (P) nearest;
        double distance;
        double minDistance = Double.POSITIVE_INFINITY;
        double offset = 0;
        Point position = new Point();
        for (int i = 0; i < data.toPath.getSegmentCount(); i++) {
          distance = data.toPath.getSegment(i).getNearestPoint(data.target, position);
          if (distance < minDistance) {
            minDistance = distance;
            data.toOffset = offset + data.toPath.getSegment(i).getOffsetOfPoint(position.x, position.y);
          }
          offset += data.toPath.getSegment(i).length();
        }
      }
    }
  }

  @Override
  public INetworkMarkupElement getNearestNetworkElement(double x, double y, double z, Point position) {
    return getNearestNetworkElement(new Point(x, y, z), position);
  }

  public INetworkMarkupElement getNearestNetworkElement(Agent agent, Point position) {
    return getNearestNetworkElement(agent.getPosition(), position);
  }

  /**
   * Compares the nearest node with the nearest path and returns the closer one, preferring the
   * node on a tie; position, if given, receives the matching nearest point. Returns null when both
   * lists are empty.
   */
  @Override
  public INetworkMarkupElement getNearestNetworkElement(Point point, Point position) {
    Point positionNode = new Point();
    INode nearestNode = getNearestNode(point, positionNode);
    Point positionPath = new Point();
    IPath nearestPath = getNearestPath(point, positionPath);
    INetworkMarkupElement nearest = null;
    if (nearestNode != null && nearestPath != null) {
      // Distances are recomputed here because getNearestNode and getNearestPath return only the
      // element.
      if (nearestNode.getNearestPoint(point, positionNode) <= nearestPath.getNearestPoint(point, positionPath)) {
        nearest = nearestNode;
        if (position != null) {
          position.setLocation(positionNode);
        }
      } else {
        nearest = nearestPath;
        if (position != null) {
          position.setLocation(positionPath);
        }
      }
    } else if (nearestNode != null) {
      nearest = nearestNode;
      if (position != null) {
        position.setLocation(positionNode);
      }
    } else if (nearestPath != null) {
      nearest = nearestPath;
      if (position != null) {
        position.setLocation(positionPath);
      }
    }
    return nearest;
  }

  public N getNearestNode(Agent agent, Point position) {
    return getNearestNode(agent.getPosition(), position);
  }

  public N getNearestNode(double x, double y, double z, Point position) {
    return getNearestNode(new Point(x, y, z), position);
  }

  @Override
  public N getNearestNode(Point point) {
    return getNearestNode(point, null);
  }

  /**
   * Linear scan over all nodes; among equally near nodes the first wins, and position is written
   * each time a closer one is found, so it ends with the winner's point.
   */
  public N getNearestNode(Point point, Point position) {
    Point positionNew = new Point();
    double distance;
    double minDistance = Double.POSITIVE_INFINITY;
    INode nearest = null;
    for (INode currentNode : nodeList) {
      distance = currentNode.getNearestPoint(point, positionNew);
      if (distance < minDistance) {
        minDistance = distance;
        nearest = currentNode;
        if (position != null) {
          position.setLocation(positionNew);
        }
      }
    }
    return (N) nearest;
  }

  public P getNearestPath(Agent agent, Point position) {
    return getNearestPath(agent.getPosition(), position);
  }

  public P getNearestPath(double x, double y, double z, Point position) {
    return getNearestPath(new Point(x, y, z), position);
  }

  public P getNearestPath(Point point, Point position) {
    Point positionNew = new Point();
    double distance;
    double minDistance = Double.POSITIVE_INFINITY;
    IPath nearest = null;
    for (IPath currentPath : pathList) {
      // Skips the null marker entry appended at initialization.
      if (currentPath == null) {
        continue;
      }
      distance = currentPath.getNearestPoint(point, positionNew);
      if (distance < minDistance) {
        minDistance = distance;
        nearest = currentPath;
        if (position != null) {
          position.setLocation(positionNew);
        }
      }
    }
    return (P) nearest;
  }

  /**
   * A hanging node makes the target unreachable, and equal nodes cost 0. A leaf end is replaced by
   * its hub after its access distance is added, before the remaining distance is looked up.
   */
  private double nodeDistance(N fromNode, SimpleDirection pathAway, N toNode, SimpleDirection pathTo) {
    ensureInitialized();

    if (fromNode == null || toNode == null || fromNode.getNetwork() != this || toNode.getNetwork() != this) {
      throw error("Both nodes should belong to this network");
    }
    if (getNodeData(fromNode).type == NodeType.HANGING || getNodeData(toNode).type == NodeType.HANGING) {
      return Double.POSITIVE_INFINITY;
    }
    if (fromNode == toNode) {
      return 0;
    }


    double distance = 0;

    // Leaf to its hub; an infinite access distance ends the lookup early.
    if (getNodeData(fromNode).type == NodeType.LEAF) {
      distance += getNodeData(fromNode).toHubDistance;
      // hub is unreachable
      if (distance == Double.POSITIVE_INFINITY) {
        return distance;
      }
      fromNode = getNodeData(fromNode).hub;
    }

    if (getNodeData(toNode).type == NodeType.LEAF) {
      distance += getNodeData(toNode).fromHubDistance;
      // node is unreachable from hub
      if (distance == Double.POSITIVE_INFINITY) {
        return distance;
      }
      toNode = getNodeData(toNode).hub;
    }

    return distance + distanceBetweenNodes(fromNode, toNode);
  }

  /**
   * @param distance : Distance along the network part of the route, measured from its beginning
   * @return The position at given distance, or null if route is not found
   */
  private Position locatePosition(ShortestPathData<N, P> data, double distance, Position res) {
    // distance counts from the start of the network part, tgtDist the same point from its end;
    // data.distance 10 and distance 7 give tgtDist 3. The source path, its exit transfer, the
    // target path and its entry transfer are checked in turn, and what is left is resolved along
    // the hub route.
    double srcDist = distance;
    double tgtDist = data.distance - srcDist;

    INode fromNode, toNode;
    if (data.fromPath != null) {
      if (distance <= 0) {
        reportPosition(res, null, data.fromPath);
        return data.fromPath.getPositionAtOffset(data.fromOffset, res);
      }
      SimpleDirection pathForward = data.fromDirection;
      // If movement ends somewhere on the source path, return position on it
      double endOffset = pathForward.getOffsetOnPath(data.fromOffset, distance);
      if (endOffset >= 0 && endOffset <= data.fromPath.length() + 0.0001) {
        reportPosition(res, null, data.fromPath);
        return pathForward.getPositionAtOffset(data.fromPath, endOffset, res);
      }

      // If we go on, skip through the node, which is next to given path
      fromNode = pathForward.getNextNode(data.fromPath);
      // The first path after the source path is cached in data, so it is looked up once per route.
      IPath next = firstTransferPath(data);

      // Skip through the transfer to the next path
      double remainingOffset = pathForward.getRemainingLength(data.fromPath, data.fromOffset);
      double transferDist = fromNode.getTransferDistance(data.fromPath, next);
      // Past the source path but inside the transfer at its end node: the position is interpolated
      // by the share covered, so 1 into a transfer of 4 gives 0.25.
      if (distance - remainingOffset < transferDist) {
        reportPosition(res, (N) fromNode, null);
        return fromNode.getTransferPositionByPercent(data.fromPath, next, (distance - remainingOffset) / transferDist, res);
      }
      // Removes the source path part and its transfer, so distance now counts from the exit node.
      distance -= remainingOffset + transferDist;
    } else {
      fromNode = data.fromNode;
    }
    // If movement ends on the target path, return position on it
    if (data.toPath != null) {
      // The same checks from the target end, measured backward by tgtDist.
      if (tgtDist <= 0) {
        reportPosition(res, null, data.toPath);
        return data.toPath.getPositionAtOffset(data.toOffset, res);
      }
      SimpleDirection pathBackward = data.toDirectionReverse;
      double offset = pathBackward.getOffsetOnPath(data.toOffset, tgtDist);
      if (offset >= 0 && offset <= data.toPath.length() + 0.0001) {
        reportPosition(res, null, data.toPath);
        return pathBackward.reverse().getPositionAtOffset(data.toPath, offset, res);
      }

      // And skip through the node leading to it
      toNode = pathBackward.getNextNode(data.toPath);
      IPath toLast = lastTransferPath(data);

      double remainingOffset = pathBackward.getRemainingLength(data.toPath, data.toOffset);
      double transferDist = toNode.getTransferDistance(toLast, data.toPath);
      // Inside the entry transfer; the share is flipped because tgtDist counts from the transfer's
      // end, so 1 back from the end of a transfer of 4 gives 0.75.
      if (tgtDist - remainingOffset < transferDist) {
        reportPosition(res, (N) toNode, null);
        return toNode.getTransferPositionByPercent(
            toLast, data.toPath, (transferDist - (tgtDist - remainingOffset)) / transferDist, res);
      }
    } else {
      toNode = data.toNode;
    }

    // The remaining distance lies on the hub route between the exit and entry nodes.
    return positionAlongHubPath((N) fromNode, (N) toNode, distance, res);
  }

  /**
   * Tells a NetworkLocationPosition whether the result lies in a node transfer or on a path; other
   * Position types get only coordinates.
   */
  private void reportPosition(Position res, N node, P path) {
    if (res instanceof NetworkLocationPosition) {
      ((NetworkLocationPosition) res).setNetworkLocation(this, node, path);
    }
  }

  private P firstTransferPath(ShortestPathData<N, P> data) {
    if (data.cachedFirstPath != null) {
      return data.cachedFirstPath;
    }
    data.cachedFirstPath = findPathByDirection(data.fromNode, data.fromPath, data.fromDirection,
        data.toNode, data.toPath, data.toDirectionReverse);
    return data.cachedFirstPath;
  }

  /**
   * First path of the route: when the target path's entry node equals the source path's exit node,
   * the route goes straight onto the target path; otherwise it is the first hop of the hub route.
   */
  private P findPathByDirection(
      N fromNode, P sourcePath, SimpleDirection pathForward,
      N toNode, P targetPath, SimpleDirection pathBackward) {
    if (sourcePath != null) {
      fromNode = (N) pathForward.getNextNode(sourcePath);
    }
    if (targetPath != null) {
      toNode = (N) pathBackward.getNextNode(targetPath);
      if (toNode == fromNode) {
        return targetPath;
      }
    }
    return findHubPath(fromNode, toNode);
  }

  /**
   * Reads fromNode's next-hop cell in targetNode's row, computing the row if missing.
   */
  private P findHubPath(N fromNode, N targetNode) {
    int nextHopTo = indexOfNode(targetNode);
    int nextHopFrom = indexOfNode(fromNode);
    ensureRow(nextHopTo);
    return indexOfPath(nextHopIndex[nextHopTo][nextHopFrom]);
  }

  /**
   * Last path of the route, arriving at toNode: the source path itself when it leads straight to
   * the entry node, otherwise the path found by tracing the hub route.
   */
  private P findPathViaDirections(
      N fromNode, P sourcePath, SimpleDirection pathForward,
      N toNode, P targetPath, SimpleDirection pathBackward) {
    if (targetPath != null) {
      toNode = (N) pathBackward.getNextNode(targetPath);
    }
    if (sourcePath != null) {
      fromNode = (N) pathForward.getNextNode(sourcePath);
      if (toNode == fromNode) {
        return sourcePath;
      }
    }
    return traceNodePath(fromNode, toNode);
  }

  /**
   * Follows next hops from fromNode, moving to the node at the far end of each path in the
   * direction encoded by its sign, until toNode is reached, and returns the final path. Returns
   * null if fromNode already equals toNode or a no-path cell is met.
   */
  private P traceNodePath(N fromNode, N toNode) {
    P curPath = null;
    int initialNodeIndex = indexOfNode(toNode);
    ensureRow(initialNodeIndex);
    int[] row = nextHopIndex[initialNodeIndex];
    int nextHop;
    while (fromNode != toNode) {
      nextHop = row[indexOfNode(fromNode)];
      curPath = indexOfPath(nextHop);
      if (curPath == null) {
        return null;
      }
      fromNode = (N) directionOf(nextHop).getNextNode(curPath);
    }
    return curPath;
  }

  /**
   * Non-negative next-hop values mean the hub was the path's source, so travel runs toward the
   * target (DIRECTION1); negative ones mean the opposite.
   */
  private SimpleDirection directionOf(int index) {
    return index >= 0 ? SimpleDirection.DIRECTION1 : SimpleDirection.DIRECTION0;
  }

  /**
   * Distance from hub beginIndex to hub endIndex, read from endIndex's row. If that row is missing
   * and every path is bidirectional, the value from the opposite row is used instead of running
   * Dijkstra; otherwise the row is computed.
   */
  private double distanceBetween(int beginIndex, int endIndex) {
    if (distanceMatrix[endIndex] == null) {
      if (allBidirectional && distanceMatrix[beginIndex] != null) {
        return distanceMatrix[beginIndex][endIndex];
      }
      computeShortestPaths(nodeList.get(endIndex));
    }
    return distanceMatrix[endIndex][beginIndex];
  }


  /**
   * Computes a matrix row on first use; later calls find it filled.
   */
  private void ensureRow(int index) {
    if (distanceMatrix[index] == null) {
      computeShortestPaths(nodeList.get(index));
    }
  }

  /**
   * Turns the distance from the start hub into the distance still to go to the end hub, then
   * follows next hops hub by hub until it meets a hub closer to the end than that. The position
   * then lies on the path before that hub or in its transfer. With 10 from start to end and 4
   * requested, 6 remains; a hub whose row value is 5 puts the position 1 back from the end of its
   * transfer.
   */
  private Position positionAlongHubPath(N from, N to, double distance, Position result) {
    if (isHub(from) && isHub(to)) {
      P previousPath = null;
      SimpleDirection pathDirection = null;
      // Prepare input
      N toNodeReversed = from;
      int nextHopTo = indexOfNode(to);
      int nextHopFrom = indexOfNode(from);
      ensureRow(nextHopTo);
      double[] distanceRow = distanceMatrix[nextHopTo];
      int[] pathRow = nextHopIndex[nextHopTo];

      // Distance remaining to the target hub at the requested position
      distance = distanceRow[nextHopFrom] - distance;
      while (true) {
        int curNextHopIndex = pathRow[indexOfNode(toNodeReversed)];
        P currentPath = indexOfPath(curNextHopIndex);
        SimpleDirection pathBackward = directionOf(curNextHopIndex);

        // The requested position lies before this node
        if (distanceRow[indexOfNode(toNodeReversed)] < distance) {
          return positionAtTransfer(previousPath, pathDirection, toNodeReversed, currentPath,
              distance - distanceRow[indexOfNode(toNodeReversed)],
              result
          );
        }

        // There are no more paths, so the position is at the end of the last path
        if (currentPath == null) {
          // No next hop left: the position is the end of the last path walked, or null when none
          // was walked.
          reportPosition(result, null, previousPath);
          return previousPath != null ? pathDirection.getEndPosition(previousPath, result) : null;
        }

        // Advance along the paths until the next hub is reached
        while (true) {
          // Non-hub nodes on the way are stepped over through their continuing path until a hub is
          // reached.
          N nextHubNode = (N) pathBackward.getNextNode(currentPath);
          if (getNodeData(nextHubNode).type == NodeType.HUB) {
            previousPath = currentPath;
            toNodeReversed = nextHubNode;
            pathDirection = pathBackward;
            break;
          }
          currentPath = (P) pathBackward.getNextPath(nextHubNode);
        }
      }
    }
    throw new UnsupportedOperationException("TODO");
  }

  /**
   * Finds the position on the path leading to the transfer node, or inside the transfer itself.
   *
   * @param prevPath : Path leading to the transfer node. Might be <code>null</code> if movement starts from the
   *   next path.
   * @param pathForward : Direction of <code>prevPath</code> towards the transfer node. Might be
   *   <code>null</code> if <code>prevPath</code> is <code>null</code> as well.
   * @param transferNode : Node through which network movement moves to the next path
   * @param nextPath : The next movement path, which leads towards the target
   * @param consumedDistance : Distance back from the end of the transfer at <code>transferNode</code>
   * @return : Either the position inside the transfer, or the position on the previous path
   */
  private Position positionAtTransfer(P prevPath,
      SimpleDirection pathForward,
      N transferNode,
      P nextPath,
      double consumedDistance,
      Position result) {

    // No previous path: the position is at the start of the next path
    if (prevPath == null) {
      reportPosition(result, null, nextPath);
      return nextPath.getStartPosition(result);
    }

    // When there is a next path, the transfer between it and prevPath comes first when counting
    // back.
    if (nextPath != null) {
      // If the position is inside the transfer
      double transferBetween = transferNode.getTransferDistance(prevPath, nextPath);
      if (consumedDistance < transferBetween) {
        reportPosition(result, transferNode, null);
        // The share is 1 minus the consumed part, since consumedDistance counts back from the
        // transfer's end; 0.5 of a transfer of 2 gives 0.75.
        return transferNode.getTransferPositionByPercent(prevPath, nextPath, 1 - consumedDistance / transferBetween, result);
      }
      consumedDistance -= transferBetween;
    }

    reportPosition(result, null, prevPath);
    // The leftover distance is taken back from prevPath's end and converted into an offset in the
    // travel direction.
    double consumedLength = pathForward.reverse().getOffsetOnPath(prevPath, consumedDistance);
    return pathForward.getPositionAtOffset(prevPath, consumedLength, result);
  }

  /**
   * Cached in data, like firstTransferPath, so it is traced once per route.
   */
  private P lastTransferPath(ShortestPathData<N, P> data) {
    if (data.cachedSecondPath != null) {
      return data.cachedSecondPath;
    }
    data.cachedSecondPath = findPathViaDirections(data.fromNode, data.fromPath, data.fromDirection,
        data.toNode, data.toPath, data.toDirectionReverse);
    return data.cachedSecondPath;
  }

  /**
   * Sends hub-to-hub pairs to the matrix and mixed pairs to distanceToHub, whose reverse flag says
   * whether travel starts at the non-hub node.
   */
  private double distanceBetweenNodes(N fromNode, N toNode) {
    if (isHub(fromNode)) {
      if (isHub(toNode)) {
        return distanceBetween(indexOfNode(fromNode), indexOfNode(toNode));
      }
      return distanceToHub(toNode, indexOfNode(fromNode), false);
    }
    if (isHub(toNode)) {
      return distanceToHub(fromNode, indexOfNode(toNode), true);
    }
    throw new RuntimeException("TODO implement");
  }

  /**
   * Distance between specified non hub `to` node and hub denoted by `hub`.
   *
   * @param to : A non hub node
   * @param hub : Index of a hub, between which and the node some distance should be covered
   * @param reverse : If true, returns distance from given node to given hub, otherwise from given hub to given node
   * @return Distance between given node and hub
   */
  private double distanceToHub(N to, int hub, boolean reverse) {
    // A non-hub node may be reached through its hub and its otherHub; each access distance is
    // added to the hub-to-hub distance and the smaller total wins. An infinite access distance
    // leaves that candidate infinite, and a missing hub leaves it out.
    double d = Double.POSITIVE_INFINITY;
    if (getNodeData(to).hub != null) {
      double accessDist = reverse ? getNodeData(to).toHubDistance : getNodeData(to).fromHubDistance;
      if (accessDist < Double.POSITIVE_INFINITY) {
         accessDist += reverse ?
            distanceBetween(indexOfNode(getNodeData(to).hub), hub) :
            distanceBetween(hub, indexOfNode(getNodeData(to).hub));
      }
      d = Math.min(d, accessDist);
    }

    if (getNodeData(to).otherHub != null) {
      double accessDist = reverse ? getNodeData(to).toOtherHubDistance : getNodeData(to).fromOtherHubDistance;
      if (accessDist < Double.POSITIVE_INFINITY) {
        accessDist += reverse ?
            distanceBetween(indexOfNode(getNodeData(to).otherHub), hub) :
            distanceBetween(hub, indexOfNode(getNodeData(to).otherHub));
      }
      d = Math.min(d, accessDist);
    }

    return d;
  }

  // --------------- positions specified by distance ---------------

  private Position positionFromSource(ShortestPathData<N, P> data, double distance, Position res) {
    // Clamps to the segment, so an overshoot lands at the segment's far end.
    double srcDist = Utilities.limit(0.0, distance, data.sourceSegmentDistance);
    res = res != null ? res : new Position();
    return data.getToSourcePosition(srcDist, res);
  }

  private Position positionFromTarget(ShortestPathData<N, P> data, double distance, Position res) {
    double tgtDist = Utilities.limit(0.0, distance, data.targetSegmentDistance);
    res = res != null ? res : new Position();
    return data.getFromTargetPosition(tgtDist, res);
  }

  /**
   * Clones so the stored route does not change when the caller reuses its point.
   */
  private Point copyPoint(Point point) {
    return point != null ? point.clone() : null;
  }

  @Override
  public abstract double getPlainDistance(Point p1, Point p2);

  /**
   * Converts an internal distance into the requested units.
   */
  protected abstract double convertToUnits(double distance, LengthUnits units);

  /**
   * Inverse of convertToUnits, for offsets given by the caller.
   */
  protected abstract double convertFromUnits(double position, LengthUnits units);

  @Override
  public double getPlainDistance(Point p1, Point p2, LengthUnits units) {
    double distance = getPlainDistance(p1, p2);
    return convertToUnits(distance, units);
  }

  protected void checkSpaceSet() {
    if (getSpace() == null) {
      formatError(ErrorMessages.spaceNotSet, getName());
    }
  }

  @Override
  public double getDistance(Point p1, Point p2) {
    return getDistance(p1, p2, null);
  }

  /**
   * Fills prev, or a new object, with the route between the points and returns it for later
   * getPosition calls.
   */
  @Override
  public ShortestPathData<N, P> getPathData(Point origin, Point target, ShortestPathData<N, P> prev) {
    prev = prepareData(prev);
    getDistance(origin, target, prev);
    return prev;
  }

  @Override
  public Position getPositionAtOffset(ShortestPathData<N, P> pathData, double offset, Position res) {
    return getPosition(pathData, offset, res);
  }

  /**
   * Recomputes on the existing data without resetting it, so its stored endpoints are reused.
   */
  @Override
  public double getLength(ShortestPathData<N, P> pathData) {
    return computeDistance(pathData);
  }

  /**
   * Orders nodes by the distances array given at construction, read at comparison time; changing a
   * queued node's distance without removing it would break the queue order, which relaxEdges
   * avoids.
   */
  private abstract class DistanceComparator<N extends INode<N, ?>> implements Comparator {
    private final double[] distances;

    DistanceComparator(double[] distances) {
      this.distances = distances;
    }

    public int compareNodes(N node1, N node2) {
      return Double.compare(distances[nodeIndex(node1)], distances[nodeIndex(node2)]);
    }

    /**
     * Maps a node to its slot in the distances array.
     */
    abstract int nodeIndex(N node);

    @Override
    public int compare(Object o1, Object o2) {
      return compareNodes((N) o1, (N) o2);
    }
  }
}
