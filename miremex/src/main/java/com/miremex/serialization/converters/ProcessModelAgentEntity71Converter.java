/*
 * For models saved from 7.0.0 up to, but not including, 7.1.4, it hands process modeling library
 * conversion to AbstractLibraryConverter.process, supplying its own argument converter through the
 * overridden factory method.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.ParamArgsLibraryConverter;
import com.miremex.ui.ProcessModelParamArgsConverter71;

import java.util.List;

/*
 * Converts arguments of process modeling library parameters
 */
public class ProcessModelAgentEntity71Converter extends AbstractLibraryConverter
{
  public ProcessModelAgentEntity71Converter()
  {
    super("com.miremex.libraries.processmodeling");
  }

  @Override
  protected ParamArgsLibraryConverter createParamArgsLibraryConverter(String libPackage)
  {
    // A new converter instance is created on each call rather than shared.
    return new ProcessModelParamArgsConverter71();
  }

  @Override
  public void process(Model model, ALPVersion alpVersion, AppVersion engine, List<ImportLogEntry> importLog)
  {
    // This range ends before 7.1.4, one step later than the unit converters, which stop before
    // 7.1.3.
    if (alpVersion.compareTo(ALPVersion.ALP_VERSION_700) < 0 || alpVersion.compareTo(ALPVersion.ALP_VERSION_714) >= 0)
      return;

    // This is reached only inside the version range, so models outside it are returned unchanged.
    super.process(model, alpVersion, engine, importLog);
  }
}
