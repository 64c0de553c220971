package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * The new version of the path and the new version of the rail track use a width
 * that is expressed as a unit Value. The old path and the old rail track had
 * their width expressed in pixels. This class can update the width from pixels
 * to meters.
 */

public class Path73Converter implements IOldModelConverter {

  @Override
  public void process(Model model, ALPVersion loadedVersion, AppVersion uiHelper, List<ImportLogEntry> messages) {

    // Only models saved before 7.3.0 had widths in pixels.
    if (loadedVersion.compareTo(ALPVersion.ALP_VERSION_730) >= 0) {
      return; // conversion not required
    }

    for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
      // Each agent class has its own scale, so widths are converted class by class.
      double pixelsPerMeter = getScalePixelsPerMeter((Scale) aoc.getScale());

      for (OMRailTrack railTrack : aoc.getRailTracks()) {
        applyScaleToWidth((Path) railTrack, pixelsPerMeter);
      }
      for (OMPath path : aoc.getPaths()) {
        applyScaleToWidth((Path) path, pixelsPerMeter);
      }
    }
  }

  /**
   * Example: a width of 20 pixels at 10 pixels per meter becomes 2 meters.
   */
  private void applyScaleToWidth(Path path, double pixelsPerMeter) {
    double oldWidth = path.getWidth().getValue();
    double inMeter;
    try {
      inMeter = Double.valueOf(oldWidth) / pixelsPerMeter;
      path.setWidth(new UnitValue(inMeter, LengthUnits.METER));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
  }

  /**
   * Example for BASED_ON_LENGTH: 100 pixels for a model length of 50 in units of 1 meter gives 2
   * pixels per meter. In kilometers the same settings give 0.002.
   */
  public static double getScalePixelsPerMeter(final Scale scale) {
    double lengthUnitMeters = scale.getLengthUnits().getLengthInMeters();
    switch (scale.getScaleType()) {
      case BASED_ON_LENGTH:
        return scale.getLength() / scale.getModelLength() / lengthUnitMeters;
      case EXPLICITLY_DEFINED:
        return scale.getScale() / lengthUnitMeters;
    }
    // Any other scale type falls back to 10 pixels per meter.
    return 10; // default scale
  }
}
