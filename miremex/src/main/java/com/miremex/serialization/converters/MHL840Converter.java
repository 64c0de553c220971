/*
 * Fills in a default loading mode on conveyor simple stations of the material handling library in
 * models loaded from versions in the range ALP_VERSION_802 inclusive to ALP_VERSION_840 exclusive.
 * process checks the version and runs the inherited library processing. It then walks each active
 * object class's animation layer elements down through conveyor networks and conveyors to the
 * stations. Each station's library controller must carry the ConveyorSimpleStationDescriptor class
 * reference before setDefaultLoadingMode adds or fills its loadingMode parameter.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Sets the loadingMode of conveyor simple stations in models saved before 8.4.0.
 */
public class MHL840Converter extends AbstractLibraryConverter {

  /**
   * Element name that a station controller's class reference must carry, together with the
   * material handling package, for the station to be converted.
   */
  private static final String CONVEYOR_SIMPLE_STATION_DESCRIPTOR = "ConveyorSimpleStationDescriptor";

  public MHL840Converter() {
    super("com.miremex.libraries.material_handling");
  }

  @Override
  public void process(Model model, ALPVersion loadedVersion, AppVersion uiHelper, List<ImportLogEntry> messages) {
    // Versions below 802, or at 840 and above, return untouched: 802 itself is converted and 840
    // is not.
    if (loadedVersion.compareTo(ALPVersion.ALP_VERSION_802) < 0 || loadedVersion.compareTo(ALPVersion.ALP_VERSION_840) >= 0) {
      return;
    }
    // The superclass processing runs before the station pass, and only for versions inside the
    // range.
    super.process(model, loadedVersion, uiHelper, messages);

    for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
      for (OMAbstractAnimationLayerElement ale : aoc.getAnimationLayerElements()) {
        // Only conveyor networks placed directly in the class's animation layer are searched, and
        // other layer elements are skipped.
        if (ale instanceof ConveyorNetwork) {
          processConveyorNetwork((ConveyorNetwork) ale);
        }
      }
    }
  }

  private void processConveyorNetwork(ConveyorNetwork conveyorNetwork) {
    // Walks two levels, first the conveyors inside the network and then the stations inside each
    // conveyor, so stations placed elsewhere are not reached.
    for (OMAbstractMarkup child : conveyorNetwork.getChildren()) {
      if (child instanceof Conveyor) {
        for (OMAbstractModelElement modelElement : ((Conveyor) child).getChildren()) {
          if (modelElement instanceof ConveyorSimpleStation) {
            LibraryElementController libraryElementController = (LibraryElementController) ((ConveyorSimpleStation) modelElement).getLibraryController();
            ClassReference classReference = libraryElementController.getAocReference();
            // A station whose controller has no class reference, or references another package or
            // class, keeps its parameters as they are.
            if (classReference != null &&
                "com.miremex.libraries.material_handling".equals(classReference.getPackageName()) &&
                CONVEYOR_SIMPLE_STATION_DESCRIPTOR.equals(classReference.getElementName())) {
              setDefaultLoadingMode(libraryElementController);
            }
          }
        }
      }
    }
  }

  /**
   * A non-empty loadingMode is left as it is, so a second run changes nothing. A missing parameter
   * is appended with the simultaneous-with-unloading code value, and an existing parameter with an
   * empty value gets that same value.
   */
  private void setDefaultLoadingMode(EmbeddedObject libraryElementController) {
    ParamNameValue loadingModeField = ModelUtilities.findParamNameValueByName(libraryElementController, "loadingMode");
    if (loadingModeField == null) {
      libraryElementController.getParamNameValues().add(new ParamNameValue("loadingMode", new CodeValue("SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING"), null));
    } else if (ModelUtilities.isEmpty(loadingModeField.getValue())) {
      loadingModeField.setValue(new CodeValue("SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING"));
    }
  }

}
