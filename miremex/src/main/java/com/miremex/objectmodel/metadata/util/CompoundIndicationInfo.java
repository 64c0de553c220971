/*
 * Merges the IndicationInfo of several entries, one per element class. Each selected element is
 * evaluated alone against the info of its own runtime class, and the resulting statuses and
 * dependent property names are unioned into sets.
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.util.AMESelection;
import com.miremex.util.IAMESelection;
import com.miremex.util.Status;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundIndicationInfo<T extends AbstractModelElement> implements IIndicationInfo<T> {

    private final Map<Class<T>, IndicationInfo<T>> indicationInfos;

    public CompoundIndicationInfo(List<PropertyEntry<T>> entries) {
        // Collectors.toMap throws IllegalStateException on a duplicate element class and
        // NullPointerException on a null indication info.
        indicationInfos = entries.stream().collect(Collectors.toMap(entry -> entry.getAmeClass(), entry -> entry.getIndicationInfo()));
    }

    @Override
    public Set<String> getDependentPropertyNames() {
        return indicationInfos.values().stream()
                .flatMap(info -> info.getDependentPropertyNames().stream())
                .collect(Collectors.toSet());
    }

    @Override
    public Set<Status> getStatuses(final IAMESelection<T> selection) {
        // The lookup uses the exact runtime class, so an element whose class has no entry makes
        // get return null and throws NullPointerException. Wrapping each element in its own
        // AMESelection keeps each info from seeing other classes' elements.
        return selection.stream()
                .flatMap(element -> indicationInfos.get(element.getClass()).getStatuses(new AMESelection<>(element)).stream())
                .collect(Collectors.toSet());
    }

    @Override
    public boolean isEmpty() {
        // allMatch over an empty map is true.
        return indicationInfos.values().stream().allMatch(info -> info.isEmpty());
    }
}
