package com.miremex.components.table;

/**
 * How a cell of a decorated table is edited.
 */
public enum CellEditorTypeEnum {
	/** A text field; the text is converted to the column's value. */
	TEXT
}
