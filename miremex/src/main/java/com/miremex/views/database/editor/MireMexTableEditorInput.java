/*
 * Base editor input for any database table element. getConnection resolves the element's model and
 * asks that model's workspace database manager for a connection, letting SQLException propagate.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;

import editor.AbstractEditorInput;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class MireMexTableEditorInput<T extends OMAbstractDatabaseTable<?>> extends AbstractEditorInput<T>
    implements IDatabaseTableEditorInput<T> {
  public MireMexTableEditorInput(T element) {
    super(element);
  }

  @Override
  public Connection getConnection() throws SQLException {
    OMModel model = getElement().getModel();

    return WorkspaceContext.getFor(model).getDatabaseManager().getConnection(model);
  }
}
