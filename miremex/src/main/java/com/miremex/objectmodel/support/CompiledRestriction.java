/*
 * Restriction whose regular expression is compiled once in the constructor and kept with its
 * library and package names. An invalid regex therefore fails at construction with
 * PatternSyntaxException. The second constructor copies the regex and maximum count from an
 * OMRestriction.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.library.OMRestriction;
import com.miremex.objectmodel.elements.library.Restriction;

import java.util.regex.Pattern;

/**
 *  Restriction whose regular expression is compiled into a ready for use Pattern object,
 *  together with the library and package names it belongs to.
 *
 */
public class CompiledRestriction extends Restriction {
    private final Pattern pattern;
    private final String packageName;
    private final String libraryName;

    public CompiledRestriction(String libraryName, String packageName, String regex, int maxCount) {
        super(regex, maxCount);
        this.libraryName = libraryName;
        this.pattern = Pattern.compile(regex);
        this.packageName = packageName;
    }

    public CompiledRestriction(String libraryName, String packageName, OMRestriction omRestriction) {
        this(libraryName, packageName, omRestriction.getRegex(), omRestriction.getMaxCount());
    }

    public Pattern getPattern() {
        return pattern;
    }

    /**
     * Uses Matcher.matches, so the whole candidate must match; for example, "Foo.*" matches
     * "FooBar" but not "MyFooBar".
     */
    public boolean matches(String candidate) {
        return pattern.matcher(candidate).matches();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLibraryName() {
        return libraryName;
    }
}
