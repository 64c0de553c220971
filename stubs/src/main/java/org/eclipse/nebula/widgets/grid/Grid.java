/*
 * Draws a header, rows and the selected rows on a canvas, and selects rows by clicking. Unlike
 * Nebula's Grid, which also moves and extends the selection with the keyboard and with Shift, this
 * stub changes the selection only by mouse click: Ctrl toggles a row when SWT.MULTI is set, and
 * any other click selects just that row. Nebula's Grid also lets the user resize and move columns
 * by dragging the header, which this stub does not.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Stand-in for the Nebula Grid widget, which no registry serves: a canvas that draws a header row (column groups
 * above their columns), lines of cells and the selected rows, selects rows by mouse click (SWT.MULTI: Ctrl adds),
 * and reports cell bounds so that a {@link GridEditor} can place a control over a cell. Only the members the
 * program calls are here.
 */
public class Grid extends Canvas {

	private static final int PADDING = 4;

	final List<GridColumn> columns = new ArrayList<>();
	final List<GridColumnGroup> groups = new ArrayList<>();
	final List<GridItem> items = new ArrayList<>();
	private final List<Integer> selection = new ArrayList<>();
	private boolean linesVisible;
	private boolean headerVisible;
	/** How far the rows are scrolled up, in pixels. */
	private int scrollTop;

	public Grid(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseDown, this::select);
		addListener(SWT.Resize, e -> updateScrollBar());
		if (getVerticalBar() != null) {
			getVerticalBar().addListener(SWT.Selection, e -> {
				scrollTop = getVerticalBar().getSelection();
				redraw();
			});
		}
	}

	/**
	 * Fits the vertical scroll bar to the rows below the header; called when rows or the size change.
	 */
	private void updateScrollBar() {
		if (getVerticalBar() == null) {
			return;
		}
		int rowsHeight = items.size() * rowHeight();
		int visible = Math.max(1, getClientArea().height - headerHeight());
		getVerticalBar().setValues(Math.min(scrollTop, Math.max(0, rowsHeight - visible)), 0, Math.max(rowsHeight, visible), visible,
				rowHeight(), visible);
		scrollTop = getVerticalBar().getSelection();
	}

	@Override
	public void redraw() {
		if (!isDisposed()) {
			updateScrollBar();
			super.redraw();
		}
	}

	public void setLinesVisible(boolean linesVisible) {
		this.linesVisible = linesVisible;
		redraw();
	}

	public void setHeaderVisible(boolean headerVisible) {
		this.headerVisible = headerVisible;
		redraw();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public GridColumn getColumn(int index) {
		return columns.get(index);
	}

	public int getItemCount() {
		return items.size();
	}

	public GridItem getItem(int index) {
		return items.get(index);
	}

	/**
	 * The row under the point, or null where there is none (the header or below the last row).
	 */
	public GridItem getItem(Point point) {
		int row = rowAt(point.y);
		return row >= 0 ? items.get(row) : null;
	}

	public GridItem[] getItems() {
		return items.toArray(new GridItem[0]);
	}

	public int indexOf(GridItem item) {
		return items.indexOf(item);
	}

	public int[] getSelectionIndices() {
		return selection.stream().mapToInt(Integer::intValue).toArray();
	}

	public void setSelection(int index) {
		selection.clear();
		if (index >= 0 && index < items.size()) {
			selection.add(index);
		}
		redraw();
	}

	public void remove(int index) {
		remove(new int[] { index });
	}

	/**
	 * Removes the rows at the given indices; the selection is cleared.
	 */
	public void remove(int[] indices) {
		int[] sorted = indices.clone();
		java.util.Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			if (i < sorted.length - 1 && sorted[i] == sorted[i + 1]) {
				continue;
			}
			items.remove(sorted[i]);
		}
		selection.clear();
		redraw();
	}

	public void removeAll() {
		items.clear();
		selection.clear();
		redraw();
	}

	int rowHeight() {
		GC gc = new GC(this);
		try {
			return gc.getFontMetrics().getHeight() + 2 * PADDING;
		} finally {
			gc.dispose();
		}
	}

	int headerHeight() {
		if (!headerVisible) {
			return 0;
		}
		return groups.isEmpty() ? rowHeight() : 2 * rowHeight();
	}

	int columnX(int index) {
		int x = 0;
		for (int i = 0; i < index; i++) {
			x += columns.get(i).getWidth();
		}
		return x;
	}

	Rectangle cellBounds(GridItem item, int column) {
		int row = items.indexOf(item);
		if (row < 0 || column < 0 || column >= columns.size()) {
			return new Rectangle(0, 0, 0, 0);
		}
		int height = rowHeight();
		return new Rectangle(columnX(column), headerHeight() + row * height - scrollTop, columns.get(column).getWidth(), height);
	}

	private int rowAt(int y) {
		if (y < headerHeight()) {
			return -1;
		}
		int top = y - headerHeight() + scrollTop;
		int row = top / rowHeight();
		return row < items.size() ? row : -1;
	}

	private void select(Event e) {
		int row = rowAt(e.y);
		if (row < 0) {
			return;
		}
		boolean add = (getStyle() & SWT.MULTI) != 0 && (e.stateMask & SWT.MOD1) != 0;
		if (!add) {
			selection.clear();
		}
		if (selection.contains(row)) {
			selection.remove(Integer.valueOf(row));
		} else {
			selection.add(row);
		}
		redraw();
		Event selectionEvent = new Event();
		selectionEvent.item = items.get(row);
		notifyListeners(SWT.Selection, selectionEvent);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = columnX(columns.size());
		int height = headerHeight() + Math.max(items.size(), 1) * rowHeight();
		return new Point(wHint == SWT.DEFAULT ? Math.max(width, 64) : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		int height = rowHeight();
		int headerHeight = headerHeight();
		if (headerVisible) {
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			gc.fillRectangle(0, 0, area.width, headerHeight);
			int groupRow = groups.isEmpty() ? 0 : height;
			for (int i = 0; i < columns.size(); i++) {
				GridColumn column = columns.get(i);
				int x = columnX(i);
				int top = column.getColumnGroup() == null ? 0 : groupRow;
				gc.drawText(column.getText(), x + PADDING, top + PADDING, true);
				gc.drawRectangle(x, top, column.getWidth(), headerHeight - top - 1);
			}
			for (GridColumnGroup group : groups) {
				List<GridColumn> members = group.columns;
				if (members.isEmpty()) {
					continue;
				}
				int x = columnX(columns.indexOf(members.get(0)));
				int width = columnX(columns.indexOf(members.get(members.size() - 1)) + 1) - x;
				gc.drawText(group.getText(), x + PADDING, PADDING, true);
				gc.drawRectangle(x, 0, width, height);
			}
		}
		gc.setClipping(0, headerHeight, area.width, Math.max(0, area.height - headerHeight));
		for (int row = 0; row < items.size(); row++) {
			int y = headerHeight + row * height - scrollTop;
			if (y + height < headerHeight || y > area.height) {
				continue;
			}
			if (selection.contains(row)) {
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				gc.fillRectangle(0, y, area.width, height);
			}
			GridItem item = items.get(row);
			for (int i = 0; i < columns.size(); i++) {
				int x = columnX(i);
				gc.drawText(item.getText(i), x + PADDING, y + PADDING, true);
				if (linesVisible) {
					gc.drawRectangle(x, y, columns.get(i).getWidth(), height);
				}
			}
		}
	}
}
