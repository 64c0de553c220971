/*
 * Rewrites code in old models so that calls reaching certain presentation methods through
 * getPresentation().getPanel() go straight through getPresentation(). A single regex rule is kept
 * in a list and handed to RegexReplacer, which applies it across the model, but only when the
 * saved version is old enough.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.RegexReplacer;
import com.miremex.ui.AppVersion;
import com.miremex.engine.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class GetPresentationCode802Converter implements IOldModelConverter
{
    /**
     * Removes ".getPanel()" between getPresentation() and the listed methods. For example,
     * "getPresentation().getPanel().navigateTo(" becomes "getPresentation().navigateTo(".
     */
    private List<Pair<Pattern, String>> substitutionRules = Arrays.asList(
            new Pair<>(
                    Pattern.compile("(\\bgetPresentation\\s*\\(\\s*\\)\\s*)\\.\\s*getPanel\\s*\\(\\s*\\)\\s*(\\.\\s*(?:getPresentable|setPanningEnabled|isPanningEnabled|setZoomEnabled|isZoomEnabled|navigateTo|addInspect)\\s*\\()"),
                    "$1$2"
            ));


    /**
     * Models saved at or past ALP_VERSION_803 come back unchanged.
     */
    @Override
    public void process(Model model, ALPVersion oldVersion, AppVersion conversionContext, List<ImportLogEntry> log)
    {
        // Only models saved before ALP_VERSION_803 are converted.
        if (oldVersion.compareTo(ALPVersion.ALP_VERSION_803) >= 0)
            return;

        // Groups 1 and 2 keep the getPresentation() call and the following method call, so only
        // the getPanel() step is dropped. A call after getPanel() to a method not in the list does
        // not match and stays as written.
        RegexReplacer.applyToModel(model, substitutionRules);
    }
}
