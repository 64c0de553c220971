/*
 * Keeps one generated Java source file in the workspace in step with a model element. The resource
 * finds or creates the file in the model package folder, connects it to the JDT working copy
 * manager and a shared text file document provider, and holds the resulting master document.
 * setDocumentContents writes generated text and code-place markers into that document and notifies
 * listeners before and after. In development mode a property listener copies edited model values
 * into the marked regions and schedules a delayed save, while getModelChanges goes the other way
 * and turns edited regions into property change operations. Disposal releases the connections,
 * clears markers and can delete the file.
 */
package com.miremex.codegen.markup;

import com.miremex.codegen.GenerationMode;
import com.miremex.internal.util.RuntimeEnvironment;
import com.miremex.internal.util.DiagnosticLog;
import com.miremex.objectmodel.commands.SimplePropertyChangeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.util.DefaultValueSupplier;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.CompletionRequestor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.IWorkingCopyManager;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Represents a java source file resource.
 */
public class JavaResource extends AbstractJavaResource {

    public static final boolean DEBUG_OUTPUT_CODE_DOCUMENT_STUFF = false;

    /**
     * File name last recorded for this resource; setDocumentContents compares it with
     * getSourceFileName to detect that the expected name has changed since the file was made.
     */
    private String fileName;

    /**
     * Workspace handle of the source file; assigned by getSourceFile, createSourceFile and
     * setEditorInput, and set to null by disposal.
     */
    private IFile sourceFile;

    /**
     * Shared by every instance and created lazily in getDocumentProvider, so all connect and
     * disconnect calls of all resources go through the same provider.
     */
    private static TextFileDocumentProvider documentProvider = null;
    /**
     * Input for the current source file, used for both the provider and the working copy
     * connections; null after disposal until a new input is made.
     */
    private IFileEditorInput editorInput;
    /**
     * Input whose provider connection this resource currently holds; releaseProviderInput
     * disconnects it before recording a new one, so one connection is kept at a time.
     */
    private IFileEditorInput providerInput;

    /**
     * Document obtained from the provider for editorInput; getMasterDocument rebuilds it when it
     * is null.
     */
    private IDocument masterDocument;
    /**
     * Document currently connected to DocumentUndoManagerRegistry, kept so the same document can
     * be disconnected when it is replaced or disposed.
     */
    private IDocument undoDocument;

    /**
     * Code places of the latest generated contents; replaced by setMarkers, cleared on disposal
     * and read by getModelChanges.
     */
    private MarkerStore markers = new MarkerStore();

    /**
     * Read by the two-argument setDocumentContents; the three-argument overload sets it for a
     * single call and then restores true.
     */
    private boolean disposeOnChange = true;

    /**
     * Static, so all resources use the same JDT working copy manager for connect, disconnect and
     * getWorkingCopy.
     */
    private static final IWorkingCopyManager workingCopyManager = JavaUI.getWorkingCopyManager();
    /**
     * Working copy returned by the manager for editorInput; getCompilationUnit resolves it lazily
     * when it is null.
     */
    private ICompilationUnit compilationUnit;
    /**
     * Created on the first addGenerationListener call; guarded by this object's lock and
     * snapshotted before notification.
     */
    private List<ISourceDocumentListener> generationListeners;
    /**
     * Static: once warmUpCompletion finishes a completion call, the flag stays false for every
     * instance.
     */
    private static boolean completionPending = true;

