package com.miremex.engine.internal.presentation;

/**
 * The component of a single shape: its hit test and frame test come from the shape's geometry.
 */
public abstract class ShapeSVGComponent<T> extends AbstractSVGComponent<T> {

	protected ShapeSVGComponent(T shape) {
		super(shape);
	}
}
