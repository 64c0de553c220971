/*
 * Auto-sizes the chosen columns of the grid. It measures each column's preferred width with
 * DatabaseTableEditorUtils and applies all the widths in one resize command. Column positions
 * arrive relative to the target layer and are converted to the handler's command layer before
 * measuring and resizing.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.views.database.editor.DatabaseTableEditorUtils;

import org.eclipse.nebula.widgets.nattable.grid.command.AutoResizeColumnCommandHandler;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOffCommand;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOnCommand;
import org.eclipse.nebula.widgets.nattable.resize.command.AutoResizeColumnsCommand;
import org.eclipse.nebula.widgets.nattable.resize.command.MultiColumnResizeCommand;
import org.eclipse.nebula.widgets.nattable.util.ObjectUtils;

public class ALAutoResizeColumnCommandHandler extends AutoResizeColumnCommandHandler {

  public ALAutoResizeColumnCommandHandler(GridLayer gridLayer) {
    super(gridLayer);
  }

  @Override
  public boolean doCommand(ILayer targetLayer, AutoResizeColumnsCommand command) {
    // The viewport is off during measurement, so rows outside the visible area count too. It is
    // turned back on before returning.
    targetLayer.doCommand(new TurnViewportOffCommand());

    int[] commandLayerColumnPositions = convertFromPositionToCommandLayer(
      ObjectUtils.asIntArray(command.getColumnPositions()));

    int[] preferredWidths = DatabaseTableEditorUtils.getPreferredColumnWidths(
      command.getConfigRegistry(), command.getGCFactory(), commandLayer, commandLayerColumnPositions);
    // The position array and the width array line up index by index.
    commandLayer.doCommand(new MultiColumnResizeCommand(commandLayer, commandLayerColumnPositions, preferredWidths));

    targetLayer.doCommand(new TurnViewportOnCommand());
    // Returning true marks the command as handled.
    return true;
  }

}
