package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.INavigationPoint;

/**
 * Decides whether a model element is visible in the current frame; the answer is cached for
 * the frame (the handler) that last set it.
 */
public interface VisibilityFilter {

	/** A filter that shows the element in every frame */
	VisibilityFilter ALWAYS_VISIBLE = new VisibilityFilter() {
		@Override
		public boolean isVisible(INavigationPoint point, FrameFlag handler) {
			return true;
		}

		@Override
		public boolean isVisible(CanvasBounds bounds, FrameFlag handler) {
			return true;
		}

		@Override
		public void setVisible(boolean visible, FrameFlag handler) {
		}

		@Override
		public boolean isVisibleFor(FrameFlag handler) {
			return true;
		}

		@Override
		public boolean isPublic() {
			return true;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public FrameFlag getLastHandler() {
			return null;
		}
	};

	boolean isVisible(INavigationPoint point, FrameFlag handler);

	boolean isVisible(CanvasBounds bounds, FrameFlag handler);

	void setVisible(boolean visible, FrameFlag handler);

	boolean isVisibleFor(FrameFlag handler);

	boolean isPublic();

	boolean isEnabled();

	FrameFlag getLastHandler();
}
