package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.INavigationPoint;

/**
 * Components that keep no state of their own.
 */
public enum SVGComponentType implements SVGComponent {

	/**
	 * The group of a presentable's model element icons and inspection windows: it is drawn and
	 * updated in every frame and is never hit itself (its children are).
	 */
	MODEL_ELEMENTS;

	@Override
	public boolean update(SVGContext context, int pass) {
		return true;
	}

	@Override
	public boolean isChanged(int pass) {
		return true;
	}

	@Override
	public int getMode() {
		return -1;
	}

	@Override
	public void setMode(boolean changed, int mode) {
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public boolean isActive() {
		return true;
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
		return false;
	}

	@Override
	public void setObscured(boolean obscured, int pass) {
	}

	@Override
	public boolean isEnabledForFrame(FrameFlag frameFlag) {
		return true;
	}

	@Override
	public void setVisible(boolean visible, FrameFlag frameFlag) {
	}

	@Override
	public FrameFlag getFrameFlag() {
		return null;
	}

	@Override
	public boolean isVisibleIn(CanvasBounds canvasBounds, FrameFlag frameFlag) {
		return true;
	}

	@Override
	public boolean isVisibleAt(INavigationPoint navigationPoint, FrameFlag frameFlag) {
		return true;
	}

	@Override
	public void checkVisibility(INavigationPoint navigationPoint, FrameFlag frameFlag) {
	}
}
