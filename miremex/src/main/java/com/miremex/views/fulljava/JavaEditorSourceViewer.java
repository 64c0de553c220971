/*
 * Embeds a Java source viewer for one model Java class, showing only that class's slice of a
 * larger generated document. setDocument finds the slice from a resource position or a global
 * marker and narrows the visible region to it. The slice's text is written back to the model as a
 * Text property when focus leaves with changed text, possibly renaming the class too. Key
 * listeners switch a read-only view to the editable editor, and applyProposal inserts completion
 * text and any needed imports straight into the master document. The inner DocumentChangeListener
 * keeps the scroll position when the whole text is replaced.
 */
package com.miremex.views.fulljava;

import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.GlobalMarkerStorage;
import com.miremex.codegen.markup.ISourceDocumentListener;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.CloudMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.StringUtilitiesEx;
import com.miremex.views.fulljava.completion.EditorContentAssistProcessor;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.AbstractInformationControlManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextViewerExtension8;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.UIPlugin;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

public class JavaEditorSourceViewer extends JavaSourceViewer
{
    /**
     * Set to true on the first detected change and not cleared by any code here.
     */
    private boolean modified = false;

    /**
     * Created at most once, on the first non-null document, and removed in handleDispose.
     */
    private DocumentChangeListener documentListener = null;

    private JavaEditor editor;

    /**
     * Registered on the Java resource once, so later setDocument calls do not add duplicates.
     */
    private ISourceDocumentListener sourceDocumentListener;

    private VerifyKeyListener editorSwitchKeyListener;

    /**
     * Kept in a field so removeListeners can detach it later.
     */
    private EditorKeyListener keyHandler;

    public JavaEditorSourceViewer(Composite parent,  
            IVerticalRuler verticalRuler,  
            IOverviewRuler overviewRuler,  
            boolean showAnnotationsOverview, 
            int styles,
            final IPreferenceStore store, 
            final JavaEditor editor)
    {
        super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles, store);
        this.editor = editor;

