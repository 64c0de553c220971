package com.miremex.codegen.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Creates and moves the code places of generated sources; bound in MireMexCorePlugin.
 */
public interface ICodePlaceCreator
{

	public ICodePlace newCodePlace(OMAbstractModelElement element, String propertyName, int offset, int length);

	public ICodePlace changeOffset(ICodePlace marker, int offset);

}
