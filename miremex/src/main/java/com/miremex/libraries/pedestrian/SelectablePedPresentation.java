package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

/** The default look of a pedestrian that is selected by a click on it. */
final class SelectablePedPresentation extends PlainPedPresentation {

	private static final long serialVersionUID = 1L;

	SelectablePedPresentation(Agent ped) {
		super(ped, true);
	}

	@Override
	public boolean onClick(double x, double y) {
		return PedExtension.getPedExtension(getPed()).onClick();
	}
}
