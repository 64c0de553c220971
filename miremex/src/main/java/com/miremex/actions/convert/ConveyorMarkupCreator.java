/*
 * Builds conveyor markup through the shared base routine, using ConveyorSpur for points,
 * OMConveyor for lines and OMConveyorNetwork as the aggregator, with no polygon class passed.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;

public class ConveyorMarkupCreator extends BaseMarkupCreator {

	@Override
	public CompoundCommand make() {
		return createCommandFor(ConveyorSpur.class, OMConveyor.class, null, OMConveyorNetwork.class);
	}

}
