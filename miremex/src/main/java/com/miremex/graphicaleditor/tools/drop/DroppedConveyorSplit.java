/*
 * Drop handling for a ConveyorSpur element, using DroppedMaterialElement's behaviour unchanged.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;

public class DroppedConveyorSplit extends DroppedMaterialElement<ConveyorSpur>
{
    public DroppedConveyorSplit(DropTool tool, ConveyorSpur element)
    {
        super(tool, element);
    }
}
