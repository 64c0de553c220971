/*
 * Converts animation scales for models from ALP_VERSION_700 up to, but not including,
 * ALP_VERSION_710. It reads one animation scale from the first usable PedSettings block in the
 * model, falling back to 10.0. It applies that value to the scale of every active object class
 * that has a Level among its animation layer elements. A length-based scale keeps its length and
 * gets a model length equal to the length divided by the animation scale. An explicit scale is set
 * to the animation scale. Both kinds switch to meters.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class PedestrianScale71Converter implements IOldModelConverter
{
  private static final String settingsElementName = "PedSettings";
  private static final String animationScaleParamName = "animationScale";
  /**
   * Used when no PedSettings block yields a parseable animationScale.
   */
  private static final double defaultScale = 10.0;

  @Override
  public void process(Model model, ALPVersion alpVersion, AppVersion engine, List<ImportLogEntry> importLog)
  {
    if (alpVersion.compareTo(ALPVersion.ALP_VERSION_700) < 0 || alpVersion.compareTo(ALPVersion.ALP_VERSION_710) >= 0)
      return;

    double animationScale = findAnimationScale(model);

    for (ActiveObjectClass aoc : model.getActiveObjectClasses())
    {
      // The Level only marks that the class should be converted; its contents are not used.
      Level level = findLevel(aoc);
      if (level == null)
        continue;

      Scale scale = (Scale) aoc.getScale();
      // Scale types other than these two cases leave the scale unchanged.
      switch (scale.getScaleType())
      {
      case BASED_ON_LENGTH:
        // Example: a length of 100 with an animation scale of 10 gives a model length of 10
        // meters.
        double length = scale.getLength();
        scale.setLengthUnits(LengthUnits.METER);
        scale.setModelLength(length / animationScale);
        break;

      case EXPLICITLY_DEFINED:
        scale.setLengthUnits(LengthUnits.METER);
        scale.setScale(animationScale);
        break;
      }
    }
  }

  private double findAnimationScale(Model model)
  {
    for (ActiveObjectClass aoc : model.getActiveObjectClasses())
    {
      List<EmbeddedObject> children = aoc.getEmbeddedObjects();
      for (EmbeddedObject child : children)
      {
        // Blocks excluded from build are ignored, so their settings do not affect the scale.
        if (child.isExcludeFromBuild())
          continue;

        ClassReference ref = child.getAocReference();
        String pkg = ref.getPackageName();
        if (!"com.miremex.libraries.pedestrian".equals(pkg))
          continue;

        String name = ref.getElementName();
        if (!settingsElementName.equals(name))
          continue;

        ParamNameValue nv = ModelUtilities.findParamNameValueByName(child, animationScaleParamName);
        if (nv == null)
          continue;

        ICodeValue value = nv.getValue();
        if (value == null)
          continue;

        // The first parseable value wins, searching classes and their children in list order. A
        // code that is not a plain number, such as an expression, is skipped and the search
        // continues.
        try
        {
          return Double.parseDouble(value.getCode());
        }
        catch (NumberFormatException nfe)
        {}
      }
    }
    return defaultScale;
  }

  /**
   * Returns the first Level among the class's animation layer elements, or null if there is none.
   */
  private Level findLevel(ActiveObjectClass aoc)
  {
    for (OMAbstractAnimationLayerElement el : aoc.getAnimationLayerElements())
    {
      if (el instanceof Level)
        return (Level)el;
    }
    return null;
  }
}
