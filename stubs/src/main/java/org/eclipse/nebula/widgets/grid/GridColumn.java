package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.widgets.Item;

/**
 * Stand-in for Nebula's grid column: a header text and a width; columns are numbered in creation order.
 */
public class GridColumn extends Item {

	private final Grid parent;
	private final GridColumnGroup group;
	private int width = 60;

	public GridColumn(Grid parent, int style) {
		this(parent, null, style);
	}

	public GridColumn(GridColumnGroup group, int style) {
		this(group.parent, group, style);
	}

	private GridColumn(Grid parent, GridColumnGroup group, int style) {
		super(parent, style);
		this.parent = parent;
		this.group = group;
		parent.columns.add(this);
		if (group != null) {
			group.columns.add(this);
		}
	}

	public Grid getParent() {
		return parent;
	}

	public GridColumnGroup getColumnGroup() {
		return group;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
		parent.redraw();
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
