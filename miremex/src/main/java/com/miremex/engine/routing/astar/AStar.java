/*
 * Finds the lowest-cost route between two vertices of a graph reached through IAStarProvider,
 * using A* with provider-supplied edge, vertex (turn) and heuristic scores. compute rejects null
 * or filtered endpoints and returns an empty route when both endpoints are the same object. It
 * then runs a bidirectional search for NetworkAStarProvider and a one-way search otherwise. Both
 * searches keep open SearchNodes in a MinHeap keyed by cost plus heuristic. Both call expandChain
 * to walk through runs of two-connection nodes in one step, so those nodes never enter the heap.
 * buildRoute follows parent links to turn the final node chains into a GraphRoute; heaps and maps
 * are created fresh on each call.
 */
package com.miremex.engine.routing.astar;

import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.NetworkPort;
import com.miremex.engine.routing.finders.NetworkAStarProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class AStar {

    /**
     * Returns null when an endpoint is missing or filtered out, or when the search finds no route.
     */
    public GraphRoute compute(final IAStarProvider provider, Object source, Object target,
                              final Predicate<Object> vertexFilter, final Predicate<Object> edgeFilter){
        if(source == null || target == null || provider.skipVertex(source, vertexFilter) ||
                provider.skipVertex(target, vertexFilter)){
            return null;
        }
        // Identity, not equals, decides this shortcut; distinct but equal endpoint objects go
        // through a full search.
        if(source == target) {
            return new GraphRoute(source, target, Collections.emptyList(), Collections.emptyList());
        }
        if(provider instanceof NetworkAStarProvider){ //network provider supports bidirectional search
            return searchBidirectional((NetworkAStarProvider) provider, source, target, vertexFilter, edgeFilter);
        }
        else
            return searchUnidirectional(provider, source, target, vertexFilter, edgeFilter);
    }

    /**
     * Runs two A* frontiers, forward from the source and backward from the target, each with its
     * own node map. They share the set of closed vertices. Whenever a relaxed vertex already has a
     * node in the other map, the two costs are summed, and the cheapest sum marks meetVertex. The
     * search ends when a vertex already closed by the other side is polled and equals meetVertex.
     */
    private GraphRoute searchBidirectional(final NetworkAStarProvider provider,
                        Object source, Object target, final Predicate<Object> vertexFilter, final Predicate<Object> edgeFilter){
        //FORWARD SEARCH - from source to target
        final MinHeap openForward = new MinHeap();
        final Map<Object, SearchNode> forwardNodes = new HashMap<>();
        final SearchNode sourceNode = new SearchNode(source);
        forwardNodes.put(source, sourceNode);
        openForward.add(sourceNode, 0);

        //BACKWARD SEARCH - from target to source
        final MinHeap openBackward = new MinHeap();
        final Map<Object, SearchNode> backwardNodes = new HashMap<>();
        final SearchNode targetNode = new SearchNode(target);
        backwardNodes.put(target, targetNode);
        openBackward.add(targetNode, 0);

        //common data
        final Set<Object> closedVertices = new HashSet<>();
        double bestPathCost = Double.MAX_VALUE;
        Object meetVertex = null;
        while(true){
            final SearchNode n1 = openForward.peek();
            final SearchNode n2 = openBackward.peek();
            // Either frontier running empty means the two sides can no longer meet, so there is no
            // route.
            if(n2 == null || n1 == null){
                return null;
            }
            // The side whose best open node scores lower is expanded; on a tie the backward side
            // goes. For example, forward 5.0 against backward 5.0 expands backward.
            final boolean forward = n1.score < n2.score;
            final MinHeap openHeap;
            final Map<Object, SearchNode> targetMap;
            final Map<Object, SearchNode> reachMap;
            final NeighborFunction neighborFunction;
            if(forward){
                openHeap = openForward;
                targetMap = forwardNodes;
                reachMap = backwardNodes;
                neighborFunction = new NeighborFunction(){
                    @Override
                    public List<Object> neighbors(Object vertex, Object edge) {
                        return provider.getOutgoingVertices(vertex, edge);
                    }
                };
            }
            else {
                openHeap = openBackward;
                targetMap = backwardNodes;
                reachMap = forwardNodes;
                neighborFunction = new NeighborFunction(){
                    @Override
                    public List<Object> neighbors(Object vertex, Object edge) {
                        return provider.getIngoingVertices(vertex, edge);
                    }
                };
            }
            final SearchNode searchNode = openHeap.poll();
            // Marking it closed makes later relaxations in this direction skip the node.
            searchNode.closed = true;
            // add returns false only if the vertex was already closed, which can only be by the
            // opposite side, since a node is polled once per side. The route is built only if that
            // vertex is also the best meeting point, joining the forward chain to the backward
            // chain there.
            if(!closedVertices.add(searchNode.vertex) && meetVertex == searchNode.vertex){
                if(forward){
                    return buildRoute(searchNode, backwardNodes.get(meetVertex));
                }
                else {
                    return buildRoute(forwardNodes.get(meetVertex), searchNode);
                }
            }
            final List<Object> outEdges;
            if(forward){
                outEdges = provider.getOutgoingEdges(searchNode.vertex, searchNode.edge);
            }
            else {
                outEdges = provider.getIngoingEdges(searchNode.vertex, searchNode.edge);
            }
            for(Object e : outEdges){

                // expandChain returns null when the chain hits a filtered edge or node, a dead
                // end, or a one-way path against this direction; the edge is then dropped.
                Expansion expansion = expandChain(
                    searchNode,
                    e,
                    provider,
                    neighborFunction,
                    forward,
                    source,
                    target,
                    vertexFilter,
                    edgeFilter
                );
                if(expansion == null){
                    continue;
                }
                // From here on, e is the last edge of the walked chain and parent is the temporary
                // node at its end, so the neighbor's parent links still pass through every skipped
                // node.
                e = expansion.edge;
                final SearchNode parent = expansion.node;

                for(Object neighborVertex : neighborFunction.neighbors(parent.vertex, e)) {
                    if (provider.skipVertex(neighborVertex, vertexFilter)){
                        continue;
                    }
                    SearchNode neighbor = targetMap.get(neighborVertex);
                    boolean added = neighbor != null;
                    if(added && neighbor.closed){
                        continue;
                    }
                    // Cost so far plus the turn score at the parent and the score of the edge.
                    // Backward, the arguments are swapped so the provider always sees travel from
                    // source toward target. Example: parent cost 10, turn 1 and edge 4 give 15.
                    double score = parent.cost;
                    if(forward) {
                        score += provider.getVertexScore(parent.vertex, parent.edge, e)
                                + provider.getEdgeScore(e, parent.vertex, neighborVertex);
                    }
                    else {
                        score += provider.getVertexScore(parent.vertex, e, parent.edge)
                                + provider.getEdgeScore(e, neighborVertex, parent.vertex);
                    }
                    // Only a strictly cheaper path replaces an existing open node; an equal cost
                    // keeps the first parent.
                    if(added && neighbor.cost <= score){
                        continue;
                    }
                    double finalScore = score;
                    if(forward){
                        finalScore += provider.getHeuristicScore(neighborVertex, target);
                    }
                    else {
                        // Backward, the heuristic estimates the distance from the source to the
                        // neighbor, because the backward side grows toward the source.
                        finalScore += provider.getHeuristicScore(source, neighborVertex);
                    }
                    if(added){
                        openHeap.update(neighbor, finalScore);
                    }
                    else {
                        neighbor = new SearchNode(neighborVertex);
                        targetMap.put(neighborVertex, neighbor);
                        openHeap.add(neighbor, finalScore);
                    }
                    // cost holds the path cost without the heuristic; the heuristic goes only into
                    // the heap score set just above.
                    neighbor.setParent(e, parent, score);
                    // Example: forward cost 7 here plus backward cost 5 to the same vertex gives a
                    // 12 route through it, kept if below bestPathCost.
                    final SearchNode searchNode2 = reachMap.get(neighbor.vertex);
                    if(searchNode2 != null){
                        final double pathCost = searchNode2.cost + neighbor.cost;
                        if(pathCost < bestPathCost){
                            bestPathCost = pathCost;
                            meetVertex = neighbor.vertex;
                        }
                    }
                }
            }
        }

    }

    /**
     * A standard one-way A* using getOppositeVertices. The start node is handled directly in the
     * first loop pass and is never put in the heap. The goal test happens when a node is taken
     * from the heap, not when it is found. The search returns null once the heap is empty.
     */
    private GraphRoute searchUnidirectional(final IAStarProvider provider, Object source, Object target,
                                    final Predicate<Object> vertexFilter, final Predicate<Object> edgeFilter){
        final MinHeap open = new MinHeap();
        final Map<Object, SearchNode> vertices = new HashMap<>();
        final SearchNode start = new SearchNode(source);
        vertices.put(start.vertex, start);
        final NeighborFunction neighborFunction = new NeighborFunction(){
            @Override
            public List<Object> neighbors(Object vertex, Object edge) {
                return provider.getOppositeVertices(vertex, edge);
            }
        };
        SearchNode searchNode = start;
        while(searchNode != null){
            if(searchNode.vertex == target){
                return buildRoute(searchNode);
            }
            searchNode.closed = true;
            final List<Object> outEdges = provider.getOutgoingEdges(searchNode.vertex, searchNode.edge);
            for(Object e : outEdges){
                Expansion expansion = expandChain(
                    searchNode,
                    e,
                    provider,
                    neighborFunction,
                    true,
                                        source,
                    target,
                    vertexFilter,
                    edgeFilter
                );
                if(expansion == null){
                    continue;
                }
                e = expansion.edge;
                // Reuses the neighbor list that expandChain already computed for the final edge,
                // where the bidirectional search asks the provider again.
                final List<Object> neighbors = expansion.vertices;
                final SearchNode parent = expansion.node;
                for(Object oppositeVertex : neighbors) {
                    if (provider.skipVertex(oppositeVertex, vertexFilter)){
                        continue;
                    }
                    SearchNode oppositeNode = vertices.get(oppositeVertex);
                    boolean added = oppositeNode != null;
                    if(added && oppositeNode.closed){
                        continue;
                    }
                    double score = parent.cost + provider.getEdgeScore(e, parent.vertex, oppositeVertex) +
                            provider.getVertexScore(parent.vertex, parent.edge, e);
                    if(added && oppositeNode.cost <= score){
                        continue;
                    }
                    final double finalScore = score + provider.getHeuristicScore(oppositeVertex, target);
                    if(added){
                        open.update(oppositeNode, finalScore);
                    }
                    else {
                        oppositeNode = new SearchNode(oppositeVertex);
                        vertices.put(oppositeVertex, oppositeNode);
                        open.add(oppositeNode, finalScore);
                    }
                    oppositeNode.setParent(e, parent, score);
                }
            }
            // poll returns null on an empty heap, which ends the loop.
            searchNode = open.poll();
        }
        return null;
    }

    /**
     * The second chain is a fresh node with no parent, so it adds no edges, and the route ends at
     * endNode's vertex.
     */
    private GraphRoute buildRoute(final SearchNode endNode){
       return buildRoute(endNode, new SearchNode(endNode.vertex));
    }

    /**
     * Counts parent links, which equals the number of edges between the node and the root of its
     * chain.
     */
    private int countAncestors(SearchNode node){
        int result = 0;
        while((node = node.parent) != null){
            ++ result;
        }
        return result;
    }

    /**
     * Fills the first chain backwards from index pathLength down to 0, then walks the second chain
     * toward its root, appending edges and vertices. Example: chains A<-B<-M and M<-C<-T give p=4,
     * vertices [A,B,M,C,T] and four edges. After the loops, endNode1 and endNode2 are the roots A
     * and T, which become the route's endpoints.
     */
    private GraphRoute buildRoute(SearchNode endNode1, SearchNode endNode2){
        int pathLength = countAncestors(endNode1);
        final int p = pathLength + countAncestors(endNode2);
        final Object[] edges = new Object[p];
        final Object[] vertices = new Object[p + 1];
        int index = pathLength;
        //walk the first chain back to its root
        while(true){
            vertices[index] = endNode1.vertex;
            if(--index < 0){
                break;
            }
            edges[index] = endNode1.edge;
            endNode1 = endNode1.parent;
        }
        //append the second chain
        while(pathLength < p){
            edges[pathLength] = endNode2.edge;
            endNode2 = endNode2.parent;
            ++pathLength;
            vertices[pathLength] = endNode2.vertex;
        }
        return new GraphRoute(endNode1.vertex,
                endNode2.vertex, Arrays.asList(vertices), Arrays.asList(edges)
        );
    }

    /**
     * Lets the shared expansion code pick outgoing, incoming or opposite neighbors according to
     * the search mode.
     */
    @FunctionalInterface
    interface NeighborFunction{
        List<Object> neighbors(Object vertex, Object edge);
    }

    /**
     * Result of expandChain: the node at the end of the walked chain, the edge that leaves it, and
     * the vertices reached across that edge.
     */
    private static class Expansion{

        final SearchNode node;
        final Object edge;
        final List<Object> vertices;

        private Expansion(final SearchNode node, final Object edge, final List<Object> vertices){
            this.node = node;
            this.edge = edge;
            this.vertices = vertices;
        }

    }

    /**
     * Follows the edge while it leads to exactly one INode that is not a NetworkPort, has exactly
     * two connections, and is neither endpoint. Each such node becomes a temporary SearchNode with
     * accumulated cost and is not recorded in any map. It returns null when a filter rejects an
     * edge or node, when a node has one connection, or when a one-way path points against the
     * search direction.
     */
    private Expansion expandChain(final SearchNode startNode, Object edge, final IAStarProvider provider,
                                 final NeighborFunction f, final boolean forward,
                                  Object from, Object to, final Predicate<Object> vertexFilter,
                                  final Predicate<Object> edgeFilter){
        List<Object> nextVertices = Collections.emptyList();
        SearchNode parent = startNode;
        while(true){
            if(provider.skipEdge(edge, edgeFilter)){
                return null;
            }
            nextVertices = f.neighbors(parent.vertex, edge);
            // With zero or several neighbors the walk stops, and the list is handed back
            // unchanged; an empty list simply yields no relaxations.
            if(nextVertices.size() != 1){
                break;
            }
            final Object next = nextVertices.get(0);
            // Non-node vertices and ports always stop the walk, so they get real heap nodes.
            if(!(next instanceof INode) || next instanceof NetworkPort){
                break;
            }
            final INode node = (INode) next;
            if(provider.skipVertex(node, vertexFilter)){
                return null;
            }
            // do not follow paths adjacent to the target vertex, as they must be included into the path.
            // analogous for source vertex.
            if(node == to || node == from){
                break;
            }
            int conns = node.getConnectionsCount();
            // A node with two connections is passed through; the cast assumes both connections are
            // IPath instances.
            if(conns == 2){
                Object path = node.getConnection(0);
                //skip "from" path
                if(path == edge){
                    path = node.getConnection(1);
                }
                if(!((IPath) path).isBidirectional()) {
                    //a one-directional path must leave the given node in the search direction
                    final INode dir =
                            forward ? ((IPath) path).getSource() : ((IPath) path).getTarget();
                    if (dir != node) {
                        //the path is incoming, thus unreachable.
                        return null;
                    }
                }
                // Same cost formula and argument order as the relaxation in the search loops, so a
                // collapsed chain costs the same as stepping through it node by node.
                double score = parent.cost;
                if(forward){
                    score += provider.getVertexScore(parent.vertex, parent.edge, edge);
                    score += provider.getEdgeScore(edge, parent.vertex, node);
                }
                else {
                    score += provider.getVertexScore(parent.vertex, edge, parent.edge);
                    score += provider.getEdgeScore(edge, node, parent.vertex);
                }
                final SearchNode node1 = new SearchNode(node);
                node1.setParent(edge, parent, score);
                edge = path;
                parent = node1;
            }
            else
            if(conns == 1){
                //dead path - stop
                return null;
            }
            else {
                //fork - stop
                break;
            }
        }
        return new Expansion(parent, edge, nextVertices);
    }

    /**
     * Binary min-heap in a 1-based array, so slot 0 is unused and the children of slot i are 2i
     * and 2i+1. Each SearchNode stores its own slot in index, which lets update sift it in place
     * without searching. Capacity starts at 100 slots and doubles when full.
     */
    private static class MinHeap {

        private SearchNode[] nodes;
        private int size;

        private MinHeap(){
            size = 0;
            nodes = new SearchNode[100];
        }

        /**
         * The array grows when the new size reaches its length. Example: with length 100 and 99
         * nodes, adding one sets size to 100, copies the first 100 slots into a 200-slot array and
         * stores the node at slot 100.
         */
        void add(SearchNode vertex, double score){
            ++size;
            if(size == nodes.length){
                final SearchNode[] nodes1 = new SearchNode[size * 2];
                System.arraycopy(nodes, 0, nodes1, 0, size);
                this.nodes = nodes1;
            }
            vertex.score = score;
            vertex.index = size;
            nodes[vertex.index] = vertex;
            siftUp(vertex);
        }

        /**
         * A higher score moves the node down and a lower one moves it up; an equal score goes
         * through siftUp, which leaves the node in place.
         */
        private void update(final SearchNode vertex, final double score){
            final double oldScore = vertex.score;
            vertex.score = score;
            if(score > oldScore){
                //increase the value - move down
                siftDown(vertex);
            }
            else {
                //decrease the value - move up
                siftUp(vertex);
            }

        }

        private SearchNode peek(){
            if(size == 0){
                return null;
            }
            return nodes[1];
        }

        /**
         * The last node moves to the root and sifts down. With one node left it simply returns to
         * slot 1, and size becomes 0, so peek reports empty.
         */
        private SearchNode poll(){
            if(size == 0){
                return null;
            }
            final SearchNode min = nodes[1];
            final SearchNode last = nodes[size];
            --size;
            nodes[last.index = 1] = last;
            siftDown(last);
            return min;
        }

        /**
         * Moves larger parents down into the hole and writes the node once, at its final slot.
         */
        private void siftUp(SearchNode vertex){
            int pos = vertex.index;
            int parentIndex = pos >>> 1;
            while(pos > 1){
                final SearchNode parent = nodes[parentIndex];
                if(vertex.score < parent.score){
                    //swap positions with parent
                    nodes[parent.index = pos] = parent;
                    pos = vertex.index = parentIndex;
                    parentIndex = pos >>> 1;
                }
                else {
                    //no need to swap with the parent
                    break;
                }
            }
            nodes[pos] = vertex;
        }

        /**
         * If nextIndex is below size, both children exist and the smaller one is compared. If it
         * equals size, only the left child exists and at most one swap is left. Otherwise the node
         * is a leaf.
         */
        private void siftDown(SearchNode vertex){
            int pos = vertex.index;
            int nextIndex = pos;
            while(true){
                nextIndex = nextIndex << 1;//next nextIndex = 2 * current
                if(nextIndex < size){//check sibling
                    final SearchNode child1 = nodes[nextIndex];
                    final SearchNode child2 = nodes[nextIndex + 1];//sibling holds with next nextIndex
                    final SearchNode child;
                    //choose the child that has a lower score
                    if(child2.score < child1.score){
                        nextIndex = nextIndex + 1;
                        child = child2;
                    }
                    else {
                        child = child1;
                    }
                    if(vertex.score > child.score){
                        nodes[pos] = child;//swap with this child
                        child.index = pos;
                        pos = nextIndex;
                    }
                    else {
                        break;
                    }
                }
                else if(nextIndex == size){//check lonely child
                    SearchNode child = nodes[nextIndex];
                    if(vertex.score > child.score){
                        nodes[pos] = child;//swap with this child
                        child.index = pos;
                        pos = nextIndex;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            nodes[pos] = vertex;
            vertex.index = pos;
        }

    }

    /**
     * Per-vertex search state: the edge and parent it was reached by, cost as the path cost
     * without the heuristic, a closed flag, and the heap score and slot.
     */
    private static class SearchNode {

        final Object vertex;
        Object edge;
        SearchNode parent;
        double cost;
        boolean closed;

        private double score;
        private int index;

        SearchNode(final Object vertex){
            closed = false;
            index = 0;
            this.vertex = vertex;
        }

        void setParent(final Object edge, final SearchNode parent, double cost){
            this.edge = edge;
            this.parent = parent;
            this.cost = cost;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality and hash follow the vertex alone, matching the maps, which are keyed by
            // vertex.
            return ((SearchNode) obj).vertex.equals(vertex);
        }

        @Override
        public int hashCode() {
            return vertex.hashCode();
        }

    }

}