    /**
     * Active only in development mode: when a property of the primary element changes, the new
     * value is written into that property's marked region of the master document, and a save is
     * scheduled.
     */
    private PropertyChangeListener markerListener = new PropertyChangeListener() {
        // True from the moment a save job is scheduled until its delay ends; changes arriving in
        // that window still edit the document but schedule no new job, since the pending save
        // writes them too.
        private final AtomicBoolean saving = new AtomicBoolean();

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The marker is looked up under the owner and name computed below; for a parameter
            // value of a non-active-object parent these are the parent and "Parameter Value
            // <index>".
            ICodePlace marker = GlobalMarkerStorage.getMarker(JavaResource.this, ownerOf(evt), markerNameOf(evt));
            if (marker != null) {
                // Markers include one framing character on each side, so only the inner text is
                // replaced; for example a marker at offset 40 with length 7 gives the region at
                // offset 41 with length 5.
                int offset = marker.getOffset() + 1;
                int length = marker.getLength() - 2;

                IDocument doc = getMasterDocument();

                try {
                    String oldCode = doc.get(offset, length);

                    String newCode = newCodeOf(evt);
                    // Only an actual change edits the document, so setting the same value again
                    // neither edits nor saves.
                    if (newCode != null && !newCode.equals(oldCode)) {
                        doc.replace(offset, length, newCode);
                        if (!saving.getAndSet(true)) {
                            Job job = new Job("Save java resource") {
                                @Override
                                protected IStatus run(IProgressMonitor monitor) {
                                    try {
                                        try {
                                            // The half-second delay lets a burst of property
                                            // changes reach the document before one save; the flag
                                            // is cleared in finally so a later change can schedule
                                            // a new job even if the sleep is interrupted.
                                            Thread.sleep(500);
                                        } finally {
                                            saving.set(false);
                                        }
                                        save();
                                    } catch (Exception e) {
                                        Logger.log(e);
                                    }
                                    return Status.OK_STATUS;
                                }
                            };
                            // A system job is kept out of the progress views; the long priority
                            // lets shorter jobs run first.
                            job.setSystem(true);
                            job.setPriority(Job.LONG);
                            job.schedule();
                        }
                    }
                } catch (BadLocationException e) {
                    // A marker range that lies outside the document is logged and the change is
                    // not written.
                    Logger.log(e);
                }
            }
        }

        // A parameter value whose parent is not an active object class is reported under its
        // parent, where its marker is looked up; any other source is its own owner.
        private OMAbstractModelElement ownerOf(PropertyChangeEvent evt) {
            OMAbstractModelElement eventOwner = ((OMAbstractModelElement) evt.getSource());
            if (eventOwner instanceof OMParamValue) {
                if (!(eventOwner.getParent() instanceof OMActiveObjectClass)) {
                    //"Parameter Value ..."
                    eventOwner = eventOwner.getParent();
                }
            }
            return eventOwner;
        }

        // Must agree with ownerOf: such a parameter value is named "Parameter Value " plus its
        // index in the parent's parameter list, for example "Parameter Value 2" for the third
        // value; other sources use the event's property name.
        private String markerNameOf(PropertyChangeEvent evt) {
            String propertyName;
            OMAbstractModelElement eventOwner = ((OMAbstractModelElement) evt.getSource());
            if (eventOwner instanceof OMParamValue) {
                if (!(eventOwner.getParent() instanceof OMActiveObjectClass)) {

                    try {
                        OMAbstractModelElement parent = eventOwner.getParent();
                        if (parent instanceof IParameterized) {
                            int index = ((IParameterized) parent).getParamValues().indexOf((OMParamValue)eventOwner);
                            propertyName = "Parameter Value " + index;
                        }
                        else {
                            // Thrown and caught right here, so a parent that is not parameterized
                            // takes the same fallback path as other events, with a log entry.
                            throw new IllegalStateException("ParamValue has unknown parent.");
                        }
                    } catch (IllegalStateException e) {
                        propertyName = evt.getPropertyName();
                        Logger.log(e, "ParamValue could be processed only for: ActiveObject, EmbeddedObject and ParameterizedExperiment");
                    }
                } else {
                    //active object parameter
                    propertyName = evt.getPropertyName();
                }
            } else {
                propertyName = evt.getPropertyName();
            }
            return propertyName;
        }

