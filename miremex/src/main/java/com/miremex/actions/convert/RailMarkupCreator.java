/*
 * Builds railway markup through the shared base routine with OMRailroadSwitch points, OMRailTrack
 * lines and OMRailyard as the aggregator, passing no polygon class.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;

public class RailMarkupCreator extends BaseMarkupCreator {

	@Override
	public CompoundCommand make() {
		return createCommandFor(OMRailroadSwitch.class, OMRailTrack.class, null, OMRailyard.class);
	}
}
