/*
 * Builds a directed graph whose nodes and arcs each wrap a user value and are found through
 * value-keyed maps, while insertion-ordered lists keep them all. Adding an arc requires both
 * endpoint values to be known and links the arc into the source's outgoing list and the
 * destination's incoming list; removal undoes those links. Node and arc ids come from per-graph
 * counters that clear resets.
 */
package com.miremex.libraries.road;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Graph<NodeValueType,ArcValueType> implements Serializable{
    /**
     * Adding a second node with an equal value remaps this key to the new node, while both nodes
     * stay in the list.
     */
    protected Map<NodeValueType,Node> nodeByValue=new LinkedHashMap<>();
    protected Map<ArcValueType,Arc> arcByValue=new LinkedHashMap<>();
    protected List<Node> nodes=new ArrayList<>();
    protected List<Arc> arcs=new ArrayList<>();
    /**
     * Each counter is incremented once per created element, so ids follow creation order starting
     * at 0 after construction or clear.
     */
    protected int arcCounter=0;
    protected int nodeCounter=0;
    private static final long serialVersionUID = 1L;

    public void clear(){
        nodeByValue.clear();
        arcByValue.clear();
        nodes.clear();
        arcs.clear();
        arcCounter=0;
        nodeCounter=0;
    }

    public Graph(){}

    public boolean isEmpty(){if(nodes.size()==0) return true; return false;}

    @Override
    public String toString(){
        return new StringBuilder().append(nodes.size()).append(" nodes, ").append(arcs.size()).append(" arcs").toString();
    }

    public Node addNode(NodeValueType value){
        Node n=new Node(value);
        nodeByValue.put(value,n);
        nodes.add(n);
        return n;
    }

    /**
     * Returns null and adds nothing when either endpoint value has no node. Example: with nodes
     * for "a" and "b", addArc(x,"a","c") returns null.
     */
    public Arc addArc(ArcValueType arcValue,NodeValueType sourceNodeValue,NodeValueType destNodeValue){
        Node source=getNode(sourceNodeValue);
        Node dest=getNode(destNodeValue);
        if(source==null || dest==null) return null;
        Arc a=new Arc(arcValue,source,dest);
        arcByValue.put(arcValue,a);
        arcs.add(a);
        source.arcsOut.add(a);
        dest.arcsIn.add(a);
        return a;
    }

    /**
     * Does nothing for an unknown value; the endpoint nodes remain in the graph.
     */
    public void removeArc(ArcValueType arcValue){
        Arc a=getArc(arcValue);
        if(a!=null){
            arcByValue.remove(arcValue);
            arcs.remove(a);
            a.getSource().arcsOut.remove(a);
            a.getDest().arcsIn.remove(a);
        }
    }

    public boolean containsNodeValue(NodeValueType val){
        return nodeByValue.containsKey(val);
    }

    /**
     * Scans the node list by equality, so the cost grows with the number of nodes.
     */
    public boolean containsNode(Node n){
        return nodes.contains(n);
    }

    public boolean containsArc(Arc a){
        return arcs.contains(a);
    }

    public Node getNode(NodeValueType val){
        return nodeByValue.get(val);
    }

    public Arc getArc(ArcValueType val){
        return arcByValue.get(val);
    }

    /**
     * Read-only views that still reflect later additions and removals.
     */
    public List<Arc> getArcs(){
        return Collections.unmodifiableList(arcs);
    }

    public List<Node> getNodes(){
        return Collections.unmodifiableList(nodes);
    }

    /**
     * An inner class bound to its graph, which supplies the node's id from that graph's counter.
     */
    public class Node implements Serializable{
        protected final int id;
        protected final NodeValueType value;
        protected final List<Arc> arcsIn;
        protected final List<Arc> arcsOut;
        private static final long serialVersionUID = 1L;

        private Node(){this(null);}

        private Node(NodeValueType val){
            id=nodeCounter++;
            arcsIn=new ArrayList<>();
            arcsOut=new ArrayList<>();
            value=val;
        }

        public NodeValueType getValue(){return value;}

        public List<Arc> getArcsIn(){return Collections.unmodifiableList(arcsIn);}

        /**
         * Returns the earliest-added incoming arc, or null when there is none.
         */
        public Arc getFirstArcIn(){return arcsIn.size()>0 ? arcsIn.get(0) : null;}

        public List<Arc> getArcsOut(){return Collections.unmodifiableList(arcsOut);}

        public Arc getFirstArcOut(){return arcsOut.size()>0 ? arcsOut.get(0) : null;}

        public int getId(){return id;}

        @Override
        public String toString(){
            return new StringBuilder().append("Node(").append(value).append(")").toString();
        }
    }

    /**
     * Ids are drawn from the owning graph's arc counter at construction.
     */
    public class Arc implements Serializable{
        protected final int id;
        protected final ArcValueType value;
        protected final Node source;
        protected final Node dest;
        private static final long serialVersionUID = 1L;

        private Arc(){this(null,null,null);}

        private Arc(ArcValueType val,Node src,Node dest){
            value=val;
            source=src;
            this.dest=dest;
            id=arcCounter++;
        }

        public ArcValueType getValue(){return value;}

        public Node getSource(){return source;}

        public Node getDest(){return dest;}

        public int getId(){return id;}

        @Override
        public String toString(){
            String str="";
            str+=new StringBuilder().append("Arc(").append(value).append("): ").toString();
            str+=new StringBuilder().append(source).append(" -> ").append(dest).toString();
            return str;
        }
    }
}
