/*
 * For models older than ALP_VERSION_870, one regex is applied in three places: through
 * RegexReplacer.applyToModel on the model, to the declared types of method arguments of dynamic
 * events, functions and variables, and to the code of every node in each parameter's
 * hide-conditions tree. The pattern list is built once in the static initializer and shared
 * read-only by all instances.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.IMethodArgument;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.RegexReplacer;
import com.miremex.ui.AppVersion;
import com.miremex.engine.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Replaces raw usages of the QueueArea type with the wildcard type
 * QueueArea&lt;?&gt;.
 */
public class QueueAreaGeneric870Converter implements IOldModelConverter
{
  private static final String placeholderType = "<?>";

  /**
   * Each pair holds a pattern and its replacement text. The list is wrapped as unmodifiable, so
   * the shared copy cannot change.
   */
  private static List<Pair<Pattern, String>> typeReplacements;

  static
  {
    String qa = "QueueArea";
    // type name not already followed by type arguments, a call or a member access
    String reTypeUseFormat = "\\b(%s)\\b(?!(\\s)*+[<(.])";

    Pattern typeUse = Pattern.compile(String.format(reTypeUseFormat, qa));

    List<Pair<Pattern, String>> list = new ArrayList<>();
    // $0 reinserts the whole matched name, so the replacement only appends <?>.
    list.add(new Pair<Pattern, String>(typeUse, "$0" + placeholderType));
    typeReplacements = Collections.unmodifiableList(list);
  }

  @Override
  public void process(Model model, ALPVersion alpVersion, AppVersion engine, List<ImportLogEntry> importLog)
  {
    if (!needsConversion(alpVersion, engine))
      return;

    RegexReplacer.applyToModel(model, typeReplacements);

    // arguments
    model.getActiveObjectClasses().stream().flatMap(
        aoc -> new JointCollection<>(aoc.getDynamicEvents(), aoc.getFunctions(), aoc.getVariables()).stream())
        .filter(IMethodArgument.class::isInstance).map(IMethodArgument.class::cast)
        .flatMap(iMethodArgument -> iMethodArgument.getArguments().stream()).forEach(arg -> {
          String type = arg.getType();
          String replaced = RegexReplacer.apply(type, typeReplacements);
          if (!replaced.equals(type))
            arg.setType(replaced);
        });

    // hide conditions
    model.getActiveObjectClasses().stream().map(AbstractContainerElement.class::cast)
        .flatMap(aoc -> aoc.getVariables().stream())
        .filter(Parameter.class::isInstance).map(Parameter.class::cast) // parameters only
        .map(parameter -> parameter.getParamEditor().getHideConditionsTree()) // get tree
        .forEach(tree -> tree.getFlattened().forEach(h -> {
          // A node gets a new CodeValue only when its code changed; unchanged nodes keep their
          // existing value object.
          String code = h.getValue().getCode();
          String replaced = RegexReplacer.apply(code, typeReplacements);
          if (!replaced.equals(code))
            h.setValue(new CodeValue(replaced));
        }));
  }

  private boolean needsConversion(ALPVersion alpVersion, AppVersion engine)
  {
    // The engine argument is not consulted; the file version alone decides.
    return alpVersion.compareTo(ALPVersion.ALP_VERSION_870) < 0;
  }
}
