/*
 * Turns off the initial-screen bypass for each simulation experiment in models older than ALP
 * version 855. Models at 855 or later are returned unchanged.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class SimulationBypassInitializationScreenConverter implements IOldModelConverter {

    @Override
    public void process(Model model, ALPVersion newVersion, AppVersion as, List<ImportLogEntry> loggedEntries) {

        if (newVersion.compareTo(ALPVersion.ALP_VERSION_855) >= 0) {
            return;
        }

        model.getSimulationExperiments().
                forEach(exp -> {
                    exp.setBypassInitialScreen(false);
                });

    }
}
