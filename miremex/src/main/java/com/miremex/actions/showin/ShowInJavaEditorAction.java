/*
 * Opens model elements in the Java source editor and keeps Java class elements in step with edits
 * made there. The action follows the selection and enables itself only when a selected element
 * already has a generated Java resource with an editor input. A listener on the global workspace
 * context re-checks this whenever a model build is announced. The static openJavaEditor overloads
 * choose the element property and generation mode and delegate to one final overload, while the
 * class, method and line variant finds its input by package and class name.
 * JavaClassEditorListener, attached by findJavaEditorInput and returned by getJavaEditorListener,
 * renames or retypes a class from its edited text and regenerates its source.
 */
package com.miremex.actions.showin;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.ISourceManager;
import com.miremex.codegen.SourceManager;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.util.JavaClassTypeScanner;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.JavaClassHeaders;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.StringUtilitiesEx;
import com.miremex.views.fulljava.IJavaEditorListener;
import com.miremex.views.fulljava.JavaEditor;
import com.miremex.views.fulljava.JavaEditorInput;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.ui.actions.SelectionDispatchAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

public class ShowInJavaEditorAction extends Action implements ISelectionChangedListener {

    /**
     * Generated Java resources can appear only after a build, so the build event re-evaluates
     * enablement against the current selection.
     */
    private class ModelBuildListener implements PropertyChangeListener {

	public void propertyChange(PropertyChangeEvent evt) {
	    if (evt.getPropertyName().equals("Model builded")) {
		updateEnabledState(selection);
	    }
	}

    }
    
    public static class JavaClassEditorListener implements IJavaEditorListener {
    	 
        /**
         * Extracts a type name via AST
         */
        private static class TypeNameVisitor extends ASTVisitor {
            /**
             * Each visit stores the declared simple name and returns false, so nested types are
             * never visited; when a unit declares several top-level types, the last one visited
             * wins.
             */
            private String typeName = null;
            
            public boolean visit(AnnotationTypeDeclaration node) {
                typeName = node.getName().getFullyQualifiedName();
                return false;
            }

            public boolean visit(TypeDeclaration node) {
                typeName = node.getName().getFullyQualifiedName();
                return false;
            }

            public String getTypeName() {
                return typeName;
            }
            
            public void reset() {
                typeName = null;
            }
        }
        
        /**
         * One visitor is shared by every listener instance, so it is reset before each parse to
         * drop the name found by the previous one.
         */
        private static final TypeNameVisitor typeNameVisitor = new TypeNameVisitor();
    	 
    	/**
    	 * Reacts only to the Text property of a Java class, and only when the new text differs
    	 * from the stored text. Returns true only when a rename was executed; a type change alone
    	 * runs its command but returns false and does not store the text here.
    	 */
    	@Override
    	public boolean contentsChanged(OMAbstractModelElement element, String propertyId, String s) {
           
        boolean needsRefresh = false;
        boolean wasModified = false;

    	    if (element instanceof OMJavaClass) {
    	        OMJavaClass javaClass = (OMJavaClass) element;
        	    if (propertyId.equals("Text")) { //$NON-NLS-1$
        		OMModel model = javaClass.getModel();
        		if (!s.equals(javaClass.getText())) {
        		    ASTNode node = StringUtilitiesEx.parseJavaCompilationUnit(s);
                            JavaClassEditorListener.typeNameVisitor.reset();
                            node.accept(JavaClassEditorListener.typeNameVisitor);
        		    
        		    JavaTypeEnum parsedType = JavaClassTypeScanner.getType(s);
        		    JavaTypeEnum storedType = javaClass.getType();
        		    
        		    // A text whose type cannot be determined only logs; the rename check below
        		    // still runs.
        		    if(parsedType==null){
        			System.err.println("JavaClassEditorListener.contentsChanged(): couldnot parse java class type"); //$NON-NLS-1$
        		    }
        		    WorkspaceContext gc = MireMexWorkspace.getGlobalContext();
        		    // A changed class type goes through the workspace command stack as its own
        		    // compound command.
        		    if(parsedType!=null && storedType!=parsedType){
        			CompoundCommand compoundCommand = new CompoundCommand(ErrorMessages2.changeJavaClass); //$NON-NLS-1$
        			compoundCommand.addCommand(new PropertyChangeCommand(new StructuredSelection(javaClass), "Java Class Type", parsedType)); //$NON-NLS-1$
        			MireMexWorkspace.getCommandStack().execute(compoundCommand);
        		    }
        		    
        		    String parsedName = JavaClassEditorListener.typeNameVisitor.getTypeName();
        		    // Example: stored name Foo and edited text declaring class Bar give parsedName
        		    // Bar; if validation passes, the rename command runs and both flags become
        		    // true.
        		    if (parsedName != null && parsedName.trim().length() > 0 && !parsedName.equals(javaClass.getName())) {

        			// rename only when the new name passes validation without an error
        			if (ElementNameValidation.elementNameValidation(parsedName, javaClass, (IContainer) javaClass.getParent()).getSeverity() != 4) {
        			    CompoundCommand compoundCommand = new CompoundCommand(ErrorMessages2.changeJavaClass); //$NON-NLS-1$
        		            compoundCommand.addCommand(new PropertyChangeCommand(new StructuredSelection(javaClass), "Name", parsedName)); //$NON-NLS-1$
        		            MireMexWorkspace.getCommandStack().execute(compoundCommand);
        			    wasModified = true;
        			    needsRefresh = true;
        			}
        		    }
 

        		    // After a rename, every class whose name equals parsedName (Bar in the
        		    // example) gets the edited text, rebuilt Java resources and regenerated
        		    // development-mode source. A generation failure is only logged, and the true
        		    // result still stands.
        		    if (wasModified) {
        			Iterator<OMJavaClass> it = model.getJavaClasses().iterator();

        			ModelWorkSupport ms = gc.getModelWorkSupport(model);
        			while (it.hasNext()) {
        			    OMJavaClass cls = it.next();
        			    if(cls.getName().equals(parsedName)){
        				cls.setText(s);
        				
        				ms.recreateJavaResources(cls);
        				ISourceManager sourceManager = new SourceManager(model, ms, GenerationMode.MODE_DEVELOPMENT, 0L);
        				try {
        				    sourceManager.generateJavaClassSource(cls);
        				} catch (Exception e1) {
        				    ErrorHandlingUtils.log(e1);
        				}
        			    }
        			}
        		    }
        		}
        	    }
    	    }
    	    return needsRefresh;
    	}
        }

