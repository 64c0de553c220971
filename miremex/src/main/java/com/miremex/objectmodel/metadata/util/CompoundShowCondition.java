/*
 * Merges the ShowCondition of several entries, one per element class. Visibility and enablement
 * hold only when each selected element passes the condition of its own runtime class. The
 * property-name queries return the union over all conditions.
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.util.AMESelection;
import com.miremex.util.IAMESelection;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundShowCondition<T extends AbstractModelElement> implements IShowCondition<T> {

    private final Map<Class<T>, ShowCondition<T>> conditions;

    public CompoundShowCondition(List<PropertyEntry<T>> entries) {
        // Duplicate element classes make toMap throw IllegalStateException.
        conditions = entries.stream().collect(Collectors.toMap(entry -> entry.getAmeClass(), entry -> entry.getShowCondition()));
    }

    @Override
    public boolean isVisible(final IAMESelection<T> selection) {
        // Each element is tested alone in a single-element selection. An empty selection is
        // visible, and an element of an unmapped class throws NullPointerException.
        return selection.stream()
                .allMatch(element -> conditions.get(element.getClass()).isVisible(new AMESelection<>(element)));
    }

    @Override
    public boolean isEnabled(final IAMESelection<T> selection) {
        return selection.stream()
                .allMatch(element -> conditions.get(element.getClass()).isEnabled(new AMESelection<>(element)));
    }

    @Override
    public boolean isShowed(final IAMESelection<T> selection) {
        // The selection is walked twice; && skips isEnabled when something is not visible.
        return isVisible(selection) && isEnabled(selection);
    }

    /**
     * Returns the backing map itself, not a copy, so changes made by a caller alter this
     * condition.
     */
    public Map<Class<T>, ShowCondition<T>> getShowConditions() {
        return conditions;
    }

    @Override
    public Set<String> getDependentPropertyNames() {
        // Unions the dependent names of every condition, dropping duplicates.
        return conditions.values().stream()
                .flatMap(condition -> condition.getDependentPropertyNames().stream())
                .collect(Collectors.toSet());
    }

    @Override
    public Set<String> getHideConditionPropertyNames() {
        return conditions.values().stream()
                .flatMap(condition -> condition.getHideConditionPropertyNames().stream())
                .collect(Collectors.toSet());
    }

    @Override
    public Set<String> getDisableConditionPropertyNames() {
        return conditions.values().stream()
                .flatMap(condition -> condition.getDisableConditionPropertyNames().stream())
                .collect(Collectors.toSet());
    }
}
