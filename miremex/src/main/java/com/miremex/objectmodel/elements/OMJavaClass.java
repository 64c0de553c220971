/*
 * Java class element of a model with editable source text, a Java type kind, and a module as its
 * package parent, so it can be generated and referenced.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IModule;

public interface OMJavaClass extends IGeneratable, NotEngineClass, OMAbstractFolderElement, OMAbstractModelElement, IClassReferencable
{
	@Override
	public IModule getPackageReferencableParent();
	public String getText();
	public void setText(String text);
	public JavaTypeEnum getType();
	public void setType(JavaTypeEnum type);
}