    private PropertyChangeListener modelBuildListener = new ModelBuildListener();

    /**
     * Holds the last structured selection seen; a non-structured selection leaves it unchanged but
     * disables the action.
     */
    private StructuredSelection selection;
   

    public ShowInJavaEditorAction() {
	setText(ActionsMessages.showInJavaEditor);
	setImageDescriptor(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("icons/eview16/Java_editor.gif"));
	// Registers the build listener with the global context, so enablement follows builds from
	// construction on.
	MireMexWorkspace.getGlobalContext().addPropertyChangeListener(modelBuildListener);
	setEnabled(false);
    }

    /**
     * Java classes open on their Text property in development mode; any other model element opens
     * with no property in build mode.
     */
    public void run() {

	if (selection == null) {
	    return;
	}
	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	if (selection instanceof IStructuredSelection) {
	    for (Object o : ((IStructuredSelection) selection).toArray()) {
		if (o instanceof OMJavaClass) {
		    openJavaEditor(page, (OMJavaClass) o);
		}
		else if (o instanceof OMAbstractModelElement) {
		    openJavaEditor(page, (OMAbstractModelElement) o, null);
		}
	    }
	}
    }

    public void selectionChanged(SelectionChangedEvent event) {
	updateEnabledState(event.getSelection());
    }

    /**
     * Enables when at least one selected model element has a Java resource with an editor input.
     * Custom experiments are always skipped, and run configurations are skipped while their source
     * is unavailable. Java classes are looked up in development mode and everything else in build
     * mode.
     */
    private void updateEnabledState(ISelection sel) {
	boolean enable = false;
	if (sel instanceof StructuredSelection) {
	    selection = (StructuredSelection) sel;

	    for (Object o : selection) {
		if (o instanceof OMAbstractModelElement) {
		    if(o instanceof OMCustomExperiment) {
			// no need to check for custom experiment precompiled java file
			continue;
		    } else if(o instanceof RunConfiguration) {
                        if(!FileUtils2.isRunConfigurationSourceAvailable()) {
                            // no need to check for runConfiguration java file
                            continue;
                        }
                    }
		    GenerationMode mode = GenerationMode.MODE_BUILD;
		    if (o instanceof OMJavaClass) {
			mode = GenerationMode.MODE_DEVELOPMENT;
		    }

		    JavaResource r = ModelWorkSupport.tryGetJavaResource((OMAbstractModelElement) o, mode);
		    if (r != null) {
			if (r.getEditorInput() != null) {
			    enable = true;
			}
		    }
		}
	    }
	}
	setEnabled(enable);
    }
    
    /**
     * Java class text is edited in development mode.
     */
    public static IEditorPart openJavaEditor(IWorkbenchPage page, OMJavaClass omjc) {
	return openJavaEditor(page, omjc, "Text", GenerationMode.MODE_DEVELOPMENT);
    }
    
    /**
     * An active object class opens on its additional code, also in development mode.
     */
    public static IEditorPart openJavaEditor(IWorkbenchPage page, OMActiveObjectClass omaoc) {
	return openJavaEditor(page, omaoc, "Additional Code", GenerationMode.MODE_DEVELOPMENT);
    }

    /**
     * Other elements default to build mode.
     */
    public static JavaEditor openJavaEditor(IWorkbenchPage page, OMAbstractModelElement obj, String property) {
	return openJavaEditor(page, obj, property, GenerationMode.MODE_BUILD);
    }

