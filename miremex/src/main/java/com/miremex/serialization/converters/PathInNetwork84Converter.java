/*
 * Upgrades models saved before ALP_VERSION_842 by placing each Path on a class's animation layer
 * inside a newly created Network. process checks the version and passes each active object class
 * to convertPathsToNetworks. That method copies the path's public, show-at-runtime,
 * exclude-from-build and draw-mode settings onto the network, then moves the path under the
 * network.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.ElementCreator;

import java.util.List;

public class PathInNetwork84Converter implements IOldModelConverter
{
  @Override
  public void process(Model model, ALPVersion alpVersion, AppVersion engine, List<ImportLogEntry> importLog)
  {
    if (alpVersion.compareTo(ALPVersion.ALP_VERSION_842) >= 0)
      return;

    model.getActiveObjectClasses().forEach(aoc -> {
      convertPathsToNetworks(aoc, importLog);
    });
  }

  private void convertPathsToNetworks(ActiveObjectClass aoc, List<ImportLogEntry> importLog)
  {
    // The paths are collected into an array first, so the loop can remove paths and add networks
    // without iterating over the element list it is changing.
    Path[] paths = aoc.getAnimationLayerElements().stream()
        .filter(Path.class::isInstance).map(Path.class::cast).toArray(Path[]::new);
    
    for (Path path : paths)
    {
      Network network = (Network)ElementCreator.createElement(Network.class, aoc);
      network.setPublicFlag(path.isPublicFlag());
      network.setShowAtRuntime(path.isShowAtRuntime());
      network.setExcludeFromBuild(path.isExcludeFromBuild());
      network.setDrawMode(path.getDrawMode());

      // The path is detached from the class before it is added to the network, so it has one owner
      // at a time. The network joins the class last, with the path already inside it.
      aoc.removeModelElement(path);
      network.addModelElement(path);

      aoc.addModelElement(network);
    }
  }
}
