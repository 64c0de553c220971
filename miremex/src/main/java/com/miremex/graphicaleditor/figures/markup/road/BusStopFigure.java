/*
 * Figure for a bus stop, drawn by the shared side-of-road code, which trims the outer edge into
 * sloped ends; it lists position, offset, length and rotation as relevant properties.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableBusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;

import java.util.Set;

public class BusStopFigure extends AbstractSideFigure {
    private final static Set<String> relevantProperties =
            Utilities.createHashSet(
                    "x", "y",
                    "Offset",
                    "Length",
                    "Rotation");

    public BusStopFigure(BusStop element) {
        super(element);
        // Supplies the helper that the base class uses for shifting and clipping.
        editable = new EditableBusStop(element);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }
}
