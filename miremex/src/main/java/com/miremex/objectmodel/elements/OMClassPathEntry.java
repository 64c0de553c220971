/*
 * Describes one class-path entry of a model: a file name, folder and relative flags, an imported
 * flag, and the resource it points to, reachable both directly and through a resource reference.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.util.IAMEWithoutId;

public interface OMClassPathEntry extends NotEngineClass, OMAbstractModelElement, IAMEWithoutId
{
	public String getFileName();
	public boolean isFolder();
	public void setFolder(boolean isFolder);
	public boolean isImported();
	@Deprecated
	public void setImported(boolean isImported);
	public boolean isRelative();
	public OMResource getResource();
	public OMResourceReference getResourceRef();
	public void setResourceRef(OMResourceReference  resourceRef);
}
