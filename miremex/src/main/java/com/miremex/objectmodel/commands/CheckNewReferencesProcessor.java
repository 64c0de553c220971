/*
 * Checks the values written to reference properties while additional commands are collected for a
 * property change. A "Child added" change walks every reference inside the added child using
 * ReadReferenceProcessor and then stops, and a "Child removed" change is ignored. For other
 * changes, library elements and properties that are not references are skipped. A reference
 * property must receive a reference, a list of references, or null; any other value throws
 * IllegalStateException.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReadReferenceProcessor;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.PropertyEntry;

import java.util.Collection;
import java.util.List;

public class CheckNewReferencesProcessor implements AdditionalCommandsProcessor {

	@SuppressWarnings({"unqualified-field-access", "null"})
	@Override
	public void processAdditionalCommands(OMAbstractModelElement modelElement, String propertyName, Object newValue, Object oldValue,
			Collection<ICommand> additionalCommands) {
		// A switch on a String throws NullPointerException when propertyName is null.
		switch (propertyName) {
            case "Child added" :
                //We need to check all added child because this child can has some reference
                new ReadReferenceProcessor((OMAbstractModelElement) newValue, true) {
                    @Override
                    protected void processReference(IReference newRef, OMAbstractModelElement thisPropertyObject, PropertyEntry<?> propertyEntry) {
                        checkReference(newRef);
                    }
                }.process();
                //Don't check next code in this case
                return;
            case "Child removed" :
                //We don't need to do anything if child was removed
                return;
        }

		//Check cases when object is not interested
		if(ModelUtilities.isLibraryElement(modelElement)){
			return;
		}
		if(!ModelUtilities.isReferenceProperty(modelElement, propertyName)){
			return;
		}

		if (newValue instanceof IReference) {
			checkReference((IReference)newValue);
		} else if (newValue instanceof List<?>) {
			for (Object next : (List<?>)newValue) {
				checkIsReference(next);
				checkReference((IReference)next);
			}
		} else if (newValue != null) {
			throw new IllegalStateException("for reference property setted not reference");
		}
	}

	private static void checkReference(IReference newRef) {
		if(newRef == null){
			return;
		}
		if (!newRef.isResolved()) {
			return;
		}
	}

	private static void checkIsReference(Object o){
		if(o instanceof IReference){
			return;
		}
		throw new IllegalStateException("found not reference in list of references");
	}

}
