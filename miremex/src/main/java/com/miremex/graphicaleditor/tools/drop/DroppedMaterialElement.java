/*
 * Drop behaviour for material markup placed at an offset on a conveyor. Candidate targets are the
 * conveyors and conveyor networks on the container's current level, and the conveyor lookup picks
 * the one under the drop location. When changes are committed, the element is moved under that
 * target, and a conveyor split's editable rebuilds its segments.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.editable.markup.material.EditableConveyorSplit;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class DroppedMaterialElement<T extends OMAbstractMarkup & IOffset> extends AbstractDroppedOffsetElement<T> {
	
	public DroppedMaterialElement(DropTool tool, T element) {
		super(tool, element);
	}

	@Override
	protected Collection<? extends OMAbstractModelElement> findPossibleTargets(OMActiveObjectClass containerElement) {
		return ObjModelUtils.getElementsOfTypes(containerElement.getCurrentLevel(), OMConveyor.class, OMConveyorNetwork.class);
	}

	@Override
	protected IContainer findTarget(OMActiveObjectClass containerElement, PrecisionPoint location) {
		return ToolUtilities.findConveyor(containerElement, location);
	}

	@Override
	protected void makeChanges() {
		// Compared by identity, so a drop back onto the current parent changes nothing and
		// segments are not rebuilt.
		boolean isParentChanged = ( element.getParent() != target );
		if (isParentChanged) {
			// The target comes back as a container and is cast to a model element to serve as the
			// new parent.
			element.setParent((OMAbstractModelElement) target);
			if (editable instanceof EditableConveyorSplit) {
				((EditableConveyorSplit) editable).createSegments();
			}
		}
	}

}
