/*
 * Draws a pedestrian as an oval whose size and fill come from its pedestrian extension, refreshed
 * on each dynamic update.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeOval;

import java.awt.Color;

/** The default look of a pedestrian: a circle of its diameter, in its color, at its position. */
class PlainPedPresentation extends ShapeOval {

	private static final long serialVersionUID = 1L;

	private final Agent ped;

	PlainPedPresentation(Agent ped) {
		this(ped, false);
	}

	/**
	 * SelectablePedPresentation passes true here; the one-argument constructor passes false.
	 */
	PlainPedPresentation(Agent ped, boolean interactive) {
		super(interactive, 0, 0, 0, Color.darkGray, Color.gray, 1, 1, 1, LineStyle.LINE_STYLE_SOLID);
		this.ped = ped;
	}

	Agent getPed() {
		return ped;
	}

	@Override
	public void updateDynamicProperties() {
		PedExtension ext = PedExtension.getPedExtension(ped);
		double radius = ext.getScaledRadius();
		// Both radii take the same scaled radius, so the oval stays a circle.
		setRadiusX(radius);
		setRadiusY(radius);
		Color color = ext.getColor();
		// A null color leaves the previous fill color in place.
		if (color != null)
			setFillColor(color);
	}
}
