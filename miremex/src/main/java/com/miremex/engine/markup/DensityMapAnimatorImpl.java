package com.miremex.engine.markup;

import com.miremex.engine.internal.presentation.PresentationUtils;

/**
 * Animates a density map: while the map is shown, each refresh has its cells sent again with the
 * colors of their current densities in the next frame.
 */
final class DensityMapAnimatorImpl implements DensityMapAnimator {

	private final DensityMap map;
	private boolean hidden;

	/**
	 * @param x      left of the grid
	 * @param y      top of the grid
	 * @param cellSide side of a cell, pixels
	 */
	DensityMapAnimatorImpl(DensityMap map, double x, double y, double cellSide, boolean hidden) {
		this.map = map;
		this.hidden = hidden;
	}

	@Override
	public void refresh() {
		if (!hidden) {
			map.setFlag(PresentationUtils.FLAG_COLORS);
		}
	}

	@Override
	public void show() {
		hidden = false;
		refresh();
	}

	@Override
	public void hide() {
		hidden = true;
	}
}
