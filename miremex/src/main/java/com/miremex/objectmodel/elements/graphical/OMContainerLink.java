/*
 * Declares a graphical element, marked NotEngineClass, whose only member of its own is a class
 * reference to an OMActiveObjectClass.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMClassReference;

public interface OMContainerLink extends NotEngineClass, OMAbstractGraphicalElement {
    OMClassReference<OMActiveObjectClass> getAocReference();

    void setAocReference(OMClassReference<OMActiveObjectClass> aocReference);
}
