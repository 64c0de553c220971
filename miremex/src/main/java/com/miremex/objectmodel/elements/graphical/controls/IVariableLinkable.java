package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;

/**
 * Interface to define controls related to variables
 */
public interface IVariableLinkable {
    /**
     * The linkTo flag and the link reference have separate setters, and this interface does not
     * tie them together.
     */
    boolean isLinkTo();

    void setLinkTo(boolean linkTo);

    OMVariableReference getLink();

    void setLink(OMVariableReference link);
}
