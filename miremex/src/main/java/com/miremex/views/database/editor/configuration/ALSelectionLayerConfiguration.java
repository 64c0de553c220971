/*
 * Keeps the default selection bindings but removes the MOD1+C copy binding and swaps several
 * bindings for its own actions. MOD1+Shift with the up or down arrow selects in that direction
 * through a custom key action that issues a MoveSelectionCommand. A left click or drag in a header
 * selects rows or columns through custom drag modes.
 */
package com.miremex.views.database.editor.configuration;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.action.AbstractKeySelectAction;
import org.eclipse.nebula.widgets.nattable.selection.action.CellSelectionDragMode;
import org.eclipse.nebula.widgets.nattable.selection.action.RowSelectionDragMode;
import org.eclipse.nebula.widgets.nattable.selection.command.MoveSelectionCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionBindings;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.viewport.command.ViewportSelectColumnCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class ALSelectionLayerConfiguration extends DefaultSelectionLayerConfiguration {

  @Override
  protected void addSelectionUIBindings() {
    this.addConfiguration(new DefaultSelectionBindings() {
      @Override
      public void configureUiBindings(UiBindingRegistry uiBinding) {
        // The defaults are registered first, so each custom entry below removes the default
        // binding for its matcher before adding its own.
        super.configureUiBindings(uiBinding);
        // remove MOD1 + C binding
        uiBinding.unregisterKeyBinding(new KeyEventMatcher(SWT.MOD1, 'c'));

        uiBinding.unregisterKeyBinding(new KeyEventMatcher(SWT.MOD1 | SWT.SHIFT, SWT.ARROW_DOWN));
        uiBinding.registerKeyBinding(new KeyEventMatcher(SWT.MOD1 | SWT.SHIFT, SWT.ARROW_DOWN),
                new AbstractKeySelectAction(SelectionLayer.MoveDirectionEnum.DOWN, true, true) {
                  @Override
                  public void run(NatTable natTable, KeyEvent event) {
                    // super.run runs before the command is built, and the command takes its shift
                    // and control flags from isShiftMask and isControlMask.
                    super.run(natTable, event);
                    natTable.doCommand(new MoveSelectionCommand(
                            SelectionLayer.MoveDirectionEnum.DOWN,
                            -1,
                            isShiftMask(),
                            isControlMask()));
                  }
                });
        uiBinding.unregisterKeyBinding(new KeyEventMatcher(SWT.MOD1 | SWT.SHIFT, SWT.ARROW_UP));
        uiBinding.registerKeyBinding(new KeyEventMatcher(SWT.MOD1 | SWT.SHIFT, SWT.ARROW_UP),
                new AbstractKeySelectAction(SelectionLayer.MoveDirectionEnum.UP, true, true) {
                  @Override
                  public void run(NatTable natTable, KeyEvent event) {
                    super.run(natTable, event);
                    // This mirrors the down action, moving up.
                    natTable.doCommand(new MoveSelectionCommand(
                            SelectionLayer.MoveDirectionEnum.UP,
                            -1,
                            isShiftMask(),
                            isControlMask()));
                  }
                });


        RowSelectionDragMode rowDragMode = new RowSelectionDragMode() {
          @Override
          public void fireSelectionCommand(NatTable natTable, int columnPosition, int rowPosition, boolean withShiftMask, boolean withControlMask) {
            // Rows are always selected with column position 1, whichever column the pointer is
            // over. Only the row position and the Shift and control state come from the event.
            natTable.doCommand(new SelectRowsCommand(natTable, 1, rowPosition, withShiftMask, withControlMask));
          }
        };
        uiBinding.unregisterMouseDragMode(MouseEventMatcher.rowHeaderLeftClick(SWT.NONE));
        // This replaces the default drag mode for a plain left click in the row header.
        uiBinding.registerMouseDragMode(MouseEventMatcher.rowHeaderLeftClick(SWT.NONE), rowDragMode);

        CellSelectionDragMode columnDragMode = new CellSelectionDragMode() {
          @Override
          public void fireSelectionCommand(NatTable natTable, int columnPosition, int rowPosition, boolean withShiftMask, boolean withControlMask) {
            // Selects the whole column under the pointer through the viewport; the row position is
            // not used.
            natTable.doCommand(new ViewportSelectColumnCommand(natTable, columnPosition, withShiftMask, withControlMask));
          }
        };
        uiBinding.unregisterMouseDragMode(MouseEventMatcher.columnHeaderLeftClick(SWT.NONE));
        // This replaces the default drag mode for a plain left click in the column header.
        uiBinding.registerMouseDragMode(MouseEventMatcher.columnHeaderLeftClick(SWT.NONE), columnDragMode);
      }
    });
  }

}
