/*
 * Marks conveyor editables as ConnectionConnectable and adds no members of its own.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.ConnectionConnectable;

public interface ConvweyorConnectable extends ConnectionConnectable {

}
