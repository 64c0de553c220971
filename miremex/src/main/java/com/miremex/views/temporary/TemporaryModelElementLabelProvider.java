/*
 * Fills the temporary elements view's table. Column 0 gets the image the model tree's label
 * provider gives the wrapped element, column 1 gets its text, and marked elements are drawn in the
 * system gray. Any other object gets no image, empty text and the default colors.
 */
package com.miremex.views.temporary;

import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;
import com.miremex.views.modeltree.ModelTreeViewLabelProvider;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * The columns of the temporary elements view: the icon of the element's kind, then its full name (or
 * its name) with its kind. Elements already in the model (marked) are grayed.
 */
public class TemporaryModelElementLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

	private final TemporaryModelElementView view;

	/**
	 * This provider creates and owns it, so dispose releases it.
	 */
	private final ModelTreeViewLabelProvider elementLabels = new ModelTreeViewLabelProvider();

	public TemporaryModelElementLabelProvider(TemporaryModelElementView view) {
		this.view = view;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return columnIndex == 0 && element instanceof TemporaryModelElement<?> temporary
				? elementLabels.getImage(temporary.getElement()) : null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Column 0 holds only the icon, so it and every column but 1 get empty text.
		if (columnIndex != 1 || !(element instanceof TemporaryModelElement<?> temporary)) {
			return "";
		}
		// The full name wins, with the element's own name as the fallback; a name A and type name
		// T give the text A (T).
		String name = temporary.getFullName() != null ? temporary.getFullName() : temporary.getElement().getName();
		return name + " (" + temporary.getElement().getObjectTypeName() + ")";
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		// The view is used only to reach the display for the gray color.
		return element instanceof TemporaryModelElement<?> temporary && temporary.isMarked()
				? view.getSite().getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY) : null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		// null keeps the table's own background for every cell.
		return null;
	}

	@Override
	public void dispose() {
		elementLabels.dispose();
		super.dispose();
	}
}
