/*
 * Holds one lazily built set of element-count limits, filled only when LicenseManager reports the
 * restricted edition: 10 agent classes per model, and 200 embedded objects and 200 dynamic
 * variables per agent class. Each addLimit call stores a check closure and records its limit by
 * class. checkModelLimit and checkAgentLimit run the checks in the order they were added and
 * return the first failure with the prefix, or null. Any other edition gets an instance with no
 * checks, so it never reports a limit.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntBiFunction;

public class ModelLimitChecker
{
  private static ModelLimitChecker instance;

  public static ModelLimitChecker getInstance()
  {
    if (instance == null)
    {
      instance = LicenseManager.isPleEdition() ? new ModelLimitChecker(
              ErrorMessages2.limitPrefix).addLimit(OMActiveObjectClass.class, 10, (model,
              p) -> model == null ? 0 : model.getActiveObjectClasses()
              .size(), ErrorMessages2.agentTypesLimit)
              .addLimit(OMEmbeddedObject.class, 200, (model, p) -> p == null
                      ? 0 : p.getEmbeddedObjects()
                      .size(), ErrorMessages2.embeddedObjectsLimit)
              .addLimit(OMDynamicVariable.class, 200, (model, p) -> p == null
                      ? 0 : p.getDynamicVariables()
                      .size(), ErrorMessages2.dynamicVariablesLimit)
              : new ModelLimitChecker(null);
    }
    return instance;
  }

  @FunctionalInterface
  private interface LimitCheck
  {
    /**
     * Returns null when within the limit, otherwise the formatted message.
     */
    String checkModel(OMModel model, OMActiveObjectClass parent, Class<? extends OMAbstractModelElement> elementClass, int increment);
  }

  private final List<LimitCheck> checks = new ArrayList<>();
  private final Map<Class<? extends OMAbstractModelElement>, Integer>
          limitsByType = new HashMap<>();
  private final String prefix;

  private ModelLimitChecker(String prefix)
  {
    this.prefix = prefix;
  }

  /**
   * Returns this so limits can be chained. The increment is added only when it is positive and the
   * element class is c or a subtype, so adding 1 agent class to 10 counts 11 and fails, while
   * exactly 10 passes. The message is formatted with the limit as its argument.
   */
  private ModelLimitChecker addLimit(Class<? extends OMAbstractModelElement> c,
                                     int limit,
                                     ToIntBiFunction<OMModel, OMActiveObjectClass> f,
                                     String msg)
  {
    LimitCheck lc = (model, parent, clazz, increment)
            -> {
      int count = f.applyAsInt(model, parent)
              + ((increment > 0 && c != null && c.isAssignableFrom(clazz)) ? increment : 0);
      return count <= limit ? null : String.format(msg, limit);
    };
    checks.add(lc);
    if (c != null)
    {
      limitsByType.put(c, limit);
    }
    return this;
  }

  public String checkModelLimit(OMModel parent,
                                Class<? extends OMAbstractModelElement> elementClass,
                                int increment)
  {
    for (LimitCheck check : checks)
    {
      // The parent class is null here, so the per-agent checks count 0 and only the model-wide
      // check can fail.
      String msg = check.checkModel(parent, null, elementClass, increment);
      if (msg != null)
      {
        return String.format("%s %s", prefix, msg);
      }
    }
    return null;
  }

  public String checkAgentLimit(OMActiveObjectClass parent,
                                Class<? extends OMAbstractModelElement> elementClass,
                                int increment)
  {
    OMModel model = parent.getModel();

    // The failure is logged and null is returned, which callers read as within limit.
    if (model == null)
    {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), new StringDecoder(new long[]{1847750313201579155L, -2098151574741389650L, -7013845432940693974L, 1343981297179034543L}).toString());
      return null;
    }

    for (LimitCheck check : checks)
    {
      String msg = check.checkModel(model, parent, elementClass, increment);
      if (msg != null)
      {
        return String.format("%s %s", prefix, msg);
      }
    }
    return null;
  }

  /**
   * Compares only the increment with the limit, not the current count: adding 250 embedded objects
   * fails, 200 passes. A class with no limit always passes.
   */
  public boolean isWithinLimit(Class<? extends OMAbstractModelElement> elementClass,
                                int increment)
  {
    Integer limit = getLimit(elementClass);

    if (limit != null && increment > limit)
    {
      return false;
    }

    return true;
  }

  private Integer getLimit(Class<? extends OMAbstractModelElement> elementClass)
  {
    Integer limit = limitsByType.get(elementClass);
    if (limit == null)
    {

      // When the exact class has no entry, findFirstMappingFromHierarchy is asked with the map
      // lookup, so a limit mapped for a related class in its hierarchy applies.
      limit = ModelUtilities.findFirstMappingFromHierarchy(elementClass, limitsByType::get);

    }

    // No mapped limit or a negative stored limit means no limit.
    return limit == null || limit < 0 ? null : limit;
  }

  public boolean hasNoLimits()
  {
    return checks.isEmpty();
  }

  @Deprecated
  public String getPrefix()
  {
    return prefix;
  }
}
