package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.SVGContext;
import com.miremex.engine.internal.presentation.SVGContextUtils;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;

import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.List;
import java.util.Random;

/**
 * Polyline or polygon shape defined by a sequence of points.
 */

public class ShapePolyLine extends ShapeMultiplePoints
{
	/**
	 * Declares the serialized form version; the geometry cache below is transient and is rebuilt
	 * on first use after deserialization.
	 */
	private static final long serialVersionUID = 8128094320579191353L;

	/**
	 * Transient cache of shape geometry
	 */
	private transient GeometryCache cache = null;

	/**
	 * Bounding rectangle, length and path of the shape.
	 * 
	 */
	class GeometryCache
	{
		/**
		 * The modification counter of the shape this cache was built for.
		 * 
		 */
		final long version;

		/**
		 * The bounding rectangle of the points in local coordinates.
		 * Assigned in {@link #getCache()} when shape geometry changes.
		 * {@link Line2D.Double} holds the (x1, y1) - (x2, y2) corners.
		 * 
		 */
		final Line2D.Double bounds;

		/**
		 * The extent of the rotated and scaled points. Computed lazily in
		 * {@link #computeExtent()}; {@link Line2D.Double} holds the
		 * (x1, y1) - (x2, y2) corners.
		 * 
		 */
		private Line2D.Double extent = null;

		/**
		 * The length of the polyline.
		 * Assigned in {@link #getCache()} when shape geometry changes.
		 * 
		 */
		final double length;

		/**
		 * The path through the points, used for hit testing.
		 * Assigned in {@link #getCache()} when shape geometry changes.
		 * 
		 */
		final GeneralPath path;

		/**
		 * If all points of the shape lie on one line.
		 */
		boolean collinear;

		/**
		 * Private constructor of the cache object.
		 * 
		 */
		private GeometryCache(
				long version,
				Line2D.Double bounds,
				double length,
				GeneralPath path,
				boolean collinear
		)
		{
			this.version = version;
			this.bounds = bounds;
			this.length = length;
			this.path = path;
			this.collinear = collinear;
		}

		/**
		 * Calculates extent of the shape.
		 * 
		 */
		Line2D.Double computeExtent()
		{
			// The extent is built at most once per cache object. The rotation and scale setters
			// reset it to null, and a change of modCount replaces the whole cache, so a stale
			// extent is never returned.
			Line2D.Double extent = this.extent;
			if (extent == null)
			{
				extent = new Line2D.Double();
				if (pointCount > 0)
				{
					// Starting from the infinities lets the first transformed point set all four
					// bounds.
					extent.x1 = extent.y1 = Double.POSITIVE_INFINITY;
					extent.x2 = extent.y2 = Double.NEGATIVE_INFINITY;
					double cosa = Math.cos(rotation);
					double sina = Math.sin(rotation);
					Point p = new Point();
					for (int i = 0; i < pointCount; i++)
					{
						p.x = xs[i];
						p.y = ys[i];
						// Points are rotated and scaled about the local origin (0, 0); getXMin and
						// the related getters add posX or posY afterwards.
						PresentationUtils.transformPointRotated(p, 0, 0, cosa, sina, scaleX, scaleY);
						if (p.x < extent.x1) extent.x1 = p.x;
						if (p.x > extent.x2) extent.x2 = p.x;
						if (p.y < extent.y1) extent.y1 = p.y;
						if (p.y > extent.y2) extent.y2 = p.y;
					}
				}
				else
				{
					// NaN marks an empty shape
					extent.x1 = Double.NaN;
					extent.y1 = Double.NaN;
					extent.x2 = Double.NaN;
					extent.y2 = Double.NaN;
				}
				this.extent = extent;
			}
			return extent;
		}
	}

	public ShapePolyLine()
	{
	}

