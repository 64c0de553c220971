/*
 * Static helpers shared by actions: committing pending model edits, finding which models a
 * selection or the active editor refers to, resolving paths relative to a model file, toggling
 * workbench key bindings, stopping a model's database and the run that uses it, and filtering
 * unsaved models. They keep no state of their own and look up the active workbench window on each
 * call.
 */
package com.miremex.actions;

import com.miremex.ActiveViewerContainer;
import com.miremex.ChangesMediator;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.IDatabaseManager;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.ui.ModelExecutor;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.JavaEditorInput;
import com.miremex.views.libraryeditor.LibraryEditorInput;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.keys.BindingService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.progress.IProgressService;

public class ActionUtilities {

    /**
     * Asks the mediator to commit pending changes; only when the property sheet is the active part
     * does it go on to set the keep-offset flag and pass an empty task through the progress
     * service, otherwise it returns right after the commit.
     */
    public static void applyChanges() {
        ChangesMediator.get().requestModelChangesCommit();
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPart part = window.getActivePage().getActivePart();
            if ((part == null) || (part.getSite() == null) || !part.getSite().getId().equals("org.eclipse.ui.views.PropertySheet")) {
                return;
            }
            IProgressService service = PlatformUI.getWorkbench().getProgressService();
            ActiveViewerContainer.setKeepOffsetFlag(true);

            try {
                // The runnable does no work of its own.
                service.busyCursorWhile(new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor pm) {

                    }
                });
            } catch (InvocationTargetException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                e.printStackTrace();
            } catch (InterruptedException e) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                e.printStackTrace();
            }
        }
    }

    /**
     * For a structured selection each item is mapped to its model, each model added once in
     * first-seen order; for any other selection the model comes from the active editor's input,
     * and the list is empty when no page is active or the input is of another kind.
     */
    public static List<OMModel> getSelectedModels(ISelection selection) {
        List<OMModel> models = new ArrayList<OMModel>();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structSelection = (IStructuredSelection) selection;

            Iterator<?> i = structSelection.iterator();
            while (i.hasNext()) {
                Object item = i.next();
                // Tree group nodes are climbed through getParent until a non-group ancestor is
                // reached; a group nested in a group under a model element yields that element's
                // model, while a chain ending in null adds nothing.
                if (item instanceof AbstractGroup) {
                    while (item != null && item instanceof AbstractGroup) {
                        item = ((AbstractGroup) item).getParent();
                    }
                }
                if (item != null && item instanceof OMAbstractModelElement) {
                    OMModel model = ((OMAbstractModelElement) item).getModel();
                    // contains keeps the list to at most one entry per model when several selected
                    // items belong to the same model.
                    if (model != null && !models.contains(model)) {
                        models.add(model);
                    }
                }
            }
        } else {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = window == null ? null : window.getActivePage();
            if (page == null) {
                return models;
            }
            IWorkbenchPart part = page.getActivePart();
            if (part instanceof IEditorPart) {
                IEditorInput input = ((IEditorPart) part).getEditorInput();
                if (input instanceof ElementContainerEditorInput) {
                    ElementContainerEditorInput elementInput = (ElementContainerEditorInput) input;
                    models.add(elementInput.getContainerElement().getModel());
                } else if (input instanceof JavaEditorInput) {
                    JavaEditorInput fullJavaInput = (JavaEditorInput) input;
                    models.add(fullJavaInput.getAbstractModelElement().getModel());
                } else if (input instanceof LibraryEditorInput) {
                    models.add(((LibraryEditorInput) input).getLibrary().getModel());
                }

            }
        }
        return models;
    }

    /**
     * Resolves relativePath against the folder of the model's file; e.g. model file /work/m/m.alp
     * and relative data/in.csv give /work/m/data/in.csv. A model file name with no parent folder
     * resolves against the current working directory.
     */
    public static String makeAbsolutePath(String relativePath, OMModel model) {
        String modelFile = model.getFileName();
        File file = new File(modelFile);
        file = new File(file.getParentFile(), relativePath);
        return file.getAbsolutePath();
    }

    /**
     * Turns the workbench key filter on or off; only the BindingService implementation offers this
     * switch, so any other binding service leaves the call without effect.
     */
    public static void setKeyBindigsEnabled(boolean isEnabled) {
        IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        if (bindingService instanceof BindingService) {
            ((BindingService) bindingService).setKeyFilterEnabled(isEnabled);
        }
    }

    /**
     * Shuts the database down without forcing.
     */
    public static void shutdownDatabaseIfNeeded(OMModel model) {
        shutdownDatabaseIfNeeded(model, false);
    }

    /**
     * Does nothing when the model uses no database. Otherwise a running executor is stopped first
     * when its project is the model's build project, so that run is not left on a database about
     * to close; then the database is shut down, with SQL errors rethrown unchecked.
     */
    public static void shutdownDatabaseIfNeeded(OMModel model, boolean force) {
        WorkspaceContext modelContext = WorkspaceContext.getFor(model);
        IDatabaseManager manager = modelContext.getDatabaseManager();
        if (!manager.isDatabaseUsed(model)) {
            return;
        }
        ModelExecutor modelExecutor = modelContext.getModelExecutor();
        if (modelExecutor.isRunning() && (modelExecutor.getJavaProject() == modelContext.getModelWorkSupport(model).getBuildJavaProject())) {
            modelExecutor.stop();
        }
        try {
            manager.shutdownIfExists(model, force);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a new list of the given models whose isDirty is true, in the collection's iteration
     * order.
     */
    public static Collection<OMModel> collectDirtyModels(Collection<OMModel> models) {
        return models.stream().filter(OMModel::isDirty).collect(Collectors.toList());
    }

}
