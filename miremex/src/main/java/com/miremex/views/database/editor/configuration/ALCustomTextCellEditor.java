/*
 * A text cell editor that always uses the display converter it was given.
 */
package com.miremex.views.database.editor.configuration;

import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ALCustomTextCellEditor extends ALTextCellEditor {

  private DisplayConverter converter;

  public ALCustomTextCellEditor(DisplayConverter converter) {
    this.converter = converter;
  }

  @Override
  protected Control activateCell(Composite parent, Object originalCanonicalValue) {
    // This is assigned on every activation, just before the parent builds the control, so both
    // display and parsing go through this converter.
    displayConverter = converter;
    return super.activateCell(parent, originalCanonicalValue);
  }

}
