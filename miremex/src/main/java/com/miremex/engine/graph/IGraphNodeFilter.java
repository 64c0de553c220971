/*
 * Lets callers accept or reject vertices and edges separately.
 */
package com.miremex.engine.graph;

public interface IGraphNodeFilter {

    boolean accept(Vertex vertex);

    boolean accept(Edge edge);
}
