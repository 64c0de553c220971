/*
 * Property source for embedded object presentations that adds nothing, so every property is served
 * by the base class's getter, setter and custom handlers.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;

public class EmbeddedObjectPresentationPropertySource extends AbstractModelElementPropertySource<EmbeddedObjectPresentation> {
	
	public EmbeddedObjectPresentationPropertySource(final EmbeddedObjectPresentation emdPresentation) {
		super(emdPresentation);
	}
}
