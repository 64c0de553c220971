/*
 * Upgrades rail-library objects in models saved from ALP_VERSION_700 up to, but not including,
 * ALP_VERSION_7110. The base library conversion runs first. Then every embedded object of every
 * active object class is checked. Each rail-package TrainSource, TrainEnter and TrainMoveTo
 * instance gets a new offsetFromBeginningOfTrack parameter. Its value is "true" when the object's
 * offset parameter has a value, or targetOffset for TrainMoveTo, and "false" otherwise.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.RailParamArgsLibraryConverter;
import com.miremex.ui.AppVersion;
import com.miremex.ui.ParamArgsLibraryConverter;

import java.util.List;

/**
 * Conversion of 'com.miremex.libraries.rail' library.
 * This converter adds the 'offsetFromBeginningOfTrack' parameter to existing objects, set to whether the offset parameter has a value.
 */
public class RailModel711Converter extends AbstractLibraryConverter {

    private static final String trainSourceName = "TrainSource";
    private static final String trainEnterName = "TrainEnter";
    private static final String trainMoveToName = "TrainMoveTo";
    private static final String offsetFromBeginningParamName = "offsetFromBeginningOfTrack";

    public RailModel711Converter() {
        super("com.miremex.libraries.rail");
    }

    @Override
    protected ParamArgsLibraryConverter createParamArgsLibraryConverter(String libraryPackage) {
        return new RailParamArgsLibraryConverter();
    }
    
    @Override
    public void process(Model model, ALPVersion version, AppVersion uiContext, List<ImportLogEntry> entries) {
        // Models outside the version window are left untouched, and the base-class processing
        // below is skipped for them too.
        if (version.compareTo(ALPVersion.ALP_VERSION_700) < 0 || version.compareTo(ALPVersion.ALP_VERSION_7110) >= 0) {
            return;
        }

        super.process(model, version, uiContext, entries);

        for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
                ClassReference reference = eo.getAocReference();
                // The package check comes before the name checks, so a class named TrainSource
                // from another package is skipped.
                if (!"com.miremex.libraries.rail".equals(reference.getPackageName())) {
                    continue;
                }
                // These are three independent checks, but the names differ, so at most one
                // conversion runs per object.
                if (trainSourceName.equals(reference.getElementName())) {
                    convertSourceOffset(eo);
                }
                if (trainEnterName.equals(reference.getElementName())){
                    convertEnterOffset(eo);
                }
                if (trainMoveToName.equals(reference.getElementName())){
                    convertMoveToOffset(eo);
                }
            }
        }
    }

    private void convertSourceOffset(EmbeddedObject eo) {
        // For example, an offset of "10" gives "true", while a missing or empty offset gives
        // "false".
        addParamNameValue(eo, offsetFromBeginningParamName, Boolean.toString(!isParamEmpty(eo, "offset")));
    }

    private void convertEnterOffset(EmbeddedObject eo) {
        addParamNameValue(eo, offsetFromBeginningParamName, Boolean.toString(!isParamEmpty(eo, "offset")));
    }

    private void convertMoveToOffset(EmbeddedObject eo) {
        // TrainMoveTo is keyed on targetOffset rather than offset.
        addParamNameValue(eo, offsetFromBeginningParamName, Boolean.toString(!isParamEmpty(eo, "targetOffset")));
    }

    private boolean isParamEmpty(EmbeddedObject eo, String paramName) {
        // A parameter counts as empty when it is not present at all or when ModelUtilities.isEmpty
        // says its value is empty.
        ParamNameValue param = ModelUtilities.findParamNameValueByName(eo, paramName);
        if (param != null && !ModelUtilities.isEmpty(param.getValue())) {
            return false;
        }
        return true;
    }

    private void addParamNameValue(EmbeddedObject eo, String name, String defaultValue){
        // The flag is stored as plain code text ("true" or "false"), with null as the third
        // constructor argument.
        ParamNameValue newParam = new ParamNameValue(name, new CodeValue(defaultValue), null);
        List<OMParamNameValue> embeddedObjectParams =  eo.getParamNameValues();
        // The parameter is appended without checking for an existing one of the same name, and the
        // list is then written back through setParamNameValues.
        embeddedObjectParams.add(newParam);
        eo.setParamNameValues(embeddedObjectParams);
    }
}
