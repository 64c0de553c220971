/*
 * Adds a workbench action that shows a bundled changes-history text file in a dedicated editor.
 * When run, it wraps the file in a read-only in-memory IStorage, wraps that in an
 * IStorageEditorInput, and asks the IDE to open the editor with the given id on the window's
 * active page. The file is looked up in the plugin bundle only when getContents is called, so a
 * missing file shows up then as a logged error and a null stream, not when the action runs. The
 * window is held from construction until dispose clears it.
 */
package com.miremex.actions.help;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.UiStrings;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;

public class ChangesHistoryAction extends Action implements ActionFactory.IWorkbenchAction {

    /**
     * Set by the constructor and cleared by dispose; run reads it to find the active page, so run
     * must not be called after dispose.
     */
    private IWorkbenchWindow window;

    public ChangesHistoryAction(IWorkbenchWindow window) {
        if (window == null) {
            throw new IllegalArgumentException();
        }
        this.window = window;

        setId("com.miremex.actions.ChangesHistoryAction");

        setText(UiStrings.changesHistoryActionText);
    }

    public void run() {
        // Creating a virtual IStorage object for the existing "ChangesHistory.txt" file.
        IStorage storage = new IStorage() {

            // Resolves the bundle entry and opens a fresh stream on every call; if resolving or
            // opening fails, the exception is logged and null is returned instead of being thrown.
            public InputStream getContents() {
                FileInputStream fs = null;
                try {
                    // find locates the entry inside the plugin bundle and resolve turns that
                    // bundle URL into a local one, so its path can back a java.io.File.
                    URL file_url = FileLocator.resolve(FileLocator.find(MireMexUIPlugin.getDefault().getBundle(),
                            new Path("ChangesHistory.txt"), null));
                    File file = new File(file_url.getFile());
                    fs = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                } catch (IOException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
                return fs;
            }

            // No workspace path, because the content comes from the plugin bundle rather than from
            // a workspace resource.
            public IPath getFullPath() {
                return null;
            }

            public String getName() {
                return UiStrings.changesHistoryTitle;
            }

            public boolean isReadOnly() {
                return true;
            }

            @SuppressWarnings("rawtypes") public Object getAdapter(Class adapter) {
                return null;
            }
        };

        // Creating a virtual IStorageEditorInput object for the virtual IStorage created above.
        IStorageEditorInput editorInput = new IStorageEditorInput() {

            public IStorage getStorage() {
                return storage;
            }

            // Reports true whether or not the bundled file can be opened; a failure only appears
            // once the contents are read.
            public boolean exists() {
                return true;
            }

            public ImageDescriptor getImageDescriptor() {
                return null;
            }

            public String getName() {
                return UiStrings.changesHistoryTitle;
            }

            // With no persistable element, the workbench does not restore this editor in a later
            // session.
            public IPersistableElement getPersistable() {
                return null;
            }

            public String getToolTipText() {
                return UiStrings.changesHistoryTitle;
            }

            public Object getAdapter(Class adapter) {
                return null;
            }

            // Two inputs match when their storages have the same name, and that name is the fixed
            // title. Any changes-history input therefore equals any other, which lets the
            // workbench reuse an editor that is already open.
            public boolean equals(Object obj) {
                if (obj instanceof IStorageEditorInput) {
                    IStorageEditorInput storageEditor = (IStorageEditorInput) obj;
                    try {
                        if (storage == null) {
                            return false;
                        }
                        // Reading the other input's storage may throw CoreException; that case is
                        // logged and treated as not equal.
                        return storage.getName().equals(storageEditor.getStorage().getName());
                    } catch (CoreException e) {
                        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                        return false;
                    }
                }
                return false;
            }
        };

        // Opening a ChangesHistory Editor on the virtual IStorageEditorInput object created above.
        try {
            // A PartInitException is logged, not rethrown, so a failed open leaves the workbench
            // unchanged.
            IDE.openEditor(window.getActivePage(), editorInput, "com.miremex.actions.help.ChangesHistoryEditor");
        } catch (PartInitException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    public void dispose() {
        window = null;
    }
}
