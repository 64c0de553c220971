/*
 * A modal editor for the set of libraries in the global workspace context. The constructor copies
 * the available libraries into a working list, and the table shows that list row for row. The add
 * and remove buttons change the list and the table together. okPressed then compares the working
 * list with the context, drops the libraries the user removed, adds the new ones and asks the link
 * mediator to refresh properties. Table row i is assumed to be list entry i, so any change to one
 * must be made to the other in the same order. openView is a separate helper that activates a
 * workbench view by id.
 */
package com.miremex.ui;

import com.miremex.LibrariesLinkMediator;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog window to edit list of loaded libraries
 *
 */
public class LibrariesDialog extends Dialog {
	/**
	 * Working copy of the library set being edited. Its order must track the table rows, because
	 * the remove listener maps selected row indices straight into this list.
	 */
	private List<OMLibrary> libraries;

	/**
	 * Column widths in pixels: name and provider share wideColumnWidth, the file column uses
	 * pathColumnWidth, and the version column gets a fixed 55.
	 */
	private static final int wideColumnWidth = 110;
	private static final int pathColumnWidth = 425;

	/**
	 * Created on the first add and reused afterwards, so the filter and directory the chooser last
	 * used carry over to the next add while the dialog is open.
	 */
	private FileDialog fileDialog;

	private Table libraryTable;
	private Button addButton;
	private Button removeButton;

