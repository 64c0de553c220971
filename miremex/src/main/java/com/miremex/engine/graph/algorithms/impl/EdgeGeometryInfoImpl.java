package com.miremex.engine.graph.algorithms.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.IEdgeGeometryInfo;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;

import java.io.Serializable;

/**
 * 
 * Base implementation of {@link IEdgeGeometryInfo}.
 * Suitable only for geometry graphs.
 * 
 */
public class EdgeGeometryInfoImpl implements IEdgeGeometryInfo, Serializable
{

	private static final long		serialVersionUID	= 1L;

	/** Edge of graph. */
	private transient Edge			edge;

	/** Source X coordinate. */
	private double					sourceX;

	/** Source Y coordinate. */
	private double					sourceY;

	/** Target X coordinate. */
	private double					targetX;

	/** Target Y coordinate. */
	private double					targetY;

	/** Edge length. */
	private double					length;

    /**
     * Default constructor.
     * @param edge Edge of graph.
     */
	public EdgeGeometryInfoImpl(Edge edge)
	{
		// Coordinates and length are computed once here, so later vertex moves are not reflected
		// until initialize() runs again.
		if (edge == null) throw new IllegalArgumentException("Argument 'edge' is null");

		this.edge = edge;

		// Runs before any subclass constructor body, so an override must not rely on subclass
		// fields. Both endpoints must already carry vertex geometry info.
		initialize();
	}

    /** {@inheritDoc} */
	@Override
	public Edge getEdge()
	{
		// The edge is transient and not restored on deserialization, so after that, or after
		// dispose(), this returns null while the coordinates and length stay set.
		return edge;
	}

    /** {@inheritDoc} */
	@Override
	public double getSourceX()
	{
		return sourceX;
	}

    /** {@inheritDoc} */
	@Override
	public double getSourceY()
	{
		return sourceY;
	}

    /** {@inheritDoc} */
	@Override
	public double getTargetX()
	{
		return targetX;
	}

    /** {@inheritDoc} */
	@Override
	public double getTargetY()
	{
		return targetY;
	}

    /** {@inheritDoc} */
	@Override
	public double getLength()
	{
		return length;
	}

	/**
	 * Internal initialization. Computing X, Y coordinates of source/target vertexes and length.
	 */
	protected void initialize()
	{
		final IVertexGeometryInfo sourceInfo = GeometryUtils.getGeometryInfo(edge.getSource());
		this.sourceX = sourceInfo.getX();
		this.sourceY = sourceInfo.getY();

		final IVertexGeometryInfo targetInfo = GeometryUtils.getGeometryInfo(edge.getTarget());
		this.targetX = targetInfo.getX();
		this.targetY = targetInfo.getY();

		// For example, source (0, 0) and target (3, 4) give a length of 5.
		this.length = Utilities.getDistance(sourceX, sourceY, targetX, targetY);
	}

    /** {@inheritDoc} */
	@Override
	public void dispose()
	{
		edge = null;
	}

}
