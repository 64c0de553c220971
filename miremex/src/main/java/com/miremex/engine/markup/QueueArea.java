package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.markup.descriptors.IAreaNodeDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;

/**
 * Queue area is a {@link PolygonalNode polygonal area} that collects pedestrians waiting for services provided by the
 * {@link ServiceWArea "Wait for service area"} that contains the queue area. The pedestrians waiting in the queue
 * area can be obtained with {@link #getPeds()}.
 */
public class QueueArea<T extends Agent> extends PolygonalNode<T> implements QueueUnit {
	/**
	 * Pedestrian list and queue size are not kept here; both are asked of the service area that
	 * holds this queue area.
	 */
	private static final long serialVersionUID = 2996535320653099260L;

	/**
	 * Transient; set by the containing service area through setServiceArea. getPeds and size
	 * dereference it, so it must be set before either is called.
	 */
	private transient ServiceWArea serviceArea;

	/**
	 * Default constructor
	 */
	public QueueArea() {
	}

	/**
	 * Creates a queue area with the specified owner
	 * @param owner the owner agent
	 */
	public QueueArea(Agent owner) {
		// The geometry is left to the other setters or constructors.
		super(owner);
	}


	/**
	 * @param owner owner agent
	 * @param drawMode draw mode
	 * @param visibility visibility of the element
	 * @param descriptor the element descriptor
	 * @param originX origin x
	 * @param originY origin y
	 * @param z the z-coordinate of the element
	 * @param outlineXs node's outline xs
	 * @param outlineYs node's outline ys
	 * @param fill fill color
	 * @param stroke stroke color
	 * @param strokeWidth stroke's brush width
	 * @param dashArray dashing
	 * @param positionChoiceMode position choice mode
	 * @param pathEnds connected path
	 * @param attractors pedestrian attractor
	 */
	@MireMexInternalCodegenAPI
	public QueueArea(Agent owner, ShapeDrawMode drawMode, boolean visibility, IAreaNodeDescriptor<T> descriptor, double originX, double originY, double z,
					 double[] outlineXs, double[] outlineYs, Paint fill, Paint stroke, double strokeWidth,
					 LineStyle dashArray, PositionChoiceMode positionChoiceMode,
					 PathEnd<Path>[] pathEnds, Attractor... attractors) {
		// Forwards everything to PolygonalNode unchanged, without a slope.
		super(owner, drawMode, visibility, descriptor, originX, originY, z, outlineXs, outlineYs,
				fill, stroke, strokeWidth, dashArray, positionChoiceMode,
				pathEnds, attractors);
	}

	/**
	 * @param owner owner agent
	 * @param drawMode draw mode
	 * @param visibility visibility of the element
	 * @param descriptor the element descriptor
	 * @param originX origin x
	 * @param originY origin y
	 * @param originZ origin z
	 * @param outlineXs node's outline xs
	 * @param outlineYs node's outline ys
	 * @param slope slope
	 * @param fill fill color
	 * @param stroke stroke color
	 * @param strokeWidth stroke's brush width
	 * @param dashArray dashing
	 * @param positionChoiceMode position choice mode
	 * @param pathEnds connected path
	 * @param attractors pedestrian attractor
	 */
	@MireMexInternalCodegenAPI
	public QueueArea(Agent owner, ShapeDrawMode drawMode, boolean visibility, IAreaNodeDescriptor<T> descriptor, double originX, double originY, double originZ,
					 double[] outlineXs, double[] outlineYs, Slope slope, Paint fill, Paint stroke, double strokeWidth,
					 LineStyle dashArray, PositionChoiceMode positionChoiceMode,
					 PathEnd<Path>[] pathEnds, Attractor... attractors) {
		// Same as the constructor above, with a slope.
		super(owner, drawMode, visibility, descriptor, originX, originY, originZ, outlineXs, outlineYs, slope,
				fill, stroke, strokeWidth, dashArray, positionChoiceMode,
				pathEnds, attractors);
	}

