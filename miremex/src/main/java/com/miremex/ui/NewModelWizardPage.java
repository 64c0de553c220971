/*
 * Wizard page that collects a new model's name, directory, package and time unit through a
 * NewModelComposite. The constructors only store settings, and createControl builds the composite
 * from them, so every getter and setModelName needs createControl to have run first. A value given
 * to setPendingValue before that point is applied as the location text when the composite is
 * created.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class NewModelWizardPage extends WizardPage
{
    private String modelName;
    private String defaultName = "MyModel";//$NON-NLS-1$;
    private NewModelComposite pageContent;
    private final String pageTitle;
    private final String pageDescription;
    private String sourcePath;
    private boolean autoCreate;
    private WorkspaceContext workspace;
    private boolean readOnly = false;
    private String pendingValue;
    private boolean keepOpen;
    
    public NewModelWizardPage(WorkspaceContext workspace, 
                              String defaultName, 
                              String pageTitle, 
                              String pageDescription, 
                              String modelName, 
                              String sourcePath, 
                              boolean autoCreate,
                              boolean readOnly,
                              boolean keepOpen)
    {
        // The longer constructor reuses the shorter one and then adds the initial model name and
        // the keepOpen flag; with the shorter constructor these stay null and false.
        this(workspace, defaultName, pageTitle, pageDescription, sourcePath, autoCreate, readOnly);
        this.modelName = modelName;
        this.keepOpen = keepOpen;
    }

    public NewModelWizardPage(WorkspaceContext workspace, 
                              String defaultName, 
                              String pageTitle, 
                              String pageDescription, 
                              String sourcePath, 
                              boolean autoCreate,
                              boolean readOnly)
    {
        super("page1");//$NON-NLS-1$
        
        this.defaultName    = defaultName;
        this.pageTitle = pageTitle;
        this.pageDescription = pageDescription;
        this.autoCreate = autoCreate;
        this.sourcePath = sourcePath;
        this.workspace = workspace;
        this.readOnly = readOnly;
    }
    
    public void createControl(Composite parent)
    {
        pageContent = new NewModelComposite(parent, SWT.NONE, defaultName, modelName, sourcePath, this, autoCreate, readOnly, keepOpen);
        // Only a value set before this call is applied; a later setPendingValue just stores it.
        if(pendingValue != null)
            pageContent.setLocationText(pendingValue);
        setControl(pageContent);
        setTitle(pageTitle);
        setDescription(pageDescription);           
    }

    public void setModelName(String modelName)
    {
        pageContent.setModelName(modelName);
    }
    
    /**
     * Returns the composite's model name, while getModelName below returns its canonical path.
     */
    public String getLocation()
    {
        return pageContent.getModelName();
    }

    public String getModelPath()
    {
        return pageContent.getDirectory();
    }
    
    public String getLibraryName()
    {
        return pageContent.getPackageName();                
    }
    
    /**
     * True once the composite reports the name as changed.
     */
    public boolean isReady()
    {
        return pageContent.isNameChanged();
    }

    public WorkspaceContext getWorkspace()
    {
        return workspace;
    }
    
    public String getModelName()
    {
        return pageContent.getCanonicalPath();
    }

    /**
     * Can be called before the controls exist; createControl applies the value.
     */
    public void setPendingValue(String pendingValue)
    {
        this.pendingValue = pendingValue;
    }

    public ModelTimeUnitEnum getTimeUnit()
    {
       return pageContent.getTimeUnit();
    }
}
