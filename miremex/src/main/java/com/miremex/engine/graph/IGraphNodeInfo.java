/*
 * Info attached to a node, disposed when its node is disposed.
 */
package com.miremex.engine.graph;

public interface IGraphNodeInfo {
    void dispose();
}
