/*
 * Supplies the single column header row, with one cell per column of the table structure showing
 * that column's name. The header cells cannot be edited.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.views.database.editor.ISQLTableEditor;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;

public class ColumnHeaderDataProvider implements IDataProvider {

  private ISQLTableEditor tableEditor;

  public ColumnHeaderDataProvider(ISQLTableEditor tableEditor) {
    this.tableEditor = tableEditor;
  }

  @Override
  public int getColumnCount() {
    return tableEditor.getStructure().getColumnCount();
  }

  @Override
  public int getRowCount() {
    return 1;
  }

  @Override
  public Object getDataValue(int columnIndex, int rowIndex) {
    // The row index is ignored because there is only one header row.
    return tableEditor.getStructure().getColumnName(columnIndex);
  }

  @Override
  public void setDataValue(int columnIndex, int rowIndex, Object value) {
    throw new UnsupportedOperationException();
  }

}