	/**
	 * Creates shape polyline.
	 * 
	 * @param interactive  <code>true</code> if user can interact with the
	 *                     shape, false otherwise
	 * @param posX         x-offset relative to X of the parent object
	 * @param posY         y-offset relative to Y of the parent object
	 * @param lineColor    the color of the line
	 * @param fillColor    the color of the polygon
	 * @param pointCount   the number of the corner points
	 * @param xs           array of the X coordinates of the ends of the polyline
	 * @param ys           array of the Y coordinates of the ends of the polyline
	 * @param closed       <code>true</code> for closed polygon, <code>false</code>
	 *                     for open polyline
	 * @param lineWidth    width of the line
	 * @param lineStyle    style of the line
	 */
	public ShapePolyLine(boolean interactive, double posX, double posY, Paint lineColor, Paint fillColor, int pointCount,
						 double[] xs, double[] ys, boolean closed, double lineWidth, LineStyle lineStyle)
	{
		// Uses the default 2D draw mode with posZ and zHeight of 0, and builds zs from xs and ys
		// with newDoubleArray.
		this(defaultDrawMode2D, interactive, posX, posY, 0, lineColor, fillColor,
				pointCount, xs, ys, newDoubleArray(xs, ys), closed, 0, lineWidth, lineStyle);
	}

	/**
	 * Creates shape polyline.
	 *
	 * @param mode         draw mode
	 * @param interactive  <code>true</code> if user can interact with the
	 *                     shape, false otherwise
	 * @param posX         x-offset relative to X of the parent object
	 * @param posY         y-offset relative to Y of the parent object
	 * @param posZ         z-offset relative to Z of the parent object
	 * @param lineColor    the color of the line
	 * @param fillColor    the color of the polygon
	 * @param pointCount   the number of the corner points
	 * @param xs           array of the X coordinates of the ends of the polyline
	 * @param ys           array of the Y coordinates of the ends of the polyline
	 * @param zs           array of the Z coordinates of the ends of the polyline
	 * @param closed       <code>true</code> for closed polygon, <code>false</code>
	 *                     for open polyline
	 * @param zHeight      height of the line
	 * @param lineWidth    width of the line
	 * @param lineStyle    style of the line
	 */
	public ShapePolyLine(
			ShapeDrawMode mode,
			boolean interactive,
			double posX,
			double posY,
			double posZ,
			Paint lineColor,
			Paint fillColor,
			int pointCount,
			double[] xs,
			double[] ys,
			double[] zs,
			boolean closed,
			double zHeight,
			double lineWidth,
			LineStyle lineStyle
	)
	{
		super();
		setDrawMode(mode);
		this.interactive = interactive;
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		// The arrays are kept by reference. xs, ys and zs must each hold at least pointCount
		// entries, because segmentLength also reads zs. Only the first pointCount entries are ever
		// read.
		this.pointCount = pointCount;
		this.xs = xs;
		this.ys = ys;
		this.zs = zs;
		this.closed = closed;
		this.zHeight = zHeight;
		this.lineWidth = (float) lineWidth;
		this.lineStyle = lineStyle;
	}

	/**
	 * Checks whether the point (x,y) lies inside this polygon.
	 * The result is true if the point lies inside the polygon,
	 * false otherwise.
	 *
	 * @param x is the X coordinate of the point
	 * @param y is the Y coordinate of the point
	 * @return boolean value, true if the point lies inside the polygon, false otherwise
	 */
	@Override
	public boolean contains(double x, double y)
	{
		// Undoes position, rotation and scale, then tests against the cached path in local
		// coordinates.
		double localX = PresentationUtils.computeLocalX(x, y, posX, posY, rotation, scaleX);
		double localY = PresentationUtils.computeLocalY(x, y, posX, posY, rotation, scaleY);
		return getCache().path.contains(localX, localY);
	}

	/**
	 * Returns a random point in the internal region of this polygon.
	 */
	@Override
	public Point randomPointInside()
	{
		return super.randomPointInside();
	}

