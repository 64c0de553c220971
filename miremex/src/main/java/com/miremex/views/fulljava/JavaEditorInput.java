/*
 * Binds a generated Java source file to one model element and one of its text properties, in
 * either development or build generation mode. create finds the element's Java resource for that
 * mode and opens its source file. Edits go through fireContentsChanged to the optional listener.
 * Development inputs are editable. exists is true only for build inputs whose file exists. Saving
 * across sessions is handed to JavaEditorInputFactory and is offered only for elements in the
 * workspace.
 */
package com.miremex.views.fulljava;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.objectmodel.support.ModelWorkSupport;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Input for Open As Text editor 
 *
 */
public class JavaEditorInput extends FileEditorInput {
	
	private final OMAbstractModelElement element;
	private final String propertyName;
	private final GenerationMode buildMode;
	private IJavaEditorListener listener = null;
	private Position position = null;
	
	
	public JavaEditorInput(IFile file,  OMAbstractModelElement element, String propertyName, GenerationMode buildMode, IJavaEditorListener listener) {
		super(file);
		this.element = element;
		this.propertyName = propertyName;
		this.buildMode=buildMode;
		this.listener = listener;
		
		// The development-mode resource is looked up whatever buildMode is. When it has no
		// compilation unit yet, this input is registered as its editor input.
		JavaResource javaResource = ModelWorkSupport.tryGetJavaResource(element, GenerationMode.MODE_DEVELOPMENT);
		if (javaResource.getCompilationUnit() == null) {
			javaResource.setEditorInput(this);
		}
	}

	public boolean exists() {
		// Development inputs report false here even when the file is present.
		if (buildMode == GenerationMode.MODE_BUILD && super.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	public OMAbstractModelElement getAbstractModelElement() {
		return element;
	}

	public String getPropertyName() {
		return propertyName;
	}
	

	public GenerationMode getBuildMode() {
		return buildMode;
	}
	
	public boolean fireContentsChanged(String newText) {
		// Without a listener the result is false.
		return listener != null ? listener.contentsChanged(element, propertyName, newText) : false;
	}
	
	/**
	 * Checks whether the input is editable
	 * @return true if it is read and write
	 */
	public boolean isEditable() {
		if (buildMode == GenerationMode.MODE_DEVELOPMENT ) {
			return true;
		} else {
			return false;
		}
	}
	
	public Position getPosition() {
		// A position set through setPosition wins. Otherwise it is looked up again in the resource
		// for the current mode on each call, and a null property name gives null.
		if (position != null) {
			return position;
		}
		
		if (propertyName == null) {
			return null;
		}
		JavaResource javaResource = ModelWorkSupport.tryGetJavaResource(element, buildMode);
		return javaResource.getPosition(element, propertyName);
	}
	
	public void setPosition(Position position) {
		this.position = position;
	}
	
	public JavaEditorInput createInputForNewFile() {
		// Builds a new input with the same element, property, mode and listener, and resolves the
		// source file again. It gives null if the resource can no longer be found.
		return create(element, propertyName, buildMode, listener);
	}
	
	public static JavaEditorInput create(OMAbstractModelElement element, String propertyName, GenerationMode buildMode,
			IJavaEditorListener listener) {
		
		JavaResource javaResource = ModelWorkSupport.tryGetJavaResource(element, buildMode);
		
		// Without a Java resource no file can be opened, so the caller gets null and a message is
		// written to standard error.
		if (javaResource == null) {
			System.err.println("No java resource for " + element);
			return null;
		}
		
		IFile file = javaResource.getSourceFile();
		return new JavaEditorInput(file, element, propertyName, buildMode, listener);
	}

	public IJavaEditorListener getListener() {
		return listener;
	}

	@Override
	public IPersistableElement getPersistable() {
		// Returning null for elements outside the workspace keeps the workbench from saving this
		// input between sessions.
		return ModelUtilities.isInWorkspace(element) ? this : null;
	}
	
	@Override
	public void saveState(IMemento memento) {
		JavaEditorInputFactory.saveState(memento, this);
	}
	
	@Override
	public String getFactoryId() {
		return JavaEditorInputFactory.getFactoryId();
	}		
	
	@Override
	public Object getAdapter(Class adapter) {
		// Both model element types yield the element and String yields the model's name. Every
		// other type is handled as in FileEditorInput.
		if (adapter.equals(OMAbstractModelElement.class) || adapter.equals(AbstractModelElement.class)) {
			return element;
		} else if (adapter.equals(String.class)) {
			return element.getModel().getName();
		}
		return super.getAdapter(adapter);
	}
	
	public boolean equals(Object o) {
		// Never equal to an ElementContainerEditorInput. Any other object is compared as
		// FileEditorInput compares it.
		if (o instanceof ElementContainerEditorInput) {
			return false;
		}
		return super.equals(o);
	}
}