    /**
     * Opens the editor for a class found by package and class name. It then jumps to a line, or,
     * when numLine is at most 1 or the line jump fails, selects the members named methodName.
     * Returns null when no input is found or the editor fails to open.
     */
    public static IEditorPart openJavaEditor(IWorkbenchPage page, OMModel model, String className, String methodName, int numLine) {
	JavaEditorInput input = findJavaEditorInput(model.getJavaPackageName(), className);
	if (input == null) {
	    return null;
	}
	try {
	    IEditorPart part = page.openEditor(input, "com.miremex.views.fulljava.JavaEditor");
	    if (numLine > 1 && part instanceof JavaEditor) {
		JavaEditor editor = (JavaEditor) part;
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		try {
		    editor.selectAndReveal(document.getLineOffset(numLine
			    - (input.getAbstractModelElement() instanceof OMJavaClass ? (int) JavaClassHeaders.INSTANCE.getHeader(model, className).lines().count()+5 : 0) +
			    document.getLineOfOffset(editor.getViewer().getVisibleRegion().getOffset())), 0);
		    return part;
		} catch (BadLocationException e) {
		    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	    }

	    // Every member of each source type whose name equals methodName is passed to the editor's
	    // OpenEditor action, so each overload triggers it in turn. Java model failures are logged,
	    // and the part is still returned.
	    ITypeRoot TR = EditorUtility.getEditorInputJavaElement(part, false);
		try {
		for(IJavaElement el : TR.getChildren()){ 
		    if (el instanceof SourceType) {
			for(IJavaElement el2 : ((SourceType)el).getChildren()){ 
			    if(el2.getElementName().equals(methodName)) {
				((SelectionDispatchAction)((ITextEditor)part).getAction("OpenEditor")).run(new StructuredSelection(el2)); //$NON-NLS-1$
			    }
			}
		    }
		}
		}catch (JavaModelException e) {
		    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	    
	    return part;
	} catch (PartInitException ex) {
	    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
	}
	return null;
    }

    /**
     * Only the first model whose package name matches, ignoring case, is searched. A Java class
     * with the name wins and gets a development-mode input with a fresh edit listener. Otherwise
     * the first child with that name gets a build-mode input, but only if its build-mode resource
     * already has a source file.
     */
    private static JavaEditorInput findJavaEditorInput(String packageName, String className) {
	WorkspaceContext gc = MireMexWorkspace.getGlobalContext();
	OMModel model = gc.getModels().stream().filter(m -> m.getJavaPackageName().equalsIgnoreCase(packageName)).findFirst().orElse(null);
	if (model != null) {
	    OMJavaClass omjc = model.getJavaClasses().stream().filter(cls -> cls.getName().equalsIgnoreCase(className)).findFirst().orElse(null);
	    if (omjc != null) {
		return JavaEditorInput.create(omjc, "Text", GenerationMode.MODE_DEVELOPMENT, new JavaClassEditorListener());
	    }

	    OMAbstractModelElement obj = model.getChildren().stream().filter(child -> child.getName().equalsIgnoreCase(className)).findFirst().orElse(null);
	    if (obj != null) {
		com.miremex.codegen.markup.JavaResource res = ModelWorkSupport.tryGetJavaResource(obj, GenerationMode.MODE_BUILD);
		if (res != null && res.getSourceFile() != null) {
		    return JavaEditorInput.create(obj, null, GenerationMode.MODE_BUILD, new JavaClassEditorListener());
		}
	    }
	}
	return null;
    }

    /**
     * Opens Java Editor for a given object and a property of it, in specified mode
     */
    public static JavaEditor openJavaEditor(IWorkbenchPage page, OMAbstractModelElement obj, String property, GenerationMode mode) {
	if (obj instanceof OMCustomExperiment) {
	    // no java source editor for CustomExperiment
	    return null;
	}
	OMModel model = obj.getModel();

	// Elements whose model is not among the global context's models are not opened and yield null.
	if (MireMexWorkspace.getGlobalContext().getModels().contains(model)) {
	    JavaEditorInput input = JavaEditorInput.create(obj, property, mode, null);
	    // A null input means no source has been generated for the element yet.
	    if (input == null) {
		System.err.println("No source generated yet");
		return null;
	    }
	    try {
	    JavaEditor editor = (JavaEditor) page.openEditor(input, "com.miremex.views.fulljava.JavaEditor");
	    return editor;
	    } catch (Throwable t) {
		// Open failures, including an editor that is not a JavaEditor, are logged and return null.
		ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
		return null;
	    }
	}
	return null;
    }

    /** returns listener of modifications in JavaEditor which will update properties of java class associated with the editor */
    public static JavaClassEditorListener getJavaEditorListener() {
        // Each call returns a new listener, yet all of them share the single static name visitor.
        return new JavaClassEditorListener();
    }
    
}
