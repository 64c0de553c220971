package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.INavigationPoint;

/**
 * Base of the shape components: holds the shape and its state of the last update and frame.
 * Subclasses give the geometry through {@link #isInsideFrame}, {@link #isInside} or, for
 * groups, {@link #updateContext}.
 */
public abstract class AbstractSVGComponent<T> implements SVGComponent {

	protected final T shape;
	protected int mode = -1;
	private boolean changed;
	private boolean obscured;
	/** The frame of the last visibility check */
	protected FrameFlag frameFlag;
	private boolean visible = true;

	protected AbstractSVGComponent(T shape) {
		this.shape = shape;
	}

	public T getShape() {
		return shape;
	}

	@Override
	public boolean update(SVGContext context, int pass) {
		// The pass is set first: composite components hand it on to their children.
		mode = pass;
		changed = isActive() && !obscured && updateContext(context);
		obscured = false;
		return changed;
	}

	/**
	 * Tests the shape against the frame and the point of the context. A shape that is hit is
	 * recorded in the context; one that has no own content is never hit.
	 */
	protected boolean updateContext(SVGContext context) {
		if (context.getFrame() != null && usesOwnBounds() && !isInsideFrame(context.getFrame())) {
			return false;
		}
		HitPoint point = context.getLocalHitPoint();
		if (point != null && hasOwnContent() && isInteractive() && isInside(point)) {
			context.setHit(this);
		}
		return true;
	}

	/** Whether the shape is tested against the frame by its own bounds (not only through its children). */
	protected boolean usesOwnBounds() {
		return true;
	}

	/** Whether the shape may be seen in the bounds; true when the shape gives no bounds. */
	protected boolean isInsideFrame(CanvasBounds bounds) {
		return true;
	}

	/** Whether the point, in the coordinates of the shape's container, hits the shape. */
	protected boolean isInside(HitPoint point) {
		return false;
	}

	protected boolean hasOwnContent() {
		return true;
	}

	@Override
	public boolean isChanged(int pass) {
		return mode == pass && changed;
	}

	@Override
	public int getMode() {
		return mode;
	}

	@Override
	public void setMode(boolean changed, int mode) {
		this.changed = changed;
		this.mode = mode;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isInteractive() {
		return true;
	}

	@Override
	public boolean isActive() {
		return shape != null;
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

	@Override
	public boolean isComposite() {
		return false;
	}

	@Override
	public boolean isObscured(boolean siblingsOpaque, boolean siblingsVisible) {
		return siblingsOpaque && siblingsVisible;
	}

	@Override
	public void setObscured(boolean obscured, int pass) {
		this.obscured = obscured;
		setMode(false, pass);
	}

	@Override
	public boolean isEnabledForFrame(FrameFlag frameFlag) {
		return this.frameFlag != frameFlag || visible;
	}

	@Override
	public void setVisible(boolean visible, FrameFlag frameFlag) {
		this.visible = visible;
		this.frameFlag = frameFlag;
	}

	@Override
	public FrameFlag getFrameFlag() {
		return frameFlag;
	}

	@Override
	public boolean isVisibleIn(CanvasBounds canvasBounds, FrameFlag frameFlag) {
		if (this.frameFlag != frameFlag) {
			this.frameFlag = frameFlag;
			visible = computeVisibility(canvasBounds);
		}
		return visible;
	}

	/**
	 * Whether the shape may be seen in the canvas bounds of the view: it is visible, and it is 3D
	 * (seen from anywhere in the 3D view) or inside the frame.
	 */
	protected boolean computeVisibility(CanvasBounds canvasBounds) {
		return isVisible2() && (is3D() || isInsideFrame(canvasBounds));
	}

	/** Whether the shape is public: shown also where only public shapes are */
	public boolean isPublic2() {
		return true;
	}

	/** Whether the shape is visible */
	public boolean isVisible2() {
		return true;
	}

	protected boolean is3D() {
		return false;
	}

	@Override
	public boolean isVisibleAt(INavigationPoint navigationPoint, FrameFlag frameFlag) {
		// Without a navigation point, or where the user may zoom and pan, everything may be seen.
		if (navigationPoint == null || navigationPoint.isZoomAndPanningEnabled()) {
			return true;
		}
		return isVisibleIn(CanvasBounds.fromNavigationPoint(navigationPoint), frameFlag);
	}

	@Override
	public void checkVisibility(INavigationPoint navigationPoint, FrameFlag frameFlag) {
		isVisibleAt(navigationPoint, frameFlag);
	}
}
