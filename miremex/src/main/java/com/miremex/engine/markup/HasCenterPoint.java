package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;

/**
 * An interface implemented by the classes
 * that have the center point which can be queried.
 */
@MireMexInternalAPI
public interface HasCenterPoint {

	/**
	 * Returns the position of the center of this object.
	 *
	 * @param dest Position instance to store the center
	 * @return Position value for the center of this object
	 */
	Position getCenter(Position dest);
}
