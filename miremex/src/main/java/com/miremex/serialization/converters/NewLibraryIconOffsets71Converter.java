/*
 * Applies the inherited icon offset adjustment to the embedded objects and connectors of each
 * active object class. It runs only for models whose AppVersion lies from ICON_OFFSETS_VERSION
 * inclusive to VERSION_71 exclusive.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AbstractIconOffsetsConverter;
import com.miremex.ui.AppVersion;

import java.util.List;

public class NewLibraryIconOffsets71Converter extends AbstractIconOffsetsConverter implements IOldModelConverter {

  @Override
  public void process(Model model, ALPVersion loadedVersion, AppVersion uiHelper, List<ImportLogEntry> messages) {
    // The range is tested on the application version, not on the loaded ALP version.
    if (uiHelper.compareTo(AppVersion.ICON_OFFSETS_VERSION) < 0 || uiHelper.compareTo(AppVersion.VERSION_71) >= 0) {
      return;
    }

    for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
      // This calls the two-argument process inherited from AbstractIconOffsetsConverter, not this
      // method again.
      process(aoc.getEmbeddedObjects(), aoc.getConnectors());
    }
  }
}
