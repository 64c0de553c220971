/*
 * For models older than ALP_VERSION_861, appends a wildcard type argument to bare PositionOnTrack
 * references in three passes that share replacementRules. The first pass is model-wide through
 * RegexReplacer.applyToModel. The second covers argument types of dynamic events, functions and
 * variables that take method arguments. The third covers the code of each hide-condition node of
 * each class parameter.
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Raw references to PositionOnTrack get a wildcard type argument: in the model, in the argument types of
 * dynamic events, functions and variables, and in the hide conditions of parameters
 */
public class RailStoplineWildcardConverter implements IOldModelConverter {
    private static final String wildcardSuffix = "<?>";
    /**
     * Matches the whole word PositionOnTrack only when it is not followed, after optional
     * whitespace, by "<", "(" or ".". So "List<PositionOnTrack> p" becomes
     * "List<PositionOnTrack<?>> p", while "PositionOnTrack<Foo>", "PositionOnTrack(" and
     * "PositionOnTrack.x" are left alone. A second run changes nothing, because a "<" now follows
     * the word.
     */
    private static final String positionOnTrackPattern = "\\bPositionOnTrack\\b(?!\\s*[<(.])";
    /**
     * "$0" re-inserts the matched word, so the replacement is the word followed by the wildcard
     * suffix.
     */
    static List<Pair<Pattern, String>> replacementRules = Collections.unmodifiableList(Arrays.asList(
            new Pair<>(
                    Pattern.compile(positionOnTrackPattern),
                    "$0" + wildcardSuffix))
    );

    @Override
    public void process(Model model, ALPVersion version, AppVersion uiContext, List<ImportLogEntry> entries) {
        if (!appliesToLegacyVersion(version, uiContext)) {
            return;
        }
        RegexReplacer.applyToModel(model, replacementRules);
        // Dynamic events, functions and variables are joined into one stream per class, and only
        // those implementing IMethodArgument are kept.
        model.getActiveObjectClasses().stream()
                .flatMap(aoc -> new JointCollection<>(aoc.getDynamicEvents(), aoc.getFunctions(), ((AbstractContainerElement) aoc).getVariables()).stream())
                .filter(IMethodArgument.class::isInstance)
                .map(IMethodArgument.class::cast)
                .flatMap(methodArg -> methodArg.getArguments().stream())
                .forEach(methodArg -> {
                    String oldType = methodArg.getType();
                    String newType = RegexReplacer.apply(oldType, replacementRules);
                    // The type is set only when the rule actually changed it.
                    if (!newType.equals(oldType)) {
                        methodArg.setType(newType);
                    }
                });
        model.getActiveObjectClasses().stream()
                .map(AbstractContainerElement.class::cast)
                .flatMap(container -> container.getVariables().stream())
                .filter(Parameter.class::isInstance)
                .map(Parameter.class::cast)
                .map(parameter -> parameter.getParamEditor().getHideConditionsTree())
                .forEach(tree -> tree.getFlattened().forEach(node -> {
                    // Each node of the flattened tree is rewritten, and it gets a new CodeValue
                    // only when its code changed.
                    String oldCode = node.getValue().getCode();
                    String newCode = RegexReplacer.apply(oldCode, replacementRules);
                    if (!newCode.equals(oldCode)) {
                        node.setValue(new CodeValue(newCode));
                    }
                }));
    }

    private boolean appliesToLegacyVersion(ALPVersion version, AppVersion uiContext) {
        return version.compareTo(ALPVersion.ALP_VERSION_861) < 0;
    }
}
