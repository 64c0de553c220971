/*
 * Updates pedestrian models from ALP_VERSION_700 up to, but not including, ALP_VERSION_721. It
 * first runs the inherited unit conversion with PedestrianParamUnitConverter721. It then finds
 * every embedded PedSelectOutput from the pedestrian package and turns its boolean useConditions
 * parameter into a type parameter that holds a type constant.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.ParamUnitLibraryConverter;
import com.miremex.ui.PedestrianParamUnitConverter721;

import java.util.List;

public class PedestrianModel721Converter extends AbstractLibraryConverter
{
  public PedestrianModel721Converter()
  {
    super("com.miremex.libraries.pedestrian");
  }

  /*
   * Convert units of library params
   */
  @Override
  protected ParamUnitLibraryConverter createParamUnitLibraryConverter(String libPackage)
  {
    return new PedestrianParamUnitConverter721();
  }

  private static final String selectOutputElementName = "PedSelectOutput";

  @Override
  public void process(Model model, ALPVersion alpVersion, AppVersion engine, List<ImportLogEntry> importLog)
  {
    if (alpVersion.compareTo(ALPVersion.ALP_VERSION_700) < 0 || alpVersion.compareTo(ALPVersion.ALP_VERSION_721) >= 0)
      return;

    // The inherited conversion runs before the renaming below, so it still finds the parameter
    // under the name useConditions.
    super.process(model, alpVersion, engine, importLog);

    for (ActiveObjectClass aoc : model.getActiveObjectClasses())
    {
      List<EmbeddedObject> children = aoc.getEmbeddedObjects();
      for (EmbeddedObject child : children)
      {
        ClassReference ref = child.getAocReference();
        String pkg = ref.getPackageName();
        if (!"com.miremex.libraries.pedestrian".equals(pkg))
          continue;

        String name = ref.getElementName();
        if (selectOutputElementName.equals(name))
          convertUseConditionsParam(child);
      }
    }
  }

  private void convertUseConditionsParam(EmbeddedObject child)
  {
    // A child without a useConditions entry is left as it is.
    ParamNameValue nv = ModelUtilities.findParamNameValueByName(child, "useConditions");
    if (nv == null)
      return;

    // The rename happens before the value is checked, so every existing useConditions entry
    // becomes type, whatever its value.
    nv.setName("type");

    // A missing value or the code false gives self.TYPE_PROBABILITIES. The code true gives
    // self.TYPE_CONDITIONS. Any other expression is kept unchanged under the new name.
    ICodeValue newValue = nv.getValue();
    if (newValue == null || "false".equals(newValue.getCode()))
    {
      newValue = new CodeValue("self.TYPE_PROBABILITIES");
    }
    else if ("true".equals(newValue.getCode()))
    {
      newValue = new CodeValue("self.TYPE_CONDITIONS");
    }
    nv.setValue(newValue);
  }
}
