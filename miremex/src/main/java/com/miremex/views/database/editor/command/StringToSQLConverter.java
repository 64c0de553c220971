/*
 * Converts text typed for a table cell into that column's value, using the display converter the
 * table registered for the column, and keeps the raw string when conversion fails. The converters
 * are looked up once, when the object is built, with one slot per column of the table structure.
 */
package com.miremex.views.database.editor.command;

import com.miremex.views.database.editor.ISQLTableEditor;

import java.util.function.BiFunction;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

public class StringToSQLConverter implements BiFunction<String, Integer, Object> {

  private final ISQLTableEditor tableEditor;
  private final IDisplayConverter[] converters;

  public StringToSQLConverter(ISQLTableEditor tableEditor) {
    // tableEditor must be set before createConverters runs, because that method reads the column
    // count from it.
    this.tableEditor = tableEditor;
    converters = createConverters(tableEditor.getNatTable());
  }

  @Override
  public Object apply(String stringValue, Integer columnIndex) {
    try {
      // Any exception returns the string unchanged, including a null converter at this index or an
      // index outside the array.
      return converters[columnIndex].displayToCanonicalValue(stringValue);
    } catch (Exception ex) {
      return stringValue;
    }
  }

  private IDisplayConverter[] createConverters(NatTable natTable) {
    int numberOfColumns = tableEditor.getStructure().getColumnCount();
    IDisplayConverter[] result = new IDisplayConverter[numberOfColumns];
    for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
      // Index 0 is looked up under label COLUMN_1, index 1 under COLUMN_2, and so on.
      result[columnIndex] = natTable.getConfigRegistry().getSpecificConfigAttribute(
              CellConfigAttributes.DISPLAY_CONVERTER,
              DisplayMode.NORMAL,
              "COLUMN_" + (columnIndex + 1) // column labels are numbered from 1
      );
    }
    return result;
  }

}
