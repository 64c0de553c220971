/*
 * Implemented by elements that cranes can hang from. connectCranes re-checks the target of each
 * hanging crane against a segment. It changes only cranes that have no target or already point at
 * the given target. Any other editable, or a crane tied to a different target, is left alone.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public interface IConnectCrane {

	/**
	 * An interface field is implicitly public static final, so this one mutable PrecisionPoint is
	 * shared by every implementer.
	 */
	PrecisionPoint relative = new PrecisionPoint();
	
	public void setHangingCranes(Set<IEditable> cranes);
	
	public Set<IEditable> getHangingCranes();
	
	public default void connectCranes(ISegmentModel segment, OMAbstractModelElement target){
		for (IEditable editable : getHangingCranes()) {
			if (editable instanceof AbstractEditableCrane) {
				AbstractEditableCrane crane = (AbstractEditableCrane)editable;
				if (crane.getTarget() == null || crane.getTarget() == target) {
					// A crane that intersects the segment is attached to the target, and one that
					// does not is detached, which lets a moved segment drop cranes it no longer
					// crosses.
					crane.setTarget(crane.intersects((OMAbstractModelElement)segment) ? target : null);
				}
			}
		}
	}
	
}
