package com.miremex.engine.internal.presentation;

/**
 * The component of a group of shapes drawn with the group's own transform.
 */
public abstract class GroupSVGComponent<T> extends BaseSVGComponent<T> {

	protected GroupSVGComponent(T shape) {
		super(shape);
	}

	/** Whether a change is sent as an overlay over the last frame: by default on any change. */
	public boolean shouldSendOverlay(boolean selfChanged, boolean childrenChanged) {
		return selfChanged || childrenChanged;
	}
}
