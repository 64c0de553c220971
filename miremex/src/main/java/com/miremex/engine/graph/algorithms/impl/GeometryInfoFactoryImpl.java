/*
 * Creates geometry info objects for graph elements. A vertex gets fixed coordinates taken from the
 * "X" and "Y" entries of the parameter map. An edge gets an EdgeGeometryInfoImpl, which looks up
 * its end vertices' geometry through GeometryUtils and computes its length when it is constructed.
 */
package com.miremex.engine.graph.algorithms.impl;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.IEdgeGeometryInfo;
import com.miremex.engine.graph.algorithms.IGeometryInfoFactory;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;

import java.util.Map;

/**
 * 
 * Default implementation of {@link IGeometryInfoFactory}.
 * 
 */
public class GeometryInfoFactoryImpl implements IGeometryInfoFactory
{

    /** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IVertexGeometryInfo> T createVertexInfo(Vertex vertex, Map<String, Object> params)
	{
		if (vertex == null) throw new IllegalArgumentException("Argument 'vertex' is null");
		if (params == null) throw new IllegalArgumentException("Argument 'params' is null");
		if (!params.containsKey("X")) throw new IllegalArgumentException("Argument 'params' not contains 'X' property");
		if (!params.containsKey("Y")) throw new IllegalArgumentException("Argument 'params' not contains 'Y' property");

		// Both values must be Double: an Integer or any other type throws ClassCastException here,
		// and a key mapped to null passes the containsKey checks but throws NullPointerException
		// when it is unboxed for the constructor.
		final Double x = (Double)params.get("X");
		final Double y = (Double)params.get("Y");

		return (T)new VertexGeometryInfoImpl(vertex, x, y);
	}

    /** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IEdgeGeometryInfo> T createEdgeInfo(Edge edge, Map<String, Object> params)
	{
		if (edge == null) throw new IllegalArgumentException("Argument 'edge' is null");

		return (T)new EdgeGeometryInfoImpl(edge);
	}

}