        // Snapshots the full text on focus gain so focus loss can tell whether anything changed;
        // if there is no document, the previous snapshot is kept.
        getTextWidget().addFocusListener(new FocusListener()
        {
            private String textOnFocus;

            @Override
            public void focusLost(FocusEvent e)
            {
                textWidgetFocusLost(textOnFocus);
            }

            @Override
            public void focusGained(FocusEvent e)
            {
                IDocument doc = getDocument();
                if (doc == null)
                {
                    return;
                }
                textOnFocus = doc.get();
            }
        });
        if (this instanceof TextViewer)
        {
            TextViewer textViewer = this;
            // Read-only viewer: drop selection listeners registered for mouse-down events
            if (!isEditable())
            {
                Listener[] listeners = textViewer.getTextWidget().getListeners(SWT.MouseDown);
                for (int i = 0; i < listeners.length; i++)
                {
                    Listener l = listeners[i];
                    if (l instanceof ISelectionChangedListener)
                    {
                        textViewer.removeSelectionChangedListener((ISelectionChangedListener)l);
                    }
                }
            }
            // Marks the owning model dirty when the document behind the event holds text different
            // from this viewer's document; for any input other than JavaEditorInput it returns
            // before touching anything.
            textViewer.addTextListener(new ITextListener()
            {
                public void textChanged(final TextEvent event)
                {
                    DocumentEvent dEvent = event.getDocumentEvent();

                    if (dEvent != null)
                    {
                        String eventTxt = dEvent.fDocument.get();

                        if (!getDocument().get().equals(eventTxt))
                        {
                            IEditorInput ei = JavaEditorSourceViewer.this.editor.getEditorInput();
                            if (ei instanceof JavaEditorInput)
                            {
                                ((JavaEditorInput)ei).getAbstractModelElement().getModel().setDirty(true);
                            }
                            else
                            {
                                return;
                            }

                            if (!modified)
                            {
                                modified = true;
                            }
                        }
                    }
                }
            });
            // Prepending puts this listener ahead of those already in the verify-key chain.
            keyHandler = new EditorKeyListener(this);
            textViewer.prependVerifyKeyListener(keyHandler);

            // Prepended after keyHandler, so it sits ahead of it and sees each key first.
            editorSwitchKeyListener = new VerifyKeyListener()
            {
                @Override
                public void verifyKey(VerifyEvent event)
                {
                    boolean isReadOnly = !JavaEditorSourceViewer.this.editor.isEditable();
                    boolean isJavaClass = getJavaClass() instanceof JavaClass;

                    // Every key press in a read-only view of a JavaClass asks whether to open the
                    // editable editor.
                    if (isReadOnly && isJavaClass && shouldOpenJavaEditor())
                    {
                        IWorkbenchWindow win = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();

                        if (MessageDialog.openConfirm(win.getShell(), CloudMessages.openJavaEditorTitle, CloudMessages.openJavaEditorMessage))
                        {
                            // Caret offset and top index are copied so the new editor opens at the
                            // same place the user was looking at.
                            int oldCarretPos = getTextWidget().getCaretOffset();
                            IWorkbenchPage activePage = win.getActivePage();
                            IEditorPart part = ShowInJavaEditorAction.openJavaEditor(activePage, (JavaClass)getJavaClass());
                            if (part instanceof JavaEditor)
                            {
                                ISourceViewer viewer = ((JavaEditor)part).getViewer();
                                viewer.getTextWidget().setCaretOffset(oldCarretPos);
                                viewer.setTopIndex(getTopIndex());
                            }
                        }
                    }
                }
            };

            textViewer.prependVerifyKeyListener(editorSwitchKeyListener);
        }
    }

    /**
     * Commits edits back to the model. It returns early when there is no document or the text
     * equals the snapshot taken on focus gain. Otherwise it stores the widget text as the Text
     * property, then parses the first declared type's name. When no model child carries that name,
     * it rewrites occurrences of the old name followed by an opening parenthesis and sends a Name
     * property change. Both changes go through executeCommand.
     */
    protected void textWidgetFocusLost(String textOnFocus)
    {
        IDocument textDoc = getDocument();
        if (textDoc == null)
        {
            return;
        }
        else if (textOnFocus.equals(textDoc.get()))
        {
            // The text has not been changed since focus gained
            return;
        }
        // The selection wraps the element the property commands act on.
        StructuredSelection sel = new StructuredSelection(getJavaClass());
        String text = getTextWidget().getText();
        AbstractModelElement javaClass = getJavaClass();
        if (!(javaClass instanceof JavaClass))
        {
            // Input is not a Java class
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Illegal state: illegal input for Java Editor, JavaClass expected.");
            // Thrown after logging, before any command runs, so a non-class input never reaches
            // the model.
            throw new IllegalStateException();
        }
        executeCommand(new JavaEditorPropertyChangeCommand(sel, "Text", text, (JavaClass)javaClass));
        String typeName = parseTypeName();
        if (typeName == null)
        {
            //no type found
            return;
        }
        // Becomes true when some child of the model already carries the parsed type name; the
        // rename below runs only when no child does.
        boolean nameIsUnique = false;
        Collection<OMAbstractModelElement> allElements = javaClass.getModel().getChildren();
        for (OMAbstractModelElement element : allElements)
        {
            if (element.getName().equals(typeName))
            {
                nameIsUnique = true;
                break;
            }
        }
        if (!nameIsUnique)
        {
            String className = javaClass.getName();
            StringBuilder classNamePattern = new StringBuilder(32);
            classNamePattern.append(className);
            classNamePattern.append('('); //pattern consists of class_name(arg1, arg2,...)
            StringBuilder newClassNamePattern = new StringBuilder(32);
            newClassNamePattern.append(typeName);
            newClassNamePattern.append('(');
            // LITERAL mode keeps characters of the name from acting as regex syntax. Example: name
            // Foo renamed to Bar turns "new Foo(1)" and "Foo(" constructor heads into "Bar(", but
            // leaves "Foo x" untouched.
            Pattern p = Pattern.compile(classNamePattern.toString(), Pattern.LITERAL);
            Matcher m = p.matcher(text);
            String newText = m.replaceAll(newClassNamePattern.toString());
            ((JavaClass)javaClass).setText(newText);
            executeCommand(new PropertyChangeCommand(sel, "Name", typeName));
        }
    }

    /**
     * Parse declared type name (i.e. identifier for class, enum or interface) from Text
     * 
     * @return corresponding type name or null if text is not correct
     */
    private String parseTypeName()
    {
        if (getJavaClass() instanceof JavaClass)
        {
            ASTNode node = StringUtilitiesEx.parseJavaCompilationUnit(getDocument().get());
            if (node instanceof CompilationUnit)
            {
                // should contain only one TypeDeclaration member
                @SuppressWarnings("unchecked")
                List<ASTNode> types = ((CompilationUnit)node).types();
                if (types.isEmpty())
                {
                    return null;
                }
                else
                {
                    // Only the first top-level type counts; a class or interface gives a
                    // TypeDeclaration and an enum an EnumDeclaration, while any other kind falls
                    // through to null.
                    ASTNode typeDecl = types.get(0);
                    if (typeDecl != null && typeDecl instanceof TypeDeclaration)
                    {
                        return ((TypeDeclaration)typeDecl).getName().toString();
                    }
                    else if (typeDecl != null && typeDecl instanceof EnumDeclaration)
                    {
                        return ((EnumDeclaration)typeDecl).getName().toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null document is ignored and leaves the viewer as it was. For a JavaClass input the full
     * document is set and then the visible region is narrowed to the class's Text slice; any other
     * input is shown whole. The caller's visible-region arguments are not used.
     */
    @Override
    public void setDocument(IDocument document, IAnnotationModel annotationModel, int visibleRegionOffset,
            int visibleRegionLength)
    {
        if (document == null)
        {
            return;
        }
        IEditorInput doc = editor.getEditorInput();

        AbstractModelElement element = getJavaClass();
        if (element instanceof JavaClass)
        {
            JavaClass cls = (JavaClass)element;
            if (cls != null)
            {
                JavaResource resource = ModelWorkSupport.tryGetJavaResource(element, GenerationMode.MODE_DEVELOPMENT);
                // A read-only editor reads the build-mode resource instead of the development one.
                if (!editor.isEditable())
                {
                    resource = ModelWorkSupport.tryGetJavaResource(element, GenerationMode.MODE_BUILD);
                }
                Position pos = resource.getPosition(cls, "Text");

                // When the resource has no stored position, the global marker for the same class
                // and property is used instead.
                if (pos == null)
                {
                    ISourceMarker marker = (ISourceMarker) GlobalMarkerStorage.getMarker(resource, cls, "Text");
                    if (marker == null)
                    {
                        // Without a position or a marker there is no slice to show, so the editor
                        // closes itself.
                        editor.close(false);
                        return;
                    }
                    pos = marker.getPosition();
                }
                super.setDocument(document, annotationModel, -1, -1);
                // The one character at each end of the marked range is excluded. Example: offset
                // 100, length 50 gives a visible region starting at 101 with length 48.
                setVisibleRegion(pos.offset + 1, pos.length - 2);
                if (sourceDocumentListener == null)
                {
                    // Disconnects the undo manager before the resource rewrites the document and
                    // reconnects it afterwards. syncExec runs both steps on the UI thread and
                    // waits for them to finish.
                    sourceDocumentListener = new ISourceDocumentListener()
                    {
                        @Override
                        public void documentChanged(IDocument document, IDocument slaveDocument)
                        {
                            Display.getDefault().syncExec(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    IUndoManager undoManager = getUndoManager();
                                    if (undoManager != null)
                                    {
                                        undoManager.connect(JavaEditorSourceViewer.this);
                                    }
                                }
                            });

                        }

                        @Override
                        public void documentAboutToBeChanged(IDocument document, IDocument slaveDocument)
                        {
                            Display.getDefault().syncExec(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    IUndoManager undoManager = getUndoManager();
                                    if (undoManager != null)
                                    {
                                        undoManager.disconnect();
                                    }
                                }
                            });

                        }
                    };
                    resource.addGenerationListener(sourceDocumentListener);
                }
            }
        }
        else
        {
            super.setDocument(document, annotationModel, -1, -1);
            getVerticalRuler().update();
        }

        if (doc instanceof IFileEditorInput)
        {
            IFileEditorInput fClassInput = (IFileEditorInput)doc;
            fClassInput.getFile();
        }

        // add listeners
        if (document != null && documentListener == null)
        {
            // Added once per viewer, to the first non-null document passed in.
            documentListener = new DocumentChangeListener();
            document.addDocumentListener(documentListener);
        }
    }

    /**
     * Left empty, so no hyperlink detectors are installed in this viewer.
     */
    @Override
    public void setHyperlinkDetectors(IHyperlinkDetector[] detectors, int stateMask)
    {
        // Do nothing.
    }

    /**
     * Ignores the requested mode and turns the text hover controller off instead.
     */
    @Override
    public void setHoverEnrichMode(ITextViewerExtension8.EnrichMode enrichMode)
    {
        AbstractInformationControlManager textHoveringController = getTextHoveringController();
        if (textHoveringController != null)
        {
            textHoveringController.setEnabled(false);
        }
    }

    public void configure(SourceViewerConfiguration configuration)
    {
        super.configure(configuration);
        if (fContentAssistant instanceof ContentAssistant)
        {
            ContentAssistant assistant = (ContentAssistant)fContentAssistant;
            // Javadoc completion is registered under the "__java_javadoc" content type, separately
            // from ordinary code completion.
            assistant.setContentAssistProcessor(new JavaDocCompletionProcessor(), "__java_javadoc");
            if (editor.getEditorInput() instanceof JavaEditorInput)
            {
                // The model-aware processor replaces the default-content-type processor only when
                // the input carries a model element.
                assistant.setContentAssistProcessor(new EditorContentAssistProcessor(((JavaEditorInput)editor.getEditorInput()).getAbstractModelElement()), IDocument.DEFAULT_CONTENT_TYPE);
            }
        }
    }

    /**
     * Keeps the top visible line across a change and, when the inserted text equals the whole
     * resulting document, restores that line and asks the editor to reinitialize the viewer.
     */
    class DocumentChangeListener implements IDocumentListener
    {
        /**
         * -1 means no top index has been captured yet, and then no scroll restore is attempted.
         */
        int savedTopIndex = -1;

        public void documentChanged(DocumentEvent event)
        {
            // When the whole text is replaced, restore the scroll position and re-initialize the viewer
            String text = event.getText();
            IDocument doc = getDocument();

            if (doc != null)
            {
                if (text.equals(doc.get()))
                {
                    if (savedTopIndex != -1)
                    {
                        getTextWidget().setTopIndex(savedTopIndex);
                    }
                    editor.reInitializeSourceViewer();
                }
            }
        }

        public void documentAboutToBeChanged(DocumentEvent event)
        {
            StyledText textWidget = getTextWidget();
            if (textWidget != null)
            {
                savedTopIndex = textWidget.getTopIndex();
            }
        }
    };

    /**
     * Inserts a completion proposal pr, replacing length characters before the caret, plus any
     * imports it needs. The edits go to the master document at the class's marker, so widget
     * offsets are shifted by the marker offset plus one. Nothing is changed when no marker exists.
     */
    public void applyProposal(int offset, final String pr, final String[] imports, final int length)
    {
        final StyledText textWidget = getTextWidget();
        final String packagePrefix = getJavaClass().getModel().getJavaPackageName();
        final String delimiter = textWidget.getLineDelimiter();
        final StringBuilder importsSb = new StringBuilder();
        String source = getDocument().get();
        StringBuilder imp = new StringBuilder();
        imp.append("import ");
        for (String toImport : imports)
        {
            StringBuilder sbToImport = new StringBuilder(imp);
            StringBuilder sbAllToImport = new StringBuilder(imp);
            sbToImport.append(toImport);
            sbToImport.append(';');
            // Splits on a literal dot. Example: "java.util.List" gives the explicit line "import
            // java.util.List;" and the wildcard line "import java.util.*;".
            String[] pathLs = Pattern.compile(".", Pattern.LITERAL).split(toImport);
            for (int i = 0; i < pathLs.length - 1; i++)
            {
                sbAllToImport.append(pathLs[i]);
                sbAllToImport.append('.');
            }
            sbAllToImport.append('*');
            sbAllToImport.append(';');
            // An import is skipped when the source already has the explicit or wildcard form, when
            // it lies in the model's own package, or when it is in java.lang.
            boolean allImportedPackages = source.contains(sbAllToImport);
            boolean alreadyExists = source.contains(sbToImport);
            StringBuilder packageToImport = new StringBuilder(imp);
            packageToImport.append(packagePrefix);
            packageToImport.append(".*" + ";");
            boolean isDefaultPackage = sbAllToImport.toString().equals(packageToImport.toString());
            boolean isJavaLang = sbAllToImport.toString().equals("import " + "java" + ".lang.*" + ";");

            if (!allImportedPackages && !alreadyExists && !isDefaultPackage && !isJavaLang)
            {
                importsSb.append(sbToImport);
                importsSb.append(delimiter);
            }
        }

        int caretPosShift = 0;
        final int caretPosParam = textWidget.getCaretOffset();
        AbstractModelElement javaClass = getJavaClass();
        JavaResource resource = ModelWorkSupport.tryGetJavaResource(javaClass, GenerationMode.MODE_DEVELOPMENT);
        ISourceMarker marker = (ISourceMarker) GlobalMarkerStorage.getMarker(resource, javaClass, "Text");

        if (marker != null)
        {
            Position pos = marker.getPosition();
            IDocument doc = resource.getMasterDocument();
            try
            {
                // Add imports to the begining of the code
                if (importsSb.length() == 0)
                {
                    caretPosShift = 0;
                }
                else
                {
                    // Imports go right after the slice's opening character, so each later offset
                    // is shifted by the inserted length.
                    doc.replace(pos.offset + 1, 0, importsSb.toString());
                    caretPosShift = importsSb.length();
                }

                // Do apply proposal
                doc.replace(caretPosParam + pos.offset + caretPosShift - length + 1, length, pr);

                // Set caret offset
                final int caretTarget = caretPosParam + caretPosShift + pr.length() - length;
                // Setting the caret is scheduled as a UI job, so it runs on the UI thread after
                // this call returns.
                new UIJob("Setting caret offset")
                {
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor)
                    {
                        textWidget.setCaretOffset(caretTarget);
                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
            catch (BadLocationException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the model element being edited. For a JavaEditorInput it is the input's element.
     * For a plain file input, the parent folder name is matched as a prefix of a lower-cased model
     * name, and the file name, stripped of its five-character ".java" suffix, is looked up among
     * that model's Java classes. The first match is returned, or null.
     */
    public AbstractModelElement getJavaClass()
    {
        IEditorInput editorInput = editor.getEditorInput();
        if (editorInput instanceof JavaEditorInput)
        {
            return (AbstractModelElement)((JavaEditorInput)editorInput).getAbstractModelElement();
        }
        else if (editorInput instanceof FileEditorInput)
        {
            IPath path = ((FileEditorInput)editorInput).getPath();
            int segmentsCount = path.segments().length;
            String code = path.segment(segmentsCount - 2);
            String classFileName = path.segment(segmentsCount - 1);
            // Example: ".../mymodel/Main.java" gives code "mymodel" and className "Main".
            String className = classFileName.substring(0, classFileName.length() - 5);
            Collection<OMModel> models = MireMexWorkspace.getWorkspace().getContext().getModels();
            for (OMModel m : models)
            {
                // A prefix match, so one folder name can match several models; they are tried in
                // collection order.
                if (m.getName().toLowerCase().startsWith(code))
                {
                    Collection<OMJavaClass> jclasses = m.getJavaClasses();
                    for (OMJavaClass jc : jclasses)
                    {
                        if (jc.getName().equals(className))
                            return (AbstractModelElement)jc;
                    }
                }
            }
            return null;
        }
        else
        {
            return null;
        }
    }

    private boolean shouldOpenJavaEditor()
    {
        return true;
    }

    /**
     * Detaches both verify-key listeners added in the constructor; the document listener is
     * removed only in handleDispose.
     */
    public void removeListeners()
    {
        removeVerifyKeyListener(editorSwitchKeyListener);
        removeVerifyKeyListener(keyHandler);
    }

    @Override
    protected void handleDispose()
    {
        IDocument document = getDocument();
        // Detached before super disposal, so the listener is not left attached to a document that
        // outlives this viewer.
        if (document != null && documentListener != null)
        {
            document.removeDocumentListener(documentListener);
            documentListener = null;
        }
        super.handleDispose();
    }

    /**
     * Runs the command on the workspace command stack inside its own transaction, which is ended
     * in finally even if execution throws.
     */
    private void executeCommand(ICommand command)
    {

        // When a transaction is already open, the command is not run here.
        if (!MireMexWorkspace.getWorkspace().isTransactionActive())
        {

            MireMexWorkspace.getWorkspace().beginTransaction();

            try
            {
                MireMexWorkspace.getCommandStack().execute(command);
            }
            finally
            {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }
    }
}
