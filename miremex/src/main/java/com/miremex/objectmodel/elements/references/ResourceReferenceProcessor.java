package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.metadata.PropertyEntry;

import java.util.List;

import org.javatuples.Pair;

/**
 * Abstract processor that processes with the object type {@link OMResourceReference}
 */
abstract public class ResourceReferenceProcessor extends ReferenceProcessor {


    protected ResourceReferenceProcessor(OMAbstractModelElement item, boolean isCheckJava) {
        super(item, isCheckJava);
    }

    /**
     * Each reference is handed to processReference and nothing is written back to the owner.
     */
    @Override
    protected void processListOfReferences(List<IReference> references, OMAbstractModelElement owner, PropertyEntry<?> pe) {
        for (IReference iReference : references) {
            processReference(iReference, owner, pe);
        }
    }

    /**
     * References that are not OMResourceReference, including null, fail the instanceof check and
     * are ignored.
     */
    @Override
    protected void processReference(IReference ref, OMAbstractModelElement owner, PropertyEntry<?> pe) {
        if (ref instanceof OMResourceReference) {
            processReference((OMResourceReference) ref, owner, pe);
        }
    }

    /**
     * Both sides of every pair are processed independently. A null side is skipped by the
     * instanceof check.
     */
    @Override
    protected void processListOfPairReferences(List<Pair<IReference, IReference>> pairReferences, OMAbstractModelElement item, PropertyEntry<?> pe) {
        for (Pair pair : pairReferences) {
            processReference((IReference) pair.getValue0(), item, pe);
            processReference((IReference) pair.getValue1(), item, pe);
        }
    }

    /**
     * Process object type {@link OMResourceReference}
     *
     * @param ref     resource type reference
     * @param item    element where link is located
     * @param context context that help to find all needed information
     */
    abstract public void processReference(OMResourceReference ref, OMAbstractModelElement item, PropertyEntry<?> context);
}
