/*
 * Describes a library entry that ties one active object class to two icons, named 16 and 32, and
 * is a read-only container, a model element and a referencable item at once. Each icon can be read
 * as a file name, a resource or a resource reference. Setters exist only for the active object
 * class and the two references.
 */
package com.miremex.objectmodel.elements.library;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Collection;

public interface OMAOCEntry extends NotEngineClass, IReadContainer, OMAbstractModelElement, IReferencable  {

	OMActiveObjectClass getActiveObjectClass();

	void setActiveObjectClass(OMActiveObjectClass activeObjectClass);

	@Override
	Collection<? extends OMAbstractModelElement> getChildren();

	/**
	 * The file name, resource and reference getters are three views of the same 16 icon; the 32
	 * group below repeats the pattern.
	 */
	String getIcon16FileName();

	OMResource getIcon16Resource();

	OMResourceReference getIcon16ResourceRef();

	void setIcon16ResourceRef(OMResourceReference icon16ResourceRef);

	String getIcon32FileName();

	OMResource getIcon32Resource();

	OMResourceReference getIcon32ResourceRef();

	void setIcon32ResourceRef(OMResourceReference icon32ResourceRef);

}