	/**
	 * Returns a random point in the internal region of this polygon using a
	 * custom <code>java.util.Random</code> generator.
	 *
	 * @param generator a random.Random generator
	 */
	@Override
	public Point randomPointInside(Random generator)
	{
		// Rejection sampling: draw uniformly in the local bounds until the point falls inside the
		// path, then convert the result to parent coordinates.
		double x = 0, y = 0;
		GeometryCache cache = getCache();
		// The collinear flag is stored in the cache, so once it is set, later calls skip sampling
		// until the geometry changes. An empty shape's cache starts with the flag set to true.
		if(!cache.collinear)
		{
			int i = 0;
			sampling:
			do
			{
				x = Utilities.uniform(cache.bounds.x1, cache.bounds.x2, generator);
				y = Utilities.uniform(cache.bounds.y1, cache.bounds.y2, generator);

				// After 1000 samples, check whether all points lie on one line;
				// if they do not, keep sampling until a point inside is found.
				if (++i == 1000)
				{
					// With one or two points no third point can leave the line, so such shapes are
					// always marked collinear here.
					if (pointCount > 2)
					{
						for (int j = 2; j < pointCount; j++)
						{
							// Continuing the labeled do-while still evaluates its while test on
							// the current sample. i is never reset, so this check runs only once,
							// at the 1000th sample; after that the loop runs until it gets a hit.
							if (!Utilities.isPointOnTheSameLine(xs[0], ys[0], xs[1], ys[1], xs[j], ys[j]))
							{
								continue sampling;
							}
						}
					}
					// All points lie on one line
					cache.collinear = true;
					// Leaves the loop and discards the last sample; the collinear branch below
					// assigns x and y again.
					break;
				}
			}
			while (!cache.path.contains(x, y));
		}

		if(cache.collinear)
		{
			// Creating points on the collinear polyline
			if(pointCount >= 2)
			{
				// x is drawn across the bounds and y is taken from the line through the first
				// point and the point farthest from it in x, so descending lines work too.
				if(cache.bounds.x1 != cache.bounds.x2)
				{
					x = Utilities.uniform(cache.bounds.x1, cache.bounds.x2, generator);
					int k = 0;
					for (int j = 1; j < pointCount; j++)
						if (Math.abs(xs[j] - xs[0]) > Math.abs(xs[k] - xs[0]))
							k = j;
					y = ys[0] + (x - xs[0]) * (ys[k] - ys[0]) / (xs[k] - xs[0]);
				}
				else if(cache.bounds.y1 != cache.bounds.y2)
				{
					y = Utilities.uniform(cache.bounds.y1, cache.bounds.y2, generator);
					// Here x1 equals x2, so the interpolation term is zero and x stays at
					// bounds.x1.
					x = cache.bounds.x1 + (y - cache.bounds.y1) * (cache.bounds.x2 - cache.bounds.x1) / (cache.bounds.y2 - cache.bounds.y1);
				}
				else
				{
					// All points coincide.
					x = cache.bounds.x1;
					y = cache.bounds.y1;
				}
			}
			else if(pointCount == 1)
			{
				// A single point has a path with no area, so it gets here only after 1000 rejected
				// samples on the first call.
				x = xs[0];
				y = ys[0];
			}
			else if(pointCount == 0)
			{
				// An empty shape returns null. Its cache already has collinear set to true, so no
				// sampling was done.
				return null;
			}
		}

		// z is taken from posZ, not from zs.
		Point p = new Point(x, y, posZ);
		PresentationUtils.transformPoint(p, posX, posY, rotation, scaleX, scaleY);
		return p;
	}

	@Override
	public void setRotation(double rotation)
	{
		// The comparison runs before super.setRotation, while this.rotation still holds the old
		// value. Only the extent depends on rotation and scale; bounds, length and path are kept
		// in unrotated local coordinates.
		if(cache != null)
			if(rotation != this.rotation)
				cache.extent = null;

		super.setRotation(rotation);
	}

	@Override
	public void setScaleX(double scaleX)
	{
		if(cache != null)
			if(this.scaleX != scaleX)
				cache.extent = null;

		super.setScaleX(scaleX);
	}

	@Override
	public void setScaleY(double scaleY)
	{
		if(cache != null)
			if(this.scaleY != scaleY)
				cache.extent = null;

		super.setScaleY(scaleY);
	}

	@Override
	public void setScale(double scale)
	{
		// A single scale replaces both scaleX and scaleY, so a change in either one invalidates
		// the extent.
		if(cache != null)
			if(this.scaleX != scale || this.scaleY != scale)
				cache.extent = null;

		super.setScale(scale);
	}

