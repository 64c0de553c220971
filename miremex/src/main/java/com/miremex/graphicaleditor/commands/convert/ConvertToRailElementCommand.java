/*
 * Rail variant of the network conversion: a BaseLine becomes a RailTrack through the inherited
 * createPath, and an Oval becomes a RailroadSwitch. Rectangles are not handled, because this
 * override does not call the parent's create.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.ui.ElementCreator;

public class ConvertToRailElementCommand extends ConvertToNetworkElementCommand {

	
	public ConvertToRailElementCommand(OMAbstractContainerElement container, OMAbstractModelElement elementToConvert) {
		super(container, elementToConvert);
	}
	
	@Override
	OMAbstractModelElement create(OMAbstractModelElement element) {
		OMAbstractModelElement target = null;
		if (element instanceof BaseLine) {
			target = createPath(RailTrack.class, element);
		} else if (element instanceof Oval) {
			// The switch takes no size from the oval; position and appearance come from the two
			// copy calls below.
			target = ElementCreator.create(RailroadSwitch.class, getContainer());
		}
		ConvertHelper.copyGraphicalProperties(element, target);
		ConvertHelper.copyAppearance(element, target);
		return target;
	}
}
