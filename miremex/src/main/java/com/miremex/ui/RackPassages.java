package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;

/**
 * The passages of a rack storage, each as wide as its access zone: one lies on the right of
 * every rack that has an access zone; a rack is also reached from its left where racks stand back
 * to back, and where loads flow or are driven through it from one side to the other (gravity and
 * drive-through racks).
 */
public final class RackPassages {

	private RackPassages() {
	}

	/**
	 * @return whether the rack has a passage on its right
	 */
	public static boolean hasRightPassage(OMRackStorage rack) {
		return rack.getAccessZone().getValue() > 0;
	}

	/**
	 * @return whether the rack has a passage on its left
	 */
	public static boolean hasLeftPassage(OMRackStorage rack) {
		return hasRightPassage(rack) && (rack.getRackConfigurationType() == RackConfigurationTypeEnum.BACK_TO_BACK
				|| rack.getRackType() == RackTypeEnum.GRAVITY || rack.getRackType() == RackTypeEnum.DRIVE_THROUGH);
	}

	/**
	 * Sets the point to where the element stands, as
	 * {@link com.miremex.graphicaleditor.Utilities#getAbsoluteLocation} gives it: the position of
	 * its parent when the parent is graphical, else its own.
	 */
	public static void copyLocation(OMAbstractGraphicalElement element, GPoint point) {
		OMAbstractGraphicalElement located = element.getParent() instanceof OMAbstractGraphicalElement
				? (OMAbstractGraphicalElement) element.getParent() : element;
		point.setLocation(located.getX(), located.getY());
	}
}
