/*
 * Road stoplines reparent like other road markup, then set their left lane to the lane count on
 * their side of the road.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.util.RoadUtilities;

public class DroppedRoadStopline extends DroppedRoadElement<OMRoadStopline> {

	public DroppedRoadStopline(DropTool tool, OMRoadStopline element) {
		super(tool, element);
	}

	@Override
	protected void makeChanges() {
		super.makeChanges();
		// Checked after the parent change so the new parent is used; a parent that is not a road
		// keeps its lane as is.
		if (element.getParent() instanceof OMRoad) {
			OMRoad road = (OMRoad) element.getParent();
			// A forward-side stopline on a road with 3 forward lanes gets left lane 3; the
			// backward side takes the backward lane count from the helper.
			int right = element.isOnForwardSide() ? road.getForwardLanesCount() : RoadUtilities
					.getBackwardLanesCount(road);
			if (element.getLeftLane() != right) {
				element.setLeftLane(right);
			}
		}
	}

}
