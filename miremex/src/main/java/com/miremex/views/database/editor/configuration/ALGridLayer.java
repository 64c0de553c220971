/*
 * A grid layer that registers its own set of command handlers, with
 * ALAutoResizeColumnCommandHandler doing column auto-resizing. It adds ALGridLayerConfiguration
 * when default configuration is requested.
 */
package com.miremex.views.database.editor.configuration;

import org.eclipse.nebula.widgets.nattable.export.command.ExportCommandHandler;
import org.eclipse.nebula.widgets.nattable.grid.command.AutoResizeRowCommandHandler;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.print.command.PrintCommandHandler;

public class ALGridLayer extends GridLayer {

  public ALGridLayer(ILayer bodyLayer, ILayer columnHeaderLayer,
                     ILayer rowHeaderLayer, ILayer cornerLayer) {
    super(bodyLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer);
  }

  @Override
  protected void init(boolean useDefaultConfiguration) {
    // Handlers are registered whether or not the default configuration is used.
    registerCommandHandlers();
    if (useDefaultConfiguration) {
      addConfiguration(new ALGridLayerConfiguration(this));
    }
  }


  /**
   * This is reached from init while the layer is being constructed, so it must not rely on fields
   * set by a subclass constructor.
   */
  protected void registerCommandHandlers() {
    registerCommandHandler(new PrintCommandHandler(this));
    registerCommandHandler(new ExportCommandHandler(this));
    registerCommandHandler(new ALAutoResizeColumnCommandHandler(this));
    registerCommandHandler(new AutoResizeRowCommandHandler(this));
  }
}
