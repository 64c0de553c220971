package com.miremex.objectmodel.elements;

/**
 * ICodeValue bound to a parent model element
 */
public interface IAMECodeValue extends ICodeValue {
    public OMAbstractModelElement getParent();
    /**
     * The parent link is settable, while the code value itself is meant to stay immutable.
     */
    public void setParent(OMAbstractModelElement parent);
}
