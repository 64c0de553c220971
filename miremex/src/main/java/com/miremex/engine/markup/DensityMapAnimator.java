package com.miremex.engine.markup;

/**
 * Draws the cells of a density map
 */
interface DensityMapAnimator {

	/** Draws the cells again, with the current colors */
	void refresh();

	void show();

	void hide();
}
