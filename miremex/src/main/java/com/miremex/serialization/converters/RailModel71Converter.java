/*
 * Rewrites parameters of rail-library TrainSource and TrainEnter objects in models from
 * ALP_VERSION_700 up to, but not including, ALP_VERSION_713. The base library conversion runs
 * first, with no rules registered here. Then each matching object is edited in place. TrainSource
 * parameters gain units and a default location type, while TrainEnter only gets the location
 * default. No new parameters are created. Each step changes only parameters that already exist, so
 * a missing parameter leaves the object as it was.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Conversion of 'com.miremex.libraries.rail' library: updates parameters of TrainSource and TrainEnter objects.
 */
public class RailModel71Converter extends AbstractLibraryConverter {

    private static final String trainEnterName = "TrainEnter";
    private static final String trainSourceName = "TrainSource";

    private static final String carLengthParamName = "carLength";
    private static final String carUnitOfLengthParamName = "carUnitOfLength";
    private static final String feetUnitCode = "self.UNIT_OF_LENGTH_FEET";
    private static final String locationTypeParamName = "locationType";
    private static final String trackOffsetLocationCode = "self.LOCATION_TRACK_OFFSET";

    public RailModel71Converter() {
        super("com.miremex.libraries.rail");
    }

    @Override
    protected void initializeRules() {
    }

    @Override
    public void process(Model model, ALPVersion version, AppVersion uiContext, List<ImportLogEntry> entries) {
        // Models older than ALP_VERSION_700 or at or beyond ALP_VERSION_713 are not touched.
        if (version.compareTo(ALPVersion.ALP_VERSION_700) < 0 || version.compareTo(ALPVersion.ALP_VERSION_713) >= 0) {
            return;
        }

        super.process(model, version, uiContext, entries);

        for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
                ClassReference reference = eo.getAocReference();
                if (!"com.miremex.libraries.rail".equals(reference.getPackageName())) {
                    continue;
                }
                // The two checks are independent, but the names differ, so an object gets at most
                // one of the two conversions.
                if (trainSourceName.equals(reference.getElementName())) {
                    convertSource(eo);
                }
                if (trainEnterName.equals(reference.getElementName())){
                    convertEnter(eo);
                }
            }
        }
    }

    /**
     * TrainSource:
     * - interarrivalTimeMinutes -> interarrivalTime, with minutes as time unit.
     * - carLength gets the units given by carUnitOfLength.
     * - empty locationType is set to LOCATION_TRACK_OFFSET.
     */
    private void convertSource(EmbeddedObject eo) {
        convertInterarrivalTime(eo);
        convertCarLength(eo);
        setLocationTrackOffset(eo);
    }

    private void convertInterarrivalTime(EmbeddedObject eo) {
        // If interarrivalTimeMinutes is absent, nothing is renamed and no interarrivalTime
        // parameter is added.
        ParamNameValue interarrivalTimeMinutes = ModelUtilities.findParamNameValueByName(eo, "interarrivalTimeMinutes");
        if (interarrivalTimeMinutes == null) {
            return;
        }

        // The rename happens before the null-value check, so a parameter with no value is still
        // renamed but gets no unit.
        interarrivalTimeMinutes.setName("interarrivalTime");

        ICodeValue value = interarrivalTimeMinutes.getValue();
        if (value == null) {
            return;
        }
        // The code text is kept as is. For example, "5" becomes a value of 5 with the minute unit.
        interarrivalTimeMinutes.setValue(new CodeUnitValue(value.getCode(), TimeUnits.MINUTE));
    }

    private void convertCarLength(EmbeddedObject eo) {
        ParamNameValue carLength = ModelUtilities.findParamNameValueByName(eo, carLengthParamName);
        if (carLength == null) {
            return;
        }
        ICodeValue value = carLength.getValue();
        if (value == null) {
            return;
        }
        // carUnitOfLength is only read and stays on the object.
        ParamNameValue unitOfLength = ModelUtilities.findParamNameValueByName(eo, carUnitOfLengthParamName);

        // For example, carLength "20" with carUnitOfLength "self.UNIT_OF_LENGTH_FEET" becomes 20
        // feet. Any other unit code gives 20 meters.
        LengthUnits units = lengthUnitsOf(unitOfLength);
        carLength.setValue(new CodeUnitValue(value.getCode(), units));
    }

    private void convertEnter(EmbeddedObject eo) {
        setLocationTrackOffset(eo);
    }

    private void setLocationTrackOffset(EmbeddedObject eo) {
        ParamNameValue locationType = ModelUtilities.findParamNameValueByName(eo, locationTypeParamName);
        // Only an existing locationType with an empty value is filled in. An absent parameter is
        // not created, and a non-empty value is kept.
        if (locationType != null && ModelUtilities.isEmpty(locationType.getValue())) {
            locationType.setValue(new CodeValue(trackOffsetLocationCode));
        }
    }

    private LengthUnits lengthUnitsOf(ParamNameValue param) {
        // Meter is the fallback for a missing parameter, a null value, or any code that is not
        // exactly equal to the feet code.
        if (param == null) {
            return LengthUnits.METER;
        }
        ICodeValue unitOfLength = param.getValue();
        if (unitOfLength == null) {
            return LengthUnits.METER;
        }
        if (feetUnitCode.equals(unitOfLength.getCode())) {
            return LengthUnits.FOOT;
        }
        return LengthUnits.METER;
    }
}
