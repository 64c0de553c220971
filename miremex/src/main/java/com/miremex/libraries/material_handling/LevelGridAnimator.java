package com.miremex.libraries.material_handling;

import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.core.SpaceGridAnimator;

/**
 * Draws the cells of a level's grid into the shape group of the level's space.
 */
class LevelGridAnimator extends SpaceGridAnimator {

	private static final long serialVersionUID = 1L;

	LevelGridAnimator(LevelGrid grid) {
		super(grid);
		setShapeGroup(AnimatorShapeGroups.getShapeGroup(grid.getLevel().getSpace()));
	}
}