	@Override
	public void setScale(double scaleX, double scaleY)
	{
		if(cache != null)
			if(this.scaleX != scaleX || this.scaleY != scaleY)
				cache.extent = null;

		super.setScale(scaleX, scaleY);
	}

	/**
	 * Returns the geometry cache, rebuilding it from the points
	 * when the shape has changed since it was built.
	 *
	 */
	GeometryCache getCache()
	{
		// Everything except the extent is rebuilt in one pass over the points whenever modCount
		// differs from the cache version.
		GeometryCache cache = this.cache;
		if (cache == null || cache.version != modCount)
		{
			GeneralPath path = new GeneralPath();
			double length = 0;
			if (pointCount > 0)
			{
				path.moveTo(xs[0], ys[0]);
				double xmin = xs[0];
				double xmax = xs[0];
				double ymin = ys[0];
				double ymax = ys[0];
				for (int i = 1; i < pointCount; i++)
				{
					double x = xs[i];
					double y = ys[i];
					path.lineTo(x, y);
					// The length sums 3D distances that include zs. For example, (0,0,0) to
					// (3,4,0) adds 5.
					length += segmentLength(i - 1, i);
					if (x < xmin) xmin = x;
					if (x > xmax) xmax = x;
					if (y < ymin) ymin = y;
					if (y > ymax) ymax = y;
				}
				if (closed)
				{
					// The closing segment counts only for a closed shape. A unit square is 4 when
					// closed and 3 when open.
					length += segmentLength(pointCount - 1, 0);
				}
				// The path is always closed, so contains and randomPointInside use the enclosed
				// area even when the shape is an open polyline.
				path.closePath();

				// collinear starts false; randomPointInside sets it once it detects that all
				// points are on one line.
				cache = new GeometryCache(
						modCount,
						new Line2D.Double(xmin, ymin, xmax, ymax),
						length,
						path,
						false
				);
			}
			else
			{
				// An empty shape has a null bounds and a null path. collinear is true so that
				// randomPointInside returns before reading either of them.
				cache = new GeometryCache(
						modCount,
						null,
						0,
						null,
						true
				);
			}
			this.cache = cache;
		}
		return cache;
	}

	/**
	 * Returns the length of the segment between the two points.
	 *
	 * @return the length of the segment
	 */
	double segmentLength(int i, int j)
	{
		return Utilities.getDistance(xs[i], ys[i], zs[i], xs[j], ys[j], zs[j]);
	}

	/**
	 * Returns minimum X coordinate of the polyline.
	 *
	 * @return <code>double</code> minimum X coordinate
	 */
	public double getXMin()
	{
		// Uses the rotated and scaled extent offset by posX. For an empty shape this gives NaN.
		return posX + getCache().computeExtent().x1;
	}

	/**
	 * Returns maximum X coordinate of the polyline.
	 *
	 * @return <code>double</code> maximum X coordinate
	 */
	public double getXMax()
	{
		return posX + getCache().computeExtent().x2;
	}

	/**
	 * Returns minimum Y coordinate of the polyline.
	 *
	 * @return <code>double</code> minimum Y coordinate
	 */
	public double getYMin()
	{
		return posY + getCache().computeExtent().y1;
	}

	/**
	 * Returns maximum Y coordinate of the polyline.
	 *
	 * @return <code>double</code> maximum Y coordinate
	 */
	public double getYMax()
	{
		return posY + getCache().computeExtent().y2;
	}

	/**
	 * Returns the length of the polyline
	 *
	 * @return the polyline's length
	 */
	public double length()
	{
		// Computed from the raw coordinates; scaleX and scaleY are not applied.
		return getCache().length;
	}

	/**
	 * Clone shape to new instance
	 *
	 * @return the copy of the shape
	 */
	@Override
	public ShapePolyLine clone()
	{
		ShapePolyLine clone = (ShapePolyLine) super.clone();
		return clone;
	}

	@Override
	protected Shape cloneForGroup(ShapeGroup group)
	{
		// The cache is an inner object of the original and reads its rotation and scale.
		ShapePolyLine clone = (ShapePolyLine) super.cloneForGroup(group);
		clone.cache = null;
		return clone;
	}

