/*
 * Ways a wall's area can be filled: none, solid or hatching.
 */
package com.miremex.engine.markup;

public enum WallFillingType { 

	WALL_FILL_NONE,
	WALL_FILL_SOLID,
	WALL_FILL_HATCHING
}
