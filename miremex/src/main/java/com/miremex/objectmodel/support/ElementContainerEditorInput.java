/*
 * Editor input for a model container element, backed by the source file of the container's
 * development-mode Java resource. Equality, adapters and persistence are keyed on the container
 * element rather than the file; saveState and getFactoryId hand off to
 * ElementContainerEditorInputFactory, which restores the input from the stored element id.
 */
package com.miremex.objectmodel.support;

import com.miremex.codegen.GenerationMode;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class ElementContainerEditorInput extends FileEditorInput
{
	private OMAbstractContainerElement containerElement;
	/**
	 * Optional element the editor should center on; it stays null when the one-argument
	 * constructor is used.
	 */
	private OMAbstractGraphicalElement elementToCenter = null;
	
	public ElementContainerEditorInput(OMAbstractContainerElement containerElement, OMAbstractGraphicalElement elementToCenter)
	{
		this(containerElement);
		this.elementToCenter = elementToCenter;

		ModelWorkSupport.tryGetJavaResource(containerElement,GenerationMode.MODE_DEVELOPMENT).getCompilationUnit();
	}
	
	public ElementContainerEditorInput(OMAbstractContainerElement containerElement)
	{
		// FileEditorInput throws IllegalArgumentException for a null file, so a container without
		// a source file cannot get an input.
		super(ModelWorkSupport.tryGetJavaResource(containerElement,GenerationMode.MODE_DEVELOPMENT).getSourceFile());
		this.containerElement = containerElement;
	}

	@Override
	public boolean exists()
	{
		// Returning false keeps the input out of the workbench's list of recently opened editors.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	@Override
	public String getName()
	{
		return containerElement.getModel().getName();
	}

	@Override
	public IPersistableElement getPersistable()
	{
		// Only containers inside the workspace are persisted; returning null makes Eclipse skip
		// saving this editor.
		if (ModelUtilities.isInWorkspace(containerElement))
		{
			return this;
		}
		return null;
	}

	@Override
	public String getToolTipText()
	{
		return containerElement.getModel().getName() + "/" + containerElement.getName();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter)
	{
		// Both model element types adapt to the container itself; every other type yields null
		// instead of going through the superclass's file adapter.
		if (adapter.equals(OMAbstractModelElement.class) || adapter.equals(AbstractModelElement.class))
		{
			return containerElement;
		}
		return null;
	}	

	public OMAbstractContainerElement getContainerElement()
	{
		return containerElement;
	}

	public void setContainerElement(OMAbstractContainerElement containerElement)
	{
		this.containerElement = containerElement;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ElementContainerEditorInput)
		{
			// Two inputs are equal when they wrap equal container elements, whatever their files.
			return ((ElementContainerEditorInput)obj).getContainerElement().equals(containerElement);
		}
		return false;
	}

	public OMAbstractGraphicalElement getElementToCenter()
	{
		return elementToCenter;
	}

	@Override
	public void saveState(IMemento memento)
	{
		ElementContainerEditorInputFactory.saveState(memento, this);
	}

	@Override
	public String getFactoryId()
	{
		return ElementContainerEditorInputFactory.getFactoryId();
	}
}
