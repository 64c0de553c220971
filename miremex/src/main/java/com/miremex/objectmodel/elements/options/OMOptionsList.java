/*
 * Generatable model element holding a list of options that can be referred to as a class. It
 * reports its option count through its own method apart from the list, and gives a module as its
 * package referencable parent.
 */
package com.miremex.objectmodel.elements.options;

import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IModule;

import java.util.List;

public interface OMOptionsList extends IGeneratable, NotEngineClass, IContainer, OMAbstractModelElement, IClassReferencable {

    public List<OMOption> getOptions();

    public void setOptions(List<OMOption> options);

    public int getOptionsCount();

    @Override
    public IModule getPackageReferencableParent();

}
