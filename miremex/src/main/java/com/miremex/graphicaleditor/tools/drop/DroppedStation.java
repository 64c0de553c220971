/*
 * Conveyor station drops reparent like other material elements. When the parent actually changes,
 * the length captured when the drag began is restored. If the new parent is a conveyor, that
 * length is then halved until it fits within 80% of the conveyor's length.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.ui.RoadSegmentUtilities;

public class DroppedStation extends DroppedMaterialElement<ConveyorSimpleStation> {

	/** maximum part of conveyor length the station may take */
	private static final double MAX_LENGTH_RATIO = 0.8;

	/**
	 * Captured at construction so each new target starts from the station's starting length, not
	 * one shortened for an earlier target.
	 */
	private IUnitValue<Double, LengthUnits> originalLength;

	public DroppedStation(DropTool tool, ConveyorSimpleStation element) {
		super(tool, element);
		originalLength = element.getLength();
	}

	@Override
	protected void makeChanges() {
		// Must be read before super.makeChanges, which sets the parent to the target and would
		// make this always false.
		boolean isParentChanged = ( element.getParent() != target );
		super.makeChanges();
		if (isParentChanged) {
			element.setLength(originalLength);
			if (target instanceof OMConveyor) {
				//after the station became child of the conveyor we need to reduce its length if necessary
				double maxLength = RoadSegmentUtilities.getLength((Conveyor) target) * MAX_LENGTH_RATIO;
				EditableStation editable = new EditableStation(element);
				double previousLength = editable.getLength();
				double newLength = previousLength; 
				// With a 100-long conveyor the limit is 80, so a length of 200 becomes 100 and
				// then 50; a length already at most 80 is kept.
				while (newLength > maxLength) {
					newLength /= 2.0;
				}			
				// The setter is called only when halving actually changed the length.
				if (editable.getLength() != newLength) {
					editable.setLength(newLength);
				}				
			}
		}
	}
	
}
