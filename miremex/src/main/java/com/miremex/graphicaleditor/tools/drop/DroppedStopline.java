/*
 * Rail stopline drops at an offset on a rail track. The candidate targets are the container's rail
 * tracks, and the track under the drop location is taken as the target. Committing changes is left
 * entirely to the parent behaviour.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class DroppedStopline extends AbstractDroppedOffsetElement<OMRailStopline> {

	public DroppedStopline(DropTool tool, OMRailStopline element) {
		super(tool, element);
	}

	@Override
	protected Collection<? extends OMAbstractModelElement> findPossibleTargets(OMActiveObjectClass containerElement) {
		return containerElement.getRailTracks();
	}

	@Override
	protected IContainer findTarget(OMActiveObjectClass containerElement, PrecisionPoint location) {
		// Resolves which rail track lies under the drop location, the track the stopline will be
		// placed on.
		return ToolUtilities.findRailTrack(containerElement, location);
	}

}
