package org.eclipse.nebula.widgets.nattable.edit.action;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.action.CellSelectionDragMode;
import org.eclipse.swt.events.MouseEvent;

/**
 * Stand-in for the drag mode of older NatTable versions that the served NatTable no longer has:
 * a drag over editable cells selects them as the cell selection drag mode does, and a press and
 * release on the same spot opens the cell's editor.
 */
public class CellEditDragMode extends CellSelectionDragMode {

	private static final int CLICK_TOLERANCE = 2;

	private int downX;
	private int downY;

	@Override
	public void mouseDown(NatTable natTable, MouseEvent event) {
		super.mouseDown(natTable, event);
		downX = event.x;
		downY = event.y;
	}

	@Override
	public void mouseUp(NatTable natTable, MouseEvent event) {
		super.mouseUp(natTable, event);
		if (Math.abs(event.x - downX) <= CLICK_TOLERANCE && Math.abs(event.y - downY) <= CLICK_TOLERANCE) {
			new MouseEditAction().run(natTable, event);
		}
	}
}
