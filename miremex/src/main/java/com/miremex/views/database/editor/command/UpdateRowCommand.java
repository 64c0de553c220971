/*
 * Writes an edit of one cell to the database and supports undo and redo. execute captures the
 * row's id and the cell's old value, then writes the new value with the old id as the row key. It
 * changes the in-memory record only if that write succeeded. The edited cell may be the id itself,
 * so the id is read again afterwards, and undo finds the row by its current id.
 */
package com.miremex.views.database.editor.command;

import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.RowRecord;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import org.eclipse.jface.dialogs.MessageDialog;

public class UpdateRowCommand extends EditRowCommand {

  private Object oldIdValue;
  private Object newIdValue;
  private Object oldCellValue;
  private boolean cellUpdated;

  public UpdateRowCommand(ISQLTableEditor tableEditor, RowRecord record,
                          int columnIndex, Object newValue) {
    super(tableEditor, record, columnIndex, newValue);
  }

  @Override
  public void execute() {
    SQLTableStructure tableStructure = getTableEditor().getStructure();
    // The id column locates the row in the database, so its value is captured before the record
    // changes.
    int idColumnIndex = tableStructure.getAlIdColumnIndex().get();
    oldIdValue = getRecord().getValue(idColumnIndex);
    oldCellValue = getRecord().getValue(getColumnIndex());
    Object newValue = getNewValue();
    updateDatabaseCell(oldIdValue, newValue);
    if (cellUpdated) {
      getRecord().setValue(getColumnIndex(), newValue, tableStructure.getColumnType(getColumnIndex()));
    }
    // This is read after the update. If the id column was the one edited, it holds the new id;
    // otherwise it equals oldIdValue.
    newIdValue = getRecord().getValue(idColumnIndex);
  }

  @Override
  public void undo() {
    // The record is not changed here. Instead the data is reloaded and repainted, so the shown row
    // matches the database even when the write fails.
    updateDatabaseCell(newIdValue, oldCellValue);
    getTableEditor().updateData();
    getTableEditor().refresh();
  }

  @Override
  public void redo() {
    updateDatabaseCell(oldIdValue, getNewValue());
    getTableEditor().updateData();
    getTableEditor().refresh();
  }

  /**
   * SQL errors are reported to the user and not rethrown; cellUpdated records whether the update
   * succeeded.
   */
  private void updateDatabaseCell(Object whereIdValue, Object updatedCellValue) {
    // Reset first so that a failed call leaves the flag false and execute skips the record update.
    cellUpdated = false;
    // The constraint-violation catch must stay ahead of the SQLException one, because it is a
    // subclass of it.
    try {
      dbData().updateCell(getElement(), getColumnIndex(), updatedCellValue, whereIdValue, getTableEditor().getStructure());
      cellUpdated = true;
    } catch (SQLIntegrityConstraintViolationException ex) {
      DatabaseTableEditorUtils.handleConstraintViolationException(getEditorInput(), ex);
    } catch (SQLException ex) {
      MessageDialog.openInformation(null, "MireMex", DialogMessages.databaseError+": "+ex.getLocalizedMessage());
    }
  }

  @Override
  public String getCommandName() {
    return ActionsMessages.updateCell;
  }

}
