/*
 * Converts the scale of each active object class that holds a Railyard into meters, for models
 * from ALP_VERSION_700 up to, but not including, ALP_VERSION_714. First it finds one model-wide
 * pixels-per-meter figure from a RailSettings object, falling back to 1 when none is usable. A
 * class's railyard scale overrides that figure when it is non-zero. The class scale is then
 * rewritten according to its scale type.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class RailScale71Converter implements IOldModelConverter {
    /**
     * This default of 1 pixel per meter is used when no RailSettings object yields a parsable
     * pixelsPerMeter.
     */
    private static final double defaultScale = 1;
    private static final String railSettingsName = "RailSettings";
    private static final String pixelsPerMeterParamName = "pixelsPerMeter";

    @Override
    public void process(Model model, ALPVersion version, AppVersion uiContext, List<ImportLogEntry> entries) {
        if (version.compareTo(ALPVersion.ALP_VERSION_700) >= 0 && version.compareTo(ALPVersion.ALP_VERSION_714) < 0) {
            applyRailScale(model);
        }
    }

    private void applyRailScale(Model model) {
        // The model-wide figure is computed once, before any class is changed.
        double modelPixelsPerMeter = findPixelsPerMeter(model);

        for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            Railyard railyard = findRailyard(aoc);
            if (railyard == null) {
                continue;
            }
            // A non-zero railyard scale overrides the value for this class only. A class whose
            // railyard scale is 0 uses the model-wide value.
            double pixelsPerMeter = modelPixelsPerMeter;
            if (railyard.getScale() != 0) {
                pixelsPerMeter = railyard.getScale();
            }

            // The class scale is cast to Scale. Scale types other than the two handled below fall
            // through the switch unchanged.
            Scale scale = (Scale) aoc.getScale();
            switch (scale.getScaleType()) {
                case BASED_ON_LENGTH:
                    // For example, a length of 200 with 10 pixels per meter sets a model length of
                    // 20 meters.
                    double unitsLength = scale.getLength();
                    scale.setLengthUnits(LengthUnits.METER);
                    scale.setModelLength(unitsLength / pixelsPerMeter);
                    break;
                case EXPLICITLY_DEFINED:
                    scale.setLengthUnits(LengthUnits.METER);
                    // The explicit scale becomes the pixels-per-meter figure itself. For example,
                    // a railyard scale of 5 sets a scale of 5 with meter units.
                    scale.setScale(pixelsPerMeter);
                    break;
            }
        }
    }

    private double findPixelsPerMeter(Model model) {
        for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
                // Objects excluded from the build are never used as a settings source.
                if (eo.isExcludeFromBuild()) {
                    continue; // punch through to another embedded object
                }
                ClassReference reference = eo.getAocReference();
                // Only RailSettings from the com.miremex.libraries.rail package are read.
                if (!"com.miremex.libraries.rail".equals(reference.getPackageName())) {
                    continue;
                }
                if (!railSettingsName.equals(reference.getElementName())) {
                    continue;
                }

                ParamNameValue pixelsPerMeterParamValue = ModelUtilities.findParamNameValueByName(eo, pixelsPerMeterParamName);
                // A missing parameter or a null value moves the search on to the next candidate.
                if (pixelsPerMeterParamValue == null
                        || pixelsPerMeterParamValue.getValue() == null) {
                    continue;
                }

                try {
                    // The first parsable value wins, in class order and then embedded-object
                    // order. For example, "12.5" gives 12.5, while an expression that does not
                    // parse falls through to the next candidate.
                    return Double.parseDouble(pixelsPerMeterParamValue.getValue().getCode());
                } catch (NumberFormatException e) {
                    // continue searching
                }
            }
        }
        return defaultScale;
    }

    private Railyard findRailyard(ActiveObjectClass aoc) {
        // Only the first Railyard among the class's animation layer elements is used.
        for (OMAbstractAnimationLayerElement element : aoc.getAnimationLayerElements()) {
            if (element instanceof Railyard) {
                return (Railyard) element;
            }
        }
        return null;
    }
}
