/*
 * Loads groups of state names from resources/states.txt into static maps shared by all instances;
 * the constructor loads only while the group map is empty. In the file, an all-uppercase line
 * opens a group, each following line adds one entry written as a name or as name:state, and a
 * blank line closes the group.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateNameCatalog implements BundleTextReader {
    public static final String statesResourcePath = "resources/states.txt"; //$NON-NLS-1$

    private final static String abbreviationPattern = "[A-Z]+"; //$NON-NLS-1$

    private final static String separator = ":"; //$NON-NLS-1$

    private static Map<String, List<String>> statesByGroup = new HashMap<String, List<String>>();

    private static Map<String, String> aliases = new HashMap<String, String>();

    public StateNameCatalog() {
        if ( statesByGroup.isEmpty() )
            load();
    }

    public List<String> getStates(String abbreviation) {
        // The key is uppercased, so "ab" finds group "AB"; an unknown group yields an empty list.
        return statesByGroup.getOrDefault(abbreviation.toUpperCase(), Collections.emptyList());
    }

    public String resolveAlias(String state) {
        // For a line "Foo:Bar", the list holds "Bar" and resolveAlias("Bar") returns "Foo"; any
        // other input is returned unchanged.
        return aliases.getOrDefault(state, state);
    }

    @Override
    public void load() {
        List<String> lines = readLines(statesResourcePath);

        List<String> states = new ArrayList<String>();
        String currentGroup = ""; //$NON-NLS-1$

        for ( String line : lines ) {
            if ( line.equals("") ) { //$NON-NLS-1$
                statesByGroup.put(currentGroup, states);
                currentGroup = ""; //$NON-NLS-1$
                states = new ArrayList<String>();
            } else if ( line.matches(abbreviationPattern) ) {
                currentGroup = line;
            } else {
                String stateLine[] = line.split(separator);
                int length = stateLine.length;
                // split drops trailing empty parts, so "X:" gives one part and ":" gives none,
                // which is rejected just like "a:b:c" with three.
                if (length == 0 || length > 2) {
                    throw new RuntimeException(
                            String.format("Internal error:: Wrong format of line in %s", statesResourcePath)); //$NON-NLS-1$
                }
                String name = stateLine[0].trim();
                String state = name;
                if (stateLine.length == 2) {
                    state = stateLine[1].trim();
                    aliases.put(state, name);
                }
                states.add(state);
            }
        }
        // The last group is stored even without a trailing blank line, and because this always
        // adds an entry, later constructors skip loading.
        statesByGroup.put(currentGroup, states);
    }
}
