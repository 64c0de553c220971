/*
 * Keeps code written for the onCancelEnter callback of MoveByCrane blocks from the material
 * handling library, in models loaded from ALP_VERSION_844 inclusive to ALP_VERSION_862 exclusive.
 * process filters each class's embedded objects by package and class name.
 * appendRemovedCodeToDescription then copies any non-empty callback code to the end of the block's
 * description and adds a warning for that block to messages.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.LogSeverity;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * A callback onCancelEnter was removed for MoveByCrane block.
 */
public class MoveByCraneCallbackWasRemovedNotifier extends AbstractLibraryConverter {

  private static final String MOVE_BY_CRANE            = "MoveByCrane";
  private static final String ON_CANCEL_ENTER          = "onCancelEnter";
  /**
   * The marker is framed by line separators, so the old description, the marker line and the
   * removed code each start on their own line.
   */
  private static final String REMOVED_CODE_MARKER = System.lineSeparator() +
      "-------------//OnCancelEnter REMOVED CODE//-------------" + System.lineSeparator();

  public MoveByCraneCallbackWasRemovedNotifier() {
    super("com.miremex.libraries.material_handling");
  }


  @Override
  public void process(Model model, ALPVersion loadedVersion, AppVersion uiHelper, List<ImportLogEntry> messages) {
    if (loadedVersion.compareTo(ALPVersion.ALP_VERSION_844) < 0 || loadedVersion.compareTo(ALPVersion.ALP_VERSION_862) >= 0) {
      return;
    }


    for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
      for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
        ClassReference aocReference = eo.getAocReference();
        // Any embedded object that is not from the material handling package, or is not named
        // MoveByCrane, is skipped.
        if (!"com.miremex.libraries.material_handling".equals(aocReference.getPackageName()) ||
            !MOVE_BY_CRANE.equals(aocReference.getElementName())) {
          continue;
        }
        appendRemovedCodeToDescription(model, messages, eo);
      }
    }

  }

  private void appendRemovedCodeToDescription(Model model, List<ImportLogEntry> messages, EmbeddedObject eo) {
    ParamNameValue onCancelEnterParam = ModelUtilities.findParamNameValueByName(eo, ON_CANCEL_ENTER);
    // Blocks with no onCancelEnter parameter, or with an empty value, get neither a description
    // change nor a warning.
    if (onCancelEnterParam== null || ModelUtilities.isEmpty(onCancelEnterParam.getValue())) {
      return;
    }
    String removedCode = onCancelEnterParam.getValue().getCode();

    String description = eo.getDescription();
    String verbatimImplementation = description +
        REMOVED_CODE_MARKER +
        removedCode;
    // The onCancelEnter parameter itself stays on the object, and only its code is copied into the
    // description.
    eo.setDescription(verbatimImplementation);

    String message = "Callback 'onCancelEnter' was removed from block MoveByCrane. " +
        "Your code was added to the block's description. "+
        "You may use moveByCrane.cancel(agent) method with onCancel callback instead.";

    // Each converted block gets one warning entry, which carries both the model and the block.
    messages.add(new ImportLogEntry(model, LogSeverity.WARNING, eo, message));
  }
}
