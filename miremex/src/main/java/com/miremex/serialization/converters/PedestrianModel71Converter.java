/*
 * Applies the pedestrian library's parameter unit conversion to models from ALP_VERSION_700 up to,
 * but not including, ALP_VERSION_713. It supplies PedestrianParamUnitConverter71 through the
 * createParamUnitLibraryConverter hook and leaves the work to the inherited process.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.ParamUnitLibraryConverter;
import com.miremex.ui.PedestrianParamUnitConverter71;

import java.util.List;

public class PedestrianModel71Converter extends AbstractLibraryConverter
{
  public PedestrianModel71Converter()
  {
    super("com.miremex.libraries.pedestrian");
  }

  /*
   * Convert units of library params
   */
  @Override
  protected ParamUnitLibraryConverter createParamUnitLibraryConverter(String libPackage)
  {
    return new PedestrianParamUnitConverter71();
  }

  @Override
  public void process(Model model, ALPVersion alpVersion, AppVersion engine, List<ImportLogEntry> importLog)
  {
    // Versions outside that range return before super.process, so the inherited conversion never
    // runs for them.
    if (alpVersion.compareTo(ALPVersion.ALP_VERSION_700) < 0 || alpVersion.compareTo(ALPVersion.ALP_VERSION_713) >= 0)
      return;

    super.process(model, alpVersion, engine, importLog);
  }
}
