/*
 * Base for workbench-window actions: it stores the owning window, shares one image manager for the
 * plug-in bundle, and offers a helper that ties enablement to whether the global workspace holds
 * any models.
 */
package com.miremex.actions;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public abstract class AbstractSimpleAction extends Action {

    protected IWorkbenchWindow window;
    /**
     * Built once when the class loads, so the plug-in's default instance must already exist at
     * that point.
     */
    protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public AbstractSimpleAction(IWorkbenchWindow window) {
        this(window, 0);
    }

    /**
     * Starts with empty text, leaving label and image to subclasses.
     */
    public AbstractSimpleAction(IWorkbenchWindow window, int style) {
        super("", style);
        this.window = window;
    }

    /**
     * Leaves window null.
     */
    public AbstractSimpleAction() {
    }

    /**
     * Sets enablement now from the model count and keeps it current by listening for the child
     * added and child removed events on the global context; each call adds a further listener.
     */
    protected void modelsCountActionEnablement() {
        WorkspaceContext context = MireMexWorkspace.getGlobalContext();
        setEnabled(context.getModels().size() > 0);        
        context.addPropertyChangeListener(new PropertyChangeListener() {   
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String name = evt.getPropertyName();
                if(name.equals("Child removed") || name.equals("Child added"))
                    setEnabled(context.getModels().size() > 0);
            }
        });
    }
}
