/*
 * Adapts ReferenceProcessor for read-only visitors, so subclasses implement only processReference.
 * Both list callbacks pass each reference they hold to it, and nothing is written back into the
 * element.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.metadata.PropertyEntry;

import java.util.List;

import org.javatuples.Pair;

/**
 * Only reads references value with no actions
 */
public abstract class ReadReferenceProcessor extends ReferenceProcessor {

    public ReadReferenceProcessor(OMAbstractModelElement referencesHolder, boolean processChilds) {
        super( referencesHolder, processChilds );
    }

    public ReadReferenceProcessor(OMAbstractModelElement referencesHolder, String propertyName, boolean processChilds) {
        super( referencesHolder, propertyName, processChilds );
    }

    @Override
    protected void processListOfReferences(List<IReference> value, OMAbstractModelElement element, PropertyEntry<?> entry) {
        for ( IReference ref : value ) {
            processReference( ref, element, entry );
        }
    }

    @Override
    protected void processListOfPairReferences(List<Pair<IReference, IReference>> value, OMAbstractModelElement element, PropertyEntry<?> entry) {
        // Each pair gives two callbacks, one per half, with the same element and entry; a null
        // half is passed on as is.
        for ( Pair<IReference, IReference> refPair : value ) {
            processReference( refPair.getValue0(), element, entry );
            processReference( refPair.getValue1(), element, entry );
        }
    }
}
