package com.miremex.engine.internal;

import com.miremex.engine.internal.presentation.SVGComponent;

/**
 * A shape that keeps its animation component, made on first use and dropped when the shape's
 * frame state is reset.
 */
public interface SVGComponentHolder {

	SVGComponent getSVGComponent();

	void resetSVGComponent();
}