        // Converts the new value to source text: a code value gives its code, a string is used as
        // is, null gives an empty string and a variable reference gives its compound name; any
        // other type gives null.
        private String newCodeOf(PropertyChangeEvent evt) {
            String newCode = null;
            if (evt.getNewValue() instanceof ICodeValue) {
                newCode = ((ICodeValue) evt.getNewValue()).getCode();
            }
            else if (evt.getNewValue() instanceof String) {
                newCode = (String) evt.getNewValue();
            }
            else if (evt.getNewValue() == null) {
                newCode = "";
            }
            else if (evt.getNewValue() instanceof OMVariableReference) {
                newCode = ((OMVariableReference)evt.getNewValue()).getCompoundName();
            }

            // An empty result is replaced by the property's default; when there is no default, an
            // empty string still clears the region, while null leaves the document untouched.
            if (newCode == null || newCode.isEmpty()) {
                //an empty value is regenerated with the property's default value
                Object defaultValue = DefaultValueSupplier.getDefaultValue((OMAbstractModelElement) evt.getSource(), evt.getPropertyName());
                if (defaultValue != null) {
                    newCode = defaultValue instanceof ICodeValue ? ((ICodeValue) defaultValue).getCode() : (String) defaultValue;
                }
            }
            return newCode;
        }
    };

    /**
     * Disposes this resource (keeping events silent) when the class is excluded from build.
     */
    private PropertyChangeListener buildExcludeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Only switching the flag to true disposes; the disposal fires no events and deletes
            // the file.
            if ("Exclude From Build".equals(event.getPropertyName())) {
                if (Boolean.TRUE.equals(event.getNewValue())) {
                    disposeInternal(false, true);
                }
            }
        }
    };
    /**
     * Supplies the development and build projects, Java projects and source managers, and looks up
     * other elements' resources.
     */
    private final ModelWorkSupport workSupport;

    /**
     * The file name is derived from the element name.
     */
    public JavaResource(ModelWorkSupport workSupport, OMAbstractModelElement primaryElement, GenerationMode generationMode) {
        this(workSupport, primaryElement, null, generationMode);
    }

    /**
     *
     * @param customSourceFileName name of the file that will be used as source (if null,
     *         element's name will be used as a file name)
     */
    public JavaResource(ModelWorkSupport workSupport, OMAbstractModelElement primaryElement, String customSourceFileName, GenerationMode generationMode) {
        // The superclass keeps the element, the custom name and the mode read by the methods
        // below.
        super(primaryElement, customSourceFileName, generationMode);
        this.workSupport = workSupport;
        // init runs after workSupport is set, because resolving the source folder reads it.
        init();
    }

    /**
     * getSourceFile creates the file when it is missing; the input is then connected and the
     * master document built, and finally the listeners that fit the mode are attached.
     */
    private void init() {
        IFile sourceFile = getSourceFile();
        if (this.editorInput != null) {
            initByFileEditorInput(this.editorInput);
        } else {
            initByFileEditorInput(new FileEditorInput(sourceFile));
        }
        attachMarkerListener();
        attachBuildListener();
    }

    /**
     * Removing before adding keeps a single registration, because this method runs again after
     * each setDocumentContents.
     */
    private void attachMarkerListener() {
        if (generationMode == GenerationMode.MODE_DEVELOPMENT) {
            ModelUtilities.removePropertyChangeListener(primaryElement, markerListener);
            ModelUtilities.addPropertyChangeListener(primaryElement, markerListener);
        }
    }

    /**
     * Only Java classes in build mode are disposed when they are excluded from build.
     */
    private void attachBuildListener() {
        if (primaryElement instanceof OMJavaClass && generationMode == GenerationMode.MODE_BUILD) {
            ModelUtilities.removePropertyChangeListener(primaryElement, buildExcludeListener);
            ModelUtilities.addPropertyChangeListener(primaryElement, buildExcludeListener);
        }
    }

    /**
     * setEditorInput connects the working copy and provider for the input; the file name is
     * recorded and the master document fetched again for the new input.
     */
    public void initByFileEditorInput(IFileEditorInput editorInput) {
        IFile sourceFile = getSourceFile();
        this.setEditorInput(editorInput);
        if (sourceFile != null) {
            fileName = sourceFile.getName();
        }
        createMasterDocument();
    }

    public MarkerStore getMarkers() {
        return this.markers;
    }

    /**
     * The handle is resolved again on each call from the current source file name, and the file is
     * created when it does not exist, so calling this also updates the sourceFile field.
     */
    public IFile getSourceFile() {
        String fileName = getSourceFileName();
        sourceFile = getSourceFolder().getFile(fileName);
        if (!sourceFile.exists()) {
            createSourceFile();
        }
        return sourceFile;
    }

    /**
     * Takes the contents (source) of the {@link IDocument} of the Java class / interface, saves the contents to the
     * underlying file and commits the working copy.
     *
     * @param monitor
     *            if set to null calls will be made without progress monitor
     */
    synchronized public void save(IProgressMonitor monitor) {
        try {
            // The working copy is resolved lazily; if it still cannot be found, nothing is saved
            // and a message is printed.
            if (this.compilationUnit == null) {
                getCompilationUnit();
            }
            if (this.compilationUnit != null) {
                // The document is written through the provider with overwrite set, then the
                // working copy is committed with force, so both the file and the Java model hold
                // the document text.
                getDocumentProvider().saveDocument(monitor, editorInput, this.getMasterDocument(), true);
                getCompilationUnit().commitWorkingCopy(true, new NullProgressMonitor());
            }
            else {
                System.err.println("Compilation unit is null");
            }
        } catch (Throwable t) {
            // sneakyThrow rethrows any throwable unchanged, so callers may receive checked
            // exceptions this method does not declare.
            throw lombok.Lombok.sneakyThrow(t);
        }
    }

    /**
     * @return the master document
     */
    public IDocument createMasterDocument() {
        // Without an input, one is made for the source file, which is created first if it is
        // missing.
        if (editorInput == null) {
            this.editorInput = new FileEditorInput(this.getSourceFile());
        }
        IDocument document = getDocumentProvider().getDocument(editorInput);
        // The encoding is set on the shared provider for this input only.
        documentProvider.setEncoding(editorInput, "UTF-8");
        this.masterDocument = document;
        // A document already connected for undo is not connected again; a new one is connected and
        // the previous one released, so this resource keeps a single undo connection.
        if (document != null && document != undoDocument) {
            DocumentUndoManagerRegistry.connect(document);
            releaseUndoDocument(document);
        }
        return document;
    }

    private void releaseUndoDocument(IDocument connected) {
        if (undoDocument != null) {
            DocumentUndoManagerRegistry.disconnect(undoDocument);
        }
        undoDocument = connected;
    }

    private void releaseProviderInput(IFileEditorInput connected) {
        if (providerInput != null) {
            getDocumentProvider().disconnect(providerInput);
        }
        providerInput = connected;
    }

    /**
     * Creates an empty file, replaces the input, connects the working copy and the provider for
     * it, and releases the earlier provider connection; any failure is logged rather than thrown.
     */
    private void createSourceFile() {
        String fileName = getSourceFileName();
        sourceFile = getSourceFolder().getFile(fileName);
        this.fileName = fileName;
        try {
            createFile(sourceFile);
            if (editorInput != null) {
                // The earlier working-copy connection is dropped before the input is replaced, so
                // it is not left connected.
                workingCopyManager.disconnect(editorInput);
            }
            this.editorInput = new FileEditorInput(sourceFile);
            workingCopyManager.connect(editorInput);
            compilationUnit = workingCopyManager.getWorkingCopy(editorInput);
            getDocumentProvider().connect(editorInput);
            releaseProviderInput(editorInput);
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Runs code completion once at offset 0 with a requestor that discards all proposals; after it
     * returns, the static flag prevents further calls from any instance.
     */
    private void warmUpCompletion() {
        try {
            if (completionPending) {
                this.compilationUnit.codeComplete(0, new CompletionRequestor() {
                    @Override
                    public void accept(CompletionProposal proposal) {
                    }
                });
                completionPending = false;
            }
        } catch (Throwable t) {
            throw lombok.Lombok.sneakyThrow(t);
        }
    }

    /**
     * The folder comes from the model package of the source manager that matches the mode:
     * development mode uses the development objects, any other mode the build objects.
     */
    private IFolder getSourceFolder() {
        IProject modelProject = (generationMode == GenerationMode.MODE_DEVELOPMENT ? workSupport.getDevEclipseProject() : workSupport.getBuildEclipseProject());

        IFolder srcFolder = modelProject.getFolder("src.generated");
        assert srcFolder != null;
        return ModelWorkSupport.getModelPackageEclipseFolder(generationMode == GenerationMode.MODE_DEVELOPMENT
                ? workSupport.getDevSourceManager() : workSupport.getBuildSourceManager());
    }

    /**
     * An existing file is deleted together with its local history, then an empty file is made on
     * disk at the resource location and registered with the workspace, so the file ends up present
     * and empty.
     */
    protected void createFile(IFile file) {
        try {
            if (file.exists()) {
                file.clearHistory(null);
                file.delete(true, false, null);
            }
            File sourceFile = new File(file.getLocation().toOSString());
            sourceFile.createNewFile();
            try {
                file.create(new FileInputStream(sourceFile), true, null);
            } catch (FileNotFoundException e) {
                Logger.log(e);
            }
        } catch (Throwable t) {
            throw lombok.Lombok.sneakyThrow(t);
        }
    }

    /**
     * For example an element named Agent without a custom name gives Agent.java.
     */
    protected String getSourceFileName() {
        return customSourceFileName != null ? customSourceFileName : primaryElement.getName() + ".java";
    }

    public OMAbstractModelElement getPrimaryElement() {
        return primaryElement;
    }

    /**
     * Returns the known file name, taking it from the source file if it is not known yet.
     */
    private String resolveFileName() {
        // Falls back to the name of the held file handle and stores it; stays null while neither
        // is known.
        if (this.fileName == null) {
            if (sourceFile != null) {
                this.fileName = sourceFile.getName();
            }
        }
        return fileName;
    }

    /**
     * specify text property position in java resource file (all getters, setters, etc)
     *
     * @param element modelElement with java code in it
     * @param propertyName property name in an object with java code
     * @return start and length of a specific code fragment
     */
    @Override
    synchronized public Position getPosition(OMAbstractModelElement element, String propertyName) {
        // Returns null when no marker is stored for the element and property in this resource.
        ISourceMarker sourceMarker = (ISourceMarker) GlobalMarkerStorage.getMarker(this, element, propertyName);
        if (sourceMarker == null) {
            return null;
        }
        return sourceMarker.getPosition();
    }

    /**
     * Builds the document on first use and after disposal.
     */
    synchronized public IDocument getMasterDocument() {
        if (masterDocument == null) {
            masterDocument = createMasterDocument();
        }
        return masterDocument;
    }

    /**
     * @return null if masterDocument is null
     */
    public Class getMasterDocumentClass() {
        // Reads the field only, so it never creates a document.
        return (masterDocument != null) ? masterDocument.getClass() : null;
    }

    public IFileEditorInput getEditorInput() {
        return editorInput;
    }

    /**
     * Lazily creates the shared provider used by all instances.
     */
    public static TextFileDocumentProvider getDocumentProvider() {
        if (documentProvider == null) {
            documentProvider = new TextFileDocumentProvider();
        }
        return documentProvider;
    }

    /**
     * Fires events and deletes the file.
     */
    public void dispose() {
        disposeInternal(true, true);
    }

    /**
     * Fires events; the file is deleted only when deleteFile is true.
     */
    public void dispose(boolean deleteFile) {
        disposeInternal(true, deleteFile);
    }

    /**
     * Steps run in this order: the about-to-change event with the old document and null, clearing
     * local and global markers, optional file deletion, release of the provider, working copy and
     * undo connections, dropping the document, the changed event, the model flag reset in build
     * mode, and listener removal.
     */
    synchronized private void disposeInternal(boolean fireEvents, boolean deleteFile) {
        IDocument oldValue = masterDocument;
        if (fireEvents) {
            fireDocumentAboutToBeChanged(oldValue, null);
        }

        markers.clear();
        GlobalMarkerStorage.removeMarkerStore(this);

        // Without a file handle, the file to delete is found through the compilation unit's
        // resource.
        if (sourceFile == null) {
            IResource resource = getCompilationUnit().getResource();
            if (deleteFile && resource.exists()) {
                try {
                    resource.delete(true, null);
                } catch (CoreException e) {
                    Logger.log(e);
                }
            }
        } else {
            if (deleteFile && sourceFile.exists()) {
                try {
                    sourceFile.delete(true, false, null);
                } catch (CoreException e) {
                    Logger.log(e);
                }
            }
            sourceFile = null;
        }

        // The provider connection is released before the working copy is disconnected; a null
        // input makes the next init or getCompilationUnit build a fresh one.
        if (editorInput != null) {
            releaseProviderInput(null);
            workingCopyManager.disconnect(editorInput);
            editorInput = null;
        }

        releaseUndoDocument(null);
        masterDocument = null;

        if (fireEvents) {
            // Listeners receive the old document and the current master document, which is null at
            // this point.
            fireDocumentChanged(oldValue);
            ((AbstractModelElement) primaryElement).firePropertyChange("Java Resource Disposed");
        }

        // In build mode the model is marked as neither generated nor built once its file is gone.
        if (generationMode == GenerationMode.MODE_BUILD) {
            primaryElement.getModel().setGenerated(false);
            primaryElement.getModel().setBuilt(false);
        }
        ModelUtilities.removePropertyChangeListener(primaryElement, markerListener);
        ModelUtilities.removePropertyChangeListener(primaryElement, buildExcludeListener);
    }

    /**
     * Tries in turn the current input if its file exists, then the held file, then a search of the
     * mode's Java project; each hit goes through setEditorInput, which connects and sets the
     * working copy. Returns null when none gives a unit.
     */
    public ICompilationUnit getCompilationUnit() {
        if (compilationUnit == null) {
            if (editorInput != null && editorInput.getFile().exists()) {
                setEditorInput(editorInput);
            }
            else if (sourceFile != null && sourceFile.exists()) {
                setEditorInput(new FileEditorInput(sourceFile));
            }
            else if (this.primaryElement instanceof OMAbstractModelElement) {
                OMAbstractModelElement me = primaryElement;
                OMModel model = me.getModel();
                IJavaProject javaProject = generationMode == GenerationMode.MODE_BUILD ? workSupport.getBuildJavaProject() : workSupport.getDevJavaProject();
                try {
                    IPackageFragmentRoot[] roots = javaProject.getAllPackageFragmentRoots();
                    String packageName = model.getJavaPackageName();
                    // look up the class's compilation unit in the model package, last root first
                    for (int i = roots.length - 1; i > -1; i--) {
                        IPackageFragmentRoot root = roots[i];
                        IPackageFragment packageFragment = root.getPackageFragment(packageName);
                        // getPackageFragment returns a handle even when no such package exists, so
                        // its existence is checked.
                        if (packageFragment.exists()) {
                            ICompilationUnit cu = packageFragment.getCompilationUnit(me.getName() + ".java");
                            if (cu != null) {
                                IResource resource = cu.getResource();
                                if (resource != null) {
                                    IFile file = (IFile) resource;
                                    setEditorInput(new FileEditorInput(file));
                                    return compilationUnit;
                                }
                            }
                        }
                    }
                } catch (JavaModelException e) {
                    // On a Java model error the trace is printed and the method returns null.
                    e.printStackTrace();
                }
            }
        }
        return compilationUnit;
    }

    /**
     * The list is created on first use; the same listener can be added more than once.
     */
    synchronized public void addGenerationListener(ISourceDocumentListener l) {
        if (generationListeners == null) {
            generationListeners = new ArrayList<ISourceDocumentListener>();
        }
        generationListeners.add(l);
    }

    synchronized public void removeGenerationListener(ISourceDocumentListener l) {
        if (generationListeners != null) {
            generationListeners.remove(l);
        }
    }

    /**
     * The listeners are copied under the lock and notified outside it, so they can add or remove
     * listeners without affecting this loop.
     */
    protected void fireDocumentAboutToBeChanged(IDocument oldValue, IDocument newValue) {
        ISourceDocumentListener[] sources;
        synchronized (this) {
            if (generationListeners == null || generationListeners.isEmpty()) {
                return;
            }
            sources = generationListeners.toArray(new ISourceDocumentListener[generationListeners.size()]);
        }

        for (ISourceDocumentListener listener : sources) {
            listener.documentAboutToBeChanged(oldValue, newValue);
        }
    }

    /**
     * The new value passed is the master document at the time of firing, not a parameter.
     */
    protected void fireDocumentChanged(IDocument oldValue) {
        ISourceDocumentListener[] sources;
        synchronized (this) {
            if (generationListeners == null || generationListeners.isEmpty()) {
                return;
            }
            sources = generationListeners.toArray(new ISourceDocumentListener[generationListeners.size()]);
        }

        for (ISourceDocumentListener listener : sources) {
            listener.documentChanged(oldValue, masterDocument);
        }
    }

    /**
     * Sets the master document contents to given contents and markers.
     * If the current file name differs from the source file name, the resource is disposed first (when
     * <code>disposeOnChange</code> is set); the file is deleted only if no other resource of the model uses it.
     */
    public void setDocumentContents(String contents, List<ICodePlace> markers, boolean disposeOnChange) {
        // The given flag applies to this call only; it is set back to true afterwards.
        this.disposeOnChange = disposeOnChange;
        setDocumentContents(contents, markers);
        this.disposeOnChange = true;
    }

    /**
     * If the recorded name differs from the expected one, for example A.java recorded while the
     * element now gives B.java, other elements' resources in this mode are checked for A.java; the
     * resource is disposed, deleting A.java only when no other uses it. The document is then
     * written with events around it.
     */
    public void setDocumentContents(String contents, List<ICodePlace> markers) {
        boolean dispose = disposeOnChange;
        String fileName = resolveFileName();

        if (fileName != null && !getSourceFileName().equals(fileName)) {
            OMModel model = getPrimaryElement().getModel();
            boolean used = false;
            // All children of the model are scanned except the primary element itself.
            for (OMAbstractModelElement element : (Collection<OMAbstractModelElement>) (Collection) model.getChildren()) {
                if (element == getPrimaryElement()) {
                    continue;
                }

                JavaResource jr = workSupport.getJavaResource(element, generationMode);
                if (jr != null && jr.getSourceFileName().equals(fileName)) {
                    used = true;
                    System.out.println(fileName + " is in USE !!!");
                    break;
                }
            }

            if (dispose) {
                dispose(!used);
            }
        }
        // The document held before any disposal, passed to listeners as the old value.
        IDocument tempDoc = masterDocument;

        // After a disposal this builds a new document, creating the file with the expected name.
        IDocument doc = getMasterDocument();

        if (doc == null || doc.get().equals("")) {
            createMasterDocument();
        }

        // With no document, nothing is written and no events are fired.
        if (doc == null) {
            return;
        }
        fireDocumentAboutToBeChanged(tempDoc, doc);
        setDocumentContentsNoFire(doc, contents, markers);
        // Listeners are attached again because disposal removes them; remove-then-add keeps one
        // registration each.
        attachMarkerListener();
        attachBuildListener();
        fireDocumentChanged(tempDoc);
    }

    /**
     * Clears the old positions, replaces the markers, stores them in the global marker storage,
     * sets the text on the display thread and only then adds the marker positions, whose offsets
     * refer to the new text.
     */
    public void setDocumentContentsNoFire(final IDocument doc, final String contents, List<ICodePlace> markers) {
        try {
            if (doc.containsPositionCategory(IDocument.DEFAULT_CATEGORY)) {
                // Removing and re-adding the default category drops every position from the
                // previous contents.
                doc.removePositionCategory(IDocument.DEFAULT_CATEGORY);
                doc.addPositionCategory(IDocument.DEFAULT_CATEGORY);//clearing saved positions
            }
        } catch (BadPositionCategoryException e) {
            Logger.log(e);
        }
        setMarkers(markers);

        Object saveTiming = RuntimeEnvironment.startTiming();
        try {
            // A failure to store the markers is logged and the text is still written.
            GlobalMarkerStorage.saveMarkerStore(this);
        }
        catch (Exception e) {
            Logger.log(e, "Error saving cached source markers for %s.", getPrimaryElement());
        }
        RuntimeEnvironment.logElapsed(saveTiming, "GlobalMarkerStorage.saveMarkerStore");
        // syncExec blocks until the text is set on the display thread, so the positions added next
        // fit the new text.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Object setTiming = DiagnosticLog.startTiming();
                doc.set(contents);
                DiagnosticLog.logElapsed(setTiming, "masterDocument.set(contents)");
            }
        });
        // The raw cast treats every code place in the list as a source marker.
        addPositionsToDocument((List)markers);
    }

    public GenerationMode getGeneratonMode() {
        return generationMode;
    }

    /**
     * Positions are added to the master document; the first one outside the text stops the loop,
     * so later positions are not added, and the error is logged.
     */
    public void addPositionsToDocument(List<ISourceMarker> markers) {
        try {
            // Add markers to master document

            for (ISourceMarker sourceMarker : markers) {
                getMasterDocument().addPosition(sourceMarker.getPosition());
            }
        } catch (BadLocationException e) {
            Logger.log(e);
        }
    }

    /**
     * Checks for changes in the java code and for each change found adds a {@link SimplePropertyChangeOperation}
     * changing the property value to the given list.
     */
    public void getModelChanges(List<SimplePropertyChangeOperation> oplist) {
        // For each marker the region text is compared with the property's current value; an
        // operation is added only when the trimmed texts differ. Dynamic variables, custom
        // expressions, optimization requirements and constraints, null or non-code values, blank
        // old values and unreadable regions are skipped.
        String value;
        for (ICodePlace cp : markers.getAll()) {
            OMAbstractModelElement el = cp.getElement();
            String propName = cp.getPropertyName();
            if (el == null) {
                System.err.println("synchronizeBackWithModel: element not found for marker: " + cp);
                continue;
            }
            if (el instanceof OMDynamicVariable || el instanceof OMCustomExpression ||
                    (el instanceof OMOptimizationExperiment && (propName.startsWith("Requirement ") || propName.startsWith("Constraint ")))) {
                continue; // skip this element
            }

            Object oldCodeV = ModelUtilities.getPropertyValue(el, propName);
            String oldCode;
            if (oldCodeV == null) {
                continue;
            }
            if ((oldCodeV instanceof String)) {
                oldCode = (String) oldCodeV;
            } else if (oldCodeV instanceof ICodeValue) {
                oldCode = ((ICodeValue) oldCodeV).getCode();
            } else {
                System.err.println("synchronizeBackWithModel: element: " + el.getName() + " has non-String property " + propName + ", class=" + oldCodeV.getClass() +
                        ", el.toString()=" + el.toString());
                continue;
            }

            // A blank property value is never updated from the code, even if its region holds text
            // such as a default written there.
            if (oldCode.trim().length() == 0) // only changes to pre-existing code are collected
            {
                continue;
            }


            value = readPlaceText(cp);

            if (value == null) { //invalid code region found
                continue;
            }
            // Leading and trailing whitespace are ignored, so reindenting a region produces no
            // operation.
            if (value.trim().equals(oldCode.trim())) {
                continue; // no changes
            }

            // ModelUtilities.setCodeValue builds the new property value from the old value and the
            // edited text.
            Object newCodeV = ModelUtilities.setCodeValue(oldCodeV, value);
            SimplePropertyChangeOperation op = new SimplePropertyChangeOperation(el, propName, newCodeV);

            // A false result is reported on standard error together with the operation.
            if (!SimplePropertyChangeOperation.addIfUnique(oplist, op)) {
                System.err.println("JavaResource.getModelChanges(): operations list is inconsistent: there are several operations having " +
                        "the same element and property... When processing operation " + op);
            }
        }
    }

    /**
     * Reads the master document field directly; a marker of length 2 or less holds only its frames
     * and gives an empty string. For example offset 10 with length 6 reads 4 characters from
     * offset 11; a range outside the document is logged and gives null.
     */
    private String readPlaceText(ICodePlace cp) {
        String value = "";

        if (cp.getLength() > 2) {
            try {
                value = masterDocument.get(cp.getOffset() + 1, cp.getLength() - 2); // excluding frames for value
            } catch (BadLocationException e) {
                Logger.log(e,
                        "synchronizeBackWithModel: Bad location of marker: %s, masterDocument.getLength()=%s",
                        cp, masterDocument.getLength());
                return null;
            }
        }
        return value;
    }

    /**
     * Compares the full workspace path; false when no file handle is held.
     */
    public boolean isInFile(IPath path) {
        if (sourceFile != null) {
            if (sourceFile.getFullPath().equals(path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Find property code value by java source marker and offsets
     *
     * @return null if marker can not be found
     */
    public String findPropertyValue(OMAbstractModelElement element, String property) {
        // Null when no marker exists; otherwise the same result as readPlaceText, including null
        // for a bad range.
        ICodePlace cp = GlobalMarkerStorage.getMarker(this, element, property);
        if (cp == null) {
            return null;
        }
        return readPlaceText(cp);
    }

    /**
     * True only when a file handle is held and the document has text; the file on disk is not
     * checked.
     */
    public boolean isFileGenerated() {
        if (sourceFile == null) {
            return false;
        }

        if (masterDocument == null || masterDocument.getLength() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Saves without a progress monitor.
     */
    public void save() {
        save(null);
    }

    /**
     * Takes the file from the input and creates it when missing; CoreException and IOException are
     * printed, other exceptions rethrown. The working copy is then reconnected and the provider
     * connected before the earlier provider connection is released.
     */
    public void setEditorInput(IFileEditorInput editorInput) {
        this.editorInput = editorInput;
        this.sourceFile = editorInput.getFile();
        if (!sourceFile.exists()) {
            try {
                createFile(sourceFile);
            } catch (Exception e) {
                if (e instanceof CoreException || e instanceof IOException) {
                    e.printStackTrace();
                } else {
                    throw e;
                }
            }
        }

        try {
            if (this.editorInput == null) {
                this.editorInput = new FileEditorInput(sourceFile);
            } else {
                // The working copy is disconnected before connecting, and the previous provider
                // connection is released after connecting, so repeated calls with the same
                // input do not stack connections.
                workingCopyManager.disconnect(editorInput);
            }
            workingCopyManager.connect(editorInput);
            compilationUnit = workingCopyManager.getWorkingCopy(editorInput);
            getDocumentProvider().connect(editorInput);
            releaseProviderInput(editorInput);
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Ignores the class argument and returns the workspace path of the compilation unit's
     * resource.
     */
    public IPath getAdapter(Class<IPath> cls) {
        return getCompilationUnit().getResource().getFullPath();
    }

    /**
     * Replaces the local store only; the global storage is updated in setDocumentContentsNoFire.
     */
    public void setMarkers(List<ICodePlace> markers) {
        this.markers.clear();
        this.markers.addAll(markers);
    }

    /**
     * May differ from getSourceFileName when the expected name has changed; setDocumentContents
     * uses that difference.
     */
    public String getCurrentFileName() {
        return fileName;
    }

    /**
     * Disposal with events and file deletion, followed by init, which makes a new empty file,
     * document and listener registration.
     */
    public void reInit() {
        dispose(true);//will dispose sourceFile
        init();//will recreate sourceFile
    }
}
