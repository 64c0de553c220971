package com.miremex.engine.routing.finders;

import com.miremex.engine.Point;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.NetworkPort;
import com.miremex.engine.markup.NetworkPortImpl;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The {@link BaseNetworkAStarProvider} implementation for the {@link NetworkPathFinder}.
 */
public class NetworkAStarProvider extends BaseNetworkAStarProvider
{
  public NetworkAStarProvider(Object source, Point sourcePoint, Object target, Point targetPoint)
  {
    super(source, sourcePoint, target, targetPoint);
  }

  @Override
  public boolean skipVertex(Object vertex, Predicate<Object> vertexCondition)
  {
    // The vertex condition is only checked for Node instances. Any other vertex is never skipped
    // here.
    if (vertex instanceof Node && super.skipVertex(vertex, vertexCondition)) return true;
    return false;
  }

  @Override
  public boolean skipEdge(Object edge, Predicate<Object> edgeCondition)
  {
    // Only Path instances are checked against the edge condition. The null entry that stands for a
    // hop to a paired port is not a Path, so it is never skipped.
    if (edge instanceof Path && super.skipEdge(edge, edgeCondition)) return true;
    return false;
  }

  @Override
  public boolean isCompatibleVertex(Object vertex)
  {
    return vertex instanceof Node;
  }

  @Override
  public boolean isCompatibleEdge(Object edge)
  {
    return edge instanceof Path;
  }

  @Override
  protected boolean isCompatiblePairedPort(MarkupPort port)
  {
    return port instanceof NetworkPortImpl;
  }

  @Override
  protected List<MarkupPort> getPairedCompatiblePorts(MarkupPort port)
  {
    MarkupPort pairedPort = port.getPairedPort();
    if (pairedPort instanceof LiftPortImpl)
    {
      // A lift links many ports at once, so every compatible port on the lift counts as paired.
      // The port itself is removed so that the search does not step back onto the same port.
      List<MarkupPort> ports = ((LiftPortImpl)pairedPort).getLift().collectAllPairedPorts(port1 -> isCompatiblePairedPort(port1));
      ports.remove(port);
      return ports;
    }
    return super.getPairedCompatiblePorts(port);
  }

  public List<Object> getIngoingEdges(Object vertex, Object ingoingArc)
  {
    final INode node = (INode)vertex;
    // The initial capacity covers every connection. At most one extra null entry may be added
    // below.
    List<Object> ingoingArcs = new ArrayList<>(node.getConnectionsCount());
    for (int i = 0; i < node.getConnectionsCount(); ++i)
    {
      final IPath arc = node.getConnection(i);
      // Bidirectional arcs count as ingoing whichever end they start at. One-way arcs count only
      // when they end at this vertex.
      if (arc.isBidirectional() || arc.getTarget() == vertex)
        ingoingArcs.add(arc);
    }

    // The null entry must stay in sync with getIngoingVertices, which expands a null arc into the
    // paired ports. Without it, reverse expansion could not cross between paired ports.
    if (vertex instanceof NetworkPort && !getPairedCompatiblePorts((NetworkPort)vertex).isEmpty())
    {
      // the null returned means null Path, that indicates a possible step of going to the paired port
      ingoingArcs.add(null);
    }

    return ingoingArcs;
  }

  public List<Object> getOutgoingVertices(Object vertex, Object outgoingArc)
  {
    return super.getOppositeVertices(vertex, outgoingArc);
  }

  /**
   * Get ingoing vertices.
   *
   * @param vertex    vertex
   * @param ingoingArc  previous arc or null in case of null previous path
   * @return opposite vertex of the arc or collection of compatible paired ports
   */
  public List<Object> getIngoingVertices(Object vertex, Object ingoingArc)
  {
    final List<Object> ingoingVertices = new ArrayList<>(2);

    // A null arc at a vertex that is not a NetworkPort adds nothing, so the result is an empty
    // list.
    if (ingoingArc == null && vertex instanceof NetworkPort) // null means null Path
    {
      // if we get a null as a previous path, that means, that we came from the paired port
      ingoingVertices.addAll(getPairedCompatiblePorts((NetworkPort)vertex));
    }

    if (ingoingArc != null)
    {
      final IPath arc = (IPath)ingoingArc;
      if (arc.isBidirectional() || arc.getTarget() == vertex)
      {
        final INode oppositeNode = ((IPath)ingoingArc).getOtherNode((INode)vertex);
        // The arc may not lead to another node. In that case nothing is added, so the list never
        // holds null.
        if (oppositeNode != null)
        {
          ingoingVertices.add(oppositeNode);
        }
      }
    }

    return ingoingVertices;
  }
}
