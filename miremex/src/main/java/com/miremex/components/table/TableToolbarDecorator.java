/*
 * Keeps one list of rows that the table viewer shows directly, and every tool bar action edits
 * that list and then calls changed(), which refreshes the viewer, sets the check boxes again from
 * the rows and runs the change action. The model's list becomes rows through the model-to-table
 * converter in setInput and in paste, and the rows go back through the table-to-model converter in
 * getModelInput and in paste. Columns and tool bar settings are read once, by buildComposite, so
 * they must be set before it; setInput may come before or after it.
 */
package com.miremex.components.table;

import com.miremex.components.ImageConstants;
import com.miremex.components.factory.WidgetFactory;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A table with a tool bar beside it: rows are added (through the element creator, after the selected row),
 * removed, copied and pasted, and moved up and down; cells of editable columns are edited in place and checked
 * by their column's validator. The table shows a list converted from the model's list, and gives the model's
 * list back converted from the rows. A tool bar action set to null has no button.
 *
 * @param <M> the items of the model's list
 * @param <T> the rows of the table
 */
public class TableToolbarDecorator<M, T> {

	/**
	 * Read only when buildComposite creates the columns, in the order added.
	 */
	private final List<TableColumnDescriptor<T, ?>> columns = new ArrayList<>();
	/**
	 * The viewer's input is this very list, so it is cleared and refilled but never replaced, and
	 * getTableInput hands out this live list.
	 */
	private final List<T> tableInput = new ArrayList<>();
	/**
	 * Holds the copied rows themselves, not copies; copies are made only when pasting.
	 */
	private final List<T> clipboard = new ArrayList<>();

	/**
	 * The default converters hand back the given list as it is, so with both defaults the model's
	 * items are the rows and paste inserts the same row objects again.
	 */
	@SuppressWarnings("unchecked")
	private Function<List<M>, List<T>> modelToTableInputConverter = list -> (List<T>) list;
	@SuppressWarnings("unchecked")
	private Function<List<T>, List<M>> tableToModelInputConverter = list -> (List<M>) list;
	private IntFunction<T> elementCreator;
	private Runnable action;
	/**
	 * The default actions work on the selection; setting one to null takes its button away.
	 */
	private Runnable removeAction = this::removeSelected;
	private Runnable upAction = () -> moveSelected(-1);
	private Runnable downAction = () -> moveSelected(1);
	private Runnable pasteAction = this::paste;
	/**
	 * False hides both Copy and Paste.
	 */
	private boolean copyPossible = true;
	private boolean checked;
	private Function<T, Boolean> checkValueGetter;
	private BiConsumer<T, Boolean> checkValueSetter;
	private BiConsumer<T, Object> editAction;
	private WidgetFactory widgetFactory;

	/**
	 * Null until buildComposite, which is why setInput and updateChecks test it.
	 */
	private TableViewer tableViewer;

	public static <M, T> TableToolbarDecorator<M, T> create() {
		return new TableToolbarDecorator<>();
	}

	/**
	 * Makes the row inserted at an index; without a creator there is no Add button.
	 */
	public TableToolbarDecorator<M, T> setElementCreator(IntFunction<T> elementCreator) {
		this.elementCreator = elementCreator;
		return this;
	}

	public TableToolbarDecorator<M, T> setModelToTableInputConverter(Function<List<M>, List<T>> converter) {
		this.modelToTableInputConverter = converter;
		return this;
	}

	public TableToolbarDecorator<M, T> setTableToModelInputConverter(Function<List<T>, List<M>> converter) {
		this.tableToModelInputConverter = converter;
		return this;
	}

	public TableToolbarDecorator<M, T> addColumnDescriptor(TableColumnDescriptor<T, ?> column) {
		columns.add(column);
		return this;
	}

	/**
	 * Run after every change of the rows: added, removed, pasted, moved or edited.
	 */
	public TableToolbarDecorator<M, T> setAction(Runnable action) {
		this.action = action;
		return this;
	}

	public TableToolbarDecorator<M, T> setRemoveAction(Runnable removeAction) {
		this.removeAction = removeAction;
		return this;
	}

	public TableToolbarDecorator<M, T> setUpAction(Runnable upAction) {
		this.upAction = upAction;
		return this;
	}

	public TableToolbarDecorator<M, T> setDownAction(Runnable downAction) {
		this.downAction = downAction;
		return this;
	}

	public TableToolbarDecorator<M, T> setPasteAction(Runnable pasteAction) {
		this.pasteAction = pasteAction;
		return this;
	}

	public TableToolbarDecorator<M, T> setCopyPossible(boolean copyPossible) {
		this.copyPossible = copyPossible;
		return this;
	}

	/**
	 * Gives each row a check box, read with the check value getter and written with the setter.
	 */
	public TableToolbarDecorator<M, T> setChecked(boolean checked) {
		this.checked = checked;
		return this;
	}

	public TableToolbarDecorator<M, T> setCheckValueGetter(Function<T, Boolean> getter) {
		this.checkValueGetter = getter;
		return this;
	}

