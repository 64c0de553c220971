/*
 * Rewrites embedded objects from the processmodeling library package in models older than
 * ALP_VERSION_851. Each embedded ResourceTask becomes a Downtime with a custom activity type and
 * remapped trigger and timing parameters. Each ResourcePool with any downtime-enabling parameter
 * set gets a downtimeSource parameter. Parameters are edited through a name-keyed LinkedHashMap
 * that getParamMap builds and setParamMap writes back in map order. Finally, regex replacements
 * rename ResourceTask identifiers throughout the model's code.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.RegexReplacer;
import com.miremex.engine.Pair;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Converts the ResourceTask object in Downtime object with the custom activity type.
 * Sets the downtimeSource parameter of the ResourcePool object to "self.DOWNTIME_RESOURCE_POOL_PROPERTIES"
 * if any of its failures/repairs, maintenance, breaks or custom tasks parameters is set.
 * Replaces links to classes ResourceTask, ResourceTaskDescriptor and ResourceTask class constants on the new ones
 */
public class ResourceTask852Converter implements IOldModelConverter {
  /**
   * Returned by getOrDefault for absent parameters, so getValue can be called without a null
   * check; it is shared by every call and is not modified.
   */
  private static final ParamNameValue emptyParam = new ParamNameValue("", new CodeValue(""), null);

  @Override
  public void process(Model model, ALPVersion oldVersion, AppVersion afv, List<ImportLogEntry> logEntries) {
    // Files at or above ALP_VERSION_851 are skipped.
    if (oldVersion.compareTo(ALPVersion.ALP_VERSION_851) >= 0) {
      return;
    }
    model.getActiveObjectClasses().stream()
        .flatMap(object -> object.getEmbeddedObjects().stream())
        .filter(object -> object.getAocReference().getPackageName().equals("com.miremex.libraries.processmodeling"))
        .forEach(object -> {
          // Any other class from the package is left unchanged.
          switch (object.getAocReference().getElementName()) {
            case "ResourceTask":
              convertResourceTask(object);
              break;
            case "ResourcePool":
              convertResourcePool(object);
              break;
          }
        });

    // The first pattern targets the constant specifically. The word boundaries keep the bare
    // ResourceTask pattern from matching inside ResourceTaskDescriptor, which has its own rule.
    List<Pair<Pattern, String>> changes = Arrays.asList(
        new Pair<>(Pattern.compile("\\bResourceTask\\.TRIGGER_TIME_BETWEEN\\b"), "Downtime.TRIGGER_CYCLIC"),
        new Pair<>(Pattern.compile("\\bResourceTask\\b"), "Downtime"),
        new Pair<>(Pattern.compile("\\bResourceTaskDescriptor\\b"), "DowntimeDescriptor")
    );
    RegexReplacer.applyToModel(model, changes);
  }

  /**
   * Sets the downtimeSource parameter of the ResourcePool object to "self.DOWNTIME_RESOURCE_POOL_PROPERTIES"
   * if any of its downtime enabling parameters is set.
   */
  private void convertResourcePool(EmbeddedObject object) {
    LinkedHashMap<String, ParamNameValue> paramMap = getParamMap(object);

    // A non-empty value in any one of the four enable parameters is enough; absent parameters are
    // checked through emptyParam.
    if (!ModelUtilities.isEmpty(paramMap.getOrDefault("enableFailuresRepairs", emptyParam).getValue())
        || !ModelUtilities.isEmpty(paramMap.getOrDefault("enableMaintenance", emptyParam).getValue())
        || !ModelUtilities.isEmpty(paramMap.getOrDefault("enableBreaks", emptyParam).getValue())
        || !ModelUtilities.isEmpty(paramMap.getOrDefault("enableCustomTasks", emptyParam).getValue())) {
      putCodeParam(paramMap, "downtimeSource", "self.DOWNTIME_RESOURCE_POOL_PROPERTIES");

      // The list is written back only when downtimeSource was added.
      setParamMap(object, paramMap);
    }
  }

