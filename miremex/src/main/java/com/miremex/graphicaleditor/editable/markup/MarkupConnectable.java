/*
 * Adds no members; it only narrows ConnectionConnectable to markup elements.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.ConnectionConnectable;

public interface MarkupConnectable extends ConnectionConnectable {
}
