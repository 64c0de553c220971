package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;

/**
 * Statechart entry point
 */
public interface OMEntryPoint  extends NotEngineClass, OMInitialStatePointer, IItemReferencable{
    /**
     * Indicates whether logging is enabled for this entry point.
     */
    public boolean isLogging();

    /**
     * @see #isLogging()
     */
    public void setLogging(boolean logging);
    
    /**
     * Returns references to enclosing OM class. 
     */
    @Override
    IClassReferencable getClassReferencableParent();
}
