/*
 * Adds a wildcard type argument to bare uses of AreaNode, RectangularNode and PolygonalNode in
 * models saved before version 854. One regex rule is applied to the model's code through
 * RegexReplacer. It is then applied separately to the argument types of those dynamic events,
 * functions and variables of each active object class that take arguments, and to the code in each
 * parameter's hide conditions tree.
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
import com.miremex.ui.AppVersion;
import com.miremex.ui.RegexReplacer;
import com.miremex.engine.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class AreaNode853Converter implements IOldModelConverter {
    private final static String typeArgumentPlaceholder = "<?>";
    /**
     * Matches a node type name only when it is not followed, after optional spaces, by '<', '(' or
     * '.', so types that are already generic, constructor and method calls, and member access are
     * skipped.
     */
    private final static String nodeTypePattern = "\\b(AreaNode|RectangularNode|PolygonalNode)\\b(?!(\\s)*+[<(.])";
    /**
     * The replacement appends '<?>' to the whole match: 'AreaNode node' becomes 'AreaNode<?>
     * node', while 'AreaNode<Agent>' and 'new AreaNode(' are left alone.
     */
    private static List<Pair<Pattern, String>> rules = Collections.unmodifiableList(
        Arrays.asList(new Pair<>(Pattern.compile(nodeTypePattern), "$0"+ typeArgumentPlaceholder))
    );

    @Override
    public void process(Model model, ALPVersion oldVersion, AppVersion settings,
                        List<ImportLogEntry> log) {
        if(!needsConversion(oldVersion, settings)) {
            return;
        }

        RegexReplacer.applyToModel(model, rules);

        convertTypeArguments(model);
        convertVariableHideConditions(model);
    }

    /**
     * Each active object class is cast to AbstractContainerElement to reach its variables. Only
     * elements that are IMethodArgument have their argument types rewritten.
     */
    private void convertTypeArguments(Model model) {
        model.getActiveObjectClasses().stream()
            .flatMap(element -> new JointCollection<>(element.getDynamicEvents(),
                                                      element.getFunctions(),
                                                      ((AbstractContainerElement) element).getVariables()).stream())
            .filter(IMethodArgument.class::isInstance)
            .map(IMethodArgument.class::cast)
            .flatMap(x -> x.getArguments().stream())
            .forEach(argument -> {
                String type = argument.getType();
                String result = RegexReplacer.apply(type, rules);
                // A type is written back only when the rule changed it.
                if(!result.equals(type)) {
                    argument.setType(result);
                }
            });
    }

    private void convertVariableHideConditions(Model model) {
        model.getActiveObjectClasses().stream()
            .map(AbstractContainerElement.class::cast)
            .flatMap(element -> element.getVariables().stream())
            .filter(Parameter.class::isInstance)
            .map(Parameter.class::cast)
            .map(param -> param.getParamEditor().getHideConditionsTree())
            .forEach(tree -> tree.getFlattened().forEach(pair -> {
                // Hide-condition code is replaced with a new CodeValue only when the rule changed
                // it.
                String code = pair.getValue().getCode();
                String result = RegexReplacer.apply(code, rules);
                if(!result.equals(code)) {
                    pair.setValue(new CodeValue(result))  ;
                }
            }));
    }

    /**
     * Example: a model at 853 is converted, one at 854 or later is not.
     */
    private boolean needsConversion(ALPVersion oldVersion, AppVersion settings) {
        if(oldVersion.compareTo(ALPVersion.ALP_VERSION_854) < 0) {
            return true;
        }
        return false;
    }
}
