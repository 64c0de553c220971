/*
 * Model folder that is itself a folder element and a container, listing the folder elements it
 * holds.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.NotEngineClass;

import java.util.Collection;

public interface OMFolder extends NotEngineClass, IContainer, OMAbstractFolderElement, OMAbstractModelElement
{
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	public Collection<IFolderElement> getFolderElements();
}
