/*
 * Tests a model element against a set of type names and returns a boolean.
 */
package com.miremex.ui.filter;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Set;

public interface ITypeMatcher {
    public boolean isMatches(OMAbstractModelElement element, Set<String> types);
}
