/*
 * Joins IFolderElement and OMAbstractModelElement into one type without adding members.
 */
package com.miremex.objectmodel.elements;

public interface OMAbstractFolderElement extends IFolderElement, OMAbstractModelElement {

}
