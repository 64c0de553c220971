package com.miremex.components.table;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.swt.graphics.Image;

/**
 * A column of a {@link TableToolbarDecorator}: its title, how a row's value is read, shown, parsed, checked and
 * written back. Setters return the descriptor so that a column is described in one chain.
 *
 * @param <T> the rows of the table
 * @param <V> the column's value
 */
public class TableColumnDescriptor<T, V> {

	private String name = ""; //$NON-NLS-1$
	private Function<T, V> valueGetter;
	private Function<T, Image> imageGetter;
	private Function<V, String> valueToStringConverter = String::valueOf;
	private Function<String, V> stringToValueConverter;
	private boolean editable;
	private CellEditorTypeEnum cellEditorType = CellEditorTypeEnum.TEXT;
	private BiConsumer<T, V> editAction;
	private BiFunction<T, V, String> validator;

	public static <T, V> TableColumnDescriptor<T, V> create() {
		return new TableColumnDescriptor<>();
	}

	public TableColumnDescriptor<T, V> setName(String name) {
		this.name = name;
		return this;
	}

	public TableColumnDescriptor<T, V> setValueGetter(Function<T, V> valueGetter) {
		this.valueGetter = valueGetter;
		return this;
	}

	public TableColumnDescriptor<T, V> setImageGetter(Function<T, Image> imageGetter) {
		this.imageGetter = imageGetter;
		return this;
	}

	public TableColumnDescriptor<T, V> setValueToStringConverter(Function<V, String> converter) {
		this.valueToStringConverter = converter;
		return this;
	}

	public TableColumnDescriptor<T, V> setStringToValueConverter(Function<String, V> converter) {
		this.stringToValueConverter = converter;
		return this;
	}

	public TableColumnDescriptor<T, V> setEditable(boolean editable) {
		this.editable = editable;
		return this;
	}

	public TableColumnDescriptor<T, V> setCellEditorType(CellEditorTypeEnum cellEditorType) {
		this.cellEditorType = cellEditorType;
		return this;
	}

	/**
	 * Writes an edited, valid value into the row.
	 */
	public TableColumnDescriptor<T, V> setEditAction(BiConsumer<T, V> editAction) {
		this.editAction = editAction;
		return this;
	}

	/**
	 * Checks an edited value: returns the error message, or null for a valid value.
	 */
	public TableColumnDescriptor<T, V> setValidator(BiFunction<T, V, String> validator) {
		this.validator = validator;
		return this;
	}

	String getName() {
		return name;
	}

	String getText(T row) {
		V value = valueGetter == null ? null : valueGetter.apply(row);
		return value == null ? "" : valueToStringConverter.apply(value); //$NON-NLS-1$
	}

	Image getImage(T row) {
		return imageGetter == null ? null : imageGetter.apply(row);
	}

	boolean isEditable() {
		return editable && stringToValueConverter != null && editAction != null;
	}

	CellEditorTypeEnum getCellEditorType() {
		return cellEditorType;
	}

	/**
	 * The error message for the edited text: it doesn't parse, or the validator refuses its value; null when valid.
	 */
	String validate(T row, String text) {
		V value;
		try {
			value = stringToValueConverter.apply(text);
		} catch (RuntimeException e) {
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return validator == null ? null : validator.apply(row, value);
	}

	/**
	 * Writes the edited text into the row; returns the value written.
	 */
	V apply(T row, String text) {
		V value = stringToValueConverter.apply(text);
		editAction.accept(row, value);
		return value;
	}
}
