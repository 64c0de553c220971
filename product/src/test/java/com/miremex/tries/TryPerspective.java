package com.miremex.tries;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The editor area with the places the model perspective gives the Properties view (right) and the
 * Search view (below), for tries that open the program's views one by one (the model perspective
 * also opens the Projects view, which reads the licence).
 */
public class TryPerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.addPlaceholder(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.47f, layout.getEditorArea());
		layout.addPlaceholder("com.miremex.search.view.SearchView", IPageLayout.BOTTOM, 0.65f, layout.getEditorArea());
	}
}
