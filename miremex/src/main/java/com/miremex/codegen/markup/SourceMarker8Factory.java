/*
 * Creates SourceMarker instances as code places and moves them by writing the Position offset
 * field directly.
 */
package com.miremex.codegen.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class SourceMarker8Factory implements ICodePlaceCreator {
    @Override
    public ICodePlace newCodePlace(OMAbstractModelElement element, String propertyName, int offset, int length) {
        return new SourceMarker(element, propertyName, offset, length);
    }

    @Override
    public ICodePlace changeOffset(ICodePlace marker, int offset) {
        ((SourceMarker)marker).getPosition().offset = offset;
        return marker;
    }

}