	public TableToolbarDecorator<M, T> setCheckValueSetter(BiConsumer<T, Boolean> setter) {
		this.checkValueSetter = setter;
		return this;
	}

	/**
	 * Told of every cell edit, after the column wrote the value into the row.
	 */
	public TableToolbarDecorator<M, T> setEditAction(BiConsumer<T, Object> editAction) {
		this.editAction = editAction;
		return this;
	}

	public TableToolbarDecorator<M, T> setWidgetFactory(WidgetFactory widgetFactory) {
		this.widgetFactory = widgetFactory;
		return this;
	}

	/**
	 * Shows the model's list, converted into rows.
	 */
	public void setInput(List<M> input) {
		tableInput.clear();
		// The converter's result is copied into the list the viewer holds; before the viewer
		// exists the rows wait here and buildComposite shows them.
		tableInput.addAll(modelToTableInputConverter.apply(input));
		if (tableViewer != null && !tableViewer.getControl().isDisposed()) {
			tableViewer.setInput(tableInput);
			updateChecks();
		}
	}

	/**
	 * The rows as they are in the table.
	 */
	public List<T> getTableInput() {
		return tableInput;
	}

	public List<M> getModelInput() {
		return getModelInput(true);
	}

	/**
	 * The model's list of the rows: converted (with the table-to-model converter) or, where not, the rows
	 * themselves in table order.
	 */
	@SuppressWarnings("unchecked")
	public List<M> getModelInput(boolean converted) {
		// The converter gets a copy, so it can't change the rows; unconverted, the caller gets a
		// read-only view that follows later changes, cast unchecked to M.
		return converted ? tableToModelInputConverter.apply(new ArrayList<>(tableInput)) : (List<M>) Collections.unmodifiableList(tableInput);
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public Table getTable() {
		return tableViewer == null ? null : tableViewer.getTable();
	}

	/**
	 * Builds the table with its tool bar in a new composite of the parent.
	 */
	public Composite buildComposite(Composite parent) {
		Composite composite = widgetFactory != null ? widgetFactory.createComposite(parent) : new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		// SWT.CHECK is added only for a checked table, which gives every item a check box.
		int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | (checked ? SWT.CHECK : 0);
		Table table = widgetFactory != null ? widgetFactory.createTable(composite, style) : new Table(composite, style);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Fills the grid's first column; the hint asks for a table about 120 pixels high.
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 120).applyTo(table);
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		for (TableColumnDescriptor<T, ?> column : columns) {
			createColumn(column);
		}
		if (checked) {
			table.addListener(SWT.Selection, e -> {
				// A click on a check box comes as a selection event with detail CHECK; plain row
				// selections are ignored here.
				if (e.detail == SWT.CHECK && checkValueSetter != null) {
					@SuppressWarnings("unchecked")
					T row = (T) e.item.getData();
					checkValueSetter.accept(row, ((TableItem) e.item).getChecked());
				}
			});
		}
		Composite bar = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(bar);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(bar);
		if (elementCreator != null) {
			createButton(bar, ImageConstants.ADD, this::add);
		}
		if (removeAction != null) {
			createButton(bar, ImageConstants.REMOVE, removeAction);
		}
		if (copyPossible) {
			createButton(bar, ActionsMessages.copy, this::copy);
		}
		if (copyPossible && pasteAction != null) {
			createButton(bar, ActionsMessages.paste, pasteAction);
		}
		if (upAction != null) {
			createButton(bar, DialogMessages.moveUpButtonText, upAction);
		}
		if (downAction != null) {
			createButton(bar, DialogMessages.moveDownButtonText, downAction);
		}
		// The input is set after the columns exist, so every row is labelled by every column.
		tableViewer.setInput(tableInput);
		updateChecks();
		// Packing after the input replaces the 100-pixel starting width with one fitting the
		// header and the shown texts.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		return composite;
	}

	private <V> void createColumn(TableColumnDescriptor<T, V> descriptor) {
		TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(descriptor.getName());
		viewerColumn.getColumn().setWidth(100);
		viewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object element) {
				return descriptor.getText((T) element);
			}

