package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentGIS;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.gis.IGeographicSearchEntry;
import com.miremex.engine.internal.GeoMath;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Node element of a {@code GISNetwork}.
 */
public abstract class GISNode extends GISMarkupElement
    implements IGeographicSearchEntry, INode<GISNode, GISRoute> {
  private static final long serialVersionUID = -8763017549918266834L;

  /**
   * Cached collection of paths connected to this node.
   */
  transient ArrayList<GISRoute> connections = new ArrayList<>();

  /**
   * Collection of neighbour nodes.
   */
  NodeCollection<GISNode> neighbours = new NodeCollection<>();

  // Markup-related fields
  /** Fill color for the node symbol. */
  Paint fillColor = UtilitiesColor.defaultGisFillColor;

  // Title of the network node (textual)
  private String title = "";

  /**
   * Constructor. An abstract class constructor that can be called by subclass.
   *
   * @param owner
   *         Presentable which has GIS presentation representing a map
   * @param permanent
   *         whether the element is to be added to the element hierarchy or only kept for internal
   *         use
   */
  GISNode(final ShapeGISMap owner, final boolean permanent) {
    super(owner, permanent);
  }

  /**
   * Constructor. An abstract class constructor that can be called by subclass.
   *
   * @param owner
   *         Presentable which has GIS presentation representing a map
   * @param permanent
   *         whether the element is to be added to the element hierarchy or only kept for internal
   *         use
   */
  GISNode(final ShapeGISMap owner, final boolean permanent,
          Paint fillColor, Paint lineColor, double lineWidth, LineStyle lineStyle, String title) {
    super(owner, permanent, lineColor, lineWidth, lineStyle);
    this.fillColor = fillColor;
    this.title = title;
  }

  /**
   * Internal method called on addition of links.
   *
   * @param newPath
   *         path connected to this node
   * @param pathEnd
   *         specifies side of path by which the connection is associated with the node
   */
  @Override
  public void addConnection(GISRoute newPath, PathEndType pathEnd){
    connections.add(newPath);
  }

  /**
   * Internal method called on removal of links.
   *
   * @param path
   *         path which connection is removed
   *
   * @return whether connection is removed
   */
  boolean removeConnection(GISRoute path) {
    return connections.remove(path);
  }

  /**
   * Gets count of connections.
   *
   * @return count of paths which are connected to this node
   */
  @Override
  public final int getConnectionsCount() {
    return connections.size();
  }

  /**
   * Gets path associated with the node by index.
   *
   * @param index
   *         index of associated path(s)
   *
   * @return the path connected to this node
   *
   * @throws IndexOutOfBoundsException
   *         if {@code index < 0} ||
   *         {@code index >= getConnectionsCount()}
   */
  @Override
  public final GISRoute getConnection(int index) {
    return connections.get(index);
  }

  /**
   * Gets distance needed to transfer from one connected path to another.
   * @param from path connected to the node, starting from which shift should be calculated.
   * @param to path connected to the node, until which shift should be calculated.
   * @return distance between the ends of the two paths at this node.
   */
  @Override
  public final double getTransferDistance(GISRoute from, GISRoute to){
    return computeTransferDistance(from, to, null, null);
  }

  /**
   * Calculates position of agent moving between the ends of two connected paths at this node.
   * @param from path the transfer starts from.
   * @param to path the transfer ends on.
   * @param fraction fraction of the transfer distance already passed.
   * @param pos optional output position object.
   * @return the position of the transfer point.
   */
  @Override
  public Position getTransferPositionByPercent(GISRoute from, GISRoute to,
                                               double fraction, Position pos){
    if (pos == null) {
      pos = new Position();
    }

    // 1 - Get source position from the source connected line
    if (from.getSource() == this) {
      from.getStartPoint(pos);
    } else {
      from.getEndPoint(pos);
    }
    final double startLat = pos.x;
    final double startLon = pos.y;

    // 2 - Get destination point
    if (to.getSource() == this) {
      to.getStartPoint(pos);
    } else {
      to.getEndPoint(pos);
    }
    final double endLat = pos.x;
    final double endLon = pos.y;

    // 3 - Interpolate
    Point2D interpolated = GeoMath.interpolate(startLat, startLon, endLat, endLon, fraction);
    pos.setLocation(interpolated.getY(), interpolated.getX());
    pos.rotation = GeoMath.toRotation(BasicGISUtils.getSphericalAzimuth(startLat, startLon, endLat, endLon));
    pos.verticalRotation = 0d;

    return pos;
  }


  /**
   * Gets the connection other than the specified one, among the first two connections.
   *
   * @param connectedPath the path with which transfer to the neighbour must occur
   * @return the other connection, or {@code null} if the node has only one connection.
   */
  GISRoute getOtherConnection(GISRoute connectedPath){
    GISRoute r0 = connections.get(0);
    return (connectedPath != r0) ? r0 : (connections.size()==1) ? null : connections.get(1);
  }

  /** Computes the distance between the ends of the two paths at this node */
  double computeTransferDistance(GISRoute from, GISRoute to, Point transfer, Point fans) {
    final Point src = from.getSource() == this ? from.getStartPoint(transfer)
        : from.getEndPoint(transfer);
    final Point snk = to.getSource() == this ? to.getStartPoint(fans) : to.getEndPoint(fans);

    return Utilities.getDistanceGIS(src.x, src.y, snk.x, snk.y);
  }

  @Override
  void doInitialize() {
    super.doInitialize();

    // Save memory
    connections.trimToSize();
  }

  NodeCollection<GISNode> getNeighbours() {
    return neighbours;
  }

  @Override
  public Color getFillColor() {
    return fillColor instanceof Color ? (Color) fillColor : null;
  }

  /**
   * Returns node fill color as a {@link Texture} object
   *
   * @return a {@code Texture} object if the fill color was set using {@link #setFillColor(Paint)}
   * or {@code null} if fill color is set to a {@link Color}
   */
  @Override
  public Texture getFillTexture(){
    return fillColor instanceof Texture ? (Texture)fillColor : null;
  }

  /**
   * Sets up fill color of the node
   *
   * @param fillColor
   *         can be an instance of a {@link Color} object or a {@link Texture} object
   */
  @Override
  public void setFillColor(Paint fillColor) {
    if (Objects.equals(fillColor, this.fillColor)) {
      return;
    }

    this.fillColor = fillColor;
    setFlag(PresentationUtils.FILL_FLAG);
  }

  /**
   * Gets the title of the node.
   *
   * @return currently stored node title
   */
  @Override
  public String getTitle() {
    return title;
  }

  /**
   * Sets up displayed name for the node.
   *
   * @param title
   *         name of a network node
   */
  public void setTitle(String title) {
    if (title.equals(this.title)) {
      return;
    }

    this.title = title;
    setFlag(PresentationUtils.TITLE_FLAG);
  }

  /**
   * Returns class of compatible agent extension.
   *
   * @return compatible extension class.
   */
  @Override
  @MireMexInternalAPI
  public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
    return ExtAgentGIS.class;
  }

  @Override
  @SuppressWarnings("DuplicatedCode")
  protected void collectAttributes(List<String> keys, List<String> values) {
    super.collectAttributes(keys, values);
    if (hasFlag(PresentationUtils.FILL_FLAG)) {
      PresentationUtils.addAttribute(keys, values, "fill", fillColor);
    }

    if (hasFlag(PresentationUtils.TITLE_FLAG)) {
      PresentationUtils.addAttribute(keys, values, "title", title);
    }
  }
}
