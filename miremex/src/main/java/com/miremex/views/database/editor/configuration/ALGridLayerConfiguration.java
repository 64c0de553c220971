/*
 * Sets how grid cells are edited: which keys and mouse actions open an editor, and which editor,
 * validator and editable rule apply by default. The bindings here take the place of the default
 * edit bindings, and the registry entries take the place of the default edit configuration.
 */
package com.miremex.views.database.editor.configuration;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.validate.DefaultDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.action.CellEditDragMode;
import org.eclipse.nebula.widgets.nattable.edit.action.KeyEditAction;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditBindings;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.layer.config.DefaultGridLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellEditorMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.LetterOrDigitKeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;

public class ALGridLayerConfiguration extends DefaultGridLayerConfiguration {
  public ALGridLayerConfiguration(CompositeLayer gridLayer) {
    super(gridLayer);
  }

  @Override
  protected void addEditingUIConfig() {
    // configureUiBindings does not call super, so the bindings registered here are the only edit
    // bindings.
    addConfiguration(new DefaultEditBindings() {
      @Override
      public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
        // Editing of the selected cell starts with F2 without modifiers, or with a letter or digit
        // typed with or without Shift.
        uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(0, SWT.F2), new KeyEditAction());
        uiBindingRegistry.registerKeyBinding(new LetterOrDigitKeyEventMatcher(), new KeyEditAction());
        uiBindingRegistry.registerKeyBinding(new LetterOrDigitKeyEventMatcher(SWT.SHIFT), new KeyEditAction());

        // A double click on a body cell opens its editor, and the drag mode below matches the same
        // body clicks.
        uiBindingRegistry.registerDoubleClickBinding(
                new CellEditorMouseEventMatcher(GridRegion.BODY),
                new MouseEditAction());

        uiBindingRegistry.registerMouseDragMode(
                new CellEditorMouseEventMatcher(GridRegion.BODY),
                new CellEditDragMode());

        // A left click on a cell painted as a check box edits it on the first click. These
        // bindings are registered first, so they take precedence over other bindings for the same
        // click.
        uiBindingRegistry.registerFirstSingleClickBinding(
                new CellPainterMouseEventMatcher(
                        GridRegion.BODY,
                        MouseEventMatcher.LEFT_BUTTON,
                        CheckBoxPainter.class),
                new MouseEditAction());

        uiBindingRegistry.registerFirstMouseDragMode(
                new CellPainterMouseEventMatcher(
                        GridRegion.BODY,
                        MouseEventMatcher.LEFT_BUTTON,
                        CheckBoxPainter.class),
                new CellEditDragMode());
      }
    });
  }

  @Override
  protected void addEditingHandlerConfig() {
    this.addConfiguration(new DefaultEditConfiguration() {
      @Override
      public void configureRegistry(IConfigRegistry configRegistry) {
        // This rule has no label, so it is the fallback for every cell: a cell is never editable
        // unless a more specific rule is registered for it.
        configRegistry.registerConfigAttribute(
                EditConfigAttributes.CELL_EDITABLE_RULE,
                IEditableRule.NEVER_EDITABLE);

        // editor configurations
        configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new ALTextCellEditor());

        // Like the text editor above, this validator applies only to cells with no more specific
        // entry.
        configRegistry.registerConfigAttribute(
                EditConfigAttributes.DATA_VALIDATOR,
                new DefaultDataValidator());
      }
    });
  }
}
