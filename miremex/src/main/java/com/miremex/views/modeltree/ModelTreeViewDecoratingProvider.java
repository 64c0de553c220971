/*
 * Wraps a styled label provider with the workbench label decorator and changes only the text color
 * of model tree elements. getForeground first forces gray for elements excluded from the build and
 * for log tables that are not in use. Otherwise, a database log group whose database is not
 * logging is gray, an unused resource is gray and a missing resource is red. Every other element
 * keeps the color chosen by the superclass.
 */
package com.miremex.views.modeltree;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.DatabaseLogGroup;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.resources.OMResource;

import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * {@link DecoratingStyledCellLabelProvider} to decorate elements in Model Tree
 * View
 */
public class ModelTreeViewDecoratingProvider extends DecoratingStyledCellLabelProvider {

	public ModelTreeViewDecoratingProvider(DelegatingStyledCellLabelProvider.IStyledLabelProvider labelProvider) {
		// Needs a running workbench, because the decorator comes from its decorator manager.
		super(labelProvider, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(), null);
	}

	@Override
	public Color getForeground(Object element) {
		// The usage lookup only runs for tables already flagged as log tables.
		boolean autoColored = (
			(element instanceof OMAbstractModelElement && ((OMAbstractModelElement) element).isExcludeFromBuild())
				||
				(element instanceof OMAbstractDatabaseTable && ((OMAbstractDatabaseTable) element).isLog() 
					&& !DatabaseUtils.isLogTableUsed((OMAbstractDatabaseTable) element))
			);
		if (!autoColored) {
			if (element instanceof DatabaseLogGroup && !((DatabaseLogGroup) element).getDatabase().isLogging()) {
				// Display.getCurrent is non-null only on the UI thread, where viewers ask for
				// colors.
				return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
			}
			if (element instanceof OMResource) {
				// Unused is tested before existence, so a resource that is both unused and missing
				// shows gray, not red.
				if (((OMResource) element).isUnused()) {
					return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
				} else if (!((OMResource) element).isExists()) {
					return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
				}
			}
		} else {
			return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		}
		return super.getForeground(element);
	}
}
