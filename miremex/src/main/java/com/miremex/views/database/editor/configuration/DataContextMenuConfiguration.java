/*
 * Wires the table editor's mouse and keyboard input. A right click in the body, row header or
 * column header first makes sure the clicked cell, row or column is selected, then opens a context
 * menu. Copy, refresh, undo and redo keys are always bound; cut, paste and delete keys are bound
 * only when the structure is editable at binding time. Menu items and keys call the same action
 * objects built from the editor. Cut, paste and both deletes also send a ClearFilterSourceCommand
 * afterward. Two menu variants, with and without Delete rows, are built on first use and reused.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.ui.ActionsMessages;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.action.NatTableCopyAction;
import com.miremex.views.database.editor.action.NatTableCutAction;
import com.miremex.views.database.editor.action.NatTableDeleteRowsAction;
import com.miremex.views.database.editor.action.NatTableDeleteValuesAction;
import com.miremex.views.database.editor.action.NatTablePasteAction;
import com.miremex.views.database.editor.filter.ClearFilterSourceCommand;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.selection.action.SelectCellAction;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.IMenuItemProvider;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.nebula.widgets.nattable.viewport.command.ViewportSelectColumnCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class DataContextMenuConfiguration extends AbstractUiBindingConfiguration {

	/**
	 * Shared by every instance, though each instance still creates its own five images below from
	 * it.
	 */
	private final static ImageManager imageManager = ImageManager.getInstance(
			MireMexUIPlugin.getDefault().getBundle());

	/**
	 * createImage makes a new SWT image for each instance, so these are released by the dispose
	 * listener set up in the constructor.
	 */
	private final Image cutIcon =
		imageManager.findImage("icons/etool16/Cut_edit.gif").createImage();
	private final Image copyIcon =
			imageManager.findImage("icons/etool16/Copy_edit.gif").createImage();
	private final Image pasteIcon =
			imageManager.findImage("icons/etool16/Paste_edit.gif").createImage();
	private final Image deleteIcon =
			imageManager.findImage("icons/etool16/Delete_edit.gif").createImage();
	private final Image refreshIcon =
			imageManager.findImage("icons/etool16/Refresh_co.gif").createImage();

	/**
	 * Built once per editor and shared by key bindings and menu items, so a shortcut and its menu
	 * entry run the same code.
	 */
	private final Runnable cutAction;
	private final Runnable copyAction;
	private final Runnable deleteValuesAction;
	private final Runnable pasteAction;
	private final Runnable deleteRowsAction;
	private ISQLTableEditor editor;
	private Runnable refreshAction;
	/**
	 * Both menus stay null until popupMenuAction first needs them, then live as long as this
	 * configuration.
	 */
	private Menu menuWithDeleteRows;
	private Menu menuWithoutDeleteRows;

	public DataContextMenuConfiguration(ISQLTableEditor editor) {
		this.editor = editor;
		this.cutAction = new NatTableCutAction(editor);
		this.copyAction = new NatTableCopyAction(editor);
		this.deleteValuesAction = new NatTableDeleteValuesAction(editor);
		this.deleteRowsAction = new NatTableDeleteRowsAction(editor);
		this.pasteAction = new NatTablePasteAction(editor);
		// Refresh only asks the editor to update; unlike the editing actions it does not clear the
		// filter.
		this.refreshAction = () -> editor.update();
		// The images are tied to the NatTable's lifetime rather than to this object, so they are
		// freed when the table widget is disposed.
		editor.getNatTable().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				cutIcon.dispose();
				copyIcon.dispose();
				pasteIcon.dispose();
				deleteIcon.dispose();
				refreshIcon.dispose();
			}
		});
	}

	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {

		IMouseAction selectCell = new IMouseAction() {

			@Override
			public void run(NatTable natTable, MouseEvent event) {
				// Shifts the grid position by one column and two rows before asking the selection
				// layer; only a click outside the current selection resets it, so a right click
				// inside a multi-cell selection keeps the whole selection for the menu.
				if(!editor.getSelectionLayer().isCellPositionSelected(natTable.getColumnPositionByX(event.x)-1,
						natTable.getRowPositionByY(event.y) - 2)) {
					new SelectCellAction().run(natTable, event);
				}
				// The body menu includes Delete rows.
				popupMenuAction(true).run(natTable, event);

			}
		};

		IMouseAction selectRow = new IMouseAction() {

			@Override
			public void run(NatTable natTable, MouseEvent event) {
				// Replaces the selection only when the clicked row is not already fully selected,
				// so right clicking one of several selected rows keeps them all; the command
				// itself takes the unshifted grid row position.
				if(!editor.getSelectionLayer().isRowPositionFullySelected(natTable.getRowPositionByY(event.y) - 2)) {
					natTable.doCommand(
							new SelectRowsCommand(natTable, 1, natTable.getRowPositionByY(event.y), false, false));
				}
				popupMenuAction(true).run(natTable, event);
			}
		};

		IMouseAction selectColumn = new IMouseAction() {

			@Override
			public void run(NatTable natTable, MouseEvent event) {
				if(!editor.getSelectionLayer().isColumnPositionFullySelected(natTable.getColumnPositionByX(event.x)-1)) {
					natTable.doCommand(new ViewportSelectColumnCommand(
							natTable, natTable.getColumnPositionByX(event.x), false, false));
				}
				// The column header menu leaves out Delete rows.
				popupMenuAction(false).run(natTable, event);
			}
		};

		uiBindingRegistry.registerMouseDownBinding(
				new MouseEventMatcher(SWT.NONE, GridRegion.BODY, MouseEventMatcher.RIGHT_BUTTON),
				selectCell);

		SQLTableStructure sqlTableStructure = editor.getStructure();		
		// Paste and cut keys exist only for editable structures; copy is bound below for read-only
		// tables too.
		if (sqlTableStructure.isEditable())
		{
			uiBindingRegistry.registerKeyBinding(
					new KeyEventMatcher(SWT.MOD1, 'v'),
					(natTable, event) -> paste());

			// Shift+Insert is a second paste key, matching the Ctrl+Insert copy binding below.
			uiBindingRegistry.registerKeyBinding(
					new KeyEventMatcher(SWT.SHIFT, SWT.INSERT),
					(natTable, event) -> paste());

			uiBindingRegistry.registerKeyBinding(
					new KeyEventMatcher(SWT.MOD1, 'x'),
					(natTable, event) -> cut());
		}

		uiBindingRegistry.registerKeyBinding(
				new KeyEventMatcher(SWT.MOD1, 'c'),
				(natTable, event) -> copyAction.run());

		uiBindingRegistry.registerKeyBinding(
				new KeyEventMatcher(SWT.MOD1, SWT.INSERT),
				(natTable, event) -> copyAction.run());

		uiBindingRegistry.registerKeyBinding(
				new KeyEventMatcher(SWT.MOD1, 'r'),
				(natTable, event) -> refreshAction.run());

		// Undo and redo go straight to the editor's command stack and do not clear the filter.
		uiBindingRegistry.registerKeyBinding(
				new KeyEventMatcher(SWT.MOD1, 'z'),
				(natTable, event) -> editor.getCommandStack().undo());

		uiBindingRegistry.registerKeyBinding(
				new KeyEventMatcher(SWT.MOD1, 'y'),
				(natTable, event) -> editor.getCommandStack().redo());

		// The Delete key clears values only; whole rows can be deleted only through the menu.
		if (sqlTableStructure.isEditable())
			uiBindingRegistry.registerKeyBinding(
					new KeyEventMatcher(SWT.DEL),
					(natTable, event) -> deleteValues());

		uiBindingRegistry.registerMouseDownBinding(
				new MouseEventMatcher(SWT.NONE, GridRegion.ROW_HEADER, MouseEventMatcher.RIGHT_BUTTON),
				selectRow);

		// A left click on the grid corner selects every cell.
		uiBindingRegistry.registerMouseDownBinding(
				new MouseEventMatcher(SWT.NONE, GridRegion.CORNER, MouseEventMatcher.LEFT_BUTTON),
				(natTable, event) -> natTable.doCommand(new SelectAllCommand()));

		uiBindingRegistry.registerMouseDownBinding(
				new MouseEventMatcher(SWT.NONE, GridRegion.COLUMN_HEADER, MouseEventMatcher.RIGHT_BUTTON),
				selectColumn);
	}

	/**
	 * Cut, paste and delete, from keys or menu, all go through these wrappers, so each data change
	 * is followed by clearFilter.
	 */
	private void deleteValues() {
		deleteValuesAction.run();
		clearFilter();
	}

	private void paste() {
		pasteAction.run();
		clearFilter();
	}

	private void cut() {
		cutAction.run();
		clearFilter();
	}


	/**
	 * Sent to the NatTable, which passes the command down its layer stack to the layer that
	 * handles it.
	 */
	private void clearFilter() {
		editor.getNatTable().doCommand(new ClearFilterSourceCommand());
	}

	/**
	 * Each menu variant is built once and reused. Passing false leaves out Delete rows.
	 */
	private PopupMenuAction popupMenuAction(boolean withDeleteRowsItem) {
		// A new PopupMenuAction wraps the cached Menu on each call; the Menu itself is created
		// only once per variant.
		if (withDeleteRowsItem) {
			if (menuWithDeleteRows == null)
				menuWithDeleteRows = createContextMenu(true);
			return new PopupMenuAction(menuWithDeleteRows);
		}
		if (menuWithoutDeleteRows == null)
			menuWithoutDeleteRows = createContextMenu(false);
		return new PopupMenuAction(menuWithoutDeleteRows);
	}

	/**
	 * Items are added in this order: Cut, Copy, Paste, separator, Delete, optional Delete rows,
	 * Select all, Refresh.
	 */
	private Menu createContextMenu(boolean withDeleteRowsItem) {
		return new PopupMenuBuilder(editor.getNatTable())
		.withMenuItemProvider(new IMenuItemProvider() {

			@Override
			public void addMenuItem(NatTable natTable, Menu popupMenu) {
				// Items made through createMenuItem follow the editable state; Copy, Select all
				// and Refresh are plain items and stay enabled.
				MenuItem cutMenuItem = createMenuItem(popupMenu);
				// SWT shows the text after the tab as a shortcut hint; it does not bind the key.
				cutMenuItem.setText(ActionsMessages.cut + "\tCtrl+X");
				cutMenuItem.setImage(cutIcon);
				cutMenuItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						cut();
						// Repaints the table at once so cleared cells show their new state.
						natTable.refresh();
					}
				});

				MenuItem copy = new MenuItem(popupMenu, SWT.PUSH);
				copy.setText(ActionsMessages.copy + "\tCtrl+C");
				copy.setImage(copyIcon);
				copy.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent event) {
						copyAction.run();
					}

				});
				MenuItem pasteMenuItem = createMenuItem(popupMenu);
				pasteMenuItem.setText(ActionsMessages.paste + "\tCtrl+V");
				pasteMenuItem.setImage(pasteIcon);
				pasteMenuItem.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent event) {
						paste();
					}
				});

				new MenuItem(popupMenu, SWT.SEPARATOR);
				MenuItem deleteCellsMenuItem = createMenuItem(popupMenu);
				deleteCellsMenuItem.setText(ActionsMessages.delete + "\tDelete");

				deleteCellsMenuItem.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent event) {
						deleteValues();
						natTable.refresh();					}
				});

				// Only the body and row-header menus get this item.
				if (withDeleteRowsItem) {
					MenuItem deleteRowsMenuItem =  createMenuItem(popupMenu);
					deleteRowsMenuItem.setText(ActionsMessages.deleteRows);
					deleteRowsMenuItem.setImage(deleteIcon);
					deleteRowsMenuItem.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent event) {
							// Row deletion runs its action directly, then clears the filter like
							// the other edits.
							deleteRowsAction.run();
							clearFilter();
						}
					});
				}

				MenuItem selectAll = new MenuItem(popupMenu, SWT.PUSH);
				selectAll.setText(ActionsMessages.selectAll + "\tCtrl+A");
				selectAll.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent event) {
						// Same command as a left click on the grid corner.
						natTable.doCommand(new SelectAllCommand());
					}

				});

				MenuItem refresh = new MenuItem(popupMenu, SWT.PUSH);
				refresh.setText(ActionsMessages.refresh + "\tCtrl+R");
				refresh.setImage(refreshIcon);
				refresh.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent event) {
						refreshAction.run();
					}

				});
			}
			// Any call to setEnabled, whatever its argument, sets the state from
			// editor.getStructure().isEditable(), so the item follows the current structure.
			private MenuItem createMenuItem(Menu popupMenu) {
				// item is enabled only while the table structure is editable
				MenuItem item = new MenuItem(popupMenu, SWT.PUSH) {

					@Override
					public void setEnabled(boolean enabled) {
						super.setEnabled(editor.getStructure().isEditable());
					}

					// SWT rejects widget subclasses unless checkSubclass is overridden to do
					// nothing.
					@Override
					protected void checkSubclass() {
					}
				};
				// Each item adds its own Show listener, so every opening of the menu re-evaluates
				// every such item.
				popupMenu.addListener(SWT.Show, e -> item.setEnabled(true));
				return item;
			}
		})
		.build();
	}
}
