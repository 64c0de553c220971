/*
 * Handles models from ALP_VERSION_700 up to, but not including, ALP_VERSION_713. It runs the
 * inherited unit conversion of the process modeling library with ProcessModelParamUnitConverter71.
 * It then renames two parameters of each embedded MoveTo block from that library:
 * destinationXYZNotInNetwork becomes straightMovement and destinationXYZInNetwork becomes
 * destinationInNetwork. The parameter values stay as they were.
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
import com.miremex.ui.AppVersion;
import com.miremex.ui.ParamUnitLibraryConverter;
import com.miremex.ui.ProcessModelParamUnitConverter71;

import java.util.List;

public class ProcessModel71Converter extends AbstractLibraryConverter
{
  public ProcessModel71Converter()
  {
    super("com.miremex.libraries.processmodeling");
  }

  private static final String moveToElementName = "MoveTo";

  /*
   * Convert units of library params
   */
  @Override
  protected ParamUnitLibraryConverter createParamUnitLibraryConverter(String libPackage)
  {
    return new ProcessModelParamUnitConverter71();
  }

  @Override
  public void process(Model model, ALPVersion alpVersion, AppVersion engine, List<ImportLogEntry> importLog)
  {
    if (alpVersion.compareTo(ALPVersion.ALP_VERSION_700) < 0 || alpVersion.compareTo(ALPVersion.ALP_VERSION_713) >= 0)
      return;

    // Units are converted before the renames, so the inherited conversion works under the old
    // parameter names.
    super.process(model, alpVersion, engine, importLog);

    for (ActiveObjectClass aoc : model.getActiveObjectClasses())
    {
      List<EmbeddedObject> children = aoc.getEmbeddedObjects();
      for (EmbeddedObject child : children)
      {
        ClassReference ref = child.getAocReference();
        String pkg = ref.getPackageName();
        // A block named MoveTo from any other package is skipped.
        if (!"com.miremex.libraries.processmodeling".equals(pkg))
          continue;

        String name = ref.getElementName();
        if (moveToElementName.equals(name))
          renameMoveToParams(child);
      }
    }
  }

  private void renameMoveToParams(EmbeddedObject child)
  {
    // Each rename is independent. A block carrying only one of the two old parameters still gets
    // that one renamed, and a missing one is skipped.
    ParamNameValue nv = ModelUtilities.findParamNameValueByName(child, "destinationXYZNotInNetwork");
    if (nv != null)
      nv.setName("straightMovement");

    nv = ModelUtilities.findParamNameValueByName(child, "destinationXYZInNetwork");
    if (nv != null)
      nv.setName("destinationInNetwork");
  }
}
