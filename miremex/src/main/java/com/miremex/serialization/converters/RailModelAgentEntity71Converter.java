/*
 * Registers three rules that rename the entity argument of rail-library population parameters: to
 * train on TrainSource trainPopulation and TrainDecouple population, and to car on TrainSource
 * carPopulation. It then lets the base converter apply them to models from ALP_VERSION_700 up to,
 * but not including, ALP_VERSION_715.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Conversion of 'com.miremex.libraries.rail' library: renames the 'entity' argument of population parameters.
 * Actual conversion of parameter argument is implemented with AbstractLibraryConverter
 */
public class RailModelAgentEntity71Converter extends AbstractLibraryConverter {

    public RailModelAgentEntity71Converter() {
        super("com.miremex.libraries.rail");
    }

    @Override
    protected void initializeRules() {
        addParamArgsRule("TrainSource", "trainPopulation", "entity", "train");
        addParamArgsRule("TrainSource", "carPopulation", "entity", "car");
        addParamArgsRule("TrainDecouple", "population", "entity", "train");
    }

    @Override
    public void process(Model model, ALPVersion version, AppVersion uiContext, List<ImportLogEntry> entries) {
        // Outside this version window the base processing is skipped, so none of the rules apply.
        if (version.compareTo(ALPVersion.ALP_VERSION_700) < 0 || version.compareTo(ALPVersion.ALP_VERSION_715) >= 0) {
            return;
        }

        super.process(model, version, uiContext, entries);
    }
}
