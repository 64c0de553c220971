package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Item;

/**
 * Stand-in for Nebula's column group: a header drawn above the columns created in it.
 */
public class GridColumnGroup extends Item {

	final Grid parent;
	final List<GridColumn> columns = new ArrayList<>();

	public GridColumnGroup(Grid parent, int style) {
		super(parent, style);
		this.parent = parent;
		parent.groups.add(this);
	}

	@Override
	public void setText(String string) {
		super.setText(string);
		parent.redraw();
	}

	@Override
	protected void checkSubclass() {
		// a widget outside SWT's packages, as Nebula's own items are
	}
}
