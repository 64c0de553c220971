/*
 * process visits every embedded object of every active object class and calls renameLocationParams
 * only for those whose class reference is in the pedestrian package and names one of the listed
 * blocks. The two edits in renameLocationParams are independent: renaming the area parameter does
 * not depend on the location type, and the reverse also holds. Models at or above ALP_VERSION_873
 * are returned unchanged.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.Arrays;
import java.util.List;

/**
 * For models saved before 8.7.3 this converter renames the parameter
 * "locationArea" of pedestrian library blocks to "locationNode" where
 * it has a value, and switches the area location type to the node one.
 */
@SuppressWarnings("nls")
public class PedestrianAreaToNodeParameterRenamingConverter extends AbstractLibraryConverter
{
  public PedestrianAreaToNodeParameterRenamingConverter()
  {
    super("com.miremex.libraries.pedestrian");
  }

  /**
   * The element name must equal one of these entries exactly; a case-sensitive string comparison
   * decides.
   */
  private static final String[] pedElementNames = { "PedWait", "PedSource", "PedGroupAssemble", "PedGoTo",
      "PedEnter" };

  private static final String locationTypeParamName = "locationType";
  private static final String areaLocationCode = "self.LOCATION_AREA";
  private static final String nodeLocationCode = "self.LOCATION_NODE";
  private static final String locationAreaParamName = "locationArea";
  private static final String locationNodeParamName = "locationNode";

  @Override
  public void process(Model model, ALPVersion alpVersion, AppVersion engine, List<ImportLogEntry> importLog)
  {
    if (alpVersion.compareTo(ALPVersion.ALP_VERSION_873) >= 0)
      return;

    for (ActiveObjectClass aoc : model.getActiveObjectClasses())
    {
      List<EmbeddedObject> children = aoc.getEmbeddedObjects();
      for (EmbeddedObject child : children)
      {
        ClassReference ref = child.getAocReference();
        String pkg = ref.getPackageName();
        // The package constant is compared against pkg, so a null package name simply skips the
        // child.
        if (!"com.miremex.libraries.pedestrian".equals(pkg))
          continue;

        String name = ref.getElementName();
        if (Arrays.stream(pedElementNames).anyMatch(e -> e.equals(name)))
          renameLocationParams(model, importLog, child);
      }
    }
  }

  private void renameLocationParams(Model model, List<ImportLogEntry> importLog, EmbeddedObject child)
  {
    // The rename is done in place on the found entry, so its value is kept under the new name. A
    // missing parameter gives null and nothing happens.
    ParamNameValue nv = ModelUtilities.findParamNameValueByName(child, locationAreaParamName);
    if (nv != null && !ModelUtilities.isEmpty(nv.getValue()))
    {
      nv.setName(locationNodeParamName);
    }

    // Only the exact code text self.LOCATION_AREA is replaced. Any other expression, such as a
    // variable holding the type, stays as written.
    nv = ModelUtilities.findParamNameValueByName(child, locationTypeParamName);
    if (nv != null && !ModelUtilities.isEmpty(nv.getValue()) && nv.getValue().getCode().equals(areaLocationCode))
    {
      CodeValue newName = new CodeValue(nodeLocationCode);
      nv.setValue(newName);
    }
  }
}
