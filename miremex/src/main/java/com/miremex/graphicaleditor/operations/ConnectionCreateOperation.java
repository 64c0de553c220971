/*
 * Creates a connection by dragging. The first update sets its source and connects it at the start
 * location. Every update then moves the target to the current location, connects it there and
 * revalidates when validation is on.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;

import java.util.Collections;

public class ConnectionCreateOperation extends PointableCreateOperation {
  
  Connection connection;
  
  public ConnectionCreateOperation(IEditable editable) {
    super(editable);
    connection = (Connection)editable;
    if(editable instanceof IPointable) {
      // lastIndex points at the last of the connection's points.
      lastIndex = ((IPointable)editable).getPointsCount()-1;
    }
    // Validation is on only when the connection can validate itself.
    setValidation(connection instanceof IValidateable);
  }
  
  @Override
  public void updateEditable() {
    if(!startLocationSet) {
      connection.setSourcePoint(getStartLocation());
      connection.connectSource(getStartLocation(), Collections.emptySet());
      startLocationSet = true;
    }
    connection.setTargetPoint(getLocation());
    connection.connectTarget(getLocation(), Collections.emptySet());
    if(isValidation()) { setValid(((IValidateable)connection).validate(Collections.emptySet())); }
  }
}