	/**
	 * Gets the position on the shape line.
	 * <p>
	 * Example of usage: <br>
	 * <pre><code>
	 * Position pos = getPosition(0, 3, null); // the first segment
	 * </code></pre>
	 *
	 * @param index          the index of the part of this shape line. From {@code 0} to {@code numberOfParts - 1}
	 * @param numberOfParts  the number of parts for this shape line
	 * @param dst            the destination to put the results to. If {@code null} - new object will be created
	 *
	 * @return the position object with x, y, z set
	 */
	public Position getPosition(int index, int numberOfParts, Position dst)
	{
		double dist2seg = 0;
		// The ends of the parts are evenly spaced along the line. With length 10 and 3 parts,
		// indexes 0, 1 and 2 map to 0, 5 and 10. An out-of-range index, or 1 part or fewer, gives
		// the start of the line.
		if(index >= 0 && numberOfParts > 1 && index < numberOfParts)
			dist2seg = index * length() / (numberOfParts - 1);

		return ExceptionFactory.getPositionOnShape(this, dist2seg, dst);
	}

	/**
	 * Gets the position on the shape line.
	 *
	 * @param abs       the value, clamped to the range from 0 to {@code eds}, that maps to the distance along the line
	 * @param eds       the value that corresponds to the end of the line; if not positive, the start of the line is used
	 * @param relative  not used
	 * @param dst       the destination to put the results to. If {@code null} - new object will be created
	 *
	 * @return the position object with x, y, z set
	 */
	public Position getPosition(double abs, double eds, boolean relative, Position dst)
	{
		if (eds > 0)
		{
			if (abs >= 0)
			{
				if(abs > eds)
					abs = eds;
			}
			else
			{
				abs = 0;
			}

			// abs is clamped to 0..eds and then scaled to a distance. eds 4, abs 1 and length 10
			// give 2.5. A NaN abs fails the >= 0 test and becomes 0.
			abs = abs * length() / eds;
		}
		else
			abs = 0;

		return ExceptionFactory.getPositionOnShape(this, abs, dst);
	}

	@Override
	protected String getSvgTagName()
	{
		return isClosed() ? "polygon" : "polyline";
	}

	@Override
	public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean separatePositionAndScale)
	{
		super.postSVGShapeSpecificAttributes(names, values, separatePositionAndScale);

		StringBuilder pts2d = new StringBuilder("");
		for(int i = 0; i < pointCount; i++)
		{
			// Each point is written as "x,y " with a trailing space. The z values go in a separate
			// attribute in the same order, so the two lists pair up by index.
			pts2d.append(SVGUtils.svgNumberFormat(getPointDx(i))).append(",").append(SVGUtils.svgNumberFormat(getPointDy(i))).append(" ");
		}
		PresentationUtils.addAttribute(names, values, "points", pts2d.toString());

		StringBuilder zs2d = new StringBuilder("");
		for(int i = 0; i < pointCount; i++)
		{
			zs2d.append(SVGUtils.svgNumberFormat(getPointDz(i))).append(" ");
		}
		PresentationUtils.addAttribute(names, values, "3d-points-z", zs2d.toString());
	}

	@Override
	@MireMexInternalAPI
	public SVGComponent getSVGComponent()
	{
		// Created lazily. The field is transient, so the component is created again after
		// deserialization or after resetSVGComponent.
		if(svgComponent == null)
		{
			svgComponent = new PolyLineSVGComponent(this);
		}
		return svgComponent;
	}

	@Override
	public void resetSVGComponent()
	{
		svgComponent = null;
	}

	private transient PolyLineSVGComponent svgComponent;

	private static class PolyLineSVGComponent extends ShapeSVGComponent<ShapePolyLine>
	{
		public PolyLineSVGComponent(ShapePolyLine s)
		{
			super(s);
		}

		@Override
		protected boolean updateContext(SVGContext container)
		{
			return SVGContextUtils.addPoints(container, shape.getX(), shape.getY(), shape.xs, shape.ys,
					shape.getRotation(), shape.getScaleX(), shape.getScaleY());
		}
	}
}
