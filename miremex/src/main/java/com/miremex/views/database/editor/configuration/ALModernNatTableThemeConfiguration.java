/*
 * A theme that draws every column header state with the given sort header painter and marks new
 * rows in the row header. The row header shows "*" for a row whose record reports isNew, and the
 * header's usual text for other rows.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.RowRecord;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.swt.graphics.GC;

public class ALModernNatTableThemeConfiguration extends ModernNatTableThemeConfiguration {

  public ALModernNatTableThemeConfiguration(ISQLTableEditor tableEditor, ICellPainter sortHeaderCellPainter) {
    // The normal and selected states share one painter, so selecting a header does not change how
    // it is drawn.
    this.sortHeaderCellPainter = sortHeaderCellPainter;
    this.selectedSortHeaderCellPainter = sortHeaderCellPainter;
    this.cHeaderCellPainter = sortHeaderCellPainter;
    this.cHeaderSelectionCellPainter = sortHeaderCellPainter;

    this.rHeaderCellPainter = this.rHeaderSelectionCellPainter =
            new TextPainter() {
              @Override
              protected String getTextToDisplay(ILayerCell cell, GC gc, int availableLength, String text) {
                // A negative row index is not a data row, so it shows nothing and is never looked
                // up in the editor's data.
                if (cell.getRowIndex() < 0) {
                  return "";
                }
                RowRecord record = tableEditor.getData().get(cell.getRowIndex());
                if (record != null && record.isNew()) {
                  return "*";
                }
                return super.getTextToDisplay(cell, gc, availableLength, text);
              }
            };
  }

}
