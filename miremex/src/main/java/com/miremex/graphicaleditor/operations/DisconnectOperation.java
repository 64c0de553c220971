/*
 * A move operation over one or more editables, with no behavior of its own.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;

import java.util.Collection;

public class DisconnectOperation extends MoveOperation {
    public DisconnectOperation(Collection<IEditable> editables) {super (editables);}
    public DisconnectOperation(IEditable editable) {super (editable);}
}
