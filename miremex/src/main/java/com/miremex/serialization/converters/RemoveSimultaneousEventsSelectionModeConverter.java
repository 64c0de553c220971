/*
 * For models saved before ALP_VERSION_857, moves each experiment's non-LIFO selection mode for
 * simultaneous events into code. A getEngine().setSimultaneousEventsSelectionMode call, carrying
 * the mode's engine constant, is prepended to the experiment's 'Before each experiment run' code.
 * One INFO log entry is added for each converted experiment.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.LogSeverity;

import java.util.List;

/**
 * Removes Experiment.selectionModeForSimultaneousEvents property and converts it to API call in the
 * 'Before each experiment run' code for models older than 8.5.7
 */
public class RemoveSimultaneousEventsSelectionModeConverter implements IOldModelConverter {
  @Override
  public void process(Model model, ALPVersion oldVersion, AppVersion afv, List<ImportLogEntry> logEntries) {
    // Files at or above ALP_VERSION_857 are left untouched.
    if (oldVersion.compareTo(ALPVersion.ALP_VERSION_857) >= 0) {
      return;
    }

    // Experiments using LIFO mode need no conversion
    model.getExperiments().stream()
        .filter((experiment -> experiment.getSelectionModeForSimultaneousEvents() != SelectionModeForSimultaneousEventsEnum.LIFO))
        .forEach(experiment -> {
          // add API method to beforeSimulationRunCode
          String beforeCode =  experiment.getBeforeSimulationRunCode();
          // Null code is treated as empty so that String.format does not append the text "null"
          // after the new call.
          if (beforeCode == null) {
            beforeCode = "";
          }
          // %n inserts the platform line separator, so existing code such as "init();" ends up on
          // its own line after the inserted call.
          experiment.setBeforeSimulationRunCode(String.format("getEngine().setSimultaneousEventsSelectionMode(%s);%n%s",
              experiment.getSelectionModeForSimultaneousEvents().getEngineConstant(),
              beforeCode));

          // The experiment is cast so the entry can be attached to it as a model element.
          logEntries.add(new ImportLogEntry(model,
              LogSeverity.INFO,
              (AbstractModelElement) experiment,
              "'Simultaneous events selection mode' property value has been removed and converted " +
                  "to API call in the 'Before each experiment run' code."));
        });
  }
}
