/*
 * Renames ground to level inside the pedestrian library model itself, for versions up to and
 * including ALP_VERSION_847. It checks the model's own Java package, not the references of
 * embedded objects, so it acts only when the loaded model is that library. PedSource and PedEnder
 * get their ground parameter renamed. PedChangeGround gets its onExitGround and onEnterGround
 * parameters renamed, together with their ground arguments.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class PedestrianGround84Converter extends AbstractLibraryConverter
{
  public PedestrianGround84Converter()
  {
    super("com.miremex.libraries.pedestrian");
  }

  private final String groundParamName = "ground";
  private final String levelParamName = "level";

  private static final String pedSourceName = "PedSource";
  private static final String pedEnderName = "PedEnder";

  private static final String pedChangeGroundName = "PedChangeGround";

  @Override
  public void process(Model model, ALPVersion alpVersion, AppVersion engine, List<ImportLogEntry> importLog)
  {
    // The > 0 test means ALP_VERSION_847 itself is still converted, unlike the >= cut-offs in the
    // other converters.
    if (alpVersion.compareTo(ALPVersion.ALP_VERSION_847) > 0)
      return;

    if (!model.getJavaPackageName().equals("com.miremex.libraries.pedestrian"))
      return;

    model.getActiveObjectClasses().stream().forEach(aoc -> {
      String aocName = aoc.getName();

      // Class names matching none of the cases pass through unchanged.
      switch (aocName)
      {
      case pedSourceName:
      case pedEnderName:
        renameGroundParameter(aoc);
        break;
      case pedChangeGroundName:
        renameGroundArguments(aoc);
        break;
      }
    });
  }

  private void renameGroundParameter(ActiveObjectClass aoc)
  {
    aoc.getParameters().stream().filter(p -> p.getName().equals(groundParamName)).forEach(p -> p.setName(levelParamName));
  }

  private void renameGroundArguments(ActiveObjectClass aoc)
  {
    // replaceAll turns onExitGround into onExitLevel. Because the terminal forEach consumes the
    // whole stream, peek renames every matched parameter, even one that has no ground argument.
    aoc.getParameters().stream().filter(p -> p.getName().equals("onExitGround") || p.getName().equals("onEnterGround"))
        .peek(p -> p.setName(p.getName().replaceAll("Ground", "Level"))).flatMap(p -> p.getArguments().stream())
        .filter(a -> a.getName().equals(groundParamName)).forEach(a -> a.setName(levelParamName));
  }
}
