/*
 * Rewrites model code written with app versions before PATH_END_TYPE_VERSION, replacing the
 * qualifier RoadEnd.Type. with PathEndType. everywhere RegexReplacer.applyToModel reaches.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.RegexReplacer;
import com.miremex.engine.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RoadEndType83Converter implements IOldModelConverter {

    private List<Pair<Pattern, String>> replacements = new ArrayList<Pair<Pattern, String>>();

    /**
     * Group 1 matches only the zero-width boundary, so $1 inserts nothing. "RoadEnd.Type.X"
     * becomes "PathEndType.X", while "MyRoadEnd.Type.X" is left alone because no boundary comes
     * before RoadEnd there.
     */
    final static Pair<Pattern, String> endTypeReplacement = new Pair<Pattern, String>(Pattern.compile("(\\b)(RoadEnd\\.Type\\.)"),"$1PathEndType.");

    {
        replacements.add(endTypeReplacement);
    }


    @Override
    public void process(Model model, ALPVersion newVersion, AppVersion as, List<ImportLogEntry> loggedEntries) {
        // This check uses the app version argument, not the ALP version.
        if (as.compareTo(AppVersion.PATH_END_TYPE_VERSION) >= 0)
            return;

        RegexReplacer.applyToModel(model, replacements);
    }
}
