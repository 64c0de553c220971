package com.miremex.engine.graph.algorithms.impl;

import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;

import java.io.Serializable;

/**
 * 
 * General implementation of {@link IVertexGeometryInfo}.
 * 
 */
public class VertexGeometryInfoImpl implements IVertexGeometryInfo, Serializable
{

	private static final long	serialVersionUID	= 1L;

	/** Vertex of graph. */
	private transient Vertex	vertex;

    /** X coordinate. */
	private double				x;

    /** Y coordinate. */
	private double				y;

    /**
     * Default constructor.
     * @param vertex Vertex of source graph.
     * @param x X coordinate.
     * @param y Y coordinate.
     */
	public VertexGeometryInfoImpl(Vertex vertex, double x, double y)
	{
		if (vertex == null) throw new IllegalArgumentException("Argument 'vertex' is null");

		this.vertex = vertex;
		this.x = x;
		this.y = y;
	}

    /** {@inheritDoc} */
	@Override
	public Vertex getVertex()
	{
		return vertex;
	}

    /** {@inheritDoc} */
	@Override
	public double getX()
	{
		return x;
	}

    /** {@inheritDoc} */
	@Override
	public double getY()
	{
		return y;
	}

    /** {@inheritDoc} */
	@Override
	public void dispose()
	{
		// Only the vertex link is dropped; the coordinates stay readable.
		vertex = null;
	}

}
