/*
 * IUnique element that can be placed in an OMFolder through a getter and setter.
 */
package com.miremex.objectmodel.elements;

public interface IFolderElement extends IUnique {

	public OMFolder getFolder();

	public void setFolder(OMFolder folder);
}
