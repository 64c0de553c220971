/*
 * Adds the markup descriptors library package to a model's dependencies when the model was loaded
 * from ALP_VERSION_851 or earlier and the dependency is not already listed.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Add dependency to com.miremex.libraries.modules.markup_descriptors
 * in case it is absent.
 */
public class MarkupDescriptorConverter implements IOldModelConverter {

  /**
   * A single shared reference, so each converted model gets this same object added to its
   * dependency list.
   */
  private static PackageReference<?> markupDescriptorsPackage = new PackageReference("com.miremex.libraries.modules.markup_descriptors");

  @Override
  public void process(Model model, ALPVersion alpVersion, AppVersion uiHelper, List<ImportLogEntry> list) {
    // Only versions above 851 skip the step, so 851 itself is converted.
    if (alpVersion.compareTo(ALPVersion.ALP_VERSION_851) > 0) {
      return;
    }

    if (model.getDependencies().contains(markupDescriptorsPackage)) {
      return;
    }

    model.getDependencies().add(markupDescriptorsPackage);
  }
}
