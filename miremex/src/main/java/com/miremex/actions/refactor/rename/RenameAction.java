/*
 * Provides a rename action that follows the viewer selection and is enabled only for a single
 * model element whose rename ability is not DISABLED. Running it opens RenameDialog and passes the
 * confirmed name to performRename. Under the project lock, performRename builds the rename
 * operations, optionally lets the user filter them in a preview, adds link renames for active
 * object classes, and executes everything as one command on the workspace command stack. Its
 * boolean result tells whether that completed without an exception.
 */
package com.miremex.actions.refactor.rename;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.refactor.CompareDialog;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.CommandUtils;
import com.miremex.objectmodel.commands.RenameCommand;
import com.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.refactoring.RenameAbility;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;

public class RenameAction extends Action implements ISelectionChangedListener {
	/**
	 * Latest selection from selectionChanged. It is null before the first event.
	 */
	private ISelection selection = null;
	private final IWorkbenchSite workbenchSite;

	public RenameAction(final IWorkbenchSite workbenchSite) {
		this.workbenchSite = workbenchSite;
		setText(ActionsMessages.renameAction);
	}

	@Override
	public void run() {
		ActionUtilities.applyChanges();
		OMAbstractModelElement element = getSelectedElement(selection);
		RenameDialog renameDialog = new RenameDialog(workbenchSite.getShell(),
				element);
		// Only an OK close leads to a rename. A cancel does nothing.
		if (renameDialog.open() == Window.OK) {
			String newName = renameDialog.getNewName();
			performRename(element, newName, workbenchSite.getShell());
		}

	}

	/**
	 * Returns true both when the rename command was executed and when the name was already equal,
	 * in which case nothing runs. Any exception returns false. The lock is released in finally on
	 * every path.
	 */
	public static boolean performRename(OMAbstractModelElement element,
			final String newName, final Shell shell) {
		ILock lock = ModelWorkSupport.getProjectLock();
		lock.acquire();
		try {
			if (!element.getName().equals(newName)) {
				// A shadow is renamed through its parent, which matches RenameDialog showing the
				// parent's name.
				if (element instanceof OMShadow) {
					element = ((OMShadow) element).getParent();
				}
				List operations = RenameCommand.createRenameOperations(
						element, newName, PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getShell());

				// The preview is skipped for folders and when the preference is off. RenameDialog
				// stores this preference when OK is pressed.
				if (!(element instanceof OMFolder)
						&& MireMexPreferences.getPreferenceStore().getBoolean(
								"RefactorRenamePreviewChanges")) {
					CompareDialog dialog = new CompareDialog(shell,
							operations,
							"RefactorRenamePreviewChanges");
					if (dialog.open() == Window.OK) {
						// Only the operations the user left selected in the preview are kept.
						operations = dialog.getSelectedOperations();
					} else {
						// Cancelling the preview is turned into an InterruptedException, which the
						// catch below ends quietly with false.
						throw new InterruptedException(
								"User has cancelled rename during observing changes");
					}
				}

				// The container links are added after the preview, so they are never shown there
				// and cannot be deselected. Each link gets the new name with its first letter
				// lower-cased, e.g. "Engine" gives "engine".
				if (element instanceof OMActiveObjectClass) {
					String newLinkName = new StringBuilder(newName.substring(0,
							1).toLowerCase()).append(newName.substring(1))
							.toString();
					List<OMContainerLink> links = (List<OMContainerLink>) (List) DependenciesUtils
							.findContainerLinksToOwner(((OMActiveObjectClass) element));
					for (OMContainerLink omContainerLink : links) {
						operations
								.add(new SimplePropertyChangeOperation(
										omContainerLink, "Name",
										newLinkName));
					}
				}
				// All operations are wrapped into one compound command inside a RenameCommand
				// labelled for the element, so they execute as a single command.
				MireMexWorkspace
						.getCommandStack()
						.execute(
								new RenameCommand(
										CommandUtils
												.convertToNewPropertyChangeCommandsWithCompoundCommand(
														"Refactoring",
														operations),
										RenameCommand.formatCommandName(element)));
			}

		} catch (final Exception ex) {
			// InvocationTargetException and CoreException go to ExceptionHandler. Any other
			// exception except InterruptedException is logged and shown in an error box.
			if (ex instanceof InvocationTargetException) {
				ExceptionHandler.handle(
						((InvocationTargetException) ex), "Rename",
						"Element was not renamed");
				return false;
			} else if (ex instanceof CoreException) {
				ExceptionHandler.handle(((CoreException) ex), "Rename",
						"Element was not renamed");
				return false;
			} else if (!(ex instanceof InterruptedException)) {
				// report error to the user...
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
				MessageBox messageDialog = new MessageBox(shell, SWT.ICON_ERROR
						| SWT.OK);
				messageDialog.setMessage(ErrorMessages2.renameErrorMessage);
				messageDialog.setText(ErrorMessages2.renameErrorTitle);
				messageDialog.open();
			}
			return false;
		} finally {
			lock.release();
		}
		return true;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The selection is stored for run, and the enabled state is recomputed so the action is
		// usable only when a renameable element is selected.
		selection = event.getSelection();
		setEnabled(getSelectedElement(selection) != null);
	}

	/**
	 * Returns null unless the selection is structured, holds exactly one element, that element is
	 * a model element, and its rename ability is not DISABLED. For example, two selected elements
	 * give null and disable the action.
	 */
	private static OMAbstractModelElement getSelectedElement(
			ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if (ssel.size() == 1
					&& ssel.getFirstElement() instanceof OMAbstractModelElement) {
				if (!RenameAbility.get(
						(OMAbstractModelElement) ssel.getFirstElement())
						.equals(RenameAbility.DISABLED)) {
					return (OMAbstractModelElement) ssel.getFirstElement();
				}
			}
		}
		return null;
	}
}
