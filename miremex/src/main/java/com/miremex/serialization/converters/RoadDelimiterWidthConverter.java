/*
 * Converts the delimiter width of roads in models older than ALP version 731 from its stored
 * number into meters. For each active object class it works out pixels per meter from the class
 * scale once. It then visits roads placed directly on the animation layer and roads that are
 * direct children of a road network. Each road's delimiter width is divided by that factor and
 * stored as a meter value.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class RoadDelimiterWidthConverter implements IOldModelConverter {

    @Override
    public void process(Model model, ALPVersion newVersion, AppVersion as, List<ImportLogEntry> loggedEntries) {

        // Only models older than version 731 are converted; version 731 or any later one returns
        // at once.
        if (newVersion.compareTo(ALPVersion.ALP_VERSION_731) >= 0) {
            return;
        }

        for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            // The factor depends only on the class scale, so it is computed once per class and
            // shared by all of that class's roads.
            double pixelsPerMeter = getScalePixelsPerMeter((Scale) aoc.getScale());
            for (OMAbstractAnimationLayerElement ale : aoc.getAnimationLayerElements()) {
                if (ale instanceof Road) {
                    scaleDelimiterWidth((Road) ale, pixelsPerMeter);
                } else if (ale instanceof RoadNetwork) {
                    // Roads inside a network are reached one level deep: only direct children that
                    // are roads are rescaled.
                    for (OMAbstractMarkup md : ((RoadNetwork) ale).getChildren()) {
                        if (md instanceof Road) {
                            scaleDelimiterWidth((Road) md, pixelsPerMeter);
                        }
                    }
                }
            }
        }

    }

    /**
     * Only the number of the old width is read, and its unit is dropped. Example: a width of 20
     * with 10 pixels per meter becomes a UnitValue of 2.0 meters.
     */
    private void scaleDelimiterWidth(Road road, double pixelsPerMeter) {
        double delimiterWidth =  (double) road.getDelimiterWidth().getValue();
        try {
            delimiterWidth =  (Double.valueOf(delimiterWidth) / pixelsPerMeter);
            road.setDelimiterWidth(new UnitValue(delimiterWidth, LengthUnits.METER));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The scale's unit length in meters turns a per-unit value into a per-meter one.
     * BASED_ON_LENGTH: a length of 100 against a model length of 50, with a unit of 0.5 m, gives
     * 100 / 50 / 0.5 = 4. EXPLICITLY_DEFINED: a scale of 10 with a unit of 2 m gives 5. Any other
     * scale type gives 0.0.
     */
    public static double getScalePixelsPerMeter(Scale scale) {
        double metersPerUnit = scale.getLengthUnits().getLengthInMeters();
        switch (scale.getScaleType()) {
            case BASED_ON_LENGTH:
                return scale.getLength() / scale.getModelLength() / metersPerUnit;
            case EXPLICITLY_DEFINED:
                return scale.getScale() / metersPerUnit;
            default:
                return 0.0d;
        }
    }

}
