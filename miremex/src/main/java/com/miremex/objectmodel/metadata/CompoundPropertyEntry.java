/*
 * Combines several PropertyEntry objects that describe the same property into one IPropertyEntry.
 * Layout attributes (widget type, label, column, indent, sections, width policy, vertical
 * centering) come from the first entry added, so at least one entry must be added with
 * addPropertyEntry before those getters run. Boolean flags are ORed over all entries, while
 * hasDefaultValue needs every entry to have a default. Show condition and indication info are
 * rebuilt on each call as compound objects keyed by each entry's element class. Equality, hashing
 * and toString all go through getPropertyName, which is recomputed from the entries every time.
 */
package com.miremex.objectmodel.metadata;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.util.Column;
import com.miremex.objectmodel.metadata.util.CompoundIndicationInfo;
import com.miremex.objectmodel.metadata.util.CompoundShowCondition;
import com.miremex.objectmodel.metadata.util.IShowCondition;
import com.miremex.objectmodel.metadata.util.Indent;
import com.miremex.objectmodel.metadata.util.LabelInfo;
import com.miremex.objectmodel.metadata.util.OverrideInfo;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.metadata.util.WidthPolicy;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;

public class CompoundPropertyEntry<T extends AbstractModelElement> implements IPropertyEntry<T> {

    /**
     * Kept in insertion order; index 0 is the authority for every single-entry getter, and an
     * empty list makes those getters throw IndexOutOfBoundsException.
     */
    private final List<PropertyEntry<T>> entries = new ArrayList<>();

    /**
     * The adjacency names are only stored and returned here; nothing in this class reads them.
     */
    private String topAdjacent;
    private String leftAdjacent;

    public void addPropertyEntry(PropertyEntry<T> ame) {
        entries.add(ame);
    }

    @Override
    public WidgetType getWidgetType() {
        return entries.get(0).getWidgetType();
    }

    @Override
    public String getDualPropertyName() {
        // Returns the first non-null dual name in insertion order, or null when no entry has one
        // or the list is empty.
        String res = null;
        for (PropertyEntry<T> entry : entries) {
            String dpName = entry.getDualPropertyName();
            if (dpName != null) {
                res = dpName;
                break;
            }
        }
        return res;
    }

    @Override
    public String getPropertyName() {
        // Null names are logged and skipped, and the first non-null name wins. For names null,
        // "a", "b" it logs twice and returns "a". An empty list gives null.
        String propertyName = null;
        for (PropertyEntry<T> entry : entries) {
            if (entry.getPropertyName() == null) {
                ErrorHandlingUtils.log("PROPERTY NAME IS NULL");
                continue;
            }
            if (propertyName == null) {
                propertyName = entry.getPropertyName();
                continue;
            }
            if (!propertyName.equals(entry.getPropertyName())) {
                ErrorHandlingUtils.log("TWO PROPERTY NAMES FOR ONE COMPOUND PROPERTY ENTRY");
            }
        }
        return propertyName;
    }

    @Override
    public LabelInfo getLabelInfo() {
        return entries.get(0).getLabelInfo();
    }

    @Override
    public IShowCondition<T> getShowCondition() {
        return new CompoundShowCondition<>(entries);
    }

    @Override
    public Column getColumn() {
        return entries.get(0).getColumn();
    }

    @Override
    public Indent getWidgetIndent() {
        return entries.get(0).getWidgetIndent();
    }

    @Override
    public boolean isOneElementSelection() {
        // Non-short-circuit | still calls isOneElementSelection on every entry; the result is
        // false for an empty list.
        boolean select = false;
        for (PropertyEntry<T> entry : entries) {
            select = select | entry.isOneElementSelection();
        }
        return select;
    }

    @Override
    public boolean isOneClassSelection() {
        boolean select = false;
        for (PropertyEntry<T> entry : entries) {
            select = select | entry.isOneClassSelection();
        }
        return select;
    }

    @Override
    public boolean isExcludedFromReport() {
        boolean is = false;
        for (PropertyEntry<T> entry : entries) {
            is = is | entry.isExcludedFromReport();
        }
        return is;
    }

    @Override
    public boolean isVerticalyCentered() {
        return entries.get(0).isVerticalyCentered();
    }

    @Override
    public SectionName[] getSectionName() {
        return entries.get(0).getSectionName();
    }

    public void setTopAdjacent(String topAdjacent) {
        this.topAdjacent = topAdjacent;
    }

    public void setLeftAdjacent(String leftAdjacent) {
        this.leftAdjacent = leftAdjacent;
    }

    public String getTopAdjacent() {
        return topAdjacent;
    }

    public String getLeftAdjacent() {
        return leftAdjacent;
    }

    /**
     * Kept consistent with equals because both use only the property name. A null name hashes to
     * 31*1+0 = 31. Adding entries after the object is stored in a hash set can change its hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getPropertyName() == null) ? 0 : getPropertyName().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // The raw cast is needed because T is erased, so the other object's type argument cannot
        // be checked.
        @SuppressWarnings("rawtypes")
        CompoundPropertyEntry other = (CompoundPropertyEntry) obj;
        if (getPropertyName() == null) {
            if (other.getPropertyName() != null)
                return false;
        } else if (!getPropertyName().equals(other.getPropertyName()))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Returns null when no entry has a property name.
        return getPropertyName();
    }

    @Override
    public CompoundIndicationInfo<T> getIndicationInfo() {
        // A new object is built on each call; it throws IllegalStateException if two entries share
        // the same element class.
        return new CompoundIndicationInfo<>(entries);
    }

    @Override
    public OverrideInfo<T> getOverrideInfo() {
        // Compound entries expose no override info, so callers must handle null.
        return null;
    }

    @Override
    public WidthPolicy getWidthPolicy() {
        // Same source as the other layout getters; on an empty list get() throws
        // NoSuchElementException.
        return entries.stream().findFirst().get().getWidthPolicy();
    }

    @Override
    public boolean hasDefaultValue() {
        // True only if no entry lacks a default value, so an empty list gives true.
        return !entries.stream()
                .filter(entry -> !entry.hasDefaultValue())
                .findAny()
                .isPresent();
    }
}
