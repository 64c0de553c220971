package com.miremex.tries;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * A perspective with the editor area only, for tries that open the program's views one by one (the
 * model perspective also opens the Projects view, which reads the licence).
 */
public class EmptyPerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
	}
}
