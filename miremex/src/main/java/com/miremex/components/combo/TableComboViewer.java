package com.miremex.components.combo;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The viewer of a drop-down list of model elements (tables, groups), shown by its label provider.
 */
public class TableComboViewer extends ComboViewer {

	public TableComboViewer(Composite parent, int style) {
		super(parent, style);
	}
}
