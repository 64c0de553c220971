/*
 * A clone operation over one or more editables, with nothing added to CloneOperation.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;

import java.util.Collection;

public class DropOperation extends CloneOperation {
    public DropOperation(Collection<IEditable> editables) {super(editables);}
    public DropOperation(IEditable editable) {super(editable);}
}
