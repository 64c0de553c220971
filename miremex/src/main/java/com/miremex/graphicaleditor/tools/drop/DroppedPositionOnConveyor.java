/*
 * Conveyor positions drop exactly as other material elements do, reparenting onto the conveyor
 * found under the drop location.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;

public class DroppedPositionOnConveyor extends DroppedMaterialElement<PositionOnConveyor> {

	public DroppedPositionOnConveyor(DropTool tool, PositionOnConveyor element) {
		super(tool, element);
	}

}
