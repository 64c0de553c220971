package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

/**
 * An interface implemented by the classes
 * having a bounding rectangle.
 */
@MireMexInternalAPI
public interface HasBoundingRectangle {

	/**
	 * Returns the rectangle containing current object.
	 *
	 * @return the bounding rectangle
	 */
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle();
}
