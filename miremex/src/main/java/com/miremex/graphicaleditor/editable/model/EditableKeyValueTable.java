/*
 * Editable for a KeyValueTable element whose affected properties are limited to its x and y
 * position. Everything else is inherited from AbstractGraphicalEditable.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;

import java.util.Set;

public class EditableKeyValueTable extends AbstractGraphicalEditable<KeyValueTable> {

    /**
     * A single static set is used by every instance and handed out directly by
     * getAffectedProperties.
     */
    private static final Set<String> AFFECTED_PROPERTIES = Utilities.createHashSet(new String[]{"x", "y"});

    public EditableKeyValueTable(KeyValueTable model) {
        super(model);
    }

    @Override
    public Set<String> getAffectedProperties() {
        return AFFECTED_PROPERTIES;
    }
}
