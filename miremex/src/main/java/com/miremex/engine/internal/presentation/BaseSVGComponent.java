package com.miremex.engine.internal.presentation;

/**
 * The component of a shape that holds other shapes: an update runs through the children, and
 * the shape counts as seen when any child is.
 */
public abstract class BaseSVGComponent<T> extends AbstractSVGComponent<T> {

	protected BaseSVGComponent(T shape) {
		super(shape);
	}

	@Override
	protected boolean updateContext(SVGContext context) {
		return hasChildren() && updateChildren(context);
	}

	/** Whether the shape holds children now */
	public boolean hasChildren() {
		return true;
	}

	/** Whether the shape is drawn only through its children, having no content of its own */
	protected boolean delegatesToChildren() {
		return true;
	}

	/** Updates every child in the context, in the current {@link #mode}. */
	protected abstract boolean updateChildren(SVGContext context);

	@Override
	protected boolean hasOwnContent() {
		return !delegatesToChildren();
	}

	@Override
	public boolean isComposite() {
		return true;
	}
}
