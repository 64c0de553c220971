/*
 * Reacts to a new rack depth on a rack storage by keeping its overall width consistent with the
 * units and aisles it holds. Sizes are compared in pixels through ScaleUtilities and converted
 * back into the unit of the property being written. When the number of units is fixed, the aisle
 * width absorbs the change, or, with no aisles, the storage width takes the new depth. When the
 * rack depth defines the layout, the storage width is recomputed.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;

import java.util.Collection;

class RelatedCommandsFactoryProcessors$91
    extends TypedRelationsProcessor
{

    final RelatedCommandsFactoryProcessors processors;

    RelatedCommandsFactoryProcessors$91(RelatedCommandsFactoryProcessors outer, String propertyName)
    {
        super(propertyName);
        processors = outer;
    }


    public void addCommands(OMRackStorage modelElement, IUnitValue objectValue, Collection<ICommand> commands)
    {
        IUnitValue modifiedPropValue = objectValue;
        double rackDepth = ScaleUtilities.toPixels(modelElement, modifiedPropValue);
        int numberOfUnits = modelElement.getNumberOfUnits();
        // Aisle count for the current number of units. The first branch divides by it and the
        // second multiplies by it.
        int numberOfAisles = MaterialUtilities.getNumberOfAisles(modelElement, numberOfUnits);
        switch (modelElement.getUnitsDefinitionType())
        {
        case NUMBER_OF_UNITS:
            int numberOfInitialAisles = MaterialUtilities.getNumberOfAisles(modelElement);
            // This one-argument count is taken separately from numberOfAisles. When it is zero,
            // the storage width is set to the new depth value, converted into the width's own
            // length unit.
            if (numberOfInitialAisles == 0)
            {
                double storageWidth = UnitUtilities.convertTo((LengthUnits)modifiedPropValue.getUnit(), ((Double)modifiedPropValue.getValue()).doubleValue(), (LengthUnits)modelElement.getWidth().getUnit());
                CommandUtils.createCommandWithCheck(commands, modelElement, "STORAGE_RACK_WIDTH", new UnitValue(Double.valueOf(storageWidth), (LengthUnits)modelElement.getWidth().getUnit()));
            } else
            {
                // The width left after the racks is split evenly between the aisles. A 1000-pixel
                // storage with 4 units of 150 pixels and 2 aisles gives an aisle width of (1000 -
                // 600) / 2 = 200 pixels, which is then converted back to the aisle width's unit.
                double aisleWidth = (ScaleUtilities.toPixels(modelElement, modelElement.getWidth()) - (double)numberOfUnits * rackDepth) / (double)numberOfAisles;
                IUnitValue aisleWidthUV = ScaleUtilities.toUnits(aisleWidth, modelElement, modelElement.getAisleWidth());
                CommandUtils.createCommandWithCheck(commands, modelElement, "STORAGE_RACK_AISLE_WIDTH", aisleWidthUV);
            }
            break;

        case RACK_DEPTH:
            // The storage width grows with the racks: 2 aisles of 200 pixels plus 4 units of 150
            // pixels make 1000 pixels, which are then converted to the width's unit.
            double storageWidthInPixels = ScaleUtilities.toPixels(modelElement, modelElement.getAisleWidth()) * (double)numberOfAisles + (double)numberOfUnits * rackDepth;
            IUnitValue storageWidth = ScaleUtilities.toUnits(storageWidthInPixels, modelElement, modelElement.getWidth());
            CommandUtils.createCommandWithCheck(commands, modelElement, "STORAGE_RACK_WIDTH", storageWidth);
            break;
        }
    }

    @Override
    public void process(Object obj, Object obj1, Collection collection)
    {
        addCommands((OMRackStorage)obj, (IUnitValue)obj1, collection);
    }
}
