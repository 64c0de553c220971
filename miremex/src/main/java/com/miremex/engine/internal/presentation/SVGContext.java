package com.miremex.engine.internal.presentation;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The state handed down the shape tree while the animation components update: the transform of
 * the enclosing groups, the canvas bounds of the frame (null for the whole canvas) and an optional
 * point under test, with the topmost component found at that point.
 */
public class SVGContext {

	private final SVGContext parent;
	private final AffineTransform transform;
	private final CanvasBounds frame;
	private final HitPoint hitPoint;
	private volatile SVGComponent hit;

	public SVGContext(CanvasBounds frame, HitPoint hitPoint) {
		this(null, new AffineTransform(), frame, hitPoint);
	}

	private SVGContext(SVGContext parent, AffineTransform transform, CanvasBounds frame, HitPoint hitPoint) {
		this.parent = parent;
		this.transform = transform;
		this.frame = frame;
		this.hitPoint = hitPoint;
	}

	/** A context for the children of a group: it starts with this context's transform. */
	public SVGContext createChild() {
		return new SVGContext(this, new AffineTransform(transform), frame, hitPoint);
	}

	public AffineTransform getTransform() {
		return transform;
	}

	public CanvasBounds getFrame() {
		return frame;
	}

	public HitPoint getHitPoint() {
		return hitPoint;
	}

	/** The point under test in the coordinates of this context, or null when nothing is tested. */
	public HitPoint getLocalHitPoint() {
		if (hitPoint == null) {
			return null;
		}
		try {
			Point2D p = transform.inverseTransform(new Point2D.Double(hitPoint.x, hitPoint.y), null);
			double scale = Math.sqrt(Math.abs(transform.getDeterminant()));
			return new HitPoint(p.getX(), p.getY(), scale == 0 ? hitPoint.tolerance : hitPoint.tolerance / scale);
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return null;
		}
	}

	/** Canvas bounding box of a rectangle given in the coordinates of this context. */
	public Rectangle2D toCanvas(Rectangle2D local) {
		return transform.createTransformedShape(local).getBounds2D();
	}

	/** Records the component hit at the point under test; later (upper) components replace earlier ones. */
	public void setHit(SVGComponent component) {
		hit = component;
		if (parent != null) {
			parent.setHit(component);
		}
	}

	public SVGComponent getHit() {
		return hit;
	}
}
