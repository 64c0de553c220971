/*
 * Static helpers around the Eclipse workbench: finding the active page and display, showing views,
 * opening MireMex editors for database tables and views, run configurations and libraries,
 * centring graphical elements in their container's editor, and pushing selections into the
 * Property Sheet. Property-sheet updates go through showView, which uses getActivePage, so with no
 * active page they return without effect. The editor openers each build an editor input and a
 * fixed editor id and pass both to the private openEditor. revealGraphicalElement chains the steps
 * in order: reveal in the editor, select in that editor, then update the Property Sheet.
 */
package com.miremex.internal.util;

import com.miremex.MireMexCorePlugin;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.ICentered;
import com.miremex.views.IElementSelectable;
import com.miremex.views.database.editor.MireMexTableEditorInput;
import com.miremex.views.database.editor.DatabaseTableEditorInput;
import com.miremex.views.database.editor.DatabaseViewEditorInput;
import com.miremex.views.libraryeditor.LibraryEditorInput;
import com.miremex.views.properties.tabbed.PropertySheetPage;
import com.miremex.views.runconfiguration.RunConfigurationEditorInput;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public final class EditorUtils {
	private EditorUtils() {}

	/**
	 * Tries to show the view, if it isn't already shown (always when activation is requested).
	 * Returns the view with the given id, or null if there is no active page.
	 */
	public static IViewPart showView(String viewID, int mode) {
		IWorkbenchPage page = getActivePage();
		if (page == null) {
			return null;
		}
		// An already open view is returned as is unless mode asks for activation; for example
		// VIEW_VISIBLE with the view open skips page.showView entirely.
		IViewPart view = page.findView(viewID);
		if (view != null && mode != IWorkbenchPage.VIEW_ACTIVATE) {
			return view;
		}
		try {
			view = page.showView(viewID, null, mode);
		} catch (Exception ex) {
			// A failed showView is logged, not rethrown, and the method then returns the findView
			// result, which is null when the view was not open.
			ErrorHandlingUtils.log(MireMexCorePlugin.getDefault(), "Cannot open view with id: " + viewID, ex);//$NON-NLS-1$
		}
		return view;
	}

	/**
	 * Walks workbench, active window and active page; a null at any step yields null, which
	 * showView and its callers treat as having no page.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
			if (activeWindow != null) {
				return activeWindow.getActivePage();
			}
		}
		return null;
	}
	
	public static Display getDisplay() {
		// getCurrent is null off the UI thread, so callers on other threads fall back to the
		// default display.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}
	
	/**
	 * If <code>elem</code> is a graphical element, opens the graphical editor of its parent
	 * container and centres the element there.
	 * 
	 * @param elem
	 *            Element to reveal
	 * @param cancelMinZoom
	 *            value passed to {@link ICentered#ensureCentred}
	 */
	public static void revealElement(OMAbstractModelElement elem, boolean cancelMinZoom) {
		IEditorPart editor = null;
		// Only graphical elements are handled; any other element leaves this method with no
		// effect.
		if (elem instanceof OMAbstractGraphicalElement) {
			OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement) elem;
			OMAbstractContainerElement parent = ObjModelUtils.getParentContainer(graphicalElement);
			if (parent != null && parent instanceof OMAbstractContainerElement) {
				editor = ShowInGEAction.openGraphicalEditor(parent, graphicalElement);
			}

			// Centring happens only for editors implementing ICentered; if the editor is still
			// hidden afterwards, bringToTop makes it the visible part of its stack.
			if (editor != null && editor instanceof ICentered) {
				((ICentered) editor).ensureCentred(graphicalElement, cancelMinZoom);
				if (!editor.getSite().getPage().isPartVisible(editor)) {
					editor.getEditorSite().getPage().bringToTop(editor);
				}
			}
		}
	}
		
    /**
     * Shows graphical element both in relevant editor and PropertySheet view
     */
    public static void revealGraphicalElement(OMAbstractGraphicalElement graphicalElement) {
        revealElement(graphicalElement, false);
        // The active editor is read after revealElement has opened and centred the element's
        // editor; if it implements IElementSelectable, the element is selected there too.
        IEditorPart activePart = EditorUtils.getActivePage().getActiveEditor();
        if (activePart instanceof IElementSelectable) {
            ((IElementSelectable) activePart).setSelectionToElement(graphicalElement, false);
        }

        // The Property Sheet is updated last, after the editor selection has been set.
        selectElement((OMAbstractModelElement) graphicalElement);
    }
        
    public static void selectElement(OMAbstractModelElement element) {
        StructuredSelection selection = new StructuredSelection(element);
        updatePropertySheet(selection);
    }

	public static void selectElements(List<? extends OMAbstractModelElement> elements) {
		// An empty list gives an empty selection, which clears the sheet just as
		// clearPropertySheet does.
		StructuredSelection selection = new StructuredSelection(elements);
		updatePropertySheet(selection);
	}

	public static void clearPropertySheet() {
		updatePropertySheet(StructuredSelection.EMPTY);
	}

	private static void updatePropertySheet(StructuredSelection sel) {
		String propertySheetID = "org.eclipse.ui.views.PropertySheet";//$NON-NLS-1$
		// VIEW_VISIBLE shows a closed sheet without activating it, so focus stays where it was; an
		// already open sheet is reused.
		IViewPart propertySheet = showView(propertySheetID, IWorkbenchPage.VIEW_VISIBLE);
		if (propertySheet == null) {
			return;
		}
		// The selection is pushed straight into the PropertySheetPage adapter; a sheet without
		// that adapter is left unchanged.
		PropertySheetPage page = propertySheet.getAdapter(PropertySheetPage.class);
		if (page == null) {
			return;
		}
		page.selectionChanged(propertySheet, sel);
	}
	
	public static void openDatabaseTableEditor(OMAbstractDatabaseTable<?> table) {
		MireMexTableEditorInput editorInput;
		String editorId;
		// Tables and views get distinct input types and editor ids; any other
		// OMAbstractDatabaseTable subtype throws IllegalArgumentException.
		if (table instanceof OMDatabaseTable) {
			editorInput = new DatabaseTableEditorInput((OMDatabaseTable) table);
			editorId = "com.miremex.views.database.editor.DatabaseTableEditor";//$NON-NLS-1$
		} else if (table instanceof OMDatabaseView) {
			OMDatabaseView database = (OMDatabaseView) table;
			editorInput = new DatabaseViewEditorInput(database);
			// An invalid view returns here, so no editor is opened for it.
			if (database.isInvalid()) return;
			editorId = "com.miremex.views.database.editor.DatabaseViewEditor";//$NON-NLS-1$
		} else {
			throw new IllegalArgumentException();
		}
		openEditor(editorInput, editorId);
	}

	public static void openRunConfigurationEditor(OMRunConfiguration config) {
		IEditorInput editorInput = new RunConfigurationEditorInput(config);
		String editorId = "com.miremex.views.runconfiguration.RunConfigurationEditor";//$NON-NLS-1$
		openEditor(editorInput, editorId);
	}

	public static void openLibraryEditor(OMLibrary library) {
		IEditorInput editorInput = new LibraryEditorInput(library);
		String editorId = "com.miremex.views.libraryeditor.LibraryEditor";//$NON-NLS-1$
		openEditor(editorInput, editorId);
	}
	
	/**
	 * false opens the editor without activating it; a PartInitException is logged against the UI
	 * plugin and swallowed, so callers get no signal of failure.
	 */
	private static void openEditor(IEditorInput editorInput, String editorID) {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			activePage.openEditor(editorInput, editorID, false);
		} catch (PartInitException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
	}
}
