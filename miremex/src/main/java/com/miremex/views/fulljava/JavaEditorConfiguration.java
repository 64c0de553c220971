/*
 * Configures the viewer of the embedded Java source editor. It registers content-assist processors
 * and tells the base configuration which Java project the edited text belongs to. The colour
 * manager comes from the editor. Both hooks read the editor's current input each time they are
 * called.
 */
package com.miremex.views.fulljava;

import com.miremex.javaeditor.AbstractJavaEditorConfiguration;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.views.fulljava.completion.EditorContentAssistProcessor;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.javaeditor.IClassFileEditorInput;
import org.eclipse.jdt.internal.ui.javaeditor.ICompilationUnitDocumentProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Java source editor configuration
 *
 */
public class JavaEditorConfiguration extends AbstractJavaEditorConfiguration {

	private final JavaEditor editor;

	public JavaEditorConfiguration(JavaEditor editor) {
		super(editor.getColorManager());
		
		this.editor = editor;
	}

	protected void addContentAssistantProcessors(ContentAssistant assistant) {
		// Javadoc completion is registered for every input. Model-aware completion of ordinary
		// code is added only for a JavaEditorInput, because it needs the model element that the
		// text belongs to.
		assistant.setContentAssistProcessor(new JavaDocCompletionProcessor(), "__java_javadoc"); //$NON-NLS-1$
		
		
		if(editor.getEditorInput() instanceof JavaEditorInput) {
			OMAbstractModelElement element = ((JavaEditorInput)editor.getEditorInput()).getAbstractModelElement();
			assistant.setContentAssistProcessor(new EditorContentAssistProcessor(element), IDocument.DEFAULT_CONTENT_TYPE);	
		}
	}

	@Override
	protected IJavaProject getProject() {
		// The project comes from the working copy when the provider manages compilation units, or
		// from the class file of a class-file input. Any other input, or a missing element, gives
		// null.
		Object inputElement= null;
		IEditorInput editorInput= editor.getEditorInput();
		IDocumentProvider documentProvider= editor.getDocumentProvider();
		
		if (documentProvider instanceof ICompilationUnitDocumentProvider)
			inputElement= ((ICompilationUnitDocumentProvider) documentProvider).getWorkingCopy(editorInput);
		else if (editorInput instanceof IClassFileEditorInput)
			inputElement= ((IClassFileEditorInput)editorInput).getClassFile();
				
		if (inputElement == null)
			return null;
			
		return ((IJavaElement) inputElement).getJavaProject();
	}
}
