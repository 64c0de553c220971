/*
 * Rewrites model code when the settings version compares below AppVersion.VERSION_KEY. Two
 * calendar functions are renamed where they are called, and TIME_UNIT_ constants are replaced, all
 * through one list of regex rules passed to RegexReplacer.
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

/**
 * Fixes renamed calendar functions and time unit constants in model code
 */
public class CodeFields71Converter implements IOldModelConverter {
    private List<Pair<Pattern, String>> rules = new ArrayList<>();

    /**
     * Strips the prefix only inside a setTimeUnit call, e.g. 'setTimeUnit( TIME_UNIT_DAY )'
     * becomes 'setTimeUnit( DAY )'.
     */
    static final Pair<Pattern, String> setTimeUnitPattern = new Pair<>(Pattern.compile("(\\bsetTimeUnit\\s*\\(\\s*)(?:TIME_UNIT_)(MILLISECOND|SECOND|MINUTE|HOUR|DAY|WEEK|MONTH|YEAR)(\\s*\\))"),
                                                                                     "$1$2$3");
    /**
     * Example: 'getTimeUnit()' becomes 'getTimeUnit().toMilliseconds()'.
     */
    static final Pair<Pattern, String> getTimeUnitPattern = new Pair<>(Pattern.compile("(\\bgetTimeUnit\\s*\\(\\s*\\))"),
                                                                                     "$1.toMilliseconds()");
    /**
     * Any other TIME_UNIT_ constant becomes a call, e.g. 'TIME_UNIT_HOUR' becomes
     * 'HOUR.toMilliseconds()'. Applied after the setTimeUnit rule, which leaves no prefix behind,
     * it does not touch setTimeUnit arguments.
     */
    static final Pair<Pattern, String> timeUnitConstantPattern = new Pair<>(Pattern.compile("(?:\\b)(?:TIME_UNIT_)(MILLISECOND|SECOND|MINUTE|HOUR|DAY|WEEK|MONTH|YEAR)(?:\\b)"),
                                                                                     "$1.toMilliseconds()");

    public CodeFields71Converter() {
        // The lookahead limits renaming to calls, so the name differenceInDateUnits without a
        // following '(' stays.
        rules.add(new Pair<>( Pattern.compile("\\bdifferenceInDateUnits\\b(?=\\s*\\()"),
                                                      "differenceInCalendarUnits"));
        rules.add(new Pair<>( Pattern.compile("\\btoTimeout\\b(?=\\s*\\()"),
                              "toTimeoutInCalendar"));
        rules.add(setTimeUnitPattern);
        rules.add(getTimeUnitPattern);
        rules.add(timeUnitConstantPattern);
    }

    @Override
    public void process(Model model, ALPVersion oldVersion, AppVersion settings, List<ImportLogEntry> log) {
        // Only the settings version decides; oldVersion is not read.
        if(settings.compareTo(AppVersion.VERSION_KEY) >= 0) {
            return;
        }

        //rules handling
        RegexReplacer.applyToModel(model, rules);
    }
}