  /**
   * Converts the ResourceTask object in Downtime object with the custom activity type.
   */
  private void convertResourceTask(EmbeddedObject object) {
    //replace embedded object's class with Downtime and
    //set some parameters for it
    object.setAocReference(new ClassReference("com.miremex.libraries.processmodeling", "Downtime"));
    // The map is built after the class swap. Putting an existing name replaces that parameter in
    // its position, while a new name goes to the end.
    LinkedHashMap<String, ParamNameValue> paramMap = getParamMap(object);

    putCodeParam(paramMap, "activityType", "self.ACTIVITY_CUSTOM");

    ParamNameValue triggerType = paramMap.get("triggerType");
    String triggerTypeStr = Optional.ofNullable(triggerType)
        .map(ParamNameValue::getValue)
        .map(ICodeValue::getCode)
        .orElse("");

    // A missing triggerType yields "", so it also takes this branch. Only schedule-triggered tasks
    // keep schedule; all others get cyclic timing parameters.
    if (!triggerTypeStr.equals("self.TRIGGER_SCHEDULE")) {
      paramMap.remove("schedule");

      // triggerType is non-null here, because the string could only match if it came from that
      // parameter.
      if (triggerTypeStr.equals("self.TRIGGER_TIME_BETWEEN")) {
        triggerType.setValue(new CodeValue("self.TRIGGER_CYCLIC"));
      }

      // Removing the parameter and putting it back under the new name moves it to the end of the
      // map. When it is missing, a parameter with a null value is created and then receives the
      // default below.
      ParamNameValue initialOccurrenceTime = Optional.ofNullable(paramMap.remove("initialOccurrenceTime"))
          .orElseGet(() -> new ParamNameValue("initialOccurrenceTime", null, null));

      if (ModelUtilities.isEmpty(initialOccurrenceTime.getValue())) {
        // An empty or missing first-occurrence time defaults to the code "uniform( 0, 1000 )" in
        // seconds.
        initialOccurrenceTime.setValue(new CodeUnitValue("uniform( 0, 1000 )", TimeUnits.SECOND));
      }
      initialOccurrenceTime.setName("totalTimeToFirstOccurrence");
      putParam(paramMap, initialOccurrenceTime);

      ParamNameValue timeBetweenTasks = Optional.ofNullable(paramMap.remove("timeBetweenTasks"))
          .orElseGet(() -> new ParamNameValue("timeBetweenTasks", null, null));

      if (ModelUtilities.isEmpty(timeBetweenTasks.getValue())) {
        // An empty or missing interval defaults to the code "triangularAV( 1000, 0.1 )" in seconds
        // before being renamed.
        timeBetweenTasks.setValue(new CodeUnitValue("triangularAV( 1000, 0.1 )", TimeUnits.SECOND));
      }
      timeBetweenTasks.setName("totalTimeToOccurrence");
      putParam(paramMap, timeBetweenTasks);

      // Added on every non-schedule path, after the two renamed timing parameters.
      putCodeParam(paramMap, "customFirstOccurrence", "true");
    }

    setParamMap(object, paramMap);
  }

  private void putCodeParam(LinkedHashMap<String, ParamNameValue> paramMap, String name, String codeValue) {
    putParam(paramMap, new ParamNameValue(name, new CodeValue(codeValue), null));
  }

  private void putParam(LinkedHashMap<String, ParamNameValue> paramMap, ParamNameValue param) {
    paramMap.put(param.getName(), param);
  }

  /**
   * For duplicate names the merge function keeps the first parameter; later duplicates are dropped
   * and are not written back by setParamMap.
   */
  LinkedHashMap<String, ParamNameValue> getParamMap(EmbeddedObject object) {
    return object.getParamNameValues().stream()
        .map(ParamNameValue.class::cast)
        .collect(Collectors.toMap(ParamNameValue::getName,
            r -> r,
            (o, r) -> o,
            LinkedHashMap::new));
  }

  /**
   * Replaces the object's whole parameter list with the map values, in map order.
   */
  void setParamMap(EmbeddedObject object, LinkedHashMap<String, ParamNameValue> paramMap) {
    object.setParamNameValues(paramMap.values().stream()
        .collect(Collectors.toList()));
  }
}
