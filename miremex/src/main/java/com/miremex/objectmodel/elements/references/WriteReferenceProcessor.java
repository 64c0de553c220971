package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.PropertyEntry;

import java.util.ArrayList;
import java.util.List;

import org.javatuples.Pair;

/**
 * Abstract processor that have ability to write changed reference.
 * There must be written rules how reference should be changed in concrete processors.
 */
abstract public class WriteReferenceProcessor extends ReferenceProcessor {

    /**
     * Create processor that process all references in item
     *
     * @param item    item that is changed
     * @param isCheckJava if true code in property is also process for resolve
     */
    public WriteReferenceProcessor(OMAbstractModelElement item, boolean isCheckJava) {
        super(item, isCheckJava);
    }

    /**
     * Create processor that process reference propertyName in item
     *
     * @param item         item that is changed
     * @param propertyName property that is process
     * @param isCheckJava  if true code in property is also process for resolve
     */
    public WriteReferenceProcessor(OMAbstractModelElement item, String propertyName, boolean isCheckJava) {
        super(item, propertyName, isCheckJava);
    }

    /**
     * The property is written only when transformReference returns a different instance. The
     * comparison is by identity, so an equal but new object still triggers the write.
     */
    @Override
    protected void processReference(IReference ref, OMAbstractModelElement owner, PropertyEntry<?> pe) {
        IReference newRef = transformReference(ref, owner, pe);
        if (newRef != ref) {
            ModelUtilities.setPropertyValue(owner, pe.getPropertyName(), newRef);
        }
    }

    /**
     * The whole list is rewritten on every call, even when every element is unchanged. Order and
     * size are preserved.
     */
    @Override
    protected void processListOfReferences(List<IReference> references, OMAbstractModelElement owner, PropertyEntry<?> pe) {
        ArrayList<IReference> result = new ArrayList<>();
        for (IReference ref : references) {
            IReference newRef = transformReference(ref, owner, pe);
            result.add(newRef);
        }
        ModelUtilities.setPropertyValue(owner, pe.getPropertyName(), result);
    }

    /**
     * Pairs are rebuilt in order with both sides transformed, and a new list is always set on the
     * owner.
     */
    @Override
    protected void processListOfPairReferences(List<Pair<IReference, IReference>> pairReferences, OMAbstractModelElement owner, PropertyEntry<?> pe) {
        ArrayList<Pair<IReference, IReference>> newList = new ArrayList<>();
        for (Pair<IReference, IReference> pair : pairReferences) {
            Pair<IReference, IReference> newPair = new Pair<IReference, IReference>(transformReference(pair.getValue0(), owner, pe), transformReference(pair.getValue1(), owner, pe));
            newList.add(newPair);
        }

        ModelUtilities.setPropertyValue(owner, pe.getPropertyName(), newList);
    }

    /**
     * Implementations return the given instance to mean "unchanged". They may receive null, for
     * example from pair lists.
     */
    abstract protected IReference transformReference(IReference ref, OMAbstractModelElement originalRefProvider, PropertyEntry<?> pe);

}
