/*
 * Editor input that gives the table editor its model table element and a JDBC Connection, which
 * can fail with SQLException.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.ui.IEditorInput;

public interface IDatabaseTableEditorInput<T extends OMAbstractDatabaseTable<?>> extends IEditorInput {
	Connection getConnection() throws SQLException;
	T getElement();
}
