package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for Nebula's cell editor: places a control over a grid cell, sized by the alignment and grab fields that
 * SWT's ControlEditor holds.
 */
public class GridEditor extends ControlEditor {

	private final Grid grid;
	private GridItem item;
	private int column = -1;

	public GridEditor(Grid grid) {
		super(grid);
		this.grid = grid;
	}

	public void setEditor(Control editor, GridItem item, int column) {
		this.item = item;
		this.column = column;
		setEditor(editor);
	}

	public GridItem getItem() {
		return item;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public void layout() {
		Control editor = getEditor();
		if (editor == null || editor.isDisposed() || item == null || item.isDisposed() || grid.indexOf(item) < 0) {
			return;
		}
		Rectangle cell = item.getBounds(column);
		// Without grab, the width is the editor's preferred width, raised to minimumWidth and
		// capped at the cell's width; Nebula's GridEditor uses minimumWidth alone, and with grab
		// never goes below it.
		int width = grabHorizontal ? cell.width : Math.min(Math.max(minimumWidth, editor.computeSize(SWT.DEFAULT, SWT.DEFAULT).x), cell.width);
		int height = grabVertical ? cell.height : Math.min(Math.max(minimumHeight, editor.computeSize(SWT.DEFAULT, SWT.DEFAULT).y), cell.height);
		int x = cell.x;
		if (horizontalAlignment == SWT.RIGHT) {
			x += cell.width - width;
		} else if (horizontalAlignment == SWT.CENTER) {
			x += (cell.width - width) / 2;
		}
		int y = cell.y;
		if (verticalAlignment == SWT.BOTTOM) {
			y += cell.height - height;
		} else if (verticalAlignment == SWT.CENTER) {
			y += (cell.height - height) / 2;
		}
		editor.setBounds(x, y, width, height);
	}
}
