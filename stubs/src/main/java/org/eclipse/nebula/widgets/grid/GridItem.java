package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

/**
 * Stand-in for Nebula's grid row: one text a column (empty until set), appended to its grid.
 */
public class GridItem extends Item {

	private final Grid parent;
	private final List<String> texts = new ArrayList<>();

	public GridItem(Grid parent, int style) {
		super(parent, style);
		this.parent = parent;
		parent.items.add(this);
		parent.redraw();
	}

	public Grid getParent() {
		return parent;
	}

	@Override
	public String getText() {
		return getText(0);
	}

	@Override
	public void setText(String string) {
		setText(0, string);
	}

	public String getText(int column) {
		return column < texts.size() ? texts.get(column) : "";
	}

	public void setText(int column, String string) {
		if (string == null) {
			throw new IllegalArgumentException("text is null");
		}
		while (texts.size() <= column) {
			texts.add("");
		}
		texts.set(column, string);
		parent.redraw();
	}

	/**
	 * The cell's rectangle in the grid's coordinates; empty for a column the grid doesn't have.
	 */
	public Rectangle getBounds(int column) {
		return parent.cellBounds(this, column);
	}

	@Override
	protected void checkSubclass() {
		// a widget outside SWT's packages, as Nebula's own items are
	}
}
