package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * Interface implemented by classes
 * having the associated level.
 */
public interface HasLevel extends Serializable {

	/**
	 * Returns the level associated with an object.
	 *
	 * @return The associated level
	 */
	public Level getLevel();
}