			@SuppressWarnings("unchecked")
			@Override
			public Image getImage(Object element) {
				return descriptor.getImage((T) element);
			}
		});
		// Editable only with the editable flag, a string-to-value converter and an edit action;
		// otherwise the column just shows text and images.
		if (!descriptor.isEditable()) {
			return;
		}
		viewerColumn.setEditingSupport(new EditingSupport(tableViewer) {
			private T editedRow;
			private TextCellEditor editor;

			@SuppressWarnings("unchecked")
			@Override
			protected CellEditor getCellEditor(Object element) {
				// One text editor per column serves every row, so the row being edited is kept
				// here for the editor's validator.
				editedRow = (T) element;
				if (editor == null) {
					editor = new TextCellEditor(tableViewer.getTable());
					editor.setValidator(value -> descriptor.validate(editedRow, (String) value));
				}
				return editor;
			}

			@Override
			protected boolean canEdit(Object element) {
				// Only TEXT columns are edited here.
				return descriptor.getCellEditorType() == CellEditorTypeEnum.TEXT;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected Object getValue(Object element) {
				// The editor starts with the shown text, so a null value starts as an empty field.
				return descriptor.getText((T) element);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void setValue(Object element, Object value) {
				T row = (T) element;
				// Validates again, so text with an error message is dropped without writing,
				// telling anyone or refreshing.
				if (descriptor.validate(row, (String) value) != null) {
					return;
				}
				// The column parses the text again and writes it; the decorator's edit action then
				// gets the parsed value, and changed() runs after both.
				V written = descriptor.apply(row, (String) value);
				if (editAction != null) {
					editAction.accept(row, written);
				}
				changed();
			}
		});
	}

	private void createButton(Composite bar, Object face, Runnable run) {
		Button button = widgetFactory != null ? widgetFactory.createButton(bar, null, SWT.PUSH) : new Button(bar, SWT.PUSH);
		// An Image becomes the button's image; any other face is cast to String and shown as its
		// text.
		if (face instanceof Image) {
			button.setImage((Image) face);
		} else {
			button.setText((String) face);
		}
		GridDataFactory.fillDefaults().applyTo(button);
		button.addListener(SWT.Selection, e -> run.run());
	}

	private List<Integer> selectedIndices() {
		List<Integer> result = new ArrayList<>();
		IStructuredSelection selection = tableViewer.getStructuredSelection();
		// Rows are found by identity, so the indices are positions in the list; a selected object
		// that isn't in the list is skipped.
		for (Object row : selection.toList()) {
			int index = indexOf(row);
			if (index >= 0) {
				result.add(index);
			}
		}
		// Sorted ascending, whatever the order of the selection, which add, paste, remove and move
		// rely on.
		Collections.sort(result);
		return result;
	}

	private int indexOf(Object row) {
		for (int i = 0; i < tableInput.size(); i++) {
			// Compares with ==, not equals, so two equal rows stay apart; an object in the list
			// twice is found at its first position.
			if (tableInput.get(i) == row) {
				return i;
			}
		}
		return -1;
	}

	private void add() {
		List<Integer> selected = selectedIndices();
		// The new row goes after the last selected row, or at the end: with rows 1 and 3 of five
		// selected, it is made for and inserted at 4.
		int index = selected.isEmpty() ? tableInput.size() : selected.get(selected.size() - 1) + 1;
		T row = elementCreator.apply(index);
		tableInput.add(index, row);
		changed();
		// Selects the new row and scrolls to it.
		tableViewer.setSelection(new StructuredSelection(row), true);
	}

	private void removeSelected() {
		List<Integer> selected = selectedIndices();
		// Removes from the highest index down, so each removal leaves the lower indices still to
		// remove in place; the int cast picks remove by index, not by object.
		for (int i = selected.size() - 1; i >= 0; i--) {
			tableInput.remove((int) selected.get(i));
		}
		changed();
	}

	private void copy() {
		clipboard.clear();
		List<T> rows = new ArrayList<>();
		for (int index : selectedIndices()) {
			rows.add(tableInput.get(index));
		}
		clipboard.addAll(rows);
	}

	/**
	 * Inserts copies (through both converters) of the copied rows after the selection.
	 */
	private void paste() {
		if (clipboard.isEmpty()) {
			return;
		}
		// Sending the copied rows to the model and back gives rows that are new wherever the
		// converters make new objects.
		List<T> copies = modelToTableInputConverter.apply(tableToModelInputConverter.apply(new ArrayList<>(clipboard)));
		List<Integer> selected = selectedIndices();
		// Inserted after the last selected row, or at the end, as add does.
		int index = selected.isEmpty() ? tableInput.size() : selected.get(selected.size() - 1) + 1;
		tableInput.addAll(index, copies);
		changed();
	}

	private void moveSelected(int step) {
		List<Integer> selected = selectedIndices();
		// The whole selection moves or nothing does: a selection that includes the first row can't
		// go up, one that includes the last can't go down.
		if (selected.isEmpty() || selected.get(0) + step < 0 || selected.get(selected.size() - 1) + step >= tableInput.size()) {
			return;
		}
		if (step > 0) {
			// Moving down swaps from the lowest selected row first: with rows 1 and 2 of four
			// selected, swapping 2 with 3 and then 1 with 2 moves both down one, where swapping 1
			// first would carry row 1 down to 3 and row 2 up to 1.
			Collections.reverse(selected);
		}
		for (int index : selected) {
			Collections.swap(tableInput, index, index + step);
		}
		changed();
	}

	private void changed() {
		// Refreshes first so the items match the rows before their checks are set.
		tableViewer.refresh();
		updateChecks();
		if (action != null) {
			action.run();
		}
	}

	private void updateChecks() {
		if (!checked || tableViewer == null) {
			return;
		}
		// Sets every check box from its row, since a refresh may give items other rows; a missing
		// getter or a null value leaves the box unchecked.
		for (TableItem item : tableViewer.getTable().getItems()) {
			@SuppressWarnings("unchecked")
			T row = (T) item.getData();
			Boolean value = checkValueGetter == null ? null : checkValueGetter.apply(row);
			item.setChecked(value != null && value);
		}
	}
}
