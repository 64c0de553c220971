/*
 * Builds the debug perspective's starting layout around the editor area. A left folder, a bottom
 * folder and a right slot stay empty until one of their listed views is opened, while three
 * folders open straight away with the debug, breakpoint and variable views. Each ratio gives the
 * share of the reference part's space that goes to its top or left side.
 */
package com.miremex.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.console.IConsoleConstants;

public class DebugPerspective implements IPerspectiveFactory {

	public static final String DEBUG_PERSPECTIVE_ID = "com.miremex.perspectives.DebugPerspective";

	public DebugPerspective() {
    }
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		
		String editorArea = layout.getEditorArea();
		// The left folder takes 15% of the editor area's width. Placeholders reserve a slot
		// without opening the view.
		IPlaceholderFolderLayout leftViews = layout.createPlaceholderFolder("LeftViews", IPageLayout.LEFT, 0.15f, editorArea);
		leftViews.addPlaceholder( "com.miremex.views.modeltree.ModelTreeView");
		leftViews.addPlaceholder( "com.miremex.views.palette.GEPaletteView");
		layout.addPlaceholder(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.75f, editorArea );

		// The editor keeps the upper 75%, so this bottom folder gets the lower quarter.
		IPlaceholderFolderLayout bottom = layout
				.createPlaceholderFolder(
						"org.eclipse.debug.internal.ui.ConsoleFolderView",
						IPageLayout.BOTTOM, 0.75f, editorArea);
		bottom.addPlaceholder("com.miremex.views.conversionlog.ConversionLogView");
		bottom.addPlaceholder( IConsoleConstants.ID_CONSOLE_VIEW);
		bottom.addPlaceholder( "com.miremex.views.problem.ProblemView");
		bottom.addPlaceholder( "com.miremex.search.view.SearchView");
		bottom.addPlaceholder( "com.miremex.views.temporary.TemporaryModelElementView");

		
		// This folder takes the top 45% of the editor area.
		IFolderLayout navigatorFolderView = layout
		.createFolder("org.eclipse.debug.internal.ui.NavigatorFolderView",
				   IPageLayout.TOP, 0.45f, editorArea );
		navigatorFolderView.addView("org.eclipse.debug.ui.DebugView");

		// This folder splits the navigator folder in half and finds it by its ID, so it must be
		// created after that folder.
		IFolderLayout toolsFolderView = layout
		.createFolder(
				"org.eclipse.debug.internal.ui.ToolsFolderView",
				IPageLayout.RIGHT, 0.5f, "org.eclipse.debug.internal.ui.NavigatorFolderView");
		toolsFolderView.addView("org.eclipse.debug.ui.BreakpointView");

		IFolderLayout outlineFolderView = layout
		.createFolder(
				"org.eclipse.debug.internal.ui.OutlineFolderView",
				IPageLayout.RIGHT, 0.75f, editorArea);

		outlineFolderView.addView("org.eclipse.debug.ui.VariableView");
	}

}
