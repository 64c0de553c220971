/*
 * Overlay label on the NatTable that shows which 50000-row range of the editor's batched data is
 * still loading. layout finds the visible rows and scroll bars and asks the data list which ranges
 * those rows fall in. It then either hides the label, when both ranges are loaded, or sets its
 * text and FormData to cover the unloaded part. The first layout that shows the label registers a
 * resize listener on the parent, and that listener calls layout again.
 */
package com.miremex.views.database.editor;

import com.miremex.ui.DialogMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class LoadingLabel {

	private final ISQLTableEditor editor;
	private final Label label;
	private boolean resizeListenerAdded;

	public LoadingLabel(ISQLTableEditor editor, Composite parent) {
		this.editor = editor;
		label = new Label(parent, SWT.CENTER);
		label.setVisible(false);
		label.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		label.setLayoutData(new FormData());
	}

	public void layout() {
		Rectangle bounds = editor.getNatTable().getBounds();
		int widthSb = (editor.getNatTable().getVerticalBar() != null && editor.getNatTable().getVerticalBar().isVisible()) ? editor.getNatTable().getVerticalBar().getSize().x : 0;
		int heightSb = (editor.getNatTable().getHorizontalBar() != null && editor.getNatTable().getHorizontalBar().isVisible()) ? editor.getNatTable().getHorizontalBar().getSize().y : 0;
		// Row position 3 is taken as the first visible row and as the label's default starting
		// position, labelRow.
		int firstRow = editor.getNatTable().getRowIndexByPosition(3);
		int lastRowPosition = editor.getNatTable().getRowPositionByY(bounds.y + bounds.height - 1 - heightSb);
		// lastRow is capped at the data size, so a position past the end does not point into a
		// range that does not exist.
		int lastRow = Math.min(editor.getData().size(), editor.getNatTable().getRowIndexByPosition(lastRowPosition));

		String text = DialogMessages.loadingRangePrefix;
		int rangeIdx = editor.getData().getRangeIndex(firstRow - 1);
		int lastRangeIdx = editor.getData().getRangeIndex(lastRow);
		int labelRow = 3;
		int lastVisibleRow = lastRowPosition;
		// data is loaded in ranges of 50000 rows
		if (!editor.getData().isRangeLoaded(rangeIdx)) {
			// Example: if rangeIdx is 1, first is 50000, and with firstRow 49990 labelRow moves
			// from 3 to 13, the position where that range begins.
			int first = rangeIdx * 50000;
			labelRow += (first - firstRow);
			if (rangeIdx == lastRangeIdx || !editor.getData().isRangeLoaded(lastRangeIdx)) {
				text += first + "..." + ((lastRangeIdx + 1) * 50000);
			} else {
				int last = first + 50000;
				text += first + "..." + last;
				lastVisibleRow += (last - lastRow - 2);
			}
		} else if (editor.getData().isRangeLoaded(lastRangeIdx)) {
			label.setVisible(false);
			return;
		} else {
			// Only the last range is unloaded, so the label starts at that range's first row and
			// names that range alone.
			int first = lastRangeIdx * 50000;
			labelRow += (first - firstRow);
			text += first + "..." + (first + 50000);
		}
		label.setText(text);

		int width = 0;
		// Adds up the data column widths; position 0 is the fixed row-header column, which the
		// left offset below skips instead.
		for (int i = 1; i < editor.getNatTable().getColumnCount(); i++) {
				width += editor.getNatTable().getColumnWidthByPosition(i);
		}
		// Keeps the top at least two row heights below the table's top edge, even when the
		// computed row lies higher.
		int top = Math.max(bounds.y + 2 * editor.getNatTable().getRowHeightByPosition(2), editor.getNatTable().getStartYOfRowPosition(labelRow));
		FormData data = (FormData) label.getLayoutData();
		int fixedWidth = editor.getNatTable().getColumnWidthByPosition(0);
		data.left = new FormAttachment(0, fixedWidth);
		data.top = new FormAttachment(0, top);
		data.width = Math.min(width - 1, bounds.width - widthSb - fixedWidth);
		data.height = Math.min(bounds.height - top - heightSb, editor.getNatTable().getStartYOfRowPosition(lastVisibleRow) - 1);
		label.setVisible(true);
		// Relayouts the parent so the new FormData takes effect at once.
		label.getParent().layout(true,true);
		if (!resizeListenerAdded) {
			resizeListenerAdded = true;
			label.getParent().addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					layout();
				}
			});
		}
	}

	public Label getLoadingLabel() {
		return label;
	}

}
