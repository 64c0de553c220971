/*
 * Renames the delay parameter to processTime on ConveyorSimpleStationDescriptor instances from the
 * material handling library, for models loaded from ALP_VERSION_802 inclusive to ALP_VERSION_843
 * exclusive. process runs the inherited library processing, then checks each active object class's
 * embedded objects directly and walks its animation layer elements recursively. processElement
 * reaches the library controllers of library-controlled elements at any container depth.
 * processEmbeddedObject filters by package and class name before renameDelayParameter runs.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Renames the 'delay' parameter of ConveyorSimpleStationDescriptor to 'processTime'.
 */
public class MaterialHandling84Converter extends AbstractLibraryConverter {

  private static final String CONVEYOR_SIMPLE_STATION_DESCRIPTOR = "ConveyorSimpleStationDescriptor";

  public MaterialHandling84Converter() {
    super("com.miremex.libraries.material_handling");
  }

  @Override
  public void process(Model model, ALPVersion loadedVersion, AppVersion uiHelper, List<ImportLogEntry> messages) {
    if (loadedVersion.compareTo(ALPVersion.ALP_VERSION_802) < 0 || loadedVersion.compareTo(ALPVersion.ALP_VERSION_843) >= 0) {
      return;
    }
    super.process(model, loadedVersion, uiHelper, messages);

    for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
      for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
        processEmbeddedObject(eo);
      }
      for (OMAbstractAnimationLayerElement ale : aoc.getAnimationLayerElements()) {
        processElement(ale);
      }
    }
  }

  /**
   * Recurses depth first, so an element that is both library-controlled and a container has its
   * own controller handled before its children.
   */
  private void processElement(OMAbstractModelElement element) {
    if (element instanceof ILibraryControlledElement) {
      processEmbeddedObject((EmbeddedObject) ((ILibraryControlledElement) element).getLibraryController());
    }
    if (element instanceof IContainer) {
      for (OMAbstractModelElement child : ((IContainer) element).getChildren()) {
        processElement(child);
      }
    }
  }

  /**
   * A null object is accepted, so an element whose getLibraryController returns null passes
   * through; a null class reference or a package other than material handling also ends processing
   * here.
   */
  private void processEmbeddedObject(EmbeddedObject object) {
    if (object == null) {
      return;
    }
    ClassReference aocReference = object.getAocReference();
    if (aocReference == null || !"com.miremex.libraries.material_handling".equals(aocReference.getPackageName())) {
      return;
    }
    if (CONVEYOR_SIMPLE_STATION_DESCRIPTOR.equals(aocReference.getElementName())) {
      renameDelayParameter(object);
    }
  }

  /**
   * Renames the parameter in place and keeps its value, and adds nothing when no delay parameter
   * exists. After one run the name is processTime, so a second run finds nothing to rename.
   */
  private void renameDelayParameter(EmbeddedObject embeddedObject) {
    ParamNameValue delayParameter = ModelUtilities.findParamNameValueByName(embeddedObject, "delay");
    if (delayParameter != null) {
      delayParameter.setName("processTime");
    }
  }
}