	/**
	 * @deprecated use {@link QueueArea#QueueArea(Agent, ShapeDrawMode, boolean, IAreaNodeDescriptor, double, double, double, double[], double[], Slope, Paint, Paint, double, LineStyle, PositionChoiceMode, PathEnd[], Attractor[])}.
	 */
	@Deprecated
	public QueueArea(Agent owner, ShapeDrawMode drawMode, boolean visibility, double slopeX, double slopeY, double slopeZ,
					 double[] outlineXs, double[] outlineYs, Slope slope, Paint fill, Paint stroke, double strokeWidth,
					 LineStyle dashArray, PositionChoiceMode positionChoiceMode, PathEnd<Path>[] pathEnds, Attractor... attractors) {
		// Positional form without a descriptor; arguments pass to PolygonalNode in the same order.
		super(owner, drawMode, visibility, slopeX, slopeY, slopeZ,
				outlineXs, outlineYs, slope, fill, stroke, strokeWidth, dashArray, positionChoiceMode, pathEnds, attractors);
	}

	/**
	 * @deprecated use {@link QueueArea#QueueArea(Agent, ShapeDrawMode, boolean, IAreaNodeDescriptor, double, double, double, double[], double[], Slope, Paint, Paint, double, LineStyle, PositionChoiceMode, PathEnd[], Attractor[])}.
	 */
	@Deprecated
	public QueueArea(Agent owner, ShapeDrawMode drawMode, boolean visibility, double slopeX, double slopeY, double slopeZ,
					 double[] outlineXs, double[] outlineYs, Paint fill, Paint stroke, double strokeWidth,
					 LineStyle dashArray, PositionChoiceMode positionChoiceMode, PathEnd<Path>[] pathEnds, Attractor... attractors) {
		// Forwards a null slope.
		super(owner, drawMode, visibility, slopeX, slopeY, slopeZ,
				outlineXs, outlineYs, null, fill, stroke, strokeWidth, dashArray,
				positionChoiceMode, pathEnds, attractors);
	}
	/**
	 * @deprecated use {@link QueueArea#QueueArea(Agent, ShapeDrawMode, boolean, IAreaNodeDescriptor, double, double, double, double[], double[], Slope, Paint, Paint, double, LineStyle, PositionChoiceMode, PathEnd[], Attractor[])}.
	 */
	@Deprecated
	public QueueArea(Agent owner, ShapeDrawMode drawMode, boolean visibility, double slopeX, double slopeY, double slopeZ,
					 double[] outlineXs, double[] outlineYs, Slope slope, Paint fill, Paint stroke, double strokeWidth,
					 LineStyle dashArray, PositionChoiceMode positionChoiceMode, Attractor... attractors) {
		// Variant without path ends; the super overload chosen takes the attractors directly.
		super(owner, drawMode, visibility, slopeX, slopeY, slopeZ, outlineXs, outlineYs, slope, fill, stroke,
				strokeWidth, dashArray, positionChoiceMode, attractors);
	}

	/**
	 * @deprecated use {@link QueueArea#QueueArea(Agent, ShapeDrawMode, boolean, IAreaNodeDescriptor, double, double, double, double[], double[], Slope, Paint, Paint, double, LineStyle, PositionChoiceMode, PathEnd[], Attractor[])}.
	 */
	@Deprecated
	public QueueArea(Agent owner, ShapeDrawMode drawMode, boolean visibility, double slopeX, double slopeY, double slopeZ,
					 double[] outlineXs, double[] outlineYs, Paint fill, Paint stroke, double strokeWidth,
					 LineStyle dashArray, PositionChoiceMode positionChoiceMode, Attractor... attractors) {
		// Variant with neither slope nor path ends.
		super(owner, drawMode, visibility, slopeX, slopeY, slopeZ, outlineXs, outlineYs, fill, stroke,
				strokeWidth, dashArray, positionChoiceMode, attractors);
	}

	/**
	 * Package-private; the link is made by the service area, not by user code.
	 */
	void setServiceArea(ServiceWArea serviceArea) {
		this.serviceArea = serviceArea;
	}

	@Override
	public List<Agent> getPeds() {
		// Delegates with this area as the key, so the service area returns only the pedestrians
		// queued here.
		return serviceArea.getPeds(this);
	}

	@Override
	public int size() {
		return serviceArea.queueSize(this);
	}

	@Override
	@MireMexInternalAPI
	public boolean isCapacityLimited() {
		// A queue area is never capacity-limited; capacity() reports Integer.MAX_VALUE to match.
		return false;
	}

	@Override
	@MireMexInternalAPI
	public int capacity() {
		return Integer.MAX_VALUE;
	}
}
