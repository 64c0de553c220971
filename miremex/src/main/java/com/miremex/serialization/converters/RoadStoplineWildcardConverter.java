/*
 * Appends the wildcard <?> to bare uses of the type name StopLine in models older than ALP version
 * 871. The same single rewrite is applied in three passes. First it goes through model code with
 * RegexReplacer.applyToModel. Next it reaches the argument types of dynamic events, functions and
 * variables that take arguments. Last it reaches the code of each node in every parameter editor's
 * hide-conditions tree.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.IStringCodeValue;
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

public class RoadStoplineWildcardConverter implements IOldModelConverter {

    private static final String wildcardSuffix = "<?>";
    /**
     * Matches the whole word StopLine unless it is followed, after optional whitespace, by <, (, .
     * or >. So "StopLine s" becomes "StopLine<?> s", while "StopLine<Foo>", "StopLine(" and
     * "StopLine.X" stay as they are. Because "StopLine<?>" itself no longer matches, a second run
     * adds no further suffix.
     */
    private static final String stopLinePattern = "\\b(StopLine)\\b(?!\\s*[<(.>])";

    private static List<Pair<Pattern, String>> stopLineRewrites =
            Collections.unmodifiableList(Arrays.asList(
                new Pair<>(Pattern.compile(stopLinePattern), "$0" + wildcardSuffix)
            ));

    @Override public void process(Model model, ALPVersion newVersion, AppVersion as, List<ImportLogEntry> loggedEntries) {
        if (!this.requiresWildcardRewrite(newVersion, as)) {
            return;
        }

        RegexReplacer.applyToModel(model, stopLineRewrites);
        // JointCollection joins the three lists so they are scanned as one stream, and only
        // elements implementing IMethodArgument contribute arguments. Each active object class
        // must be an AbstractContainerElement for the cast to succeed.
        model.getActiveObjectClasses().stream().flatMap(
                aoc -> new JointCollection<>(aoc.getDynamicEvents(), aoc.getFunctions(),
                        ((AbstractContainerElement) aoc).getVariables()).stream())
                .filter(IMethodArgument.class::isInstance).map(IMethodArgument.class::cast)
                .flatMap(a -> a.getArguments().stream()).forEach(a -> {
                    String newType =  RegexReplacer.apply(a.getType(), stopLineRewrites);
                    // The type is set only when the rewrite changed it.
                    if (!newType.equals(a.getType())) {
                        a.setType(newType);
                    }
                }
            );

        model.getActiveObjectClasses().stream()
                .map(AbstractContainerElement.class::cast)
                .flatMap(a -> a.getVariables().stream())
                .filter(Parameter.class::isInstance)
                .map(Parameter.class::cast)
                .map(p -> p.getParamEditor().getHideConditionsTree())
                .forEach(
                node -> {
                    node.getFlattened().forEach(cNode ->
                    {
                        // A node whose code changes gets a new CodeValue built from the rewritten
                        // text; any other node keeps its original value object.
                        IStringCodeValue value = cNode.getValue();
                        String newType = RegexReplacer.apply(value.getCode(), stopLineRewrites);
                        if (!newType.equals(value.getCode())) {
                            cNode.setValue(new CodeValue(newType));
                        }
                    });
                });
    }

    /**
     * True only for versions below 871.
     */
    private boolean requiresWildcardRewrite(ALPVersion newVersion, AppVersion as) {
        if (newVersion.compareTo(ALPVersion.ALP_VERSION_871) < 0) {
            return true;
        }

        return false;
    }
}
