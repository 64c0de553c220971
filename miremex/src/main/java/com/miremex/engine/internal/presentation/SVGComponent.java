package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.INavigationPoint;

/**
 * The animation side of a shape: it keeps the shape's update pass, whether the shape changed in
 * it, whether it can be seen in the current frame, and tests a canvas point against the shape.
 */
public interface SVGComponent {

	/** The component of elements that manage no SVG state: always enabled, never changing. */
	SVGComponent EMPTY = new AbstractSVGComponent<Object>(null) {
	};

	/** Updates the component in the given pass; true when the shape is seen, or hit, in it. */
	boolean update(SVGContext context, int pass);

	/** Whether the last update, made in the given pass, found the shape seen. */
	boolean isChanged(int pass);

	int getMode();

	/** Records the pass of an update made elsewhere, e.g. on the original of a copied shape. */
	void setMode(boolean changed, int mode);

	boolean isEnabled();

	boolean isInteractive();

	boolean isActive();

	boolean isOpaque();

	boolean isComposite();

	/** Whether the shape is hidden under the opaque siblings updated before it. */
	boolean isObscured(boolean siblingsOpaque, boolean siblingsVisible);

	void setObscured(boolean obscured, int pass);

	/** False only when the visibility check of this frame found the shape outside the view. */
	boolean isEnabledForFrame(FrameFlag frameFlag);

	/** Sets the answer of the visibility check for the given frame. */
	void setVisible(boolean visible, FrameFlag frameFlag);

	/** The frame of the last visibility check, or null. */
	FrameFlag getFrameFlag();

	boolean isVisibleIn(CanvasBounds canvasBounds, FrameFlag frameFlag);

	boolean isVisibleAt(INavigationPoint navigationPoint, FrameFlag frameFlag);

	/** Computes, once per frame, whether the shape lies in the view of the navigation point. */
	void checkVisibility(INavigationPoint navigationPoint, FrameFlag frameFlag);
}
