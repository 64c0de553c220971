/*
 * Drop behaviour for road markup placed at an offset on a road. Candidate targets are the roads
 * and road networks on the container's current level, and the road lookup picks the one under the
 * drop location. On commit the element is moved under that target, and side road editables rebuild
 * their segments.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.road.OMAbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class DroppedRoadElement<T extends OMAbstractRoadMarkup> extends AbstractDroppedOffsetElement<T> {

	public DroppedRoadElement(DropTool tool, T element) {
		super(tool, element);
	}

	@Override
	protected Collection<? extends OMAbstractModelElement> findPossibleTargets(OMActiveObjectClass containerElement) {
		return ObjModelUtils.getElementsOfTypes(containerElement.getCurrentLevel(),
				OMRoad.class, OMRoadNetwork.class);
	}

	@Override
	protected IContainer findTarget(OMActiveObjectClass containerElement, PrecisionPoint location) {
		return ToolUtilities.findRoad(containerElement, location);
	}

	@Override
	protected void makeChanges() {
		// Identity comparison: dropping onto the current parent leaves the parent and segments
		// untouched.
		boolean isParentChanged = (element.getParent() != target);
		if (isParentChanged) {
			element.setParent((OMAbstractModelElement) target);
			// The wildcard cast is needed because the editable's type parameter is not known here.
			if (editable instanceof AbstractEditableSideRoadElement) {
				((AbstractEditableSideRoadElement<?>) editable).createSegments();
			}
		}
	}

}