	/**
	 * Loads each chosen file, and for every library that loads it appends a table row and a list
	 * entry in the same order, keeping indices aligned. A file whose load returns null is skipped.
	 * A cancelled chooser yields an empty array, so the loop does nothing.
	 */
	private SelectionListener addLibrariesListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			final String[] paths = chooseLibraryFiles();
			// showWhile runs the loading on the UI thread with a busy cursor, so the dialog does
			// not respond until every file is processed.
			BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
				@Override
				public void run() {
					for (String pathString : paths) {
						OMLibrary lib = OpenLibraryAction.loadLibrary(pathString, false);
						if (lib != null) {
							addLibraryRow(lib);
							libraries.add(lib);
						}
					}
				}
			});
		}
	};

	/**
	 * Collects the selected libraries by row index before removing anything, because removing from
	 * the list one at a time would shift the later indices. The same index array is then removed
	 * from the table.
	 */
	private SelectionListener removeLibrariesListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			int[] selectionIndices = libraryTable.getSelectionIndices();
			List<OMLibrary> toRemove = new ArrayList<>();
			for (int idx : selectionIndices) {
				toRemove.add(libraries.get(idx));
			}
			libraries.removeAll(toRemove);
			libraryTable.remove(selectionIndices);
			// The removed rows took the selection with them, so this normally disables the remove
			// button again.
			updateRemoveButton();
		}
	};

	/**
	 * Remove is enabled only while at least one row is selected. It is called after the content is
	 * built, on every table selection and after each removal.
	 */
	private void updateRemoveButton() {
		int[] selectionIndices = libraryTable.getSelectionIndices();
		removeButton.setEnabled(selectionIndices.length > 0);
	}

	public LibrariesDialog(Shell parentShell) {
		super(parentShell);
		// The working list starts from the same query that populateTable uses, which is what keeps
		// list and rows in matching order at first.
		libraries = ModelUtilitiesEx.getAvailableLibs(MireMexWorkspace.getGlobalContext());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		return buildContent(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DatabaseLabels.librariesDialogTitle);
	}

	@Override
	protected void okPressed() {
		// Applies the edit in two passes. First it removes every available library that is missing
		// from the working list, then it adds every working-list library the context does not
		// already hold. Example: context {A, B} and working list {B, C} remove A, add C and leave
		// B untouched.
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			@Override
			public void run() {
				WorkspaceContext ctx = MireMexWorkspace.getGlobalContext();

				for (OMLibrary lib : ModelUtilitiesEx.getAvailableLibs(ctx)) {
					if (!libraries.contains(lib)) {
						ctx.removeModelElement(lib);
					}
				}

				// The context's libraries are read after the removals, into a HashSet for
				// membership checks. This relies on OMLibrary equality and hashing.
				Set<OMLibrary> oldLibs = new HashSet<>(ctx.getLibraries());

				for (OMLibrary lib : libraries) {
					if (!oldLibs.contains(lib)) {
						ctx.addModelElement(lib);
					}
				}
			}
		});
		// Runs after the context has changed and before super.okPressed closes the dialog.
		LibrariesLinkMediator.get().requestForPropertiesUpdate();
		super.okPressed();
	}

	/**
	 * Shows and activates the view with the given id in the active window's page. An
	 * initialisation failure is only printed, not reported to the user.
	 */
	public static void openView(String viewId) {
		IWorkbenchWindow activeWorkdbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = activeWorkdbenchWindow.getActivePage();
		try {
			activePage.showView(viewId, null, IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a two-column grid. A heading label sits on top, the table spans two rows in the first
	 * column, and the add and remove buttons stack in the second column. The table is then filled
	 * and the remove button set to its initial state.
	 */
	private Control buildContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.horizontalSpacing = 10;

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(layout);

		GridData gd = new GridData();
		gd.horizontalSpan = 3;

		Label currLibraries = new Label(container, SWT.NONE);
		currLibraries.setText(DatabaseLabels.currentLibrariesLabel);
		currLibraries.setLayoutData(gd);

		gd = new GridData();
		// A vertical span of 2 lets both buttons sit beside the single table cell.
		gd.verticalSpan = 2;
		gd.widthHint = 720;
		gd.heightHint = 260;
		gd.verticalAlignment = GridData.FILL;
		// MULTI allows several rows to be selected and removed in one action.
		libraryTable = new Table(container, SWT.FULL_SELECTION | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);

		libraryTable.setLayoutData(gd);
		libraryTable.setLinesVisible(true);
		libraryTable.setHeaderVisible(true);

		String[] titles = {
				DatabaseLabels.nameColumnTitle,
				DatabaseLabels.providerColumnTitle,
				DatabaseLabels.versionColumnTitle,
				DatabaseLabels.fileColumnTitle
		};

		// One column per title. The switch picks each width by index, so the order of the titles
		// array must match the text indices used in addLibraryRow.
		for (int i = 0; i < titles.length; ++i) {
			TableColumn column = new TableColumn(libraryTable, SWT.NONE);
			column.setText(titles[i]);
			int width = 0;
			switch (i) {
				case 0:
				case 1:
					width = wideColumnWidth;
					break;

				case 2:
					width = 55;
					break;
				case 3:
					width = pathColumnWidth;
					break;
			}
			column.setWidth(width);
		}

		libraryTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				updateRemoveButton();
			}
		});

		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		addButton = new Button(container, SWT.NONE);
		addButton.setText(DatabaseLabels.addLibraryButtonText);
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(addLibrariesListener);

		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		removeButton = new Button(container, SWT.NONE);
		removeButton.setText(DatabaseLabels.removeLibraryButtonText);
		removeButton.addSelectionListener(removeLibrariesListener);
		removeButton.setLayoutData(gd);

		// Rows are added only after all four columns exist, because addLibraryRow writes to column
		// indices 0 to 3.
		populateTable();
		updateRemoveButton();
		return container;
	}

	/**
	 * Fills the rows from the workspace query rather than from the libraries field. Both come from
	 * getAvailableLibs, so their order matches as long as that query returns the same order twice.
	 */
	private void populateTable() {
		ModelUtilitiesEx.getAvailableLibs(MireMexWorkspace.getGlobalContext())
				.forEach(this::addLibraryRow);
	}

	private void addLibraryRow(OMLibrary library) {
		TableItem item = new TableItem(libraryTable, SWT.NONE);

		item.setText(0, library.getName());
		item.setText(1, library.getProvider());
		// The version is shown as major.minor.build; for example 2, 1 and 7 give "2.1.7".
		item.setText(2,
				String.valueOf(library.getVersionMajor()) + "." + String.valueOf(library.getVersionMinor()) + "." + String.valueOf(library.getVersionBuild()));
		// A missing file name is shown as an empty cell, because SWT's setText rejects null.
		item.setText(3, library.getLibraryFileName() == null ? "" : library.getLibraryFileName());
	}

	/**
	 * Opens the multi-select chooser with jar files as the first filter and all files as the
	 * second. Returns the canonical paths of the picked files, or an empty array when the user
	 * cancels.
	 */
	private String[] chooseLibraryFiles() {
		if (fileDialog == null) {
			fileDialog = new FileDialog(getShell(), SWT.MULTI);
			fileDialog.setFilterNames(new String[]{
					DatabaseLabels.jarFilesFilterName, DatabaseLabels.allFilesFilterName});
			fileDialog.setFilterExtensions(new String[]{"*.jar", "*.*"});
		}

		String res = fileDialog.open();
		if (res == null) {
			return new String[0];
		}

		// getFileNames returns bare names relative to getFilterPath, so each name is joined to
		// that folder with the platform separator. For example, folder /libs and name a.jar give
		// /libs/a.jar before it is made canonical.
		String[] files = fileDialog.getFileNames();
		String[] result = new String[files.length];
		int i = 0;

		String sep = System.getProperty("file.separator");

		for (String count : files) {
			File f = new File(fileDialog.getFilterPath() + sep + count);
			try {
				result[i++] = f.getCanonicalPath();
			} catch (IOException ioe) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ioe);
			}
		}
		return result;
	}
}
