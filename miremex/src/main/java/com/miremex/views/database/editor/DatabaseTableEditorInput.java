/*
 * Editor input for an OMDatabaseTable, with a fixed tooltip and a factory id string naming the
 * DatabaseTableEditor class.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.elements.database.OMDatabaseTable;

public class DatabaseTableEditorInput extends MireMexTableEditorInput<OMDatabaseTable> {
  public DatabaseTableEditorInput(OMDatabaseTable elem) {
    super(elem);
  }

  public String getToolTipText() {
    return "Database table";
  }

  public String getFactoryId() {
    return "com.miremex.views.database.editor.DatabaseTableEditor";
  }
}
